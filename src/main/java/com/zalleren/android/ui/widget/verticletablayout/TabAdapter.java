package com.zalleren.android.ui.widget.verticletablayout;

/**
 * Supplies the background, icon, title and badge for each tab position.
 */
public interface TabAdapter {
  public int getCount();

  /**
   * get resource drawable id
   *
   * @param pos
   * @return
   */
  public int getBackground(int pos);

  public LitbTabView.TabIcon getIcon(int pos);

  public LitbTabView.TabTitle getTitle(int pos);

  public int getBadge(int pos);
}

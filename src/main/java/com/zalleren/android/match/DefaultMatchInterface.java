package com.zalleren.android.match;

import android.net.Uri;
import android.text.TextUtils;

import com.zalleren.android.R;
import com.zalleren.android.model.DrawerItem;
import com.zalleren.android.model.TabItem;
import com.zalleren.android.ui.fragment.CategoriesVerticalFragment;
import com.zalleren.android.ui.fragment.CommunityFragment;
import com.zalleren.android.ui.fragment.DealsFragment;
import com.zalleren.android.ui.fragment.HomeABFragment;
import com.zalleren.android.ui.fragment.HomeFragment;
import com.zalleren.android.ui.fragment.SearchFragment;
import com.zalleren.android.ui.fragment.ShoppingCartFragment;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

import java.util.HashMap;
import java.util.List;

/**
 * The settings of this build: res/values/settings.xml, where a host can be overridden by its
 * preference ("pref_api_host", "pref_image_host", ...). Without its own preference every host
 * follows "pref_api_host" when that is set, so one setting points the app at one server.
 */
class DefaultMatchInterface implements MatchInterface {

    private static String res(int id) {
        return AppUtil.getAppContext().getString(id);
    }

    private static String host(String pref, int defaultId) {
        String host = FileUtil.loadString(pref);
        if (TextUtils.isEmpty(host)) {
            host = FileUtil.loadString("pref_api_host");
        }
        return TextUtils.isEmpty(host) ? res(defaultId) : host;
    }

    @Override
    public String getApiHost() {
        return host("pref_api_host", R.string.api_host);
    }

    @Override
    public String getImageHost() {
        return "http://" + host("pref_image_host", R.string.image_host);
    }

    @Override
    public HashMap<Integer, String> getImageHostsMap() {
        HashMap<Integer, String> map = new HashMap<Integer, String>();
        String[] hosts = AppUtil.getAppContext().getResources().getStringArray(R.array.image_hosts);
        for (int i = 0; i < hosts.length; i++) {
            map.put(i, hosts[i]);
        }
        return map;
    }

    @Override
    public HashMap<String, String> getImageAkamaiCdnDomainMap() {
        // This build serves images without a CDN.
        return new HashMap<String, String>();
    }

    @Override
    public String getJupiterHost() {
        return host("pref_jupiter_host", R.string.jupiter_host);
    }

    @Override
    public String getUploadHost() {
        return host("pref_upload_host", R.string.upload_host);
    }

    @Override
    public String getWebHost() {
        return "http://" + host("pref_web_host", R.string.web_host);
    }

    @Override
    public String getDealsCid() {
        return res(R.string.deals_cid);
    }

    @Override
    public String getDatabaseName() {
        return res(R.string.database_name);
    }

    @Override
    public int getDatabaseVersion() {
        return AppUtil.getAppContext().getResources().getInteger(R.integer.database_version);
    }

    /**
     * The item's page on the web site: its path and query under the web host, e.g.
     * "http://api.host/p/1.html" gives "http://web.host/p/1.html".
     */
    @Override
    public String getItemShareUrl(String itemUrl) {
        if (TextUtils.isEmpty(itemUrl)) {
            return getWebHost();
        }
        Uri uri = Uri.parse(itemUrl);
        String path = uri.getEncodedPath() == null ? "" : uri.getEncodedPath();
        if (!path.startsWith("/")) {
            path = "/" + path;
        }
        String query = uri.getEncodedQuery();
        return getWebHost() + path + (TextUtils.isEmpty(query) ? "" : "?" + query);
    }

    @Override
    public String getRateAppUrl() {
        return res(R.string.rate_app_url);
    }

    @Override
    public String getTwitterKey() {
        return res(R.string.twitter_key);
    }

    @Override
    public String getTwitterSecret() {
        return res(R.string.twitter_secret);
    }

    @Override
    public String getFaceBookFollowUrl() {
        return res(R.string.facebook_follow_url);
    }

    /**
     * Drawer positions the app relies on: 0 home, 3 notifications (go_notification), 7 the
     * account page (the rewards prompt). Ids are the ones RootActivity dispatches on; groups end
     * at ids 5, 7 and 9, where SlideMenuAdapter draws a divider. Item 8 carries the community
     * fragment that CommunityFragment switches to.
     */
    @Override
    public void setDrawerItemList(List<DrawerItem> items) {
        items.clear();
        boolean reUi = FileUtil.loadBoolean("feature_ab_re_ui", false);
        items.add(new DrawerItem(0, R.string.home, android.R.drawable.ic_menu_myplaces,
                reUi ? new HomeABFragment() : new HomeFragment()));
        items.add(new DrawerItem(1, R.string.menu_deals, android.R.drawable.btn_star_big_on, null));
        items.add(new DrawerItem(3, R.string.menu_categories, android.R.drawable.ic_menu_sort_by_size, null));
        items.add(new DrawerItem(4, R.string.menu_notifications, android.R.drawable.ic_popup_reminder, null));
        items.add(new DrawerItem(5, R.string.menu_cart, android.R.drawable.ic_menu_add, null, true));
        items.add(new DrawerItem(6, R.string.menu_orders, android.R.drawable.ic_menu_agenda, null));
        items.add(new DrawerItem(13, R.string.menu_favorites, android.R.drawable.star_on, null));
        items.add(new DrawerItem(7, R.string.menu_account, android.R.drawable.ic_menu_info_details, null));
        items.add(new DrawerItem(15, R.string.menu_tickets, android.R.drawable.ic_menu_help, null));
        items.add(new DrawerItem(8, R.string.menu_community, android.R.drawable.ic_menu_gallery,
                new CommunityFragment()));
        items.add(new DrawerItem(11, R.string.menu_recommendation, android.R.drawable.ic_menu_view, null));
        items.add(new DrawerItem(12, R.string.menu_shop_more, android.R.drawable.ic_menu_more, null));
        items.add(new DrawerItem(14, R.string.menu_invite, android.R.drawable.ic_menu_share, null));
        items.add(new DrawerItem(9, R.string.menu_settings, android.R.drawable.ic_menu_preferences, null));
    }

    /**
     * The bottom tabs exist only with the "feature_ab_ios_ui" flag. Tab 0 gets the home fragment
     * from RootActivity; tab 1 is the categories, tab 2 the search (the tab bar hides with the
     * keyboard), tab 3 the cart (RootActivity's cart index), tab 4 the deals.
     */
    @Override
    public void setTabItemList(List<TabItem> items) {
        items.clear();
        if (!FileUtil.loadBoolean("feature_ab_ios_ui", false)) {
            return;
        }
        items.add(new TabItem(0, R.string.home, android.R.drawable.ic_menu_myplaces, null));
        items.add(new TabItem(1, R.string.menu_categories, android.R.drawable.ic_menu_sort_by_size,
                new CategoriesVerticalFragment()));
        items.add(new TabItem(2, R.string.menu_search, android.R.drawable.ic_menu_search, new SearchFragment()));
        items.add(new TabItem(3, R.string.menu_cart, android.R.drawable.ic_menu_add, new ShoppingCartFragment()));
        items.add(new TabItem(4, R.string.menu_deals, android.R.drawable.btn_star_big_on, new DealsFragment()));
    }
}

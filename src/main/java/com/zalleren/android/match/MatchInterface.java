package com.zalleren.android.match;

import com.zalleren.android.model.DrawerItem;
import com.zalleren.android.model.TabItem;

import java.util.HashMap;
import java.util.List;

/**
 * What one shop build configures: its hosts, ids, links and the main screen's drawer and tabs.
 */
public interface MatchInterface {
    /** Host (and port) of the API, without scheme. */
    String getApiHost();

    /** Image base URL with scheme; relative image paths ("/a.jpg") are appended to it. */
    String getImageHost();

    /** Image hosts by index 0..n-1; a failed host is swapped for another of them. */
    HashMap<Integer, String> getImageHostsMap();

    /** Image hosts served through a CDN, plus "default": the CDN domain. */
    HashMap<String, String> getImageAkamaiCdnDomainMap();

    /** Host of the web pages (sign-in, checkout, orders, tickets), without scheme. */
    String getJupiterHost();

    String getUploadHost();

    /** Web site URL, shared by "invite friends". */
    String getWebHost();

    String getDealsCid();

    String getDatabaseName();

    int getDatabaseVersion();

    String getItemShareUrl(String itemUrl);

    String getRateAppUrl();

    String getTwitterKey();

    String getTwitterSecret();

    String getFaceBookFollowUrl();

    void setDrawerItemList(List<DrawerItem> items);

    void setTabItemList(List<TabItem> items);
}

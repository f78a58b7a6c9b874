/*
 * Drives the catalogue screens under Robolectric (home feed, category trees and lists, sort and
 * filter, search, deals, deep links, brand and supplier pages, browse history) and checks what
 * each shows and which screen each tap opens. Each test builds activities with launch or openHome,
 * then polls with awaitText or awaitScreen, which draw the window into an off-screen bitmap until
 * the visible texts pass. tap finds a shown TextView by its exact text. nextStarted pops the next
 * Intent a screen started, so each call uses up one start and calls must follow the order the
 * screens were started. Tests share state through FileUtil feature flags, the BrowseHistory
 * singleton and the data served to the base class.
 */
package com.zalleren.android.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.ScreenRecorder;
import com.zalleren.android.ShopServerTest;
import com.zalleren.android.model.Category;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.ProductListData;
import com.zalleren.android.request.favorite.FavoritesGetRequest;
import com.zalleren.android.ui.activity.BrowseHistoryActivity;
import com.zalleren.android.ui.activity.CategoriesMainActivity;
import com.zalleren.android.ui.activity.CategoryThreeFloorActivity;
import com.zalleren.android.ui.activity.CategoryTreeMenuActivity;
import com.zalleren.android.ui.activity.DealsActivity;
import com.zalleren.android.ui.activity.FlashDeeplinkDealsActivity;
import com.zalleren.android.ui.activity.ProductDetailABActivity;
import com.zalleren.android.ui.activity.ProductDetailActivity;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.activity.RecommendationActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.SearchActivity;
import com.zalleren.android.ui.activity.SearchProductListActivity;
import com.zalleren.android.ui.activity.SplashActivity;
import com.zalleren.android.ui.activity.SupplierProductsActivity;
import com.zalleren.android.ui.activity.ViewAllUltiBuyProductActivity;
import com.zalleren.android.ui.widget.waterfall.PLA_ListView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.BrowseHistory;
import com.zalleren.android.util.FileUtil;

import java.io.IOException;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Catalogue browsing and search jobs, run against the shop server stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp")
public class CatalogueJobsTest extends ShopServerTest {

    /** Screens opened directly find the session the app's start has made. */
    @Before
    public void session() {
        guest();
    }

    /** Opens a screen as its caller does: its window shows at once, before any answer has come. */
    private static <T extends Activity> T launch(Class<T> screen, Intent intent) {
        // setup() takes the activity through create, start, resume and making its window visible,
        // so the decor view has a size before any bitmap is made from it; content that loads later
        // still has to be awaited.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Starts the app from its launcher and opens the home screen the splash hands over to. */
    private static RootActivity openHome() {
        // A null intent means the splash is built with no launch extras.
        return openHome(null);
    }

    /** The same, from a launch that carries extras (a deep link) the splash hands on. */
    private static RootActivity openHome(Intent launch) {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // The home screen is built from the Intent the splash itself started, so any extras the
        // splash forwards reach it. nextStarted waits until that start has happened.
        return Robolectric.buildActivity(RootActivity.class, nextStarted(splash)).setup().get();
    }

    /** The same, in the branch of an A/B feature the splash has set from the server. */
    private static RootActivity openHome(String feature, boolean on) {
        Intent home = nextStarted(Robolectric.buildActivity(SplashActivity.class).setup().get());
        // The flag is saved after the splash has started the home Intent but before RootActivity
        // is built, so the value set here is the one in place when the home screen is created,
        // whatever the splash stored.
        FileUtil.saveBoolean(feature, on);
        return Robolectric.buildActivity(RootActivity.class, home).setup().get();
    }

    /**
     * The order of this list is what above() and the indexOf checks treat as top-to-bottom on
     * screen.
     */
    private static List<String> texts(Activity activity) {
        return ScreenRecorder.visibleTexts(activity);
    }

    private static void awaitText(Activity activity, String text) {
        // List.contains needs an element equal to text, not a substring: "earbuds" does not match
        // "Wireless Earbuds".
        awaitScreen(activity, seen -> seen.contains(text));
    }

    /** Draws frames, as the screen does (scrollers move on draw), until the visible texts pass. */
    private static void awaitScreen(Activity activity, Predicate<List<String>> test) {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap throws IllegalArgumentException for a zero width or height, so the
        // window must already be laid out, which launch's setup() ensures.
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        try {
            // Each poll draws one frame, so scrollers and lists can move on, and then re-reads the
            // texts; the predicate is checked afresh each time.
            await(() -> {
                root.draw(new Canvas(frame));
                return test.test(texts(activity));
            });
        } catch (AssertionError e) {
            try {
                // A screenshot named "fail" is kept for the failed wait. An IOException while
                // saving it is dropped so that the wait's own failure is what gets reported.
                ScreenRecorder.record(activity, "fail");
            } catch (IOException ignored) {
            }
            // Rethrown with the texts seen at the end, keeping the timeout as the cause.
            throw new AssertionError("not in " + texts(activity), e);
        }
    }

    /** True when a shows above b (a before b in the screen's texts). */
    private static boolean above(List<String> seen, String a, String b) {
        // indexOf finds the first occurrence, so an earlier duplicate decides: for ["A","B","A"],
        // above(seen, "B", "A") is false because indexOf("A") is 0.
        return seen.contains(a) && seen.contains(b) && seen.indexOf(a) < seen.indexOf(b);
    }

    /** The shown view whose text is exactly text. */
    private static TextView shown(Activity activity, String text) {
        List<TextView> found = new ArrayList<>();
        // The tree is walked depth first, a parent before its children and children in index
        // order, and the first match in that order is returned.
        find(activity.getWindow().getDecorView(), text, found);
        assertFalse("no view shows " + text, found.isEmpty());
        return found.get(0);
    }

    private static void find(View view, String text, List<TextView> found) {
        // A view that is not shown stops the walk there, so nothing inside a hidden group can
        // match, even a child that is itself visible.
        if (!view.isShown()) {
            return;
        }
        // The view's text is trimmed before the exact comparison, so " Sort " matches "Sort" but
        // "Sort by" does not.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim())) {
            found.add((TextView) view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                find(((ViewGroup) view).getChildAt(i), text, found);
            }
        }
    }

    /** A finger tap on the view showing text, once the screen has settled. */
    private static void tap(Activity activity, String text) {
        // Settling first lets animations finish and list rows lay out, so the view looked up next
        // is the one on screen now.
        settle(activity.getWindow().getDecorView());
        tap(shown(activity, text));
    }

    /** Half a second of frames, so animations end and lists have laid out their rows. */
    private static void settle(View root) {
        Bitmap frame = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // 30 steps of 16 ms advance the main looper by 480 ms, about 60 frames a second, and each
        // step draws once so scroll-on-draw work keeps going.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(new Canvas(frame));
        }
    }

    /** The next screen the activity starts (taken off the started list). */
    private static Intent nextStarted(Activity activity) {
        // peek only waits for the start without taking it; the get below removes it, so the next
        // call sees the following start.
        await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void browseHomePage() throws Exception {
        RootActivity home = openHome();
        awaitText(home, "Clear Shockproof Phone Case");
        ScreenRecorder.record(home, "F7-home");
        List<String> seen = texts(home);
        assertTrue(seen.toString(), seen.contains("USD $7.49") && seen.contains("Electronics"));
        assertTrue("banner shown", home.findViewById(R.id.viewflow).getHeight() > 0);

        // PLA_ListView keeps its adapter in the private field mAdapter, read here by reflection;
        // renaming that field breaks this test.
        Field rows = PLA_ListView.class.getDeclaredField("mAdapter");
        rows.setAccessible(true);
        Adapter feed = (Adapter) rows.get(home.getHomeFragment().getView().findViewById(R.id.listview));
        Set<String> once = new HashSet<>();
        // Set.add returns false for an item_id already seen, so a product appearing twice in the
        // feed fails. Rows that are not ProductInfo are skipped.
        for (int i = 0; i < feed.getCount(); i++) {
            if (feed.getItem(i) instanceof ProductInfo) {
                assertTrue("shown twice", once.add(((ProductInfo) feed.getItem(i)).item_id));
            }
        }
        // The tap goes to the card, the parent of the title text, not to the title itself.
        tap((View) shown(home, "Clear Shockproof Phone Case").getParent());
        Intent detail = nextStarted(home);
        assertEquals(ProductDetailABActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2007", detail.getStringExtra("product_id"));

        // Tapping a top category on the home screen shows its subcategories in place, and items
        // from other categories must not show.
        tap(home, "Electronics");
        awaitText(home, "Audio");
        assertFalse(texts(home).contains("Basic Crew Neck Tee"));
        tap(home, "Audio");
        Intent category = nextStarted(home);
        assertEquals(CategoryTreeMenuActivity.class.getName(), category.getComponent().getClassName());
        assertEquals("1302", category.getStringExtra("cid"));
    }

    @Test
    @SuppressWarnings("unchecked")
    public void favouriteFromFeedCard() throws Exception {
        // Favouriting needs a signed-in user, so sign-in happens before the home screen opens.
        signIn();
        RootActivity home = openHome();
        awaitText(home, "Clear Shockproof Phone Case");
        View card = (View) shown(home, "Clear Shockproof Phone Case").getParent();
        tap(card.findViewById(R.id.favorite_button));
        // After the tap the card's count reads "96"; the second tap below brings it to "95".
        assertTrue(texts(home).contains("96"));

        Answer favourites = new Answer();
        // The favourites are read back through the app's own request, so the check covers what the
        // server stored and not only the card. Exactly one item, 2007, is expected.
        new FavoritesGetRequest(favourites).get(1, 10, null);
        List<ProductInfo> items = (List<ProductInfo>) favourites.await().value;
        assertEquals(1, items.size());
        assertEquals("2007", items.get(0).item_id);
        // A second home screen must show the same count, loaded again rather than taken from the
        // first card.
        RootActivity again = openHome("feature_ab_home_cache", false); // the feed fresh from the server
        awaitText(again, "96");

        // The long press is on the card of the first home screen; its dialog's message gives the
        // reason the product is recommended.
        longPress(card);
        TextView why = ShadowDialog.getLatestDialog().findViewById(R.id.message);
        assertEquals("Best seller in Phone Cases", why.getText().toString());
        ShadowDialog.getLatestDialog().dismiss();

        // Tapping again undoes the favourite: the count drops to 95 and the server's list comes
        // back empty.
        tap(card.findViewById(R.id.favorite_button));
        assertTrue(texts(home).contains("95"));
        Answer after = new Answer();
        new FavoritesGetRequest(after).get(1, 10, null);
        assertTrue(((List<ProductInfo>) after.await().value).isEmpty());
    }

    @Test
    public void browseHomeCrossBraceLayout() throws Exception {
        // This flag is saved before the splash runs, unlike openHome(feature, on), which sets its
        // flag after.
        FileUtil.saveBoolean("feature_ab_re_ui", true);
        RootActivity home = openHome();
        awaitText(home, "Women's Clothing");
        tap(home, "Electronics");
        awaitText(home, "Clear Shockproof Phone Case");
        ScreenRecorder.record(home, "F9-electronics");
        // In this layout, tapping a top category shows subcategory tiles next to products from
        // that category only.
        assertTrue(texts(home).toString(), texts(home).contains("Phone Accessories"));
        assertFalse(texts(home).contains("Basic Crew Neck Tee"));
        tap(home, "Phone Accessories");
        Intent tile = nextStarted(home);
        assertEquals(ProductListActivity.class.getName(), tile.getComponent().getClassName());
        assertEquals("1301", ((ProductListData) tile.getSerializableExtra("data")).mCId);
        // Here the title itself is tapped, and it opens ProductDetailActivity, not the A/B detail
        // screen the plain home opens.
        tap(home, "Clear Shockproof Phone Case");
        Intent detail = nextStarted(home);
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2007", detail.getStringExtra("product_id"));
    }

    @Test
    public void browseRecommendations() throws Exception {
        RecommendationActivity screen = launch(RecommendationActivity.class, null);
        awaitText(screen, "Satin Evening Gown");
        List<String> seen = texts(screen);
        // Both titles must be present: indexOf gives -1 for a missing one, which would make the
        // order check pass by mistake.
        assertTrue(seen.toString(), seen.indexOf("Satin Evening Gown") < seen.indexOf("Wireless Earbuds"));
        tap(screen, "Satin Evening Gown");
        Intent detail = nextStarted(screen);
        assertEquals(ProductDetailABActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2003", detail.getStringExtra("product_id"));
        // The navigation button only finishes the screen, so isFinishing is the whole check.
        tap(screen.findViewById(R.id.nav_btn));
        assertTrue("back", screen.isFinishing());
    }

    @Test
    public void openCategoryTilesThenProducts() throws Exception {
        // The screen takes its title, category id and count from extras, as the home screen would
        // pass them.
        Intent intent = new Intent(AppUtil.getAppContext(), CategoryTreeMenuActivity.class)
                .putExtra("title", "Electronics").putExtra("cid", "1003").putExtra("count", 0);
        CategoryTreeMenuActivity screen = launch(CategoryTreeMenuActivity.class, intent);
        awaitText(screen, "Phone Accessories");
        awaitText(screen, "Wireless Earbuds");
        ScreenRecorder.record(screen, "F13-category");
        assertFalse(texts(screen).contains("Basic Crew Neck Tee"));

        tap(screen, "Phone Accessories");
        Intent list = nextStarted(screen);
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        ProductListData data = (ProductListData) list.getSerializableExtra("data");
        assertEquals("1301", data.mCId);

        // The list is built from the very Intent the tap started, so it gets the same
        // ProductListData.
        ProductListActivity products = launch(ProductListActivity.class, list);
        awaitText(products, "20W Fast Wall Charger");
        assertTrue(texts(products).contains("Clear Shockproof Phone Case"));
        // Wireless Earbuds shows on the category screen but must not be in the 1301 list.
        assertFalse(texts(products).contains("Wireless Earbuds"));
    }

    @Test
    public void categoryListWithSortAndFilter() throws Exception {
        // A category list reads everything from one serializable ProductListData extra; mFromType
        // "category_type" selects the category form rather than search.
        ProductListData data = new ProductListData();
        data.mCId = "1101";
        data.mTitle = "Dresses";
        data.mFromType = "category_type";
        Intent intent = new Intent(AppUtil.getAppContext(), ProductListActivity.class).putExtra("data", data);
        ProductListActivity screen = launch(ProductListActivity.class, intent);
        awaitText(screen, "Floral Print Summer Dress");
        List<String> seen = texts(screen);
        // With no sort chosen, the dearer gown comes before the summer dress.
        assertTrue("price, high first: " + seen, seen.indexOf("Satin Evening Gown") < seen.indexOf("Floral Print Summer Dress"));

        // Each sort option reloads the list, so the order is awaited rather than read at once.
        tap(screen, "Sort");
        tap(screen, "Best Selling");
        awaitScreen(screen, s -> above(s, "Floral Print Summer Dress", "Satin Evening Gown"));
        tap(screen, "Sort");
        tap(screen, "Newest");
        awaitScreen(screen, s -> above(s, "Satin Evening Gown", "Floral Print Summer Dress"));

        // The filter panel opens in steps: Filter, then the Color group, then a value whose label
        // carries its match count, here 2.
        awaitText(screen, "Filter");
        tap(screen, "Filter");
        awaitText(screen, "Color");
        tap(screen, "Color");
        awaitText(screen, "Blue(2)");
        tap(screen, "Blue(2)");
        tap(screen, "Done");
        // After Done, only blue items stay: the gown goes and the shirt dress shows.
        awaitScreen(screen, s -> !s.contains("Satin Evening Gown") && s.contains("Striped Shirt Dress"));
        ScreenRecorder.record(screen, "F14-filtered");
        assertTrue(texts(screen).contains("Floral Print Summer Dress"));
    }

    @Test
    public void browseAllCategoriesVerticalTabs() throws Exception {
        RootActivity root = openHome("feature_ab_ios_ui", true); // the bottom tabs' branch
        TabLayout tabs = root.findViewById(R.id.root_tablayout);
        // The second tab (index 1) is tapped through its tab view, the parent of the custom view
        // it shows.
        tap((View) tabs.getTabAt(1).getCustomView().getParent());
        awaitText(root, "Dresses");
        ScreenRecorder.record(root, "F11-categories");
        tap(root, "Electronics");
        awaitText(root, "Audio");
        tap(root, "Audio");
        Intent list = nextStarted(root);
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("1302", ((ProductListData) list.getSerializableExtra("data")).mCId);
    }

    // The drawer's "Categories"
    @Test
    public void browseStickyExpandableCategoryList() throws Exception {
        CategoriesMainActivity screen = launch(CategoriesMainActivity.class, null);
        awaitText(screen, "Home & Garden");
        ScreenRecorder.record(screen, "F12-categories");
        // Subcategories stay hidden until their group is tapped open.
        assertFalse(texts(screen).contains("Audio"));
        tap(screen, "Electronics");
        awaitText(screen, "Audio");
        tap(screen, "Audio");
        Intent list = nextStarted(screen);
        assertEquals(ProductListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("1302", ((ProductListData) list.getSerializableExtra("data")).mCId);
        tap(screen.findViewById(R.id.catalogue_search));
        // The search button opens SearchActivity; the earlier start was already taken, so this is
        // the next one.
        assertEquals(SearchActivity.class.getName(), nextStarted(screen).getComponent().getClassName());
    }

    @Test
    public void searchByKeyword() throws Exception {
        RootActivity home = openHome();
        awaitText(home, "Clear Shockproof Phone Case");
        tap(home, "Search products");
        Intent open = nextStarted(home);
        assertEquals(SearchActivity.class.getName(), open.getComponent().getClassName());
        // The search screen is built from the Intent the home screen started.
        SearchActivity search = launch(SearchActivity.class, open);
        // "phone case" shows before anything is typed; it is tapped again later from the recent
        // list.
        awaitText(search, "phone case");
        ScreenRecorder.record(search, "F15-search");

        EditText box = search.findViewById(R.id.search_key);
        box.setText("ear");
        // Typing opens the suggestion list; the test waits for the list, then for the "earbuds"
        // row in it.
        await(() -> search.findViewById(R.id.auto_complete_list).isShown());
        awaitText(search, "earbuds");
        tap(search, "earbuds");
        ProductListData data = (ProductListData) nextStarted(search).getSerializableExtra("data");
        // A tapped suggestion opens results with its text as the query and mFromType "search".
        assertEquals("earbuds", data.mQuery);
        assertEquals("search", data.mFromType);

        box.setText("   ");
        pressActionKey(box);
        // Spaces only must start nothing; the earbuds start was already taken, so any start left
        // now would come from this key press.
        assertEquals("blank input is not searched", null, shadowOf(search).peekNextStartedActivity());
        tap(search.findViewById(R.id.search_clear));
        // lastIndexOf is used because "earbuds" can also appear above the heading; its last
        // occurrence must sit below "Recent Searches", showing it was saved.
        awaitScreen(search, t -> t.contains("Recent Searches") && t.lastIndexOf("earbuds") > t.indexOf("Recent Searches"));
        ScreenRecorder.record(search, "F15-history");
        tap(search, "phone case");
        assertEquals("phone case", ((ProductListData) nextStarted(search).getSerializableExtra("data")).mQuery);

        box.setText("vase");
        pressActionKey(box);
        // A typed query sent with the action key opens results for it too.
        assertEquals("vase", ((ProductListData) nextStarted(search).getSerializableExtra("data")).mQuery);
    }

    private static SearchProductListActivity searchResults(String query) {
        // Builds the same extra the search screen sends, with title and query equal, so results
        // open without going through search.
        ProductListData data = new ProductListData();
        data.mTitle = query;
        data.mFromType = "search";
        data.mQuery = query;
        Intent intent = new Intent(AppUtil.getAppContext(), SearchProductListActivity.class).putExtra("data", data);
        return launch(SearchProductListActivity.class, intent);
    }

    @Test
    public void searchResultsWithSortFilterAndBigWords() throws Exception {
        SearchProductListActivity results = searchResults("meadow");
        awaitText(results, "Striped Shirt Dress");
        List<String> seen = texts(results);
        // With no sort chosen the results come best selling first, so the tee is above the shirt
        // dress.
        assertTrue("best selling first: " + seen, seen.indexOf("Basic Crew Neck Tee") < seen.indexOf("Striped Shirt Dress"));
        tap(results, "Sort");
        tap(results, "Price");
        awaitScreen(results, s -> above(s, "Striped Shirt Dress", "Basic Crew Neck Tee"));
        awaitText(results, "Filter");
        tap(results, "Filter");
        awaitText(results, "Size");
        tap(results, "Size");
        awaitText(results, "XL(2)");
        tap(results, "XL(2)");
        tap(results, "Done");
        // The XL size filter removes the shirt dress and keeps the tee and the floral dress.
        awaitScreen(results, s -> !s.contains("Striped Shirt Dress") && s.contains("Basic Crew Neck Tee"));
        assertTrue(texts(results).contains("Floral Print Summer Dress"));

        SearchProductListActivity dresses = searchResults("dresses");
        // Some queries show category labels above the results; each label opens a category screen.
        awaitText(dresses, "Evening Dresses");
        ScreenRecorder.record(dresses, "F16-big-words");
        assertTrue(texts(dresses).contains("Casual Dresses"));
        tap(dresses, "Evening Dresses");
        Intent floor = nextStarted(dresses);
        assertEquals(CategoryThreeFloorActivity.class.getName(), floor.getComponent().getClassName());
        // A label for a lower category opens CategoryThreeFloorActivity with its id, here 1112.
        assertEquals("1112", floor.getStringExtra("cid"));

        SearchProductListActivity clothing = searchResults("clothing");
        awaitText(clothing, "Tops");
        tap(clothing, "Dresses");
        Intent tree = nextStarted(clothing);
        assertEquals(CategoryTreeMenuActivity.class.getName(), tree.getComponent().getClassName());
        // A label for a higher category opens CategoryTreeMenuActivity instead, here Dresses with
        // 1101.
        assertEquals("1101", tree.getStringExtra("cid"));
    }

    // No match
    @Test
    public void searchWithNoMatch() throws Exception {
        SearchProductListActivity results = searchResults("zzyzx");
        awaitText(results, "No results found");
        ScreenRecorder.record(results, "F16-no-match");
        ImageView empty = results.findViewById(R.id.null_search_img);
        // The empty-result image must be shown, have a drawable and take up height, not just exist
        // in the layout.
        assertTrue(empty.isShown() && empty.getDrawable() != null && empty.getHeight() > 0);
    }

    @Test
    public void browseFlashDealsByCategory() throws Exception {
        DealsActivity deals = launch(DealsActivity.class, null);
        awaitText(deals, "Electronics Week");
        ScreenRecorder.record(deals, "F17-deals");
        assertTrue(texts(deals).contains("Dresses for Summer"));
        // Each tab swaps the deals shown, so both presence and absence are awaited.
        tap(deals, "New Arrivals");
        awaitScreen(deals, s -> s.contains("Dresses for Summer") && !s.contains("Electronics Week"));
        tap(deals, "Yesterday");
        awaitScreen(deals, s -> s.contains("Electronics Week") && !s.contains("Dresses for Summer"));
        tap(deals, "On Sale");
        // On the "On Sale" tab, tapping the action bar's centre opens a popup menu of categories,
        // read from the latest popup window.
        tap(deals.findViewById(R.id.action_bar_center_layout));
        ListView menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.frg_item_view);
        int womens = -1;
        // The adapter position of "Women's Clothing" is found by display_text; the last match is
        // kept.
        for (int i = 0; i < menu.getAdapter().getCount(); i++) {
            if ("Women's Clothing".equals(((Category) menu.getAdapter().getItem(i)).display_text)) {
                womens = i;
            }
        }
        // A ListView only has children for visible rows, so the adapter position is turned into a
        // child index: position 5 with first visible 2 gives child 3.
        tap(menu.getChildAt(womens - menu.getFirstVisiblePosition()));
        awaitScreen(deals, s -> s.contains("Women's Clothing") && !s.contains("Electronics Week"));
        ScreenRecorder.record(deals, "F17-womens");
        tap(deals, "Dresses for Summer");
        ProductListData sale = (ProductListData) nextStarted(deals).getSerializableExtra("data");
        assertEquals("1101", sale.mCId);
        // Opening a deal passes its category and a non-empty list of end times.
        assertFalse(sale.endtimes.isEmpty());
    }

    @Test
    public void openFlashSaleFromLink() throws Exception {
        Intent link = new Intent(AppUtil.getAppContext(), SplashActivity.class)
                .putExtra("deep_link_data", new String[] {"sales", "1003"});
        RootActivity root = openHome(link);
        // The deal screen is started by the home screen, not by the splash, so its Intent is taken
        // from root.
        Intent open = nextStarted(root);
        assertEquals(FlashDeeplinkDealsActivity.class.getName(), open.getComponent().getClassName());
        FlashDeeplinkDealsActivity sale = launch(FlashDeeplinkDealsActivity.class, open);
        awaitText(sale, "Electronics Week");
        awaitText(sale, "Electronics");
        ScreenRecorder.record(sale, "F18-link");
        // The linked sale shows only the deals of its category.
        assertFalse(texts(sale).contains("Dresses for Summer"));
    }

    @Test
    public void seeAllUltimatelyBoughtProducts() throws Exception {
        Intent product = new Intent(AppUtil.getAppContext(), ProductDetailABActivity.class).putExtra("product_id", "2001");
        ProductDetailABActivity page = launch(ProductDetailABActivity.class, product);
        // The "view all" entry shows only once its section has loaded, so it is awaited before the
        // tap.
        await(() -> page.findViewById(R.id.ultimately_view_all).isShown());
        tap(page.findViewById(R.id.ultimately_view_all));
        Intent intent = nextStarted(page);
        assertEquals("2001", intent.getStringExtra("product_id"));
        ViewAllUltiBuyProductActivity all = launch(ViewAllUltiBuyProductActivity.class, intent);
        awaitScreen(all, s -> above(s, "Basic Crew Neck Tee", "Clear Shockproof Phone Case"));
        ScreenRecorder.record(all, "F27-ultimately-bought");
        // Floral Print Summer Dress is taken as the page's own product and must be left out of the
        // list.
        assertFalse("not the product itself", texts(all).contains("Floral Print Summer Dress"));
        tap(all, "Basic Crew Neck Tee");
        Intent detail = nextStarted(all);
        assertEquals(ProductDetailABActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("2004", detail.getStringExtra("product_id"));
        tap(all.findViewById(R.id.btn_back));
        assertTrue("back", all.isFinishing());
    }

    @Test
    public void browseBrandAndSupplierProducts() throws Exception {
        Intent brand = new Intent(AppUtil.getAppContext(), SupplierProductsActivity.class)
                .putExtra("type", 1).putExtra("brand_name", "Voltly").putExtra("brand_id", 14);
        SupplierProductsActivity brandPage = launch(SupplierProductsActivity.class, brand);
        awaitText(brandPage, "20W Fast Wall Charger");
        ScreenRecorder.record(brandPage, "F28-brand");
        assertTrue(texts(brandPage).contains("Clear Shockproof Phone Case"));
        assertFalse(texts(brandPage).contains("Wireless Earbuds"));
        tap(brandPage, "20W Fast Wall Charger");
        assertEquals("2008", nextStarted(brandPage).getStringExtra("product_id"));

        Intent supplier = new Intent(AppUtil.getAppContext(), SupplierProductsActivity.class)
                .putExtra("type", 2).putExtra("top_category_id", "1004").putExtra("supplier_id", 16);
        SupplierProductsActivity supplierPage = launch(SupplierProductsActivity.class, supplier);
        awaitText(supplierPage, "Ceramic Table Vase");
        assertTrue(texts(supplierPage).contains("Stainless Steel Knife Set"));
        tap(supplierPage.findViewById(R.id.top_back_btn));
        // The back button only finishes the page.
        assertTrue("back", supplierPage.isFinishing());
    }

    @Test
    public void seeAndClearRecentlyViewed() throws Exception {
        // Two products go into the history singleton before the screen opens, so it finds them on
        // load.
        BrowseHistory.getInstance().update("2001");
        BrowseHistory.getInstance().update("2009");
        BrowseHistoryActivity history = launch(BrowseHistoryActivity.class, null);
        awaitText(history, "Wireless Earbuds");
        assertTrue(texts(history).contains("Floral Print Summer Dress"));
        ScreenRecorder.record(history, "F40-history");

        // Delete runs only after edit mode, select all and a yes in the confirm dialog.
        tap(history.findViewById(R.id.edit));
        tap(history.findViewById(R.id.select_all));
        tap(history.findViewById(R.id.delete_btn));
        tap(((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        awaitScreen(history, s -> !s.contains("Wireless Earbuds") && !s.contains("Floral Print Summer Dress"));
        // The stored history must be empty too, not just the list on screen.
        assertTrue(BrowseHistory.getInstance().get(0, 20).isEmpty());
        BrowseHistoryActivity empty = launch(BrowseHistoryActivity.class, null);
        // A fresh screen with no history shows the go-search prompt in place of a list.
        await(() -> empty.findViewById(R.id.go_search_tv).isShown());
    }
}

/*
 * Drives the app's reviews, community feed, posts, reports and product Q&A screens end to end
 * under Robolectric: each test builds real activities, sets text in their views, taps them and
 * checks what becomes visible. Most tests call signIn or guest from the ShopServerTest base before
 * they build any activity. When one screen hands off to another, the test reads the started Intent
 * from the Robolectric shadow and builds the target activity from that Intent. If a result is
 * expected, the test hands the target's result code and Intent back with receiveResult.
 * ScreenRecorder captures named screens and supplies the visible texts that most checks read.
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
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.ScreenRecorder;
import com.zalleren.android.ShopServerTest;
import com.zalleren.android.model.BabyReview;
import com.zalleren.android.model.UserReview;
import com.zalleren.android.request.item.ItemReviewSubmitRequest;
import com.zalleren.android.request.user.UserProfileGetRequest;
import com.zalleren.android.ui.activity.BabyReviewActivity;
import com.zalleren.android.ui.activity.ChooseYourCollectionActivity;
import com.zalleren.android.ui.activity.CommunityOneLineActivity;
import com.zalleren.android.ui.activity.CustomerReviewActivity;
import com.zalleren.android.ui.activity.ExploreReplyActivity;
import com.zalleren.android.ui.activity.ImageReviewPreviewActivity;
import com.zalleren.android.ui.activity.JupiterWebLoginActivity;
import com.zalleren.android.ui.activity.MyQAActivity;
import com.zalleren.android.ui.activity.MyLitbActivity;
import com.zalleren.android.ui.activity.PostDetailActivity;
import com.zalleren.android.ui.activity.ProductQAListActivity;
import com.zalleren.android.ui.activity.ProductQaAnswerReplyActivity;
import com.zalleren.android.ui.activity.ProductQaSubmitActivity;
import com.zalleren.android.ui.activity.ReportViolationsActivity;
import com.zalleren.android.ui.activity.ReviewsPostsActivity;
import com.zalleren.android.ui.activity.ReviewDetailAndWaterFallActivity;
import com.zalleren.android.ui.activity.RootActivity;
import com.zalleren.android.ui.activity.WriteReviewActivity;
import com.zalleren.android.ui.fragment.BaseWaterFallFragment;
import com.zalleren.android.ui.fragment.CommunityOneLineFragment;
import com.zalleren.android.util.FileUtil;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.List;

/** Reviews, Q&A and community jobs, run through the app's screens against the shop server stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CommunityJobsTest extends ShopServerTest {

    /**
     * Generic helper that returns the view already typed as the variable it is assigned to, so
     * callers need no cast. It returns null when the id is not in the current layout, and the
     * review-detail test relies on that while its list header is still missing.
     */
    private static <T extends View> T find(Activity a, int id) {
        return a.findViewById(id);
    }

    @Test
    public void browseCommunityFeedAndLikeReview() throws Exception {
        signIn();
        CommunityOneLineActivity a = Robolectric.buildActivity(CommunityOneLineActivity.class).setup().get();
        RecyclerView list = find(a, R.id.fragment_onelineandmemoir_recyclerview);
        // The adapter and at least one laid-out child must both exist before getChildAt(0) is read
        // below; without the child count check the row could still be null.
        await(() -> list.getAdapter() != null && list.getChildCount() > 0);
        ScreenRecorder.record(a, "community-feed");
        assertTrue(ScreenRecorder.visibleTexts(a).contains("A new corner for my vase and wall hanging."));
        View row = list.getChildAt(0);
        TextView count = row.findViewById(R.id.community_like_count_tv);
        // The count is taken from the text shown before the tap, so the check holds whatever count
        // the server starts with. For example, a shown 3 must become 4.
        int before = Integer.parseInt(count.getText().toString());
        tap(row.findViewById(R.id.community_like_layout));
        await(() -> count.getText().toString().equals(String.valueOf(before + 1)));
    }

    @Test
    public void refreshedCommunityFeedStillShowsReviews() {
        // The feed's 9 reviews fit on page one, so after it the list holds the total
        guest();
        CommunityOneLineActivity a = Robolectric.buildActivity(CommunityOneLineActivity.class).setup().get();
        await(() -> ScreenRecorder.visibleTexts(a).contains("A new corner for my vase and wall hanging."));
        // The fragment is looked up by the store_list container and cast; any other fragment there
        // would throw ClassCastException.
        CommunityOneLineFragment feed = (CommunityOneLineFragment) a.getSupportFragmentManager().findFragmentById(R.id.store_list);
        SwipeRefreshLayout pull = feed.getView().findViewById(R.id.pull_refresh_layout);
        // a released pull shows the spinner and calls the layout's refresh listener, the fragment
        pull.setRefreshing(true);
        feed.onRefresh();
        // The wait also ends if the empty-state container appears, so a refresh that comes back
        // empty stops the wait. If the spinner is still on in that case, the assert below fails
        // with its message instead of the test hanging.
        await(() -> !pull.isRefreshing() || feed.getView().findViewById(R.id.null_container).isShown());
        assertFalse("the spinner still turns", pull.isRefreshing());
        // The review text is checked again after the refresh, so the reloaded page must still hold
        // it and not only the first load.
        await(() -> ScreenRecorder.visibleTexts(a).contains("A new corner for my vase and wall hanging."));
    }

    @Test
    public void writeReviewEntryAsksSignInThenOpensChooser() {
        CommunityOneLineActivity a = Robolectric.buildActivity(CommunityOneLineActivity.class).setup().get();
        // Nothing signs in before this tap, so the header's right button is expected to start the
        // web login screen instead of the chooser.
        tap(a.findViewById(R.id.right_btn));
        Intent login = shadowOf(a).getNextStartedActivity();
        assertEquals(JupiterWebLoginActivity.class.getName(), login.getComponent().getClassName());
        signIn();
        // signIn runs before the login result is delivered, so when the activity handles RESULT_OK
        // a user is already signed in; the result data passed is null.
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        assertEquals(ChooseYourCollectionActivity.class.getName(),
                shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void readProductReviewsThenWriteAndEditMine() throws Exception {
        signIn();
        UserReview product = new UserReview();
        product.pid = "2001";
        product.productDetail = "Floral Print Summer Dress";
        // The product travels as the parcelable user_review extra, with only pid and productDetail
        // set.
        BabyReviewActivity a = Robolectric.buildActivity(BabyReviewActivity.class,
                new Intent().putExtra("user_review", product)).setup().get();
        await(() -> ScreenRecorder.visibleTexts(a).contains("Fits well and the fabric is soft."));
        writeReview(a, 4, "Lovely dress for the summer.");
        await(() -> ScreenRecorder.visibleTexts(a).contains("Lovely dress for the summer."));
        ScreenRecorder.record(a, "baby-reviews");
        // The second review is written by the same user for the same product and must replace the
        // first: afterwards the first text must no longer be visible.
        writeReview(a, 2, "It shrank after one wash.");
        await(() -> ScreenRecorder.visibleTexts(a).contains("It shrank after one wash."));
        assertFalse(ScreenRecorder.visibleTexts(a).contains("Lovely dress for the summer."));
    }

    /** Taps the list header, fills in WriteReviewActivity, submits and hands its result back. */
    private static void writeReview(Activity from, int stars, String text) throws InterruptedException {
        // tv_header is the list header that opens the write screen; it has to be shown before a
        // tap on it is expected to count.
        TextView header = from.findViewById(R.id.tv_header);
        await(header::isShown);
        Thread.sleep(1001); // the header ignores a tap within 1 s of the last (NoDoubleClickListener, real clock)
        tap(header);
        // Only the intent of the started-for-result record is kept. That same Intent object is
        // later passed to receiveResult, which Robolectric uses to match the pending request.
        Intent write = shadowOf(from).getNextStartedActivityForResult().intent;
        // WriteReviewActivity is built from that very Intent, so it receives the extras the review
        // list put in.
        WriteReviewActivity w = Robolectric.buildActivity(WriteReviewActivity.class, write).setup().get();
        ((RatingBar) w.findViewById(R.id.write_review_rating)).setRating(stars);
        ((EditText) w.findViewById(R.id.write_review_text)).setText(text);
        tap(w.findViewById(R.id.submit));
        // Submitting may finish the activity later, so its result code and Intent are read only
        // after it has started finishing.
        await(w::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(w).getResultCode());
        // The write screen's own result Intent is passed back unchanged, so the list receives
        // exactly what the write screen returned.
        shadowOf(from).receiveResult(write, Activity.RESULT_OK, shadowOf(w).getResultIntent());
    }

    @Test
    public void seeOneReviewWithProductAndReplyToIt() throws Exception {
        signIn();
        // The review and product ids are both passed as string extras.
        ReviewDetailAndWaterFallActivity a = Robolectric.buildActivity(ReviewDetailAndWaterFallActivity.class,
                new Intent().putExtra("review_id", "5001").putExtra("product_id", "2001")).setup().get();
        await(() -> {
            TextView product = find(a, R.id.tv_name); // in the list's header: none until the list lays out
            return product != null && product.getText().toString().equals("Floral Print Summer Dress")
                    && ScreenRecorder.visibleTexts(a).contains("Fits well and the fabric is soft.");
        });
        EditText reply = find(a, R.id.et_item_reply);
        reply.setText("Which size did you take?");
        tap(a.findViewById(R.id.btn_reply_send));
        ListView replies = find(a, R.id.lv_item_reply_list);
        // A reply counts as sent once the input is cleared and the last row of the reply list
        // shows its text; reading the last child makes the newest reply the one compared.
        await(() -> reply.length() == 0 && replies.getChildCount() > 0 && ((TextView) replies.getChildAt(replies.getChildCount() - 1)
                .findViewById(R.id.review_text)).getText().toString().equals("Which size did you take?"));
        reply.setText("Does it run small?");
        // The second reply goes through pressActionKey instead of the send button, so both ways of
        // sending are covered.
        pressActionKey(reply);
        await(() -> reply.length() == 0 && ((TextView) replies.getChildAt(replies.getChildCount() - 1)
                .findViewById(R.id.review_text)).getText().toString().equals("Does it run small?"));
        ScreenRecorder.record(a, "review-detail");
        tap(a.findViewById(R.id.back));
        assertTrue(a.isFinishing());
        // getIntExtra defaults to 0, so a missing reply extra fails this check. At least 2 are
        // required, the two replies sent here, and the >= also accepts a count that includes
        // earlier replies.
        assertTrue(shadowOf(a).getResultIntent().getIntExtra("reply", 0) >= 2);
    }

    @Test
    public void readPostLikeReplyAfterSignInAndReport() throws Exception {
        // As a guest, the like below is expected to go through without asking for sign-in, while
        // the reply is not.
        guest();
        PostDetailActivity a = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent().putExtra("review_id", "5102")).setup().get();
        await(() -> ScreenRecorder.visibleTexts(a).contains("A new corner for my vase and wall hanging."));
        TextView likes = find(a, R.id.like_count);
        int before = Integer.parseInt(likes.getText().toString());
        tap(a.findViewById(R.id.like_layout));
        await(() -> likes.getText().toString().equals(String.valueOf(before + 1)));
        EditText reply = find(a, R.id.edit_reply);
        reply.setText("Where is the vase from?");
        tap(a.findViewById(R.id.item_reply_send));
        // Sending a reply as a guest starts login for a result instead of posting.
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(JupiterWebLoginActivity.class.getName(), login.getComponent().getClassName());
        signIn();
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        // After RESULT_OK, the text still in the field must be sent with no further tap, which
        // clears the input and shows the reply.
        await(() -> reply.length() == 0 && ScreenRecorder.visibleTexts(a).contains("Where is the vase from?"));
        reply.setText("Lovely corner.");
        pressActionKey(reply);
        await(() -> reply.length() == 0 && ScreenRecorder.visibleTexts(a).contains("Lovely corner."));
        ScreenRecorder.record(a, "post-detail");
        tap(a.findViewById(R.id.b_report));
        Intent report = shadowOf(a).getNextStartedActivity();
        assertEquals(ReportViolationsActivity.class.getName(), report.getComponent().getClassName());
        // The report carries the post's own id as object_id; the same id is the report target in
        // reportReviewSendsOnlyWithTextAndCloses.
        assertEquals("5102", report.getStringExtra("object_id"));
    }

    @Test
    public void shareOfAPostNotLoadedDoesNothing() {
        guest();
        PostDetailActivity a = Robolectric.buildActivity(PostDetailActivity.class,
                new Intent().putExtra("review_id", "999999")).setup().get();
        // The share tap comes straight after setup, with no wait for the post to load; the test
        // only requires that this tap does not finish the activity.
        tap(a.findViewById(R.id.share_to_other_layout));
        assertFalse(a.isFinishing());
    }

    @Test
    public void reportReviewSendsOnlyWithTextAndCloses() {
        signIn();
        ReportViolationsActivity a = Robolectric.buildActivity(ReportViolationsActivity.class,
                new Intent().putExtra("type", 2).putExtra("object_id", "5102")).setup().get();
        View send = a.findViewById(R.id.post_send_btn);
        // The send button starts disabled. The check right after setText shows that typing enables
        // it at once, with no wait.
        assertFalse(send.isEnabled());
        ((EditText) find(a, R.id.edittext_reply)).setText("Spam link in the text");
        assertTrue(send.isEnabled());
        tap(send);
        // String.valueOf turns a missing toast into the text "null", so startsWith returns false
        // instead of throwing while no toast has shown yet.
        await(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Thank you, we have received your report"));
        await(a::isFinishing);
    }

    @Test
    public void readAndWriteRepliesToReview() throws Exception {
        signIn();
        ExploreReplyActivity a = Robolectric.buildActivity(ExploreReplyActivity.class, new Intent()
                .putExtra("review_id", "5001").putExtra("item_id", "2001")).setup().get();
        await(() -> ScreenRecorder.visibleTexts(a).contains("Thanks, I ordered one too."));
        EditText text = find(a, R.id.reply_edit_content);
        // The text has spaces on both sides, and the wait looks for the trimmed text, so the reply
        // must be shown without them.
        text.setText("  Same here!  ");
        pressActionKey(text);
        await(() -> text.length() == 0 && ScreenRecorder.visibleTexts(a).contains("Same here!"));
        text.setText("Mine came in two days.");
        tap(a.findViewById(R.id.send_img));
        await(() -> text.length() == 0 && ScreenRecorder.visibleTexts(a).contains("Mine came in two days."));
        ScreenRecorder.record(a, "explore-reply");
        tap(a.findViewById(R.id.back));
        // The review already shows one earlier reply and two are sent here. The result count must
        // be exactly 2, so it counts only the replies sent in this test.
        assertEquals(2, shadowOf(a).getResultIntent().getIntExtra("count", 0));
    }

    @Test
    public void seeAnotherCustomersReviewsAndLikeOne() throws Exception {
        signIn();
        // customer_id is passed as an int extra, while the other screens here get string ids.
        CustomerReviewActivity a = Robolectric.buildActivity(CustomerReviewActivity.class,
                new Intent().putExtra("customer_id", 3003).putExtra("user_name", "Carl")).setup().get();
        await(() -> ScreenRecorder.visibleTexts(a).containsAll(List.of("Carl", "Clear sound and the case charges fast."))
                && !a.findViewById(R.id.loading_info_layout).isShown());
        ListView list = find(a, R.id.listview);
        // getChildAt counts header views, so the index getHeaderViewsCount() is the first review
        // row; with one header that is child 1.
        View row = list.getChildAt(list.getHeaderViewsCount());
        TextView likes = row.findViewById(R.id.like_count_text);
        int before = Integer.parseInt(likes.getText().toString());
        tap(row.findViewById(R.id.review_like_layout));
        await(() -> likes.getText().toString().equals(String.valueOf(before + 1)));
        ScreenRecorder.record(a, "customer-reviews");
    }

    @Test
    public void manageMyReviewsEditThenDelete() throws Exception {
        signIn();
        Answer posted = new Answer();
        new ItemReviewSubmitRequest(posted).get("2004", null, "Me", 5, "Soft cotton, keeps its shape.", false);
        // The review is posted through ItemReviewSubmitRequest before any screen opens, and the
        // answer must report success, so My Reviews has an entry to show.
        assertTrue(posted.await().success);
        ReviewsPostsActivity a = openFromAccountPage(R.id.my_litb_reviews);
        await(() -> ScreenRecorder.visibleTexts(a).contains("Soft cotton, keeps its shape."));
        TextView likes = find(a, R.id.like_count);
        tap(a.findViewById(R.id.like_img_layout));
        // The count must read exactly 1 after one tap, so the freshly posted review starts with no
        // likes.
        await(() -> likes.getText().toString().equals("1"));
        tap(a.findViewById(R.id.review_edit_text));
        Intent edit = shadowOf(a).getNextStartedActivityForResult().intent;
        WriteReviewActivity w = Robolectric.buildActivity(WriteReviewActivity.class, edit).setup().get();
        EditText text = find(w, R.id.write_review_text);
        // The edit screen must open with the current text already filled in, taken from the Intent
        // the list started.
        assertEquals("Soft cotton, keeps its shape.", text.getText().toString());
        text.setText("Soft cotton, but it faded.");
        tap(w.findViewById(R.id.submit));
        await(w::isFinishing);
        // Unlike writeReview, the result code is passed through as given instead of being asserted
        // to be RESULT_OK first.
        shadowOf(a).receiveResult(edit, shadowOf(w).getResultCode(), shadowOf(w).getResultIntent());
        await(() -> ScreenRecorder.visibleTexts(a).contains("Soft cotton, but it faded."));
        ScreenRecorder.record(a, "my-reviews-posts");
        tap(a.findViewById(R.id.review_delete_text));
        // Delete asks for confirmation in an AlertDialog; the positive button confirms it.
        tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        // With the only review deleted, the list must show the empty-list string from resources.
        await(() -> ScreenRecorder.visibleTexts(a).contains(a.getString(R.string.your_reviews_are_empty)));
    }

    @Test
    public void myReviewsThatCannotLoadShowTheError() {
        // The load fails (nobody is signed in); the spinner gives way to the error and its retry
        guest();
        ReviewsPostsActivity a = Robolectric.buildActivity(ReviewsPostsActivity.class,
                new Intent().putExtra("type", "type_reviews")).setup().get();
        View retry = a.findViewById(R.id.Refresh_button);
        // The retry button has to appear first; only then is the loading view required to be
        // hidden, so the spinner has given way to it.
        await(retry::isShown);
        assertFalse(a.findViewById(R.id.Loading).isShown());
    }

    /** Taps a row of the account page (MyLitbActivity) and opens the screen it starts. */
    private static ReviewsPostsActivity openFromAccountPage(int row) {
        // A fresh account page is built on each call, and the row's click is the only source of
        // the Intent used.
        MyLitbActivity account = Robolectric.buildActivity(MyLitbActivity.class).setup().get();
        tap(account.findViewById(row));
        // getNextStartedActivity takes the Intent started by this tap, and the screen is built
        // from it unchanged, with whatever extras the row set.
        return Robolectric.buildActivity(ReviewsPostsActivity.class, shadowOf(account).getNextStartedActivity()).setup().get();
    }

    @Test
    public void choosePurchasedItemOrWritePost() throws Exception {
        // Orders never ship on the stand-in (payments stay unpaid), so nothing bought waits for a
        // review; a user of group 1 can still write a community post from the header.
        signIn();
        // The answer to the profile request is never read. The wait below on the stored group id
        // is what shows the profile has been saved.
        new UserProfileGetRequest(new Answer()).get();
        await(() -> FileUtil.loadInt("pref_user_group_id") == 1);
        ChooseYourCollectionActivity a = Robolectric.buildActivity(ChooseYourCollectionActivity.class).setup().get();
        await(() -> ScreenRecorder.visibleTexts(a).contains(a.getString(R.string.community_no_purchases)));
        ScreenRecorder.record(a, "choose-collection");
        // alertText is the line tapped to start writing a post when there is nothing to review.
        tap(a.findViewById(R.id.alertText));
        Intent write = shadowOf(a).getNextStartedActivity();
        // The user_review extra must carry pid "0" instead of a product id.
        assertEquals("0", ((UserReview) write.getParcelableExtra("user_review")).pid);
        WriteReviewActivity w = Robolectric.buildActivity(WriteReviewActivity.class, write).setup().get();
        ((RatingBar) w.findViewById(R.id.write_review_rating)).setRating(5);
        ((EditText) w.findViewById(R.id.write_review_text)).setText("My new reading corner.");
        tap(w.findViewById(R.id.submit));
        await(w::isFinishing);
        // The post is then looked up through the account page's posts row, so it must be listed
        // under posts.
        ReviewsPostsActivity posts = openFromAccountPage(R.id.my_litb_posts);
        await(() -> ScreenRecorder.visibleTexts(posts).contains("My new reading corner."));
    }

    @Test
    public void previewReviewPhotosAndRemoveOne() throws Exception {
        // Reached from WriteReviewActivity's photo bar while editing a review with a photo, after picking another
        UserReview mine = new UserReview();
        mine.pid = "2001";
        mine.reviewId = "5001";
        mine.review_imgs = new BabyReview.ReviewImg[] {new BabyReview.ReviewImg()};
        // The one existing photo's big image URL is built on the host saved under pref_api_host.
        mine.review_imgs[0].big_img_url = "http://" + FileUtil.loadString("pref_api_host") + "/img/review/5001_1_500x500.png";
        WriteReviewActivity w = Robolectric.buildActivity(WriteReviewActivity.class,
                new Intent().putExtra("user_review", mine).putExtra("image_count", 1)).setup().get();
        tap(w.findViewById(R.id.write_review_add_photo));
        Intent pick = shadowOf(w).getNextStartedActivityForResult().intent;
        Uri picked = Uri.parse("content://media/external/images/1");
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        // The picker result is simulated: a 40x30 PNG is encoded in memory and registered on the
        // shadow content resolver under the picked Uri, so opening that Uri reads these bytes.
        shadowOf(w.getContentResolver()).registerInputStream(picked, new ByteArrayInputStream(png.toByteArray()));
        shadowOf(w).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        LinearLayout photos = find(w, R.id.write_review_photos);
        // Two thumbnails are expected: the photo from the review plus the one just picked.
        assertEquals(2, photos.getChildCount());
        tap(photos.getChildAt(1));
        Intent preview = shadowOf(w).getNextStartedActivityForResult().intent;
        ImageReviewPreviewActivity p = Robolectric.buildActivity(ImageReviewPreviewActivity.class, preview).setup().get();
        TextView page = find(p, R.id.tv_title);
        // Tapping the second thumbnail opens the preview on it, so the title reads position over
        // total: 2/2.
        assertEquals("2/2", page.getText().toString());
        tap(p.findViewById(R.id.delete_btn));
        tap(ShadowDialog.getLatestDialog().findViewById(R.id.btn_positive));
        // After confirming the delete in the custom dialog, deleting photo 2 of 2 leaves 1/1; the
        // title is read with no wait, so the update happens at once.
        assertEquals("1/1", page.getText().toString());
        tap(p.findViewById(R.id.common_header_back_ibtn));
        shadowOf(w).receiveResult(preview, shadowOf(p).getResultCode(), shadowOf(p).getResultIntent());
        // Back returns the preview's result, and the write screen must drop to one thumbnail as
        // soon as receiveResult returns.
        assertEquals(1, photos.getChildCount());
    }

    @Test
    public void browseProductQuestionsAndAskAfterSignIn() throws Exception {
        guest();
        UserReview item = new UserReview();
        item.pid = "2001";
        item.productDetail = "Floral Print Summer Dress";
        ProductQAListActivity a = Robolectric.buildActivity(ProductQAListActivity.class,
                new Intent().putExtra("item_id", "2001").putExtra("item_info", item)).setup().get();
        await(() -> ScreenRecorder.visibleTexts(a).containsAll(List.of("Is it lined?", "Yes, the skirt is lined.")));
        ScreenRecorder.record(a, "product-qa");
        tap(a.findViewById(R.id.tv_header));
        Intent login = shadowOf(a).getNextStartedActivityForResult().intent;
        assertEquals(JupiterWebLoginActivity.class.getName(), login.getComponent().getClassName());
        signIn();
        shadowOf(a).receiveResult(login, Activity.RESULT_OK, null);
        // After login, the ask screen is started with a plain startActivity and must carry the
        // same item_info parcel.
        Intent ask = shadowOf(a).getNextStartedActivity();
        assertEquals(ProductQaSubmitActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("2001", ((UserReview) ask.getParcelableExtra("item_info")).pid);
        ProductQAListActivity none = Robolectric.buildActivity(ProductQAListActivity.class,
                new Intent().putExtra("item_id", "2012").putExtra("item_info", item)).setup().get();
        // A second list for another item must show the no-questions string, which covers the empty
        // case.
        await(() -> ScreenRecorder.visibleTexts(none).contains(none.getString(R.string.product_no_questions)));
    }

    @Test
    public void askQuestionThenSeeItInMyQa() throws Exception {
        signIn();
        MyQAActivity mine = Robolectric.buildActivity(MyQAActivity.class).setup().get();
        // My Q&A opens first and must show its no_result view. The same instance is later expected
        // to list the new question without being rebuilt.
        await(() -> mine.findViewById(R.id.no_result).isShown());
        UserReview item = new UserReview();
        item.pid = "2006";
        item.productDetail = "Waterproof Hooded Jacket";
        ProductQaSubmitActivity a = Robolectric.buildActivity(ProductQaSubmitActivity.class,
                new Intent().putExtra("item_info", item)).setup().get();
        assertTrue(ScreenRecorder.visibleTexts(a).contains("Waterproof Hooded Jacket"));
        ((EditText) find(a, R.id.addreviews_title_qa)).setText(" Hood ");
        ((EditText) find(a, R.id.addreviews_detail)).setText("Can the hood be taken off when it is not raining?");
        tap(a.findViewById(R.id.submit_btn));
        // " Hood " is 4 letters once trimmed, below the 5 the message names, so the screen stays
        // open and nothing is sent.
        assertFalse("a title under 5 letters is not sent", a.isFinishing());
        ((EditText) find(a, R.id.addreviews_title_qa)).setText("Is the hood removable?");
        Thread.sleep(1001); // the button ignores a tap within 1 s of the last (NoDoubleClickListener)
        tap(a.findViewById(R.id.submit_btn));
        await(a::isFinishing);
        await(() -> ScreenRecorder.visibleTexts(mine).contains("Is the hood removable?"));
        ScreenRecorder.record(mine, "my-qa");
        // The rejected short title must not have been stored as a question.
        assertFalse(ScreenRecorder.visibleTexts(mine).contains("Hood"));
    }

    @Test
    public void answerQuestionFromProductQaList() throws Exception {
        signIn();
        ProductQAListActivity list = Robolectric.buildActivity(ProductQAListActivity.class,
                new Intent().putExtra("item_id", "2008")).setup().get();
        await(() -> ScreenRecorder.visibleTexts(list).contains("Does it work with tablets?"));
        // findViewById returns the first match in the tree, so this opens the answer screen for
        // the first question row that has the gate.
        tap(list.findViewById(R.id.qa_item_answer_gate));
        Intent open = shadowOf(list).getNextStartedActivity();
        ProductQaAnswerReplyActivity a = Robolectric.buildActivity(ProductQaAnswerReplyActivity.class, open).setup().get();
        assertTrue(ScreenRecorder.visibleTexts(a).contains("Can it charge a tablet?"));
        EditText answer = find(a, R.id.qa_reply_edit_view);
        answer.setText("Yes, mine charges an iPad.");
        tap(a.findViewById(R.id.qa_answer_reply_send));
        await(() -> answer.length() == 0 && ScreenRecorder.visibleTexts(a).contains("Yes, mine charges an iPad."));
        ScreenRecorder.record(a, "qa-answer");
        ProductQAListActivity again = Robolectric.buildActivity(ProductQAListActivity.class,
                new Intent().putExtra("item_id", "2008")).setup().get();
        // A newly built list must show the answer, so it has to come back from the server and not
        // just from the answer screen.
        await(() -> ScreenRecorder.visibleTexts(again).contains("Yes, mine charges an iPad."));
    }

    @Test
    public void communityTabOfHomeShowsFeedAndLikes() throws Exception {
        // CommunityFragment, the drawer's community item shown in RootActivity by its header toggle
        signIn();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        // The switch is called directly instead of through the header toggle.
        root.switchBetweenShopingAndCommunity(root.getFragmentIndex(8));
        await(() -> ScreenRecorder.visibleTexts(root).contains("A new corner for my vase and wall hanging."));
        ScreenRecorder.record(root, "community-tab");
        TextView like = (TextView) root.getWindow().getDecorView().getTouchables().stream()
                .filter(v -> v.getId() == R.id.like_text && v.isShown()).findFirst().get();
        int before = Integer.parseInt(like.getText().toString());
        tap(like);
        await(() -> like.getText().toString().equals(String.valueOf(before + 1)));
    }

    @Test
    public void refreshedCommunityTabStillShowsReviews() {
        // The 9 reviews fit on page one (18 rows), so after it the list holds the total
        signIn();
        RootActivity root = Robolectric.buildActivity(RootActivity.class).setup().get();
        root.switchBetweenShopingAndCommunity(root.getFragmentIndex(8));
        await(() -> ScreenRecorder.visibleTexts(root).contains("A new corner for my vase and wall hanging."));
        // The fragment in main_content is passed to the loading helper, which reads a field
        // declared on BaseWaterFallFragment.
        Fragment feed = root.getSupportFragmentManager().findFragmentById(R.id.main_content);
        PtrFrameLayout pull = feed.getView().findViewById(R.id.ptr_frame);
        // The pull starts only once the list reports it is no longer loading a page.
        await(() -> !loading(feed));
        // a pull to refresh: autoRefresh runs the frame's refresh handler as a released pull does (0 ms slides: they never end on the test clock)
        pull.setDurationToCloseHeader(0);
        pull.autoRefresh(true);
        // The wait also ends if the frame is no longer shown, so a refresh that replaces the view
        // does not hang the test.
        await(() -> !pull.isRefreshing() || !pull.isShown());
        // the feed's rows show again once the list has laid out
        await(() -> ScreenRecorder.visibleTexts(root).contains("A new corner for my vase and wall hanging."));
    }

    /** Whether the waterfall list is still loading a page (its mIsLoading): a person pulls once it has stopped. */
    private static boolean loading(Fragment list) {
        try {
            // The field is private and declared on BaseWaterFallFragment, so it is read by
            // reflection. getBoolean throws IllegalArgumentException, which is not caught here, if
            // the fragment is not one.
            Field loading = BaseWaterFallFragment.class.getDeclaredField("mIsLoading");
            loading.setAccessible(true);
            return loading.getBoolean(list);
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible field becomes an AssertionError carrying its cause, so the
            // test fails at this point instead of reading a wrong value.
            throw new AssertionError(e);
        }
    }
}

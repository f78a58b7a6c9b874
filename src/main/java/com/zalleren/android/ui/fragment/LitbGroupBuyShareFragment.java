/*
 * Builds a share panel for a group-buy offer and sends the offer's text and link to the chosen
 * channel. onCreate reads the title, description, link, tracking fields, end time and needed count
 * from the arguments, and adds tracking query parameters to the link. onViewCreated shows the
 * countdown and the needed-count label, then fills the share option list and lays its icons out in
 * rows. onClick sends each tapped icon to a per-channel method, which adds a platform parameter to
 * the link, starts an intent or an in-app activity, and logs an analytics event through Track. The
 * option list must be filled before it is shown, and every channel method relies on the link that
 * onCreate built.
 */
package com.zalleren.android.ui.fragment;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.PlusShare;
import com.zalleren.android.R;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.LitbShareItem;
import com.zalleren.android.ui.activity.FacebookShareActivity;
import com.zalleren.android.ui.activity.VKShareActivity;
import com.zalleren.android.ui.view.GroupBuyGuideCountingView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.Track;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;
import com.twitter.sdk.android.tweetui.TweetUi;

import io.fabric.sdk.android.Fabric;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

/**
 * mContext is not declared here, so it comes from HomeBaseFragment. Every launch, resource lookup
 * and tracking call in this class goes through it.
 */
public class LitbGroupBuyShareFragment extends HomeBaseFragment implements View.OnClickListener {
    private static final ILogger logger = LoggerFactory.getLogger("KeyFeaturesFragment");
    private LayoutInflater mFlater;
    private LinearLayout mIconContainer;
    private TextView mEndsinTimeHint;
    private GroupBuyGuideCountingView mEndsinTime;
    private TextView mNeedsCount;
    private String mTitle;
    private String mDescription;
    private String mUrl;
    private Uri mUri;
    private View mView;
    private String mEndTime;
    private int mNeedCount;
    /**
     * The order of entries here is the order of icons on screen. It is filled by
     * initAvailableShareIconList and read by showAvailableShareIconList.
     */
    private ArrayList<LitbShareItem> mAvailableShareItemList = new ArrayList<LitbShareItem>();

    private String mShareSource;
    private String mShareType;

    /**
     * -1 means no scene was given, and in that case no scene parameter is added to the link.
     */
    private int mShareScene = -1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle data = getArguments();
        // Without arguments every field keeps its default. mEndTime then stays null, which
        // onViewCreated cannot parse.
        if (data != null) {
            mTitle = data.getString("title");
            mDescription = data.getString("description");
            mUrl = data.getString("url");
            mShareScene = data.getInt("scene", -1);
            mShareSource = data.getString("source");
            mShareType = data.getString("type");
            if (!TextUtils.isEmpty(mUrl)) {

                // The tracking fields are appended as given, with no encoding. Each channel later
                // adds one more "&share_statistics_platform=..." parameter, so this "?" must
                // already be in the link. Example: url "x", source "home", no type, scene 2 gives
                // "x?&share_statistics_OS=Android&share_statistics_source=home&share_statistics_scene=2".
                mUrl = mUrl + "?&share_statistics_OS=Android";
                if (!TextUtils.isEmpty(mShareSource)) {
                    mUrl = mUrl + "&share_statistics_source=" + mShareSource;
                }

                if (!TextUtils.isEmpty(mShareType)) {
                    mUrl = mUrl + "&share_statistics_type=" + mShareType;
                }

                if (mShareScene != -1) {
                    mUrl = mUrl + "&share_statistics_scene=" + mShareScene;
                }
            }

            // end_time must be a numeric string of epoch milliseconds, because onViewCreated
            // parses it with Long.valueOf. A missing need_count reads as 0, which hides the count
            // label.
            mEndTime = data.getString("end_time");
            mNeedCount = data.getInt("need_count");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        mFlater = inflater;
        // The view is kept in mView so onViewCreated can find children through it. The inflater is
        // kept so that one share item can be inflated per option.
        mView = inflater.inflate(R.layout.fragment_litb_group_buy_share, container, false);
        return mView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mIconContainer = mView.findViewById(R.id.group_buy_item_icon_container);
        mEndsinTimeHint = mView.findViewById(R.id.group_buy_ends_in_time_hint);
        mEndsinTime = (GroupBuyGuideCountingView) mView
                .findViewById(R.id.group_buy_ends_in_time_count_down);
        mNeedsCount = mView.findViewById(R.id.group_buy_needs_count);

        // This is the time left until the offer ends. Long.valueOf throws NumberFormatException
        // for a null or non-numeric end time. Example: an end time 90000 ms ahead gives 90000, so
        // the hint and countdown are shown; a past end time gives a value of 0 or less, and both
        // are hidden.
        long millseconds = Long.valueOf(mEndTime) - System.currentTimeMillis();
        if (millseconds > 0) {
            mEndsinTimeHint.setVisibility(View.VISIBLE);
            mEndsinTime.setCountingMillSeconds(millseconds);
            mEndsinTime.setVisibility(View.VISIBLE);
        } else {
            mEndsinTime.setVisibility(View.GONE);
            mEndsinTimeHint.setVisibility(View.GONE);
        }
        if (mNeedCount > 0) {
            String countDown = "";
            int start = 0;
            // The first format string is used for counts above one and the second for exactly one.
            // start is where the count's digits first appear in the formatted text.
            if (mNeedCount > 1) {
                countDown = String.format(
                        mContext.getString(R.string.litb_products_group_buy_side_needs_count_fmt1),
                        mNeedCount);
                start = countDown.indexOf(String.valueOf(mNeedCount));
            } else {
                countDown = String.format(
                        mContext.getString(R.string.litb_products_group_buy_side_needs_count_fmt2),
                        mNeedCount);
                start = countDown.indexOf(String.valueOf(mNeedCount));
            }
            // Highlighted span covers at most three digits
            int wordCount = 1;
            // wordCount is the number of decimal digits in the count, capped at three: 7 gives 1,
            // 42 gives 2, 250 gives 3.
            if (mNeedCount >= 100) {
                wordCount = 3;
            } else if (mNeedCount >= 10) {
                wordCount = 2;
            } else if (mNeedCount >= 0) {
                wordCount = 1;
            }
            SpannableStringBuilder builder = new SpannableStringBuilder(countDown);
            // When the text begins with the number, the digits are red (0xffff0000) and the rest
            // is white. Otherwise the text is split into white, red digits, white. Example: "Need
            // 42 more" gives start 5 and wordCount 2, so characters 0-5 are white, 5-7 are red,
            // and 7 to the end are white.
            if (start == 0) {
                builder.setSpan(new ForegroundColorSpan(0xffff0000), 0, wordCount,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan whiteForegroundColorSpan = new ForegroundColorSpan(0xffffffff);
                builder.setSpan(whiteForegroundColorSpan, wordCount, countDown.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            } else {
                builder.setSpan(new ForegroundColorSpan(0xffffffff), 0, start,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(0xffff0000), start, start + wordCount,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                builder.setSpan(new ForegroundColorSpan(0xffffffff), start
                        + wordCount, countDown.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            mNeedsCount.setText(builder);
            mNeedsCount.setVisibility(View.VISIBLE);
        } else {
            mNeedsCount.setVisibility(View.GONE);
        }

        initAvailableShareIconList();
        showAvailableShareIconList();
    }

    /**
     * Facebook, Twitter, VK, copy, mail and more are always added. Every other channel is added
     * only when its app's launch intent is found, and Instagram and Pinterest also need mUri to be
     * non-null. This method only builds the list and creates no views.
     */
    public void initAvailableShareIconList() {
        // Add facebook
        mAvailableShareItemList.add(new LitbShareItem("Facebook", R.drawable.share_facebook));
        // Add facebook messenger
        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(
                "com.facebook.orca");
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, and in that case the option is left out.
        if (intent != null) {
            mAvailableShareItemList.add(new LitbShareItem("Messenger",
                    R.drawable.share_facebook_messenger));
        }

        // Add twitter.
        mAvailableShareItemList.add(new LitbShareItem("Twitter", R.drawable.share_twitter));

        mAvailableShareItemList.add(new LitbShareItem("VK", R.drawable.share_vk));

        // Add whatsapp.
        intent = mContext.getPackageManager().getLaunchIntentForPackage("com.whatsapp");
        if (intent != null) {
            mAvailableShareItemList.add(new LitbShareItem("Whatsapp", R.drawable.share_whatsapp));
        }

        // Add google plus.
        intent = mContext.getPackageManager().getLaunchIntentForPackage("com.google.android.apps.plus");
        if (intent != null) {
            mAvailableShareItemList.add(new LitbShareItem("G+", R.drawable.share_google_plus));
        }

        //Add instgram.
        intent = mContext.getPackageManager().getLaunchIntentForPackage("com.instagram.android");
        if (intent != null && mUri != null) {
            mAvailableShareItemList.add(new LitbShareItem("Instagram", R.drawable.share_instgram));
        }

        //Add Line
        intent = mContext.getPackageManager().getLaunchIntentForPackage("jp.naver.line.android");
        if (intent != null) {
            mAvailableShareItemList.add(new LitbShareItem("Line", R.drawable.share_line));
        }

        //Add Pinterest.
        intent = mContext.getPackageManager().getLaunchIntentForPackage("com.pinterest");
        if (intent != null && mUri != null) {
            mAvailableShareItemList.add(new LitbShareItem("Pinterest", R.drawable.share_pintrest));
        }

        //Add Snapchat.
        intent = mContext.getPackageManager().getLaunchIntentForPackage("com.snapchat.android");
        if (intent != null) {
            mAvailableShareItemList.add(new LitbShareItem("Snapchat", R.drawable.share_snapchat));
        }

        //Add copy.
        mAvailableShareItemList.add(new LitbShareItem(mContext.getString(R.string.litb_groupbuy_share_copy), R.drawable.share_copylink));

        //Add mail
        mAvailableShareItemList.add(new LitbShareItem(mContext.getString(R.string.litb_groupbuy_share_mail), R.drawable.share_email));

        //Add more.
        mAvailableShareItemList.add(new LitbShareItem(mContext.getString(R.string.litb_groupbuy_share_more), R.drawable.share_more));
    }

    /**
     * Icons are placed five to a row, and a new horizontal row is added to mIconContainer at every
     * fifth index. Example: 12 options give rows of 5, 5 and 2.
     */
    public void showAvailableShareIconList() {

        LinearLayout horizontalLayout = null;
        for (int i = 0; i < mAvailableShareItemList.size(); ++i) {

            // Five icons per row
            if (i % 5 == 0) {
                LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so this 6 is 6 px, not dp.
                lp.setMargins(6, 0, 6, 0);

                horizontalLayout = new LinearLayout(mContext);
                horizontalLayout.setLayoutParams(lp);
                horizontalLayout.setOrientation(LinearLayout.HORIZONTAL);
                mIconContainer.addView(horizontalLayout);
            }

            LitbShareItem item = mAvailableShareItemList.get(i);
            // The item is inflated with a null parent, so its root layout params from the XML are
            // not applied when it joins the row.
            View shareItem = mFlater.inflate(R.layout.group_buy_share_item, null);
            // The drawable resource id doubles as the view id, and onClick switches on it. This
            // only works while every option has a different drawable.
            shareItem.setId(item.drawable);
            shareItem.setOnClickListener(this);
            TextView textView = shareItem.findViewById(R.id.group_buy_share_item_hint);
            textView.setText(item.name);

            Drawable drawable;
            // From API 21 the two-argument getDrawable is used with a null theme, and older
            // versions use the single-argument overload.
            if (Build.VERSION.SDK_INT >= 21) {
                drawable = mContext.getResources().getDrawable(item.drawable, null);
            } else {
                drawable = mContext.getResources().getDrawable(item.drawable);
            }

            // The icon is drawn above the label text, at its own intrinsic size.
            textView.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
            horizontalLayout.addView(shareItem);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        // With no network a toast is shown and nothing is shared or tracked.
        if (!AppUtil.isNetworkAvailable(mContext)) {
            Toast.makeText(mContext, R.string.litb_toast_no_network, Toast.LENGTH_LONG).show();
            return;
        }
        // Share items use their drawable id as view id
        int id = v.getId();
        // An id that matches no case does nothing.
        switch (id) {
            case R.drawable.share_copylink:
                shareViaCopy();
                break;

            case R.drawable.share_email:
                shareViaMail();
                break;

            case R.drawable.share_facebook:
                shareViaFB();
                break;
            case R.drawable.share_facebook_messenger:
                shareViaFBMessenger();
                break;

            case R.drawable.share_google_plus:
                shareViaGplus();
                break;

            case R.drawable.share_wechat:
                shareViaWeixin();
                break;

            case R.drawable.share_weibo:
                shareViaWeibo();
                break;

            case R.drawable.share_more:
                shareViaSystem();
                break;

            case R.drawable.share_whatsapp:
                // WhatsApp is handled inline: shareViaCommon targets its package directly, and the
                // tracking call follows.
                String whatsappUrl = mUrl + "&share_statistics_platform=Whatsapp";
                shareViaCommon("com.whatsapp", whatsappUrl);
                Track.getSingleton().GAEventTrack(mContext, "share",
                        mShareSource, "Whatsapp", "分享到Whatsapp", null);
                break;

            case R.drawable.share_line:
                shareViaLine();
                break;

            case R.drawable.share_twitter:
                shareViaTW();
                break;

            case R.drawable.share_vk:
                shareViaVK();
                break;

            case R.drawable.share_instgram:
                shareViaInstgram();
                break;

            case R.drawable.share_pintrest:
                shareViaPin();
                break;

            case R.drawable.share_snapchat:
                shareViaSnapchat();
                break;
        }
    }

    public void shareViaWeixin() {

    }

    public void shareViaWeibo() {

    }

    /**
     * The explicit component sends the intent straight to Line's chat-selection screen. The text
     * is the description, a space, then the tagged link.
     */
    public void shareViaLine() {
        String url = mUrl + "&share_statistics_platform=Line";
        ComponentName cn = new ComponentName("jp.naver.line.android",
                "jp.naver.line.android.activity.selectchat.SelectChatActivity");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, mDescription + " " + url);
        intent.setComponent(cn);
        mContext.startActivity(Intent.createChooser(intent, mTitle));
        Track.getSingleton().GAEventTrack(mContext, "share",
                mShareSource, "Line", "分享到Line", null);
    }

    /**
     * Pinterest takes its text through its own extra key and the image through EXTRA_STREAM. It is
     * started directly on its package, without a chooser.
     */
    public void shareViaPin() {
        String url = mUrl + "&share_statistics_platform=Pinterest";
        Intent pin = new Intent(Intent.ACTION_SEND);
        pin.setPackage("com.pinterest");
        pin.putExtra("com.pinterest.EXTRA_DESCRIPTION", mDescription + " " + url);
        pin.putExtra(android.content.Intent.EXTRA_STREAM, mUri);
        pin.setType("image/*");
        mContext.startActivity(pin);
        Track.getSingleton().GAEventTrack(mContext, "share",
                mShareSource, "Pinterest", "分享到Pinterest", null);
    }

    /**
     * The chooser is restricted to the Snapchat package and carries the description followed by
     * the tagged link.
     */
    public void shareViaSnapchat() {
        String url = mUrl + "&share_statistics_platform=Snapchat";
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, mDescription + " " + url);
        intent.setPackage("com.snapchat.android");
        mContext.startActivity(Intent.createChooser(intent, mTitle));
        Track.getSingleton().GAEventTrack(mContext, "share",
                mShareSource, "Snapchat", "分享到Snapchat", null);
    }

    public void shareViaGplus() {
        // The platform value here is "G+", percent-encoded inside the query string.
        String url = mUrl + "&share_statistics_platform=G%2B";
        // PlusShare builds the share intent with the description as text and the tagged link as
        // content, and it is started directly.
        Intent shareIntent = new PlusShare.Builder(mContext).setType("text/plain")
                .setText(mDescription)
                .setContentUrl(Uri.parse(url)).getIntent();
        mContext.startActivity(shareIntent);
        Track.getSingleton().GAEventTrack(mContext, "share",
                mShareSource, "G+", "分享到G+", null);
    }

    /**
     * VK sharing goes through an in-app activity that receives the title, the description and the
     * tagged link as extras.
     */
    public void shareViaVK() {
        String url = mUrl + "&share_statistics_platform=VK";
        Intent vk = new Intent(mContext, VKShareActivity.class);
        vk.putExtra("title", mTitle);
        vk.putExtra("description", mDescription);
        vk.putExtra("url", url);
        mContext.startActivity(vk);
        Track.getSingleton().GAEventTrack(mContext, "share",
                mShareSource, "VK", "分享到VK", null);
    }

    /**
     * Facebook sharing goes through an in-app activity that takes the same three extras as the VK
     * path.
     */
    public void shareViaFB() {
        String url = mUrl + "&share_statistics_platform=Facebook";
        Intent fb = new Intent(mContext, FacebookShareActivity.class);
        fb.putExtra("title", mTitle);
        fb.putExtra("description", mDescription);
        fb.putExtra("url", url);
        mContext.startActivity(fb);
        Track.getSingleton().GAEventTrack(mContext, "share",
                mShareSource, "Facebook", "分享到Facebook", null);
    }

    public void shareViaFBMessenger() {
        String url = mUrl + "&share_statistics_platform=Facebook_Messenger";
        // The same text intent used for WhatsApp is sent directly to the Messenger package.
        shareViaCommon("com.facebook.orca", url);
        Track.getSingleton().GAEventTrack(mContext, "share",
                mShareSource, "Facebook Messenger", "分享到Facebook Messenger", null);
    }

    public void shareViaTW() {
        try {
            String url = mUrl + "&share_statistics_platform=Twitter";
            // The Twitter key and secret come from the match interface. Fabric.with is called
            // three times to set up the Twitter, TweetUi and TweetComposer kits before the
            // composer is built.
            TwitterAuthConfig authConfig =
                    new TwitterAuthConfig(MatchInterfaceFactory.getMatchInterface().getTwitterKey(), MatchInterfaceFactory.getMatchInterface().getTwitterSecret());
            Fabric.with(mContext, new Twitter(authConfig));
            Fabric.with(mContext, new TwitterCore(authConfig), new TweetUi());
            Fabric.with(mContext, new TwitterCore(authConfig), new TweetComposer());

            TweetComposer.Builder builder = new TweetComposer.Builder(mContext);
            builder.text(mDescription);
            if (url.startsWith("http")) {
                builder.url(new URL(url));
            } else {
                builder.url(new URL("http://" + url));
            }
            builder.show();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } finally {
            Track.getSingleton().GAEventTrack(mContext, "share",
                    mShareSource, "Twitter", "分享到Twitter", null);
        }
    }

    public void shareViaInstgram() {
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(android.content.Intent.EXTRA_STREAM, mUri);
        share.setPackage("com.instagram.android");
        mContext.startActivity(Intent.createChooser(share, mTitle));
        Track.getSingleton().GAEventTrack(mContext, "share",
                mShareSource, "Instagram", "分享到Instagram", null);
    }

    /**
     * Before Honeycomb the old text ClipboardManager takes plain text. From Honeycomb on, a
     * ClipData labelled with the title is set as the primary clip. Any exception returns false,
     * but finally still logs the copy event, so a failed copy is tracked too.
     */
    public boolean copyToClipboard() {
        try {
            String url = mUrl + "&share_statistics_platform=Clipboard";
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
                android.text.ClipboardManager clipboard =
                        (android.text.ClipboardManager) mContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(mDescription + " " + url);
            } else {
                android.content.ClipboardManager clipboard =
                        (android.content.ClipboardManager) mContext
                                .getSystemService(Context.CLIPBOARD_SERVICE);
                android.content.ClipData clip = ClipData.newPlainText(mTitle, mDescription + " "
                        + url);
                clipboard.setPrimaryClip(clip);
            }
        } catch (Exception e) {
            return false;
        } finally {
            Track.getSingleton().GAEventTrack(mContext, "share",
                    mShareSource, "Copy_Link", "复制分享链接", null);
        }

        return true;
    }

    public void shareViaCopy() {
        // The toast appears only when the copy did not throw.
        if (copyToClipboard()) {
            Toast.makeText(mContext, "Copyed", Toast.LENGTH_SHORT).show();
        }
    }

    public void shareViaCommon(String pkg, String url) {
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");
        it.putExtra(Intent.EXTRA_SUBJECT, "");
        if (!mDescription.contains("www.")) {
            it.putExtra(Intent.EXTRA_TEXT, mDescription + " " + url);
        } else {
            it.putExtra(Intent.EXTRA_TEXT, mDescription);
        }

        // FLAG_ACTIVITY_NEW_TASK lets the activity start from a context that may not be an
        // Activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (pkg != null) {
            it.setPackage(pkg);
            mContext.startActivity(it);
        } else {
            mContext.startActivity(Intent.createChooser(it, mTitle));
        }
        return;
    }

    public void shareViaSystem() {
        String url = mUrl + "&share_statistics_platform=More";
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");
        it.putExtra(Intent.EXTRA_SUBJECT, "");

        if (!mDescription.contains("www.")) {
            it.putExtra(Intent.EXTRA_TEXT, mDescription + " " + url);
        } else {
            it.putExtra(Intent.EXTRA_TEXT, mDescription);
        }

        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(Intent.createChooser(it, mTitle));
        Track.getSingleton().GAEventTrack(mContext, "share",
                mShareSource, "More", "更多分享", null);
    }

    public void shareViaMail() {
        String url = mUrl + "&share_statistics_platform=Mail";
        // ACTION_SENDTO with a "mailto:" URI limits the handlers to mail apps. The body is the
        // description followed by the tagged link.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_TEXT, mDescription + " " + url);
        // An attachment is added only when mUri is set, and no stream extra is sent otherwise.
        if (mUri != null) {
            intent.putExtra(android.content.Intent.EXTRA_STREAM, mUri);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(Intent.createChooser(intent, mTitle));
        Track.getSingleton().GAEventTrack(mContext, "share",
                mShareSource, "Mail", "分享到邮件", null);
    }
}

/*
 * Shows a full-screen popup that slides up from the bottom with share targets, and passes the
 * title, description, link and optional image URI to the chosen app or in-app share screen. The
 * constructor tags the link with statistics parameters, inflates the layout, builds the target
 * list and lays the icons out in rows. Some targets are offered only when their app is installed
 * or an image URI was given. Each icon view carries its drawable id as its view id, so onClick can
 * route a tap to a share method. Most share methods add their platform name to the link through
 * platformUrl and then record a tracking event.
 */
package com.zalleren.android.ui.fragment;

import android.content.ClipData;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.plus.PlusShare;
import com.zalleren.android.R;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.LitbShareItem;
import com.zalleren.android.ui.activity.FacebookShareActivity;
import com.zalleren.android.ui.activity.VKShareActivity;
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
 * The popup is its own click listener, both for every share icon and for the dimmed space area
 * that closes it.
 */
@SuppressWarnings("deprecation")
public class LitbSharePopupWindow extends PopupWindow implements View.OnClickListener {

    private String      mTitle;
    private String      mDescription;
    /**
     * After the constructor runs, this holds the link with the statistics query added; when it is
     * null or empty, no link is shared.
     */
    private String      mUrl;
    /**
     * Optional image to share. When it is null, the image-only targets are left out of the list
     * and mail gets no attachment.
     */
    private Uri         mUri;
    private Context     mContext;
    private LayoutInflater mFlater;
    private View          mView;
    private LinearLayout mIconContainer;
    private RelativeLayout mSpaceContainer;

    private String        mShareSource;
    private String        mShareType;

    /**
     * Insertion order is display order; showAvailableShareIconList reads the list front to back.
     */
    private ArrayList<LitbShareItem> mAvailableShareItemList = new ArrayList<>();
    /**
     * -1 means no scene, and the share_statistics_scene parameter is then omitted.
     */
    private int mShareScene = -1;

    public LitbSharePopupWindow(Context context, String title, String description, String url, Uri uri, int scene, String type, String source){
        mContext = context;
        mTitle = title;
        mDescription = description;
        mUrl = url;
        mUri = uri;
        mFlater = LayoutInflater.from(mContext);
        mShareScene = scene;
        mShareSource = source;
        mShareType = type;
        // The statistics query is added only when a URL was given. Every share method later
        // appends "&share_statistics_platform=..." (platformUrl), relying on the query started
        // here; without a URL only the description is shared. For base u,
        // source s, type t and scene 2 this gives
        // "u?&share_statistics_OS=Android&share_statistics_source=s&share_statistics_type=t&share_statistics_scene=2".
        if (!TextUtils.isEmpty(mUrl)) {
            mUrl += (mUrl.contains("?") ? "&" : "?&") + "share_statistics_OS=Android";
            if (!TextUtils.isEmpty(mShareSource)) {
                mUrl += "&share_statistics_source=" + mShareSource;
            }
            if (!TextUtils.isEmpty(mShareType)) {
                mUrl += "&share_statistics_type=" + mShareType;
            }
            if (mShareScene != -1) {
                mUrl += "&share_statistics_scene=" + mShareScene;
            }
        }

        // The layout must contain share_icon_container and space_container, because both are
        // looked up right away and used without null checks.
        mView = mFlater.inflate(R.layout.popup_share, null);
        mIconContainer = mView.findViewById(R.id.share_icon_container);
        mSpaceContainer = mView.findViewById(R.id.space_container);
        mSpaceContainer.setOnClickListener(this);
        // The list must be built before it is shown: showAvailableShareIconList only iterates what
        // initAvailableShareIconList added, and it needs mIconContainer, which is assigned above.
        initAvailableShareIconList();
        showAvailableShareIconList();

        setOutsideTouchable(true);
        setContentView(mView);
        setHeight(RelativeLayout.LayoutParams.MATCH_PARENT);
        setWidth(RelativeLayout.LayoutParams.MATCH_PARENT);
        // With focus, the popup receives key events such as back, and outside touches can dismiss
        // it.
        setFocusable(true);
        ColorDrawable dw = new ColorDrawable(0xB0000000);
        setBackgroundDrawable(dw);
        setOutsideTouchable(true);

        setAnimationStyle(R.style.PopupSlideBottomAnimation);

    }

    public void initAvailableShareIconList() {
        // Facebook, Twitter, VK, copy, mail and more are always added, so the list has at least
        // six entries and at most thirteen.
        mAvailableShareItemList.add(new LitbShareItem("Facebook", R.drawable.ic_share_facebook));
        //Facebook Messenger
        Intent intent = mContext.getPackageManager()
                .getLaunchIntentForPackage("com.facebook.orca");
        // getLaunchIntentForPackage returns null when the package is not installed or has no
        // launcher activity, so Messenger is offered only when it can be opened; the same check
        // guards the other optional targets below.
        if (intent != null) {
            mAvailableShareItemList.add(new LitbShareItem("Messenger", R.drawable.ic_share_messenger));
        }
        //twitter
        mAvailableShareItemList.add(new LitbShareItem("Twitter", R.drawable.ic_share_twitter));

        //VK
        mAvailableShareItemList.add(new LitbShareItem("VK", R.drawable.ic_share_vk));

        //Whatsapp
        intent = mContext.getPackageManager()
                .getLaunchIntentForPackage("com.whatsapp");
        if (intent != null) {
            mAvailableShareItemList.add(new LitbShareItem("Whatsapp", R.drawable.ic_share_whatsapp));
        }

        //Google plus
        intent = mContext.getPackageManager()
                .getLaunchIntentForPackage("com.google.android.apps.plus");
        if (intent != null) {
            mAvailableShareItemList.add(new LitbShareItem("G+", R.drawable.ic_share_gplus));
        }

        //Instagram
        intent = mContext.getPackageManager()
                .getLaunchIntentForPackage("com.instagram.android");
        // Instagram is sent only the image stream, so without an image URI there would be nothing
        // to share and the icon is left out.
        if (intent != null && mUri != null) {
            mAvailableShareItemList.add(new LitbShareItem("Instagram", R.drawable.ic_share_instagram));
        }

        //Line
        intent = mContext.getPackageManager().
                getLaunchIntentForPackage("jp.naver.line.android");
        if (intent != null) {
            mAvailableShareItemList.add(new LitbShareItem("Line", R.drawable.ic_share_line));
        }

        //Pinterest
        intent = mContext.getPackageManager().
                getLaunchIntentForPackage("com.pinterest");
        // Pinterest also receives the image as its stream, so it is listed only when both the app
        // and mUri are present.
        if (intent != null && mUri != null) {
            mAvailableShareItemList.add(new LitbShareItem("Pinterest", R.drawable.ic_share_pinterest));
        }

        //Snapchat
        intent = mContext.getPackageManager().
                getLaunchIntentForPackage("com.snapchat.android");
        if (intent != null) {
            mAvailableShareItemList.add(new LitbShareItem("Snapchat", R.drawable.ic_share_snapchat));
        }

        //copy
        mAvailableShareItemList.add(new LitbShareItem(mContext.getString(R.string.share_copy_link), R.drawable.ic_share_copy));

        //Mail
        mAvailableShareItemList.add(new LitbShareItem(mContext.getString(R.string.share_mail), R.drawable.ic_share_mail));

        //Others
        mAvailableShareItemList.add(new LitbShareItem(mContext.getString(R.string.share_more), R.drawable.ic_share_more));
    }

    /**
     * Icons go into horizontal rows of five, added to mIconContainer in list order. For example,
     * nine entries give one row of five and one of four, and thirteen give rows of five, five and
     * three.
     */
    public void showAvailableShareIconList(){
        LitbShareItem shareItem;
        View view;
        LinearLayout.LayoutParams lp;
        LinearLayout linearLayout = null;
        for (int i = 0;i < mAvailableShareItemList.size();i++) {
            // Index 0 always starts a row, so linearLayout is set before the first addView below
            // and is never null there.
            if (i % 5 == 0) {
                lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                lp.setMargins(6, 0, 6, 0);
                linearLayout = new LinearLayout(mContext);
                linearLayout.setLayoutParams(lp);
                linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                mIconContainer.addView(linearLayout);
            }
            shareItem = mAvailableShareItemList.get(i);
            view = mFlater.inflate(R.layout.item_share_icon, null);
            // The drawable resource id becomes the view id, and onClick's switch matches on it.
            // Two items with the same drawable would therefore share one id and one action.
            view.setId(shareItem.drawable);
            view.setOnClickListener(this);
            TextView textView = view.findViewById(R.id.share_item_text);
            textView.setText(shareItem.name);
            Drawable drawableTop;
            // From API 21 the themed getDrawable overload is used with no theme; older devices
            // fall back to the deprecated single-argument form.
            if (android.os.Build.VERSION.SDK_INT >= 21) {
                drawableTop = mContext.getResources().getDrawable(shareItem.drawable, null);
            } else {
                drawableTop = mContext.getResources().getDrawable(shareItem.drawable);
            }
            textView.setCompoundDrawablesWithIntrinsicBounds(null, drawableTop, null, null);
            linearLayout.addView(view);
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        // The space area is exempt from the network check so that the popup can still be closed
        // offline. Every share tap needs connectivity, otherwise a toast is shown and nothing else
        // happens.
        if (v.getId() != R.id.space_container && !AppUtil.isNetworkAvailable(mContext)){
            Toast.makeText(mContext, R.string.share_network_error, Toast.LENGTH_LONG).show();
            return;
        }
        // Share item views use their drawable resource id as view id
        switch (v.getId()) {
            case R.drawable.ic_share_more:
                shareViaSystem();
                break;
            case R.drawable.ic_share_facebook:
                shareViaFB();
                break;
            case R.drawable.ic_share_messenger:
                shareViaFBMessenger();
                break;
            case R.drawable.ic_share_twitter:
                shareViaTW();
                break;
            case R.drawable.ic_share_vk:
                shareViaVK();
                break;
            case R.drawable.ic_share_weibo:
                shareViaWeibo();
                break;
            case R.drawable.ic_share_whatsapp:
                // The WhatsApp package is given directly, so shareViaCommon sends the text to that
                // app without a chooser.
                String url = platformUrl("Whatsapp");
                shareViaCommon("com.whatsapp", url);
                Track.getSingleton().GAEventTrack(mContext, "share", mShareSource, "Whatsapp", "分享到Whatsapp", null);
                break;
            case R.drawable.ic_share_weixin:
                shareViaWeixin();
                break;
            case R.drawable.ic_share_gplus:
                shareViaGplus();
                break;
            case R.drawable.ic_share_instagram:
                shareViaInstgram();
                break;
            case R.drawable.ic_share_line:
                shareViaLine();
                break;
            case R.drawable.ic_share_pinterest:
                shareViaPin();
                break;
            case R.drawable.ic_share_snapchat:
                shareViaSnapchat();
                break;
            case R.drawable.ic_share_copy:
                shareViaCopy();
                break;
            case R.drawable.ic_share_mail:
                shareViaMail();
                break;
            // Tapping the dimmed area outside the icons closes the popup.
            case R.id.space_container:
                dismiss();
                break;
        }
    }

    public void shareViaWeixin() {
    }

    public void shareViaWeibo() {
    }

    public void shareViaLine() {
        String url = platformUrl("Line");
        // An explicit component sends the text straight to LINE's chat-selection activity. The
        // chooser titled with mTitle wraps that single target.
        ComponentName cn = new ComponentName("jp.naver.line.android","jp.naver.line.android.activity.selectchat.SelectChatActivity");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT,mDescription + " "+url);
        intent.setComponent(cn);
        mContext.startActivity(Intent.createChooser(intent, mTitle));
        Track.getSingleton().GAEventTrack(mContext, "share", mShareSource, "Line", "分享到Line", null);
    }

    public void shareViaPin() {
        String url = platformUrl("Pinterest");
        Intent pin    = new Intent("android.intent.action.SEND");
        pin.setPackage("com.pinterest");
        // Pinterest reads its text from its own extra key and not from EXTRA_TEXT, so the
        // description and tagged link are put there.
        pin.putExtra("com.pinterest.EXTRA_DESCRIPTION", mDescription + " " + url);
        pin.putExtra( Intent.EXTRA_STREAM, mUri);
        pin.setType("image/*");
        mContext.startActivity(pin);
        Track.getSingleton().GAEventTrack(mContext, "share", mShareSource, "Pinterest", "分享到Pinterest", null);
    }

    public void shareViaSnapchat() {
        String url = platformUrl("Snapchat");
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, mDescription + " " +url);
        intent.setPackage("com.snapchat.android");
        mContext.startActivity(Intent.createChooser(intent, mTitle));
        Track.getSingleton().GAEventTrack(mContext, "share", mShareSource, "Snapchat", "分享到Snapchat", null);
    }

    public void shareViaGplus() {
        // The platform value goes into the query without encoding, so it is passed in already
        // encoded: "G%2B" decodes to "G+".
        String url = platformUrl("G%2B");
        Intent shareIntent = new PlusShare.Builder(mContext)
                .setType("text/plain")
                .setText(mDescription)
                .setContentUrl(Uri.parse(url))
                .getIntent();
        mContext.startActivity(shareIntent);
        Track.getSingleton().GAEventTrack(mContext, "share", mShareSource, "G+", "分享到G+", null);
    }

    public void shareViaVK(){
        String url = platformUrl("VK");
        Intent vk = new Intent(mContext, VKShareActivity.class);
        vk.putExtra("title", mTitle);
        vk.putExtra("description", mDescription);
        vk.putExtra("url", url);
        mContext.startActivity(vk);
        Track.getSingleton().GAEventTrack(mContext, "share", mShareSource, "VK", "分享到VK", null);
    }


    public void shareViaFB() {
        String url = platformUrl("Facebook");
        Intent fb = new Intent(mContext,FacebookShareActivity.class);
        fb.putExtra("title",mTitle);
        fb.putExtra("description", mDescription);
        fb.putExtra("url",url);

        mContext.startActivity(fb);
        Track.getSingleton().GAEventTrack(mContext, "share", mShareSource, "Facebook", "分享到Facebook", null);
    }

    public void shareViaFBMessenger(){
        // Already percent-encoded for the same reason: the space in "Facebook Messenger" is
        // written as %20.
        String url = platformUrl("Facebook%20Messenger");
        shareViaCommon("com.facebook.orca", url);
        Track.getSingleton().GAEventTrack(mContext, "share", mShareSource, "Facebook Messenger", "分享到Facebook Messenger", null);
    }

    public void shareViaTW(){
        try{
            String url = platformUrl("Twitter");
            // The keys come from the match interface, and Fabric is initialised again with the
            // Twitter kits on every tap before the composer is built.
            TwitterAuthConfig authConfig = new TwitterAuthConfig(MatchInterfaceFactory.getMatchInterface().getTwitterKey(), MatchInterfaceFactory.getMatchInterface().getTwitterSecret());
            Fabric.with(mContext, new Twitter(authConfig));

            Fabric.with(mContext, new TwitterCore(authConfig), new TweetUi());
            Fabric.with(mContext, new TwitterCore(authConfig), new TweetComposer());

            TweetComposer.Builder builder = new TweetComposer.Builder(mContext);
            builder.text(mDescription);
            if (url.startsWith("http")){
                builder.url(new URL(url));
            }else if (!url.isEmpty()) {
                builder.url(new URL("http://" + url));
            }
            builder.show();
        } catch (MalformedURLException e) {
            e.printStackTrace();
        } finally {
            Track.getSingleton().GAEventTrack(mContext, "share", mShareSource, "Twitter", "分享到Twitter", null);
        }
    }

    public void shareViaInstgram() {
        // Only the image stream is sent; the title becomes the chooser heading, and no description
        // or link reaches Instagram.
        Intent share = new Intent("android.intent.action.SEND");
        share.setType("image/*");
        share.putExtra( Intent.EXTRA_STREAM, mUri);
        share.setPackage("com.instagram.android");
        mContext.startActivity(Intent.createChooser(share, mTitle));
        Track.getSingleton().GAEventTrack(mContext, "share", mShareSource, "Instagram", "分享到Instagram", null);
    }

    public boolean copyToClipboard(){
        try{
            String url = platformUrl("Clipboard");
            // Below Honeycomb only the older text ClipboardManager exists; from Honeycomb on, a
            // ClipData labelled with mTitle is set as the primary clip.
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB){
                android.text.ClipboardManager clipboard = (android.text.ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(mDescription+" "+url);
            }else{
                android.content.ClipboardManager clipboard = (android.content.ClipboardManager)mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText(mTitle, mDescription+" "+url);
                clipboard.setPrimaryClip(clip);
            }
        }catch(Exception e){
            // Any failure, including a missing clipboard service, returns false. The finally block
            // records the "Copy Link" event whether or not the copy succeeded.
            return false;
        } finally {
            Track.getSingleton().GAEventTrack(mContext, "share", mShareSource, "Copy Link", "复制分享链接", null);
        }
        return true;
    }

    public void shareViaCopy() {
        // The confirmation toast appears only when copyToClipboard returned true; a failed copy
        // shows nothing.
        if (copyToClipboard()) {
            Toast.makeText(mContext, "Copyed", Toast.LENGTH_SHORT).show();
        }
    }

    /** The shared link tagged with the platform, or "" when the popup was given no URL. */
    private String platformUrl(String platform) {
        return TextUtils.isEmpty(mUrl) ? "" : mUrl + "&share_statistics_platform=" + platform;
    }

    /**
     * When pkg is non-null the intent goes straight to that package; when it is null, a chooser
     * titled mTitle is shown. Callers pass a link already tagged by platformUrl, and this method
     * records no tracking event itself.
     */
    public void shareViaCommon(String pkg, String url){
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");
        it.putExtra(Intent.EXTRA_SUBJECT, "");
        if(!mDescription.contains("www.")){
            it.putExtra(Intent.EXTRA_TEXT, mDescription + " " + url);
        }else{
            it.putExtra(Intent.EXTRA_TEXT, mDescription);
        }
        // NEW_TASK lets startActivity work even when mContext is not an Activity.
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (pkg != null){
            it.setPackage(pkg);
            mContext.startActivity(it);
        } else {
            mContext.startActivity(Intent.createChooser(it, mTitle));
        }
    }

    /**
     * Uses the same text rules as shareViaCommon, but always goes through the system chooser and
     * records the "More" event.
     */
    public void shareViaSystem(){
        String url = platformUrl("More");
        Intent it = new Intent(Intent.ACTION_SEND);
        it.setType("text/plain");
        it.putExtra(Intent.EXTRA_SUBJECT, "");
        if(!mDescription.contains("www.")){
            it.putExtra(Intent.EXTRA_TEXT, mDescription + " " + url);
        }else{
            it.putExtra(Intent.EXTRA_TEXT, mDescription);
        }
        it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(Intent.createChooser(it, mTitle));
        Track.getSingleton().GAEventTrack(mContext, "share", mShareSource, "More", "更多分享", null);
    }

    public void shareViaMail() {
        String url = platformUrl("Mail");
        // ACTION_SENDTO with a bare "mailto:" data URI limits the chooser to apps that handle mail
        // addresses. The description and tagged link form the body, and the subject is empty.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "");
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_TEXT, mDescription + " " + url);
        // The image is attached as a stream only when one was given; otherwise the mail carries
        // text alone.
        if (mUri != null) {
            intent.putExtra(Intent.EXTRA_STREAM, mUri);
        }
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        mContext.startActivity(Intent.createChooser(intent, mTitle));

        Track.getSingleton().GAEventTrack(mContext, "share", mShareSource, "Mail", "分享到邮件", null);
    }
}

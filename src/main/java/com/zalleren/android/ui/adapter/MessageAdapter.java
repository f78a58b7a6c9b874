/*
 * Builds the rows of a message inbox list and opens the screen a message points to when its row is
 * tapped. Type 4 messages with style parts become a vertical stack of styled text views, with an
 * optional background image delivered through a Handler. All other messages use a fixed layout
 * whose parts are shown or hidden by type, plus a type icon. The adapter is also the list's
 * item-click listener: the message type picks the target activity, some types check login first,
 * and every branch but type 0 casts the context to an Activity, so the adapter must be built with
 * one.
 */
package com.zalleren.android.ui.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.model.Message.CssBody;
import com.zalleren.android.model.Message.InboxMessage;
import com.zalleren.android.model.ProductListData;
import com.zalleren.android.push.ParseDeepLinkActivity;
import com.zalleren.android.ui.activity.MyOrderDetailWebViewActivity;
import com.zalleren.android.ui.activity.ProductListActivity;
import com.zalleren.android.ui.activity.ReviewDetailAndWaterFallActivity;
import com.zalleren.android.ui.activity.RewardsAndCreditActivity;
import com.zalleren.android.ui.activity.TicketsWebView;
import com.zalleren.android.ui.widget.ResizeableImageView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;
import com.zalleren.android.util.GlideImageLoader;

import java.util.ArrayList;

public class MessageAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private LayoutInflater mLayoutInflater;
    private ArrayList<InboxMessage> mList;
    private Context mContext;
    private GlideImageLoader mImageLoader;

    public MessageAdapter(Context context, ArrayList<InboxMessage> list) {
        mLayoutInflater = LayoutInflater.from(context);
        mList = list;
        mContext = context;
        mImageLoader = new GlideImageLoader(context, R.drawable.message_default_image);
    }

    @Override
    public int getCount() {
        // Expects a non-null list. The constructor keeps the caller's list itself, so later
        // changes to it are seen by these calls.
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh row is inflated on every call and convertView is not reused, so a row never
        // carries state from another message.
        View view;

        final InboxMessage msg = mList.get(position);

        // Type 4 messages with styled bodies are built from their CSS parts
        if (msg.type == 4 && msg.cssBodyList.size() > 0) {
            view = (LinearLayout)mLayoutInflater.inflate(R.layout.item_message_css_layout, null);
            if (!TextUtils.isEmpty(msg.imgUrl)) {
                final View rootView = view;
                // The loader hands the bitmap back in the Handler message's obj, and the row this
                // call built becomes its background. The Handler is created on the thread running
                // getView, so the background is set on that thread.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message msg) {
                        // setBackground exists only from API 16, so older versions use
                        // setBackgroundDrawable.
                        if (Build.VERSION.SDK_INT < 16) {
                            rootView.setBackgroundDrawable(new BitmapDrawable((Bitmap) msg.obj));
                        } else {
                            rootView.setBackground(new BitmapDrawable((Bitmap) msg.obj));
                        }
                    }
                };
                mImageLoader.loadImage(msg.imgUrl, handler);
            }
            // Each style part adds one text view, in list order, styled and placed by
            // CssBodyDrawer.
            for (int i = 0; i < msg.cssBodyList.size(); i++) {
                CssBody cssBody = msg.cssBodyList.get(i);
                TextView tv = new TextView(mContext);
                CssBodyDrawer cssBodyDrawer = new CssBodyDrawer(tv, new CssParser(cssBody));
                ((LinearLayout) view).addView(cssBodyDrawer.getDecoTextView(), cssBodyDrawer.getLayoutParams());
            }
        } else {

            view = mLayoutInflater.inflate(R.layout.item_message_layout, null);

            MessageHolder holder = new MessageHolder();
            holder.mTextviewTitle = view.findViewById(R.id.tv_title);
            holder.mImageView = view.findViewById(R.id.product_image);
            holder.mTextviewDate = view.findViewById(R.id.tv_date);
            holder.mTextviewDetail = view.findViewById(R.id.tv_detail);
            holder.mDealImage = view.findViewById(R.id.product_detail);
            holder.mArrowImage = view.findViewById(R.id.arrow);
            holder.mDetailSplitLine = view.findViewById(R.id.detail_split);
            view.setTag(holder);

            holder.mTextviewTitle.setText(msg.title);
            holder.mTextviewDate.setText(msg.date);

            // Type 0 is an image deal: the detail text, split line and arrow are hidden, and the
            // deal image loads when a URL exists. Other types show the body text with the arrow
            // and hide the deal image.
            if (msg.type == 0) {
                holder.mTextviewDetail.setVisibility(View.GONE);
                holder.mDetailSplitLine.setVisibility(View.GONE);
                holder.mArrowImage.setVisibility(View.GONE);
                holder.mDealImage.setVisibility(View.VISIBLE);
                if (msg.imgUrl != null) {
                    mImageLoader.loadImage(msg.imgUrl, holder.mDealImage);
                }
            } else {
                holder.mTextviewDetail.setText(msg.body);
                holder.mTextviewDetail.setVisibility(View.VISIBLE);
                holder.mArrowImage.setVisibility(View.VISIBLE);
                holder.mDealImage.setVisibility(View.GONE);
                holder.mDetailSplitLine.setVisibility(View.VISIBLE);
            }

            // Picks the leading icon. Type 4 without style parts, type -1 and any unlisted value
            // all fall back to the promotion icon.
            switch (msg.type) {
                case 0:
                    holder.mImageView.setImageResource(R.drawable.ic_message_promotion);
                    break;
                case 1:
                    holder.mImageView.setImageResource(R.drawable.ic_message_ticket);
                    break;
                case 2:
                    holder.mImageView.setImageResource(R.drawable.ic_message_order);
                    break;
                case 3:
                    holder.mImageView.setImageResource(R.drawable.ic_message_review);
                    break;
                case 5:
                    holder.mImageView.setImageResource(R.drawable.ic_message_system);
                    break;
                default:
                    holder.mImageView.setImageResource(R.drawable.ic_message_promotion);
                    break;
            }
        }
        return view;
    }

    private final class MessageHolder {
        public TextView mTextviewTitle;
        public ImageView mImageView;
        public TextView mTextviewDate;
        public TextView mTextviewDetail;
        public ResizeableImageView mDealImage;
        public ImageView mArrowImage;
        public ImageView mDetailSplitLine;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Reads the message through the list's own adapter, so the position matches whatever
        // adapter the list holds.
        InboxMessage msg = (InboxMessage)parent.getAdapter().getItem(position);
        if (msg == null) {
            return;
        }
        // Type -1 messages do nothing when tapped.
        if (msg.type == -1) {
            return;
        }
        int type = msg.type;
        switch (type) {
            case 0:
                // Type 0 opens a product list for the category id kept in extra, with the message
                // title and end time. With no extra, nothing opens.
                if (msg.extra != null) {
                    ProductListData data = new ProductListData();
                    data.endtimes = msg.endTime;
                    data.mCId = msg.extra;
                    data.mTitle = msg.title;
                    Intent intent = new Intent(mContext, ProductListActivity.class);
                    intent.putExtra("data", data);
                    mContext.startActivity(intent);
                }
                break;
            case 1:
                // When jumpLogin returns true, the rewards screen is not opened.
                if (AppUtil.jumpLogin((Activity) mContext, "fromRewards")) {
                    break;
                }
                Intent intent = new Intent(mContext, RewardsAndCreditActivity.class);
                mContext.startActivity(intent);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
                break;
            case 2:
                if (msg.extra != null) {
                    Intent intent1 = new Intent(mContext, MyOrderDetailWebViewActivity.class);
                    String language = FileUtil.loadString("pref_language");
                    // The order URL is host, language, "order" and the id. For example, language
                    // "en" and extra "42" give host/en/order/42.
                    String url = MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + language + "/order/" + msg.extra;
                    intent1.putExtra("url", url);
                    intent1.putExtra("title", mContext.getString(R.string.str_order_detail));
                    mContext.startActivity(intent1);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
                }
                break;
            case 3:
                // Reviews also go through the login check, and then extra is used as the review
                // id.
                if (AppUtil.jumpLogin((Activity) mContext)) {
                    break;
                }
                if (msg.extra != null) {
                    Intent intent11 = new Intent(mContext, ReviewDetailAndWaterFallActivity.class);
                    intent11.putExtra("review_id", msg.extra);
                    mContext.startActivity(intent11);
                    ((Activity) mContext).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
                }
                break;
            case 4:
                // Type 4 passes its httpLink as the intent data to the deep link activity.
                Intent intent2 = new Intent(mContext, ParseDeepLinkActivity.class);
                intent2.setData(Uri.parse(msg.httpLink));
                mContext.startActivity(intent2);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
                break;
            case 5:
                Intent intent3 = new Intent(mContext, TicketsWebView.class);
                String language = FileUtil.loadString("pref_language");
                String url = "http://" + MatchInterfaceFactory.getMatchInterface().getJupiterHost()
                        + "/" + language + "/ticket/list";
                intent3.putExtra("url", url);
                // The title extra is the string resource id as an int.
                intent3.putExtra("title",R.string.tickets);
                mContext.startActivity(intent3);
                ((Activity) mContext).overridePendingTransition(R.anim.slide_up_in, R.anim.slide_up_out);
                break;
        }
    }

    /**
     * Read-only wrapper over one CssBody that gives the drawer its text, size, color, type and
     * alignment.
     */
    class CssParser {
        CssBody mCssBody;
        public CssParser(CssBody cssBody) {
            mCssBody = cssBody;
        }

        public float getFontSize() {
            return mCssBody.fontSize;
        }

        public int getTextColor() {
            return mCssBody.color;
        }

        public String getText() {
            return mCssBody.text;
        }

        public String getType() {
            return mCssBody.type;
        }
        public String getAlign() {
            return mCssBody.align;
        }
    }

    /**
     * Turns one parsed style part into a styled TextView and the layout params that place it in
     * the message stack.
     */
    class CssBodyDrawer {
        TextView mTextView;
        CssParser mCssParser;
        public CssBodyDrawer(TextView tv, CssParser cssParser) {
            mTextView = tv;
            mCssParser = cssParser;
        }

        public TextView getDecoTextView() {
            mTextView.setText(mCssParser.getText());

            // A "timelabel" part replaces its raw text with the formatted display date.
            if ("timelabel".equals(mCssParser.getType())) {
                mTextView.setText(AppUtil.getDisplayDate(mCssParser.getText()));
            }
            // Padding values are raw pixels, and button parts override them below.
            mTextView.setPadding(18, 0, 18, 0);

            // TextView.setTextSize(float) takes scaled pixels, so the font size is read as sp.
            mTextView.setTextSize(mCssParser.getFontSize());
            // OR-ing in 0xff000000 forces full opacity. For example, a color of 0x336699 is drawn
            // as 0xff336699, and a value that already has alpha bits keeps its color bits with
            // alpha set to opaque.
            mTextView.setTextColor(mCssParser.getTextColor() | 0xff000000);

            // Button parts get the button background and padding of 20 horizontally and 5
            // vertically.
            if ("button".equals(mCssParser.getType())) {
                mTextView.setBackgroundResource(R.drawable.message_button);
                mTextView.setPadding(20, 5, 20, 5);
            }

            return mTextView;
        }

        public LinearLayout.LayoutParams getLayoutParams() {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // This default is always replaced by the chain below. Any align value other than
            // "left" or "right", including null, ends as CENTER.
            params.gravity = Gravity.CENTER_HORIZONTAL;
            if ("center".equals(mCssParser.getAlign())) {
                params.gravity = Gravity.CENTER;
            } else if ("left".equals(mCssParser.getAlign())) {
                params.gravity = Gravity.LEFT;
            } else if ("right".equals(mCssParser.getAlign())) {
                params.gravity = Gravity.RIGHT;
            } else {
                params.gravity = Gravity.CENTER;
            }
            return params;
        }
    }
}

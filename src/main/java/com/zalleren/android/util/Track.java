/*
 * Wraps three analytics clients, Google Analytics, Firebase and Facebook app events, behind one
 * lazily created shared instance. initAnalytics must run before any other method, because it
 * creates every client and the fields stay null until then. Event hits get an android_ prefix and
 * go to all three services, while purchase tracking goes to either Firebase or Google Analytics.
 * The GA screen name is shared tracker state, so each GA send sets it just before its hit and
 * clears it right after.
 */
package com.zalleren.android.util;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.appevents.AppEventsLogger;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.zalleren.android.R;
import com.zalleren.android.log.LoggerFactory;

public final class Track {
	/**
	 * volatile lets the double-checked locking in getSingleton publish a fully built instance to
	 * other threads.
	 */
	private volatile static Track singleton;

	private Tracker tracker;//ga
	private FirebaseAnalytics mFirebaseAnalytics;
	private AppEventsLogger mAppEventsLogger;
	private String mChannel;

	private Track() {
	}

	public static Track getSingleton() {
		if (singleton == null) {
			synchronized (Track.class) {
				if (singleton == null) {
					singleton = new Track();
				}
			}
		}

		return singleton;
	}

	public void initAnalytics(Context context) {
		GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
		// Hits queued locally are dispatched every 1800 seconds.
		analytics.setLocalDispatchPeriod(1800);

		tracker = analytics.newTracker(R.xml.global_tracker);

		mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);

		mAppEventsLogger = AppEventsLogger.newLogger(context, Constants.FACEBOOK_ID);
		
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableExceptionReporting(true);
		tracker.enableAdvertisingIdCollection(true);
		tracker.enableAutoActivityTracking(true);

		String mediaSource = FileUtil.loadString("media_source");
		String campaign = FileUtil.loadString("campaign");
		// Custom dimensions 2 and 3 carry the stored media source and campaign. When both are
		// empty, dimension 2 falls back to Organic. When only the campaign is set, dimension 2
		// stays unset.
		if (!TextUtils.isEmpty(mediaSource)) {
			tracker.set("&cd2", mediaSource);
		}

		if (!TextUtils.isEmpty(campaign)) {
			tracker.set("&cd3", campaign);
		}
		
		if(TextUtils.isEmpty(mediaSource) && TextUtils.isEmpty(campaign)){
			tracker.set("&cd2", "Organic");
		}
		
		// The channel comes from the Context-taking overload of FileUtil.loadString and is kept
		// for the channel entry of later GAEventTrack bundles.
		mChannel = FileUtil.loadString(context, "current_channel");
		tracker.set("&cd4", mChannel);
		mFirebaseAnalytics.setUserProperty("channel", mChannel);
	}

	public void SetCustomerId(String id) {
		tracker.set("&uid", id);
	}

	public AppEventsLogger getAppEventsLogger(){
		return mAppEventsLogger;
	}
	/**
	 * <p>
	 * GA的事件打点，同时发送到Firebase和Facebook
	 * </p>
	 *
	 * @param ctx            当前的上下文
	 * @param screenName     当前打点的页面名称
	 * @param eventCategory  事件的分类标志
	 * @param eventAction    事件的触发原因
	 * @param eventLabel     事件的标签名
	 * @param eventValue     事件的值（未使用）
	 */
	public void GAEventTrack(Context ctx, String screenName, String eventCategory,
							 String eventAction, String eventLabel, Long eventValue) {
		// The screen name applies only to this hit and is reset to null after sending, so later
		// hits from other methods do not inherit it.
		tracker.setScreenName("android_" + screenName);
		tracker.send(new
				HitBuilders.EventBuilder("android_" + eventCategory, "android_" + eventAction)
				.setLabel(eventLabel).build());
		tracker.setScreenName(null);
		LoggerFactory.getLogger("GAEventTrack").d("eventCategory:" + eventCategory + ",eventAction:" + eventAction + ",eventLabel:" + eventLabel);
		// One bundle feeds both Firebase and Facebook under the prefixed action name; e.g. action
		// click with category home logs android_click with event_category android_home.
		Bundle clickTab = new Bundle();
		clickTab.putString("event_label", eventLabel);

		clickTab.putString("event_category", "android_" + eventCategory);
		clickTab.putString("screen_name", "android_" + screenName);
		clickTab.putString("channel", mChannel);
		mFirebaseAnalytics.logEvent("android_" + eventAction, clickTab);
		mAppEventsLogger.logEvent("android_" + eventAction, clickTab);

	}

	public void FireBaseEcommerceTrack(String order_id, double totalVal, String currencyCode){
		//for ecommerce
		Bundle eventPayment = new Bundle();
		eventPayment.putString(FirebaseAnalytics.Param.TRANSACTION_ID, order_id);
		eventPayment.putDouble(FirebaseAnalytics.Param.VALUE, totalVal);
		eventPayment.putString(FirebaseAnalytics.Param.CURRENCY, currencyCode);
		mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, eventPayment);

	}

	/**
	 * 自定义ga打点事件的变量名数值
	 * @param fields 变量名称
	 * @param value 该变量的设置的值
	 */
	public void GAEventTrackSet(String fields, String value) {
		tracker.set(fields, value);
	}
	/**
	 * GA的交易打点，主要用来记录用户支付的时候的一些信息
	 * @param transactionId 支付交易的订单号
	 */
	public void GATransactionTrack(String transactionId, String affiliation,
								   double revenue, double tax, double shipping, String currencyCode) {
		// GAItemTrack sends item hits with a transaction id; in the GA ecommerce model, items
		// sharing this hit's transaction id attach to this transaction.
		tracker.setScreenName("transaction");

		tracker.send(new HitBuilders.TransactionBuilder()
						.setTransactionId(transactionId)
						.setAffiliation(affiliation)
						.setRevenue(revenue)
						.setTax(tax)
						.setShipping(shipping)
						.setCurrencyCode(currencyCode)
						.build()
		);

		tracker.setScreenName(null);

	}

	/**
	 * GAItemTrack主要用来记录单个订单中单个商品的数量，名称之类的
	 */
	public void GAItemTrack(String id, String name, String sku, String caregory,
							double price, long quantity, String currencyCode) {
		tracker.setScreenName("item");

		tracker.send(
				new HitBuilders.ItemBuilder()
						.setTransactionId(id)
						.setName(name)
						.setSku(sku)
						.setCategory(caregory)
						.setPrice(price)
						.setQuantity(quantity)
						.setCurrencyCode(currencyCode)
						.build());

		tracker.setScreenName(null);
	}

}

package com.zalleren.android.request;

import android.content.Context;
import android.text.TextUtils;

import com.zalleren.android.request.abtest.AbtestFeaturesGroup;
import com.zalleren.android.request.item.ItemPreloadConfigZeusRequest;
import com.zalleren.android.request.msgCenter.MsgStatusRequest;
import com.zalleren.android.request.reward.RewardCreditsRequest;
import com.zalleren.android.request.system.CountryRequest;
import com.zalleren.android.request.system.CurrencyRequest;
import com.zalleren.android.request.system.KnowledgeRequest;
import com.zalleren.android.request.system.LanguageRequest;
import com.zalleren.android.request.system.PhoneCodecRequest;
import com.zalleren.android.request.system.SessionIdRequest;
import com.zalleren.android.request.system.ZonesRequest;
import com.zalleren.android.request.user.UserIsLoginRequest;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

public class RequestUtil {

	/**
	 * Before request data, we get a sid from server and store it into storage.
	 * If storage has this value, return true. Otherwise, requset it from server
	 * and return false.
	 * 
	 * @return true if sid is exists. false otherwise.
	 */
	public static boolean getSessionId(Context context, RequestResultListener l) {
		// Returns false only when no sid is stored and a SessionIdRequest was started; only then
		// does l receive a callback. With a stored sid, l is never called.
		boolean sidExists = true;
		String strSid = FileUtil.loadString(context, "pref_sid");
		if (TextUtils.isEmpty(strSid)) {
			sidExists = false;
			SessionIdRequest sr = new SessionIdRequest(l);
			sr.get();
		}
		return sidExists;
	}

	/**
	 * Get language list.
	 * 
	 * @param listener
	 */
	public static void getLanguageList(RequestResultListener listener) {
		LanguageRequest request = new LanguageRequest(listener);
		// Language, currency, country, zone and phone-code lists use the month cache; knowledge
		// URLs use the permanent cache.
		request.setMonthCache();
		request.get();
	}

	/**
	 * Get currency list.
	 * 
	 * @param listener
	 */
	public static void getCurrencyList(RequestResultListener listener) {
		CurrencyRequest request = new CurrencyRequest(listener);
		request.setMonthCache();
		request.get();
	}

	/**
	 * If user had session_key. check whether he really login successful or not.
	 * 
	 * @param listener
	 */
	public static void isUserLogin(RequestResultListener listener) {
		String sessionKey = AppUtil.handleSessionKey(
				AppUtil.getAppContext(), 0, null);
		// With no session key nothing is sent and the listener gets no callback.
		if (!TextUtils.isEmpty(sessionKey)) {
			UserIsLoginRequest request = new UserIsLoginRequest(listener);
			request.get();
		}
	}

	/**
	 * Get country list.
	 * 
	 * @param listener
	 */
	public static void getCountryList(RequestResultListener listener) {
		CountryRequest request = new CountryRequest(listener);
		request.setMonthCache();
		request.get();
	}

	/**
	 * Get zones list.
	 */
	public static void getZonesList() {
		// There is no listener, so the zones result is not reported to the caller.
		ZonesRequest request = new ZonesRequest();
		request.setMonthCache();
		request.get();
	}

	/**
	 * Get phone codes list.
	 * 
	 * @param listener
	 */
	public static void getPhoneCodesList(RequestResultListener listener) {
		PhoneCodecRequest request = new PhoneCodecRequest(listener);
		request.setMonthCache();
		request.get();
	}

	/**
	 * Get flash sale home page ab test result.
	 * 
	 * @param listener
	 */
	public static void getFlashHomeAbTest(RequestResultListener listener) {
		new AbtestFeaturesGroup(listener).get("Sns_An,A02618");
	}

	/**
	 * Get knowledge list.
	 * 
	 * @param listener
	 */
	public static void getKnowledgeUrlList(RequestResultListener listener) {
		KnowledgeRequest request = new KnowledgeRequest(listener);
		request.setPermanentCache();
		request.get();
	}

	/**
	 * Get reward points.
	 * 
	 * @param context
	 */
	public static void getRewards(Context context) {
		// When logged out nothing is requested, and with no listener the caller never learns the
		// result either way.
		if (AppUtil.isLogin(context)) {
			RewardCreditsRequest request = new RewardCreditsRequest();
			request.get();
		}
	}

	/**
	 * Get message status.
	 * 
	 * @param listener
	 */
	public static void getMsgStatus(RequestResultListener listener) {
		// No cache setter is called, unlike the list requests, so the status uses the request's
		// default caching.
		MsgStatusRequest request = new MsgStatusRequest(listener);
		request.get();
	}
	
	public static void getItemPreloadConfig() {
		ItemPreloadConfigZeusRequest request = new ItemPreloadConfigZeusRequest();
		request.get();
	}
}

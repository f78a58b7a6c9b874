/*
 * Holds the order confirmation returned after a successful checkout and parses it from JSON.
 * parseSuccessResult fills one instance: the order summary and its items go into
 * checkout_success_detail, and billing details and the note lists go into
 * checkout_success_detail_extra. Both parts and their lists are created along with the outer
 * object, so a parsed instance never has them null, even when the JSON lacks the extra block.
 */
package com.zalleren.android.model.CheckOut;

import com.zalleren.android.model.Order.OrderItem;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CheckoutSuccessDetail implements Serializable
{

	/**
	 * Order summary; as a non-static inner class, each instance is tied to the enclosing
	 * CheckoutSuccessDetail that created it.
	 */
	public class InternalCheckoutSuccessDetail implements Serializable
	{

		public String order_id;

		public String order_total;

		public String order_ecommerce;

		public String payment_method_code;

		public String display_order_id;

		public String display_order_total;

		public String display_payment_method;

		public String order_items_count;

		public ArrayList<OrderItem> mOrderItemList = new ArrayList<OrderItem>();
	}

	/**
	 * Extra confirmation data: one billing record plus three lists of display strings, each copied
	 * in array order.
	 */
	public class InternalCheckoutSuccessDetailExtra implements Serializable
	{

		public ArrayList<BillingInfo> mBillingInfoList = new ArrayList<BillingInfo>();

		public ArrayList<String> mBillingInfoNoteList = new ArrayList<String>();

		public ArrayList<String> mBillingPrintInfoList = new ArrayList<String>();

		public ArrayList<String> mSuccessNoteList = new ArrayList<String>();

		/**
		 * Created up front, so its fields stay null when billing_info is absent.
		 */
		public BillingInfo mBillingInfo = new BillingInfo();

		public class BillingInfo implements Serializable
		{

			public String beneficiary;

			public String first_Name;

			public String last_Name;

			public String country;

			public String address;
		}
	}

	public InternalCheckoutSuccessDetail checkout_success_detail = new InternalCheckoutSuccessDetail();

	public InternalCheckoutSuccessDetailExtra checkout_success_detail_extra = new InternalCheckoutSuccessDetailExtra();

	/**
	 * Expects a JSONObject, and any other type fails the cast and yields null. It also returns
	 * null when the checkout_success_detail key is missing or when any step throws, so callers get
	 * either a fully parsed object or null.
	 */
	public static CheckoutSuccessDetail parseSuccessResult(Object object)
	{
		try
		{
			JSONObject info = (JSONObject) object;
			if (!info.has("checkout_success_detail"))
			{
				return null;
			}
			CheckoutSuccessDetail detail = new CheckoutSuccessDetail();
			// If the key exists but does not hold an object, this is null and the next read
			// throws, ending in the catch.
			JSONObject detailOject = info.optJSONObject("checkout_success_detail");

			String order_id = detailOject.optString("order_id");
			String order_total = detailOject.optString("order_total");
			String order_ecommerce = detailOject.optString("order_ecommerce");
			String payment_method_code = detailOject.optString("payment_method_code");
			String display_order_id = detailOject.optString("display_order_id");
			String display_order_total = detailOject.optString("display_order_total");
			String display_payment_method = detailOject.optString("display_payment_method");
			String order_items_count = detailOject.optString("order_items_count");

			// Entries that are not objects are skipped, so mOrderItemList can be shorter than
			// order_items; for example, three entries with one plain string among them give two
			// items.
			JSONArray ordeItemsArray = detailOject.optJSONArray("order_items");
			if(ordeItemsArray != null)
			{
				int size = ordeItemsArray.length();
				for (int i = 0; i < size; i++)
				{
					JSONObject itemOject = ordeItemsArray.optJSONObject(i);
					if(itemOject == null) continue;
					OrderItem orderItem =  new OrderItem(itemOject);
					detail.checkout_success_detail.mOrderItemList.add(orderItem);
				}
			}

			detail.checkout_success_detail.order_id = order_id;
			detail.checkout_success_detail.order_total = order_total;
			detail.checkout_success_detail.order_ecommerce = order_ecommerce;
			detail.checkout_success_detail.payment_method_code = payment_method_code;
			detail.checkout_success_detail.display_order_id = display_order_id;
			detail.checkout_success_detail.display_order_total = display_order_total;
			detail.checkout_success_detail.display_payment_method = display_payment_method;
			detail.checkout_success_detail.order_items_count = order_items_count;

			// The extra block is optional; without it the extra lists stay empty and mBillingInfo
			// keeps null fields.
			JSONObject detailExtraOject = info.optJSONObject("checkout_success_detail_extra");
			if(detailExtraOject != null)
			{
				JSONObject billingInfoOject = detailExtraOject.optJSONObject("billing_info");
				if(billingInfoOject != null)
				{
					// Billing keys are read with spaces and capitals exactly as written, unlike
					// the snake_case keys above.
					String beneficiary = billingInfoOject.optString("Beneficiary");
					String first_Name = billingInfoOject.optString("First Name");
					String last_Name = billingInfoOject.optString("Last Name");
					String country = billingInfoOject.optString("Country");
					String address = billingInfoOject.optString("Address");

					detail.checkout_success_detail_extra.mBillingInfo.beneficiary = beneficiary;
					detail.checkout_success_detail_extra.mBillingInfo.first_Name = first_Name;
					detail.checkout_success_detail_extra.mBillingInfo.last_Name = last_Name;
					detail.checkout_success_detail_extra.mBillingInfo.country = country;
					detail.checkout_success_detail_extra.mBillingInfo.address = address;
				}

				// getString can throw, and a throw here discards the whole result through the
				// catch instead of skipping one note.
				JSONArray  billingInfoNoteArray = detailExtraOject.optJSONArray("billing_info_note");
				if(billingInfoNoteArray != null)
				{
					int size = billingInfoNoteArray.length();
					for (int i = 0; i < size; i++)
					{
						String success_note = billingInfoNoteArray.getString(i);
						detail.checkout_success_detail_extra.mBillingInfoNoteList.add(success_note);
					}
				}

				 JSONArray  billingPrintInfoArray = detailExtraOject.optJSONArray("billing_print_info");
				 if(billingPrintInfoArray != null)
				 {
					int size = billingPrintInfoArray.length();
					for (int i = 0; i < size; i++)
					{
						String success_note = billingPrintInfoArray.getString(i);
						detail.checkout_success_detail_extra.mBillingPrintInfoList.add(success_note);
					}
				 }

				JSONArray successNoteArray = detailExtraOject.optJSONArray("success_note");
				if(successNoteArray != null)
				{
					int size = successNoteArray.length();
					for (int i = 0; i < size; i++)
					{
						String success_note = successNoteArray.getString(i);
						detail.checkout_success_detail_extra.mSuccessNoteList.add(success_note);
					}
				}
			}
			return detail;
		}catch(Exception e)
		{
			// Failures are only logged; the caller sees null.
			e.printStackTrace();
		}
		return null;
	}
}

/*
 * Builds an ordered list of promotion rules from one JSON object. The constructor calls setList,
 * which checks a fixed sequence of keys, wraps each present one in a Promotion through one of two
 * getItem overloads, and both stores it in a named field and appends it to promotionArrayList. The
 * order of the checks sets the list order: the free-shipping entry first, then the seven
 * object-valued rules, then the reward entry last. Promotion and PromotionDetail are inner
 * classes, so each instance is tied to the PromotionInfor that created it.
 */
package com.zalleren.android.model;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class PromotionInfor {

	public Promotion freeShippingModule;
	public Promotion shippingSingle;
	public Promotion shippingGroup;
	public Promotion amountGroup;
	public Promotion priceSingle;
	public Promotion priceGroup;
	public Promotion quantitySingle;
	public Promotion quantityGroup;
	public Promotion rewardEffectValue;
	/**
	 * Raw text of the free_shipping_module value, kept only to decide whether a free-shipping
	 * entry is added; it stays null when data is null.
	 */
	public String free_shipping_module;
	public ArrayList<Promotion> promotionArrayList = new ArrayList<Promotion>();

	/**
	 * reward_effect_value only decides whether a reward entry is appended; its amount is not
	 * stored anywhere.
	 */
	public PromotionInfor(JSONObject data, double reward_effect_value) {
		setList(data, reward_effect_value);
	}

	/**
	 * Appends to promotionArrayList without clearing it, so calling this again after the
	 * constructor adds the entries a second time.
	 */
	public void setList(JSONObject data, double reward_effect_value) {

		if (data != null) {
			free_shipping_module = data
					.optString("free_shipping_module");
			// Only a value whose text is "null" skips the entry; a missing key yields "" from
			// optString and still adds a free-shipping entry.
			if (!free_shipping_module.equals("null")) {
				// Uses the type-only overload, so this Promotion carries just its type name and
				// none of the module's contents.
				freeShippingModule = getItem("free_shipping_module");
				promotionArrayList.add(freeShippingModule);
			}
		}

		if (data != null) {
			// optJSONObject returns null when a key is absent or not an object, so each absent
			// rule leaves its field null and adds nothing to the list.
			JSONObject tmp = data
					.optJSONObject("shipping_single");
			if (tmp != null) {
				shippingSingle = getItem(tmp, "shipping_single");
				promotionArrayList.add(shippingSingle);
			}

			tmp = data.optJSONObject("shipping_group");
			if (tmp != null) {
				shippingGroup = getItem(tmp, "shipping_group");
				promotionArrayList.add(shippingGroup);
			}

			tmp = data.optJSONObject("amount_group");
			if (tmp != null) {
				amountGroup = getItem(tmp, "amount_group");
				promotionArrayList.add(amountGroup);
			}

			tmp = data.optJSONObject("price_single");
			if (tmp != null) {
				priceSingle = getItem(tmp, "price_single");
				promotionArrayList.add(priceSingle);
			}

			tmp = data.optJSONObject("price_group");
			if (tmp != null) {
				priceGroup = getItem(tmp, "price_group");
				promotionArrayList.add(priceGroup);
			}

			tmp = data.optJSONObject("quantity_single");
			if (tmp != null) {
				quantitySingle = getItem(tmp, "quantity_single");
				promotionArrayList.add(quantitySingle);
			}

			tmp = data.optJSONObject("quantity_group");
			if (tmp != null) {
				quantityGroup = getItem(tmp, "quantity_group");
				promotionArrayList.add(quantityGroup);
			}
		}
		// Exact comparison with zero: any non-zero amount, negative included, adds a type-only
		// reward entry.
		if (reward_effect_value != 0) {
			rewardEffectValue = getItem("reward_effect_value");
			promotionArrayList.add(rewardEffectValue);
		}

	}

	/**
	 * @param type
	 *            promotion type name
	 */
	public Promotion getItem(JSONObject data, String type) {
		// Returns null for null data, so the caller gets no Promotion rather than an empty one.
		Promotion promotion = null;
		if (data != null
				&& !data.toString().equals("null")) {
			promotion = new Promotion(data, type);
		}
		return promotion;
	}

	/**
	 * The resulting Promotion has only promotionType set; its other strings are null, is_all_order
	 * is false and promotionList is null.
	 */
	public Promotion getItem(String type) {
		Promotion promotion = new Promotion(type);
		return promotion;
	}

	/**
	 * package promotion items
	 */
	public class Promotion {
		public String category_id;
		public String category_name;
		public String discount_effect_type;
		public String discount_group_type_id;
		public String discount_rule_id;
		public String discount_type_id;
		public String not_valid_after;
		public String not_valid_before;
		public boolean is_all_order;
		public String promotionType;
		public ArrayList<PromotionDetail> promotionList;

		/**
		 * Expects non-null data. Strings default to "" when absent, is_all_order to false, and
		 * promotionList is never null because parseList always returns a list.
		 */
		public Promotion(JSONObject data, String type) {
			promotionType = type;
			category_id = data.optString("category_id");
			category_name = data.optString("category_name");
			discount_effect_type = data.optString("discount_effect_type");
			discount_group_type_id = data.optString("discount_group_type_id");
			discount_rule_id = data.optString("discount_rule_id");
			discount_type_id = data.optString("discount_type_id");
			not_valid_after = data.optString("not_valid_after");
			not_valid_before = data.optString("not_valid_before");
			promotionList = parseList(data
					.optJSONArray("discount_effect_parameters"));
			is_all_order = data.optBoolean("is_all_order");

		}

		public Promotion(String type) {
			promotionType = type;
		}

		/**
		 * Returns an empty list for a null array and one PromotionDetail per element otherwise, in
		 * array order.
		 */
		public ArrayList<PromotionDetail> parseList(JSONArray array) {
			ArrayList<PromotionDetail> list = new ArrayList<PromotionDetail>();
			if (array != null) {
				for (int i = 0; i < array.length(); i++) {
					JSONObject obj = array.optJSONObject(i);
					PromotionDetail promotionDetail = new PromotionDetail();
					// optDouble gives NaN when pricing_parameter is missing, and discount_off
					// falls back to 0.
					promotionDetail.pricing_parameter = obj
							.optDouble("pricing_parameter");
					promotionDetail.discount_off = obj.optInt("discount_off");
					promotionDetail.pricing_type = obj.optString("pricing_type");
					promotionDetail.quantity_min = obj.optString("quantity_min");
					promotionDetail.subtotal_min = obj.optString("subtotal_min");
					promotionDetail.shipping_method = obj
							.optString("shipping_method");
					list.add(promotionDetail);
				}
			}
			return list;
		}
	}

	/**
	 * package specific promotion
	 * 
	 */
	public class PromotionDetail {
		public double pricing_parameter;
		public int discount_off;
		public String pricing_type;
		public String quantity_min;
		public String subtotal_min;
		public String shipping_method;

	}
}

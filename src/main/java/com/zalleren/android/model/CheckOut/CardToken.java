/*
 * Serializable stored-card token, built through parseJasonCardToken from a JSON object; its public
 * fields are filled by key.
 */
package com.zalleren.android.model.CheckOut;

import java.io.Serializable;

import org.json.JSONObject;

public class CardToken implements Serializable {
    /**
     * Returns null for null input or if reading throws. Otherwise missing strings fall back to
     * empty, token_id to 0 and valid_for_order to false.
     */
    public static CardToken parseJasonCardToken(JSONObject jsonObj) {
	CardToken mCard = null;
	if (jsonObj == null)
	    return mCard;
	mCard = new CardToken();
	try {

	    mCard.token_id = jsonObj.optInt("token_id");
	    mCard.subscription_id = jsonObj.optString("subscription_id", "");
	    mCard.pid = jsonObj.optString("pid", "");
	    mCard.pname = jsonObj.optString("pname", "");
	    mCard.card_type = jsonObj.optString("card_type", "");
	    mCard.card_brand = jsonObj.optString("card_brand", "");
	    mCard.card_no = jsonObj.optString("card_no", "");
	    mCard.valid_for_order = jsonObj.optBoolean("valid_for_order", false);

	} catch (Exception e) {
	    // The failure is only logged; the caller gets null, never a half-filled token.
	    e.printStackTrace();
	    mCard = null;
	}
	return mCard;
    }

    public int token_id;
    public String subscription_id;
    public String pid;
    public String pname;
    public String card_type;
    public String card_brand;
    public String card_no;
    public boolean valid_for_order;
}

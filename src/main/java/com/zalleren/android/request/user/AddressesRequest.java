/*
 * Builds the addresses query from the request type given at construction and turns the reply into
 * a list. The type decides address_type (bill or ship) in get, and through isFormat both the
 * is_format flag sent and which list parseSuccessResult builds, so what is asked for and how it is
 * parsed always agree.
 */
package com.zalleren.android.request.user;

import com.zalleren.android.model.Address;
import com.zalleren.android.model.AddressFormat;
import com.zalleren.android.model.Country;
import com.zalleren.android.model.Zone;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The signed-in user's shipping or billing addresses, one page of them. The request type says
 * which book and form: TYPE_USER_SHIP_ADDRESSES_GET / TYPE_USER_BILL_ADDRESSES_GET give an
 * ArrayList of Address, the *_FORMAT_* types an ArrayList of AddressFormat (as the server
 * formats them for display).
 */
public class AddressesRequest extends VelaJsonObjectRequest {

    /**
     * Kept because parsing runs after get returns, when only the type tells which kind of list to
     * build.
     */
    private final RequestType mType;

    public AddressesRequest(RequestType type, RequestResultListener listener) {
        super(type, listener);
        mType = type;
        setSid();
    }

    public void get(int pageNo, int pageSize) {
        // Any type other than the two bill types asks for ship addresses.
        boolean bill = mType == RequestType.TYPE_USER_BILL_ADDRESSES_GET
                || mType == RequestType.TYPE_USER_BILL_FORMAT_ADDRESSES_GET;
        addRequiredParam("address_type", bill ? "bill" : "ship");
        // True only for the two format types; the same test later picks the parser.
        addRequiredParam("is_format", isFormat());
        addRequiredParam("page_no", pageNo);
        addRequiredParam("page_size", pageSize);
        HttpManager.getInstance().get(this);
    }

    private boolean isFormat() {
        return mType == RequestType.TYPE_USER_SHIP_FORMAT_ADDRESSES_GET
                || mType == RequestType.TYPE_USER_BILL_FORMAT_ADDRESSES_GET;
    }

    @Override
    protected String getRequestMethod() {
        return "vela.user.addresses.get";
    }

    /**
     * Reads info.addresses; a missing array gives an empty list, a parse error null.
     */
    @Override
    protected Object parseSuccessResult(Object object) {
        try {
            JSONArray array = ((JSONObject) object).optJSONArray("addresses");
            // A missing array counts as size 0, so neither loop runs and an empty list comes back
            // instead of null.
            int size = array == null ? 0 : array.length();
            if (isFormat()) {
                ArrayList<AddressFormat> list = new ArrayList<AddressFormat>();
                for (int i = 0; i < size; i++) {
                    // getJSONObject throws on a non-object entry, which aborts the whole page and
                    // makes the result null rather than skipping that entry.
                    list.add(new AddressFormat(array.getJSONObject(i)));
                }
                return list;
            }
            ArrayList<Address> list = new ArrayList<Address>();
            for (int i = 0; i < size; i++) {
                list.add(parseAddress(array.getJSONObject(i)));
            }
            return list;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private static Address parseAddress(JSONObject jo) {
        Address a = new Address();
        a.address_book_id = jo.optString("address_book_id");
        a.firstname = jo.optString("firstname");
        a.lastname = jo.optString("lastname");
        a.address = jo.optString("address");
        a.address_extra = jo.optString("address_extra");
        a.state = jo.optString("state");
        JSONObject zone = jo.optJSONObject("zone");
        // Zone and country stay null when absent from the reply, so callers must check them before
        // use.
        a.zone = zone == null ? null : new Zone(zone);
        JSONObject country = jo.optJSONObject("country");
        a.country = country == null ? null : new Country(country);
        a.tax_code_type = jo.optString("tax_code_type");
        a.tax_code = jo.optString("tax_code");
        a.phone_area_code = jo.optString("phone_area_code");
        a.phone_number = jo.optString("phone_number");
        return a;
    }
}

/*
 * Collects a postal address in a form, sends it with one of four server requests and closes with
 * the result. onCreate builds the country spinner from the app config, fills the form from the
 * extra it was given and selects a country. Each country selection then runs onItemSelected, which
 * shows either the zone spinner or the typed state field and may replace the phone code. save()
 * reads the same views back and uses the zone spinner's visibility to choose between zone and
 * state. onSuccess closes the screen whatever the request returned.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.zalleren.android.R;
import com.zalleren.android.model.Address;
import com.zalleren.android.model.AddressFormat;
import com.zalleren.android.model.CheckOut.CallbackModel;
import com.zalleren.android.model.Country;
import com.zalleren.android.model.Zone;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.checkout.AstropayAddressUpdateRequest;
import com.zalleren.android.request.checkout.CheckoutAddressAddRequest;
import com.zalleren.android.request.checkout.CybersourceAddressUpdateRequest;
import com.zalleren.android.request.checkout.RealtimeAddressUpdateRequest;
import com.zalleren.android.util.AppConfigUtil;
import com.zalleren.android.util.FileUtil;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Adds or edits an address. Extras: "type", "EDIT_TYPE" (EDIT_TYPE_NEW / EDIT_TYPE_EDIT) and
 * "EditAddress" (an Address of the address book, or an AddressFormat of a payment screen). A
 * billing address of a payment screen ("type_realtime", "type_cybersource", "type_atropay", with
 * "unique_preorder_id" and "billing_address_id") is sent with that gateway's address update; any
 * other ("TYPE_USER_CENTER") is saved with vela.checkout.address.add on the checkout of
 * "unique_preorder_id" (none: the open one). Answers RESULT_OK, with the CallbackModel the server
 * may send as "update_callback".
 */
public class AddressActivity extends SwipeBackBaseActivity implements AdapterView.OnItemSelectedListener {

    private EditText mFirstName;
    private EditText mLastName;
    private EditText mStreet;
    private EditText mStreetExtra;
    private EditText mState;
    private EditText mPhoneCode;
    private EditText mPhone;
    private Spinner mCountrySpinner;
    private Spinner mZoneSpinner;
    /**
     * Sorted country list whose indexes match the country spinner's rows, so a spinner position is
     * read back as mCountries.get(position).
     */
    private final ArrayList<Country> mCountries = new ArrayList<Country>();
    /**
     * Zones of the selected country, in the same order as the zone spinner's rows; null or empty
     * when the country has none.
     */
    private ArrayList<Zone> mZones;
    private String mType;
    /**
     * The address-book entry being edited. It stays null for a new address and for an
     * AddressFormat, so then no address_book_id or tax code is sent and no zone is preselected.
     */
    private Address mAddress;
    /**
     * The last phone code this screen filled in by itself, kept to tell it apart from one the user
     * typed. It starts empty, so a code loaded from an edited address is kept when the country
     * changes.
     */
    private String mAutoPhoneCode = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_address);
        ((TextView) findViewById(R.id.entry_title)).setText(R.string.address_title);
        findViewById(R.id.entry_back).setOnClickListener(mBackListener1);
        findViewById(R.id.address_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        mFirstName = findViewById(R.id.address_first_name);
        mLastName = findViewById(R.id.address_last_name);
        mStreet = findViewById(R.id.address_street);
        mStreetExtra = findViewById(R.id.address_street_extra);
        mState = findViewById(R.id.address_state);
        mPhoneCode = findViewById(R.id.address_phone_code);
        mPhone = findViewById(R.id.address_phone);
        mCountrySpinner = findViewById(R.id.address_country);
        mZoneSpinner = findViewById(R.id.address_zone);
        mType = getIntent().getStringExtra("type");

        // Without a country map the list stays empty, the spinner has no rows and save sends an
        // empty country_id.
        if (AppConfigUtil.getInstance().getCountryMap() != null) {
            mCountries.addAll(AppConfigUtil.getInstance().getCountryMap().values());
            Collections.sort(mCountries);
        }
        ArrayList<String> titles = new ArrayList<String>();
        for (Country c : mCountries) {
            titles.add(c.country_title);
        }
        mCountrySpinner.setAdapter(spinnerAdapter(titles));

        // The default country is the stored preference. The edited address's country, or a country
        // matched from the AddressFormat, overrides it below.
        String countryId = FileUtil.loadString("pref_country");
        Serializable edit = getIntent().getSerializableExtra("EditAddress");
        if (edit instanceof Address) {
            mAddress = (Address) edit;
            mFirstName.setText(mAddress.firstname);
            mLastName.setText(mAddress.lastname);
            mStreet.setText(mAddress.address);
            mStreetExtra.setText(mAddress.address_extra);
            mState.setText(mAddress.state);
            mPhoneCode.setText(mAddress.phone_area_code);
            mPhone.setText(mAddress.phone_number);
            if (mAddress.country != null) {
                countryId = mAddress.country.country_id;
            }
        } else if (edit instanceof AddressFormat) {
            countryId = fill((AddressFormat) edit, countryId);
        }
        // The listener is set before the selection loop so the chosen country goes through
        // onItemSelected. The loop keeps the last matching index; with no match the spinner stays
        // on its first row.
        mCountrySpinner.setOnItemSelectedListener(this);
        for (int i = 0; i < mCountries.size(); i++) {
            if (mCountries.get(i).country_id.equals(countryId)) {
                mCountrySpinner.setSelection(i);
            }
        }
    }

    private ArrayAdapter<String> spinnerAdapter(ArrayList<String> items) {
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        return adapter;
    }

    /** Fills the form from the server's display form of an address; returns the id of its country. */
    private String fill(AddressFormat format, String countryId) {
        // The name is split at its first space, so "Ana Maria Lopez" gives first name "Ana" and
        // last name "Maria Lopez". A name with no space goes wholly to the first name, with an
        // empty last name.
        String name = format.full_name == null ? "" : format.full_name.trim();
        int space = name.indexOf(' ');
        mFirstName.setText(space < 0 ? name : name.substring(0, space));
        mLastName.setText(space < 0 ? "" : name.substring(space + 1));
        mStreet.setText(format.full_address);
        mStreetExtra.setText(format.full_address_extra);
        String phone = format.full_phone == null ? "" : format.full_phone.trim();
        space = phone.indexOf(' ');
        // Only a phone written as "+<code> <number>" is split: "+44 20 7946" gives code "44" and
        // number "20 7946". Anything else goes whole into the number and leaves the code field as
        // it was.
        if (phone.startsWith("+") && space > 0) {
            mPhoneCode.setText(phone.substring(1, space));
            phone = phone.substring(space + 1);
        }
        mPhone.setText(phone);
        // The country is found by its title; with no match the caller's country id is kept.
        for (Country c : mCountries) {
            if (c.country_title.equals(format.country_title)) {
                return c.country_id;
            }
        }
        return countryId;
    }

    /** A country with zones picks one from a list, others take a typed state; the phone code follows the country. */
    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        String countryId = mCountries.get(position).country_id;
        mZones = AppConfigUtil.getInstance().getZoneList(countryId);
        boolean hasZones = mZones != null && !mZones.isEmpty();
        mZoneSpinner.setVisibility(hasZones ? View.VISIBLE : View.GONE);
        mState.setVisibility(hasZones ? View.GONE : View.VISIBLE);
        if (hasZones) {
            ArrayList<String> names = new ArrayList<String>();
            for (Zone z : mZones) {
                names.add(z.zone_name);
            }
            mZoneSpinner.setAdapter(spinnerAdapter(names));
            // A zone is preselected only when editing an address that has one; otherwise the
            // spinner shows its first zone.
            for (int i = 0; mAddress != null && mAddress.zone != null && i < mZones.size(); i++) {
                if (mZones.get(i).zone_id.equals(mAddress.zone.zone_id)) {
                    mZoneSpinner.setSelection(i);
                }
            }
        }
        String code = AppConfigUtil.getInstance().getPhoneCode(countryId);
        String typed = mPhoneCode.getText().toString();
        // The country's code replaces the field only when the field is empty or still holds the
        // code set by an earlier selection. After "44" was filled in, picking a country with "33"
        // replaces it, but a code the user typed, such as "1", stays.
        if (!TextUtils.isEmpty(code) && (typed.isEmpty() || typed.equals(mAutoPhoneCode))) {
            mPhoneCode.setText(code);
            mAutoPhoneCode = code;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }

    private static String text(EditText field) {
        return field.getText().toString().trim();
    }

    private void save() {
        // Only first name, last name, street and phone are required. They are checked after
        // trimming, so a field of spaces fails.
        if (text(mFirstName).isEmpty() || text(mLastName).isEmpty() || text(mStreet).isEmpty() || text(mPhone).isEmpty()) {
            Toast.makeText(this, R.string.address_required, Toast.LENGTH_LONG).show();
            return;
        }
        JSONObject json = new JSONObject();
        try {
            json.put("firstname", text(mFirstName));
            json.put("lastname", text(mLastName));
            json.put("address", text(mStreet));
            json.put("address_extra", text(mStreetExtra));
            json.put("phone_area_code", text(mPhoneCode));
            json.put("phone_number", text(mPhone));
            json.put("country_id", mCountries.isEmpty() ? "" : mCountries.get(mCountrySpinner.getSelectedItemPosition()).country_id);
            // onItemSelected makes the zone spinner visible when the country has zones, and mZones
            // then holds the rows behind its positions. In that case the state field carries the
            // zone's name.
            if (mZoneSpinner.getVisibility() == View.VISIBLE) {
                Zone zone = mZones.get(mZoneSpinner.getSelectedItemPosition());
                json.put("zone_id", zone.zone_id);
                json.put("state", zone.zone_name);
            } else {
                json.put("state", text(mState));
            }
            if (mAddress != null) {
                json.put("address_book_id", mAddress.address_book_id);
                json.put("tax_code_type", mAddress.tax_code_type);
                json.put("tax_code", mAddress.tax_code);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The payment gateways get the preorder and billing ids exactly as given. The address-book
        // path sends "0" for an empty preorder id, with a last argument of 0.
        String preorder = getIntent().getStringExtra("unique_preorder_id");
        String billingId = getIntent().getStringExtra("billing_address_id");
        // The dialog stays up until onSuccess, or until BaseActivity's onFailure hides it and
        // shows any non-empty error text.
        showProgressBar();
        if ("type_realtime".equals(mType)) {
            new RealtimeAddressUpdateRequest(this).get(preorder, json.toString(), billingId);
        } else if ("type_cybersource".equals(mType)) {
            new CybersourceAddressUpdateRequest(this).get(preorder, json.toString(), billingId);
        } else if ("type_atropay".equals(mType)) {
            new AstropayAddressUpdateRequest(this).get(preorder, json.toString(), billingId);
        } else {
            new CheckoutAddressAddRequest(this).get(TextUtils.isEmpty(preorder) ? "0" : preorder, json.toString(), 0);
        }
    }

    @Override
    public void onSuccess(RequestType requestType, Object result) {
        hideProgressBar();
        Intent data = new Intent();
        if (result instanceof CallbackModel) {
            data.putExtra("update_callback", (CallbackModel) result);
        }
        setResult(RESULT_OK, data);
        finish();
    }
}

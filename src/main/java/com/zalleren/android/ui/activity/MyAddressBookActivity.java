package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.model.Address;

/**
 * The signed-in user's address book (extra "type", e.g. "TYPE_USER_CENTER", goes on to
 * AddressActivity): the list of ShipAddressListActivity, where tapping an address edits it
 * instead of choosing it.
 */
public class MyAddressBookActivity extends ShipAddressListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.title)).setText(R.string.my_litb_addresses);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        Intent intent = new Intent(this, AddressActivity.class);
        intent.putExtra("type", getIntent().getStringExtra("type"));
        intent.putExtra("EDIT_TYPE", "EDIT_TYPE_EDIT");
        intent.putExtra("AddressType", "ship");
        intent.putExtra("EditAddress", (Address) parent.getItemAtPosition(position));
        startActivityForResult(intent, 2);
    }
}

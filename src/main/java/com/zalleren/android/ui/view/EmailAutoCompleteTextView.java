/*
 * Before each filter pass the adapter is refilled with the text before '@' joined to each fixed
 * domain; ArrayAdapter's filter then keeps the entries that match the full typed text, so letters
 * typed after '@' narrow the domains.
 */
package com.zalleren.android.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

/**
 * Email field whose drop-down offers the typed name with common mail domains: "bob@g" offers
 * "bob@gmail.com".
 */
public class EmailAutoCompleteTextView extends AutoCompleteTextView {

    private static final String[] DOMAINS = {"gmail.com", "yahoo.com", "hotmail.com", "outlook.com",
            "aol.com", "icloud.com", "live.com", "msn.com", "mail.ru", "yandex.ru"};

    private ArrayAdapter<String> mAdapter;

    public EmailAutoCompleteTextView(Context context) {
        super(context);
        init();
    }

    public EmailAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mAdapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_dropdown_item_1line);
        setAdapter(mAdapter);
        // Suggestions start from the first typed character.
        setThreshold(1);
    }

    @Override
    protected void performFiltering(CharSequence text, int keyCode) {
        String input = text.toString();
        int at = input.indexOf('@');
        String name = at < 0 ? input : input.substring(0, at);
        // Notifications stay off while the list is rebuilt, so the clear and the adds do not each
        // refresh the drop-down; the filter pass below updates it.
        mAdapter.setNotifyOnChange(false);
        mAdapter.clear();
        // A blank name offers no suggestions at all.
        if (name.trim().length() > 0) {
            for (String domain : DOMAINS) {
                mAdapter.add(name + "@" + domain);
            }
        }
        super.performFiltering(text, keyCode);
    }
}

/*
 * Shows the account hub and routes each row to its screen. showUser runs on resume and on sign-in,
 * so the header shows the nickname, the email or a sign-in prompt. Favourites open directly. The
 * account row and the user row go through jumpLoginForResult, and the account screen opens either
 * at once or after a RESULT_OK for REQUEST_MY_ACCOUNT. Every other row is matched by index in
 * ROWS, checked with jumpLogin using the FROM_TYPES entry at that index, and opened through
 * getTargetIntent.
 */
package com.zalleren.android.ui.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.zalleren.android.R;
import com.zalleren.android.match.MatchInterfaceFactory;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.FileUtil;

/**
 * The account hub: who is signed in (or a sign-in row) and the user's screens, each behind the
 * sign-in with its fromtype (see JupiterWebLoginActivity.finishActivity); favourites need no sign-in.
 */
public class MyLitbActivity extends SwipeBackBaseActivity implements View.OnClickListener {

    private static final int REQUEST_MY_ACCOUNT = 1;
    /**
     * ROWS and FROM_TYPES are parallel arrays, so they must keep the same order and length. For
     * example, my_litb_rewards at index 5 pairs with "fromRewards".
     */
    private static final int[] ROWS = {R.id.my_litb_orders, R.id.my_litb_reviews, R.id.my_litb_posts, R.id.my_litb_qas,
            R.id.my_litb_addresses, R.id.my_litb_rewards, R.id.my_litb_payment, R.id.my_litb_tickets};
    private static final String[] FROM_TYPES = {"fromOrders", "fromMyReviews", "fromMyPosts", "fromMyQas",
            "fromAddress", "fromRewards", "fromCredit", "fromTickets"};

    private TextView mUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_litb);
        ((TextView) findViewById(R.id.entry_title)).setText(getString(R.string.menu_account, "Flash"));
        findViewById(R.id.entry_back).setOnClickListener(mBackListener1);
        mUser = findViewById(R.id.my_litb_user);
        mUser.setOnClickListener(this);
        findViewById(R.id.my_litb_account).setOnClickListener(this);
        findViewById(R.id.my_litb_favorites).setOnClickListener(this);
        for (int row : ROWS) {
            findViewById(row).setOnClickListener(this);
        }
    }

    /**
     * The header is refreshed on every resume, because the sign-in state can change while another
     * screen is on top.
     */
    @Override
    protected void onResume() {
        super.onResume();
        showUser();
    }

    @Override
    protected void onLogin() {
        showUser();
    }

    private void showUser() {
        if (AppUtil.isLogin(this)) {
            // The nickname is shown when one is stored. Otherwise the stored email is shown.
            String name = FileUtil.loadString("pref_nickname_or_defaultname");
            mUser.setText(TextUtils.isEmpty(name) ? FileUtil.loadString("pref_email") : name);
        } else {
            mUser.setText(R.string.my_litb_sign_in);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.my_litb_favorites) {
            startActivity(new Intent(this, MyFavoritesActivity.class));
        } else if (id == R.id.my_litb_account || id == R.id.my_litb_user) {
            // A false return opens the account screen at once. In any other case, onActivityResult
            // opens it only on RESULT_OK.
            if (!AppUtil.jumpLoginForResult(this, "fromMyAccount", REQUEST_MY_ACCOUNT)) {
                startActivity(new Intent(this, MyAccountActivity.class));
            }
        } else {
            for (int i = 0; i < ROWS.length; i++) {
                // A false return from jumpLogin starts the row's screen here. Otherwise nothing
                // more happens on this screen. A view id missing from ROWS matches no entry and
                // does nothing.
                if (ROWS[i] == id && !AppUtil.jumpLogin(this, FROM_TYPES[i])) {
                    startActivity(getTargetIntent(FROM_TYPES[i]));
                }
            }
        }
    }

    /** The screen of a row, for a signed-in user. */
    private Intent getTargetIntent(String fromType) {
        // "fromTickets" has no case and falls to default, as would any other string.
        switch (fromType) {
            case "fromAddress":
                return new Intent(this, MyAddressBookActivity.class).putExtra("type", "TYPE_USER_CENTER");
            case "fromRewards":
                return new Intent(this, RewardsAndCreditActivity.class);
            case "fromOrders":
                return new Intent(this, MyOrderActitity.class).putExtra("orderType", 0);
            case "fromMyReviews":
                return new Intent(this, ReviewsPostsActivity.class).putExtra("type", "type_reviews");
            case "fromMyPosts":
                return new Intent(this, ReviewsPostsActivity.class).putExtra("type", "type_posts");
            case "fromMyQas":
                return new Intent(this, MyQAActivity.class);
            case "fromCredit":
                return new Intent(this, ManagePaymentActivity.class);
            default:
                // The tickets URL is the Jupiter host, "/", the stored language, then
                // "/ticket/list". For example, host H and language "en" give "H/en/ticket/list".
                return new Intent(this, TicketsWebView.class).putExtra("title", getString(R.string.my_ticket_name)).putExtra("url",
                        MatchInterfaceFactory.getMatchInterface().getJupiterHost() + "/" + FileUtil.loadString("pref_language") + "/ticket/list");
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_MY_ACCOUNT && resultCode == RESULT_OK) {
            startActivity(new Intent(this, MyAccountActivity.class));
        }
    }
}

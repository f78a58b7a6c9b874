/*
 * Lets the user fill in the custom options of one product SKU and hands the result back to the
 * calling screen as a string. Before launch the caller sets the static fields CustomeSku and
 * mCustomString, and onCreate reads them to fill in the header, image and one row per child SKU. A
 * row in "select" mode opens a bottom dialog list whose pick is written back through mCurrentSku,
 * mCurrentEditSku and mCurrentIndex; any other mode is edited as free text. The close button
 * checks every row and returns a "custom_sku" extra made of comma-separated "key":"value" pairs
 * with no surrounding braces.
 */
package com.zalleren.android.ui.activity;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.R;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.model.Sku;
import com.zalleren.android.ui.adapter.CustomSkuItemSelectAdapter;
import com.zalleren.android.ui.widget.IOSBottomPopDialog;
import com.zalleren.android.ui.widget.TopPopMsgWindow;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.GlideImageLoader;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;

public class SkuCustomActivity extends TranslateAnimationActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    private static final ILogger logger = LoggerFactory.getLogger("SkuCustomActivity");

    /**
     * State for one row, kept at the same index as its row view: the key and value id to send
     * back, the EditText holding typed text, a copy of the parent SKU's mode, and the title shown
     * as the prompt when the row is left empty.
     */
    public static class SelectCustomSku {
        public String momode_key;
        public String valueid;
        public EditText editText;
        public String mode;
        public String title;
    }

    private LinearLayout mSkuList = null;
    private Dialog mPopDialog = null;

    private TextView mCustomTitle, mCustomDes;
    private ImageView mCustomImage;
    /**
     * Set by a select row's click listener and read in onItemClick, so the dialog pick goes to the
     * row that opened the dialog.
     */
    private int mCurrentIndex = 0;
    private int mQTY = 1;
    private EditText mCurrentEditSku;
    private Sku.CustomSku mCurrentSku;
    private ArrayList<SelectCustomSku> mSelectedSku;

    private GlideImageLoader mImageLloader;
    /**
     * Static inputs that must be assigned before this activity starts; mCustomString is a string
     * of earlier choices in the same form getUpdateSkuValue produces.
     */
    public static Sku CustomeSku;
    public static String mCustomString;
    public static ProductInfo mPinf;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mImageLloader = new GlideImageLoader(this, R.drawable.product_placeholder);
        setContentView(R.layout.activity_sku_custom);
        findViewById(R.id.title_back_btn).setOnClickListener(mBackListener1);
        findViewById(R.id.sku_btn_close).setOnClickListener(this);

        mCustomTitle = findViewById(R.id.sku_custom_title);
        if (CustomeSku != null && !TextUtils.isEmpty(CustomeSku.custom_name)) {
            mCustomTitle.setText(CustomeSku.custom_name);
        }

        mCustomDes = findViewById(R.id.sku_custom_des);
        // The literal text "null" is treated like a missing description, so the label is cleared
        // rather than showing that word.
        if (CustomeSku != null && CustomeSku.custom_text != null
                && !"null".equalsIgnoreCase(CustomeSku.custom_text)) {
            mCustomDes.setText(CustomeSku.custom_text);
        } else {
            mCustomDes.setText("");
        }

        mCustomImage = findViewById(R.id.sku_custom_image);
        // Makes the image a square the width of the screen; the cast needs the image's parent to
        // be a LinearLayout.
        LinearLayout.LayoutParams p = (LinearLayout.LayoutParams)mCustomImage.getLayoutParams();
        p.width = AppUtil.getScreenWidth();
        p.height = p.width;
        mCustomImage.setLayoutParams(p);
        if (CustomeSku != null && CustomeSku.custom_img != null
                && !TextUtils.isEmpty(CustomeSku.custom_img.small)) {
            mImageLloader.loadImage(CustomeSku.custom_img.small, mCustomImage);
        }

        mSkuList = findViewById(R.id.sku_list);
        initSkuList();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.sku_btn_close:
                // mSelectedSku stays null when CustomeSku was null, so in that case the close
                // button does nothing.
                if (null != mSelectedSku) {
                    setData();
                }
                break;
        }
    }

    private void initSkuList() {
        if (CustomeSku != null) {
            // A null mCustomString makes replace throw inside the parser, and the catch returns an
            // empty map, so every row then starts blank.
            HashMap<String, String> record = parseCustomSkuString(mCustomString);
            final ArrayList<Sku.CustomSku> skus = CustomeSku.child;
            // Rows are added in child order, so mSelectedSku.get(index) always matches the row
            // built at that index.
            mSelectedSku = new ArrayList<SelectCustomSku>(skus.size());
            for (int i = 0; i < skus.size(); i++) {
                SelectCustomSku csk = new SelectCustomSku();
                mSelectedSku.add(csk);
                final Sku.CustomSku sku = skus.get(i);
                final int index = i;
                View v = mInflater.inflate(R.layout.item_sku_custom, null);
                TextView title = v.findViewById(R.id.title);
                title.setText(sku.title);
                final EditText skuedit = v.findViewById(R.id.sku_edit);
                if (record.containsKey(sku.mode_key)) {
                    String value = record.get(sku.mode_key);
                    skuedit.setText(value);
                    // The stored value counts as chosen in both modes, so a prefilled select row
                    // passes setData's check without the dialog being reopened.
                    csk.valueid = value;
                    if ("select".equals(CustomeSku.mode) && sku.customSkuItems != null) {
                        // The stored value is the value id; show the matching option name.
                        for (int j = 0; j < sku.customSkuItems.size(); j++) {
                            Sku.CustomSkuItem item = sku.customSkuItems.get(j);
                            if (value.equals(item.value_id)) {
                                skuedit.setText(item.name);
                                break;
                            }
                        }
                    }
                }
                csk.momode_key = sku.mode_key;
                csk.mode = CustomeSku.mode;
                csk.editText = skuedit;
                csk.title = sku.title;
                if ("select".equals(CustomeSku.mode)) {
                    // Not focusable, so a tap runs the click listener and opens the option list
                    // instead of the keyboard.
                    skuedit.setFocusable(false);

                    skuedit.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // mCurrentSku must be set before showSkuSelect, which builds its
                            // adapter from mCurrentSku.customSkuItems; the other two fields only
                            // need to be set before the user picks an item.
                            mCurrentSku = sku;
                            showSkuSelect();
                            mCurrentEditSku = skuedit;
                            mCurrentIndex = index;
                        }
                    });
                } else {
                    skuedit.setFocusable(true);
                }

                mSkuList.addView(v);
            }
        }
    }

    private void showSkuSelect() {
        View view = mInflater.inflate(R.layout.dialog_menu_list, null);
        CustomSkuItemSelectAdapter valueadapter = new CustomSkuItemSelectAdapter(this,
                mCurrentSku.customSkuItems);

        ListView menuList = view.findViewById(R.id.menu_list);
        LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams)menuList.getLayoutParams();
        // The list takes two thirds of the screen height, e.g. 1920 px gives 1280 px.
        lp.height = (AppUtil.getScreenHeight()) * 2 / 3;
        menuList.setLayoutParams(lp);
        menuList.setAdapter(valueadapter);
        mPopDialog = IOSBottomPopDialog.showAlert(view);
        menuList.setOnItemClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int pos, long arg3) {
        // pos indexes the same customSkuItems list that was given to the dialog's adapter.
        Sku.CustomSkuItem v = mCurrentSku.customSkuItems.get(pos);
        logger.v(" sku monkey = " + mCurrentSku.mode_key + " value = " + v.name + "  value id ="
                + v.value_id + " title = " + v.title);
        mCurrentEditSku.setText(v.name);
        SelectCustomSku sk = mSelectedSku.get(mCurrentIndex);
        sk.momode_key = mCurrentSku.mode_key;
        sk.valueid = v.value_id;
        if (mPopDialog != null)
            mPopDialog.dismiss();
    }

    /**
     * Joins the rows in order, e.g. a select row with key a and value id 12 plus a text row with
     * key b holding say "hi" gives "a":"12","b":"say \"hi\"". Typed text is escaped with
     * JSONObject.quote and its outer quotes are cut off; select value ids are added as they are.
     */
    private String getUpdateSkuValue() {
        String string = "";
        for (int i = 0; i < mSelectedSku.size(); i++) {
            SelectCustomSku selectSku = mSelectedSku.get(i);
            string += "\"" + selectSku.momode_key + "\":\"";
            if ("select".equals(selectSku.mode)) {
                string += selectSku.valueid;
            } else {
                String quoted = JSONObject.quote(selectSku.editText.getEditableText().toString());
                string += quoted.substring(1, quoted.length() - 1);
            }
            string += "\"";
            if (i != mSelectedSku.size() - 1) {
                string += ",";
            }
        }
        logger.v(" getUpdateSkuValue = " + string);
        return string;
    }

    /**
     * Strips every double quote, then splits on commas and each piece on its first colon-separated
     * parts, e.g. "a":"12","b":"x" gives {a=12, b=x}. A piece with no colon throws, which ends the
     * loop and keeps the entries already added.
     */
    private HashMap<String, String> parseCustomSkuString(String content) {
        HashMap<String, String> result = new HashMap<String, String>();
        try {
            String[] valueArray = content.replace("\"", "").split(",");
            int length = valueArray.length;
            for (int i = 0; i < length; i++) {
                String[] mapArray = valueArray[i].split(":");
                result.put(mapArray[0], mapArray[1]);
            }
        } catch (Exception e) {
            logger.d("parseCustomSkuString err:" + e);
        }
        return result;
    }

    /**
     * Stops at the first incomplete row, either a select row with no value id or a text row with
     * empty text, and shows that row's title in a popup. Only when every row is filled does it set
     * RESULT_OK with the "custom_sku" extra and close through the back listener.
     */
    private void setData() {
        for (int i = 0; i < mSelectedSku.size(); i++) {
            SelectCustomSku sku = mSelectedSku.get(i);
            if (sku.mode.equals("select")) {
                if (sku.valueid == null) {
                    TopPopMsgWindow top = new TopPopMsgWindow(this);
                    top.showToastMsg(sku.title, findViewById(R.id.sku_custom_toast_anchor));
                    return;
                }
            } else {
                if (TextUtils.isEmpty(sku.editText.getText().toString())) {
                    TopPopMsgWindow top = new TopPopMsgWindow(this);
                    top.showToastMsg(sku.title, findViewById(R.id.sku_custom_toast_anchor));
                    return;
                }
            }
        }
        Intent i = new Intent();
        i.putExtra("custom_sku", getUpdateSkuValue());
        setResult(RESULT_OK, i);
        mBackListener1.onClick(null);
    }

}

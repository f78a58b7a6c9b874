package com.zalleren.android.ui.fragment;

import android.app.Dialog;
import android.os.CountDownTimer;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import com.zalleren.android.model.GroupBuyGroupInfo;
import com.zalleren.android.model.JoinSuperSaleInfo;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.favorite.FavoriteAddRequest;
import com.zalleren.android.request.favorite.FavoriteRemoveRequest;
import com.zalleren.android.request.item.ItemSetEdmKeyRequest;
import com.zalleren.android.request.promotion.PromotionIsWinnerRequest;
import com.zalleren.android.request.promotion.PromotionJoinSuperSaleRequest;
import com.zalleren.android.request.shoppingcart.ShopingCartAddRequest;
import com.zalleren.android.ui.view.CustomScrollView;
import com.zalleren.android.ui.view.GroupBuyDetailCountingView;
import com.zalleren.android.ui.view.SkuContentView;
import com.zalleren.android.ui.view.TBLayout;
import com.zalleren.android.ui.widget.CircleImageView;
import com.zalleren.android.util.AppUtil;
import com.zalleren.android.util.LatestRecord;
import com.zalleren.android.util.LocalFavorites;
import com.zalleren.android.util.NoDoubleClickListener;
import com.zalleren.android.util.Track;
import java.util.ArrayList;
import java.util.HashMap;

public class ProductDetailABSlideFragment extends BaseFragment implements CustomScrollView.OnScrollViewListener, TBLayout.OnPageChangedListener, TBLayout.OnPullListener {

	private ImageView mFavoriteHeart, mAddCart;
	private TextView mFavorite;

    private GroupBuyGroupInfo mGroupBuyGroupInfo;
	private ProductInfo mProductInfo;
	private Dialog mLightningSaleCowntDownDialog;
	private LayoutInflater mInflater;

	private TextView mCountDownTimmer;
	private SkuContentView mSkuContentView;

    private OnTitleBarAlphaChangeListener mTitleBarAlphaChangeListener;

	private boolean mAddToCartGroupBuy = false;//is add group buy
	private int mSelectedGroupId = 0;
    private int mAddType = 0;
    private String mProductID = "";
	private boolean isLightningSale = false;
	private boolean isLightningSaleCountOn = false;

	private ViewPager mTopImgsViewPager;
	private String mEdmKey;

    private Dialog mMadeOrderDialog;

	private int mAddToCartBtnType;

    private NoDoubleClickListener mOnclickListener;

    public void addToCartBtnClick() {
		if(mAddToCartBtnType == 2){
            // Button type 2 opens the SKU popup instead of adding directly. For the selected
            // group, the first sponsor's photo, name and group index go to the popup.
            if (mAddToCartGroupBuy && mSelectedGroupId != 0 && mGroupBuyGroupInfo != null && mGroupBuyGroupInfo.groupList != null && mGroupBuyGroupInfo.groupList.size() > 0) {
                for(int i=0; i<mGroupBuyGroupInfo.groupList.size(); i++){
                    GroupBuyGroupInfo.GroupBuyGroup item = mGroupBuyGroupInfo.groupList.get(i);
                    if(mSelectedGroupId == item.groupbuyId){
                        ArrayList<GroupBuyGroupInfo.GroupBuyGroupCustomInfo> customInfoList = item.customInfosList;
                        if(customInfoList != null && customInfoList.size() > 0) {
                            for (int j=0; j<customInfoList.size(); j++){
                                GroupBuyGroupInfo.GroupBuyGroupCustomInfo customer = customInfoList.get(j);
                                // If the customer list has no sponsor, initGroupBuySponsorInfo is
                                // not called for this group.
                                if(customer.sponsor){
                                    mSkuContentView.initGroupBuySponsorInfo(true, customer.customerPhoto, customer.customerName, i, false);
                                    break;
                                }
                            }
                        } else {
                            mSkuContentView.initGroupBuySponsorInfo(false, null, null, 0, false);
                        }
                        break;
                    }
                }
            } else if(mAddToCartGroupBuy && mSelectedGroupId == 0){
                mSkuContentView.initGroupBuySponsorInfo(false, null, null, 0, true);
            }else {
                mSkuContentView.initGroupBuySponsorInfo(false, null, null, 0, false);
            }
            showPopUpWindowSkuView();
        } else {
            addToCartDone();
            Track.getSingleton().GAEventTrack(mContext, "product", "add_to_cart", "add_to_cart", "单品页点击按钮加入购物车", null);
        }
	}

    private void addToCartDone() {
        if (mSkuContentView != null && mProductInfo != null) {
            // 检查是否完成选择sku
            if (mProductInfo.is_group_buying && Long.valueOf(mProductInfo.groupbuy_end_time) - System.currentTimeMillis() <= 0) {
                showGroupBuyFailedReasonDialog(2131231289, 2131231343);
            } else {
                if (!mSkuContentView.isNosku()) {
                    ArrayList<SkuContentView.SelectSku> mSelectedSku = mSkuContentView.getSelectedSku();
                    // Index i must line up with mProductInfo.skus, because the missing attribute's
                    // title is read from that list by the same index.
                    for (int i = 0; i < mSelectedSku.size(); i++) {
                        SkuContentView.SelectSku sku = mSelectedSku.get(i);
                        // A "select" attribute needs either a chosen value or custom text. Any
                        // other mode needs non-blank text in its edit field.
                        if (sku.skumod.equals("select")) {
                            if (sku.valueid == null && TextUtils.isEmpty(sku.customsku)) {
                                mSkuContentView.showPopMsg(mProductInfo.skus.get(i).title);
                                return;
                            }
                        } else {
                            if (TextUtils.isEmpty(sku.editText.getText().toString().trim())) {
                                mSkuContentView.showPopMsg(mProductInfo.skus.get(i).title);
                                return;
                            }
                        }
                    }
                }

                // The combined SKU string is the lookup key for both checks below. "distribute"
                // rejects keys in a block list. "stock" rejects keys missing from the available
                // map, and skips the check when that map is null.
                String combineSku = mSkuContentView.getSelectSkuValue();
                if ("distribute".equals(mProductInfo.sales_type)) {
                    if (mProductInfo.distribute_unavailble_skus != null && mProductInfo.distribute_unavailble_skus.contains(combineSku)) {
                        mSkuContentView.showPopMsg(mResources.getString(2131231016));
                        return;
                    }
                } else if ("stock".equals(mProductInfo.sales_type)) {
                    HashMap<String, Integer> mAvaiLbelSkus = mSkuContentView.getAvaiLbelSkus();
                    if (mAvaiLbelSkus != null && !mAvaiLbelSkus.containsKey(combineSku)) {
                        mSkuContentView.showPopMsg(mResources.getString(2131231016));
                        return;
                    }
                }

                // The EDM key is sent only when the EDM price differs from the sale price. The
                // request gets no callback and does not hold up the add.
                if (!TextUtils.isEmpty(mEdmKey)
                        && !mProductInfo.edm_price.equalsIgnoreCase(mProductInfo.sale_price + "")) {
                    ItemSetEdmKeyRequest request = new ItemSetEdmKeyRequest();
                    request.get(mProductID, mEdmKey);
                }

                // 闪购进行提交前 先验证
                if (!mProductInfo.is_group_buying && isLightningSale && mProductInfo.lightningSaleVersion == 2) {
                    PromotionJoinSuperSaleRequest requet = new PromotionJoinSuperSaleRequest(this);
                    requet.get(mProductInfo.lightningSaleRuleId, mProductInfo.item_id);

                } else {

                    doAddToCartRequest();
                }
            }
        }
    }

    private void doAddToCartRequest() {
        // This runs before unique_preorder_id is read for the request below.
        ShoppingCartFragment.reSetUnPreorderId(0);
        ShopingCartAddRequest request = new ShopingCartAddRequest(this);
        if (mAddToCartGroupBuy) {
            // A group-buy add also carries mSelectedGroupId. Zero is passed when no existing group
            // was picked.
            request.get(mProductInfo.item_id, mSkuContentView.getUpdateSkuValue(), mSkuContentView.getQty(), ShoppingCartFragment.unique_preorder_id, mAddType, mSelectedGroupId);
        } else {
            request.get(mProductInfo.item_id, mSkuContentView.getUpdateSkuValue(), mSkuContentView.getQty(), ShoppingCartFragment.unique_preorder_id, mAddType);
        }
        showProgressBar();
        // The progress dialog cannot be dismissed while the add request is in flight.
        mProgress.setCancelable(false);
    }

    /**
     * Logged in, the removal goes to the server and is only marked locally as pending. Logged out,
     * it is removed from local storage only.
     */
    private void favoriteRemove(String pid) {
        if (AppUtil.isLogin(mContext)) {
            FavoriteRemoveRequest request = new FavoriteRemoveRequest(this);
            request.removeItem(pid);
            LocalFavorites.getInstance().tmpRemove(pid);
        } else {
            LatestRecord.getInstance().removeFav(mProductInfo.item_id);
            LocalFavorites.getInstance().remove(pid);
        }
    }

    /**
     * Logged in, the add goes to the server and is only marked locally as pending. Logged out, it
     * is stored locally with the full ProductInfo.
     */
    private void favoriteAdd(String pid, ProductInfo productInfo) {
        if (AppUtil.isLogin(mContext)) {
            FavoriteAddRequest request = new FavoriteAddRequest(this);
            request.addItem(pid);
            LocalFavorites.getInstance().tmpAdd(pid);
        } else {
            LatestRecord.getInstance().recordFav(mProductInfo.cid, mProductInfo.item_id);
            LocalFavorites.getInstance().add(pid, productInfo);
        }
    }

    private void setFavoriteStatus(boolean anim) {
        if (mProductInfo != null) {
            if (mProductInfo.is_favorited) {
                mFavoriteHeart.setBackgroundResource(2130837625);
            } else {
                mFavoriteHeart.setBackgroundResource(2130837624);
            }
            if (anim) {
                Animation an = AnimationUtils.loadAnimation(mContext, 2130968596);
                mFavoriteHeart.startAnimation(an);
            }
            // The count is shown in brackets, for example " (12)".
            mFavorite.setText(" (" + mProductInfo.favorite_times + ")");
        }
    }

    /**
     * The badge shows only for an all-digit count above zero. Null, empty, "0" or non-digit text
     * hides it. A digit string beyond int range makes parseInt throw.
     */
    private static void refreshCartIcon(String cString, TextView mNumHint) {
        if (!TextUtils.isEmpty(cString) && TextUtils.isDigitsOnly(cString)) {
            int cnt = Integer.parseInt(cString);
            if (cnt > 0) {
                if (mNumHint != null) {
                    mNumHint.setText(cString);
                    mNumHint.setVisibility(View.VISIBLE);
                }
            } else {
                if (mNumHint != null) {
                    mNumHint.setText("");
                    mNumHint.setVisibility(View.GONE);
                }
            }
        } else {
            if (mNumHint != null) {
                mNumHint.setText("");
                mNumHint.setVisibility(View.GONE);
            }
        }
    }

    public int getAddToCartBtnType() {
        return mAddToCartBtnType;
    }

    public ProductInfo getProductInfo() {
        return mProductInfo;
    }

	public void setCustomSelectSku(String customString) {
		if (mSkuContentView != null) {
			mSkuContentView.setCurrentSelectSkuData(customString);
		}
	}

	public void setTopImgsViewflowSelection(int position) {
		if (mTopImgsViewPager != null) {
			mTopImgsViewPager.setCurrentItem(position, false);
		}
	}

    public void setTitleBarAlphaChangeListener(OnTitleBarAlphaChangeListener listener) {
        mTitleBarAlphaChangeListener = listener;
    }

    public static interface OnTitleBarAlphaChangeListener {
        public void onAlphaChangeListener (float alpha);
        public void onLightningSaleListener(float opacity);
        public void onLightningSaleVisibleListener(boolean visible);
    }

    static final class GroupHolder {
        public GroupBuyDetailCountingView mCountDownView;
        public RelativeLayout mJoinGroupLayout;
        public RelativeLayout mGroupDetailLayout;
        public CircleImageView mHeaderIcon;
        public TextView mNeedCount;
    }

	public void showMadeToOrderDialog() {

		mMadeOrderDialog = new Dialog(getActivity(), 2131493091);
		View dialogView = mInflater.inflate(2130903274, null);
		mMadeOrderDialog.setContentView(dialogView);
		Window dialogWindow = mMadeOrderDialog.getWindow();
		WindowManager manager = getActivity().getWindowManager();
		Display display = manager.getDefaultDisplay();
		WindowManager.LayoutParams params = dialogWindow.getAttributes();
		// The dialog is 70% of the display width, for example 1080 px gives 756 px.
		params.width = (int) (display.getWidth() * 0.7);
		dialogWindow.setAttributes(params);
		mMadeOrderDialog.show();
		dialogView.findViewById(2131756059).setOnClickListener(mOnclickListener);
	}
	
	public void showLightningCown(final JoinSuperSaleInfo joinSuperSaleInfo) {
		// This flag keeps a second dialog and timer from stacking while one is running. Only
		// onFinish clears it.
		if (!isLightningSaleCountOn) {
			isLightningSaleCountOn = true;
			mLightningSaleCowntDownDialog = new Dialog(getActivity(), 2131493091);
			// The dialog cannot be cancelled, so only onFinish closes it and resets the flag.
			mLightningSaleCowntDownDialog.setCancelable(false);
			View dialogView = mInflater.inflate(2130903263, null);
			mLightningSaleCowntDownDialog.setContentView(dialogView);
			Window dialogWindow = mLightningSaleCowntDownDialog.getWindow();
			WindowManager manager = getActivity().getWindowManager();
			Display display = manager.getDefaultDisplay();
			WindowManager.LayoutParams params = dialogWindow.getAttributes();
			// The dialog covers the whole display at half opacity, so the page behind it stays
			// faintly visible.
			params.alpha = 0.5f;
			params.width = display.getWidth();
			params.height = display.getHeight();
			dialogWindow.setAttributes(params);

			mCountDownTimmer = (TextView) dialogView.findViewById(2131756012);
			// The SKU popup is hidden before the full-screen countdown dialog goes on top.
			hidePopUpSkuView();
			mLightningSaleCowntDownDialog.show();
			// The timer runs 11000 ms with 1000 ms ticks, and the display uses integer seconds.
			// The first tick lands just under 11000 ms, so 10995 / 1000 shows "10", and the count
			// runs down from there.
			new CountDownTimer(11000, 1000) {
				@Override
				public void onTick(long millisUntilFinished) {
					mCountDownTimmer.setText(millisUntilFinished / 1000 + "");
				}

				@Override
				public void onFinish() {
					mLightningSaleCowntDownDialog.dismiss();
					isLightningSaleCountOn = false;
					// The winner check is sent only when join info was passed in. Add-to-cart is
					// disabled once that check is sent.
					if (joinSuperSaleInfo != null) {
						PromotionIsWinnerRequest request = new PromotionIsWinnerRequest(ProductDetailABSlideFragment.this);
						request.get(mProductInfo.item_id, mProductInfo.lightningSaleRuleId);
						mAddCart.setClickable(false);
					}
				}
			}.start();
		}

	}
}

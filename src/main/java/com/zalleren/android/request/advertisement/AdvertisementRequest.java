/*
 * Fetches ad slots through the vela.ad.detail.get method and turns the main_carousel and main_slim
 * arrays into one Advertisement. A caller sets optional params such as the position id, then calls
 * get or shoppingMallGet, which fix cid to -1 or 0 and send the request. The sid is attached in
 * the constructor. A parse failure at any point discards the whole result.
 */
package com.zalleren.android.request.advertisement;

import com.zalleren.android.model.Advertisement;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.VelaJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class AdvertisementRequest extends VelaJsonObjectRequest {
  public AdvertisementRequest(RequestResultListener resultListener) {
    super(RequestType.TYPE_AD_DETAIL_GET, resultListener);
    // Adds the stored sid right away, so every instance sends it, whichever fetch method is used.
    setSid();
  }

  public AdvertisementRequest() {
    this(null);
  }

  public void get() {
    addRequiredParam("cid", "-1");
    HttpManager.getInstance().get(this);
  }

  public void shoppingMallGet() {
    addRequiredParam("cid", "0");
    HttpManager.getInstance().get(this);
  }

  public void setPositionId(String ad_position_id) {
    // This must be called before get or shoppingMallGet, since those send the request immediately.
    addRequiredParam("ad_position_id", ad_position_id);
  }

  @Override
  public Object parseSuccessResult(Object object) {
    Advertisement myAdvertisement;
    try {
      myAdvertisement = new Advertisement();
      JSONObject ADInfo = (JSONObject) object;
      JSONArray carouselList = ADInfo.optJSONArray("main_carousel");
      if (carouselList != null) {
        int size = carouselList.length();
        for (int i = 0; i < size; i++) {
          Advertisement.AdvertisementItem myAItem = new Advertisement.AdvertisementItem();
          // The cast throws if an element is not an object. The outer catch then returns null for
          // the whole Advertisement, not just this item.
          JSONObject o = (JSONObject) carouselList.get(i);
          myAItem.ad_img_url = o.optString("ad_img_url", "");
          myAItem.ad_gif_url = o.optString("ad_gif_url", "");

          JSONObject link = o.optJSONObject("ad_link");
          if (link != null) {
            JSONObject para = link.optJSONObject("parameters");
            if (para != null) {
              // For carousel items, ad_api is read only when ad_link has a parameters object.
              myAItem.ad_api = link.optString("api");
              if (myAItem.ad_api != null) {
                // The target id comes from a different parameter depending on the api.
                // vela.item.get takes item_id and marks the item as a product; vela.items.get
                // takes cid and marks it as a category. Any other api leaves ad_id and ad_type
                // unset.
                if ("vela.item.get".equals(myAItem.ad_api)) {
                  myAItem.ad_id = para.optString("item_id");
                  myAItem.ad_type = "ad_product";
                } else if ("vela.items.get".equals(myAItem.ad_api)) {
                  myAItem.ad_id = para.optString("cid");
                  myAItem.ad_type = "ad_category";
                }
              }
            }
          }
          myAItem.adUrl = o.optString("ad_url", "");
          myAdvertisement.main_carouselList.add(myAItem);
        }
      }
      // The variable is reused for the slim banner list, which is parsed like the carousel with
      // two differences: no ad_type or adUrl is set, and ad_api is read even without parameters.
      carouselList = ADInfo.optJSONArray("main_slim");
      if (carouselList != null) {
        int size = carouselList.length();
        for (int i = 0; i < size; i++) {
          Advertisement.AdvertisementItem myAItem = new Advertisement.AdvertisementItem();
          JSONObject o = (JSONObject) carouselList.get(i);
          myAItem.ad_img_url = o.optString("ad_img_url", "");
          myAItem.ad_gif_url = o.optString("ad_gif_url", "");

          JSONObject link = o.optJSONObject("ad_link");
          if (link != null) {
            JSONObject para = link.optJSONObject("parameters");

            myAItem.ad_api = link.optString("api");
            // The id is filled only when parameters exist, using the same api-to-field mapping as
            // the carousel.
            if (para != null && myAItem.ad_api != null) {
              if ("vela.item.get".equals(myAItem.ad_api)) {
                myAItem.ad_id = para.optString("item_id");
              } else if ("vela.items.get".equals(myAItem.ad_api)) {
                myAItem.ad_id = para.optString("cid");
              }
            }
          }

          myAdvertisement.main_slimList.add(myAItem);
        }
      }

    } catch (Exception e) {
      e.printStackTrace();
      myAdvertisement = null;
    }
    return myAdvertisement;
  }

  @Override
  protected String getRequestMethod() {
    return "vela.ad.detail.get";
  }
}

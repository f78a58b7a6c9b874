/*
 * Fetches a product's details by pid and builds a ProductDetails from three arrays in the reply's
 * info object: specification, key features and size chart. Each section gets its own model object,
 * filled by that model's parser and then attached to the result.
 */
package com.zalleren.android.request.item;

import com.zalleren.android.model.KeyFeature;
import com.zalleren.android.model.ProductDetails;
import com.zalleren.android.model.SizeChart;
import com.zalleren.android.model.SpecificationNew;
import com.zalleren.android.request.HttpManager;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.ZeusJsonObjectRequest;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductDetailsZeusRequest extends ZeusJsonObjectRequest {
    public ProductDetailsZeusRequest(RequestResultListener listener) {
        super(RequestType.TYPE_ITEMS_PRODUCT_DETAILS, listener);
    }

    public void get(String pid) {
        addRequiredParam("pid", pid);
        HttpManager.getInstance().get(this);
    }

    @Override
    protected Object parseSuccessResult(Object object) {
        ProductDetails info = null;
        
        try {
            JSONObject data = (JSONObject) object;
            if (data != null){
                // A missing info object makes the first optJSONArray call throw, and the catch
                // turns that into null, as it does for any parse failure. A null reply also yields
                // null.
                JSONObject info2 = data.optJSONObject("info");
                info = new ProductDetails();

                SpecificationNew spec = new SpecificationNew(); 
                JSONArray specificationItemList = info2.optJSONArray("specification");
                spec.specificationItemList = spec.parserSpecificationItemList(specificationItemList);

                info.specification = spec;

                KeyFeature keyfeature = new KeyFeature();
                JSONArray keyfeatureItemList = info2.optJSONArray("product_key_features");
                keyfeature.keyfeatureItemList = keyfeature.parserKeyFeatureItemList(keyfeatureItemList);

                info.keyfeature = keyfeature;

                // If a later section throws, info is reset to null, so the sections already
                // attached are discarded with it.
                SizeChart sizeChart = new SizeChart();
                JSONArray productSizeChartItemList = info2.optJSONArray("product_size_chart");
                sizeChart.items = sizeChart.parserSizeChart(productSizeChartItemList);

                info.sizeChart = sizeChart;
            }

        } catch (Exception e) {
            e.printStackTrace();
            info = null;
        }
        return info;
    }

    @Override
    protected String getRequestMethod() {
        return "/product/getProductDetails";
    }
}

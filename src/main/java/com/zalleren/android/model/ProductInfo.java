/*
 * Turns one server JSON object into a flat ProductInfo record and converts such records to and
 * from a compact "::"-separated string. parseItem is the entry point. It fills either a home-page
 * category entry or a full product, and hands image lists, free gifts and SKU trees to the static
 * parser helpers further down. SKU parsing depends on the unavailable-SKU set that parseItem
 * builds first. Icon names in the JSON are turned into boolean flags, a single PromotionType and a
 * per-item map from icon name to URL, which getSpecialTopLeftIconUrl later reads through the
 * shared static type-to-name table.
 */
package com.zalleren.android.model;

import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.util.EndTime;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Plain data holder with public mutable fields. It is built by parseItem or parseString, or by the
 * empty constructor and filled field by field.
 */
public class ProductInfo implements IType {
    /**
     * home页面用的分类id
     */
    public int mCategoryId;
    //顶部大分类 ：地址
    public String mCategoryUrl;
    public int mCategoryPosition;
    public int mMasterCategoryId;
    /**
     * Always three slots, filled in order from the keys category_img1, category_img2 and
     * category_img3 on the category path only.
     */
    public String[] mCategoryImage = new String[3];
    public String mCategoryName;
    public String explain;
    public String display_id;
    public String item_id;
    public int brand_id;
    public String brand_name;
    public String brand_logo_url;
    public String shop_name;
    public boolean is_third_product;
    public String item_name;
    public int review_count;
    public int review_rating;
    public int item_icon;
    public String display_text;
    public String item_url_pc;

    public String item_url;
    public String template_id;
    public String cid;
    public String main_img_url;

    /**
     * The zero defaults only survive on the category path or in parseString. On the product path
     * optDouble writes NaN when a price key is absent.
     */
    public double original_price = 0;
    public double sale_price = 0;
    public double save_price = 0;
    public String currency = "";
    /**
     * Holds the last promotion icon matched during parsing, or GROUPBUYING when the item is group
     * buying. It stays null when no icon array matches.
     */
    public PromotionType specialPromotionIconType;
    public String edm_price;
    public boolean is_discount;
    /**
     * 折扣
     */
    public int discount;
    public String sales_promotion_title;

    public String sales_type;

    /**
     * 折扣结束日期
     */
    public String sales_promotion_end_date;
    public String warehouse_group_id_oversea;
    public String small_image_url;
    /**
     * Entries have the form skuId_valueId, with any double quotes stripped. parseItem fills the
     * set before the SKUs are parsed so that parseValue can mark unavailable values.
     */
    public HashSet<String> distribute_unavailble_skus = new HashSet<String>();
    public JSONArray sku_combinations;
    public JSONArray stock_availble_skus;
    public ArrayList<Sku> skus;
    public ArrayList<ItemImg> item_imgs_small;

    public ArrayList<FreeGift> free_gifts;
    public ArrayList<ItemImg> item_imgs;
    public String item_status;

    public int qty_order_min;
    public int qty_order_max;
    public int qty_min_unit;

    public String desc_url;
    public String detail_desc;
    public String short_desc;
    public String stuff_status;

    public int favorite_times;

    public boolean is_recommended;
    public boolean is_promotions;
    public boolean is_price_reduction;
    public boolean is_sale;
    public boolean is_specials;
    public boolean is_show_name;
    public boolean is_freeshipping;
    //是否有赠品
    public boolean has_freegifts;
    public boolean auto_post;
    public boolean is_virtual;
    public boolean is_selected;
    private static final ILogger logger = LoggerFactory
            .getLogger("ProductInfo");

    public boolean is_show_fire_icon;
    public boolean isBlackFridayIcon;
    public boolean isThanksGivingIcon;
    public boolean is_show_new_icon;
    public boolean is_show_clearance_icon;
    public boolean is_show_multi_color_icon;
    public boolean is_show_ship_in_24_hrs_icon;
    public boolean is_show_overseas_icon;
    public boolean is_show_thiry_day_icon;
    public String item_img_shape;
    public String lightningSaleStartTime;
    public String lightningSaleEndTime;
    public String shipping_time_max;
    public String shipping_time_min;
    public String shipping_time_type;
    public boolean is_show_newYearSupericon_icon;
    public boolean isChristmasIcon;
    public boolean isShowDouble11Icon;
    public boolean isSuperSaleIcon;
    public boolean isShowLightningSaleIcon;

    public String main_img_name;
    public String groupbuy_end_time;
    public String groupbuy_effective_time;
    /**
     * 是否在打团购
     */
    public boolean groupbuy_status;
    public boolean is_group_buying;
    public boolean is_favorited;
    public int groupbuy_member_num;
    public Double group_buying_price;
    public int groupbuy_id;

    public String thumbnail_img_url;
    /**
     * -1 means no product_images_info object was present. Otherwise it is one of the five fixed
     * ratio buckets chosen in parseItem.
     */
    public float image_scale = -1;
    public String image_scale_text;

    public String server_image_url;

    public String server_image_host;

    public String discount_end_timestamp;

    public int manufacturers_id;

    public boolean is_made_to_order;
    public int lightningSaleRuleId;
    public int lightningSaleRemain;
    public int lightningSaleBought;
    public int lightningSaleVersion;

    /**
     * Keyed only by "list", "grid" and "gallery". parseItem and parseString fill it, and toString
     * writes the entries back in that key order.
     */
    public HashMap<String, CateShapImg> cateShapeImgs = new HashMap<String, CateShapImg>(3);
    public double reward_effect_value;
    public PromotionInfor promotionInfor;
    /**
     * Shared by all instances: translates a PromotionType into the icon name used as a key in
     * specialPromotionIconsMap. Types not listed here, such as ICONCLEARANCE or GROUPBUYING, map
     * to null.
     */
    public static HashMap<PromotionType, String> specialTopLeftIconMap = new HashMap<ProductInfo.PromotionType, String>();
    static{
		specialTopLeftIconMap.put(PromotionType.CATCHINGFIRESUPERICON, "iconfire");
		specialTopLeftIconMap.put(PromotionType.LIGHTNINGSALESUPERICON, "iconlightningsale");
		specialTopLeftIconMap.put(PromotionType.SUPERSALESUPERICON, "supersalesupericon");
		specialTopLeftIconMap.put(PromotionType.NEWYEARSUPERICON, "newyearsupericon");
		specialTopLeftIconMap.put(PromotionType.ICONNEW, "iconnew");
		specialTopLeftIconMap.put(PromotionType.CHRISTMASSUPERICON, "chritmassupericon");
		specialTopLeftIconMap.put(PromotionType.CYBERMONDAYSUPERICON, "cybermondaysupericon");
		specialTopLeftIconMap.put(PromotionType.BLACKFRIDAYSUPERICON, "blackfridaysupericon");
		specialTopLeftIconMap.put(PromotionType.THANKSGIVINGSUPERICON, "thanksgivingsupericon");
	}
    /**
     * Per-item map from the icon name, exactly as the server sent it, to that icon's app_icon_url.
     * It is filled while parseItem walks the icon arrays.
     */
    public HashMap<String, String> specialPromotionIconsMap = new HashMap<String, String>();
    
    /**
     * Two lookups: the static table gives the icon name for the type, then this item's map gives
     * the URL. The second lookup is case-sensitive, so a URL is found only when the server used
     * the same lowercase spelling as the table; otherwise the result is null.
     */
    public String getSpecialTopLeftIconUrl(PromotionType specialType){
    	String iconKey = specialTopLeftIconMap.get(specialType);
    	String iconUrl = specialPromotionIconsMap.get(iconKey);
    	return iconUrl;
    }
    
    /**
     * Returns null only for a null argument. Any exception thrown while filling fields is caught
     * and logged, and the item is still returned with whatever fields were set before the failure.
     */
    public static ProductInfo parseItem(JSONObject jsonItem) {
        if (jsonItem == null) {
            return null;
        }
        ProductInfo item = new ProductInfo();
        try {
            // A nonzero category_id marks a home-page category entry, and only the category fields
            // are read. Absent or zero category_id takes the product path.
            if (jsonItem.optInt("category_id", 0) != 0) {
                item.mCategoryId = jsonItem.optInt("category_id");
                for (int j = 0; j < 3; j++) {
                    item.mCategoryImage[j] = jsonItem.optString("category_img" + (j + 1));
                }
                item.mCategoryName = jsonItem.optString("category_name");
                item.mCategoryPosition = jsonItem.optInt("category_position");
                item.mCategoryUrl = jsonItem.optString("category_url");
            } else {
                item.item_id = jsonItem.optString("item_id");
                item.display_id = jsonItem.optString("display_id");
                // Guarded by has(), so explain and mMasterCategoryId keep their defaults (null and
                // 0) when the key is missing, rather than the empty string that optString would
                // give.
                if (jsonItem.has("explain")) {
                    item.explain = jsonItem.optString("explain");
                }
                if (jsonItem.has("masterCategoryId")) {
                    item.mMasterCategoryId = jsonItem.optInt("masterCategoryId");
                }
                item.brand_id = jsonItem.optInt("brand_id");
                item.brand_name = jsonItem.optString("brand_name");
                item.brand_logo_url = jsonItem.optString("brand_logo");
                item.manufacturers_id = jsonItem.optInt("manufacturers_id");
                // shop_name is only set when a theme_info object exists; otherwise it stays null.
                JSONObject theme_info = jsonItem.optJSONObject("theme_info");
                if (theme_info != null) {
                    item.shop_name = theme_info.optString("desc_shop_name");
                }
                item.is_third_product = jsonItem.optBoolean("is_third_product");
                item.item_name = jsonItem.optString("item_name");
                item.display_text = jsonItem.optString("display_text");
                item.item_url = jsonItem.optString("item_url");
                item.item_url_pc = jsonItem.optString("item_url_pc");
                item.template_id = jsonItem.optString("template_id");
                item.cid = jsonItem.optString("cid");
                item.qty_order_min = jsonItem.optInt("qty_order_min");
                item.qty_order_max = jsonItem.optInt("qty_order_max");
                item.qty_min_unit = jsonItem.optInt("qty_min_unit");
                // org.json's optDouble yields NaN for a missing or non-numeric key, so
                // original_price can be NaN rather than 0.
                item.original_price = jsonItem.optDouble("original_price");
                // When the images block exists, the height/width ratio picks one of five fixed
                // scale buckets, each paired with a size text. The block also supplies the server
                // image path and host.
                JSONObject product_images_info = jsonItem.optJSONObject("product_images_info");
                if (product_images_info != null) {
                    int im_height = product_images_info.optInt("height");
                    int im_width = product_images_info.optInt("width");
                    // height/width ratio rounded to two decimals
                    float rate = Math.round(((float) im_height / im_width) * 100) / 100f;
                    // Buckets from the top down: 1.78 and above, then 1.67, 1.34, 1.25, and
                    // anything below 1.25 becomes 1.0. With 1.33 from the example, the chain
                    // reaches the 1.25 bucket with text "296x370"; a 1200x600 image (ratio 2.0)
                    // lands in the 1.78 bucket.
                    if (rate >= 1.78) {
                        item.image_scale = 1.78f;
                        item.image_scale_text = "296x528";
                    } else if (rate < 1.78 && rate >= 1.67) {
                        item.image_scale = 1.67f;
                        item.image_scale_text = "296x494";
                    } else if (rate < 1.67 && rate >= 1.34) {
                        item.image_scale = 1.34f;
                        item.image_scale_text = "296x396";
                    } else if (rate < 1.34 && rate >= 1.25) {
                        item.image_scale = 1.25f;
                        item.image_scale_text = "296x370";
                    } else if (rate < 1.25) {
                        item.image_scale = 1.0f;
                        item.image_scale_text = "296x296";
                    }
                    item.server_image_url = product_images_info.optString("images_url");
                    item.server_image_host = product_images_info.optString("images_url_pre");
                } else {
                    // Marks the item as having no image size information, matching the field's
                    // default.
                    item.image_scale = -1;
                }


                // The server may use either of two spellings for these group-buy keys. The has()
                // checks prefer the first spelling and fall back to the second only when the first
                // key is absent.
                if (jsonItem.has("groupbuying_price")) {
                    item.group_buying_price = jsonItem.optDouble("groupbuying_price");
                } else {
                    item.group_buying_price = jsonItem.optDouble("group_buying_price");
                }

                item.groupbuy_effective_time = jsonItem.optString("groupbuy_effective_time");

                if(jsonItem.has("groupbuy_promotion_end_timestamp")){
                	item.groupbuy_end_time = jsonItem.optString("groupbuy_promotion_end_timestamp");
                }else{
                	item.groupbuy_end_time = jsonItem.optString("groupbuy_end_time");
                }

                if(jsonItem.has("is_groupbuying")){
                	item.is_group_buying = jsonItem.optBoolean("is_groupbuying");
                }else{
                	item.is_group_buying = jsonItem.optBoolean("is_group_buying");
                }


                item.groupbuy_status = jsonItem.optBoolean("groupbuy_status");
                item.groupbuy_member_num = jsonItem.optInt("groupbuy_member_num");
                item.groupbuy_id = jsonItem.optInt("groupbuy_id");
                item.sale_price = jsonItem.optDouble("sale_price");
                item.save_price = jsonItem.optDouble("save_price");
                item.edm_price = jsonItem.optString("edm_price");
                item.warehouse_group_id_oversea = jsonItem.optString("warehouse_group_id_oversea");
                item.currency = jsonItem.optString("currency");
                item.main_img_name = jsonItem.optString("main_img_name");
                item.item_img_shape = jsonItem.optString("item_img_shape");
                item.thumbnail_img_url = jsonItem.optString("thumbnail_img_url");
                item.main_img_url = jsonItem.optString("main_img_url");
                // parserImageList and parserGiftList return null, not an empty list, when the
                // array is absent. Callers must therefore tell "missing" from "empty".
                item.item_imgs_small = parserImageList(jsonItem.optJSONArray("item_imgs_small"));
                item.free_gifts = parserGiftList(jsonItem.optJSONArray("free_gifts"));
                item.item_imgs = parserImageList(jsonItem.optJSONArray("item_imgs"));
                final JSONObject imageUrlDto = jsonItem.optJSONObject("imageUrlDto");
                if (imageUrlDto != null) {
                    item.small_image_url = imageUrlDto.optString("smallImageUrl");
                }
                // Clearing first means a cate_show_imgs object fully replaces any shapes already
                // in the map. All three keys (list, grid, gallery) are then written.
                final JSONObject cate_show_imgs = jsonItem.optJSONObject("cate_show_imgs");
                if (cate_show_imgs != null) {
                    item.cateShapeImgs.clear();
                    final JSONObject cate_list = cate_show_imgs.optJSONObject("list");
                    item.cateShapeImgs.put("list",
                            new CateShapImg(cate_list.optString("square"), cate_list.optString("rectangle")));
                    final JSONObject cate_grid = cate_show_imgs.optJSONObject("grid");
                    item.cateShapeImgs.put("grid",
                            new CateShapImg(cate_grid.optString("square"), cate_grid.optString("rectangle")));
                    final JSONObject cate_gallery = cate_show_imgs.optJSONObject("gallery");
                    item.cateShapeImgs.put("gallery",
                            new CateShapImg(cate_gallery.optString("square"), cate_gallery.optString("rectangle")));
                }
                // distribute_unavailable_skus is read as an array of arrays of strings, and every
                // inner string is added to one flat set.
                final JSONArray unavailable_skus = jsonItem.optJSONArray("distribute_unavailable_skus");

                if (unavailable_skus != null) {

                    for (int i = 0; i < unavailable_skus.length(); i++) {
                        final JSONArray distribute_unavailable_skus = unavailable_skus.optJSONArray(i);

                        for (int j = 0; j < distribute_unavailable_skus.length(); j++) {
                            // Stray double quotes are removed so that each entry compares equal to
                            // the plain skuId_valueId key built in parseValue.
                            String sku_value = distribute_unavailable_skus.getString(j).replace("\"", "");

                            item.distribute_unavailble_skus.add(sku_value);
                        }

                    }

                }
                item.desc_url = jsonItem.optString("desc_url");
                item.detail_desc = jsonItem.optString("detail_desc");
                item.discount_end_timestamp = jsonItem.optString("discount_end_timestamp");
                item.short_desc = jsonItem.optString("short_desc");
                item.stuff_status = jsonItem.optString("stuff_status");

                // Has to run after the unavailable-SKU set above is filled, because parseValue
                // marks values by checking membership in that set.
                item.skus = parserSkuList(jsonItem.optJSONArray("skus"), item.distribute_unavailble_skus);
                item.is_discount = jsonItem.optBoolean("is_discount");
                item.discount = jsonItem.optInt("discount");
                item.sales_promotion_title = jsonItem.optString("sales_promotion_title");
                item.sales_promotion_end_date = jsonItem.optString("sales_promotion_end_date");
                item.is_specials = jsonItem.optBoolean("is_specials");
                item.is_recommended = jsonItem.optBoolean("is_recommended");
                item.is_promotions = jsonItem.optBoolean("is_promotions");
                item.is_price_reduction = jsonItem.optBoolean("is_price_reduction");
                item.is_sale = jsonItem.optBoolean("is_sale");
                item.is_show_name = jsonItem.optBoolean("is_show_name");
                item.item_icon = jsonItem.optInt("item_icon");
                item.is_freeshipping = jsonItem.optBoolean("is_freeshipping");
                item.has_freegifts = jsonItem.optBoolean("has_freegifts");
                item.auto_post = jsonItem.optBoolean("auto_post");
                item.is_virtual = jsonItem.optBoolean("is_virtual");
                item.review_count = jsonItem.optInt("review_count");
                item.review_rating = jsonItem.optInt("review_rating");
                item.favorite_times = jsonItem.optInt("favorite_times");
                item.item_status = jsonItem.optString("item_status");
                item.sales_type = jsonItem.optString("sales_type");
                item.sku_combinations = jsonItem.optJSONArray("sku_combinations");
                item.stock_availble_skus = jsonItem.optJSONArray("stock_available_skus");

                item.shipping_time_max = jsonItem.optString("shipping_time_max");
                item.shipping_time_min = jsonItem.optString("shipping_time_min");
                item.shipping_time_type = jsonItem.optString("shipping_time_type");
                // Read before promotion_info, because the PromotionInfor constructor below
                // receives this value.
                item.reward_effect_value = jsonItem.optDouble("reward_effect_value");
                item.is_made_to_order = jsonItem.optBoolean("is_made_to_order");

                // Reset to 0 so an item without a super_sale object still has a defined version.
                // When super_sale exists, its version overwrites this.
                item.lightningSaleVersion = 0;
                JSONObject info_LightningSale = jsonItem.optJSONObject("super_sale");
                if (info_LightningSale != null) {
                    item.lightningSaleRuleId = info_LightningSale.optInt("rule_id");
                    item.lightningSaleBought = info_LightningSale.optInt("bought");
                    item.lightningSaleRemain = info_LightningSale.optInt("remain");
                    item.lightningSaleStartTime = info_LightningSale.optString("start_time");
                    item.lightningSaleEndTime = info_LightningSale.optString("end_time");
                    item.lightningSaleVersion = info_LightningSale.optInt("version");
                }

                // promotionInfor stays null unless a promotion_info object is present.
                JSONObject _info_promotion = jsonItem.optJSONObject("promotion_info");
                if (_info_promotion != null) {
                    item.promotionInfor = new PromotionInfor(_info_promotion, item.reward_effect_value);
                }

                JSONArray productNotes = jsonItem.optJSONArray("product_note");

                // Scans the notes in order and stops at the first block whose block_type_key is
                // product_return_30 (case ignored). That sets the thirty-day flag, which the icon
                // arrays can also set later.
                if (productNotes != null) {
                    for (int i = 0; i < productNotes.length(); i++) {
                        final JSONObject productNote = productNotes.optJSONObject(i);
                        if (productNote.has("block_type_key")) {
                            String notetype = productNote.optString("block_type_key");

                            if ("product_return_30".equalsIgnoreCase(notetype)) {
                                item.is_show_thiry_day_icon = true;
                                break;
                            }
                        }
                    }
                }
                
                // Icon names from this array set the matching boolean flags. Each promotional name
                // also overwrites specialPromotionIconType, so with ["iconnew", "iconfire"] both
                // flags end up true and the type ends as CATCHINGFIRESUPERICON.
                JSONArray array = jsonItem.optJSONArray("specialPromotionIcons");

                if (array != null) {
                    for (int i = 0; i < array.length(); i++) {
                        String str = array.getString(i);
                        // All name comparisons ignore case, so "IconNew" and "iconnew" set the
                        // same flag.
                        if ("morecoloricon".equalsIgnoreCase(str)) {
                            item.is_show_multi_color_icon = true;
                        } else if ("fastdelivery".equalsIgnoreCase(str)
                                || "24hrs".equalsIgnoreCase(str)) {
                            item.is_show_ship_in_24_hrs_icon = true;
                        } else if ("local".equalsIgnoreCase(str)) {
                            item.is_show_overseas_icon = true;
                        } else if ("newyearsupericon".equalsIgnoreCase(str)) {
                            item.is_show_newYearSupericon_icon = true;
                            item.specialPromotionIconType = PromotionType.NEWYEARSUPERICON;

                        } else if ("iconnew".equalsIgnoreCase(str)) {
                            item.is_show_new_icon = true;
                            item.specialPromotionIconType = PromotionType.ICONNEW;
                        } else if ("iconclearance".equalsIgnoreCase(str)) {
                            item.is_show_clearance_icon = true;
                            item.specialPromotionIconType = PromotionType.ICONCLEARANCE;
                        } else if ("iconfire".equalsIgnoreCase(str)) {
                            item.is_show_fire_icon = true;
                            item.specialPromotionIconType = PromotionType.CATCHINGFIRESUPERICON;
                        } else if ("iconlightningsale".equalsIgnoreCase(str)) {
                            item.isShowLightningSaleIcon = true;
                            item.specialPromotionIconType = PromotionType.LIGHTNINGSALESUPERICON;
                        } else if ("cybermondaysupericon".equalsIgnoreCase(str)) {
                            item.isShowDouble11Icon = true;
                            item.specialPromotionIconType = PromotionType.CYBERMONDAYSUPERICON;
                        } else if ("chritmassupericon".equalsIgnoreCase(str)) {
                            item.isChristmasIcon = true;
                            item.specialPromotionIconType = PromotionType.CHRISTMASSUPERICON;
                        } else if ("blackfridaysupericon".equalsIgnoreCase(str)) {
                            item.isBlackFridayIcon = true;
                            item.specialPromotionIconType = PromotionType.BLACKFRIDAYSUPERICON;
                        } else if ("thanksgivingsupericon".equalsIgnoreCase(str)) {
                            item.isThanksGivingIcon = true;
                            item.specialPromotionIconType = PromotionType.THANKSGIVINGSUPERICON;
                        } else if ("supersalesupericon".equalsIgnoreCase(str)) {
                            item.isSuperSaleIcon = true;
                            item.specialPromotionIconType = PromotionType.SUPERSALESUPERICON;
                        }
                        
                        // Runs for every array element, including names no branch above matched.
                        // If specialPromotionIconsUrl has an entry for the name, its app_icon_url
                        // is stored under the name as the server wrote it.
                        JSONObject specialPromotionIconsUrl = jsonItem.optJSONObject("specialPromotionIconsUrl");  
                        if(specialPromotionIconsUrl != null){
	                        JSONObject specialPromotionIconUrlObj = specialPromotionIconsUrl.optJSONObject(str);
	                        if(specialPromotionIconUrlObj != null){
	                        	String url = specialPromotionIconUrlObj.optString("app_icon_url");
	                        	item.specialPromotionIconsMap.put(str, url);
	                        }
                        }
                    }
                }

                // Same handling as the array above, under a different key, plus "iconthirtyday".
                // Because it runs second, a promotional icon here overwrites any type chosen from
                // specialPromotionIcons.
                JSONArray productIcons = jsonItem.optJSONArray("special_promotion_icons");

                if (productIcons != null) {
                    for (int i = 0; i < productIcons.length(); i++) {
                        String str = productIcons.getString(i);
                        if ("morecoloricon".equalsIgnoreCase(str)) {
                            item.is_show_multi_color_icon = true;
                        } else if ("fastdelivery".equalsIgnoreCase(str)
                                || "24hrs".equalsIgnoreCase(str)) {
                            item.is_show_ship_in_24_hrs_icon = true;
                        } else if ("local".equalsIgnoreCase(str)) {
                            item.is_show_overseas_icon = true;
                        } else if ("newyearsupericon".equalsIgnoreCase(str)) {
                            item.is_show_newYearSupericon_icon = true;
                            item.specialPromotionIconType = PromotionType.NEWYEARSUPERICON;

                        } else if ("iconnew".equalsIgnoreCase(str)) {
                            item.is_show_new_icon = true;
                            item.specialPromotionIconType = PromotionType.ICONNEW;
                        } else if ("iconclearance".equalsIgnoreCase(str)) {
                            item.is_show_clearance_icon = true;
                            item.specialPromotionIconType = PromotionType.ICONCLEARANCE;
                        } else if ("iconfire".equalsIgnoreCase(str)) {
                            item.is_show_fire_icon = true;
                            item.specialPromotionIconType = PromotionType.CATCHINGFIRESUPERICON;
                        } else if ("iconlightningsale".equalsIgnoreCase(str)) {
                            item.isShowLightningSaleIcon = true;
                            item.specialPromotionIconType = PromotionType.LIGHTNINGSALESUPERICON;
                        } else if ("cybermondaysupericon".equalsIgnoreCase(str)) {
                            item.isShowDouble11Icon = true;
                            item.specialPromotionIconType = PromotionType.CYBERMONDAYSUPERICON;
                        } else if ("chritmassupericon".equalsIgnoreCase(str)) {
                            item.isChristmasIcon = true;
                            item.specialPromotionIconType = PromotionType.CHRISTMASSUPERICON;
                        } else if ("blackfridaysupericon".equalsIgnoreCase(str)) {
                            item.isBlackFridayIcon = true;
                            item.specialPromotionIconType = PromotionType.BLACKFRIDAYSUPERICON;
                        } else if ("thanksgivingsupericon".equalsIgnoreCase(str)) {
                            item.isThanksGivingIcon = true;
                            item.specialPromotionIconType = PromotionType.THANKSGIVINGSUPERICON;
                        } else if ("supersalesupericon".equalsIgnoreCase(str)) {
                            item.isSuperSaleIcon = true;
                            item.specialPromotionIconType = PromotionType.SUPERSALESUPERICON;
                        }else if ("iconthirtyday".equalsIgnoreCase(str)) {
                            item.is_show_thiry_day_icon = true;
                        }
                        JSONObject specialPromotionIconsUrl = jsonItem.optJSONObject("specialPromotionIconsUrl");  
                        if(specialPromotionIconsUrl != null){    
	                        JSONObject specialPromotionIconUrlObj = specialPromotionIconsUrl.optJSONObject(str);
	                        if(specialPromotionIconUrlObj != null){
	                        	String url = specialPromotionIconUrlObj.optString("app_icon_url");
	                        	item.specialPromotionIconsMap.put(str, url);
	                        }
                        }
                    }
                }

                // Applied last, so group buying takes priority over every icon-derived type.
                if (item.is_group_buying) {
                    item.specialPromotionIconType = PromotionType.GROUPBUYING;
                }
            }
        } catch (Exception e) {

            // Catches everything thrown on the product path, for example getString on a non-string
            // element. The exception is only logged at verbose level, and parsing stops at that
            // point.
            logger.v("" + e.toString());
        }
        return item;
    }

    /**
     * All four conditions must hold. The null checks run first, so EndTime.isLightningOngoing is
     * only called when both time strings exist.
     */
    public boolean isShowProductInfo() {
        return lightningSaleStartTime != null && lightningSaleEndTime != null && isShowLightningSaleIcon &&
                EndTime.isLightningOngoing(lightningSaleStartTime, lightningSaleEndTime);
    }

    public ProductInfo() {
    }

    /**
     * Returns null for a null array. Otherwise it returns one ItemImg per element, in array order.
     */
    public static ArrayList<ItemImg> parserImageList(JSONArray imgArray) {
        if (imgArray == null) {
            return null;
        }
        ArrayList<ItemImg> imgList = new ArrayList<ItemImg>();
        for (int i = 0; i < imgArray.length(); i++) {
            JSONObject imgObj = imgArray.optJSONObject(i);
            ItemImg item = parseImage(imgObj);
            imgList.add(item);
        }
        return imgList;
    }

    /**
     * Reads the JSON key "position" into the field named postion.
     */
    public static ItemImg parseImage(JSONObject imgObj) {
        ItemImg item = new ItemImg();
        item.img_id = imgObj.optString("img_id");
        item.img_url = imgObj.optString("img_url");
        item.postion = imgObj.optInt("position");
        return item;
    }

    /**
     * Returns null for a null array. Each element goes through parseSku with the same unavailable
     * set, so every value in the tree is checked against it.
     */
    public static ArrayList<Sku> parserSkuList(JSONArray skuArray, HashSet<String> unavailble_skus) {

        if (skuArray == null) {

            return null;
        }

        ArrayList<Sku> skuList = new ArrayList<Sku>();

        for (int i = 0; i < skuArray.length(); i++) {
            final JSONObject skuObj = skuArray.optJSONObject(i);
            final Sku sku = parseSku(skuObj, unavailble_skus);
            skuList.add(sku);
        }

        return skuList;
    }

    /**
     * Unlike the list parsers, values and child are always non-null lists: they are empty when the
     * JSON arrays are missing. The custom_* fields are copied as strings.
     */
    public static Sku parseSku(JSONObject skuObj, HashSet<String> unavailble_skus) {
        final Sku sku = new Sku();
        sku.sku_id = skuObj.optString("sku_id");
        sku.parent_id = skuObj.optString("parent_id");
        sku.name = skuObj.optString("name");
        sku.title = skuObj.optString("title");
        sku.mode = skuObj.optString("mode");
        sku.mode_key = skuObj.optString("mode_key");
        sku.allow_blank = skuObj.optString("allow_blank");
        final ArrayList<Value> values = new ArrayList<Value>();
        JSONArray arrayv = skuObj.optJSONArray("values");
        // The null check sits in the loop condition, so a missing "values" array just yields an
        // empty list.
        for (int j = 0; arrayv != null && j < arrayv.length(); j++) {
            final JSONObject valObj = arrayv.optJSONObject(j);
            Value value = parseValue(valObj, unavailble_skus);
            values.add(value);
        }
        sku.values = values;

        final ArrayList<Sku.CustomSku> skuList = new ArrayList<Sku.CustomSku>();
        JSONArray datsArray = skuObj.optJSONArray("child");
        skuObj.optString("child");
        // Each child object is parsed by Sku.parseCustomSku and appended in array order.
        for (int i = 0; datsArray != null && i < datsArray.length(); i++) {
            final JSONObject skuObject = datsArray.optJSONObject(i);
            Sku.CustomSku skuS = Sku.parseCustomSku(skuObject);
            skuList.add(skuS);
        }

        sku.child = skuList;

        sku.custom_name = skuObj.optString("custom_name");
        sku.custom_price = skuObj.optString("custom_price");
        sku.custom_text = skuObj.optString("custom_text");
        sku.custom_img = new Sku.CustomImag(skuObj.optJSONObject("custom_img"));
        return sku;
    }

    /**
     * Copies the value fields as strings, except image_position, which is read as an int. It then
     * checks availability against the set from parseItem.
     */
    public static Value parseValue(JSONObject valObj, HashSet<String> unavailble_skus) {
        final Value value = new Value();
        value.value_id = valObj.optString("value_id");

        value.sku_id = valObj.optString("sku_id");

        value.name = valObj.optString("name");

        value.title = valObj.optString("title");
        value.price = valObj.optString("price");

        value.quantity = valObj.optString("quantity");

        value.image_position = valObj.optInt("image_position");

        // Only runs for a non-empty set. Example: sku_id "12" and value_id "3" build the key
        // "12_3"; if the set contains it, unavailable becomes "true". Otherwise the field keeps
        // its default.
        if (unavailble_skus != null && unavailble_skus.size() > 0) {

            if (unavailble_skus.contains(value.sku_id + "_" + value.value_id)) {

                value.unavailable = "true";

            }

        }

        return value;
    }

    @Override
    public boolean equals(Object o) {
        // Identity is by item_id alone: two products match when the argument has a non-null
        // item_id equal to this one's. All other fields are ignored.
        if (!(o instanceof ProductInfo)) {
            return false;
        }
        ProductInfo good = (ProductInfo) o;
        return good.item_id != null && good.item_id.equals(this.item_id);
    }

    @Override
    public String toString() {
        // Writes eleven fields, each followed by "::", then whichever of the list, grid and
        // gallery shape entries exist. This is the format parseString reads.
        StringBuilder sb = new StringBuilder();
        sb.append(item_name).append("::");
        sb.append(item_id).append("::");
        sb.append(original_price).append("::");
        sb.append(sale_price).append("::");
        sb.append(save_price).append("::");
        sb.append(review_count).append("::");
        sb.append(review_rating).append("::");
        sb.append(favorite_times).append("::");
        sb.append(is_freeshipping).append("::");
        sb.append(item_status).append("::");
        sb.append(currency).append("::");
        if (cateShapeImgs.get("list") != null) sb.append(cateShapeImgs.get("list").toString()).append("::");
        if (cateShapeImgs.get("grid") != null) sb.append(cateShapeImgs.get("grid").toString()).append("::");
        if (cateShapeImgs.get("gallery") != null) sb.append(cateShapeImgs.get("gallery").toString());
        return sb.toString();
    }

    /**
     * Reverses toString. String.split drops trailing empty strings, so a trailing "::" adds no
     * element. Example: "Shoe::A1::10.0::8.0::2.0::5::4::12::true::onsale::USD" gives eleven parts
     * and no shapes.
     */
    public static ProductInfo parseString(String str) {

        final ProductInfo info = new ProductInfo();
        String[] strs = str.split("::");
        // Fewer than eleven parts returns null. Non-numeric text in the number positions makes
        // Double.valueOf or Integer.parseInt throw, and that exception is not caught here.
        if (strs.length < 11) return null;
        info.item_name = strs[0];
        info.item_id = strs[1];
        info.original_price = Double.valueOf(strs[2]);
        info.sale_price = Double.valueOf(strs[3]);
        info.save_price = Double.valueOf(strs[4]);
        info.review_count = Integer.parseInt(strs[5]);
        info.review_rating = Integer.parseInt(strs[6]);
        info.favorite_times = Integer.parseInt(strs[7]);
        info.is_freeshipping = Boolean.parseBoolean(strs[8]);
        info.item_status = strs[9];
        info.currency = strs[10];
        // The extra parts are read in pairs: 13 parts fill list, 15 add grid, 17 add gallery. Any
        // other count leaves cateShapeImgs empty.
        if (strs.length == 17) {
            info.cateShapeImgs.put("list", new CateShapImg(strs[11], strs[12]));
            info.cateShapeImgs.put("grid", new CateShapImg(strs[13], strs[14]));
            info.cateShapeImgs.put("gallery", new CateShapImg(strs[15], strs[16]));
        } else if (strs.length == 15) {
            info.cateShapeImgs.put("list", new CateShapImg(strs[11], strs[12]));
            info.cateShapeImgs.put("grid", new CateShapImg(strs[13], strs[14]));
        } else if (strs.length == 13) {
            info.cateShapeImgs.put("list", new CateShapImg(strs[11], strs[12]));
        }
        return info;
    }

    /**
     * Returns null for a null array. Otherwise it returns one FreeGift per element, in order.
     */
    public static ArrayList<FreeGift> parserGiftList(JSONArray giftArray) {
        if (giftArray == null) {
            return null;
        }
        ArrayList<FreeGift> giftList = new ArrayList<FreeGift>();
        for (int i = 0; i < giftArray.length(); i++) {
            JSONObject giftObj = giftArray.optJSONObject(i);
            FreeGift gift = parserGift(giftObj);
            giftList.add(gift);
        }
        return giftList;
    }

    /**
     * Every gift field, prices and discount included, is copied as a string via optString.
     */
    public static FreeGift parserGift(JSONObject giftObj) {
        FreeGift gift = new FreeGift();
        gift.discount = giftObj.optString("discount");
        gift.is_discount = giftObj.optString("is_discount");
        gift.item_id = giftObj.optString("item_id");
        gift.item_name = giftObj.optString("item_name");
        gift.item_url = giftObj.optString("item_url");
        gift.main_img_url = giftObj.optString("main_img_url");
        gift.original_price = giftObj.optString("original_price");
        gift.sale_price = giftObj.optString("sale_price");
        return gift;
    }

    /**
     * parseItem only assigns the ten icon-driven constants and GROUPBUYING. The remaining
     * constants are not produced anywhere in this class.
     */
    public static enum PromotionType{
    	/*热卖*/
    	CATCHINGFIRESUPERICON,
        /*秒杀*/
    	LIGHTNINGSALESUPERICON,
        /*折扣*/
    	SUPERSALESUPERICON,
        /*新年*/
    	NEWYEARSUPERICON,
        /*圣诞节*/
    	CHRISTMASSUPERICON,
        /*双十一*/
    	CYBERMONDAYSUPERICON,
        /*黑五*/
    	BLACKFRIDAYSUPERICON,
        /*感恩节*/
    	THANKSGIVINGSUPERICON,
        /*清仓*/
    	ICONCLEARANCE,
        /*新品*/
    	ICONNEW,
        /*快速配送*/
    	FASTDELIVERY,
        /*本地发货*/
    	LOCALDELIVERY,
        /*免邮*/
    	FREESHIPPING,
        /*缺货*/
    	OUTOFSTOCK,
        /*首发*/
    	ELITE,
        /*多彩*/
    	MORECOLORICON,
        /*视频*/
    	ICONVIDEODEMO,
        /*可定制icon*/
    	ICONPERSONALIZE,
        /*团购*/
    	GROUPBUYING,
        /*30天无忧*/
    	ICONTHIRTYDAY;
    }
}

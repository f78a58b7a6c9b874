/*
 * Holds favorite products kept on the device, keyed by product id in a concurrent map that is
 * persisted to a properties file in the cache directory. upload sends up to 50 ids in one add
 * request. Each success removes the sent ids from the map and uploads the next batch, until the
 * map is empty. A separate pair of temporary sets tracks pending add and remove marks. The single
 * instance is created lazily on the first getInstance call.
 */
package com.zalleren.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;
import com.zalleren.android.model.ProductInfo;
import com.zalleren.android.request.RequestResultListener;
import com.zalleren.android.request.RequestType;
import com.zalleren.android.request.favorite.FavoriteAddRequest;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ConcurrentHashMap;

public class LocalFavorites implements RequestResultListener {
    private static final ILogger logger = LoggerFactory.getLogger("LocalFavorites");

    private HashSet<String> mTmpAddFavoritesList = new HashSet<String>();
    private HashSet<String> mTmpRemoveFavoritesList = new HashSet<String>();

    private ConcurrentHashMap<String, ProductInfo> mLocalFavoritesList = new ConcurrentHashMap<String, ProductInfo>();
    /**
     * Ids sent in the current add request. onSuccess removes exactly these from the map and then
     * clears the list.
     */
    private ArrayList<String> mRequestingList = new ArrayList<String>();

    private static LocalFavorites mInstance;
    private Context mContext;
    private String mPath;

    private LocalFavorites() {
        mContext = BoxApplication.getInstance();
        File dir = mContext.getCacheDir();
        if (dir != null)
            mPath = dir.getPath() + "/favorites";
    }

    public static LocalFavorites getInstance() {
        if (mInstance == null) {
            mInstance = new LocalFavorites();
        }

        return mInstance;
    }

    /**
     * A pid sits in at most one of the two temporary sets: tmpAdd("p") after tmpRemove("p") moves
     * it to the add set, and the reverse moves it back.
     */
    public void tmpAdd(String pid) {
        if (mTmpRemoveFavoritesList.contains(pid))
            mTmpRemoveFavoritesList.remove(pid);

        mTmpAddFavoritesList.add(pid);
    }

    public void tmpRemove(String pid) {
        if (mTmpAddFavoritesList.contains(pid))
            mTmpAddFavoritesList.remove(pid);

        mTmpRemoveFavoritesList.add(pid);
    }

    public void tmpClear() {
        mTmpAddFavoritesList.clear();
        mTmpRemoveFavoritesList.clear();
    }

    /**
     * Returns the live set, so changes made by the caller affect this state.
     */
    public HashSet<String> getTmpAddFavoritesList() {
        return mTmpAddFavoritesList;
    }

    public HashSet<String> getTmpRemoveFavoritesList() {
        return mTmpRemoveFavoritesList;
    }

    public void upload() {
        // An empty map ends the upload chain that onSuccess starts.
        if (mLocalFavoritesList.size() == 0)
            return;
        Iterator<String> iterator = mLocalFavoritesList.keySet().iterator();
        StringBuilder item_ids = new StringBuilder();
        String key = iterator.next();
        mRequestingList.add(key);
        item_ids.append(key);

        // at most 50 items per request, the first one included
        int i = 1;
        final int num = 50;
        // i is tested before it is raised, so the loop runs while i is 1 to 49 and adds 49 ids to
        // the first one. For example, 120 stored ids go up as batches of 50, 50 and 20.
        while (iterator.hasNext() && i++ < num) {
            key = iterator.next();
            item_ids.append(",").append(key);
            mRequestingList.add(key);
        }

        FavoriteAddRequest addRequest = new FavoriteAddRequest(this);
        addRequest.addItems(item_ids.toString());
    }

    public void add(String pid, ProductInfo productInfo) {
        try {
            // ConcurrentHashMap rejects a null pid or product with NullPointerException. The catch
            // then drops the entry, and the event is not logged.
            mLocalFavoritesList.put(pid, productInfo);
            Track.getSingleton().getAppEventsLogger().logEvent("fb_mobile_add_to_wishlist");
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    public void remove(String pid) {
        mLocalFavoritesList.remove(pid);
    }

    public ProductInfo get(String pid) {
        return mLocalFavoritesList.get(pid);
    }

    public boolean contains(String pid) {
        // Guards the empty id, since a null key would make containsKey throw.
        if (TextUtils.isEmpty(pid) || mLocalFavoritesList == null)
            return false;
        return mLocalFavoritesList.containsKey(pid);
    }

    public List<ProductInfo> getFavoriteList() {
        List<ProductInfo> productInfoList = null;
        int size = mLocalFavoritesList.size();
        // An empty map gives null, not an empty list.
        if (size == 0) {
            productInfoList = null;
        } else {
            productInfoList = new ArrayList<ProductInfo>(size);
            Iterator<Map.Entry<String, ProductInfo>> iterator = mLocalFavoritesList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ProductInfo> entry = iterator.next();
                ProductInfo product = entry.getValue();
                // The listed objects are the stored ones, so clearing is_selected here also resets
                // it in the map.
                product.is_selected = false;
                productInfoList.add(product);
            }
        }

        return productInfoList;
    }

    public ConcurrentHashMap<String, ProductInfo> getFavoriteMap() {
        return mLocalFavoritesList;
    }

    public void load(){
        if(!TextUtils.isEmpty(mPath)) {
            Properties p = FileUtil.readFileProperties(mPath);
            if(p!=null && p.size()!=0){
                parseFavoritesMap(p);
            }
        }
    }

    /**
     * Values are written with ProductInfo.toString and read back with ProductInfo.parseString, so
     * the two formats must stay in step. An empty map writes an empty file over the earlier one.
     */
    public void save(){
        if(!TextUtils.isEmpty(mPath)) {
            Properties p = new Properties();
            Iterator<Map.Entry<String, ProductInfo>> iterator = mLocalFavoritesList.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, ProductInfo> entry = iterator.next();
                ProductInfo info = entry.getValue();
                p.put(entry.getKey(), info.toString());
            }
            FileUtil.writeFileProperties(mPath, p);
        }
    }

    private void parseFavoritesMap(Properties favoritesMap){
        // Merges into the current map without clearing it. A key already present is overwritten,
        // and entries that parseString cannot read are skipped.
        Iterator<Map.Entry<Object, Object>> it = favoritesMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<Object, Object> entry = it.next();
            ProductInfo info = ProductInfo.parseString((String) entry.getValue());
            if(info != null)
                mLocalFavoritesList.put((String) entry.getKey(), info);
        }
    }

    @Override
    public void onSuccess(RequestType what, Object result) {
        switch (what){
            case TYPE_USER_FAVORITE_ADD:
                // Removing the sent ids leaves only those not yet accepted, and the follow-up
                // upload sends the next batch.
                Iterator<String> iterator = mRequestingList.iterator();
                while (iterator.hasNext()){
                    String key = iterator.next();
                    mLocalFavoritesList.remove(key);
                }
                mRequestingList.clear();
                upload();
                break;

            default:logger.d("onSuccess msg:" + what);
        }
    }

    @Override
    public void onFailure(RequestType what, Object result) {
        // On failure the batch stays in the map and mRequestingList is not cleared.
        logger.d("onFailure msg:"+what+",error:"+result);
    }

}

/*
 * Keeps two in-memory logs of item visits, a recent log and a favorites log. Each is a FIFO queue
 * capped at 50 records, where a new record past the cap pushes out the oldest. Both logs render as
 * a JSON array that merges records per item_id into a visit count and the latest time. Only the
 * favorites log is persisted: save writes it to a properties file in the app cache directory, and
 * load replaces the queue from that file. The single instance is created lazily on the first
 * getInstance call.
 */
package com.zalleren.android.util;

import android.content.Context;
import android.text.TextUtils;

import com.zalleren.android.application.BoxApplication;
import com.zalleren.android.log.ILogger;
import com.zalleren.android.log.LoggerFactory;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.Map;
import java.util.Properties;
import java.util.Queue;

public class LatestRecord {
    private static final ILogger logger = LoggerFactory.getLogger("LatestRecord");

    private final int mTotalNum = 50; // 保存最后50条记录
    private final int mRecommendTotalNum = 30;
    private Queue<Record> mRecord;
    private Queue<Object> mRecommendRecord;
    private Queue<Record> mFavRecord;
    private static LatestRecord mLatestRecord;
    private Context mContext;
    private String mPath;

    /**
     * One visit. toString and parseObjFromString form a "::" separated round trip of catId,
     * visitTime, visitDate, times and item_id, in that order.
     */
    private static class Record {
        String catId;
        long visitTime;
        String visitDate;
        int times;
        String item_id;

        public Record() {
        }

        public Record(String cid, String item_id) {
            this.catId = cid;
            this.visitTime = System.currentTimeMillis();
            this.visitDate = new Date(this.visitTime).toString();
            this.times = 1;
            this.item_id = item_id;
            logger.d("new a record item_id " + item_id + " at " + this.visitDate);
        }

        @Override
        public String toString() {
            return catId + "::" + visitTime + "::" + visitDate + "::" + times + "::" + item_id;
        }

        public static Record parseObjFromString(String content) {
            Record r = new Record();
            // A string with fewer than five parts gives null. Extra parts are ignored, and a
            // non-numeric time or count throws NumberFormatException to the caller.
            String[] array = content.split("::");
            if (array.length < 5)
                r = null;
            else {
                r.catId = array[0];
                r.visitTime = Long.valueOf(array[1]);
                r.visitDate = array[2];
                r.times = Integer.valueOf(array[3]);
                r.item_id = array[4];
            }
            return r;
        }
    }

    private LatestRecord() {
        mRecord = new LinkedList<Record>();

        mRecommendRecord = new LinkedList<Object>();

        mFavRecord = new LinkedList<Record>();

        mContext = BoxApplication.getInstance();
        File dir = mContext.getCacheDir();
        // With no cache directory, mPath stays null, and load and save then do nothing.
        if (dir != null)
            mPath = dir.getPath() + "/temp_favorites";
    }

    public static LatestRecord getInstance() {
        if (mLatestRecord == null)
            mLatestRecord = new LatestRecord();
        return mLatestRecord;
    }

    /**
     * Returns false only for a null or empty cid. Otherwise it returns true, even when the add
     * fails and is only logged.
     */
    public boolean record(String cid, String item_id) {
        if (cid == null || cid.length() == 0)
            return false;
        Record r = new Record(cid, item_id);
        try {
            // At 50 records the head is polled first, so the 51st call drops the first record and
            // the size stays 50.
            if (mRecord.size() < mTotalNum) {
                mRecord.add(r);
            } else {
                mRecord.poll();
                mRecord.add(r);
            }
        } catch (IllegalStateException e) {
            logger.w("Item " + cid + " cannot be added at this time due to capacity restrictions");
        } catch (NullPointerException e) {
            logger.w("Item " + cid + " is null");
        }
        return true;
    }

    public boolean recordFav(String cid, String item_id) {
        if (cid == null || cid.length() == 0)
            return false;
        Record r = new Record(cid, item_id);
        try {
            if (mFavRecord.size() < mTotalNum) {
                mFavRecord.add(r);
            } else {
                mFavRecord.poll();
                mFavRecord.add(r);
            }
        } catch (IllegalStateException e) {
            logger.w("Item " + cid + " cannot be added to fav at this time due to capacity restrictions");
        } catch (NullPointerException e) {
            logger.w("Item " + cid + " is null");
        }
        return true;
    }

    @Override
    public String toString() {
        // An empty log gives null, not "[]".
        if (mRecord.isEmpty())
            return null;
        HashMap<String, Record> m = parse();
        Iterator iter = m.values().iterator();
        StringBuffer sb = new StringBuffer("[");
        while (iter.hasNext()) {
            Record r = (Record) iter.next();
            // Each object stores "<visitTime>_<item_id>" under visitTime, e.g. time 1700 and item
            // "a" give "1700_a", and times is left unquoted. Order follows the HashMap, not visit
            // order.
            sb.append(String.format("{\"visitTime\":\"%s\",\"times\":%s,\"catId\":\"%s\"},", r.visitTime + "_" + r.item_id, r.times, r.catId));
        }
        // The map has at least one entry here, so the last character is always a trailing comma,
        // which becomes the closing bracket.
        sb.setCharAt(sb.length() - 1, ']');
        return sb.toString();
    }

    /**
     * Same format as toString, built from the favorites log.
     */
    public String favToString() {
        if (mFavRecord.isEmpty())
            return null;
        HashMap<String, Record> m = parseFav();
        Iterator iter = m.values().iterator();
        StringBuffer sb = new StringBuffer("[");
        while (iter.hasNext()) {
            Record r = (Record) iter.next();
            sb.append(String.format("{\"visitTime\":\"%s\",\"times\":%s,\"catId\":\"%s\"},", r.visitTime + "_" + r.item_id, r.times, r.catId));
        }
        sb.setCharAt(sb.length() - 1, ']');
        return sb.toString();
    }

    /**
     * The map holds copies of the queued Record objects. Merging therefore writes the later
     * visitTime and the raised count into the copy of the first queued record of each item_id.
     */
    private HashMap<String, Record> parse() {
        Record r_new;
        HashMap<String, Record> map = new HashMap<String, Record>();
        Iterator<Record> it = mRecord.iterator();
        while (it.hasNext()) {
            r_new = it.next();
            // Example: records for item "a" at times 10 and 20 give one entry with visitTime 20
            // and times 2. A null item_id groups all such records under the null key.
            if (map.containsKey(r_new.item_id)) {
                Record r = map.get(r_new.item_id);
                r.visitTime = r_new.visitTime;
                r.visitDate = r_new.visitDate;
                ++r.times;
            } else {
                map.put(r_new.item_id, copyOf(r_new));
            }
        }
        return map;
    }

    private HashMap<String, Record> parseFav() {
        Record r_new;
        HashMap<String, Record> map = new HashMap<String, Record>();
        Iterator<Record> it = mFavRecord.iterator();
        while (it.hasNext()) {
            r_new = it.next();
            if (map.containsKey(r_new.item_id)) {
                Record r = map.get(r_new.item_id);
                r.visitTime = r_new.visitTime;
                r.visitDate = r_new.visitDate;
                ++r.times;
            } else {
                map.put(r_new.item_id, copyOf(r_new));
            }
        }
        return map;
    }

    /**
     * Copying keeps the queued records unchanged, so calling toString twice yields the same counts
     * instead of raising them again.
     */
    private static Record copyOf(Record src) {
        Record r = new Record();
        r.catId = src.catId;
        r.visitTime = src.visitTime;
        r.visitDate = src.visitDate;
        r.times = src.times;
        r.item_id = src.item_id;
        return r;
    }


    /**
     * Removes only the first favorite record whose item_id equals pid. Returning right after the
     * removal stops the iteration before the changed queue is walked again. A null pid throws
     * NullPointerException.
     */
    public synchronized void removeFav(String pid){
        Iterator<Record> it = mFavRecord.iterator();
        while (it.hasNext()) {
            Record r_new = it.next();
            if(pid.equals(r_new.item_id)){
                mFavRecord.remove(r_new);
                return;
            }
        }
    }

    public void load(){
        // A missing or empty file leaves the current favorites queue untouched.
        if(!TextUtils.isEmpty(mPath)) {
            Properties p = FileUtil.readFileProperties(mPath);
            if(p!=null && p.size()!=0){
                parseFavoritesMap(p);
            }
        }
    }

    /**
     * Properties are keyed by item_id, so several records for one item collapse to the last one in
     * queue order. An empty queue writes an empty file.
     */
    public void save(){
        if(!TextUtils.isEmpty(mPath)) {
            Properties p = new Properties();
            Iterator it = mFavRecord.iterator();
            while(it.hasNext()){
                Record r = (Record)it.next();
                p.put(r.item_id, r.toString());
            }
            FileUtil.writeFileProperties(mPath, p);
        }
    }

    private void parseFavoritesMap(Properties favoritesMap){
        // Replaces the queue with the file's records. Their order follows the Properties table,
        // not the saved queue order, and entries that cannot be parsed are skipped.
        mFavRecord.clear();
        Iterator<Map.Entry<Object, Object>> it = favoritesMap.entrySet().iterator();
        while(it.hasNext()){
            Map.Entry<Object, Object> entry = it.next();
            Record r = Record.parseObjFromString((String) entry.getValue());
            if(r != null)
                mFavRecord.add(r);
        }
    }

}

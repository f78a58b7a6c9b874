/*
 * Builds a map from country id to that country's zones out of JSON nested as zones, then country
 * id, then zone id to zone name, and hands the map to AppConfigUtil. The JSON comes either from a
 * bundled raw resource or from a string the caller supplies.
 */
package com.zalleren.android.util;

import com.zalleren.android.R;
import com.zalleren.android.model.Zone;
import com.newrelic.agent.android.instrumentation.JSONObjectInstrumentation;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

public class ZonesInitUtil extends ResourceInitUtil {
    
    public void setZoneMap() {
        String zoneStr = loadZoneList();
        parseZoneInfo(zoneStr);
    }
    
    public void setZoneMap(String zoneStr) {
        parseZoneInfo(zoneStr);
    }
    
    private String loadZoneList() {
        InputStream in = AppUtil.getAppContext().getResources().openRawResource(R.raw.zones);
        String data = loadListFile(in);
        
        return data;
    }
    
    private void parseZoneInfo(String str) {
        try {
            JSONObject shippingArea = JSONObjectInstrumentation.init(str);
            
            HashMap<String, ArrayList<Zone>> zones = new HashMap<String, ArrayList<Zone>>();            
            JSONObject zoneObject = shippingArea.optJSONObject("zones");
            
            // A missing zones object makes this line throw, and the exception is caught and
            // printed, so setZoneMap is never reached.
            for(Iterator<String> iterator = zoneObject.keys(); iterator.hasNext();) {
                String countryId = iterator.next();
                
                JSONObject jsonObject = zoneObject.optJSONObject(countryId);
                // Country values that are not objects are skipped; e.g. zones {US: {CA:
                // California}} yields key US mapped to one Zone with id CA, country US and name
                // California.
                if(jsonObject != null) {
                    ArrayList<Zone> zoneList = new ArrayList<Zone>();
                    
                    Iterator<String> it = jsonObject.keys();
                    while(it.hasNext()) {
                        String zoneId = it.next();
                        String zoneName = jsonObject.optString(zoneId);
                        
                        Zone z = new Zone();
                        z.zone_id = zoneId;
                        z.country_id = countryId;
                        z.zone_name = zoneName;
                        zoneList.add(z);
                    }
                    
                    zones.put(countryId, zoneList);
                }                
            }
            // The map is handed over only after every country has been parsed; an exception
            // earlier means nothing is handed over.
            AppConfigUtil.getInstance().setZoneMap(zones);
            
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}

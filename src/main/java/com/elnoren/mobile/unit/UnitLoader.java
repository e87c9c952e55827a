/*
 * Fetches the units under a city or under a parent unit and turns the JSON reply into UnitInfo
 * objects. loadUnits builds the request URL from the city id and pid, fetches it through
 * NetworkUtils2, and passes the text to parseUnits, which reads the "froms" array.
 */
package com.elnoren.mobile.unit;

import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.gartetor.util.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnitLoader {

    /**
     * Either argument may be an empty string. UnitsFragment passes a city id with an empty pid for
     * the first level, and an empty city id with a parent pid for nested levels.
     */
    public List<UnitInfo> loadUnits(String cityId, String pid) {
        String data = NetworkUtils2.getResponseString(ApiUrls.getUnitListUrl(cityId, pid));
        return parseUnits(data);
    }

    /**
     * Returns an empty list, never null, for empty text, bad JSON or a missing array. Missing
     * string keys become empty strings and a missing allowJoin becomes false; loginType and
     * homepageTitle keep their defaults.
     */
    private List<UnitInfo> parseUnits(String data) {
        List<UnitInfo> units = new ArrayList<UnitInfo>();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject obj = new JSONObject(data);
                obj.optInt("fromNums");
                JSONArray citysArray = obj.optJSONArray("froms");
                if (citysArray != null && citysArray.length() > 0) {
                    for (int i = 0, len = citysArray.length(); i < len; i++) {
                        JSONObject unitObj = citysArray.optJSONObject(i);
                        if (unitObj != null) {
                            UnitInfo unit = new UnitInfo();
                            unit.setAllowJoin(unitObj.optBoolean("allowJoin"));
                            unit.setDomain(unitObj.optString("domain"));
                            unit.setDxfid(unitObj.optString("dxfid"));
                            unit.setId(unitObj.optString("id"));
                            unit.setName(unitObj.optString("name"));
                            unit.setPid(unitObj.optString("pid"));
                            unit.setAllianceName(unitObj.optString("allianceName"));
                            units.add(unit);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return units;
    }

}

/*
 * Fetches the city list from the server as one response string and turns it into CityInfo objects.
 * loadCities makes the network call through NetworkUtils2 and hands the text to parseCities, which
 * reads the "citys" array and copies each entry's id and name.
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

public class CityLoader {

    public List<CityInfo> loadCities() {
        String data = NetworkUtils2.getResponseString(ApiUrls.getCityListUrl());
        return parseCities(data);
    }

    /**
     * Never returns null: empty text, malformed JSON or an absent array all yield an empty list.
     * Entries that are not JSON objects are skipped, and a missing id or name becomes an empty
     * string through optString.
     */
    private List<CityInfo> parseCities(String data) {
        List<CityInfo> citys = new ArrayList<CityInfo>();
        if (!TextUtils.isEmpty(data)) {
            try {
                JSONObject obj = new JSONObject(data);
                obj.optInt("cityNums");
                JSONArray citysArray = obj.optJSONArray("citys");
                if (citysArray != null && citysArray.length() > 0) {
                    for (int i = 0, len = citysArray.length(); i < len; i++) {
                        JSONObject cityObj = citysArray.optJSONObject(i);
                        if (cityObj != null) {
                            CityInfo city = new CityInfo();
                            city.setId(cityObj.optString("id"));
                            city.setName(cityObj.optString("name"));
                            citys.add(city);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return citys;
    }

}

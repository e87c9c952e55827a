package com.elnoren.mobile.resource;

import org.json.JSONObject;

/**
 * Reads a resource from the JSON a web page or a download task hands over:
 * {"cataid":..., "cataName":..., "key":..., "content":{...} or "...", "owner":..., "unitId":...,
 * "topsign":0, "order":0, "cfid":-1}. The content is kept as its JSON text.
 */
public class ResourceParser {

    public static Resource parse(JSONObject json) {
        if (json == null) {
            return null;
        }
        Resource resource = new Resource();
        resource.setCataid(json.optString("cataid", null));
        resource.setCataName(json.optString("cataName", null));
        resource.setKey(json.optString("key", null));
        Object content = json.opt("content");
        if (content != null && content != JSONObject.NULL) {
            resource.setContent(content.toString());
        }
        resource.setOwner(json.optString("owner", null));
        resource.setUnitId(json.optString("unitId", null));
        resource.setTopsign(json.optInt("topsign"));
        resource.setOrder(json.optInt("order"));
        resource.setCfid(json.optLong("cfid", -1));
        return resource;
    }
}

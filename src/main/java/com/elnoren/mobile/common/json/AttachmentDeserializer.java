/*
 * Builds an Attachment from JSON by reflection. Each key of the JSON object is matched by exact,
 * case-sensitive name against the fields Attachment declares, and its value is deserialized
 * through the Gson context into that field's type. A JSON string is first re-parsed as JSON text,
 * so an attachment sent as an escaped string is read the same as an embedded object. deserialize
 * only delegates to parseAttachment.
 */
package com.elnoren.mobile.common.json;

import android.text.TextUtils;

import com.elnoren.mobile.group.Attachment;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.lang.reflect.Field;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AttachmentDeserializer implements JsonDeserializer {
    @Override
    public Object deserialize(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        return parseAttachment(json, type, context);
    }

    public Attachment parseAttachment(JsonElement json, Type type, JsonDeserializationContext context) throws JsonParseException {
        if (json.isJsonPrimitive()) {
            JsonParser parser = new JsonParser();
            String jsonStr = json.getAsString();
            json = parser.parse(jsonStr);
            if (json == null) {
                return null;
            }
        }
        // Arrays, JsonNull and non-object primitives that remain after re-parsing give null
        // instead of an exception.
        if(!json.isJsonObject()){
            return null;
        }
        JsonObject jsonObj = json.getAsJsonObject();
        Set<Map.Entry<String, JsonElement>> values = jsonObj.entrySet();
        Attachment att = new Attachment();
        // Only fields declared on Attachment itself are candidates, not inherited ones, and JSON
        // keys with no matching field are skipped.
        Field[] fields = Attachment.class.getDeclaredFields();
        List<Field> rmFields = new ArrayList<>(Arrays.asList(fields));
        // a matched field is removed from the list so it is assigned only once
        for (Map.Entry<String,JsonElement> entry:values) {
            for (int i = 0; i< rmFields.size(); i++) {
                Field field = rmFields.get(i);
                if (TextUtils.equals(entry.getKey(), field.getName())) {
                    JsonElement value = entry.getValue();
                    if (value == null) {
                        break;
                    }
                    // Going through the context applies whatever adapters the calling Gson has
                    // registered for the field's type.
                    Object o = context.deserialize(value, field.getType());
                    field.setAccessible(true);
                    try {
                        // A failed assignment is only logged. The field keeps its default and the
                        // remaining keys are still processed.
                        field.set(att, o);
                    } catch (IllegalAccessException e) {
                        e.printStackTrace();
                    }
                    rmFields.remove(i);
                    break;
                }
            }
        }
        return att;
    }
}

/*
 * Builds a DynamicRecommend by hand from a feed item's JSON object, copying the flat fields first
 * and then letting "content" decide the rest. Missing or JSON-null content leaves every nested
 * model unset. Non-object content is stored as text. Object content is kept both as its JSON text
 * and as one nested model parsed according to the type.
 */
package com.elnoren.mobile.group;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;

/**
 * Reads one recommended feed item. The server sends the payload under "content", and its shape
 * depends on "type" (numbered as in DynamicDataInfo: 1 topic, 2 note, 3 group, 4 shared subject,
 * 5 followed person). An object payload is parsed into the matching nested model; a plain value is
 * kept as the text content.
 */
public class DynamicRecommendTypeAdapter implements JsonDeserializer<DynamicRecommend> {

    public static final int TYPE_TOPIC = 1;
    public static final int TYPE_NOTE = 2;
    public static final int TYPE_GROUP = 3;
    public static final int TYPE_SUBJECT = 4;
    public static final int TYPE_PERSON = 5;

    @Override
    public DynamicRecommend deserialize(JsonElement json, Type typeOfT,
                                        JsonDeserializationContext context) throws JsonParseException {
        JsonObject obj = json.getAsJsonObject();
        DynamicRecommend recommend = new DynamicRecommend();
        // context.deserialize returns null for a missing key, so any absent string field stays
        // null.
        recommend.setUname(context.<String>deserialize(obj.get("uname"), String.class));
        recommend.setTitle(context.<String>deserialize(obj.get("title"), String.class));
        recommend.setType(readInt(context, obj.get("type")));
        recommend.setPuid(readInt(context, obj.get("puid")));
        recommend.setRelationId(context.<String>deserialize(obj.get("relationId"), String.class));

        JsonElement content = obj.get("content");
        if (content == null || content.isJsonNull()) {
            return recommend;
        }
        // Non-object content, such as a plain string, becomes the content text directly, with no
        // nested model.
        if (!content.isJsonObject()) {
            recommend.setContent(context.<String>deserialize(content, String.class));
            return recommend;
        }
        // Raw JSON text is kept for every object payload, so content is filled even for a type the
        // switch does not know.
        recommend.setContent(content.toString());
        switch (recommend.getType()) {
            case TYPE_TOPIC:
                recommend.setDynamicTopic(context.<DynamicTopic>deserialize(content, DynamicTopic.class));
                break;
            case TYPE_NOTE:
                recommend.setDynamicNote(context.<DynamicNote>deserialize(content, DynamicNote.class));
                break;
            case TYPE_GROUP:
                recommend.setDynamicGroup(context.<DynamicGroup>deserialize(content, DynamicGroup.class));
                break;
            case TYPE_SUBJECT:
                recommend.setDynamicSubject(context.<DynamicSubject>deserialize(content, DynamicSubject.class));
                break;
            case TYPE_PERSON:
                recommend.setDynamicPersonInfo(context.<DynamicPersonInfo>deserialize(content, DynamicPersonInfo.class));
                break;
            // An unknown type code keeps only the raw content text set just above.
            default:
                break;
        }
        return recommend;
    }

    /**
     * Missing or JSON-null numbers become 0 instead of null, so the int setters never unbox a
     * null. For example, a missing "type" gives 0, which matches no case and leaves all nested
     * models unset.
     */
    private static int readInt(JsonDeserializationContext context, JsonElement element) {
        Integer value = context.deserialize(element, Integer.class);
        return value == null ? 0 : value;
    }
}

/*
 * Reports the red packet attachments of a newly posted group topic, topic reply or note to the
 * server. Each public method checks its inputs and then starts its own background thread. That
 * thread fills one RedPaperParam describing where the packets were posted and builds a JSON array
 * with one entry per red packet attachment. It posts the array as the multipart field
 * "redpacketAttach" to ApiUrls.getRedPacketAttachUrl(). Nothing is returned to the caller: the
 * server reply is only logged, and failures are printed and dropped.
 */
package com.elnoren.mobile.redpaper;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.AttRedPacket;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.Group;
import com.elnoren.mobile.group.Topic;
import com.elnoren.mobile.group.TopicReply;
import com.elnoren.mobile.note.Note;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.NetworkUtils2;
import com.orhanobut.logger.Logger;

import java.nio.charset.Charset;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds no state; every method is static and fire-and-forget, so callers cannot wait for or
 * observe the upload.
 */
public class RedPaperAttachSender {

    /**
     * Starts one sendForTopic thread per group, so N groups mean N separate requests; groupList
     * itself must not be null, while null groups inside it are skipped by sendForTopic's check.
     */
    public static void sendToGroups(List<Group> groupList, final Topic topic, final List<Attachment> attachments) {
        for (final Group group : groupList) {
            sendForTopic(group, topic, attachments);
        }
    }

    /**
     * Does nothing unless group, topic and a non-empty attachment list are all present; the work
     * runs on a new thread so the blocking post stays off the caller's thread.
     */
    public static void sendForTopic(final Group group, final Topic topic, final List<Attachment> attachments) {
        if ((group != null) && (topic != null) && (attachments != null) && (!attachments.isEmpty())) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    // Built once and serialized into every entry, so all red packets in one call
                    // carry the same location description.
                    RedPaperParam param = new RedPaperParam();
                    param.setSid(group.getId());
                    // Appending "" turns the topic id into a String whatever its numeric type.
                    param.setSid2(topic.getId() + "");
                    param.setName(group.getName());
                    param.setName2(topic.getTitle());
                    // Topic posts and notes are tagged "3", replies "6".
                    param.setStype("3");
                    JSONArray jsonArray = new JSONArray();
                    for (Attachment attachment : attachments) {
                        // 19: red packet attachment
                        if ((attachment != null) && (attachment.getAttachmentType() == 19)
                                && (attachment.getAtt_red_packet() != null)) {
                            try {
                                AttRedPacket attRedPacket = attachment.getAtt_red_packet();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", attRedPacket.getId());
                                // Gson output is stored as a string value, so each entry carries
                                // the param as escaped JSON text inside the object, not as a
                                // nested object.
                                jsonObject.put("attachs", GsonHelper.getInstance().toJson(param));
                                jsonArray.put(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    // No request is made when nothing matched, for example when the list holds
                    // only image attachments.
                    if (jsonArray.length() > 0) {
                        try {
                            String uploadRedPaperAttachUrl = ApiUrls.getRedPacketAttachUrl();
                            MultipartEntity multipartEntity = new MultipartEntity();
                            // UTF-8 keeps non-ASCII titles and reply text intact in the form
                            // field.
                            StringBody attachStringBody = new StringBody(jsonArray.toString(), Charset.forName("UTF-8"));
                            multipartEntity.addPart("redpacketAttach", attachStringBody);
                            // Blocking network call; acceptable only because this runs on the
                            // worker thread.
                            String result = NetworkUtils2.post(uploadRedPaperAttachUrl, multipartEntity);
                            Logger.d(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Same flow as sendForTopic but also requires the reply, whose id and content are added as the
     * third location level.
     */
    public static void sendForReply(final Group group, final Topic topic, final TopicReply reply, final List<Attachment> attachments) {
        if ((group != null) && (topic != null) && (attachments != null) && (!attachments.isEmpty()) && (reply != null)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    RedPaperParam param = new RedPaperParam();
                    param.setSid(group.getId());
                    param.setSid2(topic.getId() + "");
                    param.setSid3(reply.getId() + "");
                    param.setName(group.getName());
                    param.setName3(reply.getContent());
                    // name2 falls back in order: a non-null title; else, if the topic has
                    // attachments, "[红包]" only when the first is type 19, otherwise "[附件]"; else
                    // "[图片]" when content_imgs is non-null; else "[附件]". Example: a null title
                    // with a first attachment of another type gives "[附件]". An empty title "" is
                    // kept as is, since only null is tested.
                    String name2 = "[附件]";
                    if (topic.getTitle() != null) {
                        name2 = topic.getTitle();
                    } else if ((topic.getAttachment() != null) && !topic.getAttachment().isEmpty()) {
                        Attachment attachment = topic.getAttachment().get(0);
                        if (attachment.getAttachmentType() == 19) {
                            name2 = "[红包]";
                        }
                    } else if (topic.getContent_imgs() != null) {
                        name2 = "[图片]";
                    }
                    param.setName2(name2);
                    param.setStype("6");
                    JSONArray jsonArray = new JSONArray();
                    // Same entry building as for topics; every entry shares the reply-level param.
                    for (Attachment attachment : attachments) {
                        if ((attachment != null) && (attachment.getAttachmentType() == 19)
                                && (attachment.getAtt_red_packet() != null)) {
                            try {
                                AttRedPacket attRedPacket = attachment.getAtt_red_packet();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", attRedPacket.getId());
                                jsonObject.put("attachs", GsonHelper.getInstance().toJson(param));
                                jsonArray.put(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (jsonArray.length() > 0) {
                        try {
                            String uploadRedPaperAttachUrl = ApiUrls.getRedPacketAttachUrl();
                            MultipartEntity multipartEntity = new MultipartEntity();
                            StringBody attachStringBody = new StringBody(jsonArray.toString(), Charset.forName("UTF-8"));
                            multipartEntity.addPart("redpacketAttach", attachStringBody);
                            String result = NetworkUtils2.post(uploadRedPaperAttachUrl, multipartEntity);
                            Logger.d(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Notes have one location level: the note's cid and title fill sid and name, while the sid2
     * and name2 fields are never set.
     */
    public static void sendForNote(final Note note, final List<Attachment> attachments) {
        if ((note != null) && (attachments != null) && (!attachments.isEmpty())) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    RedPaperParam param = new RedPaperParam();
                    param.setSid(note.getCid());
                    param.setName(note.getTitle());
                    param.setStype("3");
                    JSONArray jsonArray = new JSONArray();
                    for (Attachment attachment : attachments) {
                        if ((attachment != null) && (attachment.getAttachmentType() == 19)
                                && (attachment.getAtt_red_packet() != null)) {
                            try {
                                AttRedPacket attRedPacket = attachment.getAtt_red_packet();
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("id", attRedPacket.getId());
                                jsonObject.put("attachs", GsonHelper.getInstance().toJson(param));
                                jsonArray.put(jsonObject);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    if (jsonArray.length() > 0) {
                        try {
                            String uploadRedPaperAttachUrl = ApiUrls.getRedPacketAttachUrl();
                            MultipartEntity multipartEntity = new MultipartEntity();
                            StringBody attachStringBody = new StringBody(jsonArray.toString(), Charset.forName("UTF-8"));
                            multipartEntity.addPart("redpacketAttach", attachStringBody);
                            String result = NetworkUtils2.post(uploadRedPaperAttachUrl, multipartEntity);
                            Logger.d(result);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }
    }
}

package com.elnoren.mobile.forward;

import android.app.Activity;

import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.note.AttNote;
import com.elnoren.mobile.note.Note;
import com.elnoren.mobile.resource.Resource;
import com.gartetor.common.GsonHelper;
import com.google.gson.JsonObject;

/**
 * Turns a picked item into the form in which it is handed on (AttachmentPicker sends a list of
 * these as "selectInfo", next to picked resources): a cloud disk file becomes a file resource, a
 * note becomes a note attachment.
 */
public class ForwardManager {

    /** cataid of a file resource, as ResourceSelectorFragment lists files. */
    private static final String CATA_FILE = "100000019";

    /** attachmentType of a note attachment. */
    private static final int ATTACHMENT_TYPE_NOTE = 2;

    private static final ForwardManager instance = new ForwardManager();

    private ForwardManager() {
    }

    public static ForwardManager getInstance() {
        return instance;
    }

    /**
     * A file resource owned by the logged-in user: key the file's object id, content the file as
     * JSON.
     */
    public Resource createFromCloudFile(CloudDiskFile1 file, LoginSession session) {
        Resource resource = new Resource();
        resource.setCataid(CATA_FILE);
        resource.setKey(file.getObjectId());
        resource.setContent(GsonHelper.getGson().toJson(file));
        resource.setOwner(session.getUser().getPuid());
        return resource;
    }

    /**
     * A note attachment carrying the note's cid, notebook, title and text, by the logged-in user.
     */
    public Attachment createFromNote(Note note, Activity activity) {
        JsonObject json = new JsonObject();
        json.addProperty("cid", note.getCid());
        json.addProperty("noteBookCid", note.getNotebookCid());
        json.addProperty("title", note.getTitle());
        json.addProperty("contentTxt", note.getContent());
        json.addProperty("creatorName", LoginSession.getInstance(activity).getUser().getName());
        Attachment attachment = new Attachment();
        attachment.setAttachmentType(ATTACHMENT_TYPE_NOTE);
        attachment.setAtt_note(GsonHelper.getGson().fromJson(json, AttNote.class));
        return attachment;
    }
}

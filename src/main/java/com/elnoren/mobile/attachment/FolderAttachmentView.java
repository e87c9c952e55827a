/*
 * Renders a folder-style attachment card for one of two sources: a notebook carried on the
 * attachment, or a resource folder whose name and share type are parsed from JSON content.
 * bindData picks the source by attachment type and turns it into a NoteBook. It passes that
 * NoteBook to one of two renderers, which set the highlighted name and choose a private or public
 * folder icon from the opened state. Each branch then sets up the remove button from editMode.
 * Every bind with a non-null attachment installs a card click that forwards to itemClickListener.
 */
package com.elnoren.mobile.attachment;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.common.utils.CommonUtils;
import com.elnoren.mobile.R;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.mobile.util.TextHighlighter;

import org.json.JSONException;
import org.json.JSONObject;

public class FolderAttachmentView extends AttachmentView {
    private View containerView;
    public View getRlcontainer() {
        return containerView;
    }
    private ImageView iconView;
    protected TextView nameView;
    private ImageView removeView;
    private Context context;

    public FolderAttachmentView(@NonNull Context context) {
        this(context, null);
    }

    public FolderAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FolderAttachmentView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        // Inflating with attachToRoot true puts the layout's children under this view, so the
        // findViewById lookups below only work after this call.
        LayoutInflater.from(context).inflate(R.layout.attachment_view_folder,this,true);
        this.context = context;
        iconView = (ImageView) findViewById(R.id.ivIcon);
        containerView = findViewById(R.id.rlcontainer);
        nameView = (TextView) findViewById(R.id.tvName);
        removeView = (ImageView) findViewById(R.id.iv_remove);
    }

    @Override
    public void bindData() {
        // A null attachment returns before any view or listener is touched, so whatever an earlier
        // bind showed stays on screen.
        if(attachment==null){
            return;
        }
        //笔记本
        if (attachment.getAttachmentType() ==10 && attachment.getAtt_notebook() != null) {
            setNoteBookData(attachment.getAtt_notebook());
            initRemoveButton();
        }
        //资源
        if(attachment.getAttachmentType()==11&& attachment.getAtt_resource()!=null){
            setResourceFolderData(attachment.getAtt_resource());
            initRemoveButton();
        }

        //防抖动
        this.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // When CommonUtils.isFastClick reports a tap that came too soon after the last
                // one, the tap is dropped and the listener is not called.
                if(!CommonUtils.isFastClick()) {
                    if (itemClickListener!=null) {
                        itemClickListener.onAttachmentClick(attachment);
                    }
                }
            }
        });
    }
    /**
     * editMode 1 shows the remove icon and wires it to removeAttachment. Any other value hides the
     * icon and clears its listener, so a reused view keeps no handler from an earlier bind.
     */
    private void initRemoveButton() {
        if(editMode == 1) {
            removeView.setVisibility(View.VISIBLE);
            removeView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeAttachment();
                }
            });
        } else {
            removeView.setVisibility(View.GONE);
            removeView.setOnClickListener(null);
        }
    }

    /**
     * setTop(0) is applied to the NoteBook object taken from the attachment itself, so the change
     * stays on that object after rendering.
     */
    private void setNoteBookData(NoteBook book) {
        book.setTop(0);
        setNoteBook(book);
    }

    /**
     * Here only opened state 0 gets the private icon. Every other value, including 1 to 3 and
     * anything outside that range, ends with the public icon.
     */
    private void setNoteBook(NoteBook book) {
        TextHighlighter.setHighlightedText(nameView, book.getName());
        int imgId = R.drawable.icon_att_public_folder;
        if (book.getOpenedState() == 0) {
            imgId = R.drawable.icon_att_folder_private;
        } else {
            if (book.getOpenedState() == 1 || book.getOpenedState() == 2 ||
                    book.getOpenedState() == 3) {
                imgId = R.drawable.icon_att_public_folder;
            }else{
                imgId = R.drawable.icon_att_public_folder;
            }
        }
        // When isShowIcon is false the icon is hidden whatever the opened state, and the computed
        // imgId goes unused.
        if (!book.isShowIcon()) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(imgId);
        }
    }

    /**
     * The rule here differs from setNoteBook: only opened state 2 maps to the private icon. For
     * example, the default -1 from setResourceFolderData maps to the public icon.
     */
    private void setResourceNoteBook(NoteBook book) {
        TextHighlighter.setHighlightedText(nameView, book.getName());
        int imgId = R.drawable.icon_att_public_folder;
        if (book.getOpenedState() == 1) {
            imgId = R.drawable.icon_att_public_folder;
        } else if (book.getOpenedState() == 2) {
            imgId = R.drawable.icon_att_folder_private;
        } else if (book.getOpenedState() == 3) {
            imgId = R.drawable.icon_att_public_folder;
        }else{
            imgId = R.drawable.icon_att_public_folder;
        }
        if (!book.isShowIcon()) {
            iconView.setVisibility(View.GONE);
        } else {
            iconView.setVisibility(View.VISIBLE);
            iconView.setImageResource(imgId);
        }
    }

    /**
     * Builds a throwaway NoteBook from the resource content, reading the name from "folderName"
     * and the opened state from "shareType".
     */
    private void setResourceFolderData(AttResource resource) {
        NoteBook book = new NoteBook();
        // The -1 default survives only when parsing fails, which gives the public icon.
        book.setOpenedState(-1);
        try {
            JSONObject jsonObject = new JSONObject(resource.getContent());
            book.setName(jsonObject.optString("folderName"));
            // optInt returns 0 when "shareType" is absent, and 0 also maps to the public icon in
            // setResourceNoteBook.
            book.setOpenedState(jsonObject.optInt("shareType"));
        } catch (JSONException e) {
            // On a parse failure the error is only logged. The name stays unset and rendering
            // still goes ahead with the defaults.
            e.printStackTrace();
        }
        setResourceNoteBook(book);
    }
}

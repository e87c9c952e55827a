/*
 * Shows a notebook-folder attachment card inside a ViewAttachment container, either for a notebook
 * attachment (type code 10) or for a resource attachment (type code 11) whose JSON content names a
 * folder. The constructors inflate the card and bind its child views once. setAttachment then
 * resets the card and routes to bindNoteBook or bindResource. Each of these fills the name and
 * icon and, when clickable, installs a click that opens the folder and a long press that is
 * forwarded to the inherited contentLongClickListener. init is a separate step that recolors the
 * card for the current night mode.
 */
package com.elnoren.mobile.note.widget;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.group.Attachment;
import com.elnoren.mobile.group.ViewAttachment;
import com.elnoren.mobile.note.NoteBook;
import com.elnoren.mobile.note.ui.ShareNoteListActivity;
import com.elnoren.mobile.resource.AttResource;
import com.elnoren.mobile.resource.ui.ResourceSelectorFragment;
import com.elnoren.mobile.main.NightModeManager;
import com.elnoren.mobile.util.TextHighlighter;
import com.gartetor.util.DisplayUtils;
import com.gartetor.image.loader.ImageLoader2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 笔记本
 */
public class NoteBookAttachmentView extends ViewAttachment {
    protected TextView nameView;
    private Context context;
    private LayoutInflater inflater;

    // 附件view
    private ImageView iconView;
    private ImageLoader2 imageLoader = ImageLoader2.getInstance();
    private View rlContainer;

    /**
     * Returns the bordered container looked up in bindViews, which both constructors reach through
     * initView.
     */
    public View getRlcontainer() {
        return rlContainer;
    }

    public NoteBookAttachmentView(Context context) {
        super(context);
        initView(context);
    }

    public NoteBookAttachmentView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    /**
     * The layout is inflated with a null root, so the root's own layout_ attributes are ignored.
     * The card instead gets the MATCH_PARENT width and WRAP_CONTENT height passed to addView, plus
     * a minimum height of 70dp converted to pixels by DisplayUtils.dip2px.
     */
    private void initView(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // 附件布局
        contentView = inflater.inflate(R.layout.view_attachment_folder, null);
        contentView.setMinimumHeight(DisplayUtils.dip2px(this.context, 70F));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        addView(contentView, params);
        bindViews(contentView);
    }


    private void bindViews(View view) {
        // 附件View
        iconView = (ImageView) view.findViewById(R.id.ivIcon);
        rlContainer = view.findViewById(R.id.rlcontainer);
        nameView = (TextView) findViewById(R.id.tvName);
    }


    @Override
    public void setAttachment(Attachment attachment, boolean clickable) {

        // Each bind starts from a visible card with no handlers. This keeps a reused view from
        // holding handlers from an earlier bind when the new attachment is not clickable.
        contentView.setVisibility(View.VISIBLE);
        contentView.setOnClickListener(null);
        contentView.setOnLongClickListener(null);
        if (attachment != null) {
            // Type code 10 needs a non-null notebook and type code 11 needs a non-null resource.
            // Any other combination, including a null attachment, falls through to the hidden
            // state below.
            if (attachment.getAttachmentType() == 10 &&
                    attachment.getAtt_notebook() != null) {
                bindNoteBook(attachment.getAtt_notebook(), clickable);
                return;
            } else if (attachment.getAttachmentType() == 11 &&
                    attachment.getAtt_resource() != null) {
                bindResource(attachment.getAtt_resource(), clickable);
                return;
            }
        }
        // Visibility is set back to VISIBLE at the start of each call, so a reused view that was
        // hidden once is shown again when a valid attachment is bound.
        contentView.setVisibility(View.GONE);
        contentView.setOnClickListener(null);
        contentView.setOnLongClickListener(null);
    }

    public void init() {
        // Not called by the constructors, so the card keeps its layout colors until a caller runs
        // this. Each resource id passes through NightModeManager, which picks the variant for the
        // current mode.
        rlContainer.setBackgroundResource(NightModeManager.getDrawableId(context, R.drawable.bg_circle_border_ff0099ff));
        contentView.setBackgroundResource(NightModeManager.getDrawableId(context, R.drawable.background));
        nameView.setTextColor(NightModeManager.getColor(context, R.color.CommentTextColor));
    }

    private void bindNoteBook(final NoteBook book, boolean clickable) {
        book.setTop(0);

        setNoteBook(book);
        if (clickable) {
            contentView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getContext(), ShareNoteListActivity.class);
                    intent.putExtra("noteBookCid", book.getCid()); // 该文件夹的Cid
                    intent.putExtra("noteBookName", book.getName());
                    getContext().startActivity(intent);
                }
            });

            // Returning true consumes the long press, so the click listener does not also fire
            // after it. It returns true even when no listener is attached.
            contentView.setOnLongClickListener(new View.OnLongClickListener() {

                @Override
                public boolean onLongClick(View v) {
                    if (contentLongClickListener != null) {
                        contentLongClickListener.onContentLongClick();
                    }
                    return true;
                }
            });
        }
    }

    private void setNoteBook(NoteBook book) {
            TextHighlighter.setHighlightedText(nameView, book.getName());
            // Only an opened state of 0 switches to the private-folder icon. Every other value,
            // including 1 to 4, keeps the public-folder default.
            int type = book.getOpenedState();
            int iconId = R.drawable.icon_att_public_folder;
            if (type == 0) {
                iconId = R.drawable.icon_att_folder_private;
        } else if (book.getOpenedState() == 1 || book.getOpenedState() == 2 || book.getOpenedState() == 3) {
            } else if (book.getOpenedState() == 4) {

            }
            if (!book.isShowIcon()) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(iconId);
            }
        }

        private void setResourceNoteBook(NoteBook book) {
            TextHighlighter.setHighlightedText(nameView, book.getName());
            int type = book.getOpenedState();
            int iconId = R.drawable.icon_att_public_folder;
            // Resource folders map states differently from setNoteBook: here only state 2 gives
            // the private icon. The -1 that bindResource leaves when parsing fails keeps the
            // public icon.
            if (type == 1) {

            } else if (book.getOpenedState() == 2) {
                iconId = R.drawable.icon_att_folder_private;
        } else if (book.getOpenedState() == 3) {

            } else if (book.getOpenedState() == 4) {
            }
            if (!book.isShowIcon()) {
                iconView.setVisibility(View.GONE);
            } else {
                iconView.setVisibility(View.VISIBLE);
                iconView.setImageResource(iconId);
            }
        }


        private void bindResource(final AttResource object, boolean clickable) {
            // A temporary NoteBook carries the folder data from the resource's JSON into
            // setResourceNoteBook and is used only for display. On JSONException the name stays
            // unset and the state stays -1. With valid JSON, a missing folderName gives an empty
            // string and a missing shareType gives 0, through optString and optInt.
            NoteBook book = new NoteBook();
            book.setOpenedState(-1); // 默认
            try {
                JSONObject jo = new JSONObject(object.getContent());
                String name = jo.optString("folderName");
                int shareType = jo.optInt("shareType");
                book.setName(name);
                book.setOpenedState(shareType);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            setResourceNoteBook(book);
            if (clickable) {
                contentView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // createOpenIntent may return null, in which case the tap does nothing.
                        Intent intent = ResourceSelectorFragment.createOpenIntent(getContext(), object);
                        if (intent != null) {
                            getContext().startActivity(intent);
                        }
                    }
                });

                contentView.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        if (contentLongClickListener != null) {
                            contentLongClickListener.onContentLongClick();
                        }
                        return true;
                    }
                });
            }
        }
    }

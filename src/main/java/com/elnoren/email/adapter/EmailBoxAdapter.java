/*
 * Binds a list of Email objects to the rows of a mailbox list, one row per message. Each row shows
 * the subject, a sender or recipient name, a preview, a relative time, and marks for unread,
 * replied, attachment and star. The constructor reads the sent and draft folder names from the
 * "spConfigInfo" preferences once. getView compares the adapter's folderName against those names
 * to decide whether the unread dot may appear and whether the name column shows the first
 * recipient instead of the sender. Row views are reused through a holder kept in each view's tag,
 * so each bind overwrites views that may still show an earlier message.
 */
package com.elnoren.email.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.Email;
import com.elnoren.email.enums.SwipeMenuType;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.DateUtils2;
import com.elnoren.email.utils.PrefUtils;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.StringUtils2;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class EmailBoxAdapter extends BaseAdapter {
    private Context context;
    /**
     * The backing list is held by reference and may be null, in which case getCount reports zero
     * rows.
     */
    private List<Email> emails;
    private String folderName;
    private Map<Integer, EmailBoxViewHolder> viewHolders = new HashMap<>();
    private PrefUtils prefs;
    private String sentFolderName;
    private String draftFolderName;

    public EmailBoxAdapter(Context context, List<Email> emails, String folderName) {
        this.context = context;
        this.emails = emails;
        this.folderName = folderName;
        // Both folder names are read only here, so later preference changes are not seen by an
        // existing adapter.
        prefs = new PrefUtils(context, "spConfigInfo");
        sentFolderName = prefs.getString("sp_sent_folder_name");
        draftFolderName = prefs.getString("sp_draft_folder_name");
    }

    @Override
    public int getCount() {
        return emails == null ? 0 : emails.size();
    }

    @Override
    public Object getItem(int position) {
        // Positions outside 0..size-1 give null instead of throwing; with 3 emails, position 3
        // returns null.
        return (position >= 0 && position <= emails.size() - 1) ? emails
                .get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Uses the same bounds check as getItem; an out-of-range position gives a null email,
        // which maps to the READ type.
        Email email = (position >= 0 && position <= emails.size() - 1) ? emails
                .get(position) : null;
        // Seen messages map to the UNREAD swipe-menu type, and unseen or null ones map to READ.
        // The framework expects view type values in the range 0..getViewTypeCount()-1.
        return email != null && email.isSeen() ? SwipeMenuType.UNREAD.getType() : SwipeMenuType.READ.getType();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        EmailBoxViewHolder viewHolder;
        // On a first-use row, inflate the layout, look up each child once and store them in the
        // tag, so recycled rows skip the lookups.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(
                    R.layout.item_email_boxes, null);
            viewHolder = new EmailBoxViewHolder();
            viewHolder.unreadDot = (TextView) convertView
                    .findViewById(R.id.receiver_iv_blue);
            viewHolder.subjectView = (TextView) convertView
                    .findViewById(R.id.receiver_email_subject);
            viewHolder.senderView = (TextView) convertView
                    .findViewById(R.id.receiver_sendName);
            viewHolder.contentView = (TextView) convertView
                    .findViewById(R.id.receiver_content);
            viewHolder.timeView = (TextView) convertView
                    .findViewById(R.id.receiver_time);
            viewHolder.attachIcon = (ImageView) convertView
                    .findViewById(R.id.receiver_file);
            viewHolder.starIcon = (ImageView) convertView
                    .findViewById(R.id.star_email);
            viewHolder.replyIcon = (ImageView) convertView
                    .findViewById(R.id.reply_sign_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (EmailBoxViewHolder) convertView.getTag();
        }

        // Binding happens only when CollectionUtils reports the list non-empty; otherwise the row
        // is returned as it was.
        if (!CollectionUtils.isEmpty(this.emails)) {
            viewHolders.put(position, viewHolder);
            Email email = emails.get(position);
            boolean isSeen = email.isSeen();
            boolean replysign = email.isReplysign();
            // A read message hides the dot with GONE if it was replied to, which collapses its
            // space, and with INVISIBLE if not, which keeps its space. An unread message shows the
            // dot only outside the sent and draft folders, and that comparison ignores case.
            if (replysign) {
                if (isSeen) {
                    viewHolder.unreadDot.setVisibility(View.GONE);
                } else if (!folderName.equalsIgnoreCase(sentFolderName) && !folderName.equalsIgnoreCase(draftFolderName)) {
                    viewHolder.unreadDot.setVisibility(View.VISIBLE);
                }
                viewHolder.replyIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.replyIcon.setVisibility(View.GONE);
                if (isSeen) {
                    viewHolder.unreadDot.setVisibility(View.INVISIBLE);
                } else if (!folderName.equalsIgnoreCase(sentFolderName) && !folderName.equalsIgnoreCase(draftFolderName)) {
                    viewHolder.unreadDot.setVisibility(View.VISIBLE);
                }
            }
            // A null or empty subject falls back to a localized placeholder string.
            viewHolder.subjectView.setText(TextUtils.isEmpty(email.getSubject()) ? ResourceUtils.getString5(context, R.string.email_no_subject) : email.getSubject());
            // This folder match is case-sensitive, unlike the unread-dot checks above. In the sent
            // folder the name column shows the first To address.
            if (folderName.equals(sentFolderName)) {
                // The name is cleared first, so a recycled row with no recipients shows nothing. A
                // recipient such as "name@host" is cut to "name", the part before the first "@".
                String senderAddr = "";
                viewHolder.senderView.setText(senderAddr);
                if (email.getTo() != null && email.getTo().length > 0) {
                    senderAddr = email.getTo() == null ? "" : (email.getTo().length > 0 ? email
                            .getTo()[0].getAddress() : "");
                    if (!StringUtils2.isEmpty(senderAddr)
                            && senderAddr.contains("@")) {
                        viewHolder.senderView.setText(senderAddr.substring(0,
                                senderAddr.indexOf("@")));
                    }
                }
            } else {
                // Outside the sent folder the sender's personal name is preferred over the
                // address. Either value is cut before its first "@" only when it contains one.
                String senderAddr = "";
                if(email.getFrom() != null){
                    if(email.getFrom().getPersonal() != null) {
                        senderAddr = email.getFrom().getPersonal();
                    }else{
                        senderAddr = email.getFrom().getAddress();
                    }
                }
                if (!StringUtils2.isEmpty(senderAddr) && senderAddr.contains("@")) {
                    viewHolder.senderView.setText(senderAddr.substring(0, senderAddr.indexOf("@")));
                } else {
                    viewHolder.senderView.setText(senderAddr);
                }
            }
            // Envelope-only messages show an empty preview and never a star, but still show the
            // attachment mark.
            if (email.isEnvelope()) {
                viewHolder.contentView.setText("");
                viewHolder.attachIcon.setVisibility(email.isHasAttachment() ? View.VISIBLE : View.GONE);
                viewHolder.starIcon.setVisibility(View.GONE);
            } else {
                // Full messages show their text content, or a localized placeholder when it is
                // null or empty.
                if (email.getTextContent() == null || email.getTextContent().length() == 0) {
                    viewHolder.contentView.setText(ResourceUtils.getString5(context, R.string.email_no_text_content));
                } else {
                    viewHolder.contentView.setText(email.getTextContent());
                }
                viewHolder.attachIcon.setVisibility(email.isHasAttachment() ? View.VISIBLE : View.GONE);
                viewHolder.starIcon.setVisibility(email.isStar() ? View.VISIBLE : View.GONE);
            }
            viewHolder.timeView.setText(DateUtils2.formatRelativeTime(email.getSentdate()));
        }
        return convertView;
    }

    private static class EmailBoxViewHolder {
        private TextView unreadDot;
        private TextView subjectView;
        private TextView senderView;
        private TextView contentView;
        private TextView timeView;
        private ImageView attachIcon;
        private ImageView starIcon;
        private ImageView replyIcon;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types, matching the READ and UNREAD values returned by getItemViewType.
        return 2;
    }
}

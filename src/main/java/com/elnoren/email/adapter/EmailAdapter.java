/*
 * List adapter for a folder's emails that draws each row's unread dot, reply icon, subject,
 * sender, preview, attachment and star icons, and the relative send time. The sent and draft
 * folder names are read once from preferences at construction and compared with folderName to
 * decide whose address to show and whether unseen mail gets a dot. getView binds rows and records
 * in viewHolders which holder shows which position. updateEmailView then uses that map to refresh
 * one visible row from a newer Email without a full redraw. Rows report one of two view types by
 * their seen flag.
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
import com.elnoren.email.utils.DateUtils2;
import com.elnoren.email.utils.PrefUtils;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.StringUtils2;
import com.elnoren.email.utils.CollectionUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * @desc 邮件列表适配器
 */
public class EmailAdapter extends BaseAdapter{

    private Context context;
    private List<Email> emails;
    /**
     * Compared case-insensitively with the sent and draft names for the unread dot, but with
     * case-sensitive equals when choosing the sender; it must not be null, as both comparisons
     * call methods on it.
     */
    private String folderName;
    /**
     * Maps each position to the holder that last bound it, so updateEmailView can change a visible
     * row in place. A reused holder is removed from its old position first.
     */
    private Map<Integer,EmailBoxViewHolder> viewHolders = new HashMap<>();

    private PrefUtils prefs;
    private String sentFolderName;
    private String draftFolderName;

    private static class EmailBoxViewHolder{
        private TextView unreadDot;
        private TextView subjectView;
        private TextView senderView;
        private TextView contentView;
        private TextView timeView;
        private ImageView starIcon;
        private ImageView replyIcon;
        private ImageView attachmentIcon;
    }

    public EmailAdapter(Context context, List<Email> emails, String folderName){
        this.context = context;
        this.emails = emails;
        this.folderName = folderName;

        prefs = new PrefUtils(context,"spConfigInfo");

        sentFolderName = prefs.getString("sp_sent_folder_name");
        draftFolderName = prefs.getString("sp_draft_folder_name");
    }

    public void setEmails(List<Email> emails){
        this.emails = emails;
    }

    @Override
    public int getCount() {
        return emails == null ?  0 :emails.size();
    }

    @Override
    public Object getItem(int position) {
        if(position>=0 && position<=emails.size()-1){
            return emails.get(position);
        }else{
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of values getItemViewType can return: two, one for seen emails and
        // one for all others.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        Email email;
        if(position >=0 && position<=emails.size()-1) {
            email = emails.get(position);
        }else {
            email = null;
        }
        // Seen emails return SwipeMenuType.UNREAD's type; unseen emails and out-of-range positions
        // return READ's.
        if (email != null && email.isSeen()){
            return SwipeMenuType.UNREAD.getType();
        }else {
            return SwipeMenuType.READ.getType();
        }
    }

    /**
     * Refreshes the preview, attachment and star icons, unread dot and reply icon of the row
     * recorded for targetIndex, leaving subject, sender and time alone. A -1 index, a null email
     * or a position with no bound holder does nothing.
     */
    public void updateEmailView(int targetIndex,Email email) {
        if ( email != null && targetIndex != -1) {
            EmailBoxViewHolder viewHolder = viewHolders.get(targetIndex);
            if(viewHolder == null){
                return;
            }
            String email_subject = email.getSubject();
            String viewHolder_subject = viewHolder.subjectView.getText().toString();

            // A holder may have been reused for another email: when both subjects are non-empty
            // and differ, the row is left alone, while an empty subject on either side skips this
            // check.
            if (!StringUtils2.isEmpty(email_subject) && !StringUtils2.isEmpty(viewHolder_subject)&& !viewHolder_subject.equals(email_subject)) {
                return;
            }
            if(email.getTextContent() != null && email.getTextContent().length() != 0){
                viewHolder.contentView.setText(email.getTextContent());
            }else {
                viewHolder.contentView.setText(ResourceUtils.getString5(context, R.string.email_no_text_content));
            }

            //更新附件以及星标信息
            viewHolder.attachmentIcon.setVisibility(email.isHasAttachment()?View.VISIBLE:View.GONE);
            viewHolder.starIcon.setVisibility(email.isStar()?View.VISIBLE:View.GONE);

            //更新状态信息：是否已读，是否已回复
            boolean seen = emails.get(targetIndex).isSeen();
            boolean replysign = emails.get(targetIndex).isReplysign();

            // Seen mail hides the dot, GONE when replied and INVISIBLE otherwise; unseen mail
            // shows it except in the sent and draft folders, where the dot's visibility is not
            // touched. getView applies the same rules.
            if(replysign) {
                if (seen) {
                    viewHolder.unreadDot.setVisibility(View.GONE);
                } else {
                    if(!folderName.equalsIgnoreCase(sentFolderName)
                            && !folderName.equalsIgnoreCase(draftFolderName)) {
                        viewHolder.unreadDot.setVisibility(View.VISIBLE);
                    }
                }
                viewHolder.replyIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.replyIcon.setVisibility(View.GONE);
                if (seen) {
                    viewHolder.unreadDot.setVisibility(View.INVISIBLE);
                } else {
                    if(!folderName.equalsIgnoreCase(sentFolderName)
                            && !folderName.equalsIgnoreCase(draftFolderName)) {
                        viewHolder.unreadDot.setVisibility(View.VISIBLE);
                    }
                }
            }
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        EmailBoxViewHolder viewHolder;
        //新建一个viewHolder
        if(convertView == null) {
            convertView =  LayoutInflater.from(context).inflate(R.layout.item_email_boxes, null);
            viewHolder = new EmailBoxViewHolder();
            viewHolder.unreadDot = (TextView)convertView.findViewById(R.id.receiver_iv_blue);
            viewHolder.subjectView = (TextView)convertView.findViewById(R.id.receiver_email_subject);
            viewHolder.senderView = (TextView)convertView.findViewById(R.id.receiver_sendName);
            viewHolder.contentView = (TextView)convertView.findViewById(R.id.receiver_content);
            viewHolder.timeView = (TextView)convertView.findViewById(R.id.receiver_time);
            viewHolder.attachmentIcon = (ImageView)convertView.findViewById(R.id.receiver_file);
            viewHolder.starIcon = (ImageView)convertView.findViewById(R.id.star_email);
            viewHolder.replyIcon = (ImageView)convertView.findViewById(R.id.reply_sign_iv);
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (EmailBoxViewHolder) convertView.getTag();
        }

        //设置其中的数据
        if (!CollectionUtils.isEmpty(emails)) {
            // A recycled holder may still be mapped to the position it showed before; removing
            // that entry first keeps each holder under one position, so updateEmailView never
            // edits a row that now shows another email. Example: a holder moves from 3 to 12, the
            // entry for 3 goes and 12 points to it.
            viewHolders.values().remove(viewHolder);
            viewHolders.put(position,viewHolder);
            // Assumes position is within emails; getView is only called for positions below
            // getCount.
            Email email = emails.get(position);
            boolean seen = email.isSeen();
            boolean replysign = email.isReplysign();
            //未读或者已回复的状态显示
            if(replysign) {
                if (seen) {
                    viewHolder.unreadDot.setVisibility(View.GONE);
                } else {
                    if(!folderName.equalsIgnoreCase(sentFolderName)
                            && !folderName.equalsIgnoreCase(draftFolderName)) {
                        viewHolder.unreadDot.setVisibility(View.VISIBLE);
                    }
                }
                viewHolder.replyIcon.setVisibility(View.VISIBLE);
            } else {
                viewHolder.replyIcon.setVisibility(View.GONE);
                if (seen) {
                    viewHolder.unreadDot.setVisibility(View.INVISIBLE);
                } else {
                    if(!folderName.equalsIgnoreCase(sentFolderName)
                            && !folderName.equalsIgnoreCase(draftFolderName)) {
                        viewHolder.unreadDot.setVisibility(View.VISIBLE);
                    }
                }
            }

            //邮件主题信息
            String from = TextUtils.isEmpty(email.getSubject()) ?
                    ResourceUtils.getString5(context, R.string.email_no_subject): email.getSubject();
            // A null or empty subject shows the email_no_subject string instead.
            viewHolder.subjectView.setText(from);


            //sender
            String sender = "";
            // In the sent folder the row names the first To recipient; elsewhere it names the
            // sender's personal name, or the address when that is null. An empty To array or a
            // null From leaves the name empty.
            if(folderName.equals(sentFolderName)) {
                if(email.getTo() != null) {
                    sender = email.getTo() == null  ? ""  :email.getTo().length <=0 ? "": email.getTo()[0].getAddress();
                }
                if(!StringUtils2.isEmpty(sender) && sender.contains("@")){
                    // Only the part before the first "@" is shown, so "name@host" becomes "name";
                    // a personal name without "@" is shown whole.
                    String showName = sender.substring(0,sender.indexOf("@"));
                    viewHolder.senderView.setText(showName);
                } else {
                    viewHolder.senderView.setText(sender);
                }
            } else{
                if(email.getFrom() != null){
                    sender = email.getFrom().getPersonal() != null ? email.getFrom().getPersonal() : email.getFrom().getAddress();
                }
                if(!StringUtils2.isEmpty(sender) && sender.contains("@")){
                    String showName = sender.substring(0,sender.indexOf("@"));
                    viewHolder.senderView.setText(showName);
                } else {
                    viewHolder.senderView.setText(sender);
                }
            }

            // Emails flagged as envelopes show an empty preview and never show the star, since
            // both branches of the star test give GONE.
            if(email.isEnvelope()) {
                viewHolder.contentView.setText("");
                viewHolder.attachmentIcon.setVisibility(email.isHasAttachment()? View.VISIBLE:View.GONE);
                viewHolder.starIcon.setVisibility(email.isStar() == true ? View.GONE:View.GONE);
            }
            else{
                // Other rows show the text content or, when it is null or empty, the
                // email_no_text_content string.
                if(email.getTextContent() != null && email.getTextContent().length() !=0){
                    viewHolder.contentView.setText(email.getTextContent());
                }else {
                    viewHolder.contentView.setText(ResourceUtils.getString5(context, R.string.email_no_text_content));
                }
                viewHolder.attachmentIcon.setVisibility(email.isHasAttachment()?View.VISIBLE:View.GONE);
                viewHolder.starIcon.setVisibility(email.isStar() == true ? View.VISIBLE:View.GONE);
            }


            // Set on every bind from the send date through DateUtils2.formatRelativeTime.
            viewHolder.timeView.setText(DateUtils2.formatRelativeTime(email.getSentdate()));
        }
        return convertView;
    }
}

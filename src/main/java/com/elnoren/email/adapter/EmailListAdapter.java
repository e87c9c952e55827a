package com.elnoren.email.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.bean.Email;
import com.elnoren.email.utils.DateUtils2;
import com.elnoren.email.utils.PrefUtils;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.StringUtils2;
import com.elnoren.email.utils.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @desc 邮件列表适配器
 */
public class EmailListAdapter extends ItemListAdapter<Email>{

    private String folderName;
    private PrefUtils prefs;
    private String sentFolderName;
    private String draftFolderName;
    /**
     * Kept up to date by toggleSelect, selectAll and deselectAll; markSelected changes each item's
     * flag but leaves this list as it is.
     */
    private List<Email> selectedEmails = new ArrayList<Email>();

    public List<Email> getSelectedEmails() {
        return selectedEmails;
    }

    private class EmailViewHolder{
        private TextView unreadDot;
        private TextView subjectView;
        private TextView senderView;
        private TextView contentView;
        private TextView timeView;
        private ImageView starIcon;
        private ImageView replyIcon;
        private ImageView attachmentIcon;
        private ImageView selectIcon;
    }

    public EmailListAdapter(Context context, String folderName) {
        super(context);
        this.folderName = folderName;

        // Sent and draft folder names are read once here, so a later change to these preferences
        // is not seen by this adapter.
        prefs = new PrefUtils(context, "spConfigInfo");

        //已发送与草稿箱文件夹名
        sentFolderName = prefs.getString("sp_sent_folder_name");
        draftFolderName = prefs.getString("sp_draft_folder_name");
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        EmailViewHolder viewHolder;
        //新建一个viewHolder
        if(convertView == null) {
            viewHolder = new EmailViewHolder();
            // Inflated with a null parent, so the layout params from the root of the row layout
            // are not applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_batch_edit_email, null);
            viewHolder.unreadDot = (TextView)convertView.findViewById(R.id.receiver_iv_blue);
            viewHolder.selectIcon = (ImageView) convertView.findViewById(R.id.email_select);
            viewHolder.subjectView = (TextView)convertView.findViewById(R.id.receiver_email_subject);
            viewHolder.senderView = (TextView)convertView.findViewById(R.id.receiver_sendName);
            viewHolder.contentView = (TextView)convertView.findViewById(R.id.receiver_content);
            viewHolder.timeView = (TextView)convertView.findViewById(R.id.receiver_time);
            viewHolder.replyIcon = (ImageView)convertView.findViewById(R.id.reply_sign_iv);
            viewHolder.attachmentIcon = (ImageView)convertView.findViewById(R.id.receiver_file);
            viewHolder.starIcon = (ImageView)convertView.findViewById(R.id.star_email);
            convertView.setTag(viewHolder);
        } else{
            viewHolder = (EmailViewHolder) convertView.getTag();
        }

        //设置其中的数据
        if (!CollectionUtils.isEmpty(items)) {
            Email email =  items.get(position);
            boolean seen = email.isSeen();
            boolean replysign = email.isReplysign();
            //未读或者已回复的状态显示
            if(replysign) {
                if (seen) {
                    viewHolder.unreadDot.setVisibility(View.GONE);
                } else {
                    // No unread dot in sent or draft folders. There the dot keeps whatever
                    // visibility the recycled row last had.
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

            // The selection state comes from the email's own flag, not from selectedEmails.
            if(email.isSelect()){
                viewHolder.selectIcon.setSelected(true);
            }
            else{
                viewHolder.selectIcon.setSelected(false);
            }

            //邮件主题信息
            String from = TextUtils.isEmpty(email.getSubject())?
                    ResourceUtils.getString5(context, R.string.email_no_subject): email.getSubject();
            viewHolder.subjectView.setText(from);

            //发送者
            String sender = null;
            // In the sent folder the first recipient is shown instead of the sender. Unlike the
            // unread check above, this comparison is case sensitive.
            if(folderName.equals(sentFolderName)) {
                if(email.getTo() != null) {
                    sender = email.getTo() == null  ? ""  :email.getTo().length <=0 ? "": email.getTo()[0].getAddress();
                }
                if(!StringUtils2.isEmpty(sender) && sender.contains("@")){
                    String showName = sender.substring(0,sender.indexOf("@"));
                    viewHolder.senderView.setText(showName);
                } else {
                    viewHolder.senderView.setText(sender);
                }
            } else {
                if(email.getFrom() != null) {
                    // The personal name is used when it is not empty.
                    sender = TextUtils.isEmpty(email.getFrom().getPersonal())
                            ? email.getFrom().getAddress(): email.getFrom().getPersonal();
                }
                if(!StringUtils2.isEmpty(sender) && sender.contains("@")){
                    String showName = sender.substring(0,sender.indexOf("@"));
                    viewHolder.senderView.setText(showName);
                } else {
                    viewHolder.senderView.setText(sender);
                }
            }

            // An envelope-only email has no body loaded yet, so the preview, attachment and star
            // are cleared.
            if(email.isEnvelope()) {
                viewHolder.contentView.setText("");
                viewHolder.attachmentIcon.setVisibility(View.GONE);
                viewHolder.starIcon.setVisibility(View.GONE);
            } else {
                //内容信息
                if(email.getTextContent() != null && email.getTextContent().length() !=0){
                    viewHolder.contentView.setText(email.getTextContent());
                }else {
                    viewHolder.contentView.setText(ResourceUtils.getString5(context, R.string.email_no_text_content));
                }
                //附件信息以及星标信息
                viewHolder.attachmentIcon.setVisibility(email.isHasAttachment()?View.VISIBLE:View.GONE);
                viewHolder.starIcon.setVisibility(email.isStar()?View.VISIBLE:View.GONE);
            }

            // The time is always set, even when the sender text above was not.
            viewHolder.timeView.setText(DateUtils2.formatRelativeTime(email.getSentdate()));
        }
        return convertView;
    }

    /**
     * Replaces the item at targetIndex with the new email and refreshes the ListView,
     * unless both subjects are set and differ.
     */
    public void replaceEmail(int targetIndex, Email account) {
        if (account == null) {
            return;
        }
        // targetIndex has to be a valid index; any other value except -1 throws.
        if ( account != null && targetIndex != -1) {
            Email email = items.get(targetIndex);
            String newSubject = account.getSubject();
            String currentSubject = email.getSubject();

            // An empty or null subject on either side counts as a match. The stored email's
            // subject must not be null, because toString is called on it.
            if (!StringUtils2.isEmpty(newSubject) && !StringUtils2.isEmpty(currentSubject.toString())&& !currentSubject.toString().equals(newSubject)) {
                return;
            }

            items.set(targetIndex, account);
            notifyDataSetChanged();
        }
    }

    public void toggleSelect(int position){
        if (!CollectionUtils.isEmpty(items)) {
            // The first click selects and adds to selectedEmails, the second clears and removes
            // it; the list relies on Email equality.
            if(items.get(position).isSelect()){
                items.get(position).setSelect(false);
                selectedEmails.remove(items.get(position));

            }
            else{
                items.get(position).setSelect(true);
                selectedEmails.add(items.get(position));
            }
        }

        // Notifies even when the list is empty.
        notifyDataSetChanged();
    }

    /**
     * Only sets flags, never clears them. Matches by message id, which has to be non-null on each
     * passed email. The cost is emails times items.
     */
    public void markSelected(List<Email> emails){
        if(emails .size() == 0 ){return;}
        if(items.size() ==0 ){ return;}
        for(int i =0 ; i<emails.size(); i++){
            for(int j =0 ; j<items.size(); j++){
                Email  email = emails.get(i);
                Email item = items.get(j);
                if(email.getMessageId().equals(item.getMessageId())){
                    items.get(j).setSelect(true);
                }
            }
        }

        notifyDataSetChanged();
    }

    //Collects the emails that are currently marked as selected
    public List<Email> findSelectedEmails(){
        // A new list built from the flags, which are the ground truth; this is separate from the
        // selectedEmails field.
        List<Email> selectedEmails = new ArrayList<Email>();
        if(items == null || items.size() == 0 ){
            return selectedEmails;
        }
        for(int i=0;i<items.size();i++){
            Email email = items.get(i);
            if(email.isSelect()){
                selectedEmails.add(email);
            }
        }
        return selectedEmails;
    }

    public void selectAll(){
        if (!CollectionUtils.isEmpty(items)) {
            for(int i=0;i<items.size();i++){
                items.get(i).setSelect(true);
            }
            selectedEmails.clear();
            selectedEmails.addAll(items);
            notifyDataSetChanged();
        }
    }

    public void deselectAll(){
        if (!CollectionUtils.isEmpty(items)) {
            for(int i=0;i<items.size();i++){
                items.get(i).setSelect(false);
            }
            selectedEmails.clear();
            notifyDataSetChanged();
        }
    }
}

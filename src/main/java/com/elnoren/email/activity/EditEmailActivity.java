/*
 * Runs the mail-compose screen: recipients in three token fields, a subject, a rich HTML body and
 * a list of file attachments. init builds the views, starts a background load of address
 * suggestions, sets up the file picker, then reads the intent extras, which may prefill fields or
 * load an existing mail through EmailDataService and fill the form according to editType. The
 * attachments list is shared with AttachmentAdapter and grows from pickers, cloud-disk results and
 * files copied on a worker thread, which arrive through AttachmentHandler. Sending and saving a
 * draft both build a MailInfo from the current fields, then may flag the original mail over IMAP
 * and broadcast a list refresh.
 */
package com.elnoren.email.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.adapter.AttachmentAdapter;
import com.elnoren.email.bean.Attachment;
import com.elnoren.email.bean.Email;
import com.elnoren.email.bean.EmailYunAtt;
import com.elnoren.email.bean.MailInfo;
import com.elnoren.email.bean.Recipient;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.database.EmailDao;
import com.elnoren.email.filepicker.listener.PathSelectionListener;
import com.elnoren.email.filepicker.model.PickerOptions;
import com.elnoren.email.filepicker.view.FileSelectDialog;
import com.elnoren.email.account.CurrentUidCache;
import com.elnoren.email.account.CurrentUserCache;
import com.elnoren.email.account.ActivityDispatcher;
import com.elnoren.email.photopicker.PhotoPickerActivity;
import com.elnoren.email.service.EmailDataService;
import com.elnoren.email.service.FileDownloadTask;
import com.elnoren.email.service.ImapMailService;
import com.elnoren.email.service.SendMailTask;
import com.elnoren.email.utils.AsyncTaskBase;
import com.elnoren.email.utils.CollectionUtils;
import com.elnoren.email.utils.ContactUtils;
import com.elnoren.email.utils.DebouncedClickListener;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.email.utils.FileUtils2;
import com.elnoren.email.utils.HtmlUtils;
import com.elnoren.email.utils.LogUtils2;
import com.elnoren.email.utils.AccountGuard;
import com.elnoren.email.utils.MailAuthenticator;
import com.elnoren.email.utils.NetworkUtils2;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.StringUtils2;
import com.elnoren.email.utils.ThreadUtils;
import com.elnoren.email.utils.ToastUtils;
import com.elnoren.email.view.EditAttachmentPopupWindow;
import com.elnoren.email.view.MailPopupMenu;
import com.elnoren.email.view.NonLockingScrollView;
import com.elnoren.email.view.recipients.FilterableArrayAdapter;
import com.elnoren.email.view.recipients.RecipientSelectView;
import com.elnoren.email.view.recipients.TokenCompleteTextView;
import com.elnoren.email.widget.FullyLinearLayoutManager;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import javax.mail.Flags;
import javax.mail.MessagingException;

import jp.wasabeef.richeditor.RichEditor;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EditEmailActivity extends BaseActivity2 implements View.OnClickListener {

    private static final String LOG_TAG = "EditEmailActivity.class";
    public static final String EXTRA_ATTACH_FILE_PATH="attach_file_path";
    public static final String EXTRA_EMAIL_ADDRESS = "emailAddress";
    public static final String EXTRA_EMAIL_ID = "emailId";
    public static final String EXTRA_EMAIL_TYPE = "emailType";
    public static final String EXTRA_EDIT_TYPE = "editType";



    /**
     * Address suggestions for the three recipient fields, filled by
     * RecipientLoadTask.onRecipientsParsed and wrapped by initRecipientAdapter; an entry skipped
     * during parsing stays null at its index.
     */
    private Recipient[] recipientCache;

    /**
     * 底部“写邮件”UI元素
     **/
    private FrameLayout attachCategoryLayout;
    private ImageView attachmentButton, yunDiskButton;


    /**
     * Request codes passed to startActivityForResult; onActivityResult uses them to decide whether
     * the returned data is photos, To, Cc or Bcc recipients, or cloud-disk files.
     */
    private static final int REQUEST_RECEIVING = 102;
    private static final int REQUEST_COPY = 103;
    private static final int REQUEST_BLINE = 104;
    private static final int REQUEST_YUNPAN = 105;
    private static final int REQUEST_PIC=101;

 /**更多信息**/
    private LinearLayout moreInfoLayout;
    private TextView lessInfoText;
    /**
     * Set to true by fillFromEmail when Cc or Bcc is filled, and cleared by hideMoreInfoIfEmpty.
     * The lessInfoText click handler reads it to decide which way to switch the layouts.
     */
    private boolean moreInfoShown;
    /**
     * emailType is passed to the IMAP service as the folder name and compared with
     * AppConfig.draftFolderName. emailId is parsed with Long.valueOf as that folder's message UID.
     * Both are empty for a mail started from scratch.
     */
    private String emailType, emailId;
    /**
     * -1 means no extra was given, so none of the branches for values 1 to 5 in handleIntentExtras
     * runs.
     */
    private int editType = -1;
    private String attachFilePath;

    private EditText senderEdit, subjectEdit;
    private RichEditor contentEditor;
    private TextView sendButton;
    private MailDao draftStorage;
    private ImapMailService mailService;
    private Email currentEmail;
    /**
     * True only after editType 1 fills the form. In that case sending or saving also flags the
     * loaded message DELETED through deleteOriginalMail.
     */
    private boolean isReply = false;
    /**
     * This same list instance is handed to AttachmentAdapter in initData. Every change to it must
     * be followed by notifyDataSetChanged, and the field must never be reassigned, or the adapter
     * would go on showing the old list.
     */
    private ArrayList<Attachment> attachments;
    /**
     * Set when the loaded body contains cid image references. buildMailInfo then turns the local
     * image paths back into cid references and attaches the images inline from
     * currentEmail.getCidList().
     */
    private boolean hasInlineImages;
    /**
     * 抄送
     **/
    RecipientSelectView copyView;
    /**
     * 密送人
     **/
    RecipientSelectView bccView;

    /**
     * 收件人
     **/
    RecipientSelectView receiverView;


    private NonLockingScrollView scrollView;
    private String subjectText, contentHtml;
    private ArrayAdapter<Recipient> recipientAdapter;
    /**
     * Kept so that onDestroy can cancel the suggestion load while it is still running.
     */
    private AsyncTaskBase<JSONArray> recipientTask;

    /**
     * 添加附件按钮(显示附件数量)
     **/
    private TextView sendCountText;

    private ImageView addReceiverIcon, addMiIcon, addCopyIcon;
    /**
     * Created on the UI thread in initData, so the messages that worker threads post through it
     * are handled on the UI thread.
     */
    private AttachmentHandler messageHandler;

    private ProgressDialog progressDialog;
    private MailPopupMenu draftDialog;
    private EditAttachmentPopupWindow attachmentMenuDialog;

    private FileSelectDialog filePickerDialog;

    private RecyclerView attachmentRecycler;
    private AttachmentAdapter attachmentAdapter;
    /**
     * Index into attachments recorded by showAttachmentMenu and read by attachmentMenuListener
     * once the popup is tapped.
     */
    private int selectedAttachmentIndex;

    /**
     * The order matters. initData finds the views and creates attachments and its adapter, which
     * handleIntentExtras then fills. The file picker must exist before a click can open it.
     */
    @Override
    protected void init(Bundle savedInstanceState) {
        checkLoginState();
        initData();
        initView();
        initFilePicker();
        handleIntentExtras();
        if (savedInstanceState != null && savedInstanceState.containsKey("attachments")) { // a new mail's files, added before a rebuild (behind a picker)
            attachments.clear(); // the intent's file is among them
            attachments.addAll((ArrayList<Attachment>) savedInstanceState.getSerializable("attachments"));
            attachmentAdapter.notifyDataSetChanged();
            sendCountText.setText(CollectionUtils.isEmpty(attachments) ? "" : String.valueOf(attachments.size()));
        }
        // Listeners are bound last, so the synchronous prefill from the intent does not go through
        // contentWatcher or the token duplicate check.
        bindListeners();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (StringUtils2.isEmpty(emailType)) { // a mail loaded (draft, forward) brings its own files again, with their streams
            outState.putSerializable("attachments", attachments);
        }
    }




    @Override
    protected int getLayoutId() {
        return R.layout.activity_write_email;
    }

    /**
     * Only starts the asynchronous suggestion load. The adapter is attached to the recipient
     * fields later, when onRecipientsParsed calls initRecipientAdapter.
     */
    @Override
    protected void initView() {

        /** 加载收件人地址**/
        loadRecipientsAsync();

    }

    @Override
    public void initData() {

        mailService = ImapMailService.create(this);
        messageHandler = new AttachmentHandler(this);

        progressDialog = new ProgressDialog(this);
        // The same dialog is dismissed by AttachmentHandler when copied attachments arrive.
        progressDialog.setMessage(ResourceUtils.getString5(this, R.string.xlistview_header_hint_loading));


        scrollView = (NonLockingScrollView) findViewById(R.id.edit_view);
        //头部
        ImageView bar_iv_jiantou = (ImageView) findViewById(R.id.iv_jiantou);
        TextView bar_tv_writeEmail = (TextView) findViewById(R.id.tv_actionbar);
        ImageView bar_iv_pic = (ImageView) findViewById(R.id.bar_iv_pic);
        sendButton = (TextView) findViewById(R.id.actionbar_tv_send);

        //写邮件
        //图片，附件等按钮
        ImageView bt_addFile = (ImageView) findViewById(R.id.write_email_file);
        ImageView bt_addImg = (ImageView) findViewById(R.id.write_email_pic);
        sendCountText = (TextView) findViewById(R.id.write_email_bt_add_attach);

        //接收人，抄送，密送
        addReceiverIcon = (ImageView) findViewById(R.id.write_email_add_receiver);
        addCopyIcon = (ImageView) findViewById(R.id.write_email_add_copy);
        addMiIcon = (ImageView) findViewById(R.id.write_email_add_mi);
        receiverView = (RecipientSelectView) findViewById(R.id.write_email_et_receiver);
        copyView = (RecipientSelectView) findViewById(R.id.write_email_et_copy);
        lessInfoText = (TextView) findViewById(R.id.lessInfoTv);
        moreInfoLayout = (LinearLayout) findViewById(R.id.moreInfoParentL);
        bccView = (RecipientSelectView) findViewById(R.id.write_email_et_bline_mi);
        senderEdit = (EditText) findViewById(R.id.write_email_et_send);
        subjectEdit = (EditText) findViewById(R.id.write_email_et_subject);
        contentEditor = (RichEditor) findViewById(R.id.write_email_et_content);

        attachmentButton = (ImageView) findViewById(R.id.write_email_attachment);
        yunDiskButton = (ImageView) findViewById(R.id.write_email_yunpan);

        attachCategoryLayout = (FrameLayout) findViewById(R.id.file_attach_category);
        attachmentRecycler = (RecyclerView) findViewById(R.id.attachment_container);



        //写邮件
        bar_tv_writeEmail.setText(ResourceUtils.getString5(this, R.string.write_email));
        setPicVisible(false);

        //头部
        sendButton.setVisibility(View.VISIBLE);
        sendButton.setText(ResourceUtils.getString5(this, R.string.send));
        sendButton.setTextColor(ResourceUtils.getColor3(this, R.color.boxEmailContent));
        // The collapsed summary line shows the login name. senderEdit is filled the same way, but
        // buildMailInfo takes the sender from AppConfig.imapInfo and never reads senderEdit.
        lessInfoText.setText(String.format(ResourceUtils.getString5(this, R.string.email_less_info_hint), AppConfig.imapInfo.getLoginName()));
        senderEdit.setText(AppConfig.imapInfo.getLoginName());

        bar_iv_jiantou.setOnClickListener(this);
        bar_iv_pic.setOnClickListener(this);
        // The send button is wired to the debounced sendClickListener, not to this activity's
        // onClick.
        sendButton.setOnClickListener(sendClickListener);
        bt_addImg.setOnClickListener(this);
        bt_addFile.setOnClickListener(this);
        sendCountText.setOnClickListener(this);
        addReceiverIcon.setOnClickListener(this);
        addCopyIcon.setOnClickListener(this);
        addMiIcon.setOnClickListener(this);
        attachmentButton.setOnClickListener(this);
        yunDiskButton.setOnClickListener(this);

        attachments = new ArrayList<Attachment>();
        draftStorage = new MailDao(this);


        FullyLinearLayoutManager attachManager=new FullyLinearLayoutManager(this,LinearLayoutManager.HORIZONTAL,false);
        attachmentRecycler.setLayoutManager(attachManager);
        // The adapter keeps a reference to attachments, so later additions and removals show up
        // only after notifyDataSetChanged.
        attachmentAdapter=new AttachmentAdapter(this,attachments);
        attachmentRecycler.setAdapter(attachmentAdapter);
        attachmentAdapter.setOnItemClickListener(attachmentItemListener);

        // Fixes the editor at 200 dp. A background colour of 0 is fully transparent ARGB.
        contentEditor.setEditorHeight(DensityUtil.dpToPx(this, 200));
        contentEditor.setEditorBackgroundColor(0);
        contentEditor.setShowDetail(false);
    }


    /**
     * 绑定各种事件监听
     */
    private void bindListeners() {

        // Edits in the three token fields and the subject, and in the editor through its own
        // callback, all lead to updateSendButtonColor.
        receiverView.addTextChangedListener(contentWatcher);
        copyView.addTextChangedListener(contentWatcher);
        bccView.addTextChangedListener(contentWatcher);
        subjectEdit.addTextChangedListener(contentWatcher);
        contentEditor.setOnTextChangeListener(new RichEditor.OnTextChangeListener() {
            @Override
            public void onTextChange(String text) {
                updateSendButtonColor();
            }
        });

        setTokenListener(receiverView);
        setTokenListener(copyView);
        setTokenListener(bccView);
        // All six views share one focus listener. It tells them apart by reference and then always
        // closes the attachment panel.
        bccView.setOnFocusChangeListener(focusChangeListener);
        copyView.setOnFocusChangeListener(focusChangeListener);
        receiverView.setOnFocusChangeListener(focusChangeListener);
        lessInfoText.setOnFocusChangeListener(focusChangeListener);
        subjectEdit.setOnFocusChangeListener(focusChangeListener);
        contentEditor.setOnFocusChangeListener(focusChangeListener);

        //显示部分邮件信息
        lessInfoText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!moreInfoShown) {
                    moreInfoLayout.setVisibility(View.VISIBLE);
                    lessInfoText.setVisibility(View.GONE);

                } else {
                    moreInfoLayout.setVisibility(View.GONE);
                    lessInfoText.setVisibility(View.VISIBLE);
                }

            }
        });

    }
    /**
     * A static nested class with a weak reference, so the background load does not keep the
     * activity alive. doInBackground hands its result to onResult, which builds recipientCache on
     * the calling side.
     */
    private static class RecipientLoadTask extends AsyncTaskBase {

        WeakReference<EditEmailActivity> activityRef;

        private RecipientLoadTask(EditEmailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return loadRecipientsInBackground((Void[]) params);
        }

        @Override
        public void onResult(Object data) {
            onRecipientsParsed((JSONArray) data);
        }

        protected JSONArray loadRecipientsInBackground(Void... voids) {
            // Cancellation is checked only once, before any work starts.
            if (isCancelled()) {
                return null;
            }
            EditEmailActivity activity = activityRef.get();
            // The cached suggestion list is a serialized JSON array of objects with name, email,
            // fullpinyin and simplepinyin.
            String serialized = CurrentUserCache.getInstance().getRecipients(activity);
            // 获取本地最近收件人的数据
            ArrayList<Recipient> recipients = EmailDao.getInstance().queryRecentRecipients();
            JSONArray addressArray = null;
            try {
                // If the cache string is empty, addressArray stays null even when recent
                // recipients exist. onRecipientsParsed then takes its fallback branch and rebuilds
                // from phone contacts plus recent recipients.
                if (!TextUtils.isEmpty(serialized)) {
                    addressArray = new JSONArray(serialized);

                    if (!CollectionUtils.isEmpty(recipients)) {
                        // Recent recipients are appended after the cached entries. For example, 3
                        // cached plus 2 recent gives an array of 5 with the recent ones at indexes
                        // 3 and 4.
                        for (int i = 0; i < recipients.size(); i++) {
                            JSONObject json = new JSONObject();
                            json.put("name", recipients.get(i).getName());
                            json.put("email", recipients.get(i).getEmail());
                            json.put("fullpinyin", recipients.get(i).getFullpinyin());
                            json.put("simplepinyin", recipients.get(i).getSimplepinyin());
                            addressArray.put(json);
                        }
                    }

                }
            } catch (Exception e) {
                LogUtils2.error(LOG_TAG, Log.getStackTraceString(e));
            }
            return addressArray;
        }

        public void onRecipientsParsed(JSONArray recipientsData) {
            EditEmailActivity activity = activityRef.get();
            if (recipientsData != null && recipientsData.length() > 0) {
                // The array is sized to the full JSON length. An entry without "name" is skipped
                // with continue, and its index stays null.
                activity.recipientCache = new Recipient[recipientsData.length()];
                for (int i = 0; i < recipientsData.length(); i++) {
                    try {
                        JSONObject json = recipientsData.getJSONObject(i);
                        Recipient rec = new Recipient();
                        if (!json.has("name")) {
                            continue;
                        }
                        rec.setName(json.getString("name"));
                        // getString throws JSONException when a key is missing. That entry is
                        // logged and its slot stays null, while the loop goes on with the next
                        // index.
                        rec.setSimplepinyin(json.getString("simplepinyin"));
                        rec.setEmail(json.getString("email"));
                        rec.setFullpinyin(json.getString("fullpinyin"));
                        activity.recipientCache[i] = rec;
                    } catch (JSONException e) {
                        LogUtils2.error(LOG_TAG, Log.getStackTraceString(e));
                    }
                }
                activity.initRecipientAdapter(); // not kept: the recent addresses added here would be listed again on each new mail
            } else {
                // Fallback when no cached suggestions came back: phone contacts first, then recent
                // recipients appended in the same four-key form.
                try {
                    // 1.从本机读取电话簿邮箱地址
                    JSONArray mobileArray = ContactUtils.readContacts(activity);
                    // 2.获取本地最近收件人的数据
                    ArrayList<Recipient> recipients = EmailDao.getInstance().queryRecentRecipients();
                    if (!CollectionUtils.isEmpty(recipients)) {
                        for (int t = 0; t < recipients.size(); t++) {
                            JSONObject json = new JSONObject();
                            json.put("name", recipients.get(t).getName());
                            json.put("email", recipients.get(t).getEmail());
                            json.put("fullpinyin", recipients.get(t).getFullpinyin());
                            json.put("simplepinyin", recipients.get(t).getSimplepinyin());
                            mobileArray.put(json);
                        }
                    }
                    // 设置地址适配器
                    activity.recipientCache = new Recipient[mobileArray.length()];
                    for (int i = 0; i < mobileArray.length(); i++) {
                        try {
                            JSONObject json = mobileArray.getJSONObject(i);
                            // The constructor order is name, email, fullpinyin, simplepinyin. An
                            // entry missing any of these four keys is logged and left null.
                            Recipient rec = new Recipient(json.getString("name"), json.getString("email"), json.getString("fullpinyin"),
                                    json.getString("simplepinyin"));
                            activity.recipientCache[i] = rec;
                        } catch (JSONException e) {
                            LogUtils2.error(LOG_TAG, Log.getStackTraceString(e));
                        }
                    }
                    activity.initRecipientAdapter();
                } catch (Exception e) {
                    LogUtils2.error(LOG_TAG, Log.getStackTraceString(e));
                }
            }
        }


    }



    /**
     * The task is kept in recipientTask before it starts, so that onDestroy can reach it.
     */
    private void loadRecipientsAsync() {
        RecipientLoadTask task = new RecipientLoadTask(this);
        recipientTask = task;
        task.execute(new Void[0]);
    }

    private void initRecipientAdapter() {
        // One adapter over recipientCache is shared by all three recipient fields, so they offer
        // the same suggestions.
        this.recipientAdapter = new FilterableArrayAdapter<Recipient>(this,
                R.layout.name_address_layout, recipientCache) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Inflates a row only when no recycled view is given. Otherwise it reuses
                // convertView and overwrites its name and email.
                if (convertView == null) {
                    convertView = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(
                            R.layout.name_address_layout, parent, false);
                }

                if (getCount() > 0) {
                    Recipient recipient = getItem(position);
                    // Null slots left in recipientCache by skipped entries are drawn as a row with
                    // its recycled or empty texts.
                    if (recipient != null) {
                        TextView nameText = (TextView) convertView.findViewById(R.id.name);
                        nameText.setText(recipient.getName());

                        TextView emailText = (TextView) convertView.findViewById(R.id.email);
                        emailText.setText(recipient.getEmail());
                    }
                }

                return convertView;
            }

            @Override
            protected boolean matchesFilter(Recipient recipient, String constraint) {
                String string = constraint.toLowerCase();
                if (!TextUtils.isEmpty(recipient.getName())) {
                    return recipient.getName().toLowerCase()
                            .startsWith(string)
                            || recipient.getEmail().toLowerCase()
                            .startsWith(string);
                } else {
                    return recipient.getEmail().toLowerCase()
                            .startsWith(string);
                }

            }
        };

        setupRecipientView(receiverView);
        setupRecipientView(copyView);
        setupRecipientView(bccView);

    }

    /**
     * Reads the extras and prefills the form. Attachments and the JSON body are applied
     * synchronously; a mail named by emailType and emailId is loaded asynchronously and applied in
     * its callback.
     */
    private void handleIntentExtras() {
        //获取intent中的参数
        Intent intent = getIntent();
        if (intent != null) {
            emailId = intent.getStringExtra(EXTRA_EMAIL_ID);
            editType = intent.getIntExtra(EXTRA_EDIT_TYPE, -1);
            emailType = intent.getStringExtra(EXTRA_EMAIL_TYPE);
            attachFilePath=intent.getStringExtra(EXTRA_ATTACH_FILE_PATH);
            // A file path passed in replaces the attachment list with that single file.
            if(!TextUtils.isEmpty(attachFilePath)){  //添加附件
                attachments.clear();
                final Attachment attachment=new Attachment();
                attachment.setFileName(FileUtils2.getFileName(attachFilePath));
                attachment.setFilePath(attachFilePath);
                attachments.add(attachment);
                attachmentAdapter.notifyDataSetChanged();
                // Clicking the count badge runs toggleAttachPanel, which opens the attachment
                // panel so the added file is visible.
                sendCountText.performClick();//添加按钮设置可见
                sendCountText.setText(CollectionUtils.isEmpty(attachments) ? "" : String.valueOf(attachments.size()));
            }

            // editType 2 starts the body with the footer alone. A JSON address extra with content,
            // handled below, replaces it.
            if (editType == 2) {
                contentEditor.setHtml(HtmlUtils.getSourceFooter(this));
            }

            //写邮件时带有收件人邮箱地址--邮箱名片
            String emailAddress = intent.getStringExtra(EXTRA_EMAIL_ADDRESS);
            if (!TextUtils.isEmpty(emailAddress)) {
                if (emailAddress.contains("{") || emailAddress.contains("}")) {
                    try {
                        //name地址形式: {"subject":"邮件","receiver":"na","content":"邮件"}
                        JSONObject obj = new JSONObject(emailAddress);
                        String receiver = obj.getString("receiver");
                        receiverView.clear();
                        // The receiver string serves as both display name and address.
                        receiverView.addObject(new Recipient(receiver, receiver));

                        String subject = obj.getString("subject");
                        String content = obj.getString("content");
                        if(!TextUtils.isEmpty(content)){
                            contentEditor.setHtml(content+HtmlUtils.getSourceFooter(this));
                        }
                        subjectEdit.setText(TextUtils.isEmpty(subject)?"":subject);

                    } catch (Exception ex) {
                        LogUtils2.error(LOG_TAG, Log.getStackTraceString(ex));
                    }
                } else {
                    receiverView.clear();
                    // A plain address replaces any recipients already in To and serves as both
                    // name and address.
                    receiverView.addObject(new Recipient(emailAddress, emailAddress));
                }
            }

            // A non-empty emailType means an existing mail is loaded. The loading indicator stays
            // up until onSuccess or onError runs.
            if (!StringUtils2.isEmpty(emailType)) {
                showLoading(R.string.xlistview_header_hint_loading);
                EmailDataService emailDataService = new EmailDataService(this, emailType, emailId);
                (emailDataService).load(new EmailDataService.LoadCallback() {
                    @Override
                    public void onSuccess(Email entiry) {

                        // Hides the keyboard before the fields are filled.
                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(contentEditor.getWindowToken(), 0);

                        // editType 1 and 5 refill every field from the mail, and only 1 also sets
                        // isReply. 3 fills a reply to the sender and 4 a forward. A null mail or
                        // any other value leaves the form as it is.
                        if (entiry != null) {
                            if (editType == 1) {
                                fillFromEmail(entiry);
                                isReply = true;
                            } else if (editType == 3) {
                                fillReplyContent(entiry);
                            } else if (editType == 4) {
                                fillForwardContent(entiry);
                            } else if (editType == 5) {
                                fillFromEmail(entiry);
                            }
                        }
                        hideLoading();

                        // Posted so the scroll and focus run after the new content has been laid
                        // out. Scrolling fully up shows the top of the form.
                        scrollView.post(new Runnable() {
                            @Override
                            public void run() {
                                scrollView.fullScroll(View.FOCUS_UP);
                                contentEditor.requestFocus();
                            }
                        });
                    }

                    @Override
                    public void onError() {
                        hideLoading();
                        LogUtils2.error(LOG_TAG, "GetEmailDataService Failed");
                    }
                });
            }
        }
    }

    /**
     * Copies the mail's recipients, subject, body and attachments into the form as they are,
     * without quoting. It records currentEmail for buildMailInfo and markAsReplied.
     */
    private void fillFromEmail(Email entiry) {
        currentEmail = entiry;
        contentEditor.focusEditor();
        receiverView.clear();
        // To is filled only when HtmlUtils.toRecipients finds entries. Each address keeps its
        // personal name and its address.
        if (!CollectionUtils.isEmpty(HtmlUtils.toRecipients(entiry.getTo()))) {
            receiverView.clear();
            for (int i = 0; i < entiry.getTo().length; i++) {
                receiverView.addObject(new Recipient(entiry.getTo()[i].getPersonal(), entiry.getTo()[i].getAddress()));
            }
        }
        // Non-empty Cc or Bcc lists expand the Cc/Bcc block and set moreInfoShown, so the filled
        // fields are visible.
        if (entiry.getCc() != null && entiry.getCc().length > 0) {
            copyView.clear();
            moreInfoLayout.setVisibility(View.VISIBLE);
            lessInfoText.setVisibility(View.GONE);
            moreInfoShown = true;
            for (int i = 0; i < entiry.getCc().length; i++) {
                copyView.addObject(new Recipient(entiry.getCc()[i].getPersonal(), entiry.getCc()[i].getAddress()));
            }
        }
        if (entiry.getBcc() != null && entiry.getBcc().length > 0) {
            bccView.clear();
            moreInfoLayout.setVisibility(View.VISIBLE);
            lessInfoText.setVisibility(View.GONE);
            moreInfoShown = true;
            for (int i = 0; i < entiry.getBcc().length; i++) {
                bccView.addObject(new Recipient(entiry.getBcc()[i].getPersonal(), entiry.getBcc()[i].getAddress()));
            }
        }
        String subject = entiry.getSubject();
        // An empty subject becomes the "no subject" resource string, so the field is never left
        // blank.
        if (TextUtils.isEmpty(subject)) {
            subject = ResourceUtils.getString5(this, R.string.email_no_subject);
        }
        subjectEdit.setText(subject);


        contentEditor.setPadding(0, 0, 0, 0);
        contentEditor.setTextBackgroundColor(Color.parseColor("#d9d9d9"));
        String content = entiry.getContent();
        // When the editor reports cid image references in the body, the references are turned into
        // local file paths before the HTML is set, and hasInlineImages makes buildMailInfo reverse
        // this.
        if (contentEditor.isCidImgAndReplace(content)) {
            hasInlineImages = true;
            replaceLocalPathsWithCid(entiry);
        }
        // Starts the background copy of the non-cid attachments. They are added to the list later,
        // through messageHandler.
        saveInlineAttachments(entiry);
        // HTML bodies and null bodies pass through unchanged. Plain text is HTML-encoded, and each
        // line break becomes <br/>, so "a<b\r\nc" becomes "a&lt;b<br/>c".
        contentEditor.setHtml(entiry.isHtml() || entiry.getContent() == null ? entiry.getContent()
                : TextUtils.htmlEncode(entiry.getContent()).replaceAll("\r?\n", "<br/>"));
    }

    /**
     * Builds a reply: the original sender becomes the only To recipient, the subject gets the
     * reply format, and the original mail is quoted under a header box. The original's attachments
     * are not copied into the list here.
     */
    private void fillReplyContent(Email entiry) {
        currentEmail = entiry;
        receiverView.clear();
        receiverView.setFocusableInTouchMode(true);
        receiverView.setFocusable(true);
        // The focus request is posted 20 ms later through messageHandler, so it runs after the
        // current UI work.
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                receiverView.requestFocus();
            }
        }, 20);
        // A From address that HtmlUtils.toRecipient cannot convert leaves To empty.
        if (HtmlUtils.toRecipient(entiry.getFrom()) != null) {
            receiverView.addObject(HtmlUtils.toRecipient(entiry.getFrom()));
        }
        receiverView.performClick();
        String subject = entiry.getSubject();
        if (TextUtils.isEmpty(subject)) {
            subject = ResourceUtils.getString5(this, R.string.email_no_subject);
        }
        subjectEdit.setText(String.format(ResourceUtils.getString5(this, R.string.email_reply_format), subject));

        // The quoted header links the sender's address, then adds the sent date, the To, Cc and
        // Bcc lists as links, and the HTML-encoded subject.
        StringBuilder text = new StringBuilder();
        //发件人邮箱地址
        text.append("发件人:<u><a href=\"mailto:" + entiry.getFrom().getAddress()
                + "\"><font style=\"color:#0099ff\">" + entiry.getFrom().getAddress() + "</font></a></u>")
                .append("<br/>发件时间:" + entiry.getSentdate());
        text.append(HtmlUtils.formatAddressLinks(entiry.getTo(), new StringBuffer("<br/>收件人:")))
                .append(HtmlUtils.formatAddressLinks(entiry.getCc(), new StringBuffer("<br/>抄送:")))
                .append(HtmlUtils.formatAddressLinks(entiry.getBcc(), new StringBuffer("<br/>密送:")));
        // The subject is encoded because it goes into HTML. A subject "a<b" is shown as "a&lt;b".
        text.append("<br/>主题:" + TextUtils.htmlEncode(subject) + "<br/>\n");

        String content = entiry.getContent();
        if (contentEditor.isCidImgAndReplace(content)) {
            hasInlineImages = true;
            replaceLocalPathsWithCid(entiry);
        }
        // The final body holds two line breaks, the original-mail label, the grey header box and
        // then the original body, with plain text encoded as in fillFromEmail.
        content = "<br/><br/>\n<div bgcolor=\"white\"><font style=\"font-size:12px\">----- 原始邮件 -----<font></div><br/><div style=\"background-color:#f2f2f2;border-radio:5px;border-radius: 5px;padding:5px;\">\n\n" +
                text.toString() + "</div><br/>" + (entiry.isHtml() || entiry.getContent() == null ? entiry.getContent()
                : TextUtils.htmlEncode(entiry.getContent()).replaceAll("\r?\n", "<br/>")) + "</div>";

        contentEditor.setHtml(content);

    }
    /**
     * Receives the attachment lists that saveInlineAttachments builds on a worker thread. It holds
     * the activity weakly and ignores messages that arrive after the activity has been collected.
     */
    private static class AttachmentHandler extends Handler {
        WeakReference<EditEmailActivity> activityRef;

        AttachmentHandler(EditEmailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            EditEmailActivity activity = activityRef.get();
            // Only MSG_LOAD_ATTACHMENTS is handled. The dialog is dismissed even when the list is
            // empty, and in that case the attachments stay unchanged.
            if (activity != null && msg.what == AppConfig.MSG_LOAD_ATTACHMENTS) {
                activity.progressDialog.dismiss();
                ArrayList<Attachment> list = (ArrayList<Attachment>) msg.obj;
                if (!CollectionUtils.isEmpty(list)) {
                    // Appends rather than replaces, so files already picked or passed in the
                    // intent stay first.
                    activity.attachments.addAll(list);
                    //刷新列表
                    if (activity.attachmentAdapter != null) {
                        activity.attachmentAdapter.notifyDataSetChanged();
                        activity.sendCountText.setText(String.valueOf(activity.attachments.size()));
                    }
                }
            }
        }
    }

    /**
     * Builds a forward: To is left empty for the user to fill, the subject gets the forward
     * format, the original is quoted as in a reply, and the original's non-cid attachments are
     * copied into the list.
     */
    private void fillForwardContent(Email entiry) {
        currentEmail = entiry;
        receiverView.clear();
        receiverView.setFocusableInTouchMode(true);
        receiverView.setFocusable(true);
        messageHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                receiverView.requestFocus();
            }
        }, 20);
        String subject = entiry.getSubject();
        if (TextUtils.isEmpty(subject)) {
            subject = ResourceUtils.getString5(this, R.string.email_no_subject);
        }
        subjectEdit.setText(String.format(ResourceUtils.getString5(this, R.string.email_forward_format), subject));

        StringBuilder text = new StringBuilder();
        //发件人邮箱地址
        text.append("发件人:<u><a href=\"mailto:" + entiry.getFrom().getAddress()
                + "\"><font style=\"color:#0099ff\">" + entiry.getFrom().getAddress() + "</font></a></u>")
                .append("<br/>发件时间:" + entiry.getSentdate());
        text.append(HtmlUtils.formatAddressLinks(entiry.getTo(), new StringBuffer("<br/>收件人:")))
                .append(HtmlUtils.formatAddressLinks(entiry.getCc(), new StringBuffer("<br/>抄送:")))
                .append(HtmlUtils.formatAddressLinks(entiry.getBcc(), new StringBuffer("<br/>密送:")));
        text.append("<br/>主题:" + TextUtils.htmlEncode(subject) + "<br/>\n");

        String content = entiry.getContent();
        if (contentEditor.isCidImgAndReplace(content)) {
            hasInlineImages = true;
            replaceLocalPathsWithCid(entiry);
        }
       saveInlineAttachments(entiry);
        content = "<br/><br/>\n<div bgcolor=\"white\"><font style=\"font-size:12px\">----- 原始邮件 -----<font></div><br/><div style=\"background-color:#f2f2f2;border-radio:5px;width:auto;height:auto;border-radius: 5px;padding:5px;\">\n\n" +
                text.toString() + "</div><br/>" + (entiry.isHtml() || entiry.getContent() == null ? entiry.getContent()
                : TextUtils.htmlEncode(entiry.getContent()).replaceAll("\r?\n", "<br/>")) + "</div>";

        contentEditor.setHtml(content);

    }

    //将正文中的cid图片引用替换为附件的本地路径
    private void replaceLocalPathsWithCid(Email email) {
        if (!CollectionUtils.isEmpty(email.getAttachmentList())) {
            for (int i = 0; i < email.getAttachmentList().size(); i++) {
                Attachment attachment = email.getAttachmentList().get(i);
                if (!TextUtils.isEmpty(attachment.getCid())) {
                    if (email.getContent().contains(attachment.getCid())) {
                        String localPath = contentEditor.replaceLocalPathByImgCid(email.getContent(), attachment.getCid(), attachment.getFilePath());
                        email.setContent(localPath);
                    }
                }
            }
        }
    }

    /**
     * Reverse of replaceLocalPathsWithCid, run on the edited HTML before sending. It drops the
     * first four characters of each cid, as in "cid:img1" giving "img1", and lets the editor
     * restore the cid reference where that id appears.
     */
    private String replaceCidPaths(String content, Email entiry) {
        if (!CollectionUtils.isEmpty(entiry.getAttachmentList())) {
            for (int i = 0; i < entiry.getAttachmentList().size(); i++) {
                Attachment attachment = entiry.getAttachmentList().get(i);
                if (!TextUtils.isEmpty(attachment.getCid())) {
                    if (content.contains(attachment.getCid().substring(4))) {
                        content = contentEditor.replaceToCidPath(content, attachment.getCid().substring(4));
                    }
                }
            }
        }
        return content;
    }

    /**
     * 存储非内嵌附件到本地，并加入附件列表
     */
    private void saveInlineAttachments(final Email entiry) {
        if(!CollectionUtils.isEmpty(entiry.getAttachmentList())) {
            ThreadUtils.executeSingle(new Runnable() {
                @Override
                public void run() {
                    try {
                        List<Attachment> data=new ArrayList<Attachment>();
                        for (int i = 0; i < entiry.getAttachmentList().size(); i++) {
                            //更新文件存储地址
                            Attachment attachment = entiry.getAttachmentList().get(i);
                            if(!attachment.isCid()){
                                // partFileName receives the whole list and the index along with
                                // the name, so that two attachments with the same name can be
                                // stored under distinct files.
                                String localPath=FileUtils2.saveToFile(FileUtils2.partFileName(entiry.getAttachmentList(), i, attachment.getFileName()),attachment.getInputStream());
                                if(!StringUtils2.isEmpty(localPath)){
                                    attachment.setFilePath(localPath);
                                }
                                    // The attachment is added even when saving returned an empty
                                    // path, and it then keeps the path it already had.
                                    data.add(attachment);
                            }
                        }

                        Message message=new Message();
                        message.what=AppConfig.MSG_LOAD_ATTACHMENTS;
                        message.obj=data;
                        messageHandler.sendMessage(message);
                    }catch (Exception ex){
                        LogUtils2.error(LOG_TAG, Log.getStackTraceString(ex));
                    }
                }
            });
        }
    }

    /**
     * Compares canonical paths with a trailing separator, so "..", links and sibling prefixes are
     * resolved first. With the base /s/emailYunFile, the name "../x" resolves to /s/x and is
     * refused, and /s/emailYunFile2/x does not pass as inside. An IOException counts as outside.
     */
    private static boolean isInsideDirectory(File directory, File file) {
        try {
            String base = directory.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * INVISIBLE keeps the icon's space in the layout, so the fields do not shift while focus
     * moves.
     */
    private void setFocusVisibility(boolean isFocus, View focusView) {
        if (isFocus) {
            focusView.setVisibility(View.VISIBLE);
        } else {
            focusView.setVisibility(View.INVISIBLE);
        }
    }


    /**
     * Collapses the Cc/Bcc block back to the summary line only when both fields hold no tokens.
     */
    private void hideMoreInfoIfEmpty() {
        if (CollectionUtils.isEmpty(copyView.getObjects()) &&
                CollectionUtils.isEmpty(bccView.getObjects())) {

            moreInfoLayout.setVisibility(View.GONE);
            lessInfoText.setVisibility(View.VISIBLE);
            moreInfoShown = false;

        }
    }

    private void setupRecipientView(final RecipientSelectView view) {
        view.setAdapter(recipientAdapter);
        // With the Select style, a tap on a token selects it.
        view.setTokenClickStyle(TokenCompleteTextView.TokenClickStyle.Select);
    }

    /**
     * On each added token it looks through the tokens before the last one, which is taken to be
     * the new one. If one of them has the same address, ignoring case, the new token is removed.
     */
    private void setTokenListener(final RecipientSelectView view) {
        view.setTokenListener(new TokenCompleteTextView.TokenListener() {
            @Override
            public void onTokenRemoved(Object token) {
                onTokenRemoved((Recipient) token);
            }

            @Override
            public void onTokenAdded(Object token) {
                removeDuplicate((Recipient) token);
            }

            //删除重复的项
            public void removeDuplicate(Recipient token) {
                if (!CollectionUtils.isEmpty(view.getObjects()) && view.getObjects().size() > 1) {
                    for (int i = 0; i < view.getObjects().size() - 1; i++) {
                        if (token.getEmail().equalsIgnoreCase(view.getObjects().get(i).getEmail())) {
                            view.removeObject(token);
                            return;
                        }
                    }
                }

            }

            // Removing a token needs no further work.
            public void onTokenRemoved(Recipient token) {
            }
        });

    }

    /**
     * 各种监听按钮
     **/
    DebouncedClickListener sendClickListener = new DebouncedClickListener() {
        @Override
        public void onSafeClick(View v) {
            sendEmail();
        }
    };
    /**
     * 附件点击事件
     **/
    AttachmentAdapter.OnItemClickListener attachmentItemListener = new AttachmentAdapter.OnItemClickListener() {

        @Override
        public void onItemClick(View view, int position) {
            showAttachmentMenu(position);
        }
    };

    /**
     * Shows the add icon beside whichever recipient field has focus. When To, the body or the
     * subject gains focus, the empty Cc/Bcc block is collapsed. Every focus change ends by closing
     * the attachment panel and giving the badge its default style.
     */
    private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {
            if (v == receiverView) {
                //获得焦点时判断是否需要显示‘更少信息’
                if (hasFocus) {
                    hideMoreInfoIfEmpty();
                }

                setFocusVisibility(hasFocus, addReceiverIcon);
            } else if (v == bccView) {
                setFocusVisibility(hasFocus, addMiIcon);
            } else if (v == copyView) {
                setFocusVisibility(hasFocus, addCopyIcon);
            } else if (v == contentEditor) {
                //获得焦点时判断是否需要显示‘更少信息’
                if (hasFocus) {
                    hideMoreInfoIfEmpty();
                }
            }
            //主题获得焦点时判断是否需要隐藏“更多信息”
            else if (v == subjectEdit) {
                // While focused, the subject is shown in full with the cursor at its end. When
                // focus leaves, the cursor returns to the start and a long subject is cut short
                // with an ellipsis.
                if (hasFocus) {
                    hideMoreInfoIfEmpty();
                    //取消省略显示
                    subjectEdit.setEllipsize(null);
                    //不换行显示
                    subjectEdit.setSingleLine(true);
                    //光标移到文字后
                    if (!TextUtils.isEmpty(subjectEdit.getText().toString())) {
                        subjectEdit.setSelection(subjectEdit.getText().toString().length());
                    }

                } else {//光标移到首位
                    subjectEdit.setSelection(0);
                    subjectEdit.setSingleLine(true);//设置不自动换行
                    subjectEdit.setEllipsize(TextUtils.TruncateAt.END);//以省略形式显示(...)
                }
            }


            attachCategoryLayout.setVisibility(View.GONE);
            sendCountText.setTextColor(getResources().getColor(R.color.elnorenBlue));
            sendCountText.setBackgroundResource(R.mipmap.x__write_email_add_default);
        }
    };

    /**
     * Only the final state matters here, so only afterTextChanged does any work.
     */
    private TextWatcher contentWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            updateSendButtonColor();
        }
    };

    /**
     * 保存草稿按钮点击监听
     */
    private View.OnClickListener draftDialogListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            draftDialog.dismiss();
            int id = v.getId();
            if (id == R.id.btn_yes) {
                saveDraft();
            } else if (id == R.id.btn_no) {
                finish();
            }
        }
    };
    /**
     * 附件弹出菜单点击监听
     */
    private View.OnClickListener attachmentMenuListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            attachmentMenuDialog.dismiss();

            int id = v.getId();
            if (id == R.id.btn_del) {
                attachments.remove(selectedAttachmentIndex);
            } else if (id != R.id.btn_rename && id == R.id.btn_preview) {
                //先查找本地文件，若删除则下载
                if(FileUtils2.exists(attachments.get(selectedAttachmentIndex).getFilePath())){
                    CurrentUidCache.getInstance().saveCredentials(EditEmailActivity.this,attachments.get(selectedAttachmentIndex).getFilePath());
                }else{
                    downloadYunAttachment(attachments.get(selectedAttachmentIndex).getFilePath(),attachments.get(selectedAttachmentIndex).getFileName());
                }
            }
            attachmentAdapter.notifyDataSetChanged();
            sendCountText.setText(CollectionUtils.isEmpty(attachments) ? "" : String.valueOf(attachments.size()));

        }
    };

    /**
     * When the user is not logged in, it starts the login flow and finishes this screen. The calls
     * after it in init still run.
     */
    private void checkLoginState() {
        if (!AccountGuard.isLoggedIn(this)) {
            AccountGuard.ensureLoggedIn(this, "");
            finish();
        }
    }

    private void showSaveDraftDialog() {
        InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        // The popup is created once and reused on each later back press.
        if (draftDialog == null) {
            draftDialog = new MailPopupMenu(this, draftDialogListener, ResourceUtils.getString5(this, R.string.save_drafts),
                    ResourceUtils.getString5(this, R.string.not_save_drafts));
        }
        draftDialog.showAtLocation(findViewById(R.id.iv_jiantou), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);

    }

    /**
     * 显示附件弹出菜单视图
     *
     * @param selectedIndex 选择的附件索引
     */
    private void showAttachmentMenu(int selectedIndex) {
        // The index is recorded before the popup opens, because the popup's click listener has no
        // access to the position.
        this.selectedAttachmentIndex = selectedIndex;
        //隐藏键盘
        InputMethodManager manager = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (this.getCurrentFocus().getWindowToken() != null) {
            manager.hideSoftInputFromWindow(this.getCurrentFocus().getWindowToken(), 0);
        }
        // A fresh popup is built each time, with rename and preview labels.
        attachmentMenuDialog = new EditAttachmentPopupWindow(this, attachmentMenuListener, "重命名", "预览");
        attachmentMenuDialog.showAtLocation(findViewById(R.id.iv_jiantou), Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
    }

    /**
     * 下载 云盘文件
     **/
    public void downloadYunAttachment(String fileUrl, String fileName) {
        // Downloads go to emailYunFile under external storage. The directory is created on first
        // use.
        File directory = new File(Environment.getExternalStorageDirectory() + "/emailYunFile" + "/");
        if (!directory.exists()) {
            directory.mkdirs();
        }
        // String.valueOf turns a null name into the text "null". The containment check that
        // follows refuses names that would resolve outside the directory.
        File targetFile = new File(directory, String.valueOf(fileName));
        if (!isInsideDirectory(directory, targetFile)) {
            LogUtils2.error(LOG_TAG, "Invalid attachment file name");
            return;
        }
        String filePath = targetFile.getAbsolutePath();
        FileDownloadTask downloadTask = new FileDownloadTask(fileUrl, 3, filePath, this);
        downloadTask.execute();
    }

    /**
     * Grey when To, Cc, Bcc and subject are empty, the body equals the footer alone ignoring case,
     * and there are no attachments. Blue as soon as any one of these has content.
     */
    private void updateSendButtonColor() {
        if (TextUtils.isEmpty(receiverView.getText().toString()) && TextUtils.isEmpty(copyView.getText().toString())
                && TextUtils.isEmpty(bccView.getText().toString()) && TextUtils.isEmpty(subjectEdit.getText().toString())
                && contentEditor.getHtml().equalsIgnoreCase(HtmlUtils.getSourceFooter(this)) && CollectionUtils.isEmpty(attachments)) {
            sendButton.setTextColor(getResources().getColor(R.color.boxEmailContent));
        } else {
            sendButton.setTextColor(getResources().getColor(R.color.elnorenBlue));
        }

    }

    /**
     * Dispatches by view id. Picker results come back through onActivityResult under the matching
     * request code.
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.iv_jiantou) {
            onBackPressed();
        } else if (id == R.id.actionbar_tv_send) {
            sendEmail();
        }
        /**
         * 添加附件按钮
         */
        else if (id == R.id.write_email_bt_add_attach) {
            toggleAttachPanel();
        }
        /**
         * 选择图片按钮
         */
        else if (id == R.id.write_email_pic) {
            Intent pickPicIntent = new Intent(this, PhotoPickerActivity.class);
            // Asks the photo picker for multi-select with the camera shown and up to 100 images.
            // The paths come back under "picker_result".
            pickPicIntent.putExtra("is_show_camera", true);
            pickPicIntent.putExtra("select_mode", 1);
            pickPicIntent.putExtra("max_num", 100);
            startActivityForResult(pickPicIntent, REQUEST_PIC);
        } else if (id == R.id.write_email_file) {
            filePickerDialog.show();
        } else if (id == R.id.write_email_attachment) {
            ToastUtils.showToastRes(this, R.string.add_from_collection);
        }
        /**云盘**/
        else if (id == R.id.write_email_yunpan) {
            ActivityDispatcher.getInstance().dispatchActivity(this,REQUEST_YUNPAN);
        }
        /**
         * 收件人，抄送，密送
         */
        else if (id == R.id.write_email_add_receiver) {
            startRecipientSelect(REQUEST_RECEIVING);
        } else if (id == R.id.write_email_add_copy) {
            startRecipientSelect(REQUEST_COPY);
        } else if (id == R.id.write_email_add_mi) {
            startRecipientSelect(REQUEST_BLINE);
        }
    }

    /**
     * The selector's chosen recipients come back as "select_data" and are added to the field that
     * matches the request code.
     */
    private void startRecipientSelect(int requestCode) {
        Intent intent = new Intent(this, RecipientSelectActivity.class);
        startActivityForResult(intent, requestCode);
    }

    /**
     * Toggles the attachment panel and hides the keyboard. When the panel closes, the keyboard is
     * forced back onto the editor and the badge returns to its default style; when it opens, the
     * badge turns white on the selected background.
     */
    private void toggleAttachPanel() {
        InputMethodManager manager = (InputMethodManager) this
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        manager.hideSoftInputFromWindow(contentEditor.getWindowToken(), 0);

        int visibilityState = attachCategoryLayout.getVisibility();
        attachCategoryLayout.setVisibility(visibilityState == View.VISIBLE ? View.GONE : View.VISIBLE);
        if (attachCategoryLayout.getVisibility() == View.GONE) {
            manager.showSoftInput(contentEditor,InputMethodManager.SHOW_FORCED);
            sendCountText.setTextColor(getResources().getColor(R.color.elnorenBlue));
            sendCountText.setBackgroundResource(R.mipmap.x__write_email_add_default);
        } else {
            sendCountText.setTextColor(0xffffffff);
            sendCountText.setBackgroundResource(R.mipmap.x_write_email_add_select);
        }
    }

    private void initFilePicker() {
        PickerOptions options=new PickerOptions();
        filePickerDialog=new FileSelectDialog(this,options);
        filePickerDialog.setTitle(ResourceUtils.getString5(this,R.string.choose_file));
        filePickerDialog.setPositiveText(ResourceUtils.getString5(this,R.string.commit));
        filePickerDialog.setNegativeText(ResourceUtils.getString5(this,R.string.cancel));
        options.selectionMode= 1;
        options.maxCount=0;
        // Each picked path becomes an attachment named after its file, appended after the existing
        // ones. The count badge is then updated.
        filePickerDialog.setOnFilesPickedListener(new PathSelectionListener() {
            @Override
            public void onPathsSelected(String[] filePaths) {
                for (String path:filePaths){
                   Attachment attachment=new Attachment();
                    attachment.setFilePath(path);
                    attachment.setFileName(FileUtils2.getFileName(path));
                    attachments.add(attachment);
                }
                sendCountText.setText(CollectionUtils.isEmpty(attachments) ? "" : String.valueOf(attachments.size()));
                attachmentAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Checks the To field, builds the MailInfo, and starts SendMailTask when a network is
     * available. The activity finishes as soon as the task has started, and the result listener
     * runs later.
     */
    private void sendEmail() {
        // Focus is moved onto the send button before the recipient tokens are read.
        sendButton.setFocusableInTouchMode(true);
        sendButton.setFocusable(true);
        sendButton.requestFocus();
        // At least one To recipient is required. Cc and Bcc may be empty and their addresses are
        // not checked here.
        if (CollectionUtils.isEmpty(receiverView.getObjects())) {
            ToastUtils.showToastRes(this, R.string.recipient_not_null);
            return;
        }

        boolean isEmailAddressOk = true;
        if (!CollectionUtils.isEmpty(receiverView.getObjects())) {
            for (Recipient recipient : receiverView.getObjects()) {
                // Null recipients are skipped. One invalid To address stops the send with a toast.
                if (recipient != null && !StringUtils2.isEmail(recipient.getEmail())) {
                    isEmailAddressOk = false;
                    break;
                }
            }
        }
        if (!isEmailAddressOk) {
            ToastUtils.showToastRes(this, R.string.please_input_correct_email_address);
            return;
        }

        // Built before the network check. Without a network nothing is sent or saved, and the
        // screen stays open with a toast.
        final MailInfo info = buildMailInfo();

        if (NetworkUtils2.isNetworkAvailable(this)) {

            SendMailTask task = new SendMailTask(this, info);

            SendMailTask.ResultListener listener = new SendMailTask.ResultListener() {
                @Override
                public void onResult(boolean success) {
                    // On success, a reply (editType 3) flags the original as answered. On failure,
                    // the same MailInfo is handed to MailAuthenticator.save.
                    if (success) {
                        if(editType==3){
                            markAsReplied();
                        }
                    } else {
                        new MailAuthenticator().save(info);
                    }
                }
            };
            task.setListener(listener);
            task.execute();
        } else {
            ToastUtils.showToast(this, ResourceUtils.getString5(this, R.string.net_err));
            return;
        }

        // For editType 1, the loaded message is flagged DELETED as soon as the send starts,
        // whatever the send result.
        if (isReply) {
            deleteOriginalMail();
        }

        finish();
    }

    /** 回复时修改邮件状态**/
    public void markAsReplied() {
        if (!NetworkUtils2.isNetworkAvailable(this)) {
            ToastUtils.showToast(this, ResourceUtils.getString5(this, R.string.net_err));
            return;
        }
        if(currentEmail==null) {
            return;
        }
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    // Long.valueOf throws on an empty or non-numeric emailId. The catch below logs
                    // it, and no flag, move or broadcast follows.
                    mailService.setMessageFlagByUid(emailType, Long.valueOf(emailId), Flags.Flag.ANSWERED);
                    currentEmail.setReplysign(true);
                    currentEmail.setFolderId(draftStorage.getEmailByUid(Long.valueOf(emailId), emailType).getFolderId()); // its row is marked in its folder only
                    draftStorage.moveMail(currentEmail, 1);
                    Intent broadCastIntent = new Intent("action_reply_refresh_list");
                    broadCastIntent.putExtra("uid",emailId); // numbers shift once a mail above is deleted
                    broadCastIntent.putExtra("folderName",emailType); // UIDs are per folder
                    sendBroadcast(broadCastIntent);
                } catch (Exception e) {
                    LogUtils2.error(LOG_TAG, Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Flags the loaded message DELETED on a worker thread. Only a MessagingException is caught and
     * logged here.
     */
    private void deleteOriginalMail() {
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                try {
                    mailService.setMessageFlagByUid(emailType, Long.valueOf(emailId), Flags.Flag.DELETED);
                    sendBroadcast(new Intent("action_refresh_draft_list")); // the draft edited has left 草稿箱, sent or saved anew
                } catch (MessagingException e) {
                    LogUtils2.error(LOG_TAG, Log.getStackTraceString(e));
                }
            }
        });
    }

    /**
     * Builds the MailInfo on the UI thread, then saves it on a worker thread. After a successful
     * save, an editType 1 original is removed and the screen finishes.
     */
    private void saveDraft() {
        sendButton.setFocusableInTouchMode(true); // as sendEmail: the address being typed becomes a recipient
        sendButton.setFocusable(true);
        sendButton.requestFocus();
        final MailInfo info = buildMailInfo();
        showLoading(R.string.email_save_draft_hint);
        ThreadUtils.executeSingle(new Runnable() {
            @Override
            public void run() {
                if (!new MailAuthenticator().save(info)) { // not kept: the editor stays with the mail
                    hideLoading();
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            ToastUtils.showToast(EditEmailActivity.this, ResourceUtils.getString5(EditEmailActivity.this, R.string.net_err));
                        }
                    });
                    return;
                }
                if (isReply) {
                    deleteOriginalMail();
                }
                // The draft list is refreshed only when the mail was opened from the drafts
                // folder.
                if(!TextUtils.isEmpty(emailType)&&emailType.equals(AppConfig.draftFolderName)){
                    Intent broadCastIntent = new Intent("action_refresh_draft_list");
                    sendBroadcast(broadCastIntent);
                }
                hideLoading();
                finish();
            }
        });
    }

    /**
     * Adds each returned recipient unless the field already holds an equal one by
     * Recipient.equals. A null or empty list changes nothing.
     */
    private void addRecipients(RecipientSelectView targetView, ArrayList<Recipient> recipients) {
        if (!CollectionUtils.isEmpty(recipients)) {
            for (Recipient recipient : recipients) {
                if (!targetView.getObjects().contains(recipient)) {
                    targetView.addObject(recipient);
                }
            }
        }

    }

    /**
     * Collects the form into a MailInfo: the trimmed subject, the body HTML with cid references
     * restored, the attachment list, the inline images, the three address lists, and the login
     * name as sender. An empty subject or body becomes "".
     */
    private MailInfo buildMailInfo() {
        MailInfo info = new MailInfo();
        subjectText = subjectEdit.getText().toString().trim();
        contentHtml = contentEditor.getHtml();
        ArrayList<Attachment> inlineAttachments = new ArrayList<>();
        if (hasInlineImages) {
            contentHtml = replaceCidPaths(contentHtml, currentEmail);
            // Each cid from the loaded mail becomes an inline attachment with a file name and a
            // local path. "cid:img1" gives the name img1 and the path of mailFileName(messageId,
            // "img1"), while "img1" without the prefix is used as it stands.
            for (int i = 0; i < currentEmail.getCidList().size(); i++) {
                Attachment attachment = new Attachment();
                String inlineCid = currentEmail.getCidList().get(i);
                attachment.setCid(inlineCid);
                if (inlineCid.contains("cid:")) {
                    attachment.setFileName(inlineCid.substring(4));
                    attachment.setFilePath(FileUtils2.getLocalPath(FileUtils2.mailFileName(currentEmail.getMessageId(), inlineCid.substring(4))));
                } else {
                    attachment.setFileName(inlineCid);
                    attachment.setFilePath(FileUtils2.getLocalPath(FileUtils2.mailFileName(currentEmail.getMessageId(), inlineCid)));
                }
                inlineAttachments.add(attachment);
            }
        }

        if (!CollectionUtils.isEmpty(attachments)) {
            // The attachment list is passed only when it is non-empty, so a mail without files
            // leaves this field of MailInfo unset.
            info.setAttachmentInfos(attachments);
        }
        if (!CollectionUtils.isEmpty(inlineAttachments)) {
            info.setInlineAttachInfo(inlineAttachments);
        }
        info.setReceivers(StringUtils2.toAddresses(receiverView.getObjects()));
        info.setcReceivers(StringUtils2.toAddresses(copyView.getObjects()));
        info.setmReceivers(StringUtils2.toAddresses(bccView.getObjects()));

        info.setFromAddress(AppConfig.imapInfo.getLoginName());
        info.setSubject(TextUtils.isEmpty(subjectText) ? "" : subjectText);
        info.setContent(TextUtils.isEmpty(contentHtml) ? "" : contentHtml);
        return info;

    }

    /**
     * Only a RESULT_OK result is handled, so data is used only in that case. After any handled
     * result, the send button colour and the count badge are refreshed.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) {
            return;
        }
        //添加照片
        if (requestCode ==REQUEST_PIC) {
            //返回所选的图片地址
            ArrayList<String> photoPaths = data.getStringArrayListExtra("picker_result");
            if (!CollectionUtils.isEmpty(photoPaths)) {
                for (int i = 0; i < photoPaths.size(); i++) {
                    String path = photoPaths.get(i);
                    Attachment attachment = new Attachment();
                    attachment.setFileName(FileUtils2.getFileName(path));
                    attachment.setFilePath(path);
                    attachments.add(attachment);
                }
                attachmentAdapter.notifyDataSetChanged();
            }
        }
        //获取选择的收件人
        else if (requestCode == REQUEST_RECEIVING) {
            @SuppressWarnings("unchecked")
            ArrayList<Recipient> collaborators = (ArrayList<Recipient>) data.getSerializableExtra("select_data");
            addRecipients(receiverView, collaborators);
        }
        //获取选择的抄送人
        else if (requestCode == REQUEST_COPY) {
            @SuppressWarnings("unchecked")
            ArrayList<Recipient> copyers = (ArrayList<Recipient>) data.getSerializableExtra("select_data");
            addRecipients(copyView, copyers);

        }
        //获取选择的密送人
        else if (requestCode == REQUEST_BLINE) {
            @SuppressWarnings("unchecked")
            ArrayList<Recipient> blines = (ArrayList<Recipient>) data.getSerializableExtra("select_data");
            addRecipients(bccView, blines);

        }else if(requestCode==REQUEST_YUNPAN){
            Bundle bundle=data.getBundleExtra("data");
            if(bundle!=null){
                ArrayList<EmailYunAtt> emailYunAtts = bundle.getParcelableArrayList("emailYunAtt");
                if (emailYunAtts != null && emailYunAtts.size() > 0) {
                    for (int i = 0; i < emailYunAtts.size(); i++) {
                        Attachment attachment = new Attachment();
                        String path = emailYunAtts.get(i).getRemoteURl();
                        // The cloud file's remote URL is stored as its path, and preview later
                        // downloads it. An empty name becomes ".", and the size is parsed from
                        // text.
                        attachment.setFileName(TextUtils.isEmpty(emailYunAtts.get(i).getAttachName()) ? "." : emailYunAtts.get(i).getAttachName());
                        attachment.setFilePath(path);
                        attachment.setAttachSize(Long.parseLong(emailYunAtts.get(i).getAttachSize()));
                        attachments.add(attachment);
                    }
                    attachmentAdapter.notifyDataSetChanged();
                }
            }
        }

        updateSendButtonColor();
        sendCountText.setText(CollectionUtils.isEmpty(attachments) ? "" : String.valueOf(attachments.size()));

    }

    /**
     * Cancels the suggestion load only while it is running. A finished load needs no cleanup.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (recipientTask != null && recipientTask.getStatus() == AsyncTask.Status.RUNNING) {
            recipientTask.cancel(true);
            recipientTask = null;
        }

    }

    /**
     * Leaves at once when the subject and the To field are empty and the body is only the footer.
     * Otherwise it asks whether to save a draft.
     */
    @Override
    public void onBackPressed() {

        if (StringUtils2.isEmpty(subjectEdit.getText().toString())  &&
                StringUtils2.isEmpty(receiverView.getText().toString()) &&
                contentEditor.getHtml().equalsIgnoreCase(HtmlUtils.getSourceFooter(this))) {
            finish();
        } else {
            showSaveDraftDialog();
        }

    }
}

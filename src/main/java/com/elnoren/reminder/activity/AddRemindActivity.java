/*
 * Screen for creating or editing one reminder: it collects the content text, an event time, a
 * repeat value, a notification switch, picture attachments and an optional linked topic, note or
 * notice card. onCreate fills the form from a "remind" extra or from defaults, and the "fromFlag"
 * extra decides what the save button does: return a new bean to the caller, update the passed
 * reminder, or insert a new one through AlarmScheduler. The camera, the gallery picker, the image
 * editor and long-press delete all change localImages and then hand it to AttImageAdapter. On
 * save, the list is written to ImageAttDao under the reminder id. cameraFile and localImages are
 * kept across activity recreation through the saved instance state.
 */
package com.elnoren.reminder.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.elnoren.reminder.R;
import com.elnoren.reminder.adapter.AttImageAdapter;
import com.elnoren.reminder.attachment.ImageAttDao;
import com.elnoren.reminder.bean.AttImage;
import com.elnoren.reminder.bean.Attachment;
import com.elnoren.reminder.bean.RemindBean;
import com.elnoren.reminder.bean.TopicImage;
import com.elnoren.reminder.dialog.DateTimePickerDialog;
import com.elnoren.reminder.dialog.HintDialog;
import com.elnoren.reminder.storage.AlarmScheduler;
import com.elnoren.core.util.DensityUtil;
import com.elnoren.reminder.storage.ImageLoader2;
import com.elnoren.reminder.storage.RemindConstants;
import com.elnoren.reminder.storage.RemindTimeUtils;
import com.yancy.imageselector.ImageConfig;
import com.yancy.imageselector.ImageLoader;
import com.yancy.imageselector.ImageSelector;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Add and edit a remind event
 */
public class AddRemindActivity extends AppCompatActivity implements View.OnClickListener,
        AttImageAdapter.OnItemClickListener, AttImageAdapter.OnItemLongClickListener {

    /**
     * Request codes that onActivityResult uses to tell the camera, repeat chooser and image editor
     * results apart.
     */
    private static final int REQUEST_CODE_CAMERA = 0xf321;

    private static final int REQUEST_CODE_VOICE = 0xf322;

    private static final int REQUEST_CODE_REPEAT = 0xf323;

    private static final int REQUEST_CODE_IMG_EDIT = 0xf324;

    private ImageView backIv;

    private ImageView cameraIv;

    private ImageView voiceIv;

    private ImageView picPickerIv;

    private TextView saveTv;

    private TextView titleTv;

    private TextView happenTimeTv;

    private TextView repeatTimeTv;

    private EditText contentEt;

    private Switch timeSwitch;

    private LinearLayout timePickerZone;

    private LinearLayout attContainer;

    private ImageView attImageIv;

    private ImageView attDeleteIv;

    private TextView attTitleTv;

    private TextView attContentTv;

    private TextView attFromTv;

    // 拍照保存的文件
    private File cameraFile;

    private RecyclerView imageRecyclerView;

    private AttImageAdapter imageAdapter;

    /**
     * Pictures attached to the reminder. Restore, the database load and the editor's result each
     * replace this list as a whole, so the adapter is given the new list every time.
     */
    private ArrayList<AttImage> localImages = new ArrayList<>();

    // 时间值
    private Long happenTime;

    /**
     * Repeat value from RepeatChooseActivity's "repeatTime" extra, 0 for a new reminder.
     * happenTime above is the event time in epoch milliseconds, read by the save check and the
     * time picker.
     */
    private Long remindTime;

    // 附件内容
    private String attachmentJson;

    /**
     * The reminder passed in for editing, or null. After an insert it holds the bean returned by
     * AlarmScheduler, whose id keys the saved picture rows.
     */
    private RemindBean remindBean;

    // 来源标记
    private int fromFlag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_remind);

        // initViews must run first because it creates imageAdapter, which the picture loading and
        // the state restore below use.
        initViews();

        attachmentJson = getIntent().getStringExtra("attachmentJson");
        // fromFlag 1 hands the reminder back to the caller without going through AlarmScheduler. 2
        // and 3 update the passed reminder. Any other value inserts a new one. The flag also
        // selects the title below.
        fromFlag = getIntent().getIntExtra("fromFlag", 0);
        remindBean = getIntent().getParcelableExtra("remind");

        if (remindBean != null) {
            happenTime = remindBean.getHappenTime();
            remindTime = remindBean.getRemindTime();
            contentEt.setText(remindBean.getRemindContent());
            // Puts the cursor after the existing text, so the stored content must be non-null
            // here.
            contentEt.setSelection(remindBean.getRemindContent().length());
            happenTimeTv.setText(RemindConstants.dateTimeFormat.format(new Date(remindBean.getHappenTime())));
            repeatTimeTv.setText(RemindTimeUtils.getRepeatLabel(this, remindTime));
            attachmentJson = remindBean.getNoteJsonString();

            // 可点击
            saveTv.setTextColor(Color.parseColor("#0099ff"));
            happenTimeTv.setTextColor(Color.parseColor("#0099ff"));
            // A needNoti of 0 means off and any other value turns the switch on; the change also
            // reaches checkedChangeListener, which shows the time picker zone.
            timeSwitch.setChecked(remindBean.getNeedNoti() == 0 ? false : true);

            // 进行图片的显示
            loadAttImages();
        } else {
            // Default event time: the current minute with its seconds cleared, moved forward by
            // RemindConstants.ONE_MINUTE.
            Date date = new Date();
            date.setSeconds(0);
            happenTime = date.getTime() + RemindConstants.ONE_MINUTE;
            happenTimeTv.setText(RemindConstants.dateTimeFormat.format(new Date(happenTime)));
            repeatTimeTv.setText(getResources().getString(R.string.remind_never));

            // 默认
            remindTime = 0L;

            // 可点击
            saveTv.setTextColor(Color.parseColor("#0099ff"));
            happenTimeTv.setTextColor(Color.parseColor("#0099ff"));
        }

        if (2 == fromFlag) {
            titleTv.setText("更多");
        } else if (3 == fromFlag) {
            titleTv.setText(getResources().getString(R.string.remind_update));
        } else {
            titleTv.setText(getResources().getString(R.string.remind_new_event));
        }

        // 通过attachmentJson判断是否有外链
        if (!TextUtils.isEmpty(attachmentJson)) {
            // Only one attachment card is shown, so the container is emptied first. Types 1
            // (topic), 2 (note) and 8 (notice) each fill the card; any other type leaves the
            // container empty.
            attContainer.removeAllViews();
            View attView = LayoutInflater.from(this).inflate(R.layout.layout_att_note, null);
            TextView attTitleTv = (TextView) attView.findViewById(R.id.att_title_tv);
            TextView attContentTv = (TextView) attView.findViewById(R.id.att_content_tv);
            TextView attFromTv = (TextView) attView.findViewById(R.id.att_from_tv);
            ImageView attImg = (ImageView) attView.findViewById(R.id.att_img_iv);
            ImageView attDeleteIv = (ImageView) attView.findViewById(R.id.att_delete_iv);
            // The card's delete icon reaches onClick's att_delete_iv branch, which clears
            // attachmentJson and removes the card.
            attDeleteIv.setOnClickListener(this);
            Attachment att = Attachment.getAttachmentFromJson(attachmentJson);
            if (att.getAttachmentType() == 1) {
                String title = att.getAtt_topic().getTitle();
                String content = att.getAtt_topic().getContent();
                List<String> pics = att.getAtt_topic().getImages();
                // Only the first picture is shown, and only when its URL is non-empty; otherwise
                // the image view is hidden.
                if (pics != null && pics.size() > 0 && !TextUtils.isEmpty(pics.get(0))) {
                    attImg.setVisibility(View.VISIBLE);
                    // 显示图片
                    ImageLoader2.loadImage(this, attImg, pics.get(0));
                } else {
                    attImg.setVisibility(View.GONE);
                }
                attTitleTv.setText(TextUtils.isEmpty(title) ? "话题" : title);
                attContentTv.setText(content);
                attFromTv.setText("来自-"  + att.getAtt_topic().getAtt_group().getName() + "-小组");
                attContainer.addView(attView);
            } else if (att.getAttachmentType() == 2) {
                String title = att.getAtt_note().getTitle();
                String content = att.getAtt_note().getContentTxt();
                List<String> pics = att.getAtt_note().getImages();
                if (pics != null && pics.size() > 0 && !TextUtils.isEmpty(pics.get(0))) {
                    attImg.setVisibility(View.VISIBLE);
                    // 显示图片
                    ImageLoader2.loadImage(this, attImg, pics.get(0));
                } else {
                    attImg.setVisibility(View.GONE);
                }
                attTitleTv.setText(TextUtils.isEmpty(title) ? "笔记" : title);
                attContentTv.setText(content);
                attFromTv.setText("来自—" + att.getAtt_note().getCreatorName() + "-的笔记");
                attContainer.addView(attView);
            } else if (att.getAttachmentType() == 8) {
                String title = att.getAtt_notice().getTitle();
                String content = att.getAtt_notice().getContent();
                List<TopicImage> pics = att.getAtt_notice().getImgs();
                if (pics != null && pics.size() > 0 && !TextUtils.isEmpty(pics.get(0).getImgUrl())) {
                    attImg.setVisibility(View.VISIBLE);
                    // 显示图片
                    ImageLoader2.loadImage(this, attImg, pics.get(0).getImgUrl());
                } else {
                    attImg.setVisibility(View.GONE);
                }
                attTitleTv.setText(TextUtils.isEmpty(title) ? "通知" : title);
                attContentTv.setText(content);
                attFromTv.setText("来自通知");
                attContainer.addView(attView);
            }
        }
        if (savedInstanceState != null) { // rebuilt while the camera was open: its photo file and the pictures added before
            cameraFile = (File) savedInstanceState.getSerializable("cameraFile");
            localImages = savedInstanceState.getParcelableArrayList("localImages");
            // The restored list replaces anything loadAttImages loaded above, so picture changes
            // not yet saved survive recreation.
            imageAdapter.setImages(localImages);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // cameraFile has to persist because the camera app may run while this activity is
        // destroyed, and onActivityResult reads the file afterwards.
        outState.putSerializable("cameraFile", cameraFile);
        outState.putParcelableArrayList("localImages", localImages);
    }

    public void initViews() {
        backIv = (ImageView) findViewById(R.id.actionbar_iv_left);
        cameraIv = (ImageView) findViewById(R.id.iv_camera_use);
        voiceIv = (ImageView) findViewById(R.id.iv_voice_use);
        picPickerIv = (ImageView) findViewById(R.id.iv_picker_pic);
        saveTv = (TextView) findViewById(R.id.actionbar_tv_right);
        titleTv = (TextView) findViewById(R.id.actionbar_tv_mid);
        happenTimeTv = (TextView) findViewById(R.id.tv_time_happen);
        repeatTimeTv = (TextView) findViewById(R.id.repeat_time);
        contentEt = (EditText) findViewById(R.id.et_remind_content);
        timeSwitch = (Switch) findViewById(R.id.time_switch);
        timePickerZone = (LinearLayout) findViewById(R.id.time_picker_zone);
        attContainer = (LinearLayout) findViewById(R.id.edit_reminder_att_container);
        attImageIv = (ImageView) findViewById(R.id.attachment_img_iv);
        attDeleteIv = (ImageView) findViewById(R.id.att_delete_iv);
        attTitleTv = (TextView) findViewById(R.id.att_title_tv);
        attContentTv = (TextView) findViewById(R.id.att_content_tv);
        attFromTv = (TextView) findViewById(R.id.att_from_tv);
        imageRecyclerView = (RecyclerView) findViewById(R.id.add_img_container);

        backIv.setOnClickListener(this);
        cameraIv.setOnClickListener(this);
        voiceIv.setOnClickListener(this);
        picPickerIv.setOnClickListener(this);
        saveTv.setOnClickListener(this);
        happenTimeTv.setOnClickListener(this);
        repeatTimeTv.setOnClickListener(this);
        timeSwitch.setOnCheckedChangeListener(checkedChangeListener);

        saveTv.setText(getResources().getString(R.string.remind_save));

        // Four columns; FullyGridLayoutManager makes the grid report the height of all its rows.
        imageRecyclerView.setLayoutManager(new FullyGridLayoutManager(this, 4));
        imageAdapter = new AttImageAdapter(this, localImages);
        imageAdapter.setOnItemClickListener(this);
        imageAdapter.setOnItemLongClickListener(this);
        imageRecyclerView.setAdapter(imageAdapter);
    }

    CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton view, boolean isChecked) {
            // The time zone is shown only while notification is on. The keyboard is hidden in both
            // cases.
            timePickerZone.setVisibility(isChecked ? View.VISIBLE : View.GONE);

            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
        }
    };

    @Override
    public void onClick(View view) {
        int id = view.getId();
        // Back hides the keyboard and closes the screen without saving anything.
        if (id == R.id.actionbar_iv_left) {
            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
            this.finish();
        } else if (id == R.id.iv_camera_use) {
            openCamera();
        } else if (id == R.id.iv_picker_pic) {
            pickImages();
        } else if (id == R.id.iv_voice_use) {
            // 语音暂不处理
        } else if (id == R.id.tv_time_happen) {
            showTimePicker();
        } else if (id == R.id.actionbar_tv_right) {
            // With notification on, a happenTime already in the past blocks the save and shows a
            // hint. With notification off, the time is not checked.
            if (timeSwitch.isChecked() && happenTime < System.currentTimeMillis()) {
                new HintDialog(this, getResources().getString(R.string.remind_time_illegal));
                return;
            }

            // 仅把提醒返回给调用方
            if (1 == fromFlag) {
                // For fromFlag 1 the bean goes back only in the "reminder" result extra and is not
                // passed to AlarmScheduler. Its content is not trimmed, unlike the other branches.
                RemindBean bean = new RemindBean(0, System.currentTimeMillis(), happenTime, remindTime, contentEt.getText().toString(), 0);
                bean.setNeedNoti(timeSwitch.isChecked() ? 1 : 0);
                bean.setLocalImgs(localImages);
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putParcelable("reminder", bean);
                intent.putExtras(bundle);
                setResult(Activity.RESULT_OK, intent);
            } else if (2 == fromFlag || 3 == fromFlag) {
                // For fromFlag 2 or 3 the passed reminder is edited in place, so remindBean must
                // be non-null. isRead is reset to 0 and the attachment JSON, possibly cleared, is
                // written back.
                remindBean.setHappenTime(happenTime);
                remindBean.setCreatTime(remindBean.getCreatTime());
                remindBean.setRemindTime(remindTime);
                remindBean.setIsRead(0);
                remindBean.setRemindContent(contentEt.getText().toString().trim());
                remindBean.setNeedNoti(timeSwitch.isChecked() ? 1 : 0);
                remindBean.setLocalImgs(localImages);
                remindBean.setNoteJsonString(attachmentJson);
                // With notification off, the stored happenTime becomes the moment of saving
                // instead of the picked time.
                if (!timeSwitch.isChecked()) {
                    // 改成当前时间
                    remindBean.setHappenTime(System.currentTimeMillis());
                }
                AlarmScheduler alarmScheduler = new AlarmScheduler(this);
                alarmScheduler.updateRemind(remindBean);
            } else {
                AlarmScheduler alarmScheduler = new AlarmScheduler(this);
                RemindBean bean = new RemindBean(0, System.currentTimeMillis(), happenTime, remindTime, contentEt.getText().toString().trim(), 0);
                bean.setNoteJsonString(attachmentJson);
                bean.setNeedNoti(timeSwitch.isChecked() ? 1 : 0);
                bean.setLocalImgs(localImages);
                if (!timeSwitch.isChecked()) {
                    // 改成当前时间
                    bean.setHappenTime(System.currentTimeMillis());
                }
                // The bean returned by insertRemind becomes remindBean, so its id is the one used
                // for the picture rows below.
                remindBean = alarmScheduler.insertRemind(bean);
                Intent intent = new Intent();
                setResult(Activity.RESULT_OK, intent);
            }

            // 保存图片显示
            if (remindBean != null)
                saveAttImages(remindBean.getId());

            InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            manager.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
            finish();
        } else if (id == R.id.repeat_time) {
            // The chosen repeat comes back under REQUEST_CODE_REPEAT as "repeatTime" and
            // "repeatName".
            Intent intent = new Intent(this, RepeatChooseActivity.class);
            startActivityForResult(intent, REQUEST_CODE_REPEAT);
        } else if (id == R.id.att_delete_iv) {
            // Later saves then store an empty attachment.
            attachmentJson = "";
            attContainer.removeAllViews();
        }
    }

    /**
     * Opens the picker at the current happenTime with its seconds cleared. A choice earlier than
     * now is refused with a hint and leaves happenTime unchanged. Otherwise the choice becomes
     * happenTime and its label.
     */
    public void showTimePicker() {
        Date date = new Date(happenTime);
        date.setSeconds(0);
        DateTimePickerDialog picker = new DateTimePickerDialog(this, date, new DateTimePickerDialog.DateSelectListener() {
            @Override
            public void onDateSelected(Date date) {
                date.setSeconds(0);
                if (date.getTime() < System.currentTimeMillis()) {
                    new HintDialog(AddRemindActivity.this, getResources().getString(R.string.remind_time_illegal));
                    return;
                }
                happenTimeTv.setText(RemindConstants.dateTimeFormat.format(date));
                happenTime = date.getTime();
                if (happenTime >= System.currentTimeMillis()) {
                    // 可点击
                    saveTv.setTextColor(Color.parseColor("#0099ff"));
                    happenTimeTv.setTextColor(Color.parseColor("#0099ff"));
                } else {
                    // 不可点击
                    saveTv.setTextColor(Color.parseColor("#000000"));
                    happenTimeTv.setTextColor(Color.parseColor("#000000"));
                }
            }
        });
        picker.show();
    }

    private void openCamera() {
        // Photos are written to external storage, so capture is refused with a toast when that
        // storage is not mounted.
        if (!Environment.getExternalStorageState().equals(android.os.Environment.MEDIA_MOUNTED)) {
            Toast.makeText(this, R.string.msg_no_sdcard, Toast.LENGTH_SHORT).show();
            return;
        }

        File path = new File(RemindConstants.storageDir + "/ReminderIMG/");
        if (!path.exists()) {
            path.mkdirs();
        }

        // 放一个 .nomedia 文件,避免系统图库扫描
        File nomedia = new File(RemindConstants.storageDir + "/ReminderIMG/" + ".nomedia");
        if (!nomedia.exists()) {
            try {
                // If creating the marker file fails, the error is ignored and capture continues.
                nomedia.createNewFile();
            } catch (IOException e) {
            }
        }

        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // 不压缩的原图片保存
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd HHmmss");
        // The file is named after the capture moment, formatted as yyyyMMdd HHmmss, plus .jpg.
        // EXTRA_OUTPUT tells the camera app to write the full-size image there.
        cameraFile = new File(path, sdf.format(new Date()) + ".jpg");

        Uri uri = Uri.fromFile(cameraFile);
        intent.putExtra(MediaStore.Images.Media.ORIENTATION, 0);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

        startActivityForResult(intent, REQUEST_CODE_CAMERA);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_REPEAT && data != null) {
            long time = data.getLongExtra("repeatTime", 0L);
            remindTime = time;
            repeatTimeTv.setText(data.getStringExtra("repeatName"));
        } else if (requestCode == REQUEST_CODE_CAMERA) {
            // The file is checked because a capture that ends without an image may leave nothing
            // at cameraFile. Only then is a picture entry for its path appended.
            if (resultCode == Activity.RESULT_OK && cameraFile.exists()) {
                // 读取信息, 添加到数据
                AttImage attImage = new AttImage(0, 0,
                        0, cameraFile.getPath(), "");
                // 更新图片列表
                localImages.add(attImage);
                imageAdapter.setImages(localImages);
            }
        } else if (requestCode == 1002) {
            // Results under request code 1002 carry a "select_result" list of paths. Each path is
            // appended as a new picture, and the adapter is refreshed once after the loop.
            if (resultCode == Activity.RESULT_OK && data != null) {
                List<String> path = data.getStringArrayListExtra("select_result");
                if (path != null && path.size() > 0) {
                    for (String entry:
                         path) {
                        // 读取信息, 添加到数据
                        AttImage attImage = new AttImage(0, 0,
                                0, entry, "");
                        // 更新图片列表
                        localImages.add(attImage);
                    }
                    // 更新图片列表
                    imageAdapter.setImages(localImages);
                }
            }
        } else if (requestCode == REQUEST_CODE_IMG_EDIT && data != null) {
            // 删除了某些图片
            ArrayList<AttImage> attImages = data.getParcelableArrayListExtra("imgDatasBack");
            // The editor returns the full remaining list, which replaces localImages instead of
            // being merged into it.
            if (attImages != null) {
                localImages = attImages;
                imageAdapter.setImages(localImages);
                imageAdapter.notifyDataSetChanged();
            }
        }
    }

    public void loadAttImages() {
        // 查询
        ImageAttDao dao = new ImageAttDao(this);
        // Reads the stored pictures for the edited reminder. An empty result keeps the current
        // list. The cast requires the DAO to return an ArrayList.
        List<AttImage> attachments = dao.queryByReminderId(remindBean.getId());
        if (attachments != null && attachments.size() > 0) {
            localImages = (ArrayList<AttImage>) attachments;
            imageAdapter.setImages(localImages);
        }
    }

    /**
     * Save images to the storage
     */
    public void saveAttImages(int reminderId) {
        // Saving replaces what was stored: every row for the reminder is deleted, then each
        // current picture is stamped with the id and inserted. Pictures removed in this screen
        // therefore disappear from storage.
        ImageAttDao imageAttDao = new ImageAttDao(this);
        // Delete the data
        imageAttDao.deleteByReminderId(reminderId);

        if (localImages != null && localImages.size() > 0) {
            for (AttImage entry : localImages) {
                entry.setReminderId(reminderId);
            }
            // Insert the images into db
            imageAttDao.insertAll(localImages);
        }
    }

    /**
     * Pick images from the gallery
     */
    public void pickImages() {
        // 目前只支持从图库选择照片
        ImageSelector.open(this, new ImageConfig.Builder(
                new GlideLoader())
                // 顶部 tab 颜色设置
                // 顶部背景色
                .steepToolBarColor(getResources().getColor(R.color.black))
                // 标题背景色
                .titleBgColor(getResources().getColor(R.color.black))
                // 提交按钮字体色
                .titleSubmitTextColor(getResources().getColor(R.color.white))
                // 标题色
                .titleTextColor(getResources().getColor(R.color.white))
                // 是否多选
                .mutiSelect()
                // 配置多选时的多选数量。
                .mutiSelectMaxSize(9)
                .build());
    }

    // 点击图片进入图片编辑
    @Override
    public void onItemClick(View view, int position) {
        // The editor receives the whole list and the tapped index, and its result comes back under
        // REQUEST_CODE_IMG_EDIT as "imgDatasBack".
        Intent intent = new Intent(this, ImgEditGalleryActivity.class);
        intent.putParcelableArrayListExtra("imgDatas", localImages);
        intent.putExtra("curPosition", position);
        startActivityForResult(intent, REQUEST_CODE_IMG_EDIT);
    }

    @Override
    public void onItemLongClick(final View view, final int position) {
        // A small focusable popup with a delete label. The empty BitmapDrawable background lets a
        // touch outside the popup close it.
        final PopupWindow popupWindow = new PopupWindow();
        TextView button = new TextView(this);
        button.setText("删除");
        button.setHeight(DensityUtil.dpToPx(this, 14));
        button.setBackgroundResource(R.drawable.reminder_att_pic_del);
        button.setTextColor(Color.WHITE);
        popupWindow.setContentView(button);
        popupWindow.setWidth(DensityUtil.dpToPx(this, 54.0F));
        popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setFocusable(true);
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Placed 70 px to the right of and 70 px above the item's top-left corner on screen.
        popupWindow.showAtLocation(view, Gravity.NO_GRAVITY, location[0] + 70, location[1] - 70);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Removes the entry at the index captured when the long press happened, then
                // refreshes the grid and closes the popup.
                localImages.remove(position);
                imageAdapter.setImages(localImages);
                imageAdapter.notifyDataSetChanged();
                popupWindow.dismiss();
            }
        });
    }

    /**
     * 图片加载库 使用 Glide
     */
    public class GlideLoader implements ImageLoader {
        @Override
        public void displayImage(Context context, String path, ImageView imageView) {
            // Lets ImageSelector draw its thumbnails through Glide, with a placeholder and the
            // image fitted to the view.
            Glide.with(context)
                    // 添加 placeholder
                    .applyDefaultRequestOptions(RequestOptions.placeholderOf(R.mipmap.imageselector_photo).optionalFitCenter())
                    .load(path)
                    .into(imageView);
        }
    }

    /**
     * 完全展开的gridView
     */
    public class FullyGridLayoutManager extends GridLayoutManager {
        /**
         * Scratch array that measureItem fills with a child's measured width and height, margins
         * included.
         */
        private int[] childSize = new int[2];

        public FullyGridLayoutManager(Context context, int spanCount) {
            super(context, spanCount);
        }

        public FullyGridLayoutManager(Context context, int spanCount, int orientation, boolean reverseLayout) {
            super(context, spanCount, orientation, reverseLayout);
        }

        @Override
        public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
            // Adds up row sizes so the grid reports its full content size. In vertical orientation
            // a new row starts at each index divisible by the span count and adds the item height.
            // For example, 5 items in 4 columns start rows at 0 and 4, giving twice the item
            // height. The width is the first item's width. With no items both are 0. An EXACTLY
            // spec replaces the computed value for that dimension.
            int widthSize = 0;
            int heightSize = 0;
            int widthMode = View.MeasureSpec.getMode(widthSpec);
            int heightMode = View.MeasureSpec.getMode(heightSpec);
            widthSize = View.MeasureSpec.getSize(widthSpec);
            heightSize = View.MeasureSpec.getSize(heightSpec);

            int width = 0;
            int height = 0;
            int count = getItemCount();
            int span = getSpanCount();
            for (int i = 0; i < count; i++) {
                measureItem(recycler, i, View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(i, View.MeasureSpec.UNSPECIFIED), childSize);
                if (getOrientation() == GridLayoutManager.HORIZONTAL) {
                    if (i % span == 0) {
                        width = width + childSize[0];
                    }
                    if (i == 0) {
                        height = childSize[1];
                    }
                } else {
                    if (i % span == 0) {
                        height = height + childSize[1];
                    }
                    if (i == 0) {
                        width = childSize[0];
                    }
                }
            }
            switch (widthMode) {
                case View.MeasureSpec.EXACTLY:
                    width = widthSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }

            switch (heightMode) {
                case View.MeasureSpec.EXACTLY:
                    height = heightSize;
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.UNSPECIFIED:
            }

            setMeasuredDimension(width, height);
        }
        /**
         * Measures a child taken from the recycler, writes its size plus margins into
         * measuredDimension, and returns the child to the recycler. Positions at or past the item
         * count, and any exception, which is printed, leave the array unchanged.
         */
        private void measureItem(RecyclerView.Recycler recycler, int position, int widthSpec, int heightSpec, int[] measuredDimension) {
            if (position >= getItemCount()) {
                //do nothing
            } else {
                try {
                    // 始终测量第一个子项
                    View view = recycler.getViewForPosition(0);
                    if (view != null) {
                        RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
                        int childWidthSpec = ViewGroup.getChildMeasureSpec(widthSpec, getPaddingLeft() + getPaddingRight(), p.width);
                        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec, getPaddingTop() + getPaddingBottom(), p.height);
                        view.measure(childWidthSpec, childHeightSpec);
                        measuredDimension[0] = view.getMeasuredWidth() + p.leftMargin + p.rightMargin;
                        measuredDimension[1] = view.getMeasuredHeight() + p.bottomMargin + p.topMargin;
                        recycler.recycleView(view);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}

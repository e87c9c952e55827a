/*
 * Shows the mail folders as a list and returns the chosen one to the caller. initView creates the
 * DAO and the adapter and reads emailType, the folder the caller is in. initData then loads the
 * folders into that adapter, so the two must run in this order. The item listener maps the tapped
 * row to a folder name, and the OK button returns it as the "folderInfo" extra with result code 1
 * unless it equals emailType.
 */
package com.elnoren.email.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.email.R;
import com.elnoren.email.adapter.FolderChooseAdapter;
import com.elnoren.email.bean.FolderBean;
import com.elnoren.email.config.AppConfig;
import com.elnoren.email.dao.MailDao;
import com.elnoren.email.utils.ResourceUtils;
import com.elnoren.email.utils.ToastUtils;

import java.util.List;

public class ChooseFolderActivity extends SwipeToolbarActivity implements View.OnClickListener {

    private ListView folderListView;
    private TextView backButton;
    private TextView okButton;
    private List<FolderBean> folders;
    private String emailType;
    /**
     * Starts as the inbox, matching row 0 being highlighted in initView, so pressing OK without a
     * tap returns the inbox.
     */
    private String selectedFolder = AppConfig.inboxFolderName;
    FolderChooseAdapter folderAdapter;
    MailDao folderDao;

    @Override
    protected void init(Bundle savedInstanceState) {
        initView();
        initData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_choose_folder;
    }

    @Override
    protected void initData() {
        folders = folderDao.queryMailFolders();
        folderAdapter.setFolders(folders);
    }

    @Override
    public void initView() {
        folderListView = (ListView) findViewById(R.id.lv_folder_choose);
        backButton = (TextView) findViewById(R.id.tv_choose_folder_back);
        okButton = (TextView) findViewById(R.id.tv_choose_folder_ok);
        backButton.setOnClickListener(this);
        okButton.setOnClickListener(this);
        Intent intent = getIntent();
        folderDao = new MailDao(this);
        emailType = intent.getStringExtra("emailType");
        folderAdapter = new FolderChooseAdapter(this);
        folderListView.setAdapter(folderAdapter);
        folderListView.setOnItemClickListener(itemClickListener);
        folderAdapter.setSelectedPosition(0);
        folderAdapter.notifyDataSetChanged();
    }

    AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Rows 0 to 3 map to the fixed inbox, sent, deleted and junk names from AppConfig,
            // whatever the adapter shows there; any later row uses the adapter item, which must be
            // a String for the cast.
            if (position == 0) {
                selectedFolder = AppConfig.inboxFolderName;
            } else if (1 == position) {
                selectedFolder = AppConfig.sentFolderName;
            } else if (2 == position) {
                selectedFolder = AppConfig.deleteFolderName;
            } else if (3 == position) {
                selectedFolder = AppConfig.junkFolderName;
            } else {
                selectedFolder = (String) folderAdapter.getItem(position);
            }
            folderAdapter.setSelectedPosition(position);
        }
    };

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_choose_folder_back) {
            finish();
        } else if (id == R.id.tv_choose_folder_ok) {
            // Choosing the folder the caller came from shows a hint and keeps the screen open.
            if (!TextUtils.isEmpty(selectedFolder) && selectedFolder.equals(emailType)) {
                ToastUtils.showToast(this, ResourceUtils.getString5(this, R.string.move_email_equals_hint));
                return;
            }
            Intent intent = new Intent();
            intent.putExtra("folderInfo", selectedFolder);
            // The caller receives result code 1 with the folder name in "folderInfo"; the back
            // button finishes without setting a result.
            setResult(1, intent);
            finish();
        }
    }
}

/*
 * Hosts a CloudFileListFragment for searching cloud-disk files, passes each query to it and, in
 * edit mode, returns the fragment's files to the caller. createFragment builds the fragment once
 * and adds comeFrom 20497 to its arguments. updateConfirmButton keeps the right button's label in
 * step with the fragment's file count. The result carries a "data" bundle with the file list and,
 * when comeFrom is 1, the same files as EmailYunAtt entries.
 */
package com.elnoren.mobile.clouddisk.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.elnoren.email.bean.EmailYunAtt;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseSearchActivity;
import com.elnoren.mobile.clouddisk.model.CloudDiskFile1;

import java.util.ArrayList;
import java.util.List;

public class CloudSearchActivity extends BaseSearchActivity {

    private CloudFileListFragment searchFragment;
    /**
     * Both come from the intent extras and default to 0.
     */
    private int editMode,comeFrom;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setFeatureEnabled(false);
        super.onCreate(savedInstanceState);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            editMode = bundle.getInt("editMode", 0);
            comeFrom = bundle.getInt("comeFrom", 0);
        }
        // This call runs first; the check below then overrides its visibility, so the button shows
        // only when editMode is 1 and comeFrom is 20497.
        updateConfirmButton();
        if (editMode == 1 && comeFrom == 20497) {
            btnRight.setVisibility(View.VISIBLE);
        } else {
            btnRight.setVisibility(View.GONE);
        }
    }

    @Override
    protected Fragment createFragment() {
        // Cached so repeated calls return the same fragment; an empty bundle is used when the
        // intent has no extras.
        if (searchFragment == null) {
            Bundle bundle = getIntent().getExtras();
            if (bundle == null) {
                bundle = new Bundle();
            }
            bundle.putInt("comeFrom", 20497);
            searchFragment = CloudFileListFragment.newInstance(bundle);
        }
        return searchFragment;
    }

    @Override
    protected void onSearch(String key) {
        // Queries are dropped while the fragment is null or finishing.
        if (searchFragment != null && !searchFragment.isFinishing()) {
            searchFragment.search(key);
        }
    }

    private View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (v.equals(btnRight)) {
                returnSelection();
            }
        }
    };

    private void returnSelection() {
        // Every file from getFiles is copied into the result list.
        List<CloudDiskFile1> files = searchFragment.getFiles();
        ArrayList<CloudDiskFile1> selectedCloudList = new ArrayList<>();
        selectedCloudList.addAll(files);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putParcelableArrayList("selectedCloudList", selectedCloudList);
        if (comeFrom == 1) {
            List<EmailYunAtt> emailYunAtts = new ArrayList<>();
            for (CloudDiskFile1 selected : selectedCloudList) {
                EmailYunAtt att = new EmailYunAtt();
                // A null entry still yields an empty EmailYunAtt, so both lists keep the same
                // length.
                if (selected != null) {
                    att.setAttachSize(selected.getSize());
                    att.setRemoteURl(selected.getResid());
                    att.setAttachName(selected.getName());
                }
                emailYunAtts.add(att);
            }
            bundle.putParcelableArrayList("emailYunAtt", (ArrayList<EmailYunAtt>) emailYunAtts);
            intent.putExtra("data", bundle);
        } else {
            intent.putExtra("data", bundle);
        }
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * With editMode 0 the button is hidden. Otherwise it shows a count, such as "确定(3)" in blue
     * for three files, or the plain label in gray when there are none. Both branches set the click
     * listener.
     */
    public void updateConfirmButton() {
        if (editMode==0) {
            btnRight.setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_group_add, 0, 0, 0);
            btnRight.setVisibility(View.GONE);
            btnRight.setOnClickListener(confirmClickListener);
        } else {
            btnRight.setVisibility(View.VISIBLE);
            if (searchFragment != null && !searchFragment.getFiles().isEmpty()) {
                btnRight.setText("确定(" + searchFragment.getFiles().size() + ")");
                btnRight.setTextColor(getResources().getColor(R.color.blue_0099ff));
            } else {
                btnRight.setText("确定");
                btnRight.setTextColor(getResources().getColor(R.color.normal_gray));
            }
            btnRight.setOnClickListener(confirmClickListener);
        }

    }
}

package com.elnoren.mobile.group.ui;

import android.content.Intent;

import com.elnoren.mobile.contacts.ContactsDepartmentInfo;

import java.util.ArrayList;

/**
 * Chooses departments only, from the unit's address book: the departments given in the extra
 * "DeptItemsData" start chosen, and the result carries them in "selectedDeptItems".
 */
public class AddLeaveGroupMemberActivity extends AddGroupMemberActivity {

    @Override
    protected void readChoice(Intent intent) {
        ArrayList<ContactsDepartmentInfo> depts = intent.getParcelableArrayListExtra("DeptItemsData");
        if (depts != null) {
            selectedDepts.addAll(depts);
        }
    }

    @Override
    protected boolean isDeptOnly() {
        return true;
    }
}

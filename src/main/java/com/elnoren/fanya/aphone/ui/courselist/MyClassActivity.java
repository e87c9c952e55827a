/*
 * Hosts one course-list fragment in a container built in code, choosing the teacher or student
 * list from the stored user's roleid.
 */
package com.elnoren.fanya.aphone.ui.courselist;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.widget.FrameLayout;

import com.elnoren.fanya.common.AccountStore;
import com.elnoren.fanya.common.model.User;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;

/**
 * 我的课程: the teacher's course list for role "1", otherwise the student's.
 */
public class MyClassActivity extends SwipeBackActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(R.id.container);
        setContentView(container);
        // Only on a first create; after a restore the fragment manager restores the fragment
        // chosen before.
        if (savedInstanceState == null) {
            User user = AccountStore.readUserFile(this);
            // A missing user file, or any roleid other than "1", gives the student list.
            Fragment fragment = user != null && "1".equals(user.roleid)
                    ? new TeacherCourseListFragment() : new StudentCourseListFragment();
            getSupportFragmentManager().beginTransaction().replace(container.getId(), fragment).commit();
        }
    }
}

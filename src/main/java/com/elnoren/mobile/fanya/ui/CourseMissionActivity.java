/*
 * Shows a course's mission list and an add-mission panel that slides into a second container.
 * onCreate takes the course from the intent extras and passes the same bundle, marked with type
 * CLAZZ, as arguments to both the list fragment and the panel fragment. Choices made in the panel
 * reach MissionPanelListener, which calls one open method per mission kind. Each open method first
 * removes the panel, then starts the library, an editor, or a web viewer whose URL is built from
 * the course id and the logged-in user. Back closes the panel before it leaves the activity.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.LinearLayout;

import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.AppUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseActivity2;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.user.UserInfo;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.elnoren.mobile.webapp.ui.WebAppCommonViewer;
import com.elnoren.mobile.webapp.ui.WebAppViewerActivity;

public class CourseMissionActivity extends BaseActivity2 {

    /**
     * Request code for the editor launch, so a result coming back from it can be told apart.
     */
    private static final int REQUEST_MISSION_EDITOR = 0x8801;

    /**
     * A single panel instance is reused: the add button replaces it into fl_operation, and the
     * open methods, onDismiss and back remove it again.
     */
    private MissionOperationFragment missionPanelFragment;
    private Course course;
    /**
     * Read once in onCreate. Several launch URLs take its puid, and the vote-question URL also
     * takes its id.
     */
    private UserInfo user;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.course_mission_activity);
        user = LoginSession.getInstance(this).getUser();
        // A rebuilt screen keeps the restored panel (when it was open) and mission list.
        Fragment restoredPanel = getSupportFragmentManager().findFragmentById(R.id.fl_operation);
        missionPanelFragment = restoredPanel != null ? (MissionOperationFragment) restoredPanel : new MissionOperationFragment();
        // With no extras, course stays null. The open methods read course.id, so they depend on
        // the intent carrying a "course".
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            course = bundle.getParcelable("course");
            bundle.putInt("type", CourseItem.CLAZZ);
        }
        // A restored panel already carries the arguments it had before, so only a newly created
        // panel gets them.
        if (restoredPanel == null) {
            missionPanelFragment.setArguments(bundle);
        }
        // Set on every creation, restored panels included, so the panel reports to this activity
        // instance.
        missionPanelFragment.setOperationListener(new MissionPanelListener());

        LinearLayout mAdd = (LinearLayout) findViewById(R.id.mission_add);
        mAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commitAllowingStateLoss avoids an exception when the tap comes after state has
                // been saved, at the price of the transaction possibly being lost on recreation.
                getSupportFragmentManager().beginTransaction().replace(R.id.fl_operation,
                        missionPanelFragment).commitAllowingStateLoss();
            }
        });

        // After recreation the fragment manager has already restored the mission list, and adding
        // another one would put two lists in flMission.
        if (savedInstanceState != null) {
            return;
        }
        FragmentManager fragmentManager = getSupportFragmentManager();
        CourseMissionFragment missionFragment = CourseMissionFragment.newInstance(bundle);
        fragmentManager.beginTransaction().add(R.id.flMission, missionFragment).commitAllowingStateLoss();
    }
    
    /**
     * Removes the panel before launching, so the list shows without it when the user comes back.
     * Every open method below does the same.
     */
    private void openMissionLibrary() {
        getSupportFragmentManager().beginTransaction().remove(
            missionPanelFragment).commitAllowingStateLoss();
        // 打开任务库
        Intent intent = new Intent(this, PersonalMissionLibrary.class);
        Bundle args = new Bundle();
        args.putParcelable("course", course);
        intent.putExtras(args);
        startActivity(intent);
    }

    /**
     * Passes the course id with from and mode both 0, and starts the editor through
     * startFragmentForResult under REQUEST_MISSION_EDITOR.
     */
    private void openMissionEditor() {
        getSupportFragmentManager().beginTransaction().remove(
            missionPanelFragment).commitAllowingStateLoss();
        Intent intent = new Intent(this, com.elnoren.mobile.editor.operation.EditorFragment.class);
        Bundle extras = new Bundle();
        extras.putString("courseId", course.id);
        extras.putInt("from", 0);
        extras.putInt("mode", 0);
        intent.putExtras(extras);
        startFragmentForResult(intent, REQUEST_MISSION_EDITOR);
    }

    /**
     * Fills the test template with the course id and an empty string. String.format throws when a
     * template has more placeholders than arguments and ignores extra arguments, so each call's
     * arguments must match its template.
     */
    private void openTestMission() {
        getSupportFragmentManager().beginTransaction().remove(
            missionPanelFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(
            com.elnoren.fanya.common.config.ApiUrls.getTestMissionUrl(),course.id, ""));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * Opens in FanYaWebAppActivity, unlike most other web missions. The argument order here is id,
     * "", 0, puid, while the knowledge URL uses id, "", puid, 0; each order follows its own
     * template and must not be swapped.
     */
    private void openDatumMission() {
        getSupportFragmentManager().beginTransaction().remove(
            missionPanelFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(
            com.elnoren.fanya.common.config.ApiUrls.getDatumMissionUrl(),
            course.id, "", 0, user.getPuid()));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, FanYaWebAppActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }
    /**
     * Also opens in FanYaWebAppActivity, with puid before the 0.
     */
    private void openKnowledgeMission() {
        getSupportFragmentManager().beginTransaction().remove(
            missionPanelFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(
            com.elnoren.fanya.common.config.ApiUrls.getKnowledgeMissionUrl(),
            course.id, "", user.getPuid(),  0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, FanYaWebAppActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }
    /**
     * Same argument shape as the grade, select-person and preemptive-answer URLs: id, "", 0, puid,
     * "".
     */
    private void openThesisMission() {
        getSupportFragmentManager().beginTransaction().remove(
            missionPanelFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(
            com.elnoren.fanya.common.config.ApiUrls.getThesisMissionUrl(),
            course.id, "", 0, user.getPuid(), ""));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }
    /**
     * The only mission that opens in WebAppViewerActivity.
     */
    private void openPptMission() {
        getSupportFragmentManager().beginTransaction().remove(
            missionPanelFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(
            com.elnoren.fanya.common.config.ApiUrls.getPptMissionUrl(),
            course.id, "", user.getPuid(), 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppViewerActivity.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }
    private void openGradeMission() {
        getSupportFragmentManager().beginTransaction().remove(
            missionPanelFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(
            com.elnoren.fanya.common.config.ApiUrls.getGradeMissionUrl(),
            course.id, "", 0, user.getPuid(), ""));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }
    /**
     * Passes 1 after the puid, where the sign-in and live URLs pass 0.
     */
    private void openGroupMission() {
        getSupportFragmentManager().beginTransaction().remove(
            missionPanelFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(
            com.elnoren.fanya.common.config.ApiUrls.getGroupMissionUrl(),
            course.id, "", user.getPuid(), 1));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }
    private void openSelectPersonMission() {
        getSupportFragmentManager().beginTransaction().remove(
            missionPanelFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(
            com.elnoren.fanya.common.config.ApiUrls.getSelectPersonMissionUrl(),course.id, "", 0, user.getPuid(), ""));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }
    /**
     * Takes six arguments: id, "", puid, 2, "", 0.
     */
    private void openDiscussMission() {
        getSupportFragmentManager().beginTransaction().remove(
            missionPanelFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(
            com.elnoren.fanya.common.config.ApiUrls.getDiscussMissionUrl(),
            course.id, "", user.getPuid(), 2, "", 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }
    private void openPreemptiveAnswerMission() {
        getSupportFragmentManager().beginTransaction().remove(
            missionPanelFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(
            com.elnoren.fanya.common.config.ApiUrls.getPreemptiveAnswerMissionUrl(),
            course.id, "",0,  user.getPuid(), ""));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }
    
    private void openSignInMission() {
        getSupportFragmentManager().beginTransaction().remove(
            missionPanelFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(
            com.elnoren.fanya.common.config.ApiUrls.getSignInMissionUrl(),
            course.id, "", user.getPuid(),0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }
    
    /**
     * Builds its URL with AppUrls.getLiveMissionUrl instead of formatting an ApiUrls template.
     */
    private void openLiveMission() {
        getSupportFragmentManager().beginTransaction().remove(
            missionPanelFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(AppUrls.getLiveMissionUrl(
            course.id, "", user.getPuid(), 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }
    
    /**
     * The only URL that takes both the user's puid and the user's id.
     */
    private void openVoteQuestionMission() {
        getSupportFragmentManager().beginTransaction().remove(
            missionPanelFragment).commitAllowingStateLoss();
        WebViewerParams params = new WebViewerParams();
        params.setUrl(String.format(
            com.elnoren.fanya.common.config.ApiUrls.getVoteQuestionMissionUrl(),
            course.id, "", user.getPuid(), user.getId(), 0));
        params.setUseClientTool(1);
        params.setToolbarType(2);
        Intent intent = new Intent(this, WebAppCommonViewer.class);
        intent.putExtra("webViewerParams", params);
        startActivity(intent);
    }

    /**
     * While the panel is attached, back only removes it; a second back runs the default behaviour.
     */
    @Override
    public void onBackPressed() {
        if (missionPanelFragment.isAdded()) {
            getSupportFragmentManager().beginTransaction().remove(missionPanelFragment)
                .commitAllowingStateLoss();
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Forwards the panel's dismiss, library and operation events to this activity's methods.
     */
    class MissionPanelListener implements MissionOperationFragment.OperationListener {

        @Override
        public void onDismiss() {
            getSupportFragmentManager().beginTransaction().remove(
                    missionPanelFragment).commitAllowingStateLoss();
        }

        @Override
        public void onLibraryClick() {
            openMissionLibrary();
        }

        /**
         * operation is the string resource id of the chosen entry. Entries that return early, and
         * any id not matched here, leave the panel open and launch nothing. For example,
         * attach_grade calls openGradeMission, which removes the panel and opens the grade URL in
         * WebAppCommonViewer.
         */
        @Override
        public void onOperationSelected(int operation) {
            if (operation == R.string.attach_take_pic
                    || operation == R.string.attach_picture
                    || operation == R.string.attach_note) {
                return;
            } else if (operation == R.string.attach_vote_question) {
                openVoteQuestionMission();
            } else if ((operation == R.string.attach_my)
                    || (operation == R.string.attach_qa)
                    || (operation == R.string.attach_topic)) {
                return;
            } else if (operation == R.string.attach_live) {
                openLiveMission();
            } else if (operation == R.string.attach_sign_in) {
                openSignInMission();
            } else if (operation == R.string.attach_preemptive_answer) {
                openPreemptiveAnswerMission();
            } else if (operation == R.string.attach_sel_person) {
                openSelectPersonMission();
            } else if ((operation == R.string.attach_red_packet)
                    || (operation == R.string.attach_grouplist)
                    || (operation == R.string.attach_wechat)
                    || (operation == R.string.attach_yun_pan)) {
                return;
            } else if (operation == R.string.attach_discuss_mission) {
                openDiscussMission();
            } else if (operation == R.string.attach_group_mission) {
                openGroupMission();
            } else if (operation == R.string.attach_grade) {
                openGradeMission();
            } else if (operation == R.string.attach_mission_ppt) {
                openPptMission();
            } else if (operation == R.string.attach_thesis) {
                openThesisMission();
            } else if (operation == R.string.attach_knowledge) {
                openKnowledgeMission();
            } else if (operation == R.string.attach_datum) {
                openDatumMission();
            } else if (operation == R.string.attach_test_mission) {
                openTestMission();
            } else if (operation == R.string.attach_missions) {
                openMissionEditor();
            }
        }

    }
}

/*
 * Shows a course's study and score web pages in the inherited web viewer, with two toggle buttons
 * and a picker for the course's classes. setupView reads the course from the arguments, picks its
 * first class and publishes that class id through CourseContext.clazzId; setListener then wires
 * the buttons and the picker row, using views that setupView looked up, so setupView has to run
 * first. Each load method restyles the buttons, formats a URL template with the course id and
 * class id, and loads it with the params title. The mode field remembers which page is showing, so
 * choosing another class reloads the same kind of page.
 */
package com.elnoren.mobile.fanya.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.elnoren.core.util.DialogManager;
import com.elnoren.fanya.aphone.ui.course.ClazzMenuAdapter;
import com.elnoren.fanya.aphone.ui.course.CourseContext;
import com.elnoren.fanya.common.config.ApiUrls;
import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.WebViewerParams;
import com.gartetor.util.StringUtils3;

import java.util.List;

public class CourseStatsFragment extends TitledWebViewFragment {

    private LinearLayout statsLayout;
    private Button studyButton;
    private Button scoreButton;
    /**
     * Holds the last URL built by any of the load methods, not only the study one.
     */
    private String studyUrl;
    private Course course;
    private Clazz clazz;
    private RelativeLayout classLayout;
    private TextView classNameView;
    private ImageView selectIcon;
    private View divider;
    /**
     * Created on the first open of the picker and reused for every later open.
     */
    private PopupWindow classPopup;
    // 1 = study page, 2 = score page, 3 = progress page
    private int mode = 1;

    /**
     * Puts the viewer params under the same argument key that TitledWebViewFragment.newInstance
     * uses.
     */
    public static CourseStatsFragment newInstance2(WebViewerParams params) {
        CourseStatsFragment fragment = new CourseStatsFragment();
        Bundle args = new Bundle();
        args.putParcelable("webViewerParams", params);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void setupView(View rootView) {
        super.setupView(rootView);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The course is dereferenced right away and again in every load method, so the bundle
            // has to carry a Course under this key.
            course = bundle.getParcelable("course");
            List<Clazz> clazzes = course.clazzList;
            if (clazzes != null && !clazzes.isEmpty()) {
                // Defaults to the first class; with a null or empty class list clazz stays null
                // and the load methods send an empty class id.
                clazz = clazzes.get(0);
                CourseContext.clazzId = clazz.id; // the class menu marks the class shown
            }
        }

        statsLayout = (LinearLayout) rootView.findViewById(R.id.ll_statistics);
        studyButton = (Button) rootView.findViewById(R.id.btn_study);
        scoreButton = (Button) rootView.findViewById(R.id.btn_score);
        statsLayout.setVisibility(View.VISIBLE);
        classLayout = (RelativeLayout) rootView.findViewById(R.id.rl_class);
        classNameView = (TextView) rootView.findViewById(R.id.class_checked);
        selectIcon = (ImageView) rootView.findViewById(R.id.iv_select);
        divider = rootView.findViewById(R.id.view_line);
        classLayout.setVisibility(View.VISIBLE);
        // The picker row only appears when there is a choice to make: two or more classes show it,
        // one class or none hides it.
        if (course.clazzList != null && course.clazzList.size() >= 2) {
            classLayout.setVisibility(View.VISIBLE);
        } else {
            classLayout.setVisibility(View.GONE);
        }
        if (clazz != null) {
            classNameView.setText(clazz.name);
        }
    }

    @Override
    protected void setListener() {
        super.setListener();
        studyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mode is set before loading so that a later class pick reloads this same page.
                mode = 1;
                loadStudy();
            }
        });

        scoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mode = 2;
                loadScore();
            }
        });

        classLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showClassMenu();
            }
        });
    }


    /**
     * Below API 24 the popup hangs as a drop-down under the divider; from 24 on it is placed at an
     * absolute screen y equal to the divider's top plus its height. On API 25 the height is also
     * set to the rest of the display: a divider at y 300 that is 2 px tall on a 1920 px display
     * gives y 302 and height 1618. The popup is registered with DialogManager, and the text colour
     * and up arrow mark it as open until the dismiss listener restores them.
     */
    private void showClassMenu() {

        if (classPopup == null) {
            createClassMenu();
        }
        classPopup.setFocusable(true);
        if (Build.VERSION.SDK_INT < 24) {
            classPopup.showAsDropDown(divider, 0, 0);
        } else {
            int[] location = new int[2];
            divider.getLocationOnScreen(location);
            int y = location[1] + divider.getHeight();
            if (Build.VERSION.SDK_INT == 25) {
                WindowManager wm = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
                int height = wm.getDefaultDisplay().getHeight();
                classPopup.setHeight(height - y);
            }
            classPopup.showAtLocation(divider, Gravity.NO_GRAVITY, 0, y);
        }
        DialogManager.getInstance().register(classPopup);
        classNameView.setTextColor(getResources().getColor(R.color.bg_select_tv));
        selectIcon.setImageResource(R.drawable.select_up);
    }

    private void createClassMenu() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        // The rows come from course.clazzList, the same list that decided whether the picker row
        // is visible.
        View contentView = inflater.inflate(R.layout.popup_class_menu, null);
        ListView listView = (ListView) contentView.findViewById(R.id.lv_menu);
        final ClazzMenuAdapter adapter = new ClazzMenuAdapter(getActivity(), course.clazzList);
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String clazzName = adapter.getClazz(position).name;
                classNameView.setText(clazzName);
                classPopup.dismiss();
                // The picked class becomes both the local clazz used for URLs and the shared
                // CourseContext.clazzId.
                clazz = adapter.getClazz(position);
                CourseContext.clazzId = clazz.id;
                // Only modes 1 and 2 reload; in mode 3 the new class is recorded but the current
                // page stays as it is.
                if (mode == 2) {
                    loadScore();
                } else if (mode == 1) {
                    loadStudy();
                }
            }
        });

        listView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // The menu key closes the open popup and consumes the event; other keys pass
                // through.
                if (keyCode == KeyEvent.KEYCODE_MENU && classPopup.isShowing()) {
                    classPopup.dismiss();
                    return true;
                }
                return false;
            }
        });
        classPopup = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        classPopup.setOutsideTouchable(true);
        // Giving the popup a background, together with outside touch being enabled, lets a tap
        // outside it close the popup.
        classPopup.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        classPopup.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Restores the closed-state styling that showClassMenu changed when it opened.
                classNameView.setTextColor(getResources().getColor(R.color.bg_tv));
                selectIcon.setImageResource(R.drawable.select_down);
            }
        });
    }

    /**
     * Marks the study button as selected (blue fill, white text) and the score button as
     * unselected, then loads the study page.
     */
    private void loadStudy() {
        studyButton.setBackgroundColor(getResources().getColor(R.color.bg_blue));
        studyButton.setTextColor(getResources().getColor(R.color.white));
        scoreButton.setBackgroundColor(getResources().getColor(R.color.white));
        scoreButton.setTextColor(getResources().getColor(R.color.bg_blue));
        String id = "";

        if (clazz != null) {
            if (!StringUtils3.isEmpty(clazz.id)) {
                id = clazz.id;
            }
        }

        // The template takes the course id and then the class id, for example course "c1" with
        // class "k2" fills those two slots in that order; a missing class or blank class id leaves
        // the second slot as an empty string.
        studyUrl = String.format(ApiUrls.getStudyUrl(), course.id, id);
        webViewer.loadUrl(studyUrl, webViewerParams.getTitle(), null);
    }

    /**
     * Mirrors loadStudy with the button styles swapped and the score template; the URL is still
     * stored in studyUrl.
     */
    private void loadScore() {
        studyButton.setBackgroundColor(getResources().getColor(R.color.white));
        studyButton.setTextColor(getResources().getColor(R.color.bg_blue));
        scoreButton.setBackgroundColor(getResources().getColor(R.color.bg_blue));
        scoreButton.setTextColor(getResources().getColor(R.color.white));
        String id = "";

        if (clazz != null) {
            if (!StringUtils3.isEmpty(clazz.id)) {
                id = clazz.id;
            }
        }
        studyUrl = String.format(ApiUrls.getScoreUrl(), course.id, id);
        webViewer.loadUrl(studyUrl, webViewerParams.getTitle(), null);
    }

    /**
     * Styles both buttons as unselected and loads the statistics page, then leaves mode at 2, so a
     * later class pick reloads the score page.
     */
    private void loadStatistics() {
        studyButton.setBackgroundColor(getResources().getColor(R.color.white));
        studyButton.setTextColor(getResources().getColor(R.color.bg_blue));
        scoreButton.setBackgroundColor(getResources().getColor(R.color.white));
        scoreButton.setTextColor(getResources().getColor(R.color.bg_blue));
        String id = "";

        if (clazz != null) {
            if (!StringUtils3.isEmpty(clazz.id)) {
                id = clazz.id;
            }
        }
        studyUrl = String.format(ApiUrls.getStatisticsUrl(), course.id, id);
        webViewer.loadUrl(studyUrl, webViewerParams.getTitle(), null);
        mode = 2;
    }

    /**
     * Styles the study button as selected and loads the progress page; mode 3 means a later class
     * pick reloads nothing.
     */
    private void loadProgress() {
        studyButton.setBackgroundColor(getResources().getColor(R.color.bg_blue));
        studyButton.setTextColor(getResources().getColor(R.color.white));
        scoreButton.setBackgroundColor(getResources().getColor(R.color.white));
        scoreButton.setTextColor(getResources().getColor(R.color.bg_blue));
        String id = "";

        if (clazz != null) {
            if (!StringUtils3.isEmpty(clazz.id)) {
                id = clazz.id;
            }
        }
        studyUrl = String.format(ApiUrls.getProgressUrl(), course.id, id);
        webViewer.loadUrl(studyUrl, webViewerParams.getTitle(), null);
        mode = 3;
    }

}

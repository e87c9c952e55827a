/*
 * Turns the page's segment list into up to four radio tabs and hides the host title. handleCall
 * must parse before it renders, because renderTabs and both listeners read the segments list and
 * defaultIndex that parseSegments fills. Clicking a tab passes that segment's option to
 * webClient.onSegmentSelected. A change of checked tab restyles the backgrounds by segment count,
 * turns the checked tab's text white and turns the rest blue. Segments past the fourth are parsed
 * but never shown.
 */
package com.elnoren.mobile.webapp.jsprotocal;

import android.app.Activity;
import android.support.annotation.IdRes;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.webapp.ApiInfo;
import com.gartetor.ui.WebClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

@ApiInfo(name = "CLIENT_SEGMENT_CONTROL")
public class SegmentControlHandler extends BaseJsProtocalExecutor {

    private RadioButton firstTab;
    private RadioButton secondTab;
    private RadioButton thirdTab;
    private RadioButton fourthTab;
    private RadioGroup tabGroup;
    private TextView titleText;
    /**
     * Filled by parseSegments in JSON order; tab i shows segments.get(i).
     */
    private List<Segment> segments = new ArrayList<Segment>();
    /**
     * Index of the tab checked on render. It is 0 when the JSON omits it, and a value outside 0..3
     * leaves no tab checked.
     */
    private int defaultIndex;

    public SegmentControlHandler(Activity activity, WebClient webClient) {
        super(activity, webClient);
    }

    @Override
    public void handleCall(String data) {
        // Repeated calls re-render from the latest parsed list; null data keeps the previous list.
        parseSegments(data);
        renderTabs();
    }

    private void renderTabs() {
        // Hides the host title through the inherited listener, if one is set, before the tab group
        // is made visible.
        if (listener != null) {
            listener.setTitleVisible(false);
        }
        tabGroup = (RadioGroup) view.findViewById(R.id.rgTabs);
        firstTab = (RadioButton) view.findViewById(R.id.rb_tab01);
        secondTab = (RadioButton) view.findViewById(R.id.rb_tab02);
        thirdTab = (RadioButton) view.findViewById(R.id.rb_tab03);
        fourthTab = (RadioButton) view.findViewById(R.id.rb_tab04);
        // All four tabs start hidden; the loop below reveals only as many as there are segments.
        firstTab.setVisibility(View.GONE);
        secondTab.setVisibility(View.GONE);
        thirdTab.setVisibility(View.GONE);
        fourthTab.setVisibility(View.GONE);
        // The checked listener is attached before clearCheck and setChecked, so the default tab's
        // check runs tabCheckedListener and gets the selected colors on first render.
        tabGroup.setOnCheckedChangeListener(tabCheckedListener);
        // Drops any check left from an earlier render, so a second call does not keep the old tab
        // selected.
        tabGroup.clearCheck();
        tabGroup.setVisibility(View.VISIBLE);
        // Example: three segments with defaultIndex 1 show tabs one to three with their titles and
        // check the second; the fourth stays hidden.
        for (int i = 0; i < segments.size(); i++) {
            Segment segment = segments.get(i);
            switch (i) {
                case 0:
                    firstTab.setVisibility(View.VISIBLE);
                    firstTab.setText(segment.getTitle());
                    if (defaultIndex == 0) {
                        firstTab.setChecked(true);
                    }
                    break;
                case 1:
                    secondTab.setVisibility(View.VISIBLE);
                    secondTab.setText(segment.getTitle());
                    if (1 == defaultIndex) {
                        secondTab.setChecked(true);
                    }
                    break;
                case 2:
                    thirdTab.setVisibility(View.VISIBLE);
                    thirdTab.setText(segment.getTitle());
                    if (2 == defaultIndex) {
                        thirdTab.setChecked(true);
                    }
                    break;
                case 3:
                    fourthTab.setVisibility(View.VISIBLE);
                    fourthTab.setText(segment.getTitle());
                    if (3 == defaultIndex) {
                        fourthTab.setChecked(true);
                    }
                    break;

                default:
                    break;
            }
        }
        // Hidden tabs receive no clicks, so the get(i) in tabClickListener only runs for tabs that
        // have a segment. Because clicks are used rather than checked changes, tapping the tab
        // that is already checked reports its option again, and the programmatic default check
        // reports nothing.
        firstTab.setOnClickListener(tabClickListener);
        secondTab.setOnClickListener(tabClickListener);
        thirdTab.setOnClickListener(tabClickListener);
        fourthTab.setOnClickListener(tabClickListener);
    }

    /**
     * Maps the tapped tab's view id to its segment position and sends that segment's option string
     * to the page.
     */
    private View.OnClickListener tabClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.rb_tab01:
                    webClient.onSegmentSelected(segments.get(0).getOption());
                    break;
                case R.id.rb_tab02:
                    webClient.onSegmentSelected(segments.get(1).getOption());
                    break;
                case R.id.rb_tab03:
                    webClient.onSegmentSelected(segments.get(2).getOption());
                    break;
                case R.id.rb_tab04:
                    webClient.onSegmentSelected(segments.get(3).getOption());
                    break;
                default:
                    break;
            }
        }
    };

    private RadioGroup.OnCheckedChangeListener tabCheckedListener = new RadioGroup.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
            // With zero segments no branch matches, and the backgrounds stay as they were. More
            // than four segments are styled like four, since only four tabs are shown.
            if (segments.size() == 1) {
                firstTab.setBackgroundResource(R.drawable.blue_border_solid);
            } else if (segments.size() == 2) {
                firstTab.setBackgroundResource(R.drawable.blue_selector_left);
                secondTab.setBackgroundResource(R.drawable.blue_selector_right);
            } else if (segments.size() == 3) {
                firstTab.setBackgroundResource(R.drawable.blue_selector_left);
                secondTab.setBackgroundResource(R.drawable.blue_selector_middle);
                thirdTab.setBackgroundResource(R.drawable.blue_selector_right);
                fourthTab.setBackgroundResource(R.drawable.blue_selector_middle);
            } else if (segments.size() >= 4) {
                firstTab.setBackgroundResource(R.drawable.blue_selector_left);
                secondTab.setBackgroundResource(R.drawable.blue_selector_middle);
                thirdTab.setBackgroundResource(R.drawable.blue_selector_middle);
                fourthTab.setBackgroundResource(R.drawable.blue_selector_right);
            }
            // Only the checked tab's text is white. A checkedId of -1, as sent when clearCheck
            // empties the group, hits the default branch and leaves the colors unchanged.
            switch (checkedId) {
                case R.id.rb_tab01:
                    firstTab.setTextColor(activity.getResources().getColor(R.color.white));
                    secondTab.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                    thirdTab.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                    fourthTab.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                    break;
                case R.id.rb_tab02:
                    firstTab.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                    secondTab.setTextColor(activity.getResources().getColor(R.color.white));
                    thirdTab.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                    fourthTab.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                    break;
                case R.id.rb_tab03:
                    firstTab.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                    secondTab.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                    thirdTab.setTextColor(activity.getResources().getColor(R.color.white));
                    fourthTab.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                    break;
                case R.id.rb_tab04:
                    firstTab.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                    secondTab.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                    thirdTab.setTextColor(activity.getResources().getColor(R.color.normal_blue));
                    fourthTab.setTextColor(activity.getResources().getColor(R.color.white));
                    break;

                default:
                    break;
            }

        }
    };

    /**
     * Parses {defaultIndex:..., segments:[{title:..., option:...}, ...]} into the segment list.
     * @param data: the JSON sent by the page
     */
    private void parseSegments(String data) {
        if (data != null) {
            try {
                // Cleared before parsing, so a later call never appends to older segments; if
                // parsing then fails the list stays empty.
                this.segments.clear();
                JSONObject json = new JSONObject(data);
                this.defaultIndex = json.optInt("defaultIndex");
                // A missing segments array makes optJSONArray return null and the loop throw; the
                // catch leaves defaultIndex set and the list empty.
                JSONArray segmentes = json.optJSONArray("segments");
                for (int i = 0; i < segmentes.length(); i++) {
                    // The cast throws if an entry is not an object, which ends the loop and keeps
                    // the segments parsed so far.
                    JSONObject segmentJson = (JSONObject) segmentes.get(i);
                    Segment segment = new Segment();
                    segment.setTitle(segmentJson.optString("title"));
                    segment.setOption(segmentJson.optString("option"));
                    segment.setIndex(i);
                    segments.add(segment);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}

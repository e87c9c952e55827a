/*
 * Displays a live session's title and HTML introduction, both taken from a parcelable LiveParams
 * argument. onCreateView reads the "liveParams" argument and inflates the views. Content is bound
 * only in onActivityCreated, after both of those steps have run. An empty title falls back to a
 * fixed string resource. The introduction either fills a scroll view or gives way to a centered
 * placeholder text.
 */
package com.elnoren.mobile.live;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;

public class LiveIntroductionFragment extends BaseFragment {

    private View rootView;
    private LiveParams liveParams;
    private TextView titleView;
    private ScrollView scrollView;
    private TextView introView;
    private TextView emptyView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        readArguments();
        inflateViews(inflater, container);
        return rootView;
    }

    /**
     * The fragment must be created with arguments that hold a "liveParams" parcelable. Without
     * arguments, getArguments returns null and this line throws.
     */
    private void readArguments() {
        Bundle args = getArguments();
        liveParams = args.getParcelable("liveParams");
    }

    private void inflateViews(LayoutInflater inflater, @Nullable ViewGroup container) {
        rootView = inflater.inflate(R.layout.fragment_live_introduction, container, false);
        titleView = (TextView) rootView.findViewById(R.id.live_title);
        scrollView = (ScrollView) rootView.findViewById(R.id.scroll_view);
        introView = (TextView) rootView.findViewById(R.id.live_introduction);
        emptyView = (TextView) rootView.findViewById(R.id.live_no_introduction);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        bindContent();
    }

    /**
     * The title and the intro are decided independently across the four branches. For example, an
     * empty title with a non-empty intro shows the fallback title together with the rendered HTML.
     */
    private void bindContent() {
        String title = liveParams.getLiveTitle();
        String intro = liveParams.getLiveIntroduce();
        // TextUtils.isEmpty treats null and "" the same, so a missing field takes the same path as
        // a blank one.
        if (TextUtils.isEmpty(title) && TextUtils.isEmpty(intro)) {
            titleView.setText(R.string.attach_live);

            // When there is no intro, only the scroll view is hidden; introView keeps whatever
            // text it already had.
            scrollView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setText(R.string.live_no_introduction);
        } else if (TextUtils.isEmpty(title) && !TextUtils.isEmpty(intro)) {
            titleView.setText(R.string.attach_live);

            scrollView.setVisibility(View.VISIBLE);
            introView.setGravity(Gravity.START);
            // Html.fromHtml renders the markup, so for example <b>x</b> shows x in bold; the
            // scroll view lets a long intro scroll.
            Spanned introSpan = Html.fromHtml(intro);
            introView.setText(introSpan);
            emptyView.setVisibility(View.GONE);
        } else if (!TextUtils.isEmpty(title) && TextUtils.isEmpty(intro)) {
            titleView.setText(title);

            scrollView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setGravity(Gravity.CENTER);
            emptyView.setText(R.string.live_no_introduction);
        } else {
            titleView.setText(title);

            scrollView.setVisibility(View.VISIBLE);
            introView.setGravity(Gravity.START);
            Spanned introSpan = Html.fromHtml(intro);
            introView.setText(introSpan);
            emptyView.setVisibility(View.GONE);
        }
    }
}

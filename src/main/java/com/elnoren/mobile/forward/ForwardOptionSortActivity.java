/*
 * Shows the forward options that remain after filtering and lets the user pick one. The full
 * option list arrives in the "args" bundle and goes back under "forwardOptionList" on every exit;
 * a row tap also returns the chosen option under "option". The back key, the left button and a row
 * tap all finish with RESULT_OK, so the caller gets a result even when nothing is picked.
 */
package com.elnoren.mobile.forward;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.gartetor.util.StringUtils3;
import com.mobeta.android.dslv.DragSortListView;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ForwardOptionSortActivity extends SwipeBackActivity implements View.OnClickListener,AdapterView.OnItemClickListener,DragSortListView.DropListener {
    private ForwardOptionAdapter adapter;
    /**
     * The full list that is passed in and returned; it stays an empty list when the intent carries
     * no "args" bundle.
     */
    private ArrayList<ForwardOption> options = new ArrayList<>();
    private List<ForwardOption> availableOptions = new ArrayList<>();

    private DragSortListView listView;
    private TextView titleView;
    private Button leftButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forward_option_selector);
        Bundle arguments = getIntent().getBundleExtra("args");
        if (arguments != null) {
            options = arguments.getParcelableArrayList("forwardOptionList");
        }
        initViews();
    }

    private void initViews() {
        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(getString(R.string.forward_shard));
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(this);
        listView = (DragSortListView) findViewById(R.id.listView);
        // Dragging is off, so drop only runs if drag is enabled elsewhere.
        listView.setDragEnabled(false);
        // The adapter gets the filtered list rather than options, so row positions refer to
        // availableOptions.
        adapter = new ForwardOptionAdapter(this, buildAvailableOptions());
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnLeft:
                finishWithResult();
                break;
        }
    }

    private void finishWithResult() {
        Intent data = new Intent();
        data.putParcelableArrayListExtra("forwardOptionList", options);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    public void onBackPressed() {
        finishWithResult();
    }

    @Override
    public void drop(int from, int to) {
        if (from != to) {
            options.add(to, options.remove(from));
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the adapter, so it is one of the filtered options; the full options
        // list is returned with it.
        ForwardOption option = (ForwardOption) parent.getItemAtPosition(position);
        Intent data = new Intent();
        data.putExtra("option", option);
        data.putParcelableArrayListExtra("forwardOptionList", options);
        setResult(RESULT_OK, data);
        finish();
    }

    /**
     * Works on copies, so options itself is never changed by the filter. Example: options A, B, C,
     * where the filter leaves only B in the copy; the first loop keeps A and C, and if C is
     * unavailable and not one of the three always-listed keys, the result is just A.
     */
    public List<ForwardOption> buildAvailableOptions() {
        List<ForwardOption> pendingOptions = new ArrayList<>();
        pendingOptions.addAll(options);
        ForwardOptionFilter.filterOptions(pendingOptions);
        List<ForwardOption> newOptions = new ArrayList<>();
        newOptions.addAll(options);
        // drop every option that is still present in the filtered list
        Iterator<ForwardOption> optionIterator = newOptions.iterator();
        while (optionIterator.hasNext()) {
            ForwardOption newOption = optionIterator.next();
            for (ForwardOption pendingOption : pendingOptions) {
                // Options are matched by their option key string through StringUtils3.isEqual, not
                // by object identity.
                if (StringUtils3.isEqual(newOption.getOption(), pendingOption.getOption())) {
                    optionIterator.remove();
                    break;
                }
            }
        }
        // unavailable options are dropped, except for three that are always listed
        Iterator<ForwardOption> availableOptionIterator = newOptions.iterator();
        while (availableOptionIterator.hasNext()) {
            ForwardOption newOption = availableOptionIterator.next();
            if (!newOption.isAvailable()) {
                if (!StringUtils3.isEqual(newOption.getOption(), ForwardActivity.PERSISTENT_OPTION) &&
                        !StringUtils3.isEqual(newOption.getOption(), ForwardActivity.PINNED_OPTION) &&
                        !StringUtils3.isEqual(newOption.getOption(), ForwardActivity.FIXED_OPTION)) {
                    availableOptionIterator.remove();
                }
            }
        }
        // Results are appended to the availableOptions field and that field is returned, so the
        // adapter holds the same list object.
        availableOptions.addAll(newOptions);
        return availableOptions;
    }
}

/*
 * Shows a special's chapter tree as a flat, checkable list and returns the chosen entries to the
 * hosting activity. onCreateView binds the views, reads the arguments, wires the listeners and
 * starts a DataLoader. The loader's JSON is parsed and flattened in onCompleteInBackground, then
 * onChaptersLoaded appends it to allItems on the main thread. The adapter asks isItemChecked for
 * row state, while the check callbacks, the select-all toggle and updateButtons all read or change
 * the shared selectedItems list. In grouped mode, checking or unchecking a title or child spreads
 * to its group by label prefix, and the done button puts the selection, specialId and item into
 * the activity result.
 */
package com.elnoren.mobile.downloadspecial.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.downloadspecial.ChapterSelectAdapter;
import com.elnoren.mobile.downloadspecial.ListDividerDecoration;
import com.elnoren.mobile.downloadspecial.bean.ChapterItem;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.gartetor.common.GsonHelper;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;

import java.util.ArrayList;
import java.util.List;

public class SelectSubchapterFragment extends BaseFragment implements View.OnClickListener, DataLoader.OnCompleteListener {

    /**
     * Read from the "mode" argument, passed to the adapter, and compared against the mode
     * constants in loading, checking and select-all.
     */
    private int mode;
    private String specialId;
    private String item;
    public static final String EXTRA_FROM = "from";

    public static final int MODE_DEFAULT = 0;        //默认模式
    public static final int MODE_STANDALONE = 1;
    /**
     * MODE_LEAVES has the same value as MODE_DEFAULT, and MODE_GROUPED the same as
     * MODE_STANDALONE, so a test against one member of a pair also matches the other.
     */
    public static final int MODE_LEAVES = 0;        //选中叶子节点
    public static final int MODE_GROUPED = 1;        //选中分组/叶子节点

    private Activity activity;

    private Button leftButton;
    private TextView titleView;
    private RecyclerView recyclerView;
    private Button rightButton;
    private TextView selectAllButton;
    private View waitView;

    private ChapterSelectAdapter adapter;
    private ListDividerDecoration decoration;

    /**
     * Single id used to create, route and destroy the chapter loader and to filter background
     * completions.
     */
    private final int loaderId = 1;

    /**
     * Flattened chapters in tree order; this instance is handed to the adapter's constructor and
     * afterwards only appended to, followed by notifyDataSetChanged.
     */
    private ArrayList<ChildrenBean> allItems = new ArrayList<>();
    /**
     * Checked entries; its size drives both button labels, and this list is what finishWithResult
     * returns.
     */
    private ArrayList<ChildrenBean> selectedItems = new ArrayList<>();

    /**
     * Number of title entries, counted only in MODE_LEAVES; subtracted from allItems.size() to get
     * the count of selectable entries.
     */
    private int titleCount = 0;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // Kept for resources, the layout manager, the result and finish().
        this.activity = activity;
    }

    public static SelectSubchapterFragment newInstance(Bundle args) {
        SelectSubchapterFragment fragment = new SelectSubchapterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View content = inflater.inflate(R.layout.fragment_select_subchapter, container, false);
        ViewGroup vg = (ViewGroup) content.getParent();
        if (vg != null) {
            vg.removeView(content);
        }
        initViews(content);
        // Without arguments no view is returned and listeners and loading are skipped; initViews
        // has already run, so the view fields are set but the adapter stays null.
        if (!loadArguments()) return null;
        setupListeners();
        loadChapters();
        return content;
    }

    private void initViews(View content) {
        leftButton = (Button) content.findViewById(R.id.btnLeft);
        titleView = (TextView) content.findViewById(R.id.tvTitle);
        recyclerView = (RecyclerView) content.findViewById(R.id.listView);
        waitView = content.findViewById(R.id.vsWait);
        selectAllButton = (TextView) content.findViewById(R.id.btnLeft2);
        selectAllButton.setTextColor(getResources().getColor(R.color.normal_blue));
        selectAllButton.setVisibility(View.VISIBLE);
        rightButton = (Button) content.findViewById(R.id.btnRight);
        rightButton.setOnClickListener(this);
        // Runs before any data arrives, so with both lists empty the buttons show their plain
        // labels.
        updateButtons();
    }

    private boolean loadArguments() {
        Bundle args = getArguments();
        if (args == null) return false;
        mode = args.getInt("mode", MODE_DEFAULT);
        specialId = args.getString("specialId");
        item = args.getString("item");
        rightButton.setVisibility(View.VISIBLE);
        rightButton.setText(getString(R.string.comment_done));
        rightButton.setTextColor(getResources().getColor(R.color.gray_color));
        String title = args.getString("title");
        if (TextUtils.isEmpty(title)) {
            title = getString(R.string.downloadres_chapterdownload_selectres_title);
        }
        titleView.setText(title);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        decoration = new ListDividerDecoration();
        decoration.setDividerColor(activity.getResources().getColor(R.color.gray_color));
        decoration.setDividerSize(1);
        recyclerView.addItemDecoration(decoration);
        adapter = new ChapterSelectAdapter(activity, allItems);
        recyclerView.setAdapter(adapter);
        adapter.setMode(mode);
        return true;
    }

    private void loadChapters() {
        waitView.setVisibility(View.VISIBLE);
        // Destroying first makes initLoader build a new loader with this apiUrl instead of reusing
        // an existing one under the same id.
        getLoaderManager().destroyLoader(loaderId);
        String chapterUrl = ApiUrls.getChapterListUrl(specialId);
        Bundle data = new Bundle();
        data.putString("apiUrl", chapterUrl);
        getLoaderManager().initLoader(loaderId, data, new ChapterLoaderCallbacks());
    }

    /**
     * 后台线程解析章节数据，并展开为一维列表
     */
    @Override
    public void onCompleteInBackground(Context context, int id, Result result) {
        if (id != loaderId) return;
        String rawData = result.getRawData();
        // When parsing yields null the Result is left as the loader produced it, so
        // onChaptersLoaded sees whatever status it already held.
        ChapterItem item = GsonHelper.getInstance().fromJson(rawData, ChapterItem.class);
        if (item != null) {
            result.setStatus(item.getResult());
            List<ChildrenBean> list = item.getData().getList();
            ArrayList<ChildrenBean> data = new ArrayList<>();
            flattenChapters(list, data);
            result.setData(data);
            result.setMessage(item.getMsg());
        }
    }

    /**
     * Depth-first pre-order walk: each non-null node is appended before its children, so a group's
     * title precedes its members, and the position stores the flat index. Example: [A(layer 1,
     * children [B(layer 2)]), C(layer 1)] gives A at 0 as title, B at 1, C at 2 as title.
     */
    private void flattenChapters(List<ChildrenBean> list, List<ChildrenBean> rets) {
        for (ChildrenBean SubChapterBean : list) {
            if (SubChapterBean == null) continue;
            SubChapterBean.setIsTitle(SubChapterBean.getLayer() <= 1);
            SubChapterBean.setPosition(rets.size());
            rets.add(SubChapterBean);
            if (SubChapterBean.getChildren() != null) {
                flattenChapters(SubChapterBean.getChildren(), rets);
            }
        }
    }

    /**
     * 主线程显示列表
     */
    @SuppressWarnings("unchecked")
    private void onChaptersLoaded(Result result) {
        // Only status 1 fills the list; any other status leaves it empty, with the wait view
        // already hidden.
        if (result.getStatus() == 1) {
            List<ChildrenBean> list = (List) result.getData();
            // Titles are counted only in this mode, so in MODE_GROUPED titleCount stays 0 and
            // titles count as selectable.
            if (mode == MODE_LEAVES) {
                for (ChildrenBean SubChapterBean : list) {
                    if (SubChapterBean.isTitle()) {
                        titleCount++;
                    }
                }
            }
            allItems.addAll(list);
            adapter.notifyDataSetChanged();
        }
    }

    private class ChapterLoaderCallbacks implements LoaderManager.LoaderCallbacks {

        @Override
        public Loader onCreateLoader(int id, Bundle args) {
            // Any id other than loaderId yields a null loader.
            DataLoader loader = null;
            switch (id) {
                case loaderId:
                    loader = new DataLoader(getActivity(), args);
                    // Registering the fragment routes parsing through onCompleteInBackground, off
                    // the main thread.
                    loader.setOnCompleteListener(SelectSubchapterFragment.this);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader loader, Object data) {
            onLoadResult(loader, (Result) data);
        }

        public void onLoadResult(Loader<Result> loader, Result result) {
            waitView.setVisibility(View.GONE);
            int id = loader.getId();
            // The loader is destroyed after each delivery, so a later loadChapters always starts a
            // fresh one.
            getLoaderManager().destroyLoader(id);
            switch (id) {
                case loaderId:
                    onChaptersLoaded(result);
                    break;
            }

        }

        @Override
        public void onLoaderReset(Loader loader) {

        }

    }

    private void setupListeners() {
        leftButton.setOnClickListener(this);
        selectAllButton.setOnClickListener(this);

        adapter.setItemListener(new ChapterSelectAdapter.ItemListener() {
            @Override
            public void onItemChecked(ChildrenBean item) {
                if (item == null) return;
                boolean result = false;
                // The item is added in every mode; only MODE_GROUPED then spreads the selection to
                // related rows.
                selectedItems.add(item);
                if (mode == MODE_GROUPED) {
                    // Checking a title adds every item of its group (isSameGroup), skipping ones
                    // already present. This keeps selectedItems free of duplicates
                    // from this path.
                    if (item.isTitle()) {
                        //选中标题时，将其下属章节选中
                        for (ChildrenBean other : allItems) {
                            if (isSameGroup(item, other)) {
                                if (!selectedItems.contains(other)) {
                                    selectedItems.add(other);
                                    result = true;
                                }
                            }
                        }
                    } else {
                        // The item was already added above, so this is true once it completes the
                        // set of selected non-title entries in its group.
                        if (isAllChildrenSelected(item)) {
                            //同组章节全部选中时，将其标题选中
                            for (ChildrenBean other : allItems) {
                                // Only the first title of the group that is not yet selected is
                                // added.
                                if (other != null && other.isTitle() && isSameGroup(other, item)) {
                                    if (!selectedItems.contains(other)) {
                                        selectedItems.add(other);
                                        result = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // Labels update on every check, but the whole list is redrawn only when other rows
                // changed.
                updateButtons();
                if (result) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public void onItemUnchecked(ChildrenBean item) {
                if (item == null) return;
                boolean result = false;
                //取消选中标题时，将其下属章节全部取消
                if (mode == MODE_GROUPED) {
                    if (item.isTitle()) {
                        // Walks by index and steps back after each removal so the entry that
                        // slides into slot i is not skipped.
                        for (int i = 0; i < selectedItems.size(); i++) {
                            ChildrenBean other = selectedItems.get(i);
                            if (other != null && !other.isTitle() && isSameGroup(item, other)) {
                                selectedItems.remove(other);
                                i--;
                                result = true;
                            }
                        }
                    } else if (isAllChildrenSelected(item)) {
                        //取消选中章节时，其标题一同取消
                        for (ChildrenBean other : allItems) {
                            // The unchecked item is still in selectedItems here, so this branch
                            // runs only when the group was fully selected just before; the group's
                            // first title is removed.
                            if (other != null && other.isTitle() && isSameGroup(other, item)) {
                                selectedItems.remove(other);
                                result = true;
                                break;
                            }
                        }
                    }
                }
                // Removed last so isAllChildrenSelected above still counted it.
                selectedItems.remove(item);
                updateButtons();
                if (result) {
                    adapter.notifyDataSetChanged();
                }
            }

            @Override
            public boolean isItemChecked(ChildrenBean item) {
                // Drives each row's checked state in the adapter, so every selection change must
                // go through selectedItems.
                return selectedItems.contains(item);
            }

        });
    }

    /**
     * The source acts as the group key, so the test is one-way: isSameGroup("2", "2.1") is true,
     * isSameGroup("2.1", "2") is false.
     */
    public boolean isSameGroup(ChildrenBean source, ChildrenBean target) {
        if (source == null || target == null) return false;
        String sourceLabel = source.getLabel();
        String targetLabel = target.getLabel();
        // Group membership is a label prefix test up to a dot. Example: source "2" matches "2.1" and
        // "2.3", but not "21". Empty or null labels never match.
        return !TextUtils.isEmpty(sourceLabel)
                && !TextUtils.isEmpty(targetLabel)
                && (targetLabel.equals(sourceLabel) || targetLabel.startsWith(sourceLabel + "."));
    }

    /**
     * Takes the group key as the label text before its first dot, e.g. "3.2.1" gives "3" and "4"
     * gives "4"; a label starting with a dot has pos 0 and is used whole.
     */
    public boolean isAllChildrenSelected(ChildrenBean item) {
        if (item == null) return false;
        String label = item.getLabel();
        if (TextUtils.isEmpty(label)) return false;
        String parentLabel = null;
        try {
            int pos = label.indexOf(".");
            if (pos > 0) {
                parentLabel = label.substring(0, pos);
            } else {
                parentLabel = label;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (TextUtils.isEmpty(parentLabel)) return false;
        for (ChildrenBean other : allItems) {
            // Titles are ignored here, so the answer depends only on non-title entries whose label
            // is the group key or starts with it followed by a dot. With no such entries, it returns true.
            if (other != null && !other.isTitle()) {
                String otherLabel = other.getLabel();
                if (TextUtils.isEmpty(otherLabel)) continue;
                if (otherLabel.equals(parentLabel) || otherLabel.startsWith(parentLabel + ".")) {
                    if (!selectedItems.contains(other)) {
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Select-all shows its cancel label when the selection is non-empty and equals allItems minus
     * titleCount. Example in MODE_LEAVES with 8 entries, 2 of them titles: 6 selected shows
     * cancel. The done button then reads like done(6) in blue, or plain gray when nothing is
     * selected.
     */
    private void updateButtons() {
        if (selectedItems.size() == (allItems.size() - titleCount) &&
                selectedItems.size() != 0) {
            selectAllButton.setText(activity.getString(R.string.downloadres_cancle_selectAll));
        } else {
            selectAllButton.setText(activity.getString(R.string.downloadres_selectAll));
        }
        if (!selectedItems.isEmpty()) {
            rightButton.setText(getString(R.string.comment_done) + "(" + selectedItems.size() + ")");
            rightButton.setTextColor(getResources().getColor(R.color.normal_blue));
        } else {
            rightButton.setText(getString(R.string.comment_done));
            rightButton.setTextColor(getResources().getColor(R.color.gray_color));
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnLeft) {
            // Closes without setting a result.
            activity.finish();
        } else if (id == R.id.btnLeft2) {
            toggleSelectAll();
        } else if (id == R.id.btnRight) {
            finishWithResult();
        }
    }

    private void finishWithResult() {
        // With an empty selection the press does nothing and the activity stays open.
        if (selectedItems.isEmpty()) return;
        Intent intent = new Intent();
        Bundle data = new Bundle();
        data.putParcelableArrayList("list", selectedItems);
        data.putString("specialId", specialId);
        data.putString("item", item);
        intent.putExtras(data);
        activity.setResult(Activity.RESULT_OK, intent);
        activity.finish();
    }

    private void toggleSelectAll() {
        // Same full-selection test as updateButtons but without the non-zero check, so with an
        // empty list (0 == 0 - 0) a press only clears.
        if (selectedItems.size() == (allItems.size() - titleCount)) {
            selectedItems.clear();
        } else {
            selectedItems.clear();
            // MODE_DEFAULT selects only non-titles, matching the size test above; MODE_GROUPED
            // takes every entry, which equals allItems.size() since titleCount stays 0 there.
            if (mode == MODE_DEFAULT) {
                for (ChildrenBean chapter : allItems) {
                    if (!chapter.isTitle()) {
                        selectedItems.add(chapter);
                    }
                }
            } else if (mode == MODE_GROUPED) {
                selectedItems.addAll(allItems);
            }
        }
        updateButtons();
        adapter.notifyDataSetChanged();
    }
}

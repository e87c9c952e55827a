/*
 * The subject's chapters are loaded through a DataLoader, whose completion hook parses the raw
 * reply into a SubjectList off the main thread. The chapters are then flattened into the
 * depth-first order the ChapterAdapter shows. Every load destroys any earlier loader before
 * initLoader, and each finished load destroys its own, so every request starts fresh instead of
 * handing back a cached Result. The loading, retry and empty-prompt views switch with each state.
 * The sort button appears only when there are chapters, and the download button only when there is
 * a subject id.
 */
package com.elnoren.mobile.resource;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.downloadspecial.ui.ChapterDownloadActivity;
import com.gartetor.common.GsonHelper;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * A special (subject) and its chapters. Extras: "title", and "id" of the subject, which is absent
 * when the web page asks for a new one (CreateSpecialExecutor); then there is nothing to load yet.
 * A chapter's add icon opens AddSubjectUnitActivity, the right button and a chapter's edit action
 * open EditSubjectActivity; both reload the chapters when they return RESULT_OK. The download button opens the
 * special's chapters for offline study (ChapterDownloadActivity).
 */
public class SubjectActivity extends SwipeBackActivity {

    /**
     * Loader id within this activity's loader manager; loadChapters and onLoadFinished both
     * destroy it by this id.
     */
    private static final int LOADER_CHAPTERS = 4100;
    private static final int REQUEST_ADD_UNIT = 1;
    private static final int REQUEST_EDIT = 2;

    private String title;
    private String subjectId;
    private ListView chapterList;
    private ChapterAdapter chapterAdapter;
    /**
     * Shared with chapterAdapter, so showChapters refills it in place.
     */
    private List<Chapter> chapters = new ArrayList<>();
    private TextView promptMessageView;
    private View reloadView;
    private View loadingView;
    private Button editButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subject);

        title = getIntent().getStringExtra("title");
        // Null for a new subject: then no request is made and the download button stays hidden.
        subjectId = getIntent().getStringExtra("id");

        initViews();
        loadChapters();
    }

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLeft:
                    onBackPressed();
                    break;
                case R.id.btnRight:
                    // The sort button opens the editor at the first chapter.
                    openEditor(0);
                    break;
                case R.id.reload:
                    loadChapters();
                    break;
                case R.id.btnRight2:
                    startActivity(new Intent(SubjectActivity.this, ChapterDownloadActivity.class)
                            .putExtra("specialId", subjectId).putExtra("title", title));
                    break;
            }
        }
    };

    private void initViews() {
        findViewById(R.id.btnLeft).setOnClickListener(clickListener);
        TextView titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(title);

        editButton = (Button) findViewById(R.id.btnRight);
        editButton.setText("排序");
        editButton.setOnClickListener(clickListener);
        // Hidden until showChapters finds at least one chapter.
        editButton.setVisibility(View.GONE);
        findViewById(R.id.btnRight2).setOnClickListener(clickListener);
        findViewById(R.id.btnRight2).setVisibility(StringUtils3.isEmpty(subjectId) ? View.GONE : View.VISIBLE);

        chapterList = (ListView) findViewById(R.id.lv_chapter);
        chapterAdapter = new ChapterAdapter(this, chapters);
        chapterAdapter.setActionListener(actionListener);
        chapterList.setAdapter(chapterAdapter);

        promptMessageView = (TextView) findViewById(R.id.tv_prompt_message);
        promptMessageView.setText("暂无章节");
        loadingView = findViewById(R.id.loading);
        reloadView = findViewById(R.id.reload);
        ((TextView) reloadView).setText("加载失败，点击重试");
        reloadView.setOnClickListener(clickListener);
    }

    private void loadChapters() {
        // Without an id only the empty prompt is shown; loading and retry views are left as they
        // are.
        if (StringUtils3.isEmpty(subjectId)) {
            promptMessageView.setVisibility(View.VISIBLE);
            return;
        }
        // Without this, initLoader would reuse an existing loader with its old arguments and
        // result instead of fetching again.
        getSupportLoaderManager().destroyLoader(LOADER_CHAPTERS);
        Bundle args = new Bundle();
        args.putString("apiUrl", ApiUrls.getCourseChapterUrl(subjectId));
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().initLoader(LOADER_CHAPTERS, args, new ChapterCallbacks());
    }

    private void openEditor(int position) {
        Intent intent = new Intent(this, EditSubjectActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("id", subjectId);
        // Index into the flat chapters list; indexOf gives -1 for a chapter no longer in it.
        intent.putExtra("position", position);
        startActivityForResult(intent, REQUEST_EDIT);
    }

    private void openAddUnit(Chapter chapter) {
        Intent intent = new Intent(this, AddSubjectUnitActivity.class);
        intent.putExtra("courseId", subjectId);
        intent.putExtra("chapterId", String.valueOf(chapter.getId()));
        startActivityForResult(intent, REQUEST_ADD_UNIT);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only these two requests, and only RESULT_OK, trigger a reload; cancelling either screen
        // keeps the current list.
        if ((requestCode == REQUEST_ADD_UNIT || requestCode == REQUEST_EDIT) && resultCode == Activity.RESULT_OK) {
            loadChapters();
        }
    }

    private ChapterAdapter.ChapterActionListener actionListener = new ChapterAdapter.ChapterActionListener() {
        @Override
        public boolean isDraggable(Chapter chapter) {
            // Dragging is off on this screen.
            return false;
        }

        @Override
        public void onAddSubChapter(Chapter chapter) {
            openAddUnit(chapter);
        }

        @Override
        public void onAddChapter(Chapter chapter) {
            openAddUnit(chapter);
        }

        @Override
        public void onSettings(Chapter chapter) {
            // the chapter rows keep their settings button hidden
        }

        @Override
        public void onEdit(Chapter chapter) {
            openEditor(chapters.indexOf(chapter));
        }

        @Override
        public void onDelete(Chapter chapter) {
            // chapters are removed on the web page; this screen only adds and reorders them
        }
    };

    private class ChapterCallbacks implements LoaderManager.LoaderCallbacks<Result> {

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            DataLoader loader = new DataLoader(SubjectActivity.this, args);
            loader.setOnCompleteListener(new DataLoader.OnCompleteListener() {
                @Override
                public void onCompleteInBackground(Context context, int loaderId, Result result) {
                    // Status becomes 1 only when the raw text parses to a SubjectList; otherwise
                    // the Result keeps the status the loader gave it.
                    String json = result.getRawData();
                    if (!StringUtils3.isEmpty(json)) {
                        SubjectList subjects = GsonHelper.getInstance().fromJson(json, SubjectList.class);
                        if (subjects != null) {
                            result.setData(subjects);
                            result.setStatus(1);
                        }
                    }
                }
            });
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            // The finished loader is dropped, so the next loadChapters creates a new one.
            getSupportLoaderManager().destroyLoader(loader.getId());
            loadingView.setVisibility(View.GONE);
            if (result.getStatus() == 1) {
                List<Chapter> loaded = new ArrayList<>();
                List<Subject> subjects = ((SubjectList) result.getData()).getData();
                if (subjects != null && !subjects.isEmpty()) {
                    // Only the first subject's knowledge tree is used; a missing subject or tree
                    // shows as no chapters.
                    Subject subject = subjects.get(0);
                    if (subject.getKnowledge() != null && subject.getKnowledge().getData() != null) {
                        loaded.addAll(subject.getKnowledge().getData());
                    }
                }
                showChapters(loaded);
            } else {
                // On failure the current chapters stay visible and the retry view appears beside
                // the toast.
                ToastUtils.showText(SubjectActivity.this, result.getMessage());
                reloadView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onLoaderReset(Loader<Result> loader) {
        }
    }

    /**
     * Shows the chapters depth first: each chapter followed by its children (one layer deeper,
     * parentnodeid = its id), siblings by ascending indexorder.
     */
    private void showChapters(List<Chapter> loaded) {
        chapters.clear();
        // Starts at layer 1 with parent 0, though layer-1 chapters are taken whatever their
        // parentnodeid.
        appendChildren(0, 1, loaded);
        chapterAdapter.notifyDataSetChanged();
        editButton.setVisibility(chapters.isEmpty() ? View.GONE : View.VISIBLE);
        promptMessageView.setVisibility(chapters.isEmpty() ? View.VISIBLE : View.GONE);
    }

    /**
     * Placed chapters are removed from rest, so each appears once; a chapter whose parent never
     * gets placed is left out. Example: A (id 1, layer 1, indexorder 2), B (id 2, layer 1,
     * indexorder 1), C (id 3, layer 2, parent 1) are shown as B, A, C.
     */
    private void appendChildren(int parentId, int layer, List<Chapter> rest) {
        List<Chapter> children = new ArrayList<>();
        Iterator<Chapter> iter = rest.iterator();
        while (iter.hasNext()) {
            Chapter c = iter.next();
            if (c.getLayer() == layer && (layer == 1 || c.getParentnodeid() == parentId)) {
                children.add(c);
                iter.remove();
            }
        }
        // Ascending indexorder; Collections.sort is stable, so equal values keep the server's
        // order.
        Collections.sort(children, new Comparator<Chapter>() {
            @Override
            public int compare(Chapter a, Chapter b) {
                return a.getIndexorder() - b.getIndexorder();
            }
        });
        for (Chapter c : children) {
            chapters.add(c);
            // Each child's own children follow it at once, one layer deeper, before its next
            // sibling.
            appendChildren(c.getId(), layer + 1, rest);
        }
    }
}

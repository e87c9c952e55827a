/*
 * Loads a special's chapter tree, flattens it into one list for the RecyclerView, and ties each
 * row to any download already queued. ChapterListTask reports through the callback, which toggles
 * the wait view, rebuilds the rows and marks each row whose downUrl equals an existing task's URL.
 * A single-row tap and the picker's result both go through queue. queue builds a DownloadTask for
 * each section, starts it, and attaches it to every matching row so the adapter can show its
 * progress.
 */
package com.elnoren.mobile.downloadspecial.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.elnoren.mobile.downloadcenter.download.DownloadManager;
import com.elnoren.mobile.downloadcenter.download.DownloadPaths;
import com.elnoren.mobile.downloadcenter.download.DownloadTask;
import com.elnoren.mobile.downloadspecial.ChapterDownloadAdapter;
import com.elnoren.mobile.downloadspecial.ChapterListTask;
import com.elnoren.mobile.downloadspecial.bean.ChildrenBean;
import com.gartetor.util.HashUtils;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * A special's chapters for offline study (extras "specialId" and "title"), loaded by ChapterListTask: each
 * section shows its pack size, or how its download goes. A section tapped, or the sections picked in
 * SelectSubchapterFragment (the right button, which hands back "list"), are queued in the download centre
 * (DownloadManager): each section's download URL, saved as DownloadPaths.chapterDir/id/id.zip, id the URL's
 * hash, with the special's id as the task's enclosure.
 */
public class ChapterDownloadActivity extends SwipeBackActivity {

    private static final int REQUEST_SELECT = 1;

    private String specialId;
    private String title;
    /**
     * Holds the flattened rows the adapter shows. It is refilled in place and never replaced,
     * because the adapter holds this very list.
     */
    private final ArrayList<ChildrenBean> chapters = new ArrayList<>();
    private ChapterDownloadAdapter adapter;
    private View waitView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chapter_download);
        // specialId builds the chapter list URL and becomes each task's enclosure. The title is
        // shown here and passed on to the picker.
        specialId = getIntent().getStringExtra("specialId");
        title = getIntent().getStringExtra("title");
        ((TextView) findViewById(R.id.tvTitle)).setText(title);
        findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent pick = new Intent(ChapterDownloadActivity.this, SelectSubchapterFragment.class);
                pick.putExtra("specialId", specialId);
                pick.putExtra("title", title);
                startFragmentForResult(pick, REQUEST_SELECT);
            }
        });
        waitView = findViewById(R.id.vsWait);
        RecyclerView list = (RecyclerView) findViewById(R.id.listView);
        list.setLayoutManager(new LinearLayoutManager(this));
        adapter = new ChapterDownloadAdapter(this, chapters);
        adapter.setSelectListener(new ChapterDownloadAdapter.ChapterSelectListener() {
            @Override
            public void onSelect(ChildrenBean data) {
                queue(Collections.singletonList(data));
            }

            @Override
            public void onDeselect(ChildrenBean data) {
                // a queued section's row takes no more taps
            }

            @Override
            public boolean isChecked(ChildrenBean data) {
                // A row counts as checked once a task is attached, whether the task was found at
                // load or queued just now.
                return data.getTask() != null;
            }

            @Override
            public void onOpen(ChildrenBean data) {
                // chapters open in the special's own page
            }
        });
        list.setAdapter(adapter);
        loadChapters();
    }

    private void loadChapters() {
        ChapterListTask task = new ChapterListTask(ApiUrls.getChapterListUrl(specialId));
        task.setCallback(new ChapterListTask.ChapterListCallback() {
            @Override
            public void onStart() {
                waitView.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(String error) {
                waitView.setVisibility(View.GONE);
                ToastUtils.showText(ChapterDownloadActivity.this, error);
            }

            @Override
            public void onSuccess(ArrayList<ChildrenBean> list, String msg) {
                waitView.setVisibility(View.GONE);
                chapters.clear();
                flatten(list);
                // Matching compares URLs, not ids, so a task queued elsewhere with the same URL
                // also marks the row. Every row sharing that URL gets the same task, and rows
                // whose downUrl is null never match.
                for (DownloadTask queued : DownloadManager.getInstance(ChapterDownloadActivity.this).getTasks()) {
                    for (ChildrenBean chapter : chapters) {
                        if (queued.getUrl().equals(chapter.getDownUrl())) {
                            chapter.setTask(queued);
                        }
                    }
                }
                adapter.notifyDataSetChanged();
            }
        });
        task.execute(new Void[0]);
    }

    /** The chapter tree depth first, each chapter before its sections. */
    private void flatten(List<ChildrenBean> list) {
        // Null entries are skipped. Example: chapter A with sections A1 and A2, then chapter B,
        // yields A, A1, A2, B.
        for (ChildrenBean chapter : list) {
            if (chapter != null) {
                chapters.add(chapter);
                if (chapter.getChildren() != null) {
                    flatten(chapter.getChildren());
                }
            }
        }
    }

    private void queue(List<ChildrenBean> picked) {
        DownloadManager downloads = DownloadManager.getInstance(this);
        for (ChildrenBean section : picked) {
            String url = section.getDownUrl();
            // Sections with a null or empty URL are skipped without any message, so a pick made
            // only of such rows queues nothing.
            if (TextUtils.isEmpty(url)) {
                continue;
            }
            // The id depends only on the URL, so queueing the same section again gives the same id
            // and the same folder. If the hash is h, the zip goes to chapterDir + h as the folder,
            // with h.zip as the file name.
            String id = HashUtils.hash(url);
            DownloadTask task = new DownloadTask(id, url, DownloadPaths.chapterDir + id, id + ".zip", section.getName(),
                    null, specialId, null, 0);
            downloads.startTask(task);
            for (ChildrenBean chapter : chapters) { // the picker hands back copies of the rows
                if (url.equals(chapter.getDownUrl())) {
                    chapter.setTask(task);
                }
            }
        }
        // One notify after the loop redraws every row touched in this batch.
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, another request code or a missing result intent leaves the rows
        // unchanged.
        if (requestCode == REQUEST_SELECT && resultCode == RESULT_OK && data != null) {
            ArrayList<ChildrenBean> picked = data.getParcelableArrayListExtra("list");
            if (picked != null) {
                queue(picked);
            }
        }
    }
}

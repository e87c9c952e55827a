/*
 * Shows a course's chapters as a drag-sortable list and posts the chosen order back to the server.
 * onCreate reads the course id, title, start position and sortMode from the intent. loadChapters
 * then starts a loader whose SubjectParser turns the raw JSON into a SubjectList. handleLoadResult
 * takes the first subject's chapters, and processChapters filters, flattens and sorts them into
 * the shared chapters list; the adapter and the drop listener both read and reorder that list in
 * place. Pressing done calls submitChapters, which sends the list through a second loader, and a
 * successful reply finishes the activity with RESULT_OK.
 */
package com.elnoren.mobile.resource;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.Loader;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.app.SwipeBackActivity;
import com.gartetor.common.GsonHelper;
import com.gartetor.util.StringUtils3;
import com.gartetor.util.ToastUtils;
import com.gartetor.loader.DataParser;
import com.gartetor.loader.Result;
import com.gartetor.loader.support.DataLoader;
import com.mobeta.android.dslv.DragSortListView;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.json.JSONArray;
import org.json.JSONObject;

public class EditSubjectActivity extends SwipeBackActivity {

    /**
     * Loader ids. onCreateLoader and handleResult branch on them, so the two must stay distinct.
     */
    private static final int LOADER_SUBJECT = 4000;
    private static final int LOADER_SUBMIT = 4001;

    private String courseId;
    private TextView promptMessageView;
    private View reloadView;
    private String title;
    private TextView titleView;
    private Button leftButton;
    private Button doneButton;
    private DragSortListView chapterList;
    private ChapterAdapter chapterAdapter;
    /**
     * List row to scroll to after the first load. processChapters clamps it into range and resets
     * it to 0 once used.
     */
    private int position;
    /**
     * Backing list shared with chapterAdapter. It is cleared and refilled in place so the adapter
     * keeps the same reference.
     */
    private List<Chapter> chapters = new ArrayList<>();
    private Subject subject;
    private View loadingView;

    /**
     * With 0 the whole chapter tree is shown and drops onto the first row are refused. With 1 only
     * layer-1 chapters are kept and position is never scrolled to.
     */
    private int sortMode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_edit_subject);

        title = getIntent().getStringExtra("title");
        courseId = getIntent().getStringExtra("id");
        // Missing extras fall back to position 0 and sortMode 0.
        position = getIntent().getIntExtra("position", 0);
        sortMode = getIntent().getIntExtra("sortMode", 0);

        // Must run before loadChapters, which sets the visibility of loadingView and reloadView;
        // both are null until initViews finds them.
        initViews();

        loadChapters();
    }

    /**
     * Shared by the back, done and reload views, dispatching on view id.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.btnLeft:
                    onBackPressed();
                    break;
                case R.id.btnRight:
                    submitChapters();
                    break;
                case R.id.reload:
                    loadChapters();
                    break;
            }
        }
    };

    private void initViews() {
        leftButton = (Button) findViewById(R.id.btnLeft);
        leftButton.setOnClickListener(clickListener);

        titleView = (TextView) findViewById(R.id.tvTitle);
        titleView.setText(title);

        doneButton = (Button) findViewById(R.id.btnRight);
        doneButton.setText("完成");
        doneButton.setTextColor(0xff0099ff);
        doneButton.setOnClickListener(clickListener);

        chapterList = (DragSortListView) findViewById(R.id.lv_chapter);
        chapterList.setDragEnabled(true);
        chapterList.setDropListener(dropListener);

        chapterAdapter = new ChapterAdapter(this, chapters);
        chapterAdapter.setDragEnabled(true);
        chapterAdapter.setSortMode(sortMode);
        chapterList.setAdapter(chapterAdapter);

        promptMessageView = (TextView) findViewById(R.id.tv_prompt_message);
        promptMessageView.setVisibility(View.GONE);

        loadingView = findViewById(R.id.loading_transparent);

        reloadView = findViewById(R.id.reload);
        reloadView.setOnClickListener(clickListener);
    }

    private void loadChapters() {
        // Destroying first matters: initLoader with an id that already has a loader reuses it and
        // ignores the new args, so a reload would not fetch again.
        getSupportLoaderManager().destroyLoader(LOADER_SUBJECT);
        String apiUrl = ApiUrls.getCourseChapterUrl(courseId);
        Bundle args = new Bundle();
        args.putString("apiUrl", apiUrl);
        // The loading view stays visible and the retry view hidden until handleResult runs.
        loadingView.setVisibility(View.VISIBLE);
        reloadView.setVisibility(View.GONE);
        getSupportLoaderManager().initLoader(LOADER_SUBJECT, args, new LoaderCallback());
    }

    private void submitChapters() {
        try {
            String apiUrl = com.elnoren.fanya.common.api.FanyaUrls.getSortChaptersUrl();
            Bundle args = new Bundle();
            args.putString("apiUrl", apiUrl);
            // The form has two parts: courseid, and data, a JSON object whose data array holds one
            // object per sent chapter, in current list order.
            MultipartEntity entity = new MultipartEntity();
            entity.addPart("courseid", new StringBody(courseId));
            JSONObject jsonObj = new JSONObject();
            JSONArray jsonArr = new JSONArray();
            for (Chapter c : chapters) {
                // Only layer 1 and 2 chapters are sent. Deeper rows stay in the list but are left
                // out of the request.
                if (c.getLayer() == 1 || c.getLayer() == 2) {
                    JSONObject chapterObj = new JSONObject();
                    chapterObj.put("indexorder", c.getIndexorder());
                    chapterObj.put("id", c.getId());
                    chapterObj.put("layer", c.getLayer());
                    chapterObj.put("parentnodeid", c.getParentnodeid());
                    jsonArr.put(chapterObj);
                }
            }
            jsonObj.put("data", jsonArr);
            // The charset is given explicitly so any non-ASCII text in the JSON is encoded as
            // UTF-8.
            StringBody data = new StringBody(jsonObj.toString(), Charset.forName("UTF-8"));
            entity.addPart("data", data);
            getSupportLoaderManager().destroyLoader(LOADER_SUBMIT);
            loadingView.setVisibility(View.VISIBLE);
            // Done is disabled so a second submit cannot start while this one runs.
            // handleSubmitResult enables it again.
            doneButton.setEnabled(false);
            getSupportLoaderManager().initLoader(LOADER_SUBMIT, args, new LoaderCallback(entity));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * One instance per loader start. The no-argument form serves the chapter load and the entity
     * form serves submit, since onCreateLoader passes entity only to the submit loader.
     */
    private class LoaderCallback implements LoaderManager.LoaderCallbacks<Result> {

        private MultipartEntity entity;
        private Chapter pendingChapter;
        private boolean silent;

        LoaderCallback() {
        }

        LoaderCallback(MultipartEntity entity) {
            this.entity = entity;
        }

        @Override
        public Loader<Result> onCreateLoader(int id, Bundle args) {
            // An unknown id leaves loader null, and that null is returned.
            DataLoader loader = null;
            switch (id) {
                case LOADER_SUBJECT:
                    loader = new DataLoader(EditSubjectActivity.this, args);
                    // Parsing is attached only to the chapter load. The submit result is used as
                    // DataLoader returns it.
                    loader.setOnCompleteListener(new SubjectParser());
                    break;
                case LOADER_SUBMIT:
                    loader = new DataLoader(EditSubjectActivity.this, args, entity);
                    break;
            }
            return loader;
        }

        @Override
        public void onLoadFinished(Loader<Result> loader, Result result) {
            handleResult(loader, result);
        }

        @Override
        public void onLoaderReset(Loader<Result> arg0) {
        }

        public void handleResult(Loader<Result> loader, Result result) {
            int id = loader.getId();
            // The loader is destroyed once its result arrives, so the result is not delivered
            // again and the next start creates a fresh loader.
            getSupportLoaderManager().destroyLoader(id);
            loadingView.setVisibility(View.GONE);
            if (id == LOADER_SUBJECT) {
                handleLoadResult(result, silent);
            } else if (id == LOADER_SUBMIT) {
                handleSubmitResult(result);
            }
        }
    }

    /**
     * Status 1 means SubjectParser produced a SubjectList, and only the first subject is used. A
     * null or empty subject list leaves the current chapters and prompt unchanged. On any other
     * status the message and the retry view are shown unless silent is true.
     */
    private void handleLoadResult(Result result, boolean silent) {
        if (result.getStatus() == 1) {
            if (result.getData() != null) {
                List<Subject> subjects = ((SubjectList) result.getData()).getData();
                if (subjects != null && !subjects.isEmpty()) {
                    // Copying into a new list keeps the subject's own chapter list intact, since
                    // buildChapterTree removes items from the list it is given.
                    List<Chapter> chapters = new ArrayList<>();
                    subject = subjects.get(0);
                    if (subject.getKnowledge() != null && subject.getKnowledge().getData() != null) {
                        chapters.addAll(subject.getKnowledge().getData());
                    }
                    processChapters(chapters);
                }
            }
        } else if (!silent) {
            ToastUtils.showText(this, result.getMessage());
            reloadView.setVisibility(View.VISIBLE);
        }
    }

    private void handleSubmitResult(Result result) {
        // Re-enabled before the status is checked, so a failed submit can be retried.
        doneButton.setEnabled(true);
        DataParser.parseResultStatus(this, result);
        if (result.getStatus() == 1) {
            setResult(RESULT_OK);
            finish();
        } else {
            ToastUtils.showText(this, result.getMessage());
        }
    }

    /**
     * Turns the loaded chapters into the flat display order. In mode 1 every chapter whose layer
     * is not 1 is dropped first.
     */
    private void processChapters(List<Chapter> chapters) {
        if (sortMode == 1) {
            Iterator<Chapter> iter = chapters.iterator();
            while (iter.hasNext()) {
                if (iter.next().getLayer() != 1) {
                    iter.remove();
                }
            }
        }
        List<Chapter> allChapters = buildChapterTree(chapters);
        this.chapters.clear();
        this.chapters.addAll(allChapters);
        chapterAdapter.notifyDataSetChanged();
        // Keeps position inside the list. With position 10 and 4 rows it becomes 3. With 0 rows it
        // becomes -1, which is then raised to 0.
        if (position >= chapterAdapter.getCount()) {
            position = chapterAdapter.getCount() - 1;
            if (position < 0) {
                position = 0;
            }
        }
        if (sortMode == 1) {
            position = 0;
        }
        // Scrolls only for a positive position, then resets it to 0 so a later reload does not
        // jump again.
        if (position > 0) {
            chapterList.setSelection(position);
            position = 0;
        }
        // Clearing the temporary list leaves this.chapters as it is, because addAll gave it its
        // own copies of the references.
        allChapters.clear();
        if (this.chapters.isEmpty()) {
            promptMessageView.setVisibility(View.VISIBLE);
        } else {
            promptMessageView.setVisibility(View.GONE);
        }
    }

    // Flattens the chapters depth-first: each top-level chapter followed by its descendants
    private List<Chapter> buildChapterTree(List<Chapter> chapters) {
        // Layer-1 chapters are moved out of the input list, which is changed; what remains is the
        // pool that appendChildChapters draws from. Example: B (layer 1, order 2), A (layer 1,
        // order 1) and a1 (layer 2, parent A) give A, a1, B. A chapter whose parent is never
        // reached is not in the result.
        List<Chapter> treeChapters = new ArrayList<>();
        Chapter chapter;
        Iterator<Chapter> iter = chapters.iterator();
        while (iter.hasNext()) {
            chapter = iter.next();
            if (chapter.getLayer() == 1) {
                treeChapters.add(chapter);
                iter.remove();
            }
        }

        sortByIndexorder(treeChapters);

        List<Chapter> tempChapters = new ArrayList<>();

        for (int i = 0, size = treeChapters.size(); i < size; i++) {
            Chapter topChapter = treeChapters.get(i);
            tempChapters.add(topChapter);
            appendChildChapters(topChapter, chapters, tempChapters);
        }

        return tempChapters;
    }

    /**
     * Appends the direct children of chapter, each followed by its own subtree, recursively. A
     * child must have exactly the parent's layer plus one and a parentnodeid equal to the parent's
     * id. Matches are removed from the pool, so each chapter is appended at most once and later
     * scans get shorter.
     */
    private void appendChildChapters(Chapter chapter, List<Chapter> chapters, List<Chapter> allChapters) {
        List<Chapter> childChapters = new ArrayList<>();
        Iterator<Chapter> iter = chapters.iterator();
        Chapter chapter1;
        while (iter.hasNext()) {
            chapter1 = iter.next();
            if (chapter1.getLayer() == chapter.getLayer() + 1 && chapter1.getParentnodeid() == chapter.getId()) {
                childChapters.add(chapter1);
                iter.remove();
            }
        }

        if (childChapters.isEmpty()) {
            return;
        }

        sortByIndexorder(childChapters);

        for (int i = 0, size = childChapters.size(); i < size; i++) {
            Chapter childChapter = childChapters.get(i);
            allChapters.add(childChapter);
            appendChildChapters(childChapter, chapters, allChapters);
        }
    }

    // Bubble sort by ascending indexorder
    private void sortByIndexorder(List<Chapter> chapters) {
        // Each pass moves the largest remaining indexorder to index i by swapping neighbours
        // through remove and add. Example [3,1,2]: at j=0 it becomes [1,3,2], at j=1 it becomes
        // [1,2,3]. The strict less-than keeps equal values in their original order.
        for (int i = chapters.size() - 1; i > 0; i--) {
            for (int j = 0; j < i; j++) {
                int k = j + 1;
                Chapter c1 = chapters.get(k);
                Chapter c0 = chapters.get(j);
                if (c1.getIndexorder() < c0.getIndexorder()) {
                    chapters.add(j, chapters.remove(k));
                }
            }
        }
    }

    /**
     * Called by DataLoader when the chapter load completes. Status is set to 1 only when the raw
     * JSON is non-empty and parses to a non-null SubjectList; otherwise the result keeps what
     * DataLoader set.
     */
    private class SubjectParser implements DataLoader.OnCompleteListener {

        @Override
        public void onCompleteInBackground(Context context, int id, Result result) {
            if (id == LOADER_SUBJECT) {
                String json = result.getRawData();
                if (!StringUtils3.isEmpty(json)) {
                    SubjectList subjects = GsonHelper.getInstance().fromJson(json, SubjectList.class);
                    if (subjects != null) {
                        result.setData(subjects);
                        result.setStatus(1);
                    }
                }
            }
        }
    };

    /**
     * Moves the dragged row in the shared list and refreshes the adapter. A drop on its own
     * position does nothing, and in sortMode 0 a drop onto row 0 is refused. After any accepted
     * move the done button is made visible.
     */
    private DragSortListView.DropListener dropListener = new DragSortListView.DropListener() {

        @Override
        public void drop(int from, int to) {
            if (from == to) return;
            if (sortMode == 0 && to == 0) {
                return;
            }
            Chapter c = chapters.remove(from);
            chapters.add(to, c);
            chapterAdapter.notifyDataSetChanged();
            doneButton.setVisibility(View.VISIBLE);
        }
    };
}

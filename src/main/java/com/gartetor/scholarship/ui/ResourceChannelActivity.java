/*
 * Builds a search screen with a keyword field, one button per resource channel and a list of
 * result titles. Pressing a channel button with a non-blank keyword records the search in that
 * channel's history, then fetches the channel's results on a background task. When the task
 * finishes, its records replace both the results list and the adapter's titles, in the same order.
 * Tapping a row opens BookDetailActivity with the record at that position.
 */
package com.gartetor.scholarship.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.gartetor.document.SearchResultInfo;
import com.gartetor.scholarship.ScholarshipUrls;
import com.gartetor.scholarship.database.SearchHistoryManager;
import com.gartetor.scholarship.document.SearchHistoryItem;
import com.gartetor.scholarship.parse.SearchResultParser;
import com.gartetor.util.NetworkUtils2;

import java.util.ArrayList;
import java.util.List;

/**
 * Scholarship search: a keyword searched in one of the resource channels, journals (QK), the
 * literature library (WXK) or news (XW). The search is kept in the search history and its first
 * page of results is listed; a result opens BookDetailActivity.
 */
public class ResourceChannelActivity extends Activity {

    /**
     * Channel numbers stored in each SearchHistoryItem, so history rows are looked up and deleted
     * per channel.
     */
    public static final int RESOURCE_QK = 1;
    public static final int RESOURCE_WXK = 2;
    public static final int RESOURCE_XW = 3;

    private EditText keywordEdit;
    private ArrayAdapter<String> adapter;
    /**
     * Kept parallel to the adapter rows: the record at index i is the one whose title is shown at
     * row i, which onItemClick relies on.
     */
    private final List<SearchResultInfo> results = new ArrayList<SearchResultInfo>();
    /**
     * The latest search started; it is cancelled when another begins, so an older reply cannot
     * overwrite newer results.
     */
    private AsyncTask<Void, Void, List<SearchResultInfo>> task;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        keywordEdit = new EditText(this);
        root.addView(keywordEdit);
        addChannel(root, "期刊", RESOURCE_QK, ScholarshipUrls.journalSearchUrl);
        addChannel(root, "文献库", RESOURCE_WXK, ScholarshipUrls.searchUrl);
        addChannel(root, "新闻", RESOURCE_XW, ScholarshipUrls.newsSearchUrl);
        ListView listView = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(ResourceChannelActivity.this, BookDetailActivity.class);
                intent.putExtra("searchResultInfo", results.get(position));
                startActivity(intent);
            }
        });
        root.addView(listView);
        setContentView(root);
    }

    private void addChannel(LinearLayout root, String name, final int channel, final String searchUrl) {
        Button button = new Button(this);
        button.setText(name);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The keyword is trimmed, and a blank keyword records nothing and starts no
                // search.
                String keyword = keywordEdit.getText().toString().trim();
                if (keyword.length() > 0) {
                    keepInHistory(keyword, channel);
                    // The 1 is concatenated to the formatted URL as text, not added, and requests
                    // the first page.
                    search(String.format(searchUrl, NetworkUtils2.encode(keyword)) + 1);
                }
            }
        });
        root.addView(button);
    }

    /**
     * Keeps one history row per channel and keyword, with a running count and the latest time.
     */
    private void keepInHistory(String keyword, int channel) {
        SearchHistoryManager history = SearchHistoryManager.getInstance(this);
        SearchHistoryItem item = new SearchHistoryItem();
        item.setKeyword(keyword);
        item.setChannel(channel);
        item.setSearchTime(System.currentTimeMillis());
        // If more than one kept row matches, the last one's count wins.
        for (SearchHistoryItem kept : history.loadByChannel(channel)) {
            if (keyword.equals(kept.getKeyword())) {
                item.setCount(kept.getCount());
            }
        }
        // A new keyword goes from 0 to 1 and skips the delete; one kept with count 2 becomes 3,
        // its old row is deleted, and the new row is inserted with the current time.
        item.setCount(item.getCount() + 1);
        if (item.getCount() > 1) {
            history.deleteByChannelAndKeyword(channel, keyword);
        }
        history.insert(item);
    }

    private void search(final String url) {
        if (task != null) {
            task.cancel(true);
        }
        // Runs on the shared thread pool, so searches could overlap without the cancel above; a
        // cancelled AsyncTask gets onCancelled instead of onPostExecute.
        task = new AsyncTask<Void, Void, List<SearchResultInfo>>() {
            @Override
            protected List<SearchResultInfo> doInBackground(Void... params) {
                List<SearchResultInfo> found = new ArrayList<SearchResultInfo>();
                SearchResultParser.parseSearchList(url, found);
                return found;
            }

            @Override
            protected void onPostExecute(List<SearchResultInfo> found) {
                // Both lists are cleared and refilled from the same list, so they keep the same
                // length and order.
                results.clear();
                results.addAll(found);
                adapter.clear();
                for (SearchResultInfo info : found) {
                    adapter.add(info.getTitle());
                }
            }
        }.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }
}

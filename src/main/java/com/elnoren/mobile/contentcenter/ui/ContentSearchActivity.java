/*
 * Takes a keyword from the text field, the search button, the enter key or a tap on an earlier
 * keyword, and sends each through search. search rejects blank input, records the keyword in the
 * channel's history and then leaves by one of two routes. The history list is rebuilt from
 * SearchHistoryManager in onResume and after clearing, so it also picks up a keyword saved just
 * before opening the audio results. historyKeywords is the list the ArrayAdapter shows, so it is
 * cleared and refilled in place rather than replaced.
 */
package com.elnoren.mobile.contentcenter.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.core.LegacyFragmentActivity;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contentcenter.audio.ui.AudioSearchResultActivity;
import com.gartetor.scholarship.database.SearchHistoryManager;
import com.gartetor.scholarship.document.SearchHistoryItem;
import com.gartetor.util.ToastUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Keyword entry for a search in one content channel (extra "channel": 10 audio, 8 books, ...),
 * with the keywords searched in that channel before. The audio channel shows its results in
 * AudioSearchResultActivity; for any other channel the keyword goes back to the caller as the
 * result ("keyWord", "channel").
 */
public class ContentSearchActivity extends LegacyFragmentActivity implements View.OnClickListener {
    private static final int CHANNEL_AUDIO = 10;

    private int channel;
    private EditText keywordEdit;
    private TextView clearHistoryView;
    private SearchHistoryManager historyManager;
    private List<String> historyKeywords = new ArrayList<>();
    private ArrayAdapter<String> historyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_content_search);
        // Without the extra the channel is 0, which is not the audio channel, so the keyword is
        // returned to the caller.
        channel = getIntent().getIntExtra("channel", 0);
        historyManager = SearchHistoryManager.getInstance(this);

        findViewById(R.id.btnBack).setOnClickListener(this);
        findViewById(R.id.btnSearch).setOnClickListener(this);
        clearHistoryView = (TextView) findViewById(R.id.tvClearHistory);
        clearHistoryView.setOnClickListener(this);
        keywordEdit = (EditText) findViewById(R.id.etKeyword);
        keywordEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Hardware enter fires both a down and an up event; acting only on ACTION_UP keeps
                // one keypress from searching twice.
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (event != null
                        && event.getAction() == KeyEvent.ACTION_UP && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    search(keywordEdit.getText().toString().trim());
                }
                // Returns true for every action, so the field consumes them all, not just search.
                return true;
            }
        });

        ListView historyList = (ListView) findViewById(R.id.lvHistory);
        historyAdapter = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, historyKeywords);
        historyList.setAdapter(historyAdapter);
        historyList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String keyword = historyKeywords.get(position);
                keywordEdit.setText(keyword);
                search(keyword);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloading here, not only in onCreate, refreshes the list after returning from the audio
        // results, where the new keyword was saved.
        loadHistory();
    }

    private void loadHistory() {
        historyKeywords.clear();
        for (SearchHistoryItem item : historyManager.loadByChannel(channel)) {
            historyKeywords.add(item.getKeyword());
        }
        historyAdapter.notifyDataSetChanged();
        // The clear link is hidden when there is nothing to clear.
        clearHistoryView.setVisibility(historyKeywords.isEmpty() ? View.GONE : View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btnBack) {
            finish();
        } else if (id == R.id.btnSearch) {
            search(keywordEdit.getText().toString().trim());
        } else if (id == R.id.tvClearHistory) {
            historyManager.deleteByChannel(channel);
            loadHistory();
        }
    }

    private void search(String keyword) {
        // Callers pass trimmed text, so all-space input also lands here and saves nothing.
        if (keyword.length() == 0) {
            ToastUtils.showText(this, "请输入搜索关键字");
            return;
        }
        // History is saved before either route, so the keyword is recorded even when the returning
        // route finishes this screen right after.
        saveHistory(keyword);
        if (channel == CHANNEL_AUDIO) {
            Intent intent = new Intent(this, AudioSearchResultActivity.class);
            intent.putExtra("keyWord", keyword);
            // This screen is not finished on the audio route, so going back from the results
            // returns here.
            startActivity(intent);
        } else {
            Intent data = new Intent();
            data.putExtra("keyWord", keyword);
            data.putExtra("channel", channel);
            setResult(RESULT_OK, data);
            finish();
        }
    }

    /** The keyword moves to the top of this channel's history, its count one up. */
    private void saveHistory(String keyword) {
        // Stays 0 for a new keyword, giving a count of 1. A keyword found with count 2 is deleted
        // and reinserted with count 3 and the current time.
        int count = 0;
        for (SearchHistoryItem item : historyManager.loadByChannel(channel)) {
            if (keyword.equals(item.getKeyword())) {
                count = item.getCount();
                historyManager.deleteByChannelAndKeyword(channel, keyword);
                break;
            }
        }
        SearchHistoryItem item = new SearchHistoryItem();
        item.setKeyword(keyword);
        item.setChannel(channel);
        item.setCount(count + 1);
        item.setSearchTime(System.currentTimeMillis());
        historyManager.insert(item);
    }
}

/*
 * Builds the Message tab in code from four parts, top to bottom: a conversations entry, a status
 * line, the category list and a contacts entry. The categories are fetched on a background thread
 * when the activity is created and again on each tab selection. The parsed names and ids are
 * posted to the main thread through handler, and they replace the list only when the load
 * succeeds. categories and categoryIds are parallel lists that must stay aligned index for index,
 * because a tap on a row reads its id from the same position.
 */
package com.elnoren.mobile.main.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.chat.ui.ConversationSearchActivity;
import com.elnoren.mobile.app.BaseFragment;
import com.elnoren.mobile.contacts.ui.ContactsFragment;
import com.elnoren.mobile.login.LoginSession;
import com.elnoren.mobile.login.ui.LoginActivity;
import com.elnoren.mobile.messagecenter.MessageCenterActivity;
import com.gartetor.util.NetworkUtils2;
import com.gartetor.widget.FragmentTabHost;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * The Message tab: the entry to the chat conversations, and the message categories of the user's
 * unit (the same list the message center shows as its tabs); a tap opens the message center.
 * Below them, the entry to the contacts directory (ContactsFragment).
 */
public class MessageTabFragment extends BaseFragment implements FragmentTabHost.TabStateListener {

    /**
     * Names shown by the adapter, kept index-aligned with categoryIds, which supplies the id that
     * a tap sends.
     */
    private final List<String> categories = new ArrayList<String>();
    private final List<Integer> categoryIds = new ArrayList<Integer>();
    private ArrayAdapter<String> adapter;
    private TextView statusView;
    /**
     * Bound to the main looper so that the background load can update the views and the adapter's
     * lists.
     */
    private final Handler handler = new Handler(Looper.getMainLooper());

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Context context = inflater.getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        TextView conversations = new TextView(context);
        conversations.setText("会话");
        conversations.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!LoginSession.getInstance(getActivity()).isLoggedIn()) { // chats belong to a signed-in user
                    startActivity(new Intent(getActivity(), LoginActivity.class));
                    return;
                }
                startActivity(new Intent(getActivity(), ConversationSearchActivity.class));
            }
        });
        root.addView(conversations);
        statusView = new TextView(context);
        root.addView(statusView);
        ListView list = new ListView(context);
        // The adapter is built on the categories field itself, so the rows change by refilling
        // that list and then calling notifyDataSetChanged.
        adapter = new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, categories);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes categoryIds, which loadCategories fills in the same order as
                // the names, so the third row sends the id parsed with the third name as the extra
                // "cataid".
                startActivity(new Intent(getActivity(), MessageCenterActivity.class).putExtra("cataid", categoryIds.get(position)));
            }
        });
        // Height 0 with weight 1 lets the list take all the space left between the top entries and
        // the contacts entry.
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        // The contacts directory (通讯录首页) of the message section, titled pcenter_message_Contacts.
        TextView contacts = new TextView(context);
        contacts.setText(R.string.pcenter_message_Contacts);
        contacts.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startFragment(new Intent(getActivity(), ContactsFragment.class));
            }
        });
        root.addView(contacts);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load happens once the activity exists; later loads come from onTabSelected.
        loadCategories();
    }

    private void loadCategories() {
        // The URL is read on the calling thread, before the worker starts, because it needs
        // getActivity().
        final String url = ApiUrls.getMessageCategoryUrl(getActivity());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final List<String> names = new ArrayList<String>();
                final List<Integer> ids = new ArrayList<Integer>();
                String error = null;
                try {
                    String result = NetworkUtils2.fetchString(url);
                    JSONObject response = new JSONObject(result);
                    // Only a result of 1 counts as success; any other value, or a missing one
                    // (optInt gives 0), takes errorMsg or the default text.
                    if (response.optInt("result") == 1) {
                        JSONArray results = response.optJSONObject("msg").optJSONArray("results");
                        for (int i = 0; i < results.length(); i++) {
                            // An entry without a name is skipped together with its id, which keeps
                            // the two lists aligned: entries named A, (none), B give [A, B] and
                            // the ids of those two.
                            String name = results.optJSONObject(i).optString("name", null);
                            if (name != null) {
                                names.add(name);
                                ids.add(results.optJSONObject(i).optInt("id"));
                            }
                        }
                    } else {
                        error = response.optString("errorMsg", "加载失败");
                    }
                } catch (Exception e) {
                    error = "加载失败";
                }
                final String message = error;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // The view may be gone by the time this post runs, so the inherited
                        // isFinishing() guards the view and adapter work below.
                        if (isFinishing()) {
                            return;
                        }
                        // Error text takes precedence; with no error, zero names show "暂无消息" and a
                        // successful list clears the status line.
                        statusView.setText(message != null ? message : (names.isEmpty() ? "暂无消息" : ""));
                        if (message != null) {
                            return; // a failed load keeps the categories already listed
                        }
                        // Both lists are replaced before the adapter is told, so no row is shown
                        // with a name but no matching id.
                        categories.clear();
                        categories.addAll(names);
                        categoryIds.clear();
                        categoryIds.addAll(ids);
                        adapter.notifyDataSetChanged();
                    }
                });
            }
        }).start();
    }

    @Override
    public void onTabSelected() {
        // Loads only while attached, because loadCategories needs getActivity(); each selection
        // starts a fresh load, and when loads overlap, the one posted last is what shows.
        if (isAdded()) {
            loadCategories();
        }
    }

    @Override
    public void onTabUnselected() {
    }
}

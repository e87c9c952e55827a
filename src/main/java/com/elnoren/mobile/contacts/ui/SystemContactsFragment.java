/*
 * Reads the device address book once, on a background AsyncTask, into allPersons. filter derives
 * persons, the list PersonAdapter shows, from the current keyword. search and reset only change
 * keyword and filter again, so they never query the address book again, and a read that finishes
 * later is filtered with whatever keyword is current by then. Each filter reports the number of
 * rows to the SearchStateListener. A tapped row finishes the host activity only in choice mode.
 */
package com.elnoren.mobile.contacts.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.search.SearchPanel;
import com.elnoren.mobile.search.SearchStateListener;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 系统通讯录: the persons with a phone number in the device's address book, as
 * ContactPersonInfo of TYPE_SYS_CONTACT. As a search panel it shows the persons whose name or phone
 * contains the keyword. With the argument "choiceModel" a tapped person is handed back to the
 * caller in the result's "selectedItems".
 */
public class SystemContactsFragment extends Fragment implements SearchPanel, AdapterView.OnItemClickListener {

    private ListView listView;
    private TextView emptyView;
    /**
     * The full read result; it is replaced only when a load completes.
     */
    private final List<ContactPersonInfo> allPersons = new ArrayList<>();
    /**
     * The rows on screen: the entries of allPersons that pass the keyword, in their original
     * order.
     */
    private final List<ContactPersonInfo> persons = new ArrayList<>();
    private final PersonAdapter adapter = new PersonAdapter();
    private SearchStateListener listener;
    /**
     * Null or empty means that every person is shown.
     */
    private String keyword;
    private boolean choiceModel;
    /**
     * False until the first read finishes, so the "no contacts" message cannot appear while the
     * read is still running.
     */
    private boolean loaded;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = inflater.getContext();
        FrameLayout root = new FrameLayout(context);
        listView = new ListView(context);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        root.addView(listView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        emptyView = new TextView(context);
        emptyView.setGravity(Gravity.CENTER);
        emptyView.setText("通讯录中没有联系人");
        emptyView.setVisibility(View.GONE);
        root.addView(emptyView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Bundle args = getArguments();
        // Without arguments, or without the key, taps do nothing.
        choiceModel = args != null && args.getBoolean("choiceModel", false);
        loadContacts();
    }

    private void loadContacts() {
        // The background read uses the application context, which outlives the activity.
        final Context context = getActivity().getApplicationContext();
        new AsyncTask<Void, Void, List<ContactPersonInfo>>() {
            @Override
            protected List<ContactPersonInfo> doInBackground(Void... params) {
                return readContacts(context);
            }

            @Override
            protected void onPostExecute(List<ContactPersonInfo> result) {
                // If the fragment was detached before the read finished, the result is dropped.
                if (getActivity() == null) {
                    return;
                }
                // Set before filter so that filter may now show the empty message.
                loaded = true;
                allPersons.clear();
                allPersons.addAll(result);
                filter();
            }
        }.execute();
    }

    /**
     * One person a phone number, in the order of the display names. A number the address book keeps
     * twice for the same name (two accounts, or written with spaces or dashes) is listed once.
     */
    static List<ContactPersonInfo> readContacts(Context context) {
        List<ContactPersonInfo> result = new ArrayList<>();
        Set<String> listed = new HashSet<>();
        Cursor cursor = null;
        try {
            // Queries phone rows, one per number, so a contact with two numbers gives two persons;
            // the rows are sorted by display name.
            cursor = context.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                            ContactsContract.CommonDataKinds.Phone.NUMBER}, null, null,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME + " ASC");
            while (cursor != null && cursor.moveToNext()) {
                String phone = cursor.getString(1);
                // Rows with no number are skipped.
                if (TextUtils.isEmpty(phone)) {
                    continue;
                }
                ContactPersonInfo person = new ContactPersonInfo();
                person.setType(ContactPersonInfo.TYPE_SYS_CONTACT);
                person.setName(cursor.getString(0));
                // Spaces and dashes are removed: "138-0000 1111" becomes "13800001111".
                person.setPhone(phone.replace(" ", "").replace("-", ""));
                // The key is the name and the phone joined by a newline; Set.add returns false for
                // a pair already seen, so that row is dropped.
                if (listed.add(person.getName() + "\n" + person.getPhone())) {
                    result.add(person);
                }
            }
        } catch (SecurityException e) {
            // no permission to read the address book: no persons
            e.printStackTrace();
        } finally {
            // The cursor is closed on every path, including after a SecurityException.
            if (cursor != null) {
                cursor.close();
            }
        }
        return result;
    }

    private void filter() {
        persons.clear();
        for (ContactPersonInfo person : allPersons) {
            // Matching is a case-sensitive substring test on name or phone; an empty keyword keeps
            // everyone.
            if (TextUtils.isEmpty(keyword)
                    || (person.getName() != null && person.getName().contains(keyword))
                    || (person.getPhone() != null && person.getPhone().contains(keyword))) {
                persons.add(person);
            }
        }
        adapter.notifyDataSetChanged();
        // emptyView is null until onCreateView has run, and filter can be reached through search
        // before that.
        if (emptyView != null) {
            emptyView.setVisibility(loaded && persons.isEmpty() ? View.VISIBLE : View.GONE);
        }
        if (listener != null) {
            // The listener hears the row count after every filter, including the one that runs
            // when a load completes.
            listener.onStateChanged(persons.size());
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Outside choice mode a tap does nothing.
        if (!choiceModel) {
            return;
        }
        ArrayList<ContactPersonInfo> selected = new ArrayList<>();
        // position indexes the filtered persons, the same list the adapter shows.
        selected.add(persons.get(position));
        Intent data = new Intent();
        // The result is a list holding just the tapped person.
        data.putParcelableArrayListExtra("selectedItems", selected);
        getActivity().setResult(Activity.RESULT_OK, data);
        getActivity().finish();
    }

    @Override
    public void setListener(SearchStateListener listener) {
        this.listener = listener;
    }

    @Override
    public void reset() {
        // Clearing the keyword brings back the full list before onReset is sent.
        keyword = null;
        filter();
        if (listener != null) {
            listener.onReset();
        }
    }

    @Override
    public void search(String keyword) {
        this.keyword = keyword;
        filter();
    }

    @Override
    public boolean onBackPressed() {
        // Back is not consumed, so the host handles it.
        return false;
    }

    private class PersonAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return persons.size();
        }

        @Override
        public Object getItem(int position) {
            return persons.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row is reused; a new one is inflated only when none is given.
            if (convertView == null) {
                convertView = LayoutInflater.from(parent.getContext())
                        .inflate(android.R.layout.simple_list_item_2, parent, false);
            }
            ContactPersonInfo person = persons.get(position);
            ((TextView) convertView.findViewById(android.R.id.text1)).setText(person.getName());
            ((TextView) convertView.findViewById(android.R.id.text2)).setText(person.getPhone());
            return convertView;
        }
    }
}

/*
 * Builds one request from the persons set through the setters: load joins their non-empty uids and
 * puids into two comma-separated lists and starts a DataListTask that reports to the callback.
 * selectPersons and mergeDetails are helpers for the caller, used before and after the request to
 * pick the persons without counts and to write the loaded counts back onto them. setContacts and
 * setUsers only call setPersons, and loadFlowerData, loadFlowers and requestDetails only call
 * load.
 */
package com.elnoren.mobile.contacts;

import android.content.Context;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.resource.flower.FriendFlowerData;
import com.gartetor.task.DataListTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.util.StringUtils3;

import org.apache.http.NameValuePair;

import java.util.ArrayList;
import java.util.List;

/**
 * Loads the learning-petal (flower) counts of a list of persons. The persons are sent by uid and
 * puid; the callback gets a TDataList&lt;FriendFlowerData&gt;.
 */
public class ContactFlowerLoader {

    /** apiEntry of the user flower request (ApiUrls.getUserFlowerUrl). */
    private static final String API_ENTRY = "userFlowers";

    private Context context;
    private List<ContactPersonInfo> persons = new ArrayList<>();

    public ContactFlowerLoader(Context context) {
        this.context = context;
    }

    public void setPersons(List<ContactPersonInfo> persons) {
        // Keeps the caller's list itself, so later changes to it are seen by load; with null, load
        // sends two empty lists.
        this.persons = persons;
    }

    public void setContacts(List<ContactPersonInfo> persons) {
        setPersons(persons);
    }

    public void setUsers(List<ContactPersonInfo> persons) {
        setPersons(persons);
    }

    /**
     * The persons whose flower counts are not loaded yet.
     */
    public List<ContactPersonInfo> selectPersons(List<ContactPersonInfo> all) {
        List<ContactPersonInfo> selected = new ArrayList<>();
        for (ContactPersonInfo person : new ArrayList<>(all)) {
            // A null count means not loaded; a person already given counts is left out.
            if (person.getUserFlowerData() == null) {
                selected.add(person);
            }
        }
        return selected;
    }

    /**
     * Gives each person the flower counts loaded for its uid or puid.
     */
    public void mergeDetails(List<ContactPersonInfo> all, List<FriendFlowerData> details) {
        for (FriendFlowerData data : details) {
            for (ContactPersonInfo person : all) {
                // Matches on uid first, then puid. A reply entry with both ids empty matches
                // nobody, and break gives each entry's counts to the first match only.
                if ((!TextUtils.isEmpty(data.getUid()) && StringUtils3.isEqual(person.getUid(), data.getUid()))
                        || (!TextUtils.isEmpty(data.getPuid()) && StringUtils3.isEqual(person.getPuid(), data.getPuid()))) {
                    person.setUserFlowerData(data.getCount());
                    break;
                }
            }
        }
    }

    public void load(TaskCallback callback) {
        StringBuilder uids = new StringBuilder();
        StringBuilder puids = new StringBuilder();
        if (persons != null) {
            for (ContactPersonInfo person : persons) {
                if (!TextUtils.isEmpty(person.getUid())) {
                    // The comma goes in only once the builder holds something, so uids "a", "" and
                    // "b" give "a,b".
                    uids.append(uids.length() > 0 ? "," : "").append(person.getUid());
                }
                if (!TextUtils.isEmpty(person.getPuid())) {
                    puids.append(puids.length() > 0 ? "," : "").append(person.getPuid());
                }
            }
        }
        // Both parameters are always sent, even as empty strings.
        List<NameValuePair> params = ApiUrls.buildNameValuePairs(new String[]{"uids", "puids"},
                (Object[]) new String[]{uids.toString(), puids.toString()});
        DataListTask<FriendFlowerData> task = new DataListTask<>(context, ApiUrls.getUserFlowerUrl(API_ENTRY), params,
                FriendFlowerData.class, callback);
        // Starts with no arguments; the parsed list reaches the callback.
        task.start(new String[0]);
    }

    public void loadFlowerData(TaskCallback callback) {
        load(callback);
    }

    public void loadFlowers(TaskCallback callback) {
        load(callback);
    }

    public void requestDetails(TaskCallback callback) {
        load(callback);
    }
}

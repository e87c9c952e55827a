package com.elnoren.mobile.contacts;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.R;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.elnoren.mobile.contacts.dao.DepartmentDao;
import com.elnoren.mobile.contacts.dao.PersonGroupDao;
import com.elnoren.mobile.contacts.dao.PersonInGroupDao;
import com.elnoren.mobile.contacts.widget.ContentEditDialog;
import com.elnoren.mobile.group.Group;
import com.gartetor.common.GsonHelper;
import com.gartetor.task.TaskCallback;
import com.gartetor.to.TData;
import com.gartetor.to.TDataList;
import com.gartetor.util.NetworkUtils2;
import com.google.gson.reflect.TypeToken;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * The signed-in user's friends (the persons followed) and the groups they are filed in, and the
 * remark names given to persons (kept with the contacts, ContactPersonInfoDao). Friends and groups
 * are kept in the PersonInGroup and PersonGroup tables and in process-wide lists shared by every
 * instance; an instance only carries the context it was asked
 * for (an Activity when a dialog is to be shown).
 * <p>
 * Relationship of a person to the user: 0 not a friend, 1 a friend, 2 friends with each other.
 */
public class ContactManager {

    public static final int RELATION_NONE = 0;
    public static final int RELATION_FRIEND = 1;
    public static final int RELATION_EACH_OTHER = 2;

    /** Every friend, grouped or not. */
    private static final List<ContactPersonInfo> friends = new ArrayList<>();
    /** The friends filed in a group (gid != 0). */
    private static final List<ContactPersonInfo> groupedPersons = new ArrayList<>();
    private static final List<PersonGroup> personGroups = new ArrayList<>();
    private static boolean friendsLoaded;
    private static boolean dbRead;

    private final Context context;

    private ContactManager(Context context) {
        this.context = context;
    }

    public static ContactManager getInstance(Context context) {
        ContactManager manager = new ContactManager(context);
        manager.readDb();
        return manager;
    }

    /**
     * Fills the shared lists from the database once per process, so names and relationships are
     * known before the friends are loaded from the server.
     */
    private void readDb() {
        synchronized (friends) {
            if (dbRead) {
                return;
            }
            dbRead = true;
            Context appContext = context.getApplicationContext();
            List<ContactPersonInfo> ungrouped = PersonInGroupDao.getInstance(appContext).getPersons(true);
            List<ContactPersonInfo> grouped = PersonInGroupDao.getInstance(appContext).getPersons(false);
            setFriends(ungrouped, grouped);
            List<PersonGroup> groups = PersonGroupDao.getInstance(appContext).getAllGroups();
            setGroups(groups);
        }
    }

    private static void setFriends(List<ContactPersonInfo> ungrouped, List<ContactPersonInfo> grouped) {
        synchronized (friends) {
            friends.clear();
            groupedPersons.clear();
            if (ungrouped != null) {
                friends.addAll(ungrouped);
            }
            if (grouped != null) {
                friends.addAll(grouped);
                groupedPersons.addAll(grouped);
            }
        }
    }

    private static void setGroups(List<PersonGroup> groups) {
        synchronized (personGroups) {
            personGroups.clear();
            if (groups != null) {
                personGroups.addAll(groups);
            }
        }
    }

    // ---- shared lists ----

    public static List<PersonGroup> getPersonGroups() {
        synchronized (personGroups) {
            return new ArrayList<>(personGroups);
        }
    }

    public static List<PersonGroup> getCachedGroups() {
        return personGroups;
    }

    /**
     * The friends filed in a group. The list is shared: callers that remove entries change it.
     */
    public static List<ContactPersonInfo> getPersonsCache() {
        return groupedPersons;
    }

    public static boolean isFriendsLoaded() {
        return friendsLoaded;
    }

    /**
     * @param noGroup 1: the friends in no group; otherwise the friends filed in a group
     */
    public List<ContactPersonInfo> getPersons(int noGroup) {
        return PersonInGroupDao.getInstance(context.getApplicationContext()).getPersons(noGroup == 1);
    }

    public PersonGroup getPersonGroup(String id) {
        synchronized (personGroups) {
            for (PersonGroup group : personGroups) {
                if (TextUtils.equals(id, String.valueOf(group.getId()))) {
                    return group;
                }
            }
        }
        return null;
    }

    public PersonGroup getPersonGroupById(String id) {
        return getPersonGroup(id);
    }

    /**
     * The names of the person groups with the given ids, then those of the circles, joined with
     * commas; ids of unknown groups are skipped.
     */
    public String getGroupNames(String[] ids, List<Group> circles) {
        StringBuilder sb = new StringBuilder();
        if (ids != null) {
            for (String id : ids) {
                PersonGroup group = getPersonGroup(id);
                if (group != null && !TextUtils.isEmpty(group.getName())) {
                    sb.append(group.getName()).append(",");
                }
            }
        }
        if (circles != null) {
            for (Group circle : circles) {
                if (!TextUtils.isEmpty(circle.getName())) {
                    sb.append(circle.getName()).append(",");
                }
            }
        }
        if (sb.length() > 0) {
            sb.setLength(sb.length() - 1);
        }
        return sb.toString();
    }

    // ---- friends ----

    private ContactPersonInfo findFriend(String uid, String puid) {
        synchronized (friends) {
            for (ContactPersonInfo person : friends) {
                if (!TextUtils.isEmpty(uid) && TextUtils.equals(uid, person.getUid())) {
                    return person;
                }
                if (!TextUtils.isEmpty(puid) && TextUtils.equals(puid, person.getPuid())) {
                    return person;
                }
            }
        }
        return null;
    }

    /**
     * The remark name given to the person with this uid, kept with the contacts; null if none.
     */
    public String getAliasByUid(String uid) {
        if (TextUtils.isEmpty(uid)) {
            return null;
        }
        return ContactPersonInfoDao.getInstance(context.getApplicationContext()).getAliasByUid(uid);
    }

    public String getAliasByPuid(String puid) {
        return ContactPersonInfoDao.getInstance(context.getApplicationContext()).getAliasByPuid(puid);
    }

    /**
     * The remark name given to the person with this uid (or puid), else the name passed in.
     */
    public String getDisplayName(String id, String name) {
        String alias = getAliasByUid(id);
        if (TextUtils.isEmpty(alias)) {
            alias = getAliasByPuid(id);
        }
        return TextUtils.isEmpty(alias) ? name : alias;
    }

    public int getRelationship(String uid) {
        ContactPersonInfo person = findFriend(uid, null);
        if (person == null) {
            return RELATION_NONE;
        }
        return person.getEachother() == 1 ? RELATION_EACH_OTHER : RELATION_FRIEND;
    }

    public int getFriendStatus(String uid) {
        return getRelationship(uid);
    }

    public int getAttentionState(String uid) {
        return getRelationship(uid);
    }

    public boolean isFriend(String uid) {
        return getRelationship(uid) != RELATION_NONE;
    }

    public boolean isFollowing(String uid) {
        return isFriend(uid);
    }

    // ---- requests ----

    private String url(String path, Object... nameValues) {
        StringBuilder sb = new StringBuilder(ApiUrls.getBaseUrl(context)).append(path);
        sb.append("?uid=").append(NetworkUtils2.encode(ApiUrls.getUid(context)));
        for (int i = 0; i + 1 < nameValues.length; i += 2) {
            Object value = nameValues[i + 1];
            sb.append('&').append(nameValues[i]).append('=')
                    .append(value == null ? "" : NetworkUtils2.encode(String.valueOf(value)));
        }
        return sb.toString();
    }

    private static String joinUids(List<ContactPersonInfo> persons) {
        StringBuilder sb = new StringBuilder();
        if (persons != null) {
            for (ContactPersonInfo person : persons) {
                if (sb.length() > 0) {
                    sb.append(",");
                }
                sb.append(person.getUid());
            }
        }
        return sb.toString();
    }

    /**
     * Loads the friend list from the server and stores it. The callback gets a
     * TDataList&lt;ContactPersonInfo&gt;.
     */
    public void loadFriends(TaskCallback callback) {
        final Context appContext = context.getApplicationContext();
        new RequestTask(url("/contacts/friends"), null, listType(ContactPersonInfo.class), callback) {
            @Override
            protected void onLoaded(Object result) {
                TDataList<ContactPersonInfo> list = (TDataList<ContactPersonInfo>) result;
                if (list.getResult() == 1) {
                    List<ContactPersonInfo> all = list.getData() == null || list.getData().getList() == null
                            ? new ArrayList<ContactPersonInfo>() : list.getData().getList();
                    List<ContactPersonInfo> ungrouped = new ArrayList<>();
                    List<ContactPersonInfo> grouped = new ArrayList<>();
                    for (ContactPersonInfo person : all) {
                        (person.getGid() == 0 ? ungrouped : grouped).add(person);
                    }
                    PersonInGroupDao dao = PersonInGroupDao.getInstance(appContext);
                    dao.replaceUngroupedPersons(ungrouped);
                    dao.replaceGroupedPersons(grouped);
                    setFriends(ungrouped, grouped);
                    friendsLoaded = true;
                }
            }
        }.execute();
    }

    /**
     * Loads the groups of the friend list from the server and stores them. The callback gets a
     * TDataList&lt;PersonGroup&gt;.
     */
    public void loadGroups(TaskCallback callback) {
        final Context appContext = context.getApplicationContext();
        new RequestTask(url("/contacts/personGroups"), null, listType(PersonGroup.class), callback) {
            @Override
            protected void onLoaded(Object result) {
                TDataList<PersonGroup> list = (TDataList<PersonGroup>) result;
                if (list.getResult() == 1 && list.getData() != null) {
                    List<PersonGroup> groups = list.getData().getList();
                    PersonGroupDao dao = PersonGroupDao.getInstance(appContext);
                    dao.deleteAllGroups();
                    dao.insertGroups(groups);
                    setGroups(groups);
                }
            }
        }.execute();
    }

    /** Forgets the friends, friend groups and directory (contacts, departments) of the user who signs out. */
    public void clear() {
        PersonInGroupDao.getInstance(context.getApplicationContext()).deleteAllPersons();
        PersonGroupDao.getInstance(context.getApplicationContext()).deleteAllGroups();
        ContactPersonInfoDao.getInstance(context.getApplicationContext()).clearAll();
        DepartmentDao.getInstance(context.getApplicationContext()).deleteAll();
        ContactCache.getInstance().clear();
        setFriends(null, null);
        setGroups(null);
        friendsLoaded = false;
    }

    /**
     * Asks for the new group's name and creates it. The callback gets a TData&lt;PersonGroup&gt;,
     * or null when the name dialog is cancelled.
     */
    public void createGroup(final TaskCallback callback) {
        createGroup(context, callback);
    }

    public void createGroup(Context activity, final TaskCallback callback) {
        final ContentEditDialog dialog = new ContentEditDialog(activity);
        dialog.showTitle(R.string.myfriend_createGroup);
        dialog.setCancelButton(R.string.Timeline_code_Cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                callback.onPostExecute(null);
            }
        });
        dialog.setOkButton(R.string.comment_done, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int which) {
                String name = dialog.getContent();
                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(name.trim())) {
                    callback.onPostExecute(null);
                    return;
                }
                createGroup(name.trim(), callback);
            }
        });
        dialog.show();
    }

    private void createGroup(String name, TaskCallback callback) {
        final Context appContext = context.getApplicationContext();
        new RequestTask(url("/contacts/createPersonGroup", "name", name), null,
                new TypeToken<TData<PersonGroup>>() {
                }.getType(), callback) {
            @Override
            protected void onLoaded(Object result) {
                TData<PersonGroup> data = (TData<PersonGroup>) result;
                if (data.getResult() == 1 && data.getData() != null) {
                    PersonGroupDao.getInstance(appContext).saveGroup(data.getData());
                    synchronized (personGroups) {
                        personGroups.add(data.getData());
                    }
                }
            }
        }.execute();
    }

    /**
     * Saves the order of the groups as listed. The callback gets a TData.
     */
    public void updateGroupOrder(final List<PersonGroup> groups, TaskCallback callback) {
        StringBuilder ids = new StringBuilder();
        for (PersonGroup group : groups) {
            if (ids.length() > 0) {
                ids.append(",");
            }
            ids.append(group.getId());
        }
        final Context appContext = context.getApplicationContext();
        new RequestTask(url("/contacts/sortPersonGroups", "ids", ids), null, new TypeToken<TData<Object>>() {
        }.getType(), callback) {
            @Override
            protected void onLoaded(Object result) {
                if (((TData) result).getResult() == 1) {
                    PersonGroupDao dao = PersonGroupDao.getInstance(appContext);
                    for (int i = 0; i < groups.size(); i++) {
                        groups.get(i).setNorder(i);
                        dao.saveGroup(groups.get(i));
                    }
                    setGroups(groups);
                }
            }
        }.execute();
    }

    /**
     * Adds the person as a friend, into the group given (none when empty). The callback gets a
     * TDataList&lt;ContactPersonInfo&gt; holding the friend added.
     */
    public void addFriend(String friendId, String friendPid, String groupId, TaskCallback callback) {
        final Context appContext = context.getApplicationContext();
        new RequestTask(url("/contacts/addFriend", "friendId", friendId, "friendPuid", friendPid, "groupId", groupId),
                null, listType(ContactPersonInfo.class), callback) {
            @Override
            protected void onLoaded(Object result) {
                TDataList<ContactPersonInfo> list = (TDataList<ContactPersonInfo>) result;
                if (list.getResult() == 1 && list.getData() != null && list.getData().getList() != null) {
                    PersonInGroupDao dao = PersonInGroupDao.getInstance(appContext);
                    for (ContactPersonInfo person : list.getData().getList()) {
                        // not savePerson: it looks for the row of the same gid, so a friend added again into another group would be stored twice
                        if (!dao.updatePerson(person)) {
                            dao.insertPerson(person);
                        }
                        synchronized (friends) {
                            friends.remove(person);
                            groupedPersons.remove(person);
                            friends.add(person);
                            if (person.getGid() != 0) {
                                groupedPersons.add(person);
                            }
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Removes the friend. The callback gets a TData.
     */
    public void removeFriend(final String friendId, final String friendPid, TaskCallback callback) {
        final Context appContext = context.getApplicationContext();
        new RequestTask(url("/contacts/removeFriend", "friendId", friendId, "friendPuid", friendPid), null,
                new TypeToken<TData<Object>>() {
                }.getType(), callback) {
            @Override
            protected void onLoaded(Object result) {
                if (((TData) result).getResult() == 1) {
                    ContactPersonInfo person = findFriend(friendId, friendPid);
                    if (person != null) {
                        PersonInGroupDao.getInstance(appContext).deletePersonByIds(person.getUid(), person.getPuid(),
                                person.getGid() + "");
                        synchronized (friends) {
                            friends.remove(person);
                            groupedPersons.remove(person);
                        }
                    }
                }
            }
        }.execute();
    }

    /**
     * Files the persons in a group. The callback gets a TDataList&lt;ContactPersonInfo&gt;.
     */
    public void addPersonsToGroup(String fromGroupId, final String toGroupId, final List<ContactPersonInfo> persons,
                                  TaskCallback callback) {
        new RequestTask(url("/contacts/addPersonsToGroup", "fromGroupId", fromGroupId, "toGroupId", toGroupId,
                "uids", joinUids(persons)), null, listType(ContactPersonInfo.class), callback) {
            @Override
            protected void onLoaded(Object result) {
                if (((TDataList) result).getResult() == 1) {
                    filePersons(persons, toGroupId);
                }
            }
        }.execute();
    }

    /**
     * Moves the persons from one group to another. The callback gets a TData.
     */
    public void movePersonsToGroup(String fromGroupId, final String toGroupId, final List<ContactPersonInfo> persons,
                                   TaskCallback callback) {
        new RequestTask(url("/contacts/movePersonsToGroup", "fromGroupId", fromGroupId, "toGroupId", toGroupId,
                "uids", joinUids(persons)), null, new TypeToken<TData<Object>>() {
        }.getType(), callback) {
            @Override
            protected void onLoaded(Object result) {
                if (((TData) result).getResult() == 1) {
                    filePersons(persons, toGroupId);
                }
            }
        }.execute();
    }

    private void filePersons(List<ContactPersonInfo> persons, String groupId) {
        if (persons == null) {
            return;
        }
        int gid = Integer.parseInt(groupId);
        PersonInGroupDao dao = PersonInGroupDao.getInstance(context.getApplicationContext());
        for (ContactPersonInfo person : persons) {
            ContactPersonInfo friend = findFriend(person.getUid(), person.getPuid());
            if (friend == null) {
                friend = person;
            }
            dao.deletePerson(friend);
            friend.setGid(gid);
            dao.insertPerson(friend);
            synchronized (friends) {
                friends.remove(friend);
                groupedPersons.remove(friend);
                friends.add(friend);
                if (gid != 0) {
                    groupedPersons.add(friend);
                }
            }
        }
    }

    private static Type listType(Class<?> itemClass) {
        return TypeToken.getParameterized(TDataList.class, itemClass).getType();
    }

    /**
     * GETs the address and parses the reply as the given type. A failed request or an unreadable
     * reply gives a result of the same type with result 0 and an error message.
     */
    private abstract static class RequestTask extends AsyncTask<Void, Void, Object> {
        private final String url;
        private final List<NameValuePair> params;
        private final Type type;
        private final TaskCallback callback;

        RequestTask(String url, List<NameValuePair> params, Type type, TaskCallback callback) {
            this.url = url;
            this.params = params;
            this.type = type;
            this.callback = callback;
        }

        @Override
        protected void onPreExecute() {
            if (callback != null) {
                callback.onPreExecute();
            }
        }

        @Override
        protected Object doInBackground(Void... voids) {
            Object result = null;
            try {
                String response = params == null ? NetworkUtils2.getContent(url) : NetworkUtils2.post(url, params);
                if (!TextUtils.isEmpty(response)) {
                    result = GsonHelper.getGson().fromJson(response, type);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (result == null) {
                result = failure();
            } else {
                onLoaded(result);
            }
            return result;
        }

        private Object failure() {
            if (((Class<?>) TypeToken.get(type).getRawType()) == TDataList.class) {
                TDataList list = new TDataList();
                list.setResult(0);
                list.setErrorMsg("访问网络出错");
                return list;
            }
            TData data = new TData();
            data.setResult(0);
            data.setErrorMsg("访问网络出错");
            return data;
        }

        /** Runs in the background with the parsed reply, to store what it brought. */
        protected abstract void onLoaded(Object result);

        @Override
        protected void onPostExecute(Object result) {
            if (callback != null) {
                callback.onPostExecute(result);
            }
        }
    }
}

/*
 * Fetches contact persons by uid from the server, saves them through ContactPersonInfoDao and
 * reports them to a callback. loadPersons adds uids to a shared pending queue. selectDue then
 * picks every pending uid that is not in flight and still under its retry limit. sendBatch posts
 * these picks in batches of up to 1000. A shared BatchState counts the responses, and once all
 * have arrived the collected persons are saved on the executor and handed to the callback. A uid
 * leaves the queue only when a response contains it; misses stay queued with a retry count that
 * resets after 60 s.
 */
package com.elnoren.mobile.contacts.friend;

import android.content.Context;
import android.os.AsyncTask;
import android.text.TextUtils;

import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.contacts.ContactPersonInfo;
import com.elnoren.mobile.contacts.dao.ContactPersonInfoDao;
import com.gartetor.task.MsgListTask;
import com.gartetor.task.TaskCallback;
import com.gartetor.task.TaskCallback2;
import com.gartetor.to.TMsgList;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Executor;

public class PersonInfoLoader extends ContextHolder {

    /**
     * A uid is attempted at most twice within one staleness window.
     */
    private static final int MAX_RETRY = 2;
    /**
     * A person whose last fetch is older than this gets its retry count reset to 0.
     */
    private static final int STALE_MS = 60 * 1000;

    private static Executor executor = ChatExecutors.getExecutor();
    private static PersonInfoLoader instance;

    private ContactPersonInfoDao contactDao;
    /**
     * Shared by all loadPersons calls. Entries are removed only in sendBatch, when a response
     * contains their uid.
     */
    private List<PendingPerson> pending = new ArrayList<>();

    public static PersonInfoLoader getInstance(Context context) {
        if (instance == null) {
            instance = new PersonInfoLoader(context.getApplicationContext());
        }
        return instance;
    }

    protected PersonInfoLoader(Context context) {
        super(context);
        contactDao = ContactPersonInfoDao.getInstance(context);
    }

    /**
     * Every due pending uid is sent, not only the ones passed in. For example, 2500 due uids go
     * out as batches of 1000, 1000 and 500 that share one BatchState, with requested ending at 3.
     * When nothing is due, the method returns without invoking the callback.
     */
    public void loadPersons(Collection<String> uids, TaskCallback callback) {
        List<PendingPerson> pendingPersons = selectDue(uids);
        if (pendingPersons.isEmpty()) {
            return;
        }
        BatchState state = new BatchState();
        List<PendingPerson> personList = new ArrayList<>();
        for (PendingPerson person : pendingPersons) {
            personList.add(person);
            if (personList.size() == 1000) {
                sendBatch(personList, callback, state);
                personList = new ArrayList<>();
            }
        }
        if (!personList.isEmpty()) {
            sendBatch(personList, callback, state);
        }
    }

    public void sendBatch(final List<PendingPerson> batchList, final TaskCallback callback,
                          final BatchState state) {
        // Counted before the request starts, so the completion check includes this batch.
        state.requested++;
        StringBuilder sb = new StringBuilder();
        for (PendingPerson person : batchList) {
            // Uids are joined with a trailing comma, as in "a,b,".
            sb.append(person.getUid()).append(",");
        }
        String uidsStr = sb.toString();
        String url = ApiUrls.getPersonInfoUrl();
        String[] paramNames = new String[]{"uid"};
        Object[] paramValues = new Object[]{uidsStr};

        MsgListTask<ContactPersonInfo> op = new MsgListTask<>(
            context, url, ApiUrls.buildParams(paramNames, paramValues),
            ContactPersonInfo.class, new TaskCallback2() {
            @Override
            public void onPostExecute(Object data) {
                // one request completed
                state.completed++;

                if (data != null) {
                    TMsgList tMsg = (TMsgList) data;
                    if (tMsg.getResult() == 1) {
                        List persons = tMsg.getMsg();
                        // got something from server
                        if (persons != null && !persons.isEmpty()) {
                            for (ContactPersonInfo info : (List<ContactPersonInfo>) persons) {
                                // Fetched persons are tagged with cata 8 before they are saved.
                                info.setCata(8);
                                for (int i = 0; i < pending.size(); i++) {
                                    PendingPerson pendingPerson = pending.get(i);

                                    if (TextUtils.equals(info.getUid(), pendingPerson.getUid())) {
                                        // A returned uid leaves the pending queue and will not be
                                        // requested again; uids that were not returned stay
                                        // queued.
                                        pending.remove(i);
                                        break;
                                    }
                                }
                            }
                            state.results.addAll(persons);
                        }
                    }
                }
                // all requests completed
                if (state.completed == state.requested) {
                    persistPersons(state.results, callback);
                }
                // Each person in the batch becomes selectable again, with the retry count raised
                // and the fetch time stamped. For example, a uid missed at t=0 and t=5 s reaches a
                // count of 2 and is skipped until after t=65 s, when selectDue resets it.
                for (PendingPerson person : batchList) {
                    person.setInFlight(false);
                    // increase try count
                    person.setRetryCount(person.getRetryCount() + 1);
                    person.setLastFetchTime(System.currentTimeMillis());
                }
            }
        });
        op.executeOnExecutor(executor);
    }

    private List<PendingPerson> selectDue(Collection<String> uids) {
        // The queue is filled first, so uids from earlier calls that are still pending are picked
        // up as well.
        enqueue(uids);
        List<PendingPerson> list = new ArrayList<>();
        long now = System.currentTimeMillis();
        for (int i = 0; i < pending.size(); i++) {
            PendingPerson person = pending.get(i);
            // The count resets once the last fetch is more than 60 s old. A never-fetched person
            // has lastFetchTime 0, so it always qualifies.
            if (now - person.getLastFetchTime() > STALE_MS) {
                person.setRetryCount(0);
            }
            // Marking a person in flight keeps overlapping calls from sending the same uid twice
            // until its batch responds.
            if (!person.isInFlight() && person.getRetryCount() < MAX_RETRY) {
                list.add(person);
                person.setInFlight(true);
            }
        }
        return list;
    }

    /**
     * Empty uids are skipped, and a uid already pending is not added again. The collection itself
     * must not be null.
     */
    private void enqueue(Collection<String> uids) {
        for (String uid : uids) {
            if (TextUtils.isEmpty(uid)) {
                continue;
            }
            boolean hasPending = false;
            for (int i = 0; i < pending.size(); i++) {
                PendingPerson person = pending.get(i);
                if (TextUtils.equals(uid, person.getUid())) {
                    hasPending = true;
                    break;
                }
            }
            if (!hasPending) {
                PendingPerson person = new PendingPerson();
                person.setUid(uid);
                pending.add(person);
            }
        }
    }

    /**
     * Saving runs on the shared executor, then the same list goes to the callback through
     * AsyncTask's main-thread onPostExecute.
     */
    private void persistPersons(final List<ContactPersonInfo> persons,
                                final TaskCallback callback) {
        if (persons == null || persons.isEmpty()) {
            return;
        }
        new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... args) {
                contactDao.saveOrUpdatePersons(persons);
                return null;
            }

            @Override
            protected void onPostExecute(Void arg) {
                if (callback != null) {
                    callback.onPostExecute(persons);
                }
            }
        }.executeOnExecutor(executor);
    }

    /**
     * The DAO is checked first, synchronously on the caller's thread. On a miss a network load is
     * started, and the callback fires only if the saved list is non-empty, receiving that list's
     * first element. Nothing is reported on failure.
     */
    public void loadPerson(String uid, final PersonInfoCallback callback) {
        ContactPersonInfo person = contactDao.getPersonByUid(uid);
        if (person != null) {
            callback.onPersonLoaded(person);
            return;
        }
        List<String> uids = new ArrayList<>();
        uids.add(uid);
        loadPersons(uids, new TaskCallback2() {
            @Override
            public void onPostExecute(Object data) {
                List<ContactPersonInfo> persons = (List<ContactPersonInfo>) data;
                if (persons != null && !persons.isEmpty()) {
                    callback.onPersonLoaded(persons.get(0));
                }
            }
        });
    }

    /**
     * Counters and results for one loadPersons call, shared by all its batches.
     */
    private class BatchState {
        private int requested = 0;
        private int completed = 0;
        private List<ContactPersonInfo> results = new ArrayList<>();
    }

    /**
     * A queued uid with its retry count, its last fetch time and whether a request for it is
     * outstanding.
     */
    private class PendingPerson {
        private String uid;
        private int retryCount;
        private long lastFetchTime;
        private boolean inFlight;

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public int getRetryCount() {
            return retryCount;
        }

        public void setRetryCount(int retryCount) {
            this.retryCount = retryCount;
        }

        public boolean isInFlight() {
            return inFlight;
        }

        public void setInFlight(boolean inFlight) {
            this.inFlight = inFlight;
        }

        public long getLastFetchTime() {
            return lastFetchTime;
        }

        public void setLastFetchTime(long lastFetchTime) {
            this.lastFetchTime = lastFetchTime;
        }
    }

    public interface PersonInfoCallback {
        void onPersonLoaded(ContactPersonInfo personInfo);
    }
}

/*
 * Caches the signed-in user's classes and courses in a process-wide singleton, filled by one
 * background server request. Readers such as getClazzes and getClazzByChatId start a load when
 * nothing is cached and return an empty or null result at once. When the load finishes, the lists
 * are swapped in on the main thread and a ClazzDataChangedEvent is posted on EventBus so listeners
 * can read again. A loading flag, held for five seconds after each load, and a failure counter
 * limit how often requests are made. reset clears all of this state.
 */
package com.elnoren.mobile.chat.manager;

import android.content.Context;
import android.os.AsyncTask;
import android.os.SystemClock;
import android.text.TextUtils;

import com.elnoren.fanya.common.model.Clazz;
import com.elnoren.fanya.common.model.Course;
import com.elnoren.fanya.common.model.JsonBeanParser;
import com.elnoren.mobile.ApiUrls;
import com.elnoren.mobile.chat.event.ClazzDataChangedEvent;
import com.elnoren.mobile.common.ChatExecutors;
import com.elnoren.mobile.common.ContextHolder;
import com.elnoren.mobile.login.LoginSession;
import com.gartetor.util.NetworkUtils2;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.Executor;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 本地缓存我的班级和课程数据
 */
public class ClazzCourseManager extends ContextHolder {
    private static ClazzCourseManager instance = null;
    private List<Clazz> clazzes;
    private List<Course> courses;
    private List<Clazz> allClazzes;// 接口返回的全部班级
    private Executor executor = ChatExecutors.getExecutor();
    /**
     * Identifies the latest load; the delayed release in onPostExecute clears loading only while
     * this still points to its own task.
     */
    private volatile AsyncTask<String, Boolean, List<Clazz>> loadTask;
    /**
     * True from the start of a request until five seconds after it finishes; while true, every
     * load request is ignored.
     */
    private volatile boolean loading = false;
    /**
     * Chat ids not found in the cached classes; each one triggers at most one reload while it
     * stays in this set.
     */
    private Set<String> missingChatIds = new HashSet<>();
    /**
     * Incremented on each failed load; once it exceeds 5, that is after six failures,
     * loadFromServer stops requesting until reset.
     */
    private int failCount = 0;

    private ClazzCourseManager(Context context) {
        super(context);
    }

    public static ClazzCourseManager getInstance(Context context) {
        if (instance == null) {
            instance = new ClazzCourseManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Never returns null: before the first successful load it starts one and returns a new empty
     * list; afterwards it returns the cached list itself, not a copy.
     */
    public List<Clazz> getClazzes() {
        if (clazzes == null) {
            if(!loading){
                load();
            }
            return new ArrayList<Clazz>();
        }else{
            return clazzes;
        }
    }

    public Clazz getClazzByChatId(String chatId) {
        if (TextUtils.isEmpty(chatId)) {
            return null;
        }
        if (clazzes == null) {
            if(!loading){
                load();
            }
            return null;
        }
        for (Clazz clazz : clazzes) {
            if (chatId.equals(clazz.chatid)) {
                return clazz;
            }
        }
        // An id that already triggered a reload is not requested again, so an unknown chat id
        // cannot cause a request on every lookup.
        if (missingChatIds.contains(chatId)) {
            return null;
        }
        // A miss during a running load is not recorded, so a later lookup can still trigger its
        // own reload.
        if (!loading) {
            missingChatIds.add(chatId);
            loadFromServer(chatId);
        }
        return null;
    }

    public void load() {
        loadFromServer(null);
    }

    /**
     * chatId is used only after the load, to clear it from missingChatIds; null, as passed by
     * load, skips that step. Offline devices, too many failures, guests and users without a puid
     * all return without a request.
     */
    private void loadFromServer(final String chatId) {
        if (!NetworkUtils2.isNetworkAvailable(context)) {
            return;
        }
        if (failCount > 5) {
            return;
        }
        if (loading) {
            return;
        }
        if (LoginSession.getInstance(context).isGuest()) {
            return;
        }
        String puid = LoginSession.getInstance(context).getUser().getPuid();
        if (TextUtils.isEmpty(puid)) {
            return;
        }
        // Set on the calling thread before the task starts, so a second call made before the task
        // runs is already rejected.
        loading = true;
        String url = ApiUrls.getClazzCourseUrl(context, puid);
        loadTask = new AsyncTask<String, Boolean, List<Clazz>>() {
            private List<Clazz> parsedAllClazzes;
            private List<Course> parsedCourses;

            @Override
            protected void onPreExecute() {
                super.onPreExecute();
            }

            @Override
            protected List<Clazz> doInBackground(String... params) {
                String response = NetworkUtils2.getResponse(params[0]);
                if (TextUtils.isEmpty(response)) {
                    return null;
                }
                JsonBeanParser<Clazz> parser = new JsonBeanParser<Clazz>(Clazz.class);
                JsonBeanParser<Course> parser2 = new JsonBeanParser<Course>(Course.class);
                try {
                    JSONObject json = new JSONObject(response);
                    JSONArray array = json.optJSONArray("data");
                    // A response without a "data" array leaves array null here; that exception,
                    // like any parse error, is caught below and yields null, which counts as a
                    // failure.
                    json = array.optJSONObject(0);
                    ArrayList<Clazz> clazzes = parser.parseListAt(json, "clazz");
                    ArrayList<Course> courses = parser2.parseListAt(json, "course");
                    List<Clazz> combinedClazzes = new ArrayList<Clazz>();
                    List<Course> combinedCourses = new ArrayList<Course>();
                    if (courses != null) {
                        // Classes nested in courses are added first, marked with state 1 and
                        // linked to their course. Because addClazz keeps the first entry per id, a
                        // class also listed under "clazz" keeps this linked copy.
                        for (Course course : courses) {
                            for (Clazz clazz : course.clazzList) {
                                clazz.course = course;
                                clazz.state = 1;
                                addClazz(combinedClazzes, clazz);
                            }
                            addCourse(combinedCourses, course);
                        }
                    }
                    if (clazzes != null) {
                        for (Clazz clz : clazzes) {
                            addClazz(combinedClazzes, clz);
                        }
                        // courses and allClazzes are kept on the task and assigned after the
                        // load finishes, and only when a top-level "clazz" list exists.
                        parsedAllClazzes = new ArrayList<Clazz>(clazzes);
                        parsedCourses = combinedCourses;
                    }
                    return combinedClazzes;
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return null;
            }

            @Override
            protected void onPostExecute(List<Clazz> clazzList) {
                if (isCancelled()) {
                    return;
                }
                final AsyncTask<String, Boolean, List<Clazz>> task = this;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Keeps loading true for five seconds after the result arrives, blocking
                        // new loads in that window, then posts a second ClazzDataChangedEvent from
                        // this background thread.
                        SystemClock.sleep(5000);
                        if (loadTask == task) {
                            loading = false;
                            EventBus.getDefault().post(new ClazzDataChangedEvent());
                        }
                    }
                }).start();
                if (clazzList != null) {
                    clazzes = clazzList;
                    if (parsedAllClazzes != null) {
                        allClazzes = parsedAllClazzes;
                        ClazzCourseManager.this.courses = parsedCourses;
                    }
                    if (!TextUtils.isEmpty(chatId)) {
                        // checkedChatId turns false when the fresh list contains chatId, and only
                        // then is the id removed from missingChatIds; an id still absent stays
                        // there and is not requested again.
                        boolean checkedChatId = true;
                        for (Clazz clz : clazzes) {
                            if (chatId.equals(clz.chatid)) {
                                checkedChatId = false;
                                break;
                            }
                        }
                        if (!checkedChatId) {
                            missingChatIds.remove(chatId);
                        }
                    }
                    EventBus.getDefault().post(new ClazzDataChangedEvent());
                } else {
                    // Only null results count; a successful load does not lower failCount.
                    failCount++;
                }
            }
        };
        loadTask.executeOnExecutor(executor, url);
    }

    private void addCourse(List<Course> courses, Course course) {
        if (course ==null) {
            return;
        }
        for (Course c : courses) {
            if (TextUtils.equals(course.id, c.id)) {
                return;
            }
        }
        courses.add(course);
    }

    private void addClazzToCourse(List<Course> courses, Clazz clazz) {
        if (clazz ==null || clazz.course == null) {
            return;
        }
        for (Course c : courses) {
            if (TextUtils.equals(clazz.course.id, c.id)) {
                if (c.clazzList == null) {
                    c.clazzList = new ArrayList<>();
                }
                for (Clazz clz : c.clazzList) {
                    if (TextUtils.equals(clazz.id, clz.id)) {
                        return;
                    }
                }
                c.clazzList.add(clazz);
                return;
            }
        }
        // 没有对应的课程
        clazz.course.clazzList = new ArrayList<>();
        clazz.course.clazzList.add(clazz);
        courses.add(clazz.course);
    }


    /**
     * Clears each class's stored JSON and drops a class whose id is already listed; c.id.equals
     * requires every kept class to have a non-null id.
     */
    private void addClazz(List<Clazz> combinedClazzes, Clazz clazz) {
        clazz.setJsonData((String) null);
        for (Clazz c : combinedClazzes) {
            if (c.id.equals(clazz.id)) {
                return;
            }
        }
        combinedClazzes.add(clazz);
    }

    public Course getCourseById(String courseId) {
        if (courses == null) {
            return null;
        }
        for (Course course : courses) {
            if (TextUtils.equals(courseId, course.id)) {
                return course;
            }
        }
        return null;
    }

    /**
     * getCourses and getAllClazzes return copies, or null until a load whose response had a
     * top-level "clazz" list.
     */
    public List<Course> getCourses() {
        return courses == null ? null : new ArrayList<Course>(courses);
    }

    public List<Clazz> getAllClazzes() {
        return allClazzes == null ? null : new ArrayList<Clazz>(allClazzes);
    }

    /**
     * Cancels any running task so its result is not applied. loading is cleared at once, so the
     * next reader starts a fresh load.
     */
    public void reset() {
        clazzes = null;
        courses = null;
        allClazzes = null;
        loading = false;
        missingChatIds.clear();
        failCount = 0;
        if (loadTask != null) {
            loadTask.cancel(true);
        }
    }

}

/*
 * Turns a protocol string sent from a page into an executor object, building each executor once by
 * reflection and reusing it on later calls. findProtocol first scans the cached RouteEntry pairs.
 * On a miss it asks the JsProtocolHelper singleton for a route, creates the route's class with
 * this router's Activity and WebClient, gives it the current content view and caches the pair.
 * setContentView has to be called before an executor's first lookup for that executor to get the
 * view. getProtocols exposes every executor built so far.
 */
package com.elnoren.mobile.webapp;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;

import com.elnoren.mobile.webapp.jsprotocal.BaseJsProtocalExecutor;
import com.gartetor.ui.WebClient;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

/**
 * Description: 用于协议匹配和协议处理对象的创建
 */

public class JsProtocolRouter {

    /**
     * Handed to executor constructors in createProtocol and to JsProtocolHelper.getInstance.
     */
    private Activity activity;
    private WebClient webClient;

    /**
     * Kept in creation order, so when several cached routes match a uri the oldest entry wins.
     */
    private List<RouteEntry> protocols = new ArrayList<>();
    private View contentView;

    public JsProtocolRouter(Activity activity, WebClient webClient) {
        this.activity = activity;
        this.webClient = webClient;
    }

    public void setContentView(View view) {
        this.contentView = view;
    }

    /**
     * Returns null for a null or empty uri. A cached executor keeps the view from when it was
     * created, so later setContentView calls do not reach it; it answers under the name called.
     */
    public BaseJsProtocalExecutor findProtocol(String uri) {
        if (TextUtils.isEmpty(uri)) return null;
        // Cached entries are checked before the helper, so a uri matched by an existing route
        // never creates a second executor.
        for (RouteEntry entry : protocols) {
            if (entry.getRoute().matches(uri)) {
                // The name is reset on every hit, so a shared executor always carries the uri of
                // the latest lookup.
                entry.getHandler().setProtocolName(uri);
                return entry.getHandler();
            }
        }

        JsProtocolHelper helper = JsProtocolHelper.getInstance(activity);
        JsProtocolHelper.ProtocolRoute route = helper.findRoute(uri);
        // An unknown uri caches nothing, so the helper is asked again on every later call with it.
        if (route == null) {
            return null;
        }
        Class<? extends BaseJsProtocalExecutor> clazz = route.getProtocolClass();
        BaseJsProtocalExecutor protocal = createProtocol(clazz);
        // When reflection fails nothing is cached and null is returned, so the next lookup tries
        // to create the executor again.
        if (protocal != null) {
            RouteEntry entry = new RouteEntry();
            protocal.setView(contentView);
            protocal.setProtocolName(uri);
            entry.setRoute(route);
            entry.setHandler(protocal);
            protocols.add(entry);
        }
        return protocal;
    }

    /**
     * Builds a new list on each call, so changing it leaves the cache untouched.
     */
    public List<BaseJsProtocalExecutor> getProtocols() {
        List<BaseJsProtocalExecutor> list = new ArrayList<>();
        for (RouteEntry entry : protocols) {
            list.add(entry.getHandler());
        }
        return list;
    }

    /**
     * Returns null for a null class, a class with no public two-argument constructor, or a
     * constructor whose parameters are not both filled from the two fields.
     */
    private BaseJsProtocalExecutor createProtocol(Class<? extends BaseJsProtocalExecutor> clazz) {
        if (clazz == null) return null;
        // getConstructors reports only public constructors.
        Constructor[] constructors = clazz.getConstructors();
        if (constructors == null || constructors.length == 0) return null;
        Constructor target = null;
        Class<?>[] params = null;
        // Takes the first two-argument constructor in the array and ignores any others. Reflection
        // does not fix the order of that array.
        for (Constructor c : constructors) {
            Class<?>[] types = c.getParameterTypes();
            if (types.length == 2) {
                target = c;
                params = types;
                break;
            }
        }
        if (params == null) return null;
        Object[] values = new Object[params.length];
        for (int i = 0; i < params.length; i++) {
            Class c = params[i];
            // Each parameter typed Activity or a subclass gets the activity, and each typed
            // WebClient or a subclass gets the webClient. (Activity, WebClient) and (WebClient,
            // Activity) both work. (Context, WebClient) returns null, because Context is not an
            // Activity subtype.
            if (Activity.class.isAssignableFrom(c)) {
                values[i] = activity;
            } else if (WebClient.class.isAssignableFrom(c)) {
                values[i] = webClient;
            } else {
                return null;
            }
        }
        // The three reflection failures are printed, and the method falls through to return null.
        try {
            return (BaseJsProtocalExecutor) target.newInstance(values);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Pairs the route that matched with the executor built for it, so later uris are matched
     * against the stored route.
     */
    private class RouteEntry {
        private JsProtocolHelper.ProtocolRoute route;
        private BaseJsProtocalExecutor handler;

        public JsProtocolHelper.ProtocolRoute getRoute() {
            return route;
        }

        public void setRoute(JsProtocolHelper.ProtocolRoute route) {
            this.route = route;
        }

        public BaseJsProtocalExecutor getHandler() {
            return handler;
        }

        public void setHandler(BaseJsProtocalExecutor handler) {
            this.handler = handler;
        }
    }
}

package com.elnoren.mobile;

import com.elnoren.stub.backend.BackendServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.util.concurrent.CountDownLatch;

/** The back-end stand-in's answers to one path, held until the returned latch is counted down (a slow server). */
public final class HeldAnswers {

    private HeldAnswers() {
    }

    public static CountDownLatch hold(BackendServer server, String path) {
        return hold(server, path, new CountDownLatch(1));
    }

    /** As hold; arrived is counted down as each request comes in. */
    public static CountDownLatch hold(BackendServer server, String path, CountDownLatch arrived) {
        CountDownLatch held = new CountDownLatch(1);
        ReflectionHelpers.<HttpServer>getField(server, "server").createContext(path,
                exchange -> new Thread(() -> {
                    arrived.countDown();
                    try {
                        held.await();
                    } catch (InterruptedException e) {
                        return;
                    }
                    ReflectionHelpers.callInstanceMethod(server, "handle", ClassParameter.from(HttpExchange.class, exchange));
                }).start());
        return held;
    }
}

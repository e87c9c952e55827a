package com.elnoren.mobile;

import com.elnoren.stub.backend.BackendServer;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.InputStream;
import java.net.URL;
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

    /**
     * The next request to the path (a GET) is answered as the server has it when the request comes in (arrived is
     * counted down then), but the answer is sent only once the returned latch is counted down: an answer that is
     * slow on its way back. Later requests are answered at once.
     */
    public static CountDownLatch holdAnswer(BackendServer server, String path, CountDownLatch arrived) {
        CountDownLatch held = new CountDownLatch(1);
        HttpServer http = ReflectionHelpers.getField(server, "server");
        http.createContext(path, exchange -> new Thread(() -> {
            http.removeContext(path);
            try (InputStream in = new URL(server.getBaseUrl() + exchange.getRequestURI()).openStream()) {
                byte[] answer = in.readAllBytes();
                arrived.countDown();
                held.await();
                exchange.sendResponseHeaders(200, answer.length);
                exchange.getResponseBody().write(answer);
            } catch (Exception e) {
                // the app gets no answer
            } finally {
                exchange.close();
            }
        }).start());
        return held;
    }
}

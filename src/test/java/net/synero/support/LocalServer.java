/*
 * Routes test HTTP traffic to an in-process MockWebServer and records it. start installs this
 * object as the server's dispatcher, starts the server and sets the JVM's http proxy properties to
 * its port, and stop undoes both. Each request is recorded and then answered with the first
 * registered response whose URL part appears in its request line, or 404 when none does. Tests
 * register answers with answer, read back what was sent with request, and use waitFor to pump the
 * main looper until a result arrives. Registering answers and reading requests are synchronized
 * with dispatch, so both can happen while requests are in flight.
 */
package net.synero.support;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import okhttp3.mockwebserver.Dispatcher;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

/**
 * A local MockWebServer that answers by URL part; the JVM proxy settings point the app's fixed
 * server addresses at it, so no test leaves this machine.
 */
public class LocalServer extends Dispatcher {

    private final MockWebServer server = new MockWebServer();
    /**
     * Kept in registration order, so when two parts both match a request the one registered first
     * wins; registering the same part again replaces its response but keeps its original position.
     */
    private final Map<String, MockResponse> answers = new LinkedHashMap<>();
    private final List<RecordedRequest> requests = new ArrayList<>();

    /** Answers every request whose URL contains {@code urlPart} with {@code body}. */
    public LocalServer answer(String urlPart, String body) {
        return answer(urlPart, new MockResponse().setBody(body));
    }

    /**
     * Synchronized because dispatch reads this map on the server's threads while the test thread
     * may still be adding answers.
     */
    public synchronized LocalServer answer(String urlPart, MockResponse response) {
        answers.put(urlPart, response);
        return this;
    }

    public LocalServer start() throws IOException {
        // The dispatcher is set before the server starts, so even the first request goes through
        // dispatch.
        server.setDispatcher(this);
        server.start();
        // Only the http.* properties are set, so only plain-http connections that follow the JVM's
        // default proxy selection are sent here.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(server.getPort()));
        return this;
    }

    public void stop() throws IOException {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        server.shutdown();
    }

    @Override
    public synchronized MockResponse dispatch(RecordedRequest request) {
        requests.add(request);
        for (Map.Entry<String, MockResponse> answer : answers.entrySet()) {
            // The request line holds method, path and query, as in "GET /api/login?a=1 HTTP/1.1",
            // so a part such as "login" or "a=1" matches it.
            if (request.getRequestLine().contains(answer.getKey())) {
                return answer.getValue();
            }
        }
        // Nothing matched: the client gets a 404 with an empty body.
        return new MockResponse().setResponseCode(404);
    }

    /** The last request whose URL contains {@code urlPart}, or null. */
    public synchronized RecordedRequest request(String urlPart) {
        // Searches newest first, so with two recorded calls to the same URL the later one is
        // returned.
        for (int i = requests.size() - 1; i >= 0; i--) {
            if (requests.get(i).getRequestLine().contains(urlPart)) {
                return requests.get(i);
            }
        }
        return null;
    }

    /** Runs the main looper until {@code condition} holds (10 s at most). */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        // Idling once before the first check runs any work already posted to the main thread.
        ShadowLooper.idleMainLooper();
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // The pause lets OkHttp and server threads progress before the looper is idled and the
            // condition checked again; since the deadline is tested only after a failed check, the
            // wait can run slightly past 10 s.
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
    }
}

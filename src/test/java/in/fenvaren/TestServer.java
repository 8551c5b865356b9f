package in.fenvaren;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.List;
import java.util.function.BooleanSupplier;

/**
 * Test support: starts the stub server (stubs/server/StubServer.java, a test source root, in the
 * default package, hence reflection) once per JVM on 127.0.0.1 at the port the build reserved
 * (stub.port; the build also points the app's base-URL settings there) or, without it, a free one.
 */
public final class TestServer {
    private static Object server;
    private static String url;

    private TestServer() {
    }

    /** Starts the server on first use, clears its state, sets api.base.url and app.base.url. */
    public static synchronized String start() {
        try {
            if (server == null) {
                server = Class.forName("StubServer").getMethod("start", int.class).invoke(null, Integer.getInteger("stub.port", 0));
                url = "http://127.0.0.1:" + server.getClass().getMethod("port").invoke(server) + "/";
            }
            server.getClass().getMethod("reset").invoke(server);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot start StubServer", e);
        }
        System.setProperty("api.base.url", url);
        System.setProperty("app.base.url", url);
        return url;
    }

    /** Request bodies the server recorded for a report kind (ad, open, active, nonce, attest, push, reward). */
    @SuppressWarnings("unchecked")
    public static List<String> reports(String kind) {
        try {
            return (List<String>) server.getClass().getMethod("reports", String.class).invoke(server, kind);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Runs the main looper until the condition holds or timeoutMs passes (network results arrive
     * on io threads, then on the main looper). Returns whether the condition held.
     */
    public static boolean runUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            if (System.currentTimeMillis() > end) {
                return false;
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
    }
}

package com.bratetra.train;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Test helpers: the stand-in server (stubs/server.py), started once for the whole run on the port
 * of the app's server_url, and waiting on the main looper.
 */
public final class StandIn {

    private static final List<String> CONSOLE = new CopyOnWriteArrayList<String>();
    private static Process sServer;

    private StandIn() {
    }

    public static synchronized void start() throws Exception {
        if (sServer != null) {
            return;
        }
        int port = Uri.parse(RuntimeEnvironment.getApplication().getString(R.string.server_url)).getPort();
        sServer = new ProcessBuilder("python3", new File("stubs/server.py").getAbsolutePath(),
                Integer.toString(port)).redirectError(ProcessBuilder.Redirect.DISCARD).start();
        Runtime.getRuntime().addShutdownHook(new Thread(sServer::destroy));
        final BufferedReader out = new BufferedReader(
                new InputStreamReader(sServer.getInputStream(), StandardCharsets.UTF_8));
        String first = out.readLine();
        assertTrue("the stand-in did not start (is one already listening on " + port + "?)",
                first != null && first.contains("listening"));
        Thread reader = new Thread(() -> {
            try {
                for (String line; (line = out.readLine()) != null;) {
                    CONSOLE.add(line);
                }
            } catch (Exception ignored) {
                // the server has stopped
            }
        });
        reader.setDaemon(true);
        reader.start();
    }

    /** Stops the stand-in, so that requests find no server; the next start() starts it again. */
    public static synchronized void stop() throws InterruptedException {
        if (sServer != null) {
            sServer.destroy();
            sServer.waitFor();
            sServer = null;
        }
    }

    /** The restoration key in the last mail that the stand-in printed for this address. */
    public static String restorationKey(String email) {
        Pattern mail = Pattern.compile("Mail to " + Pattern.quote(email) + " .*restoration key (\\w+)");
        String key = null;
        for (String line : CONSOLE) {
            Matcher m = mail.matcher(line);
            if (m.find()) {
                key = m.group(1);
            }
        }
        return key;
    }

    /**
     * Runs the main looper, and its clock, until the condition holds; loaders post to it from their
     * threads.
     */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(10));
        }
    }

    /** Lets posted work, delayed messages and animations of the next milliseconds run. */
    public static void settle() {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(2));
    }
}

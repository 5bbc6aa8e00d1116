/*
 * Checks NativeBindings and the notification path: alarm broadcasts become notifications whose tap
 * intents each keep their own deep link, and the launcher hands that link to the engine once. Also
 * covers MD5 hex formatting, an HTTP request that must not block its caller, lookups of strings
 * and settings by name, and the team id file. GameStartTest.reset() clears the shared state before
 * each test.
 */
package com.privera.android.horque;

import static com.privera.android.horque.GameStartTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import com.sun.net.httpserver.HttpServer;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;

/** The notification and its deep link, the engine's queries and its HTTP requests. */
@RunWith(RobolectricTestRunner.class)
public class NativeBindingsTest {

    @Before
    public void setUp() {
        GameStartTest.reset();
    }

    private static Intent alarm(Application app, int id, String deepLink) {
        // Builds the broadcast that AlarmReceiver gets, with the text "msg <id>", the id used as
        // the notification id, and a deep link.
        return new Intent(app, AlarmReceiver.class).putExtra("message", "msg " + id).putExtra("id", id)
                .putExtra("DeepLink", deepLink);
    }

    /** What tapping the notification starts. */
    private static Intent tap(Application app, Notification n) throws Exception {
        // Sending the content intent may start more than one activity, so the started queue is
        // drained and the last started one is returned.
        n.contentIntent.send();
        Intent started = shadowOf(app).getNextStartedActivity();
        while (shadowOf(app).peekNextStartedActivity() != null) {
            started = shadowOf(app).getNextStartedActivity();
        }
        return started;
    }

    @Test
    public void notificationsKeepOwnDeepLinkReadOnceByEngine() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.sendBroadcast(alarm(app, 1, "stage/1"));
        app.sendBroadcast(alarm(app, 2, "stage/2"));
        idle();
        ShadowNotificationManager notifications = shadowOf(app.getSystemService(NotificationManager.class));
        Notification first = notifications.getNotification(1);
        assertEquals("狙神荣耀", first.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("msg 1", first.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shadowOf(first.contentIntent).isImmutable()); // required from Android 12
        // Tapping notification 2 before notification 1 shows the two tap intents keep separate
        // extras; shared extras would give stage/2 for both.
        assertEquals("stage/2", tap(app, notifications.getNotification(2)).getStringExtra("DeepLink"));

        Intent open = tap(app, first);
        assertEquals("stage/1", open.getStringExtra("DeepLink"));
        // Launching with the tapped intent stores its deep link; the engine's first read returns
        // it and the next read returns an empty string.
        Robolectric.buildActivity(HorqueSKUActivity.class, open).setup();
        assertEquals("stage/1", NativeBindings.GetDeepLinkString());
        assertEquals("", NativeBindings.GetDeepLinkString());
    }

    @Test
    public void md5KeepsLeadingZero() {
        // The MD5 of "team42" starts with the byte 0f, so the 32-character result shows that each
        // byte is written as two hex digits.
        assertEquals("0fe72421143844e24ee8e5c5679c191d", NativeBindings.GetMD5("team42"));
    }

    @Test
    public void httpRequestOffCallingThread() throws Exception {
        List<String> seen = new CopyOnWriteArrayList<>();
        CountDownLatch returned = new CountDownLatch(1);
        CountDownLatch answered = new CountDownLatch(1);
        // Port 0 lets the system choose a free port, which is read back through
        // getAddress().getPort().
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            seen.add(ex.getRequestMethod() + " " + ex.getRequestURI() + " " + ex.getRequestHeaders().getFirst("X-Team")
                    + " " + new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            try {
                // The handler waits for the caller to return before it answers, so a request made
                // on the calling thread would block both sides until the 5 s timeout and record
                // false.
                seen.add("caller returned " + returned.await(5, TimeUnit.SECONDS));
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            byte[] body = "{\"ok\":1}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
            answered.countDown();
        });
        server.start();
        try {
            // The arguments are a request id, URL, method, extra query, body and a header
            // name/value array; the server must see "a=2" joined to "?x=1" with &, the X-Team
            // header and the raw body.
            NativeBindings.HTTPSendJSONRequest(7, "http://127.0.0.1:" + server.getAddress().getPort() + "/api?x=1",
                    "POST", "a=2", "{\"q\":1}".getBytes(StandardCharsets.UTF_8), new String[] {"X-Team", "t1"});
            returned.countDown();
            assertTrue(answered.await(10, TimeUnit.SECONDS));
            assertEquals(Arrays.asList("POST /api?x=1&a=2 t1 {\"q\":1}", "caller returned true"), seen);
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void localStringsAndSettingsByName() {
        Robolectric.buildActivity(HorqueSKUActivity.class).setup();
        assertEquals("狙神荣耀", NativeBindings.GetLocal("app_name"));
        // Unknown names give an empty string rather than null, for strings and settings alike.
        assertEquals("", NativeBindings.GetLocal("no_such_string"));
        assertEquals("tencent", NativeBindings.GetLocalSetting("UMENG_CHANNEL"));
        assertEquals("", NativeBindings.GetLocalSetting("NO_SUCH_SETTING"));
    }

    @Test
    public void teamIdFileRoundTrip() {
        // Before anything is saved, the file lookup gives an empty string.
        assertEquals("", NativeBindings.getTeamIDFromExFile());
        NativeBindings.saveTeamIDtoExFile("team-42");
        assertEquals("team-42", NativeBindings.getTeamIDFromExFile());
    }
}

/*
 * PrivacyPolicyActivity fetches privacy_policy_online.xml from the directory URL in
 * diary.privacy.url. It shows the fetched title, link and body text and saves the file in the
 * app's files directory. If the server answers 404 and no copy is saved, or if it serves a policy
 * without a body element, the screen shows the built-in string resources instead. A local
 * HttpServer on a free port serves the file, and AsyncTask work runs inline, so everything has
 * happened once the main looper idles.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ServicePrivacyPolicyTest {

    @After
    public void clearSetting() {
        // The property is cleared so later tests don't fetch from a server that has already
        // stopped.
        System.clearProperty("diary.privacy.url");
    }

    @Test
    public void privacyScreenShowsServedPolicyAndKeepsIt() throws Exception {
        // The element names must match those the screen reads, since the assertions below expect
        // each element's text in its own view.
        byte[] policy = ("<privacy_policy><privacy_policy_tittle_text>Served title</privacy_policy_tittle_text>"
                + "<privacy_policy_link_text>http://127.0.0.1/policy</privacy_policy_link_text>"
                + "<privacy_policy_body_text>Served body</privacy_policy_body_text></privacy_policy>")
                .getBytes(StandardCharsets.UTF_8);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/policy/privacy_policy_online.xml", exchange -> {
            exchange.sendResponseHeaders(200, policy.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(policy);
            }
        });
        server.start();
        // The property holds only the directory, ending in a slash. The served path shows that the
        // screen appends the file name to it.
        System.setProperty("diary.privacy.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/policy/");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            PrivacyPolicyActivity screen = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();

            assertEquals("Served title", ((TextView) screen.findViewById(R.id.pp_title_tv)).getText().toString());
            assertEquals("http://127.0.0.1/policy", ((TextView) screen.findViewById(R.id.pp_link_tv)).getText().toString());
            assertEquals("Served body", ((TextView) screen.findViewById(R.id.pp_body_tv)).getText().toString());
            // The fetched XML is also written to the files directory under its own file name.
            assertTrue(new File(screen.getFilesDir(), "privacy_policy_online.xml").exists());
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void unusablePolicyShowsBuiltInOne() throws Exception {
        // First the server has no policy and none is saved, then it serves one without a body.
        byte[] noBody = ("<privacy_policy><privacy_policy_tittle_text>Served title</privacy_policy_tittle_text>"
                + "<privacy_policy_link_text>http://127.0.0.1/policy</privacy_policy_link_text></privacy_policy>")
                .getBytes(StandardCharsets.UTF_8);
        // A one-element array lets the handler lambda, which can only capture effectively final
        // locals, see the switch the loop flips.
        boolean[] served = {false};
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/policy/privacy_policy_online.xml", exchange -> {
            // A response length of -1 tells HttpExchange that no body follows, so the 404 answer
            // carries nothing.
            exchange.sendResponseHeaders(served[0] ? 200 : 404, served[0] ? noBody.length : -1);
            try (OutputStream out = exchange.getResponseBody()) {
                if (served[0]) out.write(noBody);
            }
        });
        server.start();
        System.setProperty("diary.privacy.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/policy/");
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            // The first pass gets a 404 with nothing saved. The second pass gets a policy with no
            // body, which is rejected as a whole, so the built-in title and link show even though
            // a title was served.
            for (boolean serve : new boolean[] {false, true}) {
                served[0] = serve;
                PrivacyPolicyActivity screen = Robolectric.buildActivity(PrivacyPolicyActivity.class).setup().get();
                shadowOf(Looper.getMainLooper()).idle();
                assertEquals(screen.getString(R.string.privacy_policy_tittle_text),
                        ((TextView) screen.findViewById(R.id.pp_title_tv)).getText().toString());
                assertEquals(screen.getString(R.string.privacy_policy_link_text),
                        ((TextView) screen.findViewById(R.id.pp_link_tv)).getText().toString());
            }
        } finally {
            server.stop(0);
        }
    }
}

/*
 * Checks PromoWall against a local HttpServer that serves a JSON list of two apps. The
 * diary.promo.url system property points the screen at that server, and the screen must show both
 * rows and hide its empty text. Once the server is stopped, a fresh PromoWall with the same
 * property must show the empty text and hide the list. The AsyncTask executor is made inline so
 * the fetch has finished once the main looper idles.
 */
package com.oblario.diary.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;
import com.tpc.diamond.lock.secret.diary.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class ServiceMoreAppsTest {

    @After
    public void clearSetting() {
        // The property is cleared after each test so later tests in the same JVM don't read a URL
        // that points at a closed server.
        System.clearProperty("diary.promo.url");
    }

    @Test
    public void moreAppsListsServedAppsAndShowsEmptyTextOffline() throws Exception {
        byte[] list = ("[{\"name\":\"Notes\",\"icon\":\"\",\"link\":\"market://details?id=a.notes\","
                + "\"description\":\"Quick notes\"},{\"name\":\"Todo\",\"icon\":\"\","
                + "\"link\":\"market://details?id=a.todo\",\"description\":\"Lists\"}]").getBytes(StandardCharsets.UTF_8);
        // Port 0 lets the OS pick a free port, which is read back with getAddress().getPort() when
        // the URL is built.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/apps.json", exchange -> {
            // The content length matches the byte array, so the client reads the whole list.
            exchange.sendResponseHeaders(200, list.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(list);
            }
        });
        server.start();
        System.setProperty("diary.promo.url", "http://127.0.0.1:" + server.getAddress().getPort() + "/apps.json");
        // Running AsyncTask work inline on the calling thread means the fetch and its result are
        // in place by the time the main looper idles.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            PromoWall wall = Robolectric.buildActivity(PromoWall.class).setup().get();
            shadowOf(Looper.getMainLooper()).idle();
            RecyclerView recycler = wall.findViewById(R.id.promo_recycler);
            assertEquals(2, recycler.getAdapter().getItemCount());
            assertEquals(View.VISIBLE, recycler.getVisibility());
            assertEquals(View.GONE, wall.findViewById(R.id.emptyListText).getVisibility());
            ArrayList<View> rows = new ArrayList<>();
            recycler.findViewsWithText(rows, "Todo", View.FIND_VIEWS_WITH_TEXT);
            assertEquals(1, rows.size());
        } finally {
            server.stop(0);
        }

        // The server is stopped while the property still points at its port, so this fetch fails
        // and the screen takes the offline path.
        PromoWall offline = Robolectric.buildActivity(PromoWall.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, offline.findViewById(R.id.emptyListText).getVisibility());
        assertEquals(View.GONE, offline.findViewById(R.id.promo_recycler).getVisibility());
    }
}

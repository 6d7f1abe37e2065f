/*
 * Starts a file server over a folder that serves moreapps/list.php, launches the home screen, and
 * waits until the RecyclerView has one item per entry of the list's FontView array and the first
 * thumbnail has a drawable. Without the serverData property, the list and an 8x8 green logo are
 * written into a temporary folder, and the logo URL points back at the server's own port. With it,
 * the folder and list are read from that path instead. Clicking the second item must start an
 * intent whose data is the store details Uri built from that entry's package field.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;

import com.Norrilor.Estear.Photo.Editor.app.Activity.SplashActivity;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;

import stubserver.FileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The app starts at its launcher, the home screen opens and the more-apps strip fills from the server.
 * It is also the README's start: -DserverData=stubs/server-data -DserverPort=8080 serves the sample data instead.
 */
@RunWith(RobolectricTestRunner.class)
public class SplashLaunchTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * The rule stops the server once the test ends, pass or fail.
     */
    @Rule
    public StandInServer standIn = new StandInServer();

    @Test
    public void launchFillsMoreAppsAndOpensStorePage() throws Exception {
        // Default folder, replaced when serverData is set.
        File data = tmp.newFolder("data");
        String list = null;
        if (System.getProperty("serverData") != null) {
            data = new File(System.getProperty("serverData"));
            list = new String(Files.readAllBytes(new File(data, "moreapps/list.php").toPath()), "UTF-8");
        }
        // Port 0 unless serverPort is given; the real port is read back through getPort().
        FileServer server = standIn.start(data, Integer.getInteger("serverPort", 0));
        if (list == null) {
            Bitmap icon = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
            icon.eraseColor(Color.GREEN);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            icon.compress(Bitmap.CompressFormat.PNG, 100, png);
            TestSupport.write(new File(data, "img/alpha.png"), png.toByteArray());
            // The logo URL needs the bound port, so it can only be built after the server has
            // started.
            String logo = "http://127.0.0.1:" + server.getPort() + "/img/alpha.png";
            list = "{\"FontView\":["
                    + "{\"name\":\"Alpha\",\"logo\":\"" + logo + "\",\"package\":\"com.example.alpha\",\"image\":\"\"},"
                    + "{\"name\":\"Beta\",\"logo\":\"" + logo + "\",\"package\":\"com.example.beta\",\"image\":\"\"}]}";
            TestSupport.write(new File(data, "moreapps/list.php"), list.getBytes("UTF-8"));
        }
        // The expected count comes from the same text the server serves, in either mode.
        final JSONArray apps = new JSONObject(list).getJSONArray("FontView");

        final SplashActivity home = TestSupport.launchHome();
        assertTrue("MyApplication sets up the image loader", ImageLoader.getInstance().isInited());
        assertEquals(View.VISIBLE, home.findViewById(R.id.img_lets_start).getVisibility());

        final RecyclerView strip = (RecyclerView) home.findViewById(R.id.recyclerView);
        // Polls until the adapter holds every entry fetched from the server.
        TestSupport.waitFor(() -> strip.getAdapter() != null && strip.getAdapter().getItemCount() == apps.length());
        // A non-null thumbnail drawable on the first row shows that the logo download went through
        // the image loader.
        TestSupport.waitFor(() -> strip.getChildCount() > 0
                && ((ImageView) strip.getChildAt(0).findViewById(R.id.thumbnail)).getDrawable() != null);
        TestSupport.screenshot(home, "home");

        // Child 1 is compared with list entry 1, which relies on the strip showing entries in list
        // order from the top.
        strip.getChildAt(1).performClick();
        Intent store = shadowOf(home).getNextStartedActivity();
        assertNotNull(store);
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=" + apps.getJSONObject(1).getString("package")), store.getData());
    }
}

/*
 * Drives the exit flow from start to finish. A JSON more-apps list is written under a temporary
 * folder and served by the StandInServer rule. The home screen's back press must then start
 * ExitMoreApp, and the test checks the grid, its store links and the Yes and No buttons. A second
 * test cuts the network and checks two things: back then leaves home without an exit screen, and
 * an exit screen opened anyway shows a toast and no grid.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.os.Looper;
import android.widget.TextView;

import com.Norrilor.Estear.Photo.Editor.app.Activity.ExitMoreApp;
import com.Norrilor.Estear.Photo.Editor.app.Activity.SplashActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import stubserver.FileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Back on the home screen opens the exit screen with the more-apps grid; Yes exits, No goes home. */
@RunWith(RobolectricTestRunner.class)
public class ExitMoreAppTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public StandInServer standIn = new StandInServer();


    @Test
    public void backOpensExitScreenWithMoreAppsThenNoAndYes() throws Exception {
        File data = tmp.newFolder("data");
        // The list holds two arrays, one with a single entry and one with three. The grid is
        // expected to list the three entries of the second array, so a count of 3 tells which
        // array was read. Logos and images are empty, so only names and packages matter.
        TestSupport.write(new File(data, "moreapps/list.php"), ("{\"FontView\":["
                + "{\"name\":\"Alpha\",\"logo\":\"\",\"package\":\"com.example.alpha\",\"image\":\"\"}],"
                + "\"WildPhotoEditor\":["
                + "{\"name\":\"Gamma\",\"logo\":\"\",\"package\":\"com.example.gamma\",\"image\":\"\"},"
                + "{\"name\":\"Delta\",\"logo\":\"\",\"package\":\"com.example.delta\",\"image\":\"\"},"
                + "{\"name\":\"Omega\",\"logo\":\"\",\"package\":\"com.example.omega\",\"image\":\"\"}]}").getBytes("UTF-8"));
        FileServer server = standIn.start(data);

        SplashActivity home = TestSupport.launchHome();
        home.onBackPressed();
        Intent toExit = shadowOf(home).getNextStartedActivity();
        assertEquals(ExitMoreApp.class.getName(), toExit.getComponent().getClassName());
        assertTrue(home.isFinishing());

        final ExitMoreApp exit = Robolectric.buildActivity(ExitMoreApp.class, toExit).setup().get();
        final RecyclerView grid = (RecyclerView) exit.findViewById(R.id.recyclerView);
        TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() == 3);
        // Advances the main looper by a second so that work posted after the adapter arrives, such
        // as laying out the children, runs before getChildAt reads them.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        TestSupport.screenshot(exit, "exit_more_apps");
        // Child 2 is the third entry of the second array, and tapping it must open the store
        // details page for that entry's package.
        assertEquals("Omega", ((TextView) grid.getChildAt(2).findViewById(R.id.title)).getText().toString());
        grid.getChildAt(2).performClick();
        assertEquals(Uri.parse("https://play.google.com/store/apps/details?id=com.example.omega"),
                shadowOf(exit).getNextStartedActivity().getData());

        exit.onBackPressed();
        assertFalse("Back is ignored on the exit screen", exit.isFinishing());
        exit.findViewById(R.id.tvYes).performClick();
        assertTrue(exit.isFinishing());

        // The first instance is already finishing after Yes, so No is checked on a fresh instance
        // built from the same Intent.
        ExitMoreApp again = Robolectric.buildActivity(ExitMoreApp.class, toExit).setup().get();
        again.findViewById(R.id.tvNo).performClick();
        assertEquals(SplashActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
        assertTrue("No leaves no exit screen behind home", again.isFinishing());
    }

    @Test
    public void offlineBackLeavesWithoutExitScreen() {
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        SplashActivity home = TestSupport.launchHome();
        home.onBackPressed();
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(home.isFinishing());

        // Built without an Intent while offline, the screen must show the offline toast and never
        // attach an adapter to the grid.
        ExitMoreApp exit = Robolectric.buildActivity(ExitMoreApp.class).setup().get();
        assertEquals("Please cheked your internet connection!!", ShadowToast.getTextOfLatestToast());
        assertNull(((RecyclerView) exit.findViewById(R.id.recyclerView)).getAdapter());
    }
}

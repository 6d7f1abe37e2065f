/*
 * Covers the ideas feature from the home button to the full-screen viewer. serve writes
 * flat-colour JPEGs, named as the media server names them, into a fresh temporary folder and
 * starts the StandInServer rule on it. Each image's colour comes from its number, so shown and
 * near can tell from a view's centre pixel which image it holds. The views fill asynchronously, so
 * the tests wait with TestSupport.waitFor. Downloads, deletes, set-as and share in IdeaWall are
 * checked through the save folder, toasts and started Intents, along with the offline and
 * permission paths.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v4.content.FileProvider;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.Norrilor.Estear.Photo.Editor.app.Activity.SplashActivity;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppConstants;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppUtils;
import com.Norrilor.Estear.Photo.Editor.app.Idea.IdeaWall;
import com.Norrilor.Estear.Photo.Editor.app.Idea.ideaGrid;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;


import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Home ideas button -> categories dialog -> ideaGrid (6 a page from the server) -> IdeaWall. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ScanningMediaScanner.class)
public class IdeasTest {
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    @Rule
    public StandInServer standIn = new StandInServer();

    /**
     * The six tiles of one grid page in display order; tile i shows image first + i.
     */
    private static final int[] TILES = {R.id.image01, R.id.image02, R.id.image03, R.id.image04, R.id.image05, R.id.image06};

    /** Image n of a category has its own colour, so the test sees which one a view shows. */
    private static int colour(int n) {
        // Red steps by 20 per number and green by 3, so neighbouring numbers differ by 20 in red,
        // well past near's tolerance. For example, 9 gives rgb(180, 223, 60) and 10 gives rgb(200,
        // 220, 60).
        return Color.rgb(20 * n % 256, 250 - 3 * n, 60);
    }

    /** Serves "<category>/1 (<n>).jpg" for the numbers given, as the media server names them. */
    private void serve(String category, int... numbers) throws Exception {
        // A new unnamed folder on each call; the download test relies on it being the only entry
        // under the temporary root.
        File data = tmp.newFolder();
        for (int n : numbers) {
            Bitmap b = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            b.eraseColor(colour(n));
            ByteArrayOutputStream jpg = new ByteArrayOutputStream();
            // Quality 100 on a flat colour keeps the centre pixel within a few units of the
            // colour, so near's tolerance of under 10 per channel is enough.
            b.compress(Bitmap.CompressFormat.JPEG, 100, jpg);
            TestSupport.write(new File(data, "idea/" + category + "/1 (" + n + ").jpg"), jpg.toByteArray());
        }
        standIn.start(data);
    }

    /** The colour in the middle of what the view shows, or 0 while it shows nothing. */
    static int shown(ImageView view) {
        Drawable d = view.getDrawable();
        // A fade-in wraps the image in TransitionDrawable layers, and the last layer is the image
        // being faded to, so the loop unwraps down to it.
        while (d instanceof TransitionDrawable) {
            d = ((TransitionDrawable) d).getDrawable(((TransitionDrawable) d).getNumberOfLayers() - 1);
        }
        // A drawable with no intrinsic size, such as a colour placeholder, counts as showing
        // nothing. The 0 returned is transparent and never passes near, which needs alpha 255.
        if (d == null || d.getIntrinsicWidth() <= 0) {
            return 0;
        }
        Bitmap b = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        d.setBounds(0, 0, b.getWidth(), b.getHeight());
        d.draw(new Canvas(b));
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /**
     * Two colours match when red, green and blue each differ by less than 10 and the first is
     * fully opaque; the second's alpha is not compared.
     */
    private static boolean near(int a, int b) {
        return Math.abs(Color.red(a) - Color.red(b)) < 10 && Math.abs(Color.green(a) - Color.green(b)) < 10
                && Math.abs(Color.blue(a) - Color.blue(b)) < 10 && Color.alpha(a) == 255;
    }

    /** Waits until the six tiles show images first..first+5. */
    private static void waitForPage(final Activity grid, final int first) throws Exception {
        // All six tiles must match at once, so a page where some tiles still show the previous
        // page keeps the wait going.
        TestSupport.waitFor(() -> {
            for (int i = 0; i < 6; i++) {
                if (!near(shown((ImageView) grid.findViewById(TILES[i])), colour(first + i))) {
                    return false;
                }
            }
            return true;
        });
    }

    private static Intent tap(Activity activity, int id) {
        activity.findViewById(id).performClick();
        TestSupport.idle();
        // Idling lets the click's posted work run before the started Intent is consumed, so each
        // tap's Intent is read exactly once.
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Rebuilds the extras the grid is expected to send: the position, and a prefix made of
     * ideas_url, the category and "/1%20(". That last part is the served name "1 (" with its space
     * percent-encoded, ending just before the image number.
     */
    private static Intent wallIntent(String category, int position) {
        return new Intent(TestSupport.app(), IdeaWall.class).putExtra("imgposition", position)
                .putExtra("imgurl_name", AppUtils.getConfig(TestSupport.app(), "ideas_url", "") + category + "/1%20(");
    }

    @Test
    public void ideasButtonOpensCategoryGridPagesAndOpensWall() throws Exception {
        serve("love", 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12);
        TestSupport.grantStorage();
        SplashActivity home = TestSupport.launchHome();

        home.findViewById(R.id.img_ideas).performClick();
        TestSupport.idle();
        Dialog categories = ShadowDialog.getLatestDialog();
        assertTrue("the interstitial stand-in reports back and the categories dialog opens", categories.isShowing());
        categories.findViewById(R.id.ll_love).performClick();
        TestSupport.idle();
        // Choosing a category must close the dialog and start ideaGrid for result, with the
        // category as url_path.
        assertFalse(categories.isShowing());
        ShadowActivity.IntentForResult sent = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ideaGrid.class.getName(), sent.intent.getComponent().getClassName());
        assertEquals("love", sent.intent.getStringExtra("url_path"));
        assertEquals(AppConstants.ideasCode, sent.requestCode);

        ideaGrid grid = Robolectric.buildActivity(ideaGrid.class, sent.intent).setup().get();
        waitForPage(grid, 1);
        assertEquals(View.GONE, grid.findViewById(R.id.progressBar01).getVisibility());
        TestSupport.screenshot(grid, "idea_grid");
        // Next moves a whole page, so the tiles then show images 7 to 12.
        grid.findViewById(R.id.frm_next).performClick();
        waitForPage(grid, 7);

        // The third tile of the page that starts at 7 holds image 7 + 2 = 9, which must arrive as
        // imgposition.
        Intent wall = tap(grid, R.id.frmImage03);
        assertEquals(IdeaWall.class.getName(), wall.getComponent().getClassName());
        assertEquals(9, wall.getIntExtra("imgposition", 0));
        assertEquals(wallIntent("love", 9).getStringExtra("imgurl_name"), wall.getStringExtra("imgurl_name"));
        final IdeaWall viewer = Robolectric.buildActivity(IdeaWall.class, wall).setup().get();
        final ImageView full = (ImageView) viewer.findViewById(R.id.imgFullPhoto);
        TestSupport.waitFor(() -> near(shown(full), colour(9)));
        TestSupport.screenshot(viewer, "idea_wall");
        // Next moves one image, to 10, and two previous taps then go back past 9 to 8.
        viewer.findViewById(R.id.img_next).performClick();
        TestSupport.waitFor(() -> near(shown(full), colour(10)));
        viewer.findViewById(R.id.img_previous).performClick();
        viewer.findViewById(R.id.img_previous).performClick();
        TestSupport.waitFor(() -> near(shown(full), colour(8)));
    }

    /** The one file the download of image n wrote into the save folder, or null. */
    private static File saved(int n) {
        // listFiles gives null while the save folder does not exist, and the loop then sees no
        // files.
        File[] files = new File(AppUtils.getSaveDirectory(TestSupport.app(), false)).listFiles();
        File found = null;
        for (File f : files == null ? new File[0] : files) {
            // Matches the app's fixed name prefix and the suffix "_0" plus n, for example
            // "_04.jpg" for image 4. A second match fails the test at once.
            if (f.getName().startsWith("Easter Kawaii Photo Stickers_") && f.getName().endsWith("_0" + n + ".jpg")) {
                assertNull("one file per download", found);
                found = f;
            }
        }
        return found;
    }

    @Test
    public void wallDownloadsDeletesSetsAsAndShares() throws Exception {
        serve("hug", 4);
        TestSupport.grantStorage();
        final IdeaWall viewer = Robolectric.buildActivity(IdeaWall.class, wallIntent("hug", 4)).setup().get();
        // The only folder under the temporary root is the one serve created, so this is the very
        // file the server sends.
        File source = new File(tmp.getRoot().listFiles()[0], "idea/hug/1 (4).jpg");

        viewer.findViewById(R.id.frmDownload).performClick();
        // The delete button showing marks the end of the download. The saved bytes must equal the
        // served bytes, so the file is stored as received, not re-encoded.
        TestSupport.waitFor(() -> viewer.findViewById(R.id.frmdelete).getVisibility() == View.VISIBLE);
        File file = saved(4);
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(file.toPath()));
        assertEquals(viewer.getString(R.string.Downloaded_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, viewer.findViewById(R.id.frmDownload).getVisibility());

        viewer.findViewById(R.id.frmdelete).performClick();
        assertFalse(file.exists());
        assertEquals(viewer.getString(R.string.Deleted_successfully), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.frmDownload).getVisibility());

        viewer.findViewById(R.id.frmSetAsWallpaper).performClick();
        // peek waits without consuming, so the Intent is then taken once. Set-as must have saved
        // the image again, as saved(4) finds a file after the earlier delete.
        TestSupport.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent setAs = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("android.intent.action.ATTACH_DATA", setAs.getAction());
        assertEquals(Uri.fromFile(saved(4)), setAs.getData());
        assertEquals("image/*", setAs.getType());
        // The set-as copy is removed so the share below has to save again and saved(4) can only
        // find the share's copy.
        saved(4).delete();

        viewer.findViewById(R.id.action_bar_icon_downloand).performClick();
        TestSupport.waitFor(() -> shadowOf(viewer).peekNextStartedActivity() != null);
        Intent share = shadowOf(viewer).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        // The share must carry a FileProvider Uri whose authority is the package name plus
        // .provider, not the plain file Uri that set-as uses.
        assertEquals(FileProvider.getUriForFile(viewer, viewer.getPackageName() + ".provider", saved(4)),
                share.getParcelableExtra(Intent.EXTRA_STREAM));
        assertArrayEquals(Files.readAllBytes(source.toPath()), Files.readAllBytes(saved(4).toPath()));
    }

    @Test
    public void wallSaveOfAMissingImageReportsTheFailure() throws Exception {
        serve("hug", 4);
        TestSupport.grantStorage();
        // Only image 4 is served, so position 5 cannot load. Set-as must then report the failure
        // and leave no file.
        final IdeaWall viewer = Robolectric.buildActivity(IdeaWall.class, wallIntent("hug", 5)).setup().get();
        viewer.findViewById(R.id.frmSetAsWallpaper).performClick();
        TestSupport.waitFor(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(viewer.getString(R.string.failed_to_save), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.frmDownload).getVisibility());
        assertNull(saved(5));
    }

    private static void assertConnectionDialog(Context ctx) {
        // Dismissing at the end means a later call sees a showing dialog only if a new one was
        // shown.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(ctx.getString(R.string.connection_not_available),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.dismiss();
    }

    @Test
    public void offlineGridAndWallShowConnectionDialogAndLoadNothing() throws Exception {
        serve("love", 1, 2, 3, 4, 5, 6);
        TestSupport.grantStorage();
        ConnectivityManager cm = (ConnectivityManager) TestSupport.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);

        ideaGrid grid = Robolectric.buildActivity(ideaGrid.class,
                new Intent(TestSupport.app(), ideaGrid.class).putExtra("url_path", "love")).setup().get();
        assertConnectionDialog(grid);

        IdeaWall viewer = Robolectric.buildActivity(IdeaWall.class, wallIntent("love", 2)).setup().get();
        assertConnectionDialog(viewer);
        viewer.findViewById(R.id.frmDownload).performClick();
        assertConnectionDialog(viewer);
        // Gives any background load time to run before the views are checked, so a load that was
        // not stopped offline would have had the chance to show.
        Thread.sleep(300);
        TestSupport.idle();
        assertNull(((ImageView) grid.findViewById(R.id.image01)).getDrawable());
        assertNull(((ImageView) viewer.findViewById(R.id.imgFullPhoto)).getDrawable());
        assertNull("nothing downloaded offline", saved(2));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.frmDownload).getVisibility());
    }

    @Test
    public void ideasButtonAsksForStorageFirst() throws Exception {
        SplashActivity home = TestSupport.launchHome();
        // Without storage permission, this tap must only request WRITE_EXTERNAL_STORAGE under
        // ideasCode and open no categories dialog.
        home.findViewById(R.id.imgWhatsDp).performClick();
        TestSupport.idle();
        ShadowActivity.PermissionsRequest asked = shadowOf(home).getLastRequestedPermission();
        assertEquals(AppConstants.ideasCode, asked.requestCode);
        assertTrue(java.util.Arrays.asList(asked.requestedPermissions).contains(Manifest.permission.WRITE_EXTERNAL_STORAGE));
        assertNull("no categories without storage", ShadowDialog.getLatestDialog());

        TestSupport.grantStorage();
        // Each 0 is PackageManager.PERMISSION_GRANTED. Delivering the grant under the same code
        // must open the categories dialog.
        home.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, 0});
        Dialog categories = ShadowDialog.getLatestDialog();
        assertNotNull(categories);
        assertNotNull(categories.findViewById(R.id.ll_hindi));
    }

    @Test
    public void gridPagingWrapsAtBothEnds() throws Exception {
        // Only the first page and the page starting at 55 are served, the two pages the wrapping
        // steps reach.
        serve("Hindi", 1, 2, 3, 4, 5, 6, 55, 56, 57, 58, 59, 60);
        TestSupport.grantStorage();
        ideaGrid grid = Robolectric.buildActivity(ideaGrid.class,
                new Intent(TestSupport.app(), ideaGrid.class).putExtra("url_path", "Hindi")).setup().get();
        waitForPage(grid, 1);

        // Previous on the first page wraps to images 55 to 60, and tile 1 there opens position 55.
        grid.findViewById(R.id.frm_previous).performClick();
        waitForPage(grid, 55);
        assertEquals(55, tap(grid, R.id.frmImage01).getIntExtra("imgposition", 0));

        // Next on that last page wraps back to the first, where tile 6 opens position 6.
        grid.findViewById(R.id.frm_next).performClick();
        waitForPage(grid, 1);
        assertEquals(6, tap(grid, R.id.frmImage06).getIntExtra("imgposition", 0));
    }
}

/*
 * Drives the home screen's photo-pick flow under Robolectric: each test launches SplashActivity,
 * taps "Let's start", picks a row of the dialog, then feeds a result back through the shadow
 * activity and checks which activity, if any, starts next. launch() sets the home and shadow
 * fields, so it must run before pick() or editorPath(). Gallery results are resolved through a
 * media provider the test registers, and camera results through the file behind the Uri the app
 * put in EXTRA_OUTPUT. Failures are recognised by the latest toast text and by no further activity
 * being started. Permission outcomes are delivered by calling onRequestPermissionsResult directly.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.Norrilor.Estear.Photo.Editor.app.Activity.Edit_photo;
import com.Norrilor.Estear.Photo.Editor.app.Activity.SplashActivity;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A photo picked from the gallery or taken with the camera opens in Edit_photo. */
@RunWith(RobolectricTestRunner.class)
public class PickPhotoTest {
    private SplashActivity home;
    private ShadowActivity shadow;

    /**
     * Tests that need storage permission or the camera feature must set them before calling this;
     * idle() runs work the activity posted while starting, before any click.
     */
    private void launch() {
        home = TestSupport.launchHome();
        shadow = shadowOf(home);
        TestSupport.idle();
    }

    /** "Let's start", then the camera or gallery row of the pick dialog. */
    private void pick(int row) {
        // The row's click handler must dismiss the dialog, which the second assertion checks. The
        // final idle() lets posted work, such as starting the picker, run before the caller reads
        // the next started activity.
        home.findViewById(R.id.img_lets_start).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(row).performClick();
        assertFalse(dialog.isShowing());
        TestSupport.idle();
    }

    /**
     * Closes the stream itself, so callers pass a freshly opened one. The solid 40x30 PNG lets a
     * test sample its centre (20,15) and get the fill colour back.
     */
    private static void writePhoto(FileOutputStream out, int color) throws Exception {
        Bitmap photo = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        photo.eraseColor(color);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    /** The editor started for result 9824 with the path of the picked photo. */
    private String editorPath() {
        // Each call consumes one recorded start, so successive calls walk the starts in order and
        // return null once none are left; later null checks rely on this.
        ShadowActivity.IntentForResult editor = shadow.getNextStartedActivityForResult();
        assertEquals(Edit_photo.class.getName(), editor.intent.getComponent().getClassName());
        assertEquals(9824, editor.requestCode);
        return editor.intent.getStringExtra("image_uri");
    }

    @Test
    public void galleryAndCameraPhotosOpenTheEditor() throws Exception {
        // Storage is granted and the camera feature declared so that neither check stops the flow
        // in this test.
        TestSupport.grantStorage();
        shadowOf(TestSupport.app().getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        launch();

        pick(R.id.ll_select_from_gallery);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        assertEquals(292, gallery.requestCode);
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
        assertEquals("image/*", gallery.intent.getType());
        // The system picker answers with a media documents Uri; its id is looked up in the media store.
        Robolectric.buildContentProvider(HelperRulesTest.Media.class).create("media");
        // The photo is written at the path the registered provider reports for the picked entry,
        // so the editor must receive exactly this absolute path; the parent folders may not yet
        // exist in fresh test storage.
        File picked = HelperRulesTest.Media.one();
        picked.getParentFile().mkdirs();
        writePhoto(new FileOutputStream(picked), Color.RED);
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.android.providers.media.documents/document/image%3A1")));
        // The editor gets a resolved file path in image_uri, not the content Uri it was handed.
        assertEquals(picked.getAbsolutePath(), editorPath());

        pick(R.id.ll_select_from_camera);
        ShadowActivity.IntentForResult camera = shadow.getNextStartedActivityForResult();
        // Camera capture is started for result with its own request code, 191, separate from the
        // gallery's 292.
        assertEquals(191, camera.requestCode);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.intent.getAction());
        Uri output = camera.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The output Uri must come from the app's own FileProvider authority, package name plus
        // ".provider".
        assertEquals(home.getPackageName() + ".provider", output.getAuthority());
        // The camera app writes its picture into the file behind the FileProvider Uri and returns no data.
        File shot = new File(Environment.getExternalStorageDirectory(), output.getPath().substring("/external".length()));
        // The Uri path is read as "/external" followed by the path under external storage, so
        // removing that prefix gives the file the provider serves; e.g. "/external/A/b.jpg" maps
        // to "A/b.jpg" under the storage root.
        writePhoto(new FileOutputStream(shot), Color.BLUE);
        // Querying the provider confirms the Uri resolves to the same file: its SIZE column must
        // equal the bytes just written.
        Cursor provided = home.getContentResolver().query(output, null, null, null, null);
        assertTrue(provided.moveToFirst());
        assertEquals(shot.length(), provided.getLong(provided.getColumnIndex(OpenableColumns.SIZE)));
        provided.close();
        // With null data the app can only use the file it named when it launched the camera.
        shadow.receiveResult(camera.intent, Activity.RESULT_OK, null);
        String edited = editorPath();
        assertEquals(shot.getAbsolutePath(), edited);
        FileInputStream in = new FileInputStream(edited);
        // Blue at the centre proves the editor was given the camera file, not the red gallery
        // file.
        assertEquals(Color.BLUE, BitmapFactory.decodeStream(in).getPixel(20, 15));
        in.close();

        // A picked image no path is found for does not open the earlier camera photo.
        pick(R.id.ll_select_from_gallery);
        // A content Uri under an authority no provider serves, so no file path can be resolved for
        // it.
        shadow.receiveResult(shadow.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.parse("content://com.example.photos/image/7")));
        // Null here proves the editor was not reopened with the path left from the earlier camera
        // shot.
        assertNull(shadow.getNextStartedActivityForResult());
        assertEquals(home.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void missingFileOrCameraGiveTheirMessages() throws Exception {
        // The camera feature is not declared in this test, so the camera row has to fail with a
        // message.
        TestSupport.grantStorage();
        launch();

        pick(R.id.ll_select_from_camera);
        assertEquals(home.getString(R.string.camera_not_found), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivityForResult());

        pick(R.id.ll_select_from_gallery);
        ShadowActivity.IntentForResult gallery = shadow.getNextStartedActivityForResult();
        File gone = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "gone.png");
        // A file Uri for a file that was never written, so the lookup finds nothing.
        shadow.receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(gone)));
        assertEquals(home.getString(R.string.Picture_not_exist_in_memory_card), ShadowToast.getTextOfLatestToast());
        assertNull(shadow.getNextStartedActivityForResult());
    }

    @Test
    public void withoutStoragePermissionItIsAskedFor() {
        // Storage permission is not granted here, so the gallery tap has to request it.
        launch();

        pick(R.id.ll_select_from_gallery);
        ShadowActivity.PermissionsRequest request = shadow.getLastRequestedPermission();
        assertEquals(AppConstants.pickImageGalleryCode, request.requestCode);
        assertTrue(Arrays.asList(request.requestedPermissions).containsAll(Arrays.asList(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)));
        // The test also expects the gallery intent to be recorded once, under the same request
        // code as the permission request, with nothing after it.
        assertEquals(AppConstants.pickImageGalleryCode, shadow.getNextStartedActivityForResult().requestCode);
        assertNull(shadow.getNextStartedActivityForResult());

        // Denied: nothing opens; a second tap explains in a dialog instead of asking again.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        // Delivering the denial to the activity must not start anything.
        assertNull(shadow.getNextStartedActivityForResult());
        pick(R.id.ll_select_from_gallery);
        // The second tap shows a support-library AlertDialog that explains, rather than another
        // permission request.
        assertTrue(ShadowDialog.getLatestDialog() instanceof android.support.v7.app.AlertDialog);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // Granted: the gallery opens.
        TestSupport.grantStorage();
        // grantStorage() runs first, so any later permission check also sees the permission as
        // held when the grant result arrives.
        home.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        // A granted result leads straight to the gallery request, 292.
        assertEquals(292, shadow.getNextStartedActivityForResult().requestCode);
    }
}

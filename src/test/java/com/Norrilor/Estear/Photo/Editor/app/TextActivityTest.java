/*
 * Drives TextActivity through Robolectric by clicking its buttons and galleries, checking the
 * label after each change and then the result the activity returns. The first test enters text
 * through the input dialog, then changes font, size, opacity, shadow, weight and a two-colour
 * gradient. It presses OK and decodes the returned PNG, comparing its size with the label's layout
 * and scanning its pixels for both colours and half opacity. The second test checks that cancel
 * finishes with no result intent, and that Done writes a file without any storage permission being
 * granted. After every click or pick the main looper is idled, so posted work has run before
 * anything is asserted.
 */
package com.Norrilor.Estear.Photo.Editor.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.Norrilor.Estear.Photo.Editor.app.Activity.TextActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** TextActivity styles a label and OK (or Done) returns it as a PNG ("text_path"); cancel returns nothing. */
@RunWith(RobolectricTestRunner.class)
public class TextActivityTest {

    /** MagicActivity's text button starts it with no extras. */
    private static TextActivity launch() {
        // Each call builds a new, resumed instance from an Intent with no extras.
        return Robolectric.buildActivity(TextActivity.class, new Intent(TestSupport.app(), TextActivity.class)).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Work that the click handler posts to the main looper runs here, before the caller
        // asserts.
        TestSupport.idle();
    }

    /**
     * Clicks the item at position through the AdapterView's listener. It passes no item view and
     * uses the position as the row id.
     */
    private static void pick(Activity a, int galleryId, int position) {
        ((AdapterView<?>) a.findViewById(galleryId)).performItemClick(null, position, position);
        TestSupport.idle();
    }

    /** On a phone's density: the gradient runs over textSize..2*textSize pixels while the text is sized in sp. */
    @Test
    @Config(qualifiers = "xxhdpi")
    public void styledTextIsSavedAsPngAndReturned() throws Exception {
        // Robolectric gives each test a fresh application, so the permission and folder setup are
        // redone here.
        TestSupport.grantStorage();
        TextActivity text = launch();
        TextView label = (TextView) text.findViewById(R.id.textView);

        click(text, R.id.inputKet);
        // The text button opened this dialog, and its EditText is the first child of the dialog's
        // custom frame.
        AlertDialog input = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) ((ViewGroup) input.findViewById(R.id.custom)).getChildAt(0)).setText("Agy");
        input.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Agy", label.getText().toString());

        click(text, R.id.btn_font);
        // The typeface is kept so that the check after the pick can tell, by identity, that a new
        // typeface object was set.
        Typeface first = label.getTypeface();
        pick(text, R.id.fontGallery, 2);
        assertNotSame(first, label.getTypeface());

        click(text, R.id.btn_textStyle);
        assertEquals(View.VISIBLE, text.findViewById(R.id.textStyleLayout).getVisibility());
        ((SeekBar) text.findViewById(R.id.seekBar)).setProgress(36);
        // The expected value treats the bar's progress as sp: 36 sp at xxhdpi's scale of 3 gives
        // 108 px, within 0.5.
        assertEquals("36sp at xxhdpi", 108f, label.getTextSize(), 0.5f);
        ((SeekBar) text.findViewById(R.id.textOpacitySeekBar)).setProgress(50);
        pick(text, R.id.shadowcolorGallery, 12);                       // #4CAF50 green shadow
        ((SeekBar) text.findViewById(R.id.shadwoXYSeekBar)).setProgress(100);   // offset 10
        ((SeekBar) text.findViewById(R.id.shadowRadiosSeekBar)).setProgress(10); // radius 2
        assertEquals(Color.parseColor("#4CAF50"), label.getShadowColor());
        assertEquals(10f, label.getShadowDx(), 0f);
        assertEquals(2f, label.getShadowRadius(), 0f);
        click(text, R.id.btn_normal_bold_font);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        assertEquals(Typeface.BOLD, label.getTypeface().getStyle());
        // Picking Normal after Bold shows that the weight dialog can also clear bold, not only set
        // it.
        click(text, R.id.btn_normal_bold_font);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 0, 0);
        assertEquals("Normal after Bold", Typeface.NORMAL, label.getTypeface().getStyle());

        click(text, R.id.btn_textColor);
        pick(text, R.id.colorGallery, 2);                              // #F44336 red, first colour
        click(text, R.id.btn_multiColor);
        pick(text, R.id.colorGallery, 7);                              // #2196F3 blue, second colour
        // The gradient is switched on only after both colours are chosen; the check on the
        // checkbox comes last.
        click(text, R.id.colorCheckBox);                               // two-colour gradient on

        click(text, R.id.btn_ok);
        ShadowActivity shadow = shadowOf(text);
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        // The extra holds a file path, so the PNG is read straight from disk.
        File png = new File(shadow.getResultIntent().getStringExtra("text_path"));
        Bitmap saved;
        try (FileInputStream in = new FileInputStream(png)) {
            saved = BitmapFactory.decodeStream(in);
        }
        View layout = text.findViewById(R.id.textviewLayout);
        // The PNG matches textviewLayout, the label's container, in both width and height.
        assertEquals(layout.getWidth(), saved.getWidth());
        assertEquals(layout.getHeight(), saved.getHeight());

        // Red on top, shading to blue lower down, at about half opacity.
        boolean red = false, blue = false;
        int maxAlpha = 0;
        for (int y = 0; y < saved.getHeight(); y++) {
            for (int x = 0; x < saved.getWidth(); x++) {
                int p = saved.getPixel(x, y);
                maxAlpha = Math.max(maxAlpha, Color.alpha(p));
                int r = Color.red(p), g = Color.green(p), b = Color.blue(p);
                // Only pixels with alpha above 100 are tested, so faint edge pixels with blended
                // colours are left out.
                if (Color.alpha(p) > 100) {
                    // #F44336 is (244, 67, 54): red above 200 with green and blue below 100, so it
                    // passes.
                    red |= r > 200 && g < 100 && b < 100;
                    // #2196F3 is (33, 150, 243): 243 > 130 and 243 > 150 + 40 = 190, so it counts.
                    // The #4CAF50 shadow, at (76, 175, 80), fails the first test.
                    blue |= b > 130 && b > g + 40;
                }
            }
        }
        assertTrue("first colour", red);
        assertTrue("second colour of the gradient", blue);
        // The brightest alpha anywhere must lie between 100 and 160, around half of 255, about
        // 128, which leaves room for rounding and blending.
        assertTrue("opacity 50: " + maxAlpha, maxAlpha > 100 && maxAlpha < 160);
    }

    /** The label is saved in the app's own files, so no button waits for storage permission. */
    @Test
    public void cancelReturnsNothingAndDoneSavesWithoutStoragePermission() {
        // Unlike the first test, this one never calls grantStorage, so the storage permissions
        // stay denied.
        TextActivity text = launch();
        click(text, R.id.btn_cancel);
        assertTrue(text.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(text).getResultCode());
        // Cancel sets no result intent at all, so a caller reading text_path would get nothing.
        assertNull(shadowOf(text).getResultIntent());

        TextActivity done = launch();
        click(done, R.id.btn_done);
        assertEquals("the top bar's Done confirms like OK", Activity.RESULT_OK, shadowOf(done).getResultCode());
        // isFile shows that Done actually wrote the label, even with storage permission denied.
        assertTrue(new File(shadowOf(done).getResultIntent().getStringExtra("text_path")).isFile());
    }
}

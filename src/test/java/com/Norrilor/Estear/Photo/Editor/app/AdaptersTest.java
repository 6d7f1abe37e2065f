package com.Norrilor.Estear.Photo.Editor.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Norrilor.Estear.Photo.Editor.app.Activity.MagicActivity;
import com.Norrilor.Estear.Photo.Editor.app.Idea.IdeaItem;
import com.Norrilor.Estear.Photo.Editor.app.adapter.BrushAdapter;
import com.Norrilor.Estear.Photo.Editor.app.adapter.ColorAdapter;
import com.Norrilor.Estear.Photo.Editor.app.adapter.EffectAdapter;
import com.Norrilor.Estear.Photo.Editor.app.adapter.EmojiAdapter;
import com.Norrilor.Estear.Photo.Editor.app.adapter.FontAdapter;
import com.Norrilor.Estear.Photo.Editor.app.adapter.IdeaAdapter;
import com.Norrilor.Estear.Photo.Editor.app.adapter.MoreAppsAdapter;
import com.Norrilor.Estear.Photo.Editor.app.adapter.PhotoCardAdapter;
import com.Norrilor.Estear.Photo.Editor.app.adapter.PhotoGridAdapter;
import com.Norrilor.Estear.Photo.Editor.app.adapter.PhotoListAdapter;
import com.Norrilor.Estear.Photo.Editor.app.adapter.PhotoStripAdapter;
import com.Norrilor.Estear.Photo.Editor.app.model.KeyState;
import com.Norrilor.Estear.Photo.Editor.app.model.LabelItem;
import com.Norrilor.Estear.Photo.Editor.app.model.NamedOption;
import com.Norrilor.Estear.Photo.Editor.app.model.SelectableTitle;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import stubserver.FileServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The adapters bind their rows, each with its image loader. */
@RunWith(RobolectricTestRunner.class)
public class AdaptersTest {
    /**
     * Fresh for each test; it holds the PNG files and the served data folder, and both are removed
     * afterwards.
     */
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();
    /**
     * Provides the FileServer that the URL test starts on its data folder.
     */
    @Rule
    public StandInServer standIn = new StandInServer();

    /**
     * Builds a 30 × 30 PNG filled with one colour, so a row's loaded image can be recognised by
     * that colour alone; the quality of 100 has no effect on PNG, which is lossless.
     */
    private static byte[] png(int colour) {
        Bitmap b = Bitmap.createBitmap(30, 30, Bitmap.Config.ARGB_8888);
        b.eraseColor(colour);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        b.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A plain screen holding one RecyclerView with the adapter, laid out. */
    private static RecyclerView show(Activity host, RecyclerView.Adapter adapter) {
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        list.setAdapter(adapter);
        LinearLayout content = new LinearLayout(host);
        // The fixed 1500-pixel height gives the list room to lay out every row used here, and
        // findViewHolderForAdapterPosition only finds positions that were laid out.
        content.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1500));
        host.setContentView(content);
        // Lets pending main-thread work run, so the first layout and binding happen before the
        // caller looks up rows.
        TestSupport.idle();
        return list;
    }

    /**
     * Looks up a view inside the bound row at position; a position with no laid-out holder makes
     * findViewHolderForAdapterPosition return null, and this then throws NullPointerException.
     */
    private static View row(RecyclerView list, int position, int id) {
        return list.findViewHolderForAdapterPosition(position).itemView.findViewById(id);
    }

    @Test
    public void photoAdaptersLoadFilePathsIntoPhotoItem() throws Exception {
        // Two files, red first and then blue, so row 0 must show red and row 1 blue; every photo
        // adapter gets this same list.
        ArrayList<String> paths = new ArrayList<>(Arrays.asList(
                TestSupport.write(tmp.newFile("red.png"), png(Color.RED)).getAbsolutePath(),
                TestSupport.write(tmp.newFile("blue.png"), png(Color.BLUE)).getAbsolutePath()));
        // Each adapter is reached by reflection, so it must have a public constructor taking a
        // Context and a public setPhotos(ArrayList); if either is missing the test fails with
        // NoSuchMethodException.
        for (Class<?> type : new Class<?>[]{PhotoCardAdapter.class, PhotoGridAdapter.class, PhotoListAdapter.class, PhotoStripAdapter.class}) {
            // A new host for each adapter; show then replaces its content with just this list.
            Activity host = Robolectric.buildActivity(Activity.class).setup().get();
            RecyclerView.Adapter adapter = (RecyclerView.Adapter) type.getConstructor(Context.class).newInstance(host);
            type.getMethod("setPhotos", ArrayList.class).invoke(adapter, paths);
            final RecyclerView list = show(host, adapter);
            // Using the class name as the message tells which adapter failed.
            assertEquals(type.getSimpleName(), 2, adapter.getItemCount());
            // Images arrive asynchronously, so this polls until IdeasTest.shown gives each row the
            // colour of its file.
            TestSupport.waitFor(() -> IdeasTest.shown((ImageView) row(list, 0, R.id.img)) == Color.RED
                    && IdeasTest.shown((ImageView) row(list, 1, R.id.img)) == Color.BLUE);
        }
    }

    @Test
    public void appAndEditorAdaptersBindTheirRows() throws Exception {
        File data = tmp.newFolder("data");
        TestSupport.write(new File(data, "img/logo.png"), png(Color.GREEN));
        TestSupport.write(new File(data, "img/image.png"), png(Color.MAGENTA));
        // The server serves the data folder, so the URLs below map to the two files under img/.
        FileServer server = standIn.start(data);
        String base = "http://127.0.0.1:" + server.getPort() + "/img/";
        // Alpha has both URLs, so its row shows green from logo.png; Beta's logo is empty, so its
        // row shows magenta from image.png.
        ArrayList<IdeaItem> apps = new ArrayList<>(Arrays.asList(
                new IdeaItem("Alpha", base + "logo.png", "com.example.alpha", base + "image.png"),
                new IdeaItem("Beta", "", "com.example.beta", base + "image.png")));
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();

        // The more-apps rows: the logo URL, or the image when the logo is empty; any part reports its position.
        final int[] clicked = {-1};
        // clicked starts at -1, so a click that never reaches the listener leaves it there and
        // fails the check that it became 1.
        IdeaAdapter ideas = new IdeaAdapter(host, apps);
        ideas.setOnItemClickListener((v, position) -> clicked[0] = position);
        final RecyclerView ideaList = show(host, ideas);
        TestSupport.waitFor(() -> IdeasTest.shown((ImageView) row(ideaList, 0, R.id.thumbnail)) == Color.GREEN
                && IdeasTest.shown((ImageView) row(ideaList, 1, R.id.thumbnail)) == Color.MAGENTA);
        assertEquals("Beta", ((TextView) row(ideaList, 1, R.id.title)).getText().toString());
        // The click goes to the thumbnail rather than the row root, so this checks that an inner
        // view also reports position 1.
        row(ideaList, 1, R.id.thumbnail).performClick();
        assertEquals(1, clicked[0]);

        // The same items go into the other more-apps adapter, which must bind the same two colours
        // by the same logo-or-image rule.
        MoreAppsAdapter more = new MoreAppsAdapter(host, apps);
        final RecyclerView moreList = show(host, more);
        TestSupport.waitFor(() -> IdeasTest.shown((ImageView) row(moreList, 0, R.id.thumbnail)) == Color.GREEN
                && IdeasTest.shown((ImageView) row(moreList, 1, R.id.thumbnail)) == Color.MAGENTA);
        // The expected square side is the screen width minus four paddings, split four ways; for
        // example, a 320-pixel width with 8-pixel padding gives (320 - 32) / 4 = 72.
        int side = (host.getResources().getDisplayMetrics().widthPixels
                - 4 * host.getResources().getDimensionPixelSize(R.dimen.inline_padding)) / 4;
        assertEquals(side, row(moreList, 0, R.id.thumbnail).getLayoutParams().width);
        assertEquals(side, row(moreList, 0, R.id.thumbnail).getLayoutParams().height);

        // The emoji (Glide from assets), brush (UIL from assets) and effect (drawable by name) rows.
        SelectableTitle emoji = new SelectableTitle();
        // An asset path; the emoji's own pixels are not fixed here, so the wait only asks for a
        // non-zero colour.
        emoji.title = "emoji1/emoji_01.png";
        final RecyclerView emojiList = show(host, new EmojiAdapter(host, new ArrayList<>(Arrays.asList(emoji))));
        TestSupport.waitFor(() -> IdeasTest.shown((ImageView) row(emojiList, 0, R.id.imageview)) != 0);

        // Built without setup(), so none of its lifecycle runs; it only serves as the activity the
        // brush and effect adapters are constructed with.
        MagicActivity editor = Robolectric.buildActivity(MagicActivity.class).get();
        final RecyclerView brushList = show(host, new BrushAdapter(editor,
                new ArrayList<>(Arrays.asList("assets://brushthumb/b1.png")), ImageLoader.getInstance()));
        TestSupport.waitFor(() -> IdeasTest.shown((ImageView) row(brushList, 0, R.id.iv_main_gallery)) != 0);

        // The first KeyState is selected and the second is not, so only row 0 shows iv_selected.
        RecyclerView effectList = show(host, new EffectAdapter(editor,
                new ArrayList<>(Arrays.asList(new KeyState("filter_3", true), new KeyState("filter_4", false)))));
        // The row's drawable must come from the resource whose name matches the key filter_3.
        assertEquals(R.drawable.filter_3, shadowOf(((ImageView) row(effectList, 0, R.id.iv_main_gallery)).getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row(effectList, 0, R.id.iv_selected).getVisibility());
        assertEquals(View.GONE, row(effectList, 1, R.id.iv_selected).getVisibility());

        // The text screen's font and colour rows.
        FrameLayout parent = new FrameLayout(host);
        // The font and colour adapters are used through getView directly, with parent only as the
        // layout parent, so no list view is needed.
        FontAdapter fonts = new FontAdapter(host);
        fonts.setFonts(new ArrayList<>(Arrays.asList(new LabelItem("fonts/DejaVuSansMono.ttf", true))));
        View fontRow = fonts.getView(0, null, parent);
        TextView sample = (TextView) fontRow.findViewById(R.id.txt_font_style);
        assertEquals("Aa", sample.getText().toString());
        // The sample text carries a typeface loaded from the font asset, so it differs from the
        // default typeface.
        assertNotEquals(Typeface.DEFAULT, sample.getTypeface());
        assertEquals(View.VISIBLE, fontRow.findViewById(R.id.iv_selected).getVisibility());

        ColorAdapter colours = new ColorAdapter(host);
        // The hex string #ff0000 must become a ColorDrawable background equal to Color.RED, and
        // false keeps iv_selected gone.
        colours.setColors(new ArrayList<>(Arrays.asList(new NamedOption("#ff0000", false))));
        View colourRow = colours.getView(0, null, parent);
        assertEquals(Color.RED, ((ColorDrawable) colourRow.findViewById(R.id.iv_color).getBackground()).getColor());
        assertEquals(View.GONE, colourRow.findViewById(R.id.iv_selected).getVisibility());
        // Passing the row back as convertView must return that same view, so rows are reused
        // rather than inflated again.
        assertTrue(colours.getView(0, colourRow, parent) == colourRow);
    }
}

/*
 * Builds a sticker grid from files on disk and hands the chosen file to the editor. onCreate first
 * registers the finish receiver. It then fills the stickers list from either the kids folder or up
 * to twenty caller-supplied folders, and only after that sets the adapter, so the grid reads a
 * list that no longer changes. Grid positions index straight into that list, which is why a tap
 * can pass stickers.get(position) on. The receiver stays registered for the screen's whole life
 * and is dropped in onDestroy.
 */
package com.Norrilor.Estear.Photo.Editor.app.Activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.AdRequestConfig;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.R;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

/**
 * Grid of the sticker files Edit_photo unzipped under AdRequestConfig.storagePath: the folders
 * sent in "c1".."c20" ("NO/NO/NO" is an unused slot), or sticker/kids/ when "sticker_type" is
 * "kid". A tap opens StikerEdit with the file's absolute path; StikerEdit's "ACTION_LIST"
 * broadcast ("FINISHLIST" = "FINISH") closes this screen once the sticker is placed.
 */
public class StickerList extends AdBaseActivity {

    /**
     * Grid order is folder order c1..c20 first, then name order inside each folder. The adapter
     * and the click handler both index this list by position, so the two always agree.
     */
    private ArrayList<File> stickers = new ArrayList<File>();

    private BroadcastReceiver finishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The literal is compared with equals on itself, so a broadcast without the extra
            // (null) leaves the screen open.
            if ("FINISH".equals(intent.getStringExtra("FINISHLIST"))) {
                finish();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sticker_list);
        // Paired with unregisterReceiver in onDestroy, which keeps the receiver bound to this
        // activity's lifetime.
        registerReceiver(finishReceiver, new IntentFilter("ACTION_LIST"));

        Intent intent = getIntent();
        // Kid mode ignores the c1..c20 extras entirely.
        if ("kid".equals(intent.getStringExtra("sticker_type"))) {
            addFiles(new File(AdRequestConfig.storagePath + "sticker/kids/"));
        } else {
            // Every slot is checked, so a gap (c3 absent while c4 is set) does not stop the scan.
            // Each value is relative to storagePath: c1 = "abc/" reads storagePath + "abc/".
            for (int i = 1; i <= 20; i++) {
                String folder = intent.getStringExtra("c" + i);
                if (folder != null && !folder.equals("NO/NO/NO")) {
                    addFiles(new File(AdRequestConfig.storagePath + folder));
                }
            }
        }
        Logger.log(logTag, "stickers: " + stickers.size());

        GridView grid = (GridView) findViewById(R.id.sticker_grid);
        grid.setAdapter(new StickerAdapter());
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent edit = new Intent(getApplicationContext(), StikerEdit.class);
                // Only the absolute path crosses to StikerEdit, so that screen reads the file
                // itself.
                edit.putExtra("sticker_path", stickers.get(position).getAbsolutePath());
                startActivity(edit);
            }
        });
    }

    @Override
    protected void onDestroy() {
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered. Catching it lets onDestroy still reach super.onDestroy.
        try {
            unregisterReceiver(finishReceiver);
        } catch (Exception e) {
            Logger.logException(e);
        }
        super.onDestroy();
    }

    /** Adds the folder's files in name order; a missing folder adds nothing. */
    private void addFiles(File folder) {
        File[] files = folder.listFiles();
        if (files == null) {
            return;
        }
        // File compares by path, so within one folder the files sort by name, and that order
        // becomes the grid order.
        Arrays.sort(files);
        for (File file : files) {
            // Subfolders are skipped, not descended into.
            if (file.isFile()) {
                stickers.add(file);
            }
        }
    }

    private class StickerAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return stickers.size();
        }

        @Override
        public Object getItem(int position) {
            return stickers.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ImageView image = (ImageView) convertView;
            if (image == null) {
                image = new ImageView(getContext());
                // Cell height is a quarter of the screen width: a 1080 px wide screen gives 270 px
                // cells with 27 px padding on each side. The width follows the grid's column
                // width.
                int size = getResources().getDisplayMetrics().widthPixels / 4;
                image.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, size));
                image.setPadding(size / 10, size / 10, size / 10, size / 10);
                image.setScaleType(ImageView.ScaleType.FIT_CENTER);
            }
            ImageLoader.getInstance().displayImage("file://" + stickers.get(position).getAbsolutePath(), image);
            return image;
        }
    }
}

/*
 * Fills a BaseAdapter-backed widget with one font preview per LabelItem. Each row shows "Aa" in
 * the typeface loaded from the asset path held in label, and a mark appears when visible is true.
 * setFonts replaces the content and refreshes the views. getView reuses rows through a holder
 * stored in the view tag.
 */
package com.Norrilor.Estear.Photo.Editor.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.R;
import com.Norrilor.Estear.Photo.Editor.app.model.LabelItem;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public final class FontAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private String tag = getClass().getSimpleName();

    private ArrayList<LabelItem> fonts = new ArrayList<>();

    public FontAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public LabelItem getFont(int position){
        return fonts.get(position);
    }

    /**
     * Copies the entries, leaving dataList free for the caller. A null argument throws after
     * clear(); that is logged, the list is left empty, and the refresh still happens.
     */
    public void setFonts(ArrayList<LabelItem> dataList) {
        try {
            fonts.clear();
            fonts.addAll(dataList);
        } catch (Exception e) {
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return fonts.size();
    }

    @Override
    public Object getItem(int location) {
        return getFont(location);
    }

    @Override
    public long getItemId(int position) {
        // Positions serve as ids, so ids do not follow a font when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        FontViewHolder viewHolder;
        // Only new rows are inflated and searched; recycled rows return their holder through
        // getTag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_item_text, null);

            viewHolder = new FontViewHolder();
            viewHolder.fontText = (TextView) convertView.findViewById(R.id.txt_font_style);
            viewHolder.selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (FontViewHolder) convertView.getTag();
        }
        try {
            viewHolder.fontText.setText("Aa");
            // Typeface.createFromAsset throws a RuntimeException for a missing asset path; that is
            // logged, and the row keeps its previous typeface and mark.
            viewHolder.fontText.setTypeface(Typeface.createFromAsset(activity.getAssets(), fonts.get(position).label));
            // Set both ways because the row may be recycled from a selected font.
            if(fonts.get(position).visible)
                viewHolder.selectedView.setVisibility(View.VISIBLE);
            else
                viewHolder.selectedView.setVisibility(View.GONE);
        }catch (Exception e){
            Logger.logException(e);
        }
        return convertView;
    }

    public class FontViewHolder {
        TextView fontText;
        ImageView selectedView;
    }
}

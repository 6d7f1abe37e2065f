/*
 * Fills a BaseAdapter-backed widget with one colour swatch per NamedOption. Each option's name is
 * parsed as a colour string and painted as the swatch background, and its enabled flag shows or
 * hides a selection mark. setColors replaces the whole content and refreshes the views. getView
 * reuses rows through a holder kept in the row's tag.
 */
package com.Norrilor.Estear.Photo.Editor.app.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.R;
import com.Norrilor.Estear.Photo.Editor.app.model.NamedOption;

import java.util.ArrayList;

@SuppressLint("InflateParams")
public final class ColorAdapter extends BaseAdapter {
    private Activity activity;
    private LayoutInflater inflater;
    private String tag = getClass().getSimpleName();

    private ArrayList<NamedOption> colors = new ArrayList<>();

    public ColorAdapter(Activity activity) {
        this.activity = activity;
        this.inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public NamedOption getColorItem(int position){
        return colors.get(position);
    }

    /**
     * Copies the entries into the adapter's own list, so the caller can reuse dataList afterwards.
     * A null dataList throws after clear(); that is logged, the list stays empty, and
     * notifyDataSetChanged still runs.
     */
    public void setColors(ArrayList<NamedOption> dataList) {
        try {
            colors.clear();
            colors.addAll(dataList);
        } catch (Exception e) {
            Logger.logException(e);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return colors.size();
    }

    @Override
    public Object getItem(int location) {
        return getColorItem(location);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so an id points at a different option once the list is
        // replaced.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {


        ColorViewHolder viewHolder;
        // Inflation and child lookups happen only for new rows; a recycled row brings its holder
        // back through getTag.
        if (convertView == null) {

            convertView = inflater.inflate(R.layout.row_item_color, null);

            viewHolder = new ColorViewHolder();
            viewHolder.colorView = (ImageView) convertView.findViewById(R.id.iv_color);
            viewHolder.selectedView = (ImageView) convertView.findViewById(R.id.iv_selected);

            convertView.setTag(viewHolder);

        } else {
            viewHolder = (ColorViewHolder) convertView.getTag();
        }
        try {
            // Color.parseColor takes forms such as "#RRGGBB", "#AARRGGBB" and a few colour names.
            // An unparseable name throws IllegalArgumentException, which is logged, and a recycled
            // row then keeps its old colour and selection mark.
            viewHolder.colorView.setBackgroundColor(Color.parseColor(colors.get(position).name));
            if(colors.get(position).enabled)
                viewHolder.selectedView.setVisibility(View.VISIBLE);
            else
                viewHolder.selectedView.setVisibility(View.GONE);
        }catch (Exception e){
            Logger.logException(e);
        }
        return convertView;
    }

    public class ColorViewHolder {
        ImageView colorView;
        ImageView selectedView;
    }
}

/*
 * Shows one thumbnail per KeyState in a RecyclerView. Each state's key is looked up as a drawable
 * resource name in the app's package, and its active flag toggles a selection mark. createHolder
 * builds rows and bindEffect fills them, while taps on the row or thumbnail go to the listener
 * with the adapter position. The list passed in is held, not copied.
 */
package com.Norrilor.Estear.Photo.Editor.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.Norrilor.Estear.Photo.Editor.app.Activity.MagicActivity;
import com.Norrilor.Estear.Photo.Editor.app.CommonDataUtils.stickerview.StaticUitls.Logger;
import com.Norrilor.Estear.Photo.Editor.app.R;
import com.Norrilor.Estear.Photo.Editor.app.model.KeyState;

import java.util.ArrayList;
import java.util.List;

public class EffectAdapter extends RecyclerView.Adapter {

    private Context context;
    private OnItemClickListener listener;
    private List<KeyState> effects = new ArrayList<>();

    /**
     * Holds the caller's list itself, so changes to effectsList appear on later binds after the
     * caller notifies the adapter.
     */
    public EffectAdapter(final MagicActivity c, ArrayList<KeyState> effectsList) {
        context = c;
        effects = effectsList;
    }


    @Override
    public int getItemCount() {
        return effects.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    public class EffectViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {


        public ImageView selectedImage;
        public ImageView image;

        public EffectViewHolder(View v) {
            super(v);
            image = v.findViewById(R.id.iv_main_gallery);
            selectedImage = v.findViewById(R.id.iv_selected);
            v.setTag(v);
            v.setOnClickListener(this);
            image.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            // The row and the thumbnail both route here, so v is whichever was tapped; the
            // position is -1 if the item was removed before layout ran.
            if (listener != null) {
                listener.onItemClick(v, getAdapterPosition());
            }
        }
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public void bindEffect(EffectViewHolder holder, int pos) {

        KeyState item = effects.get(pos);

        System.out.println("emoji_path......................" + item.toString());


        try {

            holder.image.setImageResource(0);
            holder.image.setImageBitmap(null);
            // getIdentifier returns 0 when no drawable carries that key, and setImageResource(0)
            // then leaves the view empty instead of throwing.
            holder.image.setImageResource(context.getResources().getIdentifier(effects.get(pos).key, "drawable", context.getPackageName()));


            // Visibility is set both ways on every bind, because a recycled row may still show the
            // mark from an active item.
            if (effects.get(pos).active)
                holder.selectedImage.setVisibility(View.VISIBLE);
            else
                holder.selectedImage.setVisibility(View.GONE);

        } catch (Exception e) {
            Logger.logException(e);
        }


    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEffect((EffectViewHolder) holder, position);
    }

    public EffectViewHolder createHolder(ViewGroup parent, int viewType) {

        // attachToRoot is false because RecyclerView attaches the row itself; parent supplies the
        // layout params.
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_item_effect, parent, false);

        EffectViewHolder vh = new EffectViewHolder(v);

        return vh;
    }

}

package com.Norrilor.Estear.Photo.Editor.app.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.Norrilor.Estear.Photo.Editor.app.R;
import com.Norrilor.Estear.Photo.Editor.app.Idea.IdeaItem;
import com.c.a.g_2;

import java.util.List;

public class IdeaAdapter extends RecyclerView.a {

    private Context context;
    private OnItemClickListener listener;
    private List<IdeaItem> ideas;

    public IdeaAdapter(final Context c, List<IdeaItem> moreAppsList) {
        context = c;
        // Keeps the caller's list rather than a copy; a null list makes every size query throw.
        ideas = moreAppsList;
    }


    @Override
    public int a() {
        return ideas.size();
    }

    @Override
    public RecyclerView.w a(ViewGroup parent, int viewType) {
        return createHolder(parent, viewType);
    }

    public interface OnItemClickListener {
        public void onItemClick(View v, int position);
    }

    public class IdeaViewHolder extends RecyclerView.w implements View.OnClickListener {


        public TextView title;
        public ImageView thumbnail;


        public IdeaViewHolder(View v) {
            super(v);
            title = v.findViewById(R.id.title);
            thumbnail = v.findViewById( R.id.thumbnail);
            v.setTag(v);
            v.setOnClickListener(this);
            // Title, thumbnail and row all report clicks, so any of them gives the same position.
            title.setOnClickListener(this);
            thumbnail.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {

            if (listener != null) {
                listener.onItemClick(v, e());
            }
        }
    }

    public void setOnItemClickListener(final OnItemClickListener onItemClickListener) {
        this.listener = onItemClickListener;
    }

    public void bindIdea(IdeaViewHolder holder, int pos) {

        IdeaItem item = ideas.get(pos);
        holder.title.setText(item.getTitle());
        // An empty URL selects getImage(); any other value loads the URL.
        String imageurl = item.getImageUrl();
        try {
            // A null imageurl throws here, and the catch loads getImageUrl again.
            if (imageurl.equals("")) {
                g_2.b((Context) context)
                        .a(item.getImage())
                        .a(holder.thumbnail);
            } else {
                g_2.b((Context) context)
                        .a(item.getImageUrl())
                        .a(holder.thumbnail);
            }
        } catch (Exception e) {
            System.out.println("" + e.toString());
            g_2.b((Context) context)
                    .a(item.getImageUrl())
                    .a(holder.thumbnail);
        }

    }

    @Override
    public void a(RecyclerView.w holder, int position) {
        bindIdea((IdeaViewHolder) holder, position);
    }

    public IdeaViewHolder createHolder(ViewGroup parent, int viewType) {

        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fmoreapp, parent, false);

        IdeaViewHolder vh = new IdeaViewHolder(v);

        return vh;
    }

}

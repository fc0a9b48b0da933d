/*
 * Lists post titles in a RecyclerView and renders their HTML. Tapping a row opens Fullsmsview with
 * two extras: the posts of the list entry at the same index, and that index as "position". The row
 * count comes from posts, but a tap reads list, so list needs an entry for every row index.
 */
package com.app.sms.smsapp.com.app.sms.smsapp.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.app.models.Post;
import com.app.models.fullsmsgetset;
import com.app.sms.smsapp.Fullsmsview;
import com.app.sms.smsapp.R;

import java.util.ArrayList;

public class recentsmsadapter extends RecyclerView.Adapter<recentsmsadapter.ViewHolder> {

    Context context;
    ArrayList<fullsmsgetset> list;
    ArrayList<Post> posts;

    public recentsmsadapter(Context context, ArrayList<fullsmsgetset> list, ArrayList<Post> posts) {
        this.context = context;
        this.list = list;
        this.posts = posts;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with parent for its layout params but not attached, because
        // RecyclerView attaches it itself.
        return new ViewHolder(LayoutInflater.from(context).inflate(R.layout.recent_row, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        holder.title.setText(Html.fromHtml(posts.get(position).getTitle()));
        // Each bind sets a new listener, replacing the one left from the row's earlier position.
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(context, Fullsmsview.class);
                i.putExtra("messagelist", list.get(position).getPosts());
                // This is the position this adapter was bound with. Behind the ad wrapper that is
                // the post index, not the screen row: screen row 9 arrives as 8.
                i.putExtra("position", position);
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return posts.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView title;

        public ViewHolder(View v) {
            super(v);
            title = (TextView) v.findViewById(R.id.title);
        }
    }
}

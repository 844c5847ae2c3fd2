/*
 * Same shape as the moderation adapter, but for User rows: addData appends and clear empties, each
 * notifying the ListView. getView reuses the row view passed back and rebinds it through the
 * ViewHolder tag. It then sets or clears the highlight by comparing the position with
 * highlightedPosition.
 */
package com.torratro.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torratro.api.model.User;
import com.torratro.ui.layout.UserLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * Ranked users, one UserLayout row each; the row at the highlighted position stands out.
 */
public class UserListAdapter extends BaseAdapter {

    public static class ViewHolder {
        UserLayout itemView;
        public int position;
        User user;
    }

    private Context context;
    private List<User> data;
    /**
     * -1 matches no position, so no row stands out until highlightPosition is called.
     */
    private int highlightedPosition = -1;

    public UserListAdapter(Context context) {
        this.context = context;
        data = new ArrayList<User>();
    }

    /**
     * A null collection is skipped without a redraw.
     */
    public void addData(Collection<User> data) {
        if (data != null) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    /** -1 highlights no row. */
    public void highlightPosition(int position) {
        // Only stores the position; a row's look changes when getView next binds it.
        highlightedPosition = position;
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The user's userID serves as the row id.
        return data.get(position).userID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            viewHolder.itemView = new UserLayout(context);
            convertView = viewHolder.itemView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.position = position;
        viewHolder.user = data.get(position);
        viewHolder.itemView.initData(viewHolder.user, viewHolder, position);
        // Recycled rows keep their background, so every row is set either way.
        if (position == highlightedPosition) {
            viewHolder.itemView.highlightPosition();
        } else {
            viewHolder.itemView.dishighlightPosition();
        }
        return convertView;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}

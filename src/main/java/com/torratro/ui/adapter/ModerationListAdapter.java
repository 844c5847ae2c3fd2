/*
 * Keeps the queue in its own list: addData appends and clear empties, and each then calls
 * notifyDataSetChanged so the ListView redraws. getView reuses the row view the list passes back
 * and rebinds it through the ViewHolder stored as its tag.
 */
package com.torratro.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torratro.api.model.Moderation;
import com.torratro.ui.layout.ModerationLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * The moderation queue, one ModerationLayout row per item.
 */
public class ModerationListAdapter extends BaseAdapter {

    /**
     * Stored as the row's tag; position and moderation are rewritten on each bind, so they
     * describe the row's current item.
     */
    public static class ViewHolder {
        ModerationLayout itemView;
        public int position;
        Moderation moderation;
    }

    private Context context;
    private List<Moderation> data;

    public ModerationListAdapter(Context context) {
        this.context = context;
        data = new ArrayList<Moderation>();
    }

    public void addData(Collection<Moderation> data) {
        // A null collection is ignored and causes no redraw.
        if (data != null) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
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
        // The queue entry's modID serves as the row id.
        return data.get(position).modID;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            viewHolder.itemView = new ModerationLayout(context);
            convertView = viewHolder.itemView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        viewHolder.position = position;
        viewHolder.moderation = data.get(position);
        viewHolder.itemView.initData(viewHolder.moderation, viewHolder, position);
        return convertView;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }
}

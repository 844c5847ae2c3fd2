/*
 * Supplies a list view with a fixed question header at position 0 followed by one row per answer,
 * so each position is one more than its index in the answer list. Answers are appended with
 * addData and dropped with remove or clear, each of which notifies the view. Answer rows are
 * AnswerLayout views reused through a ViewHolder tag, while the header is the single
 * QuestionLayout given to the constructor.
 */
package com.torratro.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torratro.api.model.Answer;
import com.torratro.api.model.Question;
import com.torratro.ui.layout.AnswerLayout;
import com.torratro.ui.layout.QuestionLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class AnswerListAdapter extends BaseAdapter {

    public static class ViewHolder {
        AnswerLayout itemView;
        public int position;
        Answer answer;
    }

    private Context context;
    private List<Answer> data;
    private QuestionLayout questionLayout;
    private AnswerLayout.OnUserAvatarClickListener onUserAvatarClickListener;


    public AnswerListAdapter(Context context, QuestionLayout questionLayout) {
        this.context = context;
        this.questionLayout = questionLayout;
        this.data = new ArrayList<Answer>();
    }

    public void addData(Collection<Answer> data) {
        if (data != null) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        // One more than the answers for the header, so an empty list still shows the question with
        // a count of 1.
        return data.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Position 0 is the question header
        if (position == 0) return null;
        // Shifts past the header: position 3 reads answer index 2.
        return data.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        Object item = getItem(position);
        if (item instanceof Question) {
            return ((Answer) item).getUserID();
        } else {
            return -1;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // A recycled header view is not reused for an answer; a fresh AnswerLayout is built
        // instead.
        if (convertView == null || convertView instanceof QuestionLayout) {
            viewHolder = new ViewHolder();
            viewHolder.itemView = new AnswerLayout(context);
            convertView = viewHolder.itemView;
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The header position returns the shared question view, whatever convertView was.
        if (position == 0) return questionLayout;

        final Answer answer = (Answer) getItem(position);
        viewHolder.position = position;
        viewHolder.answer = answer;

        viewHolder.itemView.initData(answer, viewHolder, position);
        // The listener is only set when present, so clearing it does not remove it from rows
        // already bound.
        if (onUserAvatarClickListener != null) viewHolder.itemView.setOnUserAvatarClickListener(onUserAvatarClickListener);
        return convertView;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void remove(Answer answer) {
        data.remove(answer);
        notifyDataSetChanged();
    }

    /**
     * Takes effect on rows bound by later getView calls.
     */
    public void setOnUserAvatarClickListener(AnswerLayout.OnUserAvatarClickListener onUserAvatarClickListener) {
        this.onUserAvatarClickListener = onUserAvatarClickListener;
    }
}

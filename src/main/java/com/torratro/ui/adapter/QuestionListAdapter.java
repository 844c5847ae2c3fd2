/*
 * Supplies a list view with one QuestionLayout row per question, where some entries are
 * AdsQuestion items carrying a native ad. Regular rows are recycled through a ViewHolder tag,
 * while each ad row is built once, bound to its ad and kept in adsCache by position. The changes
 * that shift positions (inserting, remove, clear) empty that cache before notifying the view;
 * appending with addData does not, since existing positions stay the same. Compact mode and the
 * avatar click listener are applied to regular rows at bind time.
 */
package com.torratro.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.torratro.api.model.AdsQuestion;
import com.torratro.api.model.Question;
import com.torratro.ui.layout.QuestionLayout;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public class QuestionListAdapter extends BaseAdapter {

    public static class ViewHolder {
        QuestionLayout itemView;
        public int position;
        Question question;
    }

    // Ad views are kept per position and never recycled
    private HashMap<Integer, View> adsCache = new HashMap<>();
    private Context context;
    private List<Question> data;
    private QuestionLayout.OnUserAvatarClickListener onUserAvatarClickListener;
    private boolean compactMode;

    public QuestionListAdapter(Context context) {
        this.context = context;
        data = new ArrayList<Question>();
    }

    public void addData(Collection<Question> data) {
        if (data != null) {
            this.data.addAll(data);
            notifyDataSetChanged();
        }
    }

    /**
     * Inserts at index, shifting later questions down by one; a null question is ignored.
     */
    public void addData(int index, Question question) {
        if (question != null) {
            // Inserting shifts later positions, as remove does.
            adsCache.clear();
            this.data.add(index, question);
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the adapter's own list, so changes made through it skip notifyDataSetChanged and the
     * ad cache reset.
     */
    public List<Question> getData() {
        return data;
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
        // The row id is the question's user ID; -1 comes only from a null entry.
        Object item = getItem(position);
        if (item instanceof Question) {
            return ((Question) item).getUserID();
        } else {
            return -1;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Question question = (Question) getItem(position);
        if (question instanceof AdsQuestion) {
            // Ad views are keyed by position. The cache only holds while positions stay fixed,
            // which is why inserting, remove and clear empty it.
            if (adsCache.containsKey(position)) {
                return adsCache.get(position);
            } else {
                QuestionLayout questionLayout = new QuestionLayout(context);
                ViewHolder holder = new ViewHolder();
                holder.itemView = questionLayout;
                holder.position = position;
                holder.question = question;
                questionLayout.initData(question, holder, position);
                AdsQuestion ads = (AdsQuestion) question;
                // The ad is detached from any earlier view and registered on this new layout, so
                // it tracks the row that now shows it.
                if (ads.nativeTeaserAd != null) {
                    ads.nativeTeaserAd.unregisterView();
                    ads.nativeTeaserAd.registerView(questionLayout);
                }
                // Later calls for this position return the cached view as is, without rebinding.
                adsCache.put(position, questionLayout);
                questionLayout.setTag(holder);
                return questionLayout;
            }
        } else {
            ViewHolder viewHolder = null;
            // A recycled view that showed an ad is not reused for a regular question, because that
            // view stays in the ad cache; a new layout is made instead.
            if (convertView == null || (convertView.getTag() != null && (((ViewHolder) convertView.getTag()).question instanceof AdsQuestion))) {
                viewHolder = new ViewHolder();
                viewHolder.itemView = new QuestionLayout(context);
                convertView = viewHolder.itemView;
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (ViewHolder) convertView.getTag();
            }

            viewHolder.position = position;
            viewHolder.question = question;

            viewHolder.itemView.initData(question, viewHolder, position);
            if (onUserAvatarClickListener != null) viewHolder.itemView.setOnUserAvatarClickListener(onUserAvatarClickListener);
            // Compact mode is read at each bind, so changing it only affects rows bound
            // afterwards.
            if (compactMode) viewHolder.itemView.hideCount();
            return convertView;
        }
    }

    public void setOnUserAvatarClickListener(QuestionLayout.OnUserAvatarClickListener onUserAvatarClickListener) {
        this.onUserAvatarClickListener = onUserAvatarClickListener;
    }

    /**
     * The cache is emptied because removing a question shifts the positions of later rows.
     */
    public void remove(Question question) {
        adsCache.clear();
        data.remove(question);
        notifyDataSetChanged();
    }

    public void clear() {
        adsCache.clear();
        data.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not notify the view; rows already shown keep their state until rebound.
     */
    public void setCompactMode(boolean compactMode) {
        this.compactMode = compactMode;
    }
}

/*
 * Renders one answer row by inflating a shared item layout into this LinearLayout, hiding its
 * count and like areas, and filling the text and avatar from an Answer. The constructors inflate
 * and bind the views once. initData is then called on each bind and stores the answer, which
 * avatar clicks report to the registered listener. The avatar comes from the shared in-memory
 * image cache when present. Otherwise it is downloaded in the background and applied only if the
 * row's view holder still holds the same position.
 */
package com.torratro.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torratro.R;
import com.torratro.api.model.Answer;
import com.torratro.ui.adapter.AnswerListAdapter;
import com.torratro.util.CurrentUserUtil;
import com.torratro.util.ImageUtil;

import java.net.URL;

public class AnswerLayout extends LinearLayout {

	/**
	 * Last answer passed to initData. The avatar click handler reads it at click time, so it is
	 * null until the first bind.
	 */
	private Answer answer;

	private LinearLayout rootView;

	private TextView textTextView;
	private ImageView avatarImageView;
	private TextView countTextView;

	private TextView answerLikesStatusTextView;
	private TextView answerLikesCountTextView;
	private LinearLayout answerLikesCountRoot;
	private ImageView answerLikesStatusImageView;

	public AnswerLayout(Context context) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		initLayout(inflater);
		initTouchEvents();
	}

	public AnswerLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		initLayout(inflater);
		initTouchEvents();
	}

	protected LinearLayout initLayout(LayoutInflater inflater) {

		// Inflating with this as root attaches the XML children to this layout and returns this
		// view, so the cast and the lookups below work on this object.
		LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.question_item, this);

		rootView = (LinearLayout) itemLayout.findViewById(R.id.question_root);
		textTextView = (TextView) itemLayout.findViewById(R.id.question_item_text);
		avatarImageView = (ImageView) itemLayout.findViewById(R.id.question_item_avatar);
		countTextView = (TextView) itemLayout.findViewById(R.id.question_item_count);

		answerLikesCountRoot = (LinearLayout) itemLayout.findViewById(R.id.question_likes_count_root);
		answerLikesStatusImageView =  (ImageView) itemLayout.findViewById(R.id.question_likes_status);
		answerLikesStatusTextView =  (TextView) itemLayout.findViewById(R.id.question_likes_status_2);
		answerLikesCountTextView =  (TextView) itemLayout.findViewById(R.id.question_likes_count);

		// Answer rows never show the count line, so it is hidden once here rather than on every
		// bind.
		countTextView.setVisibility(View.GONE);
		textTextView.setTextColor(Color.parseColor("#222222"));

		avatarImageView.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reads the field rather than a captured value, so after recycling the click
				// reports whichever answer was bound last.
				notifyUserAvatarClicked(answer);
			}
		} );

		return itemLayout;
	}

	public void initData(Answer answer, AnswerListAdapter.ViewHolder viewHolder, int position) {
		this.answer = answer;

		 SpannableString spannableString;
		 // A null text becomes empty, so the author prefix below can still be built.
		 spannableString = new SpannableString(answer.getText() == null ? "" : answer.getText());
	     if(answer.getUserName() != null) {
		     // The name is prefixed with a space. For name "Ann" and text "Hi" the result is "Ann
		     // Hi", and the span below covers indices 0 to 3, exactly the name.
		     spannableString = new SpannableString(answer.getUserName() + " " + spannableString);
			 ForegroundColorSpan foregroundSpanBold = new ForegroundColorSpan(Color.parseColor("#777777"));
			 spannableString.setSpan(foregroundSpanBold, 0, answer.getUserName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	     }

		// If setting the styled text throws, the plain answer text is shown instead.
		try {
			textTextView.setText(spannableString);
		} catch (Exception e) {
			textTextView.setText(answer.getText());
		}

		// Hidden on every bind, since the like counter is never filled for answers.
		answerLikesCountRoot.setVisibility(View.GONE);

		try {
			// Errors from the cache lookup or from starting the task are printed, and the row
			// keeps its text.
			loadImageWithoutCaching(getContext(), avatarImageView, answer.getAvatarURL(), viewHolder, position);
		} catch (Exception e)  {
			e.printStackTrace();
		}

	}

	private void initTouchEvents() {
	}


	public void loadImageWithoutCaching(final Context context, final ImageView imageView, final String imageUrl, final AnswerListAdapter.ViewHolder viewHolder, final int position) {
		// A cache hit is shown synchronously and starts no task.
		Bitmap bitmap = CurrentUserUtil.imageCache.getCachedImage(imageUrl);
		if( bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// Clears the previous row's avatar so a recycled view does not show the wrong image
			// while the download runs.
			imageView.setImageBitmap(null);

		     new AsyncTask<Void,Void,Object>()
		     {
		    	// Written on the background thread and read in onPostExecute on the main thread.
		    	// It stays null if the download was skipped or failed.
		    	private Bitmap bitmap;
				@Override
				protected Object doInBackground(Void... params) {
					// skip the download if the row has been recycled for another position
		    		if( imageUrl != null && imageUrl.length()>0 && viewHolder.position==position) {
			    		try {
			    			URL url = new URL(imageUrl);
			    			bitmap = ImageUtil.obtainImage(context, url);
			    			// Stores the downloaded bitmap under its URL so later binds of the
			    			// same avatar hit the cache.
			    			CurrentUserUtil.imageCache.putToCache(imageUrl, bitmap);
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    		}
		    		}
					return null;
				}

		         @Override
		         protected void onPostExecute(Object result) {
		        		// Re-checks the holder's position because the row may have been rebound
		        		// while downloading. A stale result is still cached but not shown.
		        		if( viewHolder.position==position && bitmap!=null && imageView != null) {
			 		          imageView.setImageBitmap(bitmap);
			 		          imageView.setVisibility(View.VISIBLE);
		        		}
		         }
		     }.execute();
		}
	}

	 public void setOnUserAvatarClickListener(OnUserAvatarClickListener listener) {
	     this.onUserAvatarClickListener = listener;
	 }

	private OnUserAvatarClickListener onUserAvatarClickListener;

	/**
	 * Does nothing when no listener is registered.
	 */
	private void notifyUserAvatarClicked(Answer answer) {
		if(onUserAvatarClickListener!=null) {
			onUserAvatarClickListener.onUserAvatarClicked(answer);
		}
	}
	 public interface OnUserAvatarClickListener {

		  /**
		   * This method will be invoked when the avatar of an answer's
		   * author is clicked.
		   *
		   * @param answer
		   */
		  void onUserAvatarClicked(Answer answer);
	 }
}

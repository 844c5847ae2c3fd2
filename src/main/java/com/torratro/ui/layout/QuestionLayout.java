/*
 * Renders one question row: author-prefixed text, the avatar, and an answer-count line that
 * highlights unread answers. Promoted items get a fixed label and a white avatar background. The
 * constructors inflate the shared item layout and wire the avatar click. initData binds a Question
 * on each call and records it, so the click listener receives the question currently stored.
 * hideCount, showButtons and getAddButtonFrameLayout let the caller swap the count line for the
 * button row and reach the add button. Avatar images come from the shared cache or from a
 * background download that is shown only if the row still holds the same position.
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
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torratro.R;
import com.torratro.api.model.AdsQuestion;
import com.torratro.api.model.Question;
import com.torratro.ui.adapter.QuestionListAdapter;
import com.torratro.util.CurrentUserUtil;
import com.torratro.util.ImageUtil;
import com.torratro.util.TextUtil;

import java.net.URL;

public class QuestionLayout extends LinearLayout {

	private TextView textTextView;
	private ImageView avatarImageView;
	private TextView countTextView;

	/**
	 * Set by initData only after its null checks pass, and read by the avatar click handler.
	 */
	private Question question;

	private FrameLayout addButtonFrameLayout;
	private LinearLayout buttonsRoot;


	private TextView specialStatusTextView;

	private TextView timeTextView;

	public QuestionLayout(Context context) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		initLayout(inflater);
		initTouchEvents();
	}

	public QuestionLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		initLayout(inflater);
		initTouchEvents();
	}

	protected LinearLayout initLayout(LayoutInflater inflater) {

		LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.question_item, this);

		textTextView = (TextView) itemLayout.findViewById(R.id.question_item_text);
		avatarImageView = (ImageView) itemLayout.findViewById(R.id.question_item_avatar);
		countTextView = (TextView) itemLayout.findViewById(R.id.question_item_count);
		timeTextView = (TextView) itemLayout.findViewById(R.id.question_time);
		addButtonFrameLayout = (FrameLayout) itemLayout.findViewById(R.id.question_add_button);
		buttonsRoot = (LinearLayout) itemLayout.findViewById(R.id.question_buttons_root);

		specialStatusTextView = (TextView) itemLayout.findViewById(R.id.user_special_status);

		avatarImageView.setOnClickListener( new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Reports the field at click time, which is null before any bind that passed the
				// checks.
				notifyUserAvatarClicked(question);
			}
		} );

		return itemLayout;
	}

	public void initData(Question question, QuestionListAdapter.ViewHolder viewHolder, int position) {
		// A null question or null text blanks the text and count and returns without touching the
		// avatar or the stored question.
		if( question==null
			|| question.getText() ==null
			) {
			textTextView.setText("");
			countTextView.setText("");
			return;
		}
		this.question = question;

		 SpannableString spannableString = new SpannableString(question.getText());

	     if( question.getUserName() != null
        	 && question.getUserName().length()>0    ) {
		     // For name "Kim" and text "Why?" this gives "Kim Why?", and the span below covers
		     // indices 0 to 3. An empty name adds no prefix.
		     spannableString = new SpannableString(question.getUserName() + " " + spannableString);
			 ForegroundColorSpan foregroundSpanBold = new ForegroundColorSpan(Color.parseColor("#777777"));
			 spannableString.setSpan(foregroundSpanBold, 0, question.getUserName().length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	     }

		 textTextView.setText(spannableString);

		try {
			// Avatar load errors are printed, so the count line below is still filled.
			loadImageWithoutCaching(getContext(), avatarImageView, question.getAvatarURL(), viewHolder, position);
		} catch (Exception e)  {
			e.printStackTrace();
		}

		// getAnswersCount is unboxed with intValue for the word helper, so a null count throws
		// here.
		SpannableString countString = new SpannableString(question.getAnswersCount() + " "+ TextUtil.generateCorrectAnswersText(getContext(), question.getAnswersCount().intValue()));
		if( question.unread > 0) {
			// unread answers are appended and highlighted
			String unread = " (+"+question.unread+")";
		     // The whole string is rebuilt with the suffix. For 5 answers and 2 unread it ends in
		     // " (+2)", and the span covers those last 5 characters.
		     countString = new SpannableString(question.getAnswersCount() + " "
		    		 									+ TextUtil.generateCorrectAnswersText(getContext(), question.getAnswersCount().intValue()) + unread );
			 ForegroundColorSpan foregroundSpanBold = new ForegroundColorSpan( Color.parseColor("#e4645e"));
			 countString.setSpan(foregroundSpanBold, countString.length()-unread.length(), countString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
		}
		countTextView.setText(countString);


		// Runs after the count is set, so for promoted items the fixed label overwrites the answer
		// count.
		if(question instanceof AdsQuestion  ){
            countTextView.setText("Promoted");
            avatarImageView.setBackgroundColor( Color.parseColor("#FFFFFF"));
        }
	}

	private void disabledColorExperiment() {
	}

	public void hideCount() {
		countTextView.setVisibility(View.GONE);
	}

	private void initTouchEvents() {
	}

	public void showButtons() {
		// The button row takes the place of the count line.
		countTextView.setVisibility(View.GONE);
		buttonsRoot.setVisibility(View.VISIBLE);
	}

	public FrameLayout getAddButtonFrameLayout() {
		return addButtonFrameLayout;
	}

	public void loadImageWithoutCaching(final Context context, final ImageView imageView, final String imageUrl, final QuestionListAdapter.ViewHolder viewHolder, final int position) {
		// A cache hit is shown synchronously and starts no task.
		Bitmap bitmap = CurrentUserUtil.imageCache.getCachedImage(imageUrl);
		if( bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// Clears a recycled row's old avatar while the download runs.
			imageView.setImageBitmap(null);

		     new AsyncTask<Void,Void,Object>()
		     {
		    	private Bitmap bitmap;
				@Override
				protected Object doInBackground(Void... params) {
					// skip the download if the row has been recycled for another position
		    		if( imageUrl != null && imageUrl.length()>0 && (viewHolder==null || viewHolder.position==position)) {
			    		try {
			    			URL url = new URL(imageUrl);
			    			bitmap = ImageUtil.obtainImage(context, url);
			    			// Caches the result so other rows with the same URL load it directly.
			    			CurrentUserUtil.imageCache.putToCache(imageUrl, bitmap);
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    		}
		    		}
					return null;
				}

		         @Override
		         protected void onPostExecute(Object result) {
		        		// Rechecked on the main thread because the row may have been rebound
		        		// during the download.
		        		if( (viewHolder==null || viewHolder.position==position) && bitmap != null && imageView != null) {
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
	 * Does nothing without a registered listener.
	 */
	private void notifyUserAvatarClicked(Question question) {
		if(onUserAvatarClickListener!=null) {
			onUserAvatarClickListener.onUserAvatarClicked(question);
		}
	}
	 public interface OnUserAvatarClickListener {

		  /**
		   * This method will be invoked when the avatar of a question's
		   * author is clicked.
		   *
		   * @param question
		   */
		  void onUserAvatarClicked(Question question);
	 }
}

/*
 * Renders one moderation row from the shared item layout: the text with an author prefix, the
 * avatar, and a line with the two vote counts. initData fills the views on each bind. hideCount
 * and showButtons switch the count line off, and showButtons also reveals the button row.
 * getAddButtonFrameLayout hands the add-button container to the caller, which attaches any
 * behaviour. Avatars use the shared image cache, falling back to a background download that is
 * shown only if the row still holds the same position or no view holder was given.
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
import com.torratro.api.model.Moderation;
import com.torratro.ui.adapter.ModerationListAdapter;
import com.torratro.util.CurrentUserUtil;
import com.torratro.util.ImageUtil;

import java.net.URL;

public class ModerationLayout extends LinearLayout {

	private TextView textTextView;
	private ImageView avatarImageView;
	private TextView countTextView;

	private FrameLayout addButtonFrameLayout;
	private LinearLayout buttonsRoot;

	public ModerationLayout(Context context) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		initLayout(inflater);

		initTouchEvents();
	}

	public ModerationLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		initLayout(inflater);
		initTouchEvents();
	}

	protected LinearLayout initLayout(LayoutInflater inflater) {

		// Inflated into this view, so the children found below belong to this layout.
		LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.question_item, this);

		textTextView = (TextView) itemLayout.findViewById(R.id.question_item_text);
		avatarImageView = (ImageView) itemLayout.findViewById(R.id.question_item_avatar);
		countTextView = (TextView) itemLayout.findViewById(R.id.question_item_count);
		addButtonFrameLayout = (FrameLayout) itemLayout.findViewById(R.id.question_add_button);
		buttonsRoot = (LinearLayout) itemLayout.findViewById(R.id.question_buttons_root);

		return itemLayout;
	}

	public void initData(Moderation moderation, ModerationListAdapter.ViewHolder viewHolder, int position) {
		// A null item blanks the text and count but leaves the previous avatar in place.
		if( moderation==null ) {
			textTextView.setText("");
			countTextView.setText("");
			return;
		}

		 // A null text shows as empty, so the name and counts still show.
		 SpannableString spannableString = new SpannableString(moderation.text == null ? "" : moderation.text);
		 if(moderation.name != null && moderation.name.length()>0 ) {
		     // For name "Bo" and text "spam?" the text becomes "Bo spam?" and the span covers
		     // indices 0 to 2. An empty name is skipped, so no empty span or leading space
		     // appears.
		     spannableString = new SpannableString(moderation.name + " " + spannableString);
			 ForegroundColorSpan foregroundSpanBold = new ForegroundColorSpan(Color.parseColor("#777777"));
			 spannableString.setSpan(foregroundSpanBold, 0, moderation.name.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
	     }

		 textTextView.setText(spannableString);

		try {
			// Load failures are printed and do not stop the count line below from being set.
			loadImageWithoutCaching(getContext(), avatarImageView, moderation.avatar_url, viewHolder, position);
		} catch (Exception e)  {
			e.printStackTrace();
		}

		// The counts are concatenated as numbers with fixed labels. For example, okCount 3 and
		// badCount 1 give "3 оставить / 1 удалить".
		countTextView.setText(moderation.okCount + " оставить / " + moderation.badCount + " удалить");
	}

	private void disabledColorExperiment() {
	}

	public void hideCount() {
		countTextView.setVisibility(View.GONE);
	}

	private void initTouchEvents() {
	}

	public void showButtons() {
		// The buttons take the place of the count line in the row.
		countTextView.setVisibility(View.GONE);
		buttonsRoot.setVisibility(View.VISIBLE);
	}

	public FrameLayout getAddButtonFrameLayout() {
		return addButtonFrameLayout;
	}

	public void loadImageWithoutCaching(final Context context, final ImageView imageView, final String imageUrl, final ModerationListAdapter.ViewHolder viewHolder, final int position) {
		Bitmap bitmap = CurrentUserUtil.imageCache.getCachedImage(imageUrl);
		if( bitmap != null) {
			// Cache hit: shown at once with no background work.
			imageView.setImageBitmap(bitmap);
		} else {
			// Clears any avatar left from a previous bind before the download starts.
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
			    			// Cached under the URL so later binds take the fast path above.
			    			CurrentUserUtil.imageCache.putToCache(imageUrl, bitmap);
			    		} catch (Exception e) {
			    			e.printStackTrace();
			    		}
		    		}
					return null;
				}

		         @Override
		         protected void onPostExecute(Object result) {
		        		// The same staleness test is repeated on the main thread, since the holder
		        		// may have been rebound during the download.
		        		if( (viewHolder==null || viewHolder.position==position) && bitmap!=null && imageView != null) {
			 		          imageView.setImageBitmap(bitmap);
			 		          imageView.setVisibility(View.VISIBLE);
		        		}
		         }
		     }.execute();
		}
	}
}

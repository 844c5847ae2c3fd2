/*
 * Renders one ranked user row from its own item layout: a 1-based rank, the name, the points with
 * a matching word, and the avatar. initData fills the row on each bind. highlightPosition and
 * dishighlightPosition toggle the root background, so the caller decides which row stands out. The
 * avatar comes from the shared image cache, or from a background download applied only while the
 * row still holds the same position.
 */
package com.torratro.ui.layout;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.torratro.R;
import com.torratro.api.model.User;
import com.torratro.ui.adapter.UserListAdapter;
import com.torratro.util.CurrentUserUtil;
import com.torratro.util.ImageUtil;
import com.torratro.util.TextUtil;

import java.net.URL;

public class UserLayout extends LinearLayout {

	private ImageView userAvatarImageView;
	private TextView userName;
	private TextView userPoints;
	private TextView userPosition;
	private TextView userSpecialStatus;

	private LinearLayout root;


	public UserLayout(Context context) {
		super(context);

		LayoutInflater inflater = LayoutInflater.from(context);
		initLayout(inflater);
		initTouchEvents();
	}

	public UserLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		LayoutInflater inflater = LayoutInflater.from(context);
		initLayout(inflater);
		initTouchEvents();
	}

	protected LinearLayout initLayout(LayoutInflater inflater) {

		LinearLayout itemLayout = (LinearLayout) inflater.inflate(R.layout.user_item, this);

		root = (LinearLayout) itemLayout.findViewById(R.id.root);
		userPosition = (TextView) itemLayout.findViewById(R.id.user_position);
		userAvatarImageView = (ImageView) itemLayout.findViewById(R.id.user_avatar);
		userName = (TextView) itemLayout.findViewById(R.id.user_name);
		userPoints = (TextView) itemLayout.findViewById(R.id.user_points);
		userSpecialStatus  = (TextView) itemLayout.findViewById(R.id.user_special_status);
		return itemLayout;
	}

	public void initData(User user, UserListAdapter.ViewHolder viewHolder, int position) {
		// A null user blanks the three text fields and leaves the avatar and status view as they
		// were.
		if( user==null ) {
			userName.setText("");
			userPoints.setText("");
			userPosition.setText("");
			return;
		}

		// The rank is 1-based from the list position: position 0 shows "#1" and position 9 shows
		// "#10".
		userPosition.setText("#"+(position + 1));
	    userName.setText(user.userName);
	    try {
    	    // Points arrive as text. "12" shows 12 followed by the word chosen for 12, while a
    	    // non-numeric or null value throws NumberFormatException and shows "?".
    	    int points = Integer.parseInt( user.userPoints );
    	    userPoints.setText( points  + " " + TextUtil.generateCorrectAnswersText(getContext(), points) );
	    } catch (NumberFormatException e) {
	    	userPoints.setText( "?"  );
	     }

		// Called outside a try block, so any exception from the cache lookup reaches the caller
		// before the status line below runs.
		loadImageWithoutCaching(getContext(), userAvatarImageView, user.avatarURL, viewHolder, position);

		    // The special status is hidden on every bind.
		    userSpecialStatus.setVisibility(View.GONE);
	}

	public void highlightPosition() {
		root.setBackgroundColor(Color.parseColor("#c0e8f6"));
	}

	public void dishighlightPosition() {
		// Transparent restores the plain look, so a highlighted row that is recycled can be reset.
		root.setBackgroundColor(Color.TRANSPARENT);
	}

	private void initTouchEvents() {
	}


	public void loadImageWithoutCaching(final Context context, final ImageView imageView, final String imageUrl, final UserListAdapter.ViewHolder viewHolder, final int position) {
		// A cache hit is shown at once with no background work.
		Bitmap bitmap = CurrentUserUtil.imageCache.getCachedImage(imageUrl);
		if( bitmap != null) {
			imageView.setImageBitmap(bitmap);
		} else {
			// Clears the old avatar of a recycled row while the download runs.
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
			    			// Stored under its URL so later binds of the same user hit the cache.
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
		        		// during the download. A stale bitmap is dropped here.
		        		if( (viewHolder==null || viewHolder.position==position) && bitmap!=null && imageView != null) {
			 		          imageView.setImageBitmap(bitmap);
			 		          imageView.setVisibility(View.VISIBLE);
		        		}
		         }
		     }.execute();
		}
	}
}

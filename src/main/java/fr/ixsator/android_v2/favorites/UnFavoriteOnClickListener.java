/*
 * Removes a favorite from a list row after the user confirms. It checks that favorites are
 * available, reads the favorite from the clicked view's tag and shows a removal dialog. On
 * confirmation it starts a slide-out animation on the row, clicks the supplied action button and
 * may return home. The item leaves the adapter only when the animation ends.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.Button;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.DialogBox;

public class UnFavoriteOnClickListener<T extends oFavorite> implements View.OnClickListener  {

	private final SmartmovesDB smartmovesDB;
	private final View convertView;
	private final Context context;
	private final ArrayAdapter<T>  arrayAdapter;
	/** Button to remove the unwanted favorite item in the favorite list*/
	private final Button buttonAction;
	
	/**
	 * The database handle comes from the global app object rather than from the caller.
	 */
	public UnFavoriteOnClickListener(final Context context, final ArrayAdapter<T> arrayAdapter, final View convertView, final Button buttonAction){
		this.context = context;
		this.convertView = convertView;
		this.buttonAction = buttonAction;
		this.smartmovesDB = G.app.getDB();
		this.arrayAdapter = arrayAdapter;
	}
	
	@Override
	public void onClick(View v) {
		final FavoriteOnClickController favoriteOnClickController = new FavoriteOnClickController();
		if(favoriteOnClickController.isFavoriteAvailable(context)){
			// Unchecked cast: the clicked view's tag must hold the favorite of type T, or a
			// ClassCastException is thrown at runtime.
			final T favorite = (T)v.getTag();
			
			DialogBox.buildAlertRemoveFavorite(context,	favorite,new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								
								// The adapter removal is deferred to the animation's end, so the
								// row slides out before the list changes.
								convertView.startAnimation(createSlideAnimation(favorite));
													
								buttonAction.callOnClick();
								oFavorite.backToHomeIfNeeded(context);
							}
						}	// OK callback
			
						, null);
		}
	}

	private Animation createSlideAnimation(final T favorite){
		// The duration resource must parse as an integer, or Integer.parseInt throws
		// NumberFormatException.
		final int slideDuration = Integer.parseInt(context.getString(R.string.Animation_Slide_View_Duration));

		final Animation slide = AnimationUtils.loadAnimation(context,	R.anim.slide_left_out);
		slide.setDuration(slideDuration);
		slide.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				arrayAdapter.remove(favorite);
			}
		});

		return slide;
	}
}

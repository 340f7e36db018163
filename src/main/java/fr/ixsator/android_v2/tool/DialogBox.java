/*
 * Builds and shows themed alert dialogs, and removes a favorite either after a confirmation dialog
 * or at once. Each dialog path picks a theme from a boolean resource and wraps the context with
 * it, then fills a Builder and creates the dialog through createAccessible. It shows the dialog
 * and, when the custom flag is set, recolours the platform title divider. The removal overloads
 * branch on DBSqlLiteData.isMoovisy: when true they ask first, otherwise they remove directly and
 * call the listener with a null dialog. The removal count (greater than zero or not) chooses the
 * ok or no listener and, for the view and menu variants, the favoris2 or favoris1 icon.
 */
package fr.ixsator.android_v2.tool;

import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.support.annotation.NonNull;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.accessibility.AlertDialog;
import fr.ixsator.android_v2.accessibility.AlertDialog.Builder;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.sqlite.DBSqlLiteData;

public class DialogBox {
    /**
     * Shows a single-button dialog; the caller's listener is passed straight to the positive
     * button and nothing here dismisses or tracks the dialog afterwards.
     */
    public static void buildAlertMessage(Context context, String title, String message, String okButtonTitle,
                                         int icon, DialogInterface.OnClickListener okButtonClickListener, boolean isCancelable) {
		// The same boolean resource decides the theme here and the divider recolouring below, so
		// both flip together when the project flag changes.
		int CurrentTheme = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)?
				R.style.CustomDialogTheme:R.style.DialogTheme;

		Builder builder= new Builder(new ContextThemeWrapper(
				context, CurrentTheme));
		builder
				.setTitle(title)
				.setMessage(message)
				.setCancelable(isCancelable);

        // A null button title adds no positive button at all, and okButtonClickListener is then
        // ignored.
        if (okButtonTitle != null)
			builder.setPositiveButton(okButtonTitle, okButtonClickListener);

        // Resource ids are positive, so 0 (or any non-positive value) means no icon and the
        // builder keeps its default.
        if (icon > 0)
			builder.setIcon(icon);

        AlertDialog alert = builder.createAccessible();
		alert.show();
		// The divider is looked up only after show(), so the search runs against the layout of the
		// displayed dialog.
		if(context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
			// getIdentifier returns 0 when the platform has no titleDivider id, and the null check
			// below then skips the recolouring.
			int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
			View titleDivider = alert.findViewById(titleDividerId);
			if (titleDivider != null) {
				// The colour id is resolved by name in the app's own package, so a missing
				// dialog_accent colour gives 0 here.
				titleDivider.setBackgroundResource(context.getResources().getIdentifier("dialog_accent", "color",
						context.getPackageName()));
			}
		}
	}

    /**
     * Same steps as the single-button version, plus an optional negative button; either title may
     * be null to leave that button out.
     */
    public static void buildAlertMessageWithTwoButtons(Context context, String title, String message, String okButtonTitle, String noButtonTitle,
                                                       int icon, DialogInterface.OnClickListener okButtonClickListener, DialogInterface.OnClickListener noButtonClickListener, boolean isCancelable) {

        int CurrentTheme = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)?
                R.style.CustomDialogTheme:R.style.DialogTheme;

        Builder builder= new Builder(new ContextThemeWrapper(
                context, CurrentTheme));
        builder
                .setTitle(title)
                .setMessage(message)
                .setCancelable(isCancelable);

        if (okButtonTitle != null)
            builder.setPositiveButton(okButtonTitle, okButtonClickListener);

        if (noButtonTitle != null)
            builder.setNegativeButton(noButtonTitle, noButtonClickListener);

        if (icon > 0)
            builder.setIcon(icon);

        AlertDialog alert = builder.createAccessible();
        alert.show();
        if(context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
            int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
            View titleDivider = alert.findViewById(titleDividerId);
            if (titleDivider != null) {
                titleDivider.setBackgroundResource(context.getResources().getIdentifier("dialog_accent", "color",
                        context.getPackageName()));
            }
        }
    }

	/**
	 * Delegates with both listeners null, so only the favorite icon on the ImageView reflects the
	 * outcome.
	 */
	public static void buildAlertRemoveFavorite(Context context, ImageView ivFavorite, Object object) {
		buildAlertRemoveFavorite(context, ivFavorite, object, null, null);
	}
	
	/**
	 * Removes a favorite and updates the ImageView; in the dialog branch nothing is removed until
	 * the positive button is pressed.
	 */
	public static void buildAlertRemoveFavorite(final Context context, final ImageView ivFavorite, final Object object, 
			final OnClickListener okButtonClickListener, final OnClickListener noButtonClickListener) {
		if (DBSqlLiteData.isMoovisy)
		{
			int CurrentTheme = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)?
					R.style.CustomDialogTheme:R.style.DialogTheme;

			Builder builder = new Builder(new ContextThemeWrapper(
					context, CurrentTheme))
				.setTitle(R.string.favorite_dialog_remove_title)
				.setMessage(R.string.favorite_dialog_remove_message)
				.setPositiveButton(R.string.Ok, new OnClickListener() {						
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// The count returned by removeFavoriteWithToast decides the path: more
						// than zero sets favoris2 and calls the ok listener, zero or less sets
						// favoris1 and calls the no listener.
						if (oFavorite.removeFavoriteWithToast(context, G.app.getDB(), object) > 0)
						{
							if (ivFavorite != null)
								ivFavorite.setBackgroundResource(R.drawable.favoris2);
							if (okButtonClickListener != null)
								okButtonClickListener.onClick(dialog, which);
						} 
						else 
						{
							if (ivFavorite != null)
								ivFavorite.setBackgroundResource(R.drawable.favoris1);
							if (noButtonClickListener != null)
								noButtonClickListener.onClick(dialog, which);
						}
					}
				})
				.setNegativeButton(R.string.Cancel, new OnClickListener() {
					// Cancel removes nothing, restores favoris1 and reports through the no
					// listener with the real dialog and which value.
					@Override
					public void onClick(final DialogInterface dialog, int which) {
						if (ivFavorite != null)
							ivFavorite.setBackgroundResource(R.drawable.favoris1);
						if (noButtonClickListener != null)
							noButtonClickListener.onClick(dialog, which);
					}
				});
			AlertDialog alert = builder.createAccessible();
			alert.show();
			if(context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
				int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
				View titleDivider = alert.findViewById(titleDividerId);
				if (titleDivider != null) {
					titleDivider.setBackgroundResource(context.getResources().getIdentifier("dialog_accent", "color",
							context.getPackageName()));
				}
			}
		}
		else
		{
			// Without the confirmation step the removal runs immediately on the calling thread,
			// with the same count test as the dialog's positive button.
			if (oFavorite.removeFavoriteWithToast(context, G.app.getDB(), object) > 0)
			{
				if (ivFavorite != null)
					ivFavorite.setBackgroundResource(R.drawable.favoris2);
				// In this branch the favorite is removed without asking. The ok or no listener is then
				// called with a null dialog and which set to 1, so any listener shared with the dialog
				// path must not rely on the dialog argument.
				if (okButtonClickListener != null)
					okButtonClickListener.onClick(null, 1);
			}
			else
			{
				if (ivFavorite != null)
					ivFavorite.setBackgroundResource(R.drawable.favoris1);
				if (noButtonClickListener != null)
					noButtonClickListener.onClick(null, 1);
			}
		}
	}

	/**
	 * Delegates with both listeners null, so only the menu item icon shows whether the removal
	 * went through.
	 */
	public static void buildAlertRemoveFavorite(Context context, MenuItem miFavorite, Object object) {
		buildAlertRemoveFavorite(context, miFavorite, object, null, null);
	}
	
	/**
	 * Mirrors the ImageView variant, but sets the icon on a MenuItem instead of a view background;
	 * the null checks on miFavorite stay in place.
	 */
	public static void buildAlertRemoveFavorite(final Context context, @NonNull final MenuItem miFavorite, final Object object, 
			final OnClickListener okButtonClickListener, final OnClickListener noButtonClickListener) {
		if (DBSqlLiteData.isMoovisy)
		{
			int CurrentTheme = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)?
					R.style.CustomDialogTheme:R.style.DialogTheme;

			Builder builder = new Builder(new ContextThemeWrapper(
					context, CurrentTheme))
					.setTitle(R.string.favorite_dialog_remove_title)
					.setMessage(R.string.favorite_dialog_remove_message)
					.setPositiveButton(R.string.Ok, new OnClickListener() {						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// A count above zero gives favoris2 and the ok listener; otherwise
							// favoris1 and the no listener, as in the ImageView version.
							if (oFavorite.removeFavoriteWithToast(context, G.app.getDB(), object) > 0)
							{
								if (miFavorite != null)
									miFavorite.setIcon(R.drawable.favoris2);
								if (okButtonClickListener != null)
									okButtonClickListener.onClick(dialog, which);
							} 
							else 
							{
								if (miFavorite != null)
									miFavorite.setIcon(R.drawable.favoris1);
								if (noButtonClickListener != null)
									noButtonClickListener.onClick(dialog, which);
							}
						}
					})
					.setNegativeButton(R.string.Cancel, new OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							if (miFavorite != null)
								miFavorite.setIcon(R.drawable.favoris1);
							if (noButtonClickListener != null)
								noButtonClickListener.onClick(dialog, which);
						}
					});
			AlertDialog alert = builder.createAccessible();
			alert.show();
			if(context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
				int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
				View titleDivider = alert.findViewById(titleDividerId);
				if (titleDivider != null) {
					titleDivider.setBackgroundResource(context.getResources().getIdentifier("dialog_accent", "color",
							context.getPackageName()));
				}
			}
		}
		else
		{
			// Direct removal path: the listeners receive a null dialog and which set to 1, as
			// described for the ImageView variant.
			if (oFavorite.removeFavoriteWithToast(context, G.app.getDB(), object) > 0)
			{
				if (miFavorite != null)
					miFavorite.setIcon(R.drawable.favoris2);
				if (okButtonClickListener != null)
					okButtonClickListener.onClick(null, 1);
			}
			else
			{
				if (miFavorite != null)
					miFavorite.setIcon(R.drawable.favoris1);
				if (noButtonClickListener != null)
					noButtonClickListener.onClick(null, 1);
			}
		}
	}

	/**
	 * Delegates with both listeners null, so the removal is confirmed (or done) with only the
	 * toast as feedback.
	 */
	public static void buildAlertRemoveFavorite(Context context, Object object)
	{
		buildAlertRemoveFavorite(context, object, null, null);
	}	
	
	/**
	 * Same flow as the view variants but with no icon to update, so the listeners are the only way
	 * for a caller to learn the outcome.
	 */
	public static void buildAlertRemoveFavorite(final Context context, final Object object,
												final OnClickListener okButtonClickListener,
												final OnClickListener noButtonClickListener)
	{		
		if (DBSqlLiteData.isMoovisy)
		{
			int CurrentTheme = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)?
					R.style.CustomDialogTheme:R.style.DialogTheme;

			Builder builder = new Builder(new ContextThemeWrapper(
					context, CurrentTheme))
			.setTitle(R.string.favorite_dialog_remove_title)
			.setMessage(R.string.favorite_dialog_remove_message)
			.setPositiveButton(R.string.Ok, new OnClickListener() {						
				@Override
				public void onClick(DialogInterface dialog, int which) 
				{
					// Only here, inside the positive button, is the removal count checked to
					// choose between the ok and no listeners.
					if (oFavorite.removeFavoriteWithToast(context, G.app.getDB(), object) > 0)
					{
						if (okButtonClickListener != null)
							okButtonClickListener.onClick(dialog, which);
					}
					else
					{
						if (noButtonClickListener != null)
							noButtonClickListener.onClick(dialog, which);
					}
				}
			})
			.setNegativeButton(R.string.Cancel, new OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, int which) {
					if (noButtonClickListener != null)
						noButtonClickListener.onClick(dialog, which);
				}
			});
			AlertDialog alert = builder.createAccessible();
			alert.show();
			if(context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
				int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
				View titleDivider = alert.findViewById(titleDividerId);
				if (titleDivider != null) {
					titleDivider.setBackgroundResource(context.getResources().getIdentifier("dialog_accent", "color",
							context.getPackageName()));
				}
			}
		}
		else
		{
			// In this branch the return value is not checked, so the ok listener runs whether or
			// not a row was removed, unlike the dialog branch.
			oFavorite.removeFavoriteWithToast(context, G.app.getDB(), object);
			if (okButtonClickListener != null)
				okButtonClickListener.onClick(null, 1);
		}
	}

	/**
	 * Delegates with both listeners null for a caller that already holds an oFavorite.
	 */
	public static void buildAlertRemoveFavorite(Context context, final oFavorite favorite) {
		buildAlertRemoveFavorite(context, favorite, null, null);
	}

	/**
	 * Same as the Object variant, but the removal is called on the favorite instance itself rather
	 * than through the static oFavorite method.
	 */
	public static void buildAlertRemoveFavorite(final Context context, final oFavorite favorite,
												final OnClickListener okButtonClickListener, final OnClickListener noButtonClickListener) {
		if (DBSqlLiteData.isMoovisy)
		{
			int CurrentTheme = context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)?
					R.style.CustomDialogTheme:R.style.DialogTheme;

			Builder builder = new Builder(new ContextThemeWrapper(
					context,CurrentTheme))
					.setTitle(R.string.favorite_dialog_remove_title)
					.setMessage(R.string.favorite_dialog_remove_message)
					.setPositiveButton(R.string.Ok, new OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							// A count above zero calls the ok listener, otherwise the no listener,
							// so a failed removal after confirmation is reported like a cancel.
							if (favorite.removeFavoriteWithToast(context, G.app.getDB()) > 0)
							{
								if (okButtonClickListener != null)
									okButtonClickListener.onClick(dialog, which);
							}
							else
							{
								if (noButtonClickListener != null)
									noButtonClickListener.onClick(dialog, which);
							}
						}
					})
					.setNegativeButton(R.string.Cancel, new OnClickListener() {
						@Override
						public void onClick(final DialogInterface dialog, int which) {
							if (noButtonClickListener != null)
								noButtonClickListener.onClick(dialog, which);
						}
					});
			AlertDialog alert = builder.createAccessible();
			alert.show();
			if(context.getResources().getBoolean(R.bool.specific_project_custom_dialog_activated)) {
				int titleDividerId = context.getResources().getIdentifier("titleDivider", "id", "android");
				View titleDivider = alert.findViewById(titleDividerId);
				if (titleDivider != null) {
					titleDivider.setBackgroundResource(context.getResources().getIdentifier("dialog_accent", "color",
							context.getPackageName()));
				}
			}
		}
		else
		{
			// The result is ignored here too, so the ok listener gets a null dialog and which 1
			// even when nothing was removed.
			favorite.removeFavoriteWithToast(context, G.app.getDB());
			if (okButtonClickListener != null)
				okButtonClickListener.onClick(null, 1);
		}
	}
}

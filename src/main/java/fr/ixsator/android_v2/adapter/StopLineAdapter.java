/*
 * Shows stops as rows with an icon, bold logical stop name, bold city name and a favorite star.
 * One constructor takes a history manager whose picture for an already used origin or destination
 * replaces the stop's own icon; the other takes a stop list and uses each stop's icon. Favorite
 * state is read from the app database on every bind. Tapping the star either asks to remove the
 * favorite or, for a non-favorite, flips the star and offers to open HourStopPhysicalActivity
 * flagged for favorites.
 */
package fr.ixsator.android_v2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.journey.JourneyODHistoryManager;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.IntentUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.text.StrSubstitutor;

/**
 * Items are held as Object and cast to oStop in getView, so every item added must be an oStop.
 */
public class StopLineAdapter extends ArrayAdapter<Object> {

	private final LayoutInflater inflator;
	private Context context;
	private JourneyODHistoryManager historyManager;
	private SmartmovesDB DB = null;

	/**
	 * Starts with no items; historyManager is set only by this constructor.
	 */
	public StopLineAdapter(Context context, int textViewResourceId,
			JourneyODHistoryManager hManager) {
		super(context, textViewResourceId);
		this.context = context;
		this.historyManager = hManager;
		DB = G.app.getDB();
		this.inflator = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}

	/**
	 * historyManager stays null here, so rows use each stop's own icon.
	 */
	public StopLineAdapter(Context context, int textViewResourceId,
			List<Object> stops) {
		super(context, textViewResourceId, stops);
		this.context = context;
		DB = G.app.getDB();
		this.inflator = (LayoutInflater) context
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ViewHolder holder;
		
		if (convertView == null) 
		{
			convertView = inflator.inflate(R.layout.hourstopline_display, null);
			ImageView IVicon = (ImageView) convertView.findViewById(R.id.hourstopline_display_iv_icon);
			ImageView IVfav = (ImageView) convertView.findViewById(R.id.hourstopline_display_iv_fav);
			TextView TVstop = (TextView) convertView.findViewById(R.id.hourstopline_display_tv_title);
			TextView TVcity = (TextView) convertView.findViewById(R.id.hourstopline_display_tv_text);
			
			holder = new ViewHolder();
			holder.IVicon = IVicon;
			holder.IVfav = IVfav;
			holder.TVstop = TVstop;
			holder.TVcity = TVcity;
			convertView.setTag(holder);
		} 
		else 
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// An out-of-range position returns the inflated row without binding any data.
		if (getCount() == 0 || position >= getCount())
			return convertView;

		final oStop m = (oStop) getItem(position);

		

		if (historyManager != null) {
			// A positive id marks a used stop; otherwise the icon is cleared so a recycled row
			// shows no stale picture.
			int pictoId = historyManager.getPictureForUsedOD(m);
			if (pictoId > 0) {
				holder.IVicon.setImageResource(pictoId);
			} else {
				holder.IVicon.setImageDrawable(null);
			}
		} else {
			holder.IVicon.setImageResource(m.getIcon());
		}
		
		
		final int idStopPoint = m.getLogicalId();
		// One database lookup per bind; null means the stop is not a favorite.
		final oFavoriteStop favoriteStop = DB.getFavoriteStopByLogicalStopId(idStopPoint);
		
		final boolean isFavorite = favoriteStop != null;
		holder.IVfav.setSelected(isFavorite);
		holder.IVfav.setTag(m);
		// Final copy so the anonymous listeners can reach this row's views.
		final ViewHolder rowHolder = holder;
		holder.IVfav.setOnClickListener(new View.OnClickListener() {
			
			// Each bind installs a new listener whose own status starts from the database value
			// read above.
			private boolean currentFavoriteStatus = isFavorite;

			@Override
			public void onClick(final View v) {
				
				// Captured before any dialog opens; the last line of this method inverts it at
				// once, and dialog callbacks may set it again later.
				Boolean selectedCurrentStatus = v.isSelected();

				// Confirming removal flips the stored status and deselects the star; the other
				// button reselects it.
				if (this.currentFavoriteStatus) {
					DialogBox.buildAlertRemoveFavorite(context, rowHolder.IVfav, favoriteStop, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							currentFavoriteStatus = !currentFavoriteStatus;
							
							v.setSelected(false);
						}
					}, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							v.setSelected(true);
						}
					});
				} else {
				
					// The message template has its favpinedname placeholder replaced by the stop's
					// name.
					String tmp = context.getString(R.string.favorite_pined_message_type_stop);
					Map<String, String> valuesMap = new HashMap<String, String>();
					valuesMap.put("favpinedname", m.getName());
					String msg = (new StrSubstitutor(valuesMap)).replace(tmp);
							
					// Status and star background change before the pin dialog is shown.
					this.currentFavoriteStatus = !this.currentFavoriteStatus;
					refreshFavoriteIcon(rowHolder.IVfav, this.currentFavoriteStatus);

					DialogBox.buildAlertMessageWithTwoButtons(
							context,
							context.getString(R.string.favorite_pined),
							msg,
							context.getString(R.string.dialog_popup_yes),
							context.getString(R.string.dialog_popup_no), 0,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// The positive button opens the hours screen for this logical
									// stop with the favorite flag; the cast means the adapter must
									// be built with an Activity context.
									Bundle infoBundle = new Bundle();
									infoBundle.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_LOGICAL_ID", m.getLogicalId());
									infoBundle.putBoolean("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_FLAG_IS_FOR_FAVORITE", true);
									IntentUtils.callExplicitIntentWithExtraBundle((Activity) context, HourStopPhysicalActivity.class, infoBundle);
									dialog.dismiss();
								}
							},
							FavoriteclickListenerFactory.createDialogFavoriteClickListener(context, DB, DB.getStopByLogical(idStopPoint), rowHolder.IVfav),
							false);
				}
				
				v.setSelected(!selectedCurrentStatus);
			}

			
		});

		// Title -> Logical stop name
		holder.TVstop.setText(Html.fromHtml("<b>" + m.getLogicalName() + "</b>"));

		// City
		oCity oCi = (oCity) DB.getCity(m.getCityId());
		// When no city is found, the city text is cleared.
		if (oCi != null)
			holder.TVcity.setText(Html.fromHtml("<b>" + oCi.getName() + "</b>"));
		else
			holder.TVcity.setText("");
				
		return convertView;
	}
	

	/**
	 * True sets the favoris1 background, false sets favoris2.
	 */
	private void refreshFavoriteIcon(ImageView favoriteView, boolean status) {
		if (status)
			favoriteView.setBackgroundResource(R.drawable.favoris1);
		else
			favoriteView.setBackgroundResource(R.drawable.favoris2);
	}
	private static class ViewHolder {
		public ImageView IVicon;
		public ImageView IVfav;
		public TextView TVstop;
		public TextView TVcity;
	}
}

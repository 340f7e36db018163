/*
 * Renders trip-point search results (streets, stops, logical stops, external trip points and other
 * proximity items) as rows with an icon, a bold title, a bold city line and a favorite toggle.
 * getView inflates or reuses a row through a ViewHolder, then fills it by calling the icon,
 * description, text, title and favorite helpers. initIVFavorite reads the shared holder field, so
 * it only works right after getView has assigned that field for the same row. Favorite clicks on
 * stops and logical stops go to two listeners that confirm removal, or add the favorite, either
 * directly or after a dialog when DBSqlLiteData.isMoovisy is set. Other items use a listener built
 * by FavoriteclickListenerFactory.
 */
package fr.ixsator.android_v2.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.IMapProximityItem;
import fr.ixsator.android_v2.api.ITripPoint;
import fr.ixsator.android_v2.app.AppMain;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.favorites.FavoriteOnClickController;
import fr.ixsator.android_v2.favorites.FavoriteclickListenerFactory;
import fr.ixsator.android_v2.hour.HourStopPhysicalActivity;
import fr.ixsator.android_v2.journey.JourneyODHistoryManager;
import fr.ixsator.android_v2.object.oCity;
import fr.ixsator.android_v2.object.oExternalTripPoint;
import fr.ixsator.android_v2.object.oFavoriteStop;
import fr.ixsator.android_v2.object.oLogicalStop;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oStreet;
import fr.ixsator.android_v2.sqlite.DBSqlLiteData;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.DialogBox;
import fr.ixsator.android_v2.tool.IntentUtils;
import fr.ixsator.android_v2.tool.Resizer;

import java.util.HashMap;

import org.apache.commons.lang3.text.StrSubstitutor;

public class SelectAdapter2 extends ArrayAdapter<Object>  {
	
	// #############################################################################
	// 									VAR
	// #############################################################################
	private static final String		TAG = SelectAdapter.class.getSimpleName();
	// context
	private Context						context;
	// database
	private SmartmovesDB				DB;
	// boolean
	private boolean						numberWritten;
	/**
	 * Read from the externalTripPlanner boolean resource; when true, getView makes the favorite
	 * toggle INVISIBLE on every row type.
	 */
	private boolean 					externalTripPlanner;
	// layout
	private final LayoutInflater 		inflator;
	/**
	 * Holder of the row most recently bound in getView, shared with initIVFavorite; each row also
	 * keeps its own holder as its view tag.
	 */
	private ViewHolder 					holder;
	/**
	 * Applied to the title only when a row is first inflated, so recycled rows keep the color they
	 * were created with.
	 */
	private int							textColor;
	// History
	private JourneyODHistoryManager	 	historyManager;
	
	
	// #############################################################################
	// 									INITIALISATION
	// #############################################################################

	public SelectAdapter2(Context ms, int textViewResourceId, JourneyODHistoryManager hm, int colorId) {
		// The three-argument constructor sets the default R.color.text first, so this line must
		// come after it to override the color.
		this(ms, textViewResourceId, hm);
		this.textColor = ms.getResources().getColor(colorId);
	}
	
	/**
	 * Sets historyManager, which lets getView swap in history icons and hide the toggle for home
	 * and work entries.
	 */
	public SelectAdapter2(Context ms, int textViewResourceId, JourneyODHistoryManager hm) {
		super(ms, textViewResourceId);
		this.context							=	ms;
		this.textColor                          =   context.getResources().getColor(R.color.text);
		this.externalTripPlanner 				= 	ms.getResources().getBoolean(R.bool.externalTripPlanner);
		
		this.DB 								= 	G.app.getDB();
		
		inflator 								= 	(LayoutInflater)ms.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.historyManager 					= 	hm;
		
		// Listener for trip points that are neither stops nor logical stops nor external points;
		// see initIVFavorite.
		favoriteDefaultListener					=	FavoriteclickListenerFactory.createFavoriteClickListener(ms, DB);
	}

	
	/**
	 * Leaves historyManager null, so getView skips the history icon lookup and the home and work
	 * checks.
	 */
	public SelectAdapter2(Context ms, int textViewResourceId) {
		super(ms, textViewResourceId);
		this.context							=	ms;
		this.DB 								= 	G.app.getDB();
		inflator 								= 	(LayoutInflater)ms.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.textColor                          =   context.getResources().getColor(R.color.text);
		this.externalTripPlanner 				= 	ms.getResources().getBoolean(R.bool.externalTripPlanner);
		
		favoriteDefaultListener					=	FavoriteclickListenerFactory.createFavoriteClickListener(ms, DB);

	}
	
	
	@Override
	public View getView(final int position, View convertView, final ViewGroup parent) {
		View view = convertView;	

		if (view == null)
		{
			// Inflated without a parent, so the layout's root layout params are not applied from
			// the list.
			view = inflator.inflate(R.layout.journeyselect_display, null);
			holder = new ViewHolder();
			holder.IVicon 							= ((ImageView) view.findViewById(R.id.journeyselect_display_iv_icon));
			holder.TVtitle 							= ((TextView) view.findViewById(R.id.journeyselect_display_tv_title));
			holder.TVtext							= ((TextView) view.findViewById(R.id.journeyselect_display_tv_text));
			holder.IVfavorite 						= ((ImageView) view.findViewById(R.id.journeyselect_display_iv_favorite));
			
			holder.TVtitle.setTextColor(textColor);
			
			view.setTag(holder);
		} else {
			holder = (ViewHolder) view.getTag();
		}

		// Guards against positions past the current item count; the row is returned without being
		// rebound.
		if (getCount() == 0 || position >= getCount())
			return view;

		final Object object 	= 	getItem(position);

		if (object == null) return view;
	
		// -1 means no history icon, so the item's own raw icon is used instead.
		int iconResId = -1;
		if(historyManager != null && object instanceof ITripPoint){
			iconResId = historyManager.getPictureForUsedOD((ITripPoint) object);
			// Home and work entries always hide the toggle; other entries hide it only when
			// externalTripPlanner is set.
			if(!historyManager.isHome((ITripPoint) object) && !historyManager.isWork((ITripPoint) object)){
				holder.IVfavorite.setVisibility(externalTripPlanner ? View.INVISIBLE : View.VISIBLE);
			} else {
				// Home and work entries have no favorite toggle
				holder.IVfavorite.setVisibility(View.INVISIBLE);
				holder.IVicon.setVisibility(View.VISIBLE);
			}
		} else {
			holder.IVfavorite.setVisibility(externalTripPlanner ? View.INVISIBLE : View.VISIBLE);
		}
		
		// For example, a history icon id is used as is, while -1 falls back to getRawIcon of the
		// item.
		setImage(holder.IVicon, iconResId != -1 ? iconResId : getResItemImageView(object));
		int descResId = getDescItemImageView(object);
		// A null description is set when the item gives no valid description id.
		holder.IVicon.setContentDescription(descResId != -1 ? context.getString(descResId) : null);
		
		holder.TVtext.setText(getTextView(object));
		holder.TVtitle.setText(getTitle(object));
		
		initIVFavorite(object);
		
		// Only bitmap-backed drawables are resized; a drawable set through the setImageResource
		// fallback that is not a BitmapDrawable is left as it is.
		if(holder.IVicon.getDrawable() != null){
			if(holder.IVicon.getDrawable() instanceof BitmapDrawable){
				Bitmap bmp = ((BitmapDrawable) holder.IVicon.getDrawable()).getBitmap();
				if(bmp != null){
					Resizer.resizeImageObject(holder.IVicon, bmp,0.1);
				}
			}
		}
		
		return view;
	}
	
	/**
	 * BitmapFactory.decodeResource returns null for resources it cannot decode, such as non-bitmap
	 * drawables, so those are loaded with setImageResource instead.
	 */
	private void setImage(ImageView iv, int resId) {
		Bitmap icon = BitmapFactory.decodeResource(context.getResources(),resId);
		if(icon != null){
		Drawable d = new BitmapDrawable(context.getResources(), icon);
			iv.setImageDrawable(d);
		}else{
			iv.setImageResource(resId);
		}
	}
	
	private static class ViewHolder {
		public ImageView 		IVicon;
		public TextView 		TVtitle;
		public TextView			TVtext;
		public ImageView 		IVfavorite;
	}
	
	/**
	 * Switches getTitle between street number ranges and the plain house number; takes effect on
	 * the next bind.
	 */
	public void updateBooleanNumber(boolean NumberWritten) {
		this.numberWritten = NumberWritten;
	}
	
	// #############################################################################
	// 									PICTUREMANAGER
	// #############################################################################
	public int getResItemImageView(Object object){
		// Every item must implement ITripPoint, or the cast throws ClassCastException.
		ITripPoint obj = (ITripPoint) object;
		int res = obj.getRawIcon();
		return res;
	};

	/**
	 * Logical stops get the station description; any other item must implement IMapProximityItem,
	 * and a non-positive id becomes -1 so getView sets no description.
	 */
	public int getDescItemImageView(Object object){
		int resDesc;

		if (object instanceof oLogicalStop){
			resDesc = R.string.mapproximity_activity_map_display_points_station;					
		}
		else {
			IMapProximityItem obj 	= 	(IMapProximityItem) object;
			resDesc = obj.getIconDescription();
			if (resDesc <= 0) {
				resDesc = -1;
			}
		}

		return resDesc;
	};
	
	// #############################################################################
	// 									DATA VIEW
	// #############################################################################
	public Spanned getTextView(Object o){
		
		// Empty default kept when the city id is zero or negative or the database has no such
		// city.
		Spanned tv = Html.fromHtml("");
				
		// External points carry their own city name; all other items must be ITripPoints, whose
		// city is looked up in the database by id.
		if (o instanceof oExternalTripPoint) {
			tv = Html.fromHtml("<b>" +((oExternalTripPoint) o).getCityName()+ "</b>");
		} else {
			int cityID = ((ITripPoint) o).getCityId();
			if(cityID > 0){
				oCity oCi = (oCity) DB.getCity(cityID);
				if(oCi != null)
					tv = Html.fromHtml("<b>" +oCi.getName()+ "</b>");
			}
		}
		
		return tv;
		
	}
	
	/**
	 * Streets get number-aware titles; every other item shows only its bolded name.
	 */
	public Spanned getTitle(Object o){
		
		Spanned			title;
		
		if(o instanceof oStreet) {
			oStreet oSt = (oStreet) o;
			
			int d = oSt.getStartNumber();
			int f = oSt.getEndNumber();
			// Holds the house number followed by a space, or an empty string when the street has
			// none.
			String strNumber = TextUtils.isEmpty(oSt.getNumber()) ? "" : oSt.getNumber() + " ";
			
			// NUMBER
			if (numberWritten) // Case number
			{
				// Number range known
				if(d != -1 && f != -1)
				{
					// One number
					if(d==f)
						title = Html.fromHtml("<b>" +d+ " " + oSt.getName() + "</b>");
					else
						title = Html.fromHtml("<b> " +d+" - "+f+ " "+ oSt.getName() + "</b>");
				} else {
					// With no range known, the user's own street takes the user's stored street
					// number.
					if(G.app.getUser_2() != null && oSt.getId() == G.app.getUser_2().getStreetId())
						// Home street - add home number to name
						title = Html.fromHtml("<b>" + G.app.getUser_2().getStreetNumber()+ " " + oSt.getName() + "</b>");
					else{
						// Other street
						if(strNumber != ""){
							title = Html.fromHtml("<b>" + strNumber + oSt.getName() + "</b>");
						}else{
							title = Html.fromHtml("<b>" + oSt.getName() + "</b>");
						}
					}
				}
				
			} else {
				// Without numberWritten, ranges are ignored and only the house number, if any,
				// prefixes the name.
				if(strNumber != ""){
					title = Html.fromHtml("<b>" + strNumber + oSt.getName()+ "</b>");
				}else{
					title = Html.fromHtml("<b>" + oSt.getName()+ "</b>");
				}
			}
			

		} else {
			// Stops show their logical name; anything else that is not a logical stop must
			// implement IMapProximityItem.
			String unformatTitle = null;
			if(o instanceof oStop) {
				unformatTitle =  ((oStop) o).getLogicalName(); 
			} else if(o instanceof oLogicalStop) {
				unformatTitle = ((oLogicalStop) o).getName();
			} else {
				unformatTitle =  ((IMapProximityItem) o).getName();	
			}
			
			title = Html.fromHtml("<b>" + unformatTitle + "</b>");
		}
		
		return title;
	}
	
	// #############################################################################
	// 									VIGNETTE
	// #############################################################################
	private View.OnClickListener favoriteDefaultListener;
	
	/*
	 * FAVORITE CLICK
	 */
	public void initIVFavorite(final Object o){
		// Stops and logical stops are both checked against favorites by logical stop id, and the
		// row item is stored as the tag so the shared listeners know which item was clicked.
		if(o instanceof oStop){
			final oStop stop = (oStop) o;
			holder.IVfavorite.setSelected(DB.getFavoriteStopByLogicalStopId(stop.getLogicalId()) != null);
			holder.IVfavorite.setTag(stop);
			holder.IVfavorite.setOnClickListener(favoriteStopListener);

		} else if(o instanceof oLogicalStop){
			final oLogicalStop logicalStop = (oLogicalStop) o;
			holder.IVfavorite.setSelected(DB.getFavoriteStopByLogicalStopId(logicalStop.getId()) != null);
			holder.IVfavorite.setTag(logicalStop);
			holder.IVfavorite.setOnClickListener(favoriteLogicalStopListener);
		} else {
			// External points get no listener, tag or selected state here.
			if (!(o instanceof oExternalTripPoint)) {
				holder.IVfavorite.setOnClickListener(favoriteDefaultListener);
				// Selected state comes from the trip point itself, not from a database lookup.
				holder.IVfavorite.setSelected(((ITripPoint) o).isFavorite());
				holder.IVfavorite.setTag(o);
			}
		}
		// Must run after the selected state is set so the spoken action matches the current state.
		holder.IVfavorite.setContentDescription(holder.IVfavorite.isSelected() ? context.getString(R.string.favorites_remove_accessibility) : context.getString(R.string.favorites_add_accessibility));

	}
	
	
	/**
	 * Does nothing unless favorites are available and the tag's class is exactly oStop; subclasses
	 * are rejected by the equals check.
	 */
	View.OnClickListener favoriteStopListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {				
			FavoriteOnClickController fv = new FavoriteOnClickController();
			if(fv.isFavoriteAvailable(context)){
				 if(v.getTag().getClass().equals(oStop.class)){
					final oStop stop = (oStop) v.getTag();
					final int stopLogicalId = stop.getLogicalId();
					if(v.isSelected()){
						oFavoriteStop objFavoriteStop = DB.getFavoriteStopByLogicalStopId(stopLogicalId);
						
						// The selected state toggles only in the confirm callback; the null second
						// listener leaves the toggle unchanged on cancel.
						DialogBox.buildAlertRemoveFavorite(context, objFavoriteStop, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								// The removal path passes 6 and the add path passes 1, each with
								// the logical stop id.
								AppMain.TO_DELETE_synchronizeFavoriteToServer(6, stopLogicalId);
								v.setSelected(!v.isSelected());
							}
						}, null);
						
					}else{
						// Click on unselected favorite
						if(DBSqlLiteData.isMoovisy){
							String tmp = context.getString(R.string.favorite_pined_message_type_stop);
							HashMap<String,String> valuesMap = new HashMap<String,String>();
							valuesMap.put("favpinedname", stop.getName());
					        // StrSubstitutor replaces ${favpinedname} in the resource string with
					        // the stop name.
					        StrSubstitutor sub = new StrSubstitutor(valuesMap);
					        String msg = sub.replace(tmp);				        
							DialogBox.buildAlertMessageWithTwoButtons(context, context.getString(R.string.favorite_pined), msg, context.getString(R.string.dialog_popup_yes), context.getString(R.string.dialog_popup_no), 0, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id) {
									Bundle infoBundle = new Bundle();
									infoBundle.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_LOGICAL_ID", stopLogicalId);
									infoBundle.putBoolean("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_FLAG_IS_FOR_FAVORITE", true);
									// Requires the adapter to be built with an Activity context,
									// or this cast throws ClassCastException.
									IntentUtils.callExplicitIntentWithExtraBundle((Activity)context, HourStopPhysicalActivity.class, infoBundle );
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id) {
									oFavoriteStop favoriteStop = new oFavoriteStop();
									favoriteStop.setFromStop(stop);
									favoriteStop.insertFavoriteWithToast(context, DB);
									// The selected state toggles only after the insert and sync
									// calls return.
									AppMain.TO_DELETE_synchronizeFavoriteToServer(1, stopLogicalId);
									v.setSelected(!v.isSelected());

								}
							}, false);
						}else{
							oFavoriteStop favoriteStop = new oFavoriteStop();
							favoriteStop.setFromStop(stop);
							favoriteStop.insertFavoriteWithToast(context, DB);
							AppMain.TO_DELETE_synchronizeFavoriteToServer(1, stopLogicalId);
							v.setSelected(!v.isSelected());
						}
					}
				}
			}
		}
	};
	
	/**
	 * Mirrors favoriteStopListener for oLogicalStop tags, using getId as the logical stop id.
	 */
	View.OnClickListener favoriteLogicalStopListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {				
			FavoriteOnClickController fv = new FavoriteOnClickController();
			if(fv.isFavoriteAvailable(context)){
				 if(v.getTag().getClass().equals(oLogicalStop.class)){
					final oLogicalStop logicalStop = (oLogicalStop) v.getTag();
					final int stopLogicalId = logicalStop.getId();
					if(v.isSelected()){
						oFavoriteStop objFavoriteStop = DB.getFavoriteStopByLogicalStopId(stopLogicalId);
						
						DialogBox.buildAlertRemoveFavorite(context, objFavoriteStop, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int id) {
								AppMain.TO_DELETE_synchronizeFavoriteToServer(6, stopLogicalId);
								v.setSelected(!v.isSelected());
							}
						}, null);
						
					}else{
						// Click on unselected favorite
						if(DBSqlLiteData.isMoovisy){
							String tmp = context.getString(R.string.favorite_pined_message_type_stop);
							HashMap<String,String> valuesMap = new HashMap<String,String>();
							valuesMap.put("favpinedname", logicalStop.getName());
					        StrSubstitutor sub = new StrSubstitutor(valuesMap);
					        String msg = sub.replace(tmp);				        
							DialogBox.buildAlertMessageWithTwoButtons(context, context.getString(R.string.favorite_pined), msg, context.getString(R.string.dialog_popup_yes), context.getString(R.string.dialog_popup_no), 0, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id) {
									Bundle infoBundle = new Bundle();
									infoBundle.putInt("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_STOP_LOGICAL_ID", stopLogicalId);
									infoBundle.putBoolean("fr.ixsator.android_v2.hour.HourStopPhysicalActivity.EXTRA_FLAG_IS_FOR_FAVORITE", true);
									IntentUtils.callExplicitIntentWithExtraBundle((Activity)context, HourStopPhysicalActivity.class, infoBundle );
									dialog.dismiss();
								}
							}, new DialogInterface.OnClickListener()
							{
								public void onClick(DialogInterface dialog, int id) {
									oFavoriteStop favoriteStop = new oFavoriteStop();
									// Built from the logical stop's id and name rather than
									// setFromStop, since the tag is not an oStop.
									favoriteStop.setId(stopLogicalId);
									favoriteStop.setName(logicalStop.getName());
									favoriteStop.insertFavoriteWithToast(context, DB);
									AppMain.TO_DELETE_synchronizeFavoriteToServer(1, stopLogicalId);
									v.setSelected(!v.isSelected());

								}
							}, false);
						}else{
							oFavoriteStop favoriteStop = new oFavoriteStop();
							// Same insert, sync and toggle sequence as the isMoovisy second
							// button, without the dialog.
							favoriteStop.setId(stopLogicalId);
							favoriteStop.setName(logicalStop.getName());
							favoriteStop.insertFavoriteWithToast(context, DB);
							AppMain.TO_DELETE_synchronizeFavoriteToServer(1, stopLogicalId);
							v.setSelected(!v.isSelected());
						}
					}
				}
			}
		}
	};

}

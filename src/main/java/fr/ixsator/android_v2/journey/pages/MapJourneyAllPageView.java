/*
 * Builds a read-only summary page for one stored detailed journey. It shows departure and arrival
 * times, total distance and duration, and a horizontal strip of price, transport-mode icons, line
 * labels and "+" separators. All the work happens in the constructor: it inflates the layout,
 * loads the journey and its sections from the app database using the id in the bundle, and fills
 * the views. getView then hands back that root. The refresh, resume and destroy overrides are
 * empty, so the page shows whatever was loaded at construction.
 */
package fr.ixsator.android_v2.journey.pages;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.APageView;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.journey.JourneyTools;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oJourneyDetailed;
import fr.ixsator.android_v2.object.oJourneyDetailedSection;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Resizer;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;

import org.apache.commons.lang3.StringUtils;

public class MapJourneyAllPageView extends APageView {
	private TextView tv_departure;
	private TextView tv_arrival;
	private LinearLayout ll_modes;
	private TextView tv_distance;
	private TextView tv_duration;
	private View root;

	public MapJourneyAllPageView(Context context, Bundle infobunble) {
		super(context, infobunble);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated without a parent; this root is the only view getView returns.
		root = inflater.inflate(R.layout.mapjourney_activity_all_page, null);

		// One pattern, read from a string resource, formats both the departure and the arrival
		// times.
		SimpleDateFormat dateFormat = new SimpleDateFormat(context.getString(R.string.time_format));

		this.tv_departure 	=(TextView) root.findViewById(R.id.mapjourney_activity_all_page_tv_departure);
		this.tv_arrival 	=(TextView) root.findViewById(R.id.mapjourney_activity_all_page_tv_arrival);
		this.ll_modes 		=(LinearLayout)root.findViewById(R.id.mapjourney_activity_all_page_ll_modes);
		this.tv_distance	=(TextView) root.findViewById(R.id.mapjourney_activity_all_page_tv_distance);
		this.tv_duration 	=(TextView) root.findViewById(R.id.mapjourney_activity_all_page_tv_duration);
		
		// We define the texts colors
		boolean whiteTextAndPics = context.getResources().getBoolean(R.bool.specific_project_journey_white_pics_in_details);
		// Only the two time labels are recoloured; distance and duration keep the colours from the
		// layout.
		int textColor = context.getResources().getColor(whiteTextAndPics?R.color.text_white:R.color.text);
		this.tv_departure.setTextColor(textColor);
		this.tv_arrival.setTextColor(textColor);
		
		// Si le Bundle envoyé contient correctement les informations attendues
		if(infobunble!=null){
			//////////////////////////////////////////////////////////
			// Var: DB, Journey, Sections
			int journeydetailed_id = infobunble.getInt("journeydetailed_id");
			// getInt returns 0 when the key is absent, so a bundle without the id looks up journey
			// 0.
			SmartmovesDB DB = G.app.getDB();
			
			oJourneyDetailed journeyDetailed = (oJourneyDetailed)
					DB.getJourneyDetailed(journeydetailed_id);
			//////////////////////////////////////////////////////////
			// Set Datas
			tv_departure.setText(dateFormat.format(journeyDetailed.getDepartureDateAsDate()));
			tv_arrival.setText(dateFormat.format(journeyDetailed.getArrivalDateAsDate()));
			
			String stringDistance=context.getString(R.string.journeydetailed_activity_distance)+" "+Tools.getHumanDistance(journeyDetailed.getDistance());
			String sDuration=context.getString(R.string.journeydetailed_activity_duration)+" "+Tools.getHumanDuration(context, journeyDetailed.getDuration());
			
			tv_distance.setText(stringDistance);
			tv_duration.setText(sDuration);
			
			//////////////////////////////////////////////////////////
			// DESSIN DU PICTOS DES MODES DE TRANSPORT (section's icons)
			Cursor cSections = DB.getJourneysDetailedSectionByJourneyDetailed(journeydetailed_id);

			// Transport mode of the previous displayed section, used to place the "+" separators
			String sPreviousTransportMode="";
			
			// Records whether the price label was added first, so the separator check below can
			// skip that extra child of ll_modes.
			boolean bPrice=false;
			
			// If prices are shown, the price is set and superior to zero
			if(G.app.showPrice() == true && journeyDetailed.getPrice()!= null &&  Double.parseDouble(journeyDetailed.getPrice())>0){

				Double dPrice = Double.parseDouble(journeyDetailed.getPrice());
				
				TextView tv_price = new TextView(context);
				// %.2f uses the default locale, so a price of 12.5 shows as "12.50" or "12,50"
				// followed by the currency string.
				tv_price.setText(String.format("%.2f", dPrice) + context.getResources().getString(R.string.currency));
				tv_price.setTextColor(ContextCompat.getColor(context, R.color.text_journey_details));	
				tv_price.setTypeface(null, Typeface.BOLD);
				tv_price.setPadding(2, 8, 8, 0);
				ll_modes.addView(tv_price);	

				bPrice=true;
			}
			if(cSections!=null && cSections.getCount()>0){
				// Nombre de moyens de transports affichés actuellement
				int displayingTransportCount = 0;
				
				context.getResources().getBoolean(R.bool.display_section_restriction_in_journey_adapter);
				
				// Go first
				if (cSections.moveToFirst()) {
					// We add all sections to the modes layout
					do {
						oJourneyDetailedSection objJourneyDetailedSection = DB.buildJourneyDetailedSectionFromCursor(cSections);
						// We get the current section's mode
						String trMode = objJourneyDetailedSection.getTransportMode();
						
						
						// The cap is checked at the top of each row, before the row is examined,
						// and the counter rises only when an icon is actually added. With five
						// sections that each have an icon, three icons are drawn, the fourth row
						// adds "+ ..." and the loop ends.
						if(displayingTransportCount>=3) {
							// There is too many sections
							TextView tv_modes = new TextView(context);
							tv_modes.setText("+ ...");
							tv_modes.setTextColor(ContextCompat.getColor(context, R.color.text_grey));	
							tv_modes.setPadding(20, 8, 5, 0);
							ll_modes.addView(tv_modes);	
							break;
						}

						// Restriction sections (BOARDING_TIME/PARKING_TIME) are not displayed
						if (trMode != null && (trMode.equals("BOARDING_TIME") || trMode.equals("PARKING_TIME")))
						{
							// Inside the do-while, continue jumps to moveToNext, so a skipped
							// section adds nothing and leaves sPreviousTransportMode unchanged.
							continue;
						}	
						
						// A separator is considered only when a mode has already been drawn,
						// meaning one child without a price or two with one. On the final cursor
						// row, "+" is added only if neither this mode nor the previous one is
						// WALK. On other rows, "+" is added unless the previous mode was WALK. For
						// BUS, WALK, TRAM this gives a "+" before WALK and none before TRAM.
						if ((ll_modes.getChildCount()>0 && !bPrice) || (ll_modes.getChildCount()>1 && bPrice)) {
							// This compares the cursor row, not the displayed sections, so a
							// skipped restriction section in the last row stops the row before it
							// from being treated as the last.
							if (cSections.getPosition()==cSections.getCount()-1){
								if (objJourneyDetailedSection.getTransportMode().compareTo("WALK")!=0 && sPreviousTransportMode.compareTo("WALK")!=0) {
									TextView tv_modes = new TextView(context);
									tv_modes.setText("+");
									tv_modes.setTextColor(ContextCompat.getColor(context, R.color.text_grey));	
									tv_modes.setPadding(2, 8, 2, 0);
									ll_modes.addView(tv_modes);	
								}
							}
							else{
								if (sPreviousTransportMode.compareTo("WALK")==0)
									sPreviousTransportMode = objJourneyDetailedSection.getTransportMode();
								else {
									TextView tv_modes = new TextView(context);
									tv_modes.setText("+");
									tv_modes.setTextColor(ContextCompat.getColor(context, R.color.text_grey));	
									tv_modes.setPadding(2, 8, 2, 0);
									ll_modes.addView(tv_modes);	
									sPreviousTransportMode = objJourneyDetailedSection.getTransportMode();
								}
							}
						}else
							sPreviousTransportMode = objJourneyDetailedSection.getTransportMode();

						// With the external trip planner flag set and a non-empty line name on the
						// section, the database line is replaced by a fresh oLine with id 0 built
						// from the section's own name and number.
						oLine line = (oLine) DB.getLine(objJourneyDetailedSection.getLineId());
						if(context.getResources().getBoolean(R.bool.externalTripPlanner) && objJourneyDetailedSection.getLineName()!=null && objJourneyDetailedSection.getLineName().length()>0){
							line = new oLine();
							line.setId(0);
							line.setName(objJourneyDetailedSection.getLineName());
							line.setNumber(objJourneyDetailedSection.getLineNumber());
						}
						if (line != null) {
							// The mode name is first resolved through Tools.getObjectDataMode with
							// the journey's mode id. A result of zero or less means no icon and no
							// increment of the display counter.
							int transportMode_PictureID = Picture.getPictureByTransportModeByName(
									context, Tools.getObjectDataMode(objJourneyDetailedSection.getTransportMode(),objJourneyDetailedSection, journeyDetailed.getModeId()),context.getResources().getBoolean(R.bool.specific_project_journey_white_pics_in_details));
							
							if(transportMode_PictureID>0){
								ImageView img_mode = new ImageView(context);
								img_mode.setImageResource(transportMode_PictureID);
								img_mode.setPadding(14, 14, 14, 14);
								img_mode.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
								Resizer.resizeImageObject(img_mode, ((android.graphics.drawable.BitmapDrawable) img_mode.getDrawable()).getBitmap(), 0.1);
								ll_modes.addView(img_mode);		
								
								// Alerting badge
								if (objJourneyDetailedSection.getStartDate().compareTo("null")!=0 && objJourneyDetailedSection.getEndDate().compareTo("null")!=0) {
									// The line-specific disruption badge is tried first. The
									// generic badge is used only when that returns false and the
									// section is flagged as disrupted.
									if (!Tools.setBadgeDisruption(context, line.getId(), img_mode, objJourneyDetailedSection.getStartDate(), objJourneyDetailedSection.getEndDate()) && objJourneyDetailedSection.isDisrupted()==true) {
										Tools.setBadgeDisruption(context, img_mode);
									}
								}
								
								displayingTransportCount ++;
							}

							// Label rules: train lines get no label when the train flag is on.
							// Otherwise the line number is used when the code-activity flag is
							// off, and the code activity is used when the flag is on and the value
							// is non-empty, falling back to the line number.
							String linenum = null;
							if(context.getResources().getBoolean(R.bool.specific_project_journey_use_codeactivity_instead_of_line_number_for_train)==true && JourneyTools.isTrainLine(DB, line, objJourneyDetailedSection)){
								linenum = null;
							}else if(context.getResources().getBoolean(R.bool.specific_project_journey_use_codeactivity_instead_of_line_number)==false){
								linenum  = line.getNumber();
							}else{
								if(StringUtils.isEmpty(objJourneyDetailedSection.getCodeActivity()) == false){
									linenum = objJourneyDetailedSection.getCodeActivity();
								}else{
									linenum  = line.getNumber();
								}
							}
							
							// The label sits in its own container before the optional macaroon
							// styling is applied to it.
							LinearLayout container = new LinearLayout(context);
							
							TextView tv_mode=new TextView(context);
							container.addView(tv_mode);
							if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)){
								LineMacaroonManager.loadLineMacaroonOnView(tv_mode, line);
							}
							
							tv_mode.setText(linenum);
							// An empty or null label gets a transparent background, so it leaves
							// no visible box.
							if(linenum == null || (linenum != null && linenum.length()<=0)){
								tv_mode.setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
							}
							tv_mode.setTypeface(null, Typeface.BOLD);
							tv_mode.setPadding(2, 8, 2, 0);
							tv_mode.setPadding(8, 8, 8, 8);
							
							ll_modes.addView(container);
							
						}else{
							// Without a line, WALK sections get an icon only when the journey's
							// mode id is 8; all other modes always try for one.
							if ((objJourneyDetailedSection.getTransportMode().compareTo("WALK")!=0) || (journeyDetailed.getModeId()==8 && objJourneyDetailedSection.getTransportMode().compareTo("WALK")==0)){
								int transportMode_PictureID = Picture.getPictureByTransportModeByName(
										context,Tools.getObjectDataMode(objJourneyDetailedSection.getTransportMode(), objJourneyDetailedSection, journeyDetailed.getModeId()),context.getResources().getBoolean(R.bool.specific_project_journey_white_pics_in_details));
								if(transportMode_PictureID>0)
								{
									ImageView img_mode = new ImageView(context);
									img_mode.setImageResource(transportMode_PictureID);
									img_mode.setPadding(2, 8, 2, 0);
									Resizer.resizeImageObject(img_mode, ((android.graphics.drawable.BitmapDrawable) img_mode.getDrawable()).getBitmap(), 0.1);
									ll_modes.addView(img_mode);		
									displayingTransportCount ++;
								}
							}
							// Without a line object, the raw line id is shown as the label, and
							// only when it is positive.
							if (objJourneyDetailedSection.getLineId() > 0) {
								TextView tv_mode=new TextView(context);
								tv_mode.setText(String.valueOf(objJourneyDetailedSection.getLineId()));
								tv_mode.setTextColor(ContextCompat.getColor(context, R.color.text_journey_details));	
								tv_mode.setTypeface(null, Typeface.BOLD);
								tv_mode.setPadding(2, 8, 2, 0);
								ll_modes.addView(tv_mode);
							}
							// Distance is shown in metres below 1000 and in km with one decimal
							// from 1000. For example, 850 becomes "850m" and 1530 becomes "1.5km",
							// with the decimal separator set by the default locale.
							if ( (objJourneyDetailedSection.getTransportMode().compareTo("BICYCLE")==0 || objJourneyDetailedSection.getTransportMode().compareTo("PRIVATE_VEHICLE")==0 || (journeyDetailed.getModeId()==8 && objJourneyDetailedSection.getTransportMode().compareTo("WALK")==0))){
								int distance = objJourneyDetailedSection.getDistance();
								String sDescription="";
								if(distance>=1000){
									double dDistance=((double)distance/(double)1000);
									String sDistance= String.format("%.1f", dDistance);
									sDescription+=sDistance+"km";
								}else{
									sDescription+=Integer.toString(distance)+"m";
								}
								// This local view shadows the tv_distance field, which keeps the
								// journey's total distance.
								TextView tv_distance=new TextView(context);
								tv_distance.setText(sDescription);
								tv_distance.setTextColor(ContextCompat.getColor(context, R.color.text_journey_details));	
								tv_distance.setTypeface(null, Typeface.BOLD);
								tv_distance.setPadding(2, 8, 2, 0);
								ll_modes.addView(tv_distance);
								
							}
							
						}
					} while (cSections.moveToNext());
				}
			}
			// The cursor is closed whether or not it had rows, because it is not needed after the
			// strip is built.
			if (cSections != null) {
				cSections.close();
			}
		}
	}

	/**
	 * Méthode de récupération de la Vue de la page
	 */
	@Override
	public View getView() {
		// Returns the view filled in the constructor; nothing here reloads data.
		return root;
	}

	/**
	 * Méthodes obligatoires de l'abstract APageView
	 */
	@Override
	public void refreshData(){}
	
	/**
	 * Both refreshData variants are empty, so new data needs a new page instance.
	 */
	@Override
	public void refreshData(Object obj){}
	
	@Override
	public String getPageTitle() {
		// The page provides no title.
		return null;
	}

	/**
	 * The section cursor is already closed in the constructor, and destroy and onResume do
	 * nothing.
	 */
	@Override
	public void destroy() {}

	@Override
	public void onResume() {}

}

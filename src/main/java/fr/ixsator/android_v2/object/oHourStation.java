/*
 * Models one train call at a stop. It holds the aimed (scheduled), predicted and real times plus
 * the train number, transport mode, path number and route references. The constructor picks the
 * requested point and reference from the direction, and turns the gap between the live time and
 * the aimed time into a minute count and a localized sentence, stored as either a delay or an
 * advance. Getters return these stored values, and setters change fields without recomputing them.
 * getFormattedHour chooses the hour text and colour from the three times, and HourComparator
 * orders calls by the first time present among real, predicted and aimed.
 */
package fr.ixsator.android_v2.object;

import android.content.Context;
import android.content.res.Resources;
import android.text.Html;
import android.text.Spanned;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;

import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;

public class oHourStation {
	/**
	 * Minutes late and minutes early. The constructor sets at most one of them, and both remain 0
	 * when the aimed or live time is missing or the two are equal; the sentences stay null in the
	 * same cases.
	 */
	private int delay = 0;
	private int advance = 0;
	private String delaySentence = null;
	private String advanceSentence = null;
	
	private int currentPointId;
	private Date dateAimedTime;
	private int lineId;
	private int requestPoint;
	private String requestRef;
	private int requestType;
    private String trainNumber;
    private Date dateRealTime;
    private Date datePredictedTime;
    private int lineDirection;
    private int vehicleJourneyId;
    private String transportMode;
    private String vehicleType;
    private String originRef;
    private String destinationRef;
    private CharSequence pathNumber;
    private int status;
    
    private oLine _line;
    
    
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
	

	/**
	 * @param requestType  1 if departure
	 */
	public oHourStation(int currentPointId, Date dateTimeTheoricalStop, 
						int lineId, int requestOriginPoint, int requestDestinationPoint, 
						int requestType, String trainNumber, Date dateTimeRealTime,
						Date dateTimePredictedTime, int lineDirection,
						int vehicleJourneyId, String transportMode,
						String vehicleType, String originRef, String destinationRef,
						String pathNumber, int status) {
		this.currentPointId = currentPointId;
		this.dateAimedTime = dateTimeTheoricalStop;
		this.lineId = lineId;
		// A departure takes the destination point and reference, and any other type takes the
		// origin. Later calls to setRequestType or setRequestPoint do not touch requestRef.
		if (requestType==1){
			this.requestPoint = requestDestinationPoint;
			this.requestRef = destinationRef;
		}else{
			this.requestPoint = requestOriginPoint;
			this.requestRef = originRef;
		}
		this.requestType = requestType;
		this.trainNumber = trainNumber;
		this.dateRealTime = dateTimeRealTime;
		this.datePredictedTime = dateTimePredictedTime;
		this.lineDirection = lineDirection;
		this.vehicleJourneyId = vehicleJourneyId;
		this.transportMode = transportMode;
		this.vehicleType = vehicleType;
		this.originRef = originRef;
		this.destinationRef = destinationRef;
		// Stored as given; getPathNumber returns it as a CharSequence.
		this.pathNumber = pathNumber; 
		this.status = status;
		
		if ((dateTimeTheoricalStop != null) && 
			(dateTimePredictedTime != null || dateTimeRealTime != null)) {
			Date hourToCheck = null;
			// The real time overrides the predicted time because it is assigned second.
			if (dateTimePredictedTime != null) {
				hourToCheck = dateTimePredictedTime;
			}
			if (dateTimeRealTime != null) {
				hourToCheck = dateTimeRealTime;
			}
			
			if (hourToCheck != null) {				
				String delaySentence = null;
				int delay = 0, hours, minutes;
				Resources ressources = G.app.context.getResources();
						
				// Checking delay
				if (hourToCheck.after(dateTimeTheoricalStop)) {
					// Computing delay in minutes
					delay = (int) ((hourToCheck.getTime() - dateTimeTheoricalStop.getTime()) / (1000 * 60));
					// Integer division drops partial minutes. 130 minutes gives hours 2 and
					// minutes 10, and a 59-second gap gives 0 and 0, so the sentence holds only
					// the label.
					hours = delay / 60;
					minutes = delay%60;
					
					delaySentence = G.app.context.getString(R.string.around_station_delay) + " : ";
					// Exact hours (120) use the hours plural, gaps under an hour (45) use the
					// minutes plural, and mixed values use the compact form of hours followed by
					// padded minutes.
					if (hours > 0 && minutes == 0){
						delaySentence += " " + ressources.getQuantityString(R.plurals.around_station_hours, hours, hours);
					} else{
						if (hours > 0 && minutes > 0){
							delaySentence += " " + hours + "h";
						}
					
					}
					if (hours == 0 && minutes > 0){
						delaySentence += " " + ressources.getQuantityString(R.plurals.around_station_minutes, minutes, minutes);
					} else{
						if (hours > 0 && minutes > 0){
							// Minutes are padded to two digits. For 65 the text reads "1h05".
							delaySentence += String.format("%02d", minutes);
						}
					}
					
					
					
					// Only the delay fields are set in this branch.
					this.delay = delay;
					this.delaySentence = delaySentence;
				} else if (hourToCheck.before(dateTimeTheoricalStop)) {
					// Computing advance in minutes
					delay = (int) ((dateTimeTheoricalStop.getTime() - hourToCheck.getTime()) / (1000 * 60));
					// The gap here is aimed minus live, so the count is positive for an early
					// train. Live 8:45 against aimed 9:00 gives 15.
					hours = delay / 60;
					minutes = delay%60;
					delaySentence = G.app.context.getString(R.string.around_station_ahead) + " : ";
					if (hours > 0 && minutes == 0){
						delaySentence += " " + ressources.getQuantityString(R.plurals.around_station_hours, hours, hours);
					} else{
						if (hours > 0 && minutes > 0){
							delaySentence += " " + hours + "h";
						}
					
					}
					if (hours == 0 && minutes > 0){
						delaySentence += " " + ressources.getQuantityString(R.plurals.around_station_minutes, minutes, minutes);
					} else{
						if (hours > 0 && minutes > 0){
							// Same padded minutes as the delay branch.
							delaySentence += String.format("%02d", minutes);
						}
					}
					
					// The advance fields are set, and the delay fields keep 0 and null.
					this.advance = delay;
					this.advanceSentence = delaySentence;
				}
			}
		}
	}
	
	/**
	 * Updates only the stored type, which isDeparture and getRequestType read.
	 */
	public void setRequestType(int requestType){
		this.requestType = requestType;
	}
	public void setRequestPoint(int requestPoint){
		this.requestPoint = requestPoint;
	}
	

	/**
	 * Zero-padded HH:mm of the aimed time in the default time zone, or an empty string if it is
	 * missing. The real and predicted formatters below follow the same rule.
	 */
	public String getFormattedTheoricalHour(){
		String sTime = "";
		if (this.dateAimedTime ==null) return sTime;
		else{
			int hour = this.dateAimedTime.getHours();
			int min = this.dateAimedTime.getMinutes();
			sTime = String.format("%02d:%02d", hour, min);
		}
		
		return sTime;
	}

	
	public String getFormattedRealTimeHour(){
		if (this.dateRealTime ==null) return "";
		else{
			int hour = this.dateRealTime.getHours();
			int min = this.dateRealTime.getMinutes();
			return String.format("%02d:%02d", hour, min);
		}
	}
	
	public String getFormattedPredictedTimeHour(){
		String sTime = "";
		if (this.datePredictedTime ==null) return sTime;
		else{
			int hour = this.datePredictedTime.getHours();
			int min = this.datePredictedTime.getMinutes();
			sTime = String.format("%02d:%02d", hour, min);
		}
		return sTime;
	}
	
	public String getTrainNumber() {
		return this.trainNumber;
	}
	
	/**
	 * Queries the stop for requestPoint on each call and falls back to an empty string when none
	 * is found.
	 */
	public String getName() {
        oStop stop = (oStop) G.app.getDB().getStop(requestPoint);
		return stop != null ? stop.getLogicalName() : "";
		
		
	}
	
	public Date getHourMinute(){
		return this.dateAimedTime;
	}
	
	public Date getHourMinuteRealTime(){
		return this.dateRealTime;
	}
	
	public Date getHourMinutePredictedTime(){
		return this.datePredictedTime;
	}

	
	public int getDelay(){
		return this.delay;
	}
	
	public String getDelaySentence(){
		return this.delaySentence;
	}
	
	public int getAdvance(){
		return this.advance;
	}
	
	public String getAdvanceSentence(){
		return this.advanceSentence;
	}
	
	public Spanned getFormattedHour(Context context){
		return getFormattedHour(context, true);
	}
	
	/**
	 * A later live time (the real time, or else the predicted time) shows the aimed hour in the
	 * passing colour. Otherwise the real time, then the predicted time, is shown in the real colour.
	 */
	public Spanned getFormattedHour( Context context, boolean display){
		
		// With display true, the hour is wrapped in a font tag holding the colour resource's int
		// value and followed by a space. With false, only the hour text is returned.
		Resources res = context.getResources();
		
		// Selecting how the hour should be displayed
		int fontColor;
		String sTime;

        // A late or missing live time shows the theoretical hour
        if (datePredictedTime == null && dateRealTime == null) {
            fontColor = res.getColor(R.color.text_hour_passing);
            sTime = getFormattedTheoricalHour();
        } else if (dateRealTime != null && dateAimedTime != null
				&& dateRealTime.after(dateAimedTime)) {
            // For example, real 09:07 against aimed 09:00 shows 09:00 in the passing colour.
            fontColor = res.getColor(R.color.text_hour_passing);
            sTime = getFormattedTheoricalHour();

        } else if (dateRealTime == null && datePredictedTime != null && dateAimedTime != null
				&& datePredictedTime.after(dateAimedTime)) {
            fontColor = res.getColor(R.color.text_hour_passing);
            sTime = getFormattedTheoricalHour();

        } else if (dateRealTime != null) {
            // Covers a real time not later than the aimed time, or a real time with no aimed time;
            // the real hour is shown.
            fontColor = res.getColor(R.color.text_hour_real);
            sTime = getFormattedRealTimeHour();

        } else if (datePredictedTime != null) {
            fontColor = res.getColor(R.color.text_hour_real);
            sTime = getFormattedPredictedTimeHour();
        } else {
            fontColor = res.getColor(R.color.text_hour_passing);
            sTime = getFormattedTheoricalHour();

        }

        if (display)
            return Html.fromHtml("<font color=\"" + fontColor + "\">" + sTime + "</font> ");
        else
            return Html.fromHtml(sTime);

	}
	
	public static class HourComparator implements Comparator<oHourStation> {
		@Override
		public int compare(oHourStation lhs, oHourStation rhs) {
			// Orders by the real time, then the predicted time, then the aimed time. A side with
			// none of these sorts after the others, and two such sides compare as 0.
			Date hour1 = (lhs.getHourMinuteRealTime()!=null ? lhs.getHourMinuteRealTime() : (lhs.getHourMinutePredictedTime()!=null ? lhs.getHourMinutePredictedTime() : lhs.getHourMinute()));
			Date hour2 = (rhs.getHourMinuteRealTime()!=null ? rhs.getHourMinuteRealTime() : (rhs.getHourMinutePredictedTime()!=null ? rhs.getHourMinutePredictedTime() : rhs.getHourMinute()));

			// For example, a call with only a predicted 10:15 against one with a real 10:20
			// compares as -1.
			if (hour1!=null && hour2!=null){
				if (hour1.after(hour2)){
					return 1;
				}else if (hour1.before(hour2)){
					return -1;
				}
				return 0;	
			}
			if (hour1 == null && hour2 == null) return 0;
			return hour1 == null ? 1 : -1;
		}
	}


	public int getLineId() {
		return lineId;
	}
	
	/**
	 * Caches the line after the first non-null database lookup. A lineId of 0 or below returns
	 * null with no lookup.
	 */
	public oLine getLine() {
		if (_line == null && lineId > 0)
            _line = (oLine) G.app.getDB().getLine(lineId);
		return _line;
	}

	public int getCurrentPointId() {
		return currentPointId;
	}

	public int getRequestPoint() {
		return requestPoint;
	}
	
	public boolean isDeparture() {
		return requestType == 1;
	}

	
	public int getLineDirection() {
		return lineDirection;
	}

	
	public int getVehicleJourneyId() {
		return vehicleJourneyId;
	}

	
	public String getTransportMode() {
		return transportMode;
	}

	
	public String getVehicleType() {
		return vehicleType;
	}
	
	public String getOriginRef() {
		return originRef;
	}

	public String getDestinationRef() {
		return destinationRef;
	}

	public String getRequestRef(){
		return this.requestRef;
	}
	public int getRequestType() {
		return requestType;
	}
	
	public CharSequence getPathNumber(){
		return this.pathNumber;
	}
	
	public int getStatus(){
		return status;
	}
	
	public void setStatus(int status) {
		this.status = status;
	}
}

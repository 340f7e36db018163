/*
 * Models one flight call at a stop. It holds the aimed (scheduled), predicted and real times along
 * with flight, airline and route references. The constructor does all derived work once. It picks
 * the requested point and reference from the direction, builds an image-name key from the airline,
 * and turns the gap between the live time and the aimed time into a minute count and a localized
 * sentence, stored as either a delay or an advance. Getters return these stored values, and the
 * setters change fields without recomputing any derived value. getFormattedHour and HourComparator
 * read the three times to choose what to show and how to order flights.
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

public class oHourFlight {
	/**
	 * Minutes late and minutes early. The constructor sets at most one of them, and both stay 0
	 * when there is no aimed time, no live time, or the live time equals the aimed time.
	 */
	private int delay = 0;
	private int advance = 0;
	/**
	 * Each sentence stays null unless the matching branch of the constructor runs, so callers must
	 * handle null.
	 */
	private String delaySentence = null;
	private String advanceSentence = null;
	
	private int currentPointId;
	private Date dateAimedTime;
	private int lineId;
	private int requestPoint;
	private String requestRef;
	private int requestType;
    private String flight;
    private Date dateRealTime;
    private Date datePredictedTime;
    private int lineDirection;
    private int vehicleJourneyId;
    private String vehicleType;
    private String originRef;
    private String destinationRef;
    private String terminal;
    private String boardingPoint;
    private String airline;
    private CharSequence pathNumber;
    private int status;
    private String pictureNameAirline;
    
    private oLine _line;
    
    
	SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");	

	/**
	 * airline must be non-null because the image key is derived from it with toLowerCase.
	 * dateTimeTheoricalStop is the aimed time; without it, or without both live times, delay and
	 * advance stay at their defaults.
	 */
	public oHourFlight(int currentPointId, Date dateTimeTheoricalStop,
					   int lineId, int requestOriginPoint, int requestDestinationPoint,
					   int requestType, String flight, Date dateTimeRealTime,
					   Date dateTimePredictedTime, int lineDirection,
					   int vehicleJourneyId, String vehicleType, String originRef,
					   String destinationRef, String terminal, String boardingPoint,
					   String airline, int status) {
		this.currentPointId = currentPointId;
		this.dateAimedTime = dateTimeTheoricalStop;
		this.lineId = lineId;
		// requestType 1 is a departure
		if (requestType==1){
			// A departure uses the destination point and reference, and any other type uses the
			// origin. Later calls to setRequestType leave these two as chosen here.
			this.requestPoint = requestDestinationPoint;
			this.requestRef = destinationRef;
		}else{
			this.requestPoint = requestOriginPoint;
			this.requestRef = originRef;
		}
		this.requestType = requestType;
		this.flight = flight;
		this.dateRealTime = dateTimeRealTime;
		this.datePredictedTime = dateTimePredictedTime;
		this.lineDirection = lineDirection;
		this.vehicleJourneyId = vehicleJourneyId;
		this.vehicleType = vehicleType;
		this.originRef = originRef;
		this.destinationRef = destinationRef;
		this.terminal = terminal;
		this.boardingPoint = boardingPoint;
		this.airline = airline;
		this.status = status;
		// Builds a resource-style key: lowercased, parentheses dropped, hyphens and spaces turned
		// to underscores, then "s.a." removed. For "ab (s.a.)" this gives "ab s.a.", then
		// "ab_s.a.", then "ab_", and the step below trims it to "ab".
		this.pictureNameAirline = airline.toLowerCase();
		pictureNameAirline = pictureNameAirline.replace("(", "");
		pictureNameAirline = pictureNameAirline.replace(")", "");
		pictureNameAirline = pictureNameAirline.replace("-", "_");
		pictureNameAirline = pictureNameAirline.replace(" ", "_");
		pictureNameAirline = pictureNameAirline.replace("s.a.", "");
		// Only one trailing underscore is removed, and a one-character key is left unchanged.
		if (pictureNameAirline.length() >1 && pictureNameAirline.substring(pictureNameAirline.length()-1, pictureNameAirline.length()).compareTo("_")==0){
			pictureNameAirline = pictureNameAirline.substring(0, pictureNameAirline.length()-1);
		}

		if ((dateTimeTheoricalStop != null) && 
			(dateTimePredictedTime != null || dateTimeRealTime != null)) {
			Date hourMinuteToCheck = null;
			// The real time is assigned after the predicted one, so it wins when both are present.
			if (dateTimePredictedTime != null) {
				hourMinuteToCheck = dateTimePredictedTime;
			}
			if (dateTimeRealTime != null) {
				hourMinuteToCheck = dateTimeRealTime;
			}
			
			if (hourMinuteToCheck != null) {				
				String delaySentence = null;
				int delay = 0, hours, minutes;
				Resources ressources = G.app.context.getResources();
						
				// Checking delay
				if (hourMinuteToCheck.after(dateTimeTheoricalStop )) {
					// Computing delay in minutes
					delay = (int) ((hourMinuteToCheck.getTime() - dateTimeTheoricalStop.getTime()) / (1000 * 60));
					// Integer division drops partial minutes. A 65-minute gap gives hours 1 and
					// minutes 5, while a gap under one minute gives 0 and 0, leaving a sentence
					// that holds only the label.
					hours = delay / 60;
					minutes = delay%60;
					
					delaySentence = G.app.context.getString(R.string.around_station_delay) + " : ";
					// Whole hours use the hours plural (120 minutes gives 2). Under an hour uses
					// the minutes plural (45). Mixed gaps are built from the two appends as a
					// compact form such as 1h05.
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
							// Pads a single-digit minute with 0, so 65 minutes ends in "1h05".
							delaySentence += (minutes < 10 ? "0" + minutes : minutes);
						}
					}
					
					
					
					// Only the delay fields are written here; the advance fields keep their
					// defaults.
					this.delay = delay;
					this.delaySentence = delaySentence;
				} else if (hourMinuteToCheck.before(dateTimeTheoricalStop) ) {
					// Computing advance in minutes
					delay = (int) ((dateTimeTheoricalStop.getTime() - hourMinuteToCheck.getTime()) / (1000 * 60));
					// Same split as the delay branch, with the gap measured from the live time up
					// to the aimed time. For example, live 8:50 against aimed 9:00 gives 10
					// minutes.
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
							delaySentence += (minutes < 10 ? "0" + minutes : minutes);
						}
					}
					
					// The sentence built in the shared local is stored as the advance sentence,
					// and the delay fields stay at 0 and null.
					this.advance = delay;
					this.advanceSentence = delaySentence;
				}
			}
		}
	}
	
	/**
	 * Changes only the departure flag. requestPoint, requestRef and the delay or advance values
	 * are not recomputed.
	 */
	public void setRequestType(int requestType){
		this.requestType = requestType;
	}
	public void setRequestPoint(int requestPoint){
		this.requestPoint = requestPoint;
	}
	

	/**
	 * Formats the aimed time as zero-padded HH:mm in the default time zone, or returns an empty
	 * string when it is missing. The two formatters below do the same for the real and predicted
	 * times.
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
	
	public String getFlight() {
		return this.flight;
	}
	
	/**
	 * Looks up the stop for requestPoint on every call, with no caching, and returns an empty
	 * string when the lookup gives null.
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
	 * With display true, the chosen hour is wrapped in a font tag carrying the colour resource's
	 * int value, followed by a space; with false, only the hour text is returned. A live time at
	 * or before the aimed time is shown as is, so real 08:58 against aimed 09:00 shows 08:58.
	 */
	public Spanned getFormattedHour(Context context, boolean display){
		
		Resources res = context.getResources();
		
		int fontColor;
		String sTime;
	
        // A late or missing live time shows the theoretical hour
        if (datePredictedTime == null && dateRealTime == null) {
            fontColor = res.getColor(R.color.text_hour_passing);
            sTime = getFormattedTheoricalHour();
        } else if (dateRealTime != null && dateAimedTime != null
				&& dateRealTime.after(dateAimedTime)) {
            fontColor = res.getColor(R.color.text_hour_passing);
            sTime = getFormattedTheoricalHour();
        } else if (dateRealTime == null && datePredictedTime != null && dateAimedTime != null
				&& datePredictedTime.after(dateAimedTime)) {
            // Reached only with no real time, so a late prediction matters only when no real time
            // takes precedence.
            fontColor = res.getColor(R.color.text_hour_passing);
            sTime = getFormattedTheoricalHour();
        } else if (dateRealTime != null) {
            // Covers a real time that is not later than the aimed time, or a real time with no
            // aimed time.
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
	
	/**
	 * Orders by the real time, or else the aimed time. The predicted time is not used. A flight
	 * with no time sorts after the timed ones, and two such flights compare as 0.
	 */
	public static class HourComparator implements Comparator<oHourFlight> {
		@Override
		public int compare(oHourFlight lhs, oHourFlight rhs) {
			// With only a predicted 10:30 and an aimed 10:00, the flight sorts at 10:00.
			Date hour1 = lhs.getHourMinuteRealTime()!=null ? lhs.getHourMinuteRealTime() : lhs.getHourMinute();
			Date hour2 = rhs.getHourMinuteRealTime()!=null ? rhs.getHourMinuteRealTime() : rhs.getHourMinute();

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
	 * Loads the line from the database on first use and caches it. A lineId of 0 or below returns
	 * null with no lookup, and a null lookup result is retried on the next call.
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

	public String getTerminal() {
		return terminal;
	}


	public void setTerminal(String terminal) {
		this.terminal = terminal;
	}


	public String getBoardingPoint() {
		return boardingPoint;
	}


	public void setBoardingPoint(String boardingPoint) {
		this.boardingPoint = boardingPoint;
	}


	public String getAirline() {
		return airline;
	}


	public void setAirline(String airline) {
		this.airline = airline;
	}

	public int getStatus() {
		return status;
	}
	
	public void setStatus(int status){
		this.status = status;
	}

	/**
	 * Returns the key built in the constructor; setAirline does not rebuild it.
	 */
	public String getPictureNameAirline() {
		return pictureNameAirline;
	}
	
	
}

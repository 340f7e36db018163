/*
 * Holds one tracking record for a journey and its detailed leg, with plain fields, string dates
 * and setters. The AsDate getters turn the stored strings into Date objects. The two initial dates
 * use a pattern read from the app's string resources with the default locale. The four "last"
 * dates share SmartmovesDB.specificLanguageDateFormat. A failed parse is logged and gives null, so
 * callers must handle null.
 */
package fr.ixsator.android_v2.object;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.apache.commons.lang3.builder.ToStringBuilder;

public class oTracking {
	private int id;
	private int journeyid;
	private int journeydetailedid;
	private String initialdeparturedate;
	private String initialarrivaldate;
	private String lastdeparturetoolatedate;
	private String lastarrivaltoolatedate;
	private String lastmissedconnectiondate;
	private String lasttoofardate;
	private boolean isended;
	/**
	 * Starts true, so a new record counts as pursued until setIsPursued(false) is called. isended
	 * starts false by Java default.
	 */
	private boolean ispursued = true;
	
	/**
	 * Getters
	 */

	public int getId() {
		return id;
	}
	
	public int getJourneyId() {
		return journeyid;
	}
	
	public int getJourneyDetailedId() {
		return journeydetailedid;
	}
	
	public String getInitialDepartureDate() {
		return initialdeparturedate;
	}
	
	public String getInitialArrivalDate() {
		return initialarrivaldate;
	}
	
	public String getLastDepartureTooLateDate() {
		return lastdeparturetoolatedate;
	}
	
	public String getLastArrivalTooLateDate() {
		return lastarrivaltoolatedate;
	}
	
	public String getLastMissedConnectionDate() {
		return lastmissedconnectiondate;
	}
	
	public String getLastTooFarDate() {
		return lasttoofardate;
	}
	
	public boolean isEnded() {
		return isended;
	}
	
	public boolean isPursued() {
		return ispursued;
	}
	
	/**
	 * Builds a new SimpleDateFormat on each call from the resource pattern, which needs
	 * G.app.context to be set. A stored string that does not match the pattern is logged and
	 * yields null.
	 */
	public Date getInitialDepartureDateAsDate() {
		Date initialDepartureDate = null;
		SimpleDateFormat storedDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format), Locale.getDefault());
		try {
			initialDepartureDate = storedDateFormat.parse(this.initialdeparturedate);
		} catch (ParseException pe) {
			Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", pe);
		}
		
		return initialDepartureDate;
	}
	
	/**
	 * Same steps as getInitialDepartureDateAsDate, applied to the initial arrival string.
	 */
	public Date getInitialArrivalDateAsDate() {
		Date initialArrivalDate = null;
		SimpleDateFormat storedDateFormat = new SimpleDateFormat(G.app.context.getString(R.string.datetimeall_format), Locale.getDefault());
		try {
			initialArrivalDate = storedDateFormat.parse(this.initialarrivaldate);
		} catch (ParseException pe) {
			Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", pe);
		}
		
		return initialArrivalDate;
	}
	
	/**
	 * A null stored string means nothing was recorded and returns null without parsing. A string
	 * that does not match the shared format is logged and also returns null, so the result alone
	 * can't tell the two cases apart.
	 */
	public Date getLastDepartureTooLateDateAsDate() {
		Date lastDepartureTooLateDate = null;

		if (this.lastdeparturetoolatedate != null) {
			try {
				lastDepartureTooLateDate = SmartmovesDB.specificLanguageDateFormat.parse(this.lastdeparturetoolatedate);
			} catch (ParseException pe) {
				Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", pe);
			}
		}
		
		return lastDepartureTooLateDate;
	}
	
	/**
	 * Same null check, then parse, as getLastDepartureTooLateDateAsDate, for the last too-late
	 * arrival string.
	 */
	public Date getLastArrivalTooLateDateAsDate() {
		Date lastArrivalTooLateDate = null;

		if (this.lastarrivaltoolatedate != null) {
			try {
				lastArrivalTooLateDate = SmartmovesDB.specificLanguageDateFormat.parse(this.lastarrivaltoolatedate);
			} catch (ParseException pe) {
				Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", pe);
			}
		}
		
		return lastArrivalTooLateDate;
	}
	
	/**
	 * Same steps again, for the last missed-connection string.
	 */
	public Date getLastMissedConnectionDateAsDate() {
		Date lastMissedConnectionDate = null;
		
		if (this.lastmissedconnectiondate != null) {
			try {
				lastMissedConnectionDate = SmartmovesDB.specificLanguageDateFormat.parse(this.lastmissedconnectiondate);
			} catch (ParseException pe) {
				Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", pe);
			}
		}

		return lastMissedConnectionDate;
	}
	
	/**
	 * Same steps again, for the last too-far string.
	 */
	public Date getLastTooFarDateAsDate() {
		Date lastTooFarDate = null;
		
		if (this.lasttoofardate != null) {
			try {
				lastTooFarDate = SmartmovesDB.specificLanguageDateFormat.parse(this.lasttoofardate);
			} catch (ParseException pe) {
				Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", pe);
			}
		}

		return lastTooFarDate;
	}

	/** Setters */

	public void setId(int _value) {
		this.id = _value;
	}
	
	public void setJourneyId(int _value) {
		this.journeyid = _value;
	}
	
	public void setJourneyDetailedId(int _value) {
		this.journeydetailedid = _value;
	}
	
	/**
	 * The string must match the resource date-time pattern that getInitialDepartureDateAsDate
	 * parses with.
	 */
	public void setInitialDepartureDate(String _value) {
		this.initialdeparturedate = _value;
	}
	
	public void setInitialArrivalDate(String _value) {
		this.initialarrivaldate = _value;
	}
	
	/**
	 * Stored as given. It must match SmartmovesDB.specificLanguageDateFormat to be parsed later,
	 * and null marks no such event.
	 */
	public void setLastDepartureTooLateDate(String _value) {
		this.lastdeparturetoolatedate = _value;
	}
	
	public void setLastArrivalTooLateDate(String _value) {
		this.lastarrivaltoolatedate = _value;
	}
	
	public void setLastMissedConnectionDate(String _value) {
		this.lastmissedconnectiondate = _value;
	}
	
	public void setLastTooFarDate(String _value) {
		this.lasttoofardate = _value;
	}
	
	public void setIsEnded(boolean _value) {
		this.isended = _value;
	}
	
	public void setIsPursued(boolean _value) {
		this.ispursued = _value;
	}

	/**
	 * Convert Object To String.
	 */

	@Override
	public String toString() {
		// Lists every field, with dates as their raw strings, in ToStringBuilder's default style
		// of class name, identity hash and name=value pairs.
		ToStringBuilder toStringBuilder = new ToStringBuilder(this);
		toStringBuilder.append("id", this.id);
		toStringBuilder.append("journeyid", this.journeyid);
		toStringBuilder.append("journeydetailedid", this.journeydetailedid);
		toStringBuilder.append("initialdeparturedate", this.initialdeparturedate);
		toStringBuilder.append("initialarrivaldate", this.initialarrivaldate);
		toStringBuilder.append("lastdeparturetoolatedate", this.lastdeparturetoolatedate);
		toStringBuilder.append("lastarrivaltoolatedate", this.lastarrivaltoolatedate);
		toStringBuilder.append("lastmissedconnectiondate", this.lastmissedconnectiondate);
		toStringBuilder.append("lasttoofardate", this.lasttoofardate);
		toStringBuilder.append("isended", this.isended);
		toStringBuilder.append("ispursued", this.ispursued);
		return toStringBuilder.toString();
	}
}

/*
 * Plain mutable holder for the texts and vibration flag of one tracking notification; strings
 * start empty, and both type fields start as "Information".
 */
package fr.ixsator.android_v2.tool;

class TrackingNotification {
	public String sTicker = "";
	
	public String sTitle = "";
	
	public String sType = "Information";
	public String sNotifType = "Information";
	
	public String sMessage = "";
	public String sObjectName = "";
	public String sEndObjectName = "";
	
	public String sObjectTypeAndName = "";
	public String sEndObjectTypeAndName = "";
    public String sDelay = "";

	public Boolean sVibrate = true;
}

/*
 * Builds request URLs for the app's web services. Each builder reads a URL template from Android
 * string resources, fills its ${name} placeholders through a commons-lang3 StrSubstitutor, and
 * most write the finished URL to the file logger. Almost every builder adds user_key from
 * Tools.getThreeScaleKey, with a flag telling whether the template contains "preprod.", and
 * userrequestref from Tools.getUserRequestRef. Several builders choose date formats, parameter
 * names or even the template itself from G.app's API version numbers, from boolean resources or
 * from the template text. A few methods instead append query parameters by concatenation, and one
 * builds a JSON body rather than a URL; all of them share one Context captured when the class is
 * first loaded.
 */
package fr.ixsator.android_v2.ws;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.tool.Tools;

import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.text.StrSubstitutor;
import org.jsoup.helper.StringUtil;

public class WsUrl {
    /**
     * Read once when the class initializes, so G.app must already be set the first time any method
     * here runs. A null G.app at that moment makes the static initializer throw, and the class
     * then fails to load. Later changes to G.app.context are not seen here.
     */
    private final static Context context = G.app.context;


    /**
     * Fills the parking-availability template with key (from url_uid) and the two common keys.
     * StrSubstitutor replaces only ${name} placeholders whose name is a map key. A placeholder
     * with no entry, or with a null value, stays in the result as written, so templates must use
     * exactly these case-sensitive names.
     */
    public static String getParkingAvailibilityUrlString()
    {
        String sUrl = context.getString(R.string.url_parking_availability);
        Map<String, String> valuesMap = new HashMap<>();


        valuesMap.put("key", context.getString(R.string.url_uid));
        // The key flavour depends only on the raw template text: true when it contains "preprod.",
        // false otherwise. The check must run before substitution, because afterwards sUrl no
        // longer holds the template.
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Same as the plain parking builder plus predictedtime, so 30 becomes "30". Zero and negative
     * values are passed through unchanged.
     */
    public static String getParkingAvailibilityUrlStringPredicted(int predictedTime)
    {
        String sUrl = context.getString(R.string.url_parking_availability_predicted);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("key", context.getString(R.string.url_uid));
        valuesMap.put("predictedtime", Integer.toString(predictedTime));
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Convenience overload: the current time and two empty lists, so placeids and parkingrefs both
     * become empty strings.
     */
    public static String getOccupancyParkingAvailibilityUrlString()
    {
        return getOccupancyParkingAvailibilityUrlString(new Date(), new ArrayList<Integer>(), new ArrayList<String>());
    }

    /**
     * Joins placeIds and parkingRefs with "|" (ids 4 and 9 give "4|9", an empty collection gives
     * ""). It formats dateTime with the datetime_format_request pattern and substitutes these
     * values together with the common keys. A null collection makes StringUtils.join return null,
     * which leaves that placeholder unresolved.
     */
    public static String getOccupancyParkingAvailibilityUrlString(Date dateTime, Collection<Integer> placeIds, Collection<String> parkingRefs)
    {
        String sUrl = context.getString(R.string.url_occupancy_parking_availability);

        // The pattern text comes from resources. Formatting uses the device's default locale and
        // default time zone.
        SimpleDateFormat dateformat = new SimpleDateFormat(context.getString(R.string.datetime_format_request), Locale.getDefault());
        String sDateNow = dateformat.format(dateTime);

        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("placeids", StringUtils.join(placeIds, "|"));
        valuesMap.put("parkingrefs", StringUtils.join(parkingRefs, "|"));
        valuesMap.put("datetime", sDateNow);
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);

        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Same shape as the plain parking builder, on the bike-station template.
     */
    public static String getBikeStationAvailibilityUrlString()
    {
        String sUrl = context.getString(R.string.url_bikestation_availability);
        Map<String, String> valuesMap = new HashMap<>();


        valuesMap.put("key", context.getString(R.string.url_uid));
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Convenience overload with the current time and empty id and ref lists.
     */
    public static String getOccupancyBikeStationAvailibilityUrlString()
    {
        return getOccupancyBikeStationAvailibilityUrlString(new Date(), new ArrayList<Integer>(), new ArrayList<String>());
    }

    /**
     * Mirrors the parking occupancy builder, with bikestationrefs in place of parkingrefs. For
     * example, refs "A" and "B" are sent as "A|B".
     */
    public static String getOccupancyBikeStationAvailibilityUrlString(Date dateTime, Collection<Integer> placeIds, Collection<String> bikeStationRefs)
    {
        String sUrl = context.getString(R.string.url_occupancy_bikestation_availability);

        SimpleDateFormat dateformat = new SimpleDateFormat(context.getString(R.string.datetime_format_request), Locale.getDefault());
        String sDateNow = dateformat.format(dateTime);

        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("placeids", StringUtils.join(placeIds, "|"));
        valuesMap.put("bikestationrefs", StringUtils.join(bikeStationRefs, "|"));
        valuesMap.put("datetime", sDateNow);
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Bike-station counterpart of the predicted parking builder; predictedTime is inserted as its
     * decimal text.
     */
    public static String getBikeStationAvailabilityUrlStringPredicted(int predictedTime)
    {
        String sUrl = context.getString(R.string.url_bikestation_availability_predicted);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("key", context.getString(R.string.url_uid));
        valuesMap.put("predictedtime", Integer.toString(predictedTime));
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }



    /**
     * userid and userrequestref both receive the value of getUserRequestRef, so the template may
     * name either placeholder and get the same value.
     */
    public static String getCrowdSourcingUrlString()
    {
        String sUrl = context.getString(R.string.url_crowd_sourcing);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userid", Tools.getUserRequestRef(context));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Only the two common keys are supplied, so any other placeholder in this template remains
     * literal.
     */
    public static String getRoadTrafficEventsUrlString()
    {
        String sUrl = context.getString(R.string.url_road_traffic_events);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }


    /**
     * Same two common keys as the traffic-events builder, on the road-traffic assets template.
     */
    public static String getRoadTrafficAssetssUrlString()
    {
        String sUrl = context.getString(R.string.url_road_traffic_assets);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Fills a map-image request for a bounding box. The coordinates, width and height arrive as
     * already-formatted strings and are inserted verbatim without encoding, so min_longitude
     * "4.80" appears exactly as typed. type and image_format are inserted the same way.
     */
    public static String getRoadTrafficServiceUrlString(String image_format
            , String min_longitude, String min_latitude
            , String max_longitude, String max_latitude
            , String width, String height, String type)
    {
        String sUrl = context.getString(R.string.url_road_traffic);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("type", type);
        valuesMap.put("image_format", image_format);
        valuesMap.put("min_longitude", min_longitude);
        valuesMap.put("min_latitude", min_latitude);
        valuesMap.put("max_longitude", max_longitude);
        valuesMap.put("max_latitude", max_latitude);
        valuesMap.put("width", width);
        valuesMap.put("height", height);
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Delegates with defaultImageFormat as image_format, so callers only supply the box, the size
     * and the type.
     */
    public static String getRoadTrafficImageServiceUrlString(String min_longitude, String min_latitude
            , String max_longitude, String max_latitude
            , String width, String height, String type)
    {
        return getRoadTrafficServiceUrlString(defaultImageFormat, min_longitude, min_latitude
                , max_longitude, max_latitude
                , width, height, type);
    }

    /**
     * Wraps the substituted string in java.net.URL. The constructor throws MalformedURLException
     * when the text has no known protocol or cannot be parsed.
     */
    public static URL getRoadTrafficImageServiceUrl(String min_longitude, String min_latitude
            , String max_longitude, String max_latitude
            , String width, String height, String type) throws MalformedURLException {
        String url = getRoadTrafficImageServiceUrlString(min_longitude, min_latitude
                , max_longitude, max_latitude
                , width, height, type);
        return new URL(url);
    }

    /**
     * Same box and size parameters as the road-traffic builder, but this template takes no type.
     */
    public static String getBikePathServiceUrlString(String image_format
            , String min_longitude, String min_latitude
            , String max_longitude, String max_latitude
            , String width, String height)
    {
        String sUrl = context.getString(R.string.url_bikepath);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("image_format", image_format);
        valuesMap.put("min_longitude", min_longitude);
        valuesMap.put("min_latitude", min_latitude);
        valuesMap.put("max_longitude", max_longitude);
        valuesMap.put("max_latitude", max_latitude);
        valuesMap.put("width", width);
        valuesMap.put("height", height);
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Delegates with defaultImageFormat, as the road-traffic image helper does.
     */
    public static String getBikePathImageServiceUrlString(String min_longitude, String min_latitude
            , String max_longitude, String max_latitude
            , String width, String height)
    {
        return getBikePathServiceUrlString(defaultImageFormat, min_longitude, min_latitude
                , max_longitude, max_latitude
                , width, height);
    }



    /**
     * Same java.net.URL wrapping as the road-traffic image URL, with the same exception on
     * unparsable text.
     */
    public static URL getBikePathImageServiceUrl(String min_longitude, String min_latitude
            , String max_longitude, String max_latitude
            , String width, String height) throws MalformedURLException {
        String url = getBikePathImageServiceUrlString(min_longitude, min_latitude
                , max_longitude, max_latitude
                , width, height);
        return new URL(url);
    }


    /**
     * Winter variant, with the same seven placeholders as the bike-path builder but a different
     * template.
     */
    public static String getRoadWinterTrafficServiceUrlString(String image_format
            , String min_longitude, String min_latitude
            , String max_longitude, String max_latitude
            , String width, String height)
    {
        String sUrl = context.getString(R.string.url_road_winter_traffic);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("image_format", image_format);
        valuesMap.put("min_longitude", min_longitude);
        valuesMap.put("min_latitude", min_latitude);
        valuesMap.put("max_longitude", max_longitude);
        valuesMap.put("max_latitude", max_latitude);
        valuesMap.put("width", width);
        valuesMap.put("height", height);
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Delegates with defaultImageFormat for the winter template.
     */
    public static String getRoadWinterTrafficImageServiceUrlString(String min_longitude, String min_latitude
            , String max_longitude, String max_latitude
            , String width, String height)
    {
        return getRoadWinterTrafficServiceUrlString(defaultImageFormat, min_longitude, min_latitude
                , max_longitude, max_latitude
                , width, height);
    }

    /**
     * A compile-time constant, so the helpers above can read it even though it is declared after
     * them.
     */
    private static final String defaultImageFormat = "image/png8";


    /**
     * Builds the stop-timetable URL. date is inserted as given, and lineid and linedirection come
     * from the ints. Which stop parameter is sent depends on whether the template mentions
     * logicalstopid.
     */
    public static String getStopHourUrlString(String date, int lineid, int sensId, int stopId) {

        String sUrl = context.getString(R.string.url_stop_hour);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("key", context.getString(R.string.url_uid));
        valuesMap.put("date", date);
        valuesMap.put("lineid", String.valueOf(lineid));
        valuesMap.put("linedirection", String.valueOf(sensId));
        // Any occurrence of "logicalstopid" in the template picks the database branch. stopid is
        // filled only when the template lacks that text.
        if (sUrl.contains("logicalstopid")) {
            // The DB result is cast to oStop. When no stop exists for stopId the key is not added,
            // and ${logicalstopid} stays unresolved in the returned URL.
            oStop stop = (oStop) G.app.getDB().getStop(stopId);
            if (stop != null) {
                valuesMap.put("logicalstopid", String.valueOf(stop.getLogicalId()));
            }
        }
        else
            valuesMap.put("stopid", String.valueOf(stopId));

        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Real-time variant for one stop. The date value follows G.app.getApiVersionHour(): 0 uses
     * date_format_request, 2 uses datetime_format_request, and any other version adds no date key,
     * which leaves ${date} in place.
     */
    public static String getStopHourRealTimeUrlString(Date dateTime, int lineid, int sensId, int stopId) {

        String sUrl = context.getString(R.string.url_stop_hour_rt);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("key", context.getString(R.string.url_uid));

        // The version is read again for the second test. Both tests compare against fixed numbers,
        // so versions such as 1 fall through both branches.
        if ( G.app.getApiVersionHour() == 0 )
        {
            SimpleDateFormat dateformat = new SimpleDateFormat(context.getString(R.string.date_format_request), Locale.getDefault());
            String sDateNow = dateformat.format(dateTime);
            valuesMap.put("date", sDateNow);
        }
        else if ( G.app.getApiVersionHour() == 2 )
        {
            SimpleDateFormat dateformat = new SimpleDateFormat(context.getString(R.string.datetime_format_request), Locale.getDefault());
            String sDateNow = dateformat.format(dateTime);
            valuesMap.put("date", sDateNow);
        }

        valuesMap.put("lineid", String.valueOf(lineid));
        valuesMap.put("linedirection", String.valueOf(sensId));
        if (sUrl.contains("logicalstopid")) {
            oStop stop = (oStop) G.app.getDB().getStop(stopId);
            if (stop != null) {
                valuesMap.put("logicalstopid", String.valueOf(stop.getLogicalId()));
            }
        }
        else
            valuesMap.put("stopid", String.valueOf(stopId));

        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Multi-stop real-time variant on url_stop_hour_rt2. It makes the same version-driven date
     * choice and joins the stop ids with "|", so 10, 11 and 12 become "10|11|12".
     */
    public static String getStopHourRealTimeUrlString(Date dateTime, Collection<Integer> stopIds) {

        String sUrl = context.getString(R.string.url_stop_hour_rt2);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("key", context.getString(R.string.url_uid));

        if ( G.app.getApiVersionHour() == 0 )
        {
            SimpleDateFormat dateformat = new SimpleDateFormat(context.getString(R.string.date_format_request), Locale.getDefault());
            String sDateNow = dateformat.format(dateTime);
            valuesMap.put("date", sDateNow);
        }
        else if ( G.app.getApiVersionHour() == 2 )
        {
            SimpleDateFormat dateformat = new SimpleDateFormat(context.getString(R.string.datetime_format_request), Locale.getDefault());
            String sDateNow = dateformat.format(dateTime);
            valuesMap.put("date", sDateNow);
        }

        valuesMap.put("stopids", StringUtils.join(stopIds, "|"));

        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Every resource read here, including the template and the key lookup, uses the Context
     * argument, which shadows the shared field. The hour API version still comes from G.app.
     */
    public static String getStopHourNextUrlString(Context context, Date dateTime, int maxItemsByStop, Collection<Integer> stopIds) {

        String sUrl = context.getString(R.string.url_stop_hour_next);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("key", context.getString(R.string.url_uid));

        if ( G.app.getApiVersionHour() == 0 )
        {
            SimpleDateFormat dateformat = new SimpleDateFormat(context.getString(R.string.date_format_request), Locale.getDefault());
            String sDateNow = dateformat.format(dateTime);
            valuesMap.put("date", sDateNow);
        }
        else if ( G.app.getApiVersionHour() == 2 )
        {
            SimpleDateFormat dateformat = new SimpleDateFormat(context.getString(R.string.datetime_format_request), Locale.getDefault());
            String sDateNow = dateformat.format(dateTime);
            valuesMap.put("date", sDateNow);
        }

        // Joined with jsoup's StringUtil.join instead of commons-lang3, using the same "|"
        // separator.
        valuesMap.put("stopids", StringUtil.join(stopIds, "|"));
        // A zero or negative maxItemsByStop falls back to the hourstopnext_max_items_by_stop
        // resource, so 0 sends the resource value and 6 sends "6". The leading empty string turns
        // the chosen int into text.
        valuesMap.put("maxitemsbystop", ""+((maxItemsByStop <= 0) ? context.getResources().getInteger(R.integer.hourstopnext_max_items_by_stop) : maxItemsByStop));
        // A boolean resource picks the timetable type: "RealTime" when set, "TheoricalTime"
        // otherwise. These literal values are sent exactly as spelled.
        if (context.getResources().getBoolean(R.bool.specific_project_realtime_logical_stop_hour_actived))
        {
            valuesMap.put("timetabletype", "RealTime");
        }
        else
        {
            valuesMap.put("timetabletype", "TheoricalTime");
        }

        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Appends user_key and UserRequestRef to the caller's URL by concatenation, starting with "?".
     * urlMember must therefore carry no query string already, and the values are not URL-encoded.
     * The key flavour follows "preprod." in urlMember itself.
     */
    public static String getMemberUrlString(String urlMember) {
        String member_content = urlMember + "?user_key=" + Tools.getThreeScaleKey(context, (urlMember.contains("preprod.")));
        member_content += "&UserRequestRef=" + Tools.getUserRequestRef(context);
        Logger.getFileLogger().i(member_content);
        return member_content;
    }

    /**
     * Same concatenation scheme as getMemberUrlString, applied to the crowd-sourcing POST target
     * given by the caller.
     */
    public static String getCrowdSourcingUrlPostString(String urlCrowdsourcing) {
        String crowdsourcing_url = urlCrowdsourcing + "?user_key=" + Tools.getThreeScaleKey(context, (urlCrowdsourcing.contains("preprod.")));
        crowdsourcing_url += "&UserRequestRef=" + Tools.getUserRequestRef(context);
        Logger.getFileLogger().i(crowdsourcing_url);
        return crowdsourcing_url;
    }

    /**
     * Disruption URL. The lang encoding follows the disruption API version: 0 sends "1" for a
     * French default locale and "2" otherwise, 2 sends "fr" or "en", and any other version sends
     * "", so ${lang} collapses to nothing.
     */
    public static String getServiceDisruptionUrl() {
        String sUrl = context.getString(R.string.url_disruption);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("key", context.getString(R.string.url_uid));
        String lang="";
        if ( G.app.getApiVersionDisruption() == 0 )
        {
            // Only the language code is compared, ignoring case, so any non-French default locale,
            // German for example, gets the non-French value.
            lang = Locale.getDefault().getLanguage().equalsIgnoreCase("fr") ? "1" : "2";
        }
        else if ( G.app.getApiVersionDisruption() == 2 )
        {
            lang = Locale.getDefault().getLanguage().equalsIgnoreCase("fr") ? "fr" : "en";
        }

        valuesMap.put("lang", lang);

        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        // OperatorIds is added only when the boolean resource is set. Otherwise a ${OperatorIds}
        // placeholder, if the template has one, is left as written. The key's capitalization must
        // match the template.
        if (context.getResources().getBoolean(R.bool.specific_project_operator_authorized))
        {
            valuesMap.put("OperatorIds", context.getResources().getString(R.string.specific_project_operator_authorized_id));
        }

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Uses a fixed pattern rather than a resource. A time of 9:05 gives "09-05" after the
     * underscore, so the value contains no colons or spaces.
     */
    public static String getServiceDisruptionEventsUrl(Date datetime) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd_HH-mm", Locale.getDefault());

        String sUrl = context.getString(R.string.url_disruption_events);

        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("key", context.getString(R.string.url_uid));
        valuesMap.put("datetime", dateFormat.format(datetime));
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Favorite-disruption URL with key and the common keys only.
     */
    public static String getServiceFavoriteDisruptionUrl() {
        String sUrl = context.getString(R.string.url_member_get_favorite_disruptions);
        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("key", context.getString(R.string.url_uid));
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * streetId is sent as road_id and number as given. Both are plain decimal text, so a negative
     * int keeps its minus sign.
     */
    public static String getRoadSectionUrl(int streetId, int number)
    {
        String sUrl = context.getString(R.string.url_get_road_section);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("key", context.getString(R.string.url_uid));
        valuesMap.put("road_id", String.valueOf(streetId));
        valuesMap.put("number", String.valueOf(number));
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Coordinates use String.valueOf(double), which gives Java's shortest round-trip form, such as
     * "45.75". Values below 0.001 come out in scientific notation, so 0.0001 becomes "1.0E-4".
     */
    public static String getNearestRoad(double latitude, double longitude)
    {
        String sUrl = context.getString(R.string.url_get_nearest_road);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("key", context.getString(R.string.url_uid));
        valuesMap.put("latitude", String.valueOf(latitude));
        valuesMap.put("longitude", String.valueOf(longitude));
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Overload passing 0 as vehiculeRef, which the full method treats as "no specific journey".
     */
    public static String getLineHours(int lineId, Date departureDate, int lineDirection)
    {
        return getLineHours(lineId, departureDate,lineDirection,0);
    }

    /**
     * Builds the line timetable URL; the parameter set follows G.app.getApiVersionHour(). Version
     * 0 sends a separate date and departuretime. Version 2 sends direction, lang, timetabletype
     * and either a datetime or a vehicle journey on its own template. Any other version supplies
     * only user_key and userrequestref.
     */
    public static String getLineHours(int lineId, Date departureDate, int lineDirection, int vehiculeRef)
    {
        // All three formatters are built up front, but each branch uses only some of them, and
        // other versions use none.
        SimpleDateFormat sfDate = new SimpleDateFormat(context.getString(R.string.date_format_request), Locale.getDefault());
        SimpleDateFormat sfTime = new SimpleDateFormat(context.getString(R.string.time_format_request), Locale.getDefault());
        SimpleDateFormat sfDateTime = new SimpleDateFormat(context.getString(R.string.datetime_format_request), Locale.getDefault());

        String sUrl = context.getString(R.string.url_line_hours);
        Map<String, String> valuesMap = new HashMap<>();

        if ( G.app.getApiVersionHour() == 0 )
        {
            valuesMap.put("key", context.getString(R.string.url_uid));
            valuesMap.put("lineid", String.valueOf(lineId));
            valuesMap.put("date", sfDate.format(departureDate));
            valuesMap.put("linedirection", String.valueOf(lineDirection));
            valuesMap.put("departuretime", sfTime.format(departureDate));
            // Under version 0 the journey id is added only when nonzero. Otherwise the key is
            // absent and a ${vehicleJourneyId} placeholder would remain literal.
            if (vehiculeRef != 0) {
                valuesMap.put("vehicleJourneyId", String.valueOf(vehiculeRef));
            }

        }
        else if ( G.app.getApiVersionHour() == 2 )
        {
            valuesMap.put("key", context.getString(R.string.url_uid));
            valuesMap.put("lineid", String.valueOf(lineId));
            // Version 2 names this parameter direction, not linedirection as version 0 does.
            valuesMap.put("direction", String.valueOf(lineDirection));
            valuesMap.put("lang", Locale.getDefault().getLanguage());
            // The same RealTime/TheoricalTime choice as the next-hours builder, but driven by a
            // separate line-hour boolean resource.
            if (context.getResources().getBoolean(R.bool.specific_project_realtime_line_hour_actived))
            {
                valuesMap.put("timetabletype", "RealTime");
            }
            else
            {
                valuesMap.put("timetabletype", "TheoricalTime");
            }

            // une course précise utilise une URL dédiée, sans date
            if (vehiculeRef != 0) {
                valuesMap.put("vehicleJourneyId", String.valueOf(vehiculeRef));
                // Both branches set vehicleJourneyId and datetime, with the unused one set to "".
                // Whichever template is used, neither placeholder survives unresolved.
                valuesMap.put("datetime", "");
                // The template switch happens before the user_key lookup below, so the "preprod."
                // check reads the specific template rather than url_line_hours.
                sUrl = context.getString(R.string.url_line_hours_specific);
            } else {
                valuesMap.put("datetime", sfDateTime.format(departureDate));
                valuesMap.put("vehicleJourneyId", "");
            }


        }

        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;


    }

    /**
     * Formats the date with a fixed "yyyy-MM-dd" pattern, so the time of day is dropped. courseId
     * is sent as given, including 0.
     */
    public static String getJourneyLineHours(int lineId, Date departureDate,int lineDirection, int courseId)
    {
        SimpleDateFormat sfDate = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String sUrl = context.getString(R.string.url_journey_line_hours);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("key", context.getString(R.string.url_uid));
        valuesMap.put("lineid", String.valueOf(lineId));
        valuesMap.put("date", sfDate.format(departureDate));
        valuesMap.put("linedirection", String.valueOf(lineDirection));
        valuesMap.put("courseId", String.valueOf(courseId));
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }


    /**
     * Server-time URL with key and the common keys only.
     */
    public static String getServerTimeUrl()
    {
        String sUrl = context.getString(R.string.url_server_time);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("key", context.getString(R.string.url_uid));
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * The template text chooses the parameter style. If the lowercased template contains "v1"
     * anywhere, camelCase keys and a resource date format are used. Otherwise uppercase keys are
     * used, with DATETIME empty and LANG fixed to "fr", so dateTime is ignored in that branch.
     */
    public static String getNextStationPassingTimes(int stopId, int number, Date dateTime)
    {
        String sUrl = context.getString(R.string.url_transport_get_next_station_passing_times);

        boolean isV1 = sUrl.toLowerCase().contains("v1");

        Map<String, String> valuesMap = new HashMap<>();

        if (isV1)
        {
            SimpleDateFormat dateformat = new SimpleDateFormat(context.getString(R.string.url_transport_get_next_station_passing_times_date_format_request), Locale.getDefault());
            valuesMap.put("key", context.getString(R.string.url_uid));
            valuesMap.put("stopId", String.valueOf(stopId));
            valuesMap.put("dateTime", dateformat.format(dateTime));
            valuesMap.put("number", String.valueOf(number));
        }
        else
        {
            // StrSubstitutor keys are case-sensitive, so ${STOPID} and ${stopId} are distinct
            // placeholders, and each branch only fits templates written in its own case.
            valuesMap.put("STOPID",  String.valueOf(stopId));
            valuesMap.put("DATETIME",  "");
            valuesMap.put("MAXITEMSBYTYPE",  String.valueOf(number));
            valuesMap.put("LANG",  "fr");
        }

        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Date and time are formatted separately from the same Date, with date_format_request and
     * time_format_request. All keys are uppercase here, including KEY, and LANG is fixed to "fr".
     */
    public static String getJourneyHourUrlString(int lineId, int lineDirection, int stopId, Date dateTime)
    {
        SimpleDateFormat dateformat = new SimpleDateFormat(context.getString(R.string.date_format_request), Locale.getDefault());
        String sDateNow = dateformat.format(dateTime);

        dateformat = new SimpleDateFormat(context.getString(R.string.time_format_request), Locale.getDefault());
        String sTimeNow = dateformat.format(dateTime);

        String sUrl = context.getString(R.string.url_journey_hour);
        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("KEY", context.getString(R.string.url_uid));
        valuesMap.put("STOPID",  String.valueOf(stopId));
        valuesMap.put("LINEID",  String.valueOf(lineId));
        valuesMap.put("LINEDIRECTION",  String.valueOf(lineDirection));
        valuesMap.put("DATE",  sDateNow);
        valuesMap.put("TIME",  sTimeNow);
        valuesMap.put("LANG",  "fr");
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * DATETIME uses only "yyyy-MM-dd", so the time part of dateTime is dropped. key stays
     * lowercase while the other parameters are uppercase.
     */
    public static String getNextStationDetail(int lineId, int lineDirection, int stopId, int vehicleJourneyId, Date dateTime)
    {
        SimpleDateFormat dateformat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        String sUrl = context.getString(R.string.url_transport_get_next_station_detail);
        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("key", context.getString(R.string.url_uid));
        valuesMap.put("STOPID",  String.valueOf(stopId));
        valuesMap.put("LINEID",  String.valueOf(lineId));
        valuesMap.put("DIRECTION",  String.valueOf(lineDirection));
        valuesMap.put("VEHICLEJOURNEYID",  String.valueOf(vehicleJourneyId));
        valuesMap.put("DATETIME",  dateformat.format(dateTime));
        valuesMap.put("LANG",  "fr");
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }


    /**
     * Unlike the other builders, url_uid goes to uid and key receives url_patch_key. version is
     * inserted as given.
     */
    public static String getPatchDbUrlString(String version)
    {
        String sUrl = context.getString(R.string.url_patch_db);
        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("uid", context.getString(R.string.url_uid));
        valuesMap.put("key", context.getString(R.string.url_patch_key));
        valuesMap.put("version", version);
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Fare-themes URL with key and the common keys only.
     */
    public static String getFaresThemesUrlString()
    {
        String sUrl = context.getString(R.string.url_price_get_fares_theme);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("key", context.getString(R.string.url_uid));
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }


    /**
     * The two theme codes are inserted as given, without URL encoding.
     */
    public static String getFaresUrlString(String userTypeThemeCode, String frequencyThemeCode) {
        String sUrl = context.getString(R.string.url_price_get_fares);
        Map<String, String> valuesMap = new HashMap<>();

        valuesMap.put("key", context.getString(R.string.url_uid));
        valuesMap.put("usertypethemecode", userTypeThemeCode);
        valuesMap.put("frequencythemecode", frequencyThemeCode);
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * The template is chosen by name. A trip_points_get_method value of "search" leads to a lookup
     * of "url_search_trip_points". getIdentifier returns 0 when no such string exists, and the
     * code then uses url_get_trip_points.
     */
    public static String getTripPoints(String keyword, String pointTypes, String categoryIds, String networkIds) {

        String wsMethod = context.getString(R.string.trip_points_get_method);
        String sUrl = "";

        int urlId = context.getResources().getIdentifier("url_" + wsMethod + "_trip_points", "string", context.getPackageName());
        if (urlId > 0)
            sUrl = context.getString(urlId);
        else
            sUrl = context.getString(R.string.url_get_trip_points);

        // The result count cap comes from an integer resource and is sent as MAXITEMS.
        int maxItems = context.getResources().getInteger(R.integer.journey_select_max_ws_items);

        // la méthode "search" attend des catégories séparées par '$'
        String filterCategories = categoryIds;
        // A null categoryIds skips the rewrite. CATEGORYIDS then maps to null, and its placeholder
        // stays unresolved.
        if (filterCategories != null) {
            if (wsMethod.equals("search")) {
                // For the search method only, every "|" becomes "$", so "3|7" becomes "3$7"; other
                // methods keep the "|" form.
                filterCategories = filterCategories.replace('|', '$');
            }

        }

        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("KEYWORD", keyword);
        valuesMap.put("POINTTYPES", pointTypes);
        valuesMap.put("CATEGORYIDS", filterCategories);
        valuesMap.put("NETWORKIDS", networkIds);
        valuesMap.put("MAXITEMS", Integer.toString(maxItems));
        valuesMap.put("LANG", Locale.getDefault().getLanguage());
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Resolves url_get_trip_point by name at runtime and falls back to the compiled R id when
     * getIdentifier returns 0. tripPointID and pointType are inserted as given.
     */
    public static String getTripPoint(String tripPointID, String pointType) {

        String sUrl = "";

        int urlId = context.getResources().getIdentifier("url_get_trip_point", "string", context.getPackageName());
        if (urlId > 0)
            sUrl = context.getString(urlId);
        else
            sUrl = context.getString(R.string.url_get_trip_point);


        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("TRIPPOINTID", tripPointID);
        valuesMap.put("POINTTYPE", pointType);
        valuesMap.put("LANG", Locale.getDefault().getLanguage());
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Monitored stop points URL with LANG and the common keys. The result is returned without
     * being written to the file logger.
     */
    public static String getMonitoredStopPointsUrl() {
        String sUrl = context.getString(R.string.url_get_monitored_stoppoints);

        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("LANG", Locale.getDefault().getLanguage());
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        return sUrl;
    }

    /**
     * Airports URL with only the common keys; it is not written to the file logger either.
     */
    public static String getAirportsUrl() {
        String sUrl = context.getString(R.string.url_get_airports);

        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        return sUrl;
    }

    /**
     * Returns a new list and leaves the caller's collection untouched. transportModes must be
     * non-null, because the ArrayList copy constructor throws on null.
     */
    private static Collection<String> filterTransportModes(Collection<String> transportModes)
    {
        // modes à retirer de la requête
        final String [] unrecongnizedTransportModes = {
                "COACH",
                "MARCHE",
                "VOITURE_PARTAGE",
                "COVOITURAGE",
                "SUBWAY",
                "VELOV",
                "TOD"
        };

        // Double-brace initialization creates an anonymous HashMap subclass on each call, mapping
        // each old mode code to the name sent instead.
        final Map<String, String> renamedTransportModes = new HashMap<String, String>() {{
            put("NAVETTE_ELEC", "NavetteElec");
        }};

        Collection<String> _transportModes = new ArrayList<>(transportModes);

        // retire les modes non reconnus
        _transportModes.removeAll(Arrays.asList(unrecongnizedTransportModes));

        // recherche les modes à renommer
        for (Map.Entry<String, String> renamedTransportMode : renamedTransportModes.entrySet()) {
            // remove drops only the first match and returns true when one was found. The renamed
            // value is appended at the end, so ["NAVETTE_ELEC","BUS","SUBWAY"] becomes
            // ["BUS","NavetteElec"].
            if (_transportModes.remove(renamedTransportMode.getKey())) {
                // si le mode à renommer a été retiré de la liste, alors il faut le rajouter renommé
                _transportModes.add(renamedTransportMode.getValue());
            }
        }

        return _transportModes;
    }

    /**
     * Line search: modes are filtered and renamed, then joined with "|", network ids are joined
     * the same way, and the count cap and the default-locale language are added. A null
     * networksIds leaves ${NETWORKIDS} unresolved.
     */
    public static String getLines(String keyword, Collection<String> transportModes, java.util.Collection<Integer> networksIds) {

        String sUrl = context.getString(R.string.url_get_lines);
        int maxItems = context.getResources().getInteger(R.integer.line_select_max_ws_items);
        Collection<String> collection = filterTransportModes(transportModes);

        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("KEYWORD", keyword);
        valuesMap.put("MAXITEMS", Integer.toString(maxItems));
        valuesMap.put("LANG", Locale.getDefault().getLanguage());
        valuesMap.put("TRANSPORTMODES", StringUtils.join(collection, "|"));
        valuesMap.put("NETWORKIDS", StringUtils.join(networksIds, "|"));
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }


    /**
     * date is inserted as the caller formatted it. lang is the default locale's language code, for
     * example "fr".
     */
    public static String getLineItinerary(int lineId,int lineDirection,String date)
    {
        String sUrl = context.getString(R.string.url_line_itinerary);

        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("lineid", String.valueOf(lineId));
        valuesMap.put("linedirection", String.valueOf(lineDirection));
        valuesMap.put("lang", Locale.getDefault().getLanguage());
        valuesMap.put("date", date);
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * The template is kept separate from the substituted result. The URL is not written to the
     * file logger.
     */
    public static String getStopDetails(int stopId) {

        String urlTemplate = context.getString(R.string.url_stop_details);

        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (urlTemplate.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));
        valuesMap.put("stopid", String.valueOf(stopId));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        String sUrl = sub.replace(urlTemplate);

        return sUrl;
    }

    /**
     * Contact URL with lang and the common keys.
     */
    public static String getContact() {

        String sUrl = context.getString(R.string.url_contact);

        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("lang", Locale.getDefault().getLanguage());
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * The journey URL is form-encoded so it fits in a single parameter value, for example "a b&c"
     * becomes "a+b%26c". The single-argument encode uses the platform default charset.
     */
    public static String getFeedback(String journeyUrl) {

        String sUrl = context.getString(R.string.url_feedback);

        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("url", URLEncoder.encode(journeyUrl));
        valuesMap.put("lang", Locale.getDefault().getLanguage());
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Road-disruptions URL with only the common keys. The matching request body comes from
     * getRoadLinksDetailsParams.
     */
    public static String getRoadLinksDetails() {

        String sUrl = context.getString(R.string.url_road_disruptions);

        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }

    /**
     * Not a URL: builds a JSON body with urlParams inserted verbatim between the brackets. "1,2"
     * gives {"roadLinkIdDirection":[1,2]}, and an empty string gives an empty array, so callers
     * must pass ready-made JSON values.
     */
    public static String getRoadLinksDetailsParams(String urlParams) {

        // corps JSON de la requête
        String sUrl = "{\"roadLinkIdDirection\":["+urlParams+"]}";
        return sUrl;
    }

    /**
     * Network-maps list URL with only the common keys, logged like most builders.
     */
    public static String getNetworkMapsList()
    {
        String sUrl = context.getString(R.string.url_get_network_maps_list);

        Map<String, String> valuesMap = new HashMap<>();
        valuesMap.put("user_key", Tools.getThreeScaleKey(context, (sUrl.contains("preprod."))));
        valuesMap.put("userrequestref", Tools.getUserRequestRef(context));

        StrSubstitutor sub = new StrSubstitutor(valuesMap);
        sUrl = sub.replace(sUrl);
        Logger.getFileLogger().i(sUrl);
        return sUrl;
    }
}

/*
 * Process-wide static state holder. It stores the application, a string-keyed map of arbitrary
 * values, and a list of service callbacks kept in that same map under a reserved key. It also
 * provides factories that build Retrofit REST clients whose endpoints come from string resources.
 * init must run before any other member is used, because the map and app are null until then.
 */
package fr.ixsator.android_v2.app;

import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.api.services.IServiceCallback;
import fr.ixsator.android_v2.http.rest.api.MixedConverter;
import fr.ixsator.android_v2.http.rest.api.RetrofitErrorHandler;
import fr.ixsator.android_v2.http.rest.api.RetrofitRestApi;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.android.AndroidLog;
import retrofit.converter.GsonConverter;
import retrofit.converter.SimpleXMLConverter;

/**
 * Global var. in a singleton
 */
public class G {
	public  static AppMain app=null;
	/**
	 * Stays null until init, so get, set, exist and the callback methods throw
	 * NullPointerException if called earlier.
	 */
	private static HashMap<String,Object> global=null;
	/**
	 * Kept in the same map as user values. set or del with this key replaces or removes the
	 * callback list, and the callback methods then cast or dereference whatever is stored there.
	 */
	private static final String SERVICE_CALLBACKS_KEY="G.services.callbacks";
	
	
	/**
	 * Replaces the whole map, so a second call discards every stored value and every registered
	 * callback.
	 */
	public static void init(AppMain appli){
		app=appli;
		global=new HashMap<String,Object>();
		global.put(SERVICE_CALLBACKS_KEY,new ArrayList<IServiceCallback>());
	}
	
	public static void log(Object module, String msg){
		// Drops the first 21 characters of the class name, which is the length of
		// "fr.ixsator.android_v2". So "fr.ixsator.android_v2.app.G" logs as ".app.G". A class name
		// shorter than 21 characters throws StringIndexOutOfBoundsException.
		Log.i(app.name, module.getClass().getName().substring(21) + " - " + msg);
	}
	
	/**
	 * Trims the class name in the same way as log.
	 */
	public static void err(Object module, String msg){
		Log.e(app.name, module.getClass().getName().substring(21) + " - " + msg);
	}
	
	/**
	 * A key stored with a null value returns null, not defaultVal. defaultVal is used only when
	 * the key is absent.
	 */
	public static Object get(String key, Object defaultVal) {
		if(global.containsKey(key)){
			return global.get(key);	
		}else{
			return defaultVal;
		}
		
	}

	public static Object get(String key) {
		if(!global.containsKey(key)){
			return null;	
		}else{
			return global.get(key);	
		}
		
	}
	/**
	 * This function return the first value whose key contains the requested part
	 * @param keyRequested
	 * @return The first matching value in the hashMap or null 
	 */
	public static Object getInsensitive(String keyRequested) {
		// Matching uses String.contains, so it is case-sensitive, and HashMap order decides which
		// match comes "first". With keys "stop.12" and "stop.123", a request for "stop.12" can
		// return either value.
		Object value=null;
		Iterator<Map.Entry<String, Object>> it = global.entrySet().iterator();
		boolean found=false;
		while((!found) && it.hasNext()){
			Map.Entry<String, Object> entry = (Map.Entry<String, Object>) it.next();
			String key = entry.getKey();
			if(key.contains(keyRequested)){
				value = entry.getValue();
				found=true;
			}
		}
		return value;
	}

	
	public static void set(String key, Object val) {
		global.put(key,val);
	}
	
	public static void del(String key) {
		if(global.containsKey(key)){
			global.remove(key);
		}
	}
	
	public static boolean exist(String key) {
		return global.containsKey(key);
	}

	@SuppressWarnings("unchecked")
	public static void addServiceCallBack(IServiceCallback val) {
		// Null callbacks are ignored. The same callback can be added twice, and remove then drops
		// only one occurrence.
		if(val != null) {
			((ArrayList<IServiceCallback>)global.get(SERVICE_CALLBACKS_KEY)).add(val);
		}
	}
	
	@SuppressWarnings("unchecked")
	public static void removeServiceCallBack(IServiceCallback val) {
		((ArrayList<IServiceCallback>)global.get(SERVICE_CALLBACKS_KEY)).remove(val);
	}
	
	@SuppressWarnings("unchecked")
	public static List<IServiceCallback> getServicesCallbacks(){
		// Returns the stored list itself, so changes made by the caller alter the registered
		// callbacks.
		return (ArrayList<IServiceCallback>)global.get(SERVICE_CALLBACKS_KEY);
	}
	
	/**
	 * Each call builds a new adapter. Responses are parsed as XML, and requests are logged at FULL
	 * level.
	 */
	public static RetrofitRestApi getTrackingRestApiXML() {
		RestAdapter restAdapter = new RestAdapter.Builder()
				.setEndpoint(app.context.getString(R.string.url_get_transit_tracking))
		        .setErrorHandler(new RetrofitErrorHandler())
		        .setConverter(new SimpleXMLConverter())
		        .setLogLevel(RestAdapter.LogLevel.FULL)
		        .build();
		return restAdapter.create(RetrofitRestApi.class);
	}
	
	public static RetrofitRestApi getTrackingRestApiJSON() {
		// No converter is set, so Retrofit's default converter handles the bodies.
		RetrofitRestApi	retrofitRestApi = new RestAdapter.Builder()
			.setEndpoint(app.context.getString(R.string.url_get_Vehicle_Journey_Hours))
	        .setErrorHandler(new fr.ixsator.android_v2.http.rest.api.RetrofitErrorHandler())
	        .build()
	        .create(RetrofitRestApi.class);
		return retrofitRestApi;
	}
	
	public static RetrofitRestApi getShapesRestApiJSON() {
		RetrofitRestApi	retrofitRestApi = new RestAdapter.Builder()
			.setEndpoint(app.context.getString(R.string.url_get_Shapes))
	        .setErrorHandler(new fr.ixsator.android_v2.http.rest.api.RetrofitErrorHandler())
	        .build()
	        .create(RetrofitRestApi.class);
		return retrofitRestApi;
	}
	
	/**
	 * Logs at BASIC level to the Android log under the "Retrofit" tag.
	 */
	public static RetrofitRestApi getGetTripPointsRestApiJSON() {
		RetrofitRestApi	retrofitRestApi = new RestAdapter.Builder()
			.setEndpoint(app.context.getString(R.string.url_get_tripPoints))
	        .setErrorHandler(new fr.ixsator.android_v2.http.rest.api.RetrofitErrorHandler())
			.setLogLevel(RestAdapter.LogLevel.BASIC)
			.setLog(new AndroidLog("Retrofit"))
	        .build()
	        .create(RetrofitRestApi.class);
		return retrofitRestApi;
	}


	public static RetrofitRestApi getNotificationPushRestApiXML() {

		Gson gson = new GsonBuilder().create();

		// Bodies pass through a MixedConverter built from a Gson converter and an XML converter.
		// Logging depends on getHttpLogLevel.
		RestAdapter restAdapte = new RestAdapter.Builder()
				.setEndpoint(app.context.getString(R.string.notification_push_url_suscribe_to_push))
				.setErrorHandler(new RetrofitErrorHandler())
				.setConverter(new MixedConverter(new GsonConverter(gson),new SimpleXMLConverter()))
				.setLogLevel(getHttpLogLevel())
				.setLog(new AndroidLog("Retrofit"))
				.build();
		return  restAdapte.create(RetrofitRestApi.class);
	}

	/**
	 * Single switch for notification HTTP logging. With NONE, the AndroidLog set above writes
	 * nothing.
	 */
	private static RestAdapter.LogLevel getHttpLogLevel() {
		return RestAdapter.LogLevel.NONE;
	}
}

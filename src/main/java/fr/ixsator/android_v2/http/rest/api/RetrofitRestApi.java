/*
 * Retrofit 1 service interface for the remote endpoints. GET calls send their arguments as
 * query-string parameters and fetch vehicle positions, trip points, line shapes and vehicle
 * journey hours. POST calls serialize their request object as the body and add, list or delete
 * alerts or subscribe to push. Each method returns its parsed response type directly, so a call
 * runs synchronously on the calling thread, and every method declares KeepGoingError.
 */
package fr.ixsator.android_v2.http.rest.api;

import fr.ixsator.android_v2.http.rest.request.AddAlertBodyRequest;
import fr.ixsator.android_v2.http.rest.request.DeleteAlertBodyRequest;
import fr.ixsator.android_v2.http.rest.request.GetAlertBodyRequest;
import fr.ixsator.android_v2.http.rest.request.SubscribeToPushRequest;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.GetTripPointsResponse;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.ShapesResponse;
import fr.ixsator.android_v2.http.rest.response.jsonResponse.VehicleJourneyHoursResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.AddAlertsResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.DeleteAlertResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.GetAlertResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.PositionBusResponse;
import fr.ixsator.android_v2.http.rest.response.xmlResponse.SubscribeToPushResponse;

import retrofit.http.Body;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.Query;

public interface RetrofitRestApi {
	/**
	 * Parameter names differ from the query keys: UniqId goes out as UID and Direction as sens.
	 */
	@GET("/GetVehicleMonitoring")
	public PositionBusResponse getPositionBus(@Query("UID") String UniqId,
			@Query("lineID") String LineId, @Query("sens") int Direction) throws KeepGoingError;

	@GET("/GetTripPoints/json")
	public GetTripPointsResponse getTripPoint(
			@Query("Latitude") String Latitude,
			@Query("Longitude") String Longitude,
			@Query("Perimeter") String Perimeter,
			@Query("PointTypes") String PointTypes,
			@Query("user_key") String user_key) throws KeepGoingError;

	@POST("/AddAlerts")
	public AddAlertsResponse addAlerts(@Body AddAlertBodyRequest body)
			throws KeepGoingError;

	@POST("/GetAlerts")
	public GetAlertResponse getAlerts(@Body GetAlertBodyRequest body)
			throws KeepGoingError;

	/**
	 * Deleting an alert posts to the /DeleteFavorite path, not to a DeleteAlert path.
	 */
	@POST("/DeleteFavorite")
	public DeleteAlertResponse deleteAlert(@Body DeleteAlertBodyRequest body)
			throws KeepGoingError;

	@POST("/SubscribeToPush")
	public SubscribeToPushResponse subscribeToPush(@Body SubscribeToPushRequest body)
			throws KeepGoingError;
	
	@GET("/GetLinesShapes/json")
	public ShapesResponse getLinesShapes(@Query("LineIds") int Id,
			@Query("Direction") int Direction) throws KeepGoingError;
	
	/**
	 * The int argument named lineId is sent under the query key VehicleJourneyId.
	 */
	@GET("/GetMonitoredVehicleJourney/json")
	public VehicleJourneyHoursResponse getVehicleJourneyHours(
			@Query("VehicleJourneyId") int lineId,
			@Query("Lang") String lang,
			@Query("UserRequestRef") String userRequestRef) throws KeepGoingError;

}

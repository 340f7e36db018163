/*
 * Builds the JSON request bodies for submit, confirm and deny by string concatenation. Values are
 * inserted without escaping. The user reference is wrapped in quotes, so it must contain no quote
 * or backslash. Event ids and coordinates go in bare, so coordinate strings must already be
 * numeric text for the result to be valid JSON.
 */
package fr.ixsator.android_v2.crowdsourcing;

public class CrowdSourcingJsonMaker {
    /**
     * Here eventId is the event type id. For example, ("u1", 3, 48.5, 2.25) gives {"UserId": "u1"
     * ,"RoadDisruptionTypeId": 3,"Coordinates": {"Latitude": 48.5, "Longitude": 2.25}}.
     */
    public String createSubmitJson(String UserInternalid, int eventId, double latitude, double longitude)
    {
        String json =
                "{" +
                        "\"UserId\": \"" + UserInternalid + "\"" + " ," +
                        "\"RoadDisruptionTypeId\": " + eventId + "," +
                        "\"Coordinates\": " +
                        "{" +
                        "\"Latitude\": " + latitude + "," +
                        " " + "\"Longitude\": " + longitude +
                        "}"+
                        "}";
        return json;
    }

    /**
     * Same shape as the submit body, but the key is RoadDisruptionId for an existing event, and
     * the coordinates are concatenated as the given strings.
     */
    public String createConfirmJson(String UserInternalid, int eventId, String latitude, String longitude)
    {
        String json =
                "{" +
                        "\"UserId\": \"" + UserInternalid + "\"" + " ," +
                        "\"RoadDisruptionId\": " + eventId + "," +
                        "\"Coordinates\": " +
                        "{" +
                        "\"Latitude\": " + latitude + "," +
                        " " + "\"Longitude\": " + longitude +
                        "}"+
                        "}";
        return json;
    }

    /**
     * Carries only the user reference and RoadDisruptionId, with no coordinates.
     */
    public String createDenyJson(String UserInternalid, int eventId)
    {
        String json =
                "{" +
                        "\"UserId\": \"" + UserInternalid + "\"" + " ," +
                        "\"RoadDisruptionId\": " + eventId +
                        "}";
        return json;
    }
}

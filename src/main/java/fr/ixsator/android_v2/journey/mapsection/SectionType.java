/*
 * Maps each transport-mode identifier from journey data to a colour, a map icon, a white icon and
 * a label resource. Lookups go either from the text identifier or from the map icon, each falling
 * back to UNKNOWN when nothing matches.
 */
package fr.ixsator.android_v2.journey.mapsection;

import fr.ixsator.android_v2.R;

public enum SectionType {

    /**
     * Fallback returned by both lookups. Its icons are -1, so it has no picture.
     */
    UNKNOWN("", R.color.journey_unknown, -1, -1, R.string.journeysynthesis_activity_legend_others),
    BIKE("BICYCLE"	    				, R.color.journey_bike, 			R.drawable.mode_bike_map, 	    R.drawable.mode_bike_white,   	    R.string.settingsjourney_activity_transportmode_option_bike),
    /**
     * Shares its icon with BIKE, so fromTransportModePicture on that icon returns BIKE, which is
     * declared first.
     */
    BIKE_PATH("BICYCLE_PATH"			, R.color.journey_bike_path, 		R.drawable.mode_bike_map, 	    R.drawable.mode_bike_white,   	    R.string.settingsjourney_activity_transportmode_option_bike),
    BUS("BUS"		    			    , R.color.journey_bus, 	    		R.drawable.mode_bus, 	        R.drawable.mode_bus_white,          R.string.settingsjourney_activity_transportmode_option_bus),
    /**
     * Shares its icon with BUS, so an icon lookup returns BUS.
     */
    COACH("COACH"				        , R.color.journey_bus, 	    		R.drawable.mode_bus, 	        R.drawable.mode_bus_white,          R.string.settingsjourney_activity_transportmode_option_coach),
    SCHOOL("SCHOOL"                     , R.color.journey_school, 	        R.drawable.mode_school,         R.drawable.mode_bus_white,			R.string.settingsjourney_activity_transportmode_option_school),
    CAR("PRIVATE_VEHICLE"	    		, R.color.journey_car, 				R.drawable.mode_car_map, 	    R.drawable.mode_car_white,    		R.string.settingsjourney_activity_transportmode_option_car),
	METRO("METRO"					    , R.color.journey_metro, 	    	R.drawable.mode_metro, 		    R.drawable.mode_metro_white, 		R.string.settingsjourney_activity_transportmode_option_subway),
    TRAM("TRAMWAY"		                , R.color.journey_tram, 			R.drawable.mode_tram, 		    R.drawable.mode_tram_white, 		R.string.settingsjourney_activity_transportmode_option_tramway),
    TROLLEY("TROLLEY_BUS"		        , R.color.journey_trolley, 	    	R.drawable.mode_trolley, 	    R.drawable.mode_trolley_white,  	R.string.settingsjourney_activity_transportmode_option_trolley),
    TRAIN("TRAIN"		    			, R.color.journey_train, 			R.drawable.mode_train, 		    R.drawable.mode_train_white,  		R.string.settingsjourney_activity_transportmode_option_train),
    TER("LOCAL_TRAIN"		            , R.color.journey_train, 			R.drawable.mode_ter, 		    R.drawable.mode_ter_white,  		R.string.settingsjourney_activity_transportmode_option_ter),
    TGV("RAPID_TRANSIT"		            , R.color.journey_train, 	    	R.drawable.mode_tgv, 	        R.drawable.mode_tgv_white,  		R.string.settingsjourney_activity_transportmode_option_tgv),
    /**
     * Shares icons with TGV, so an icon lookup for that icon returns TGV and never HST.
     */
    HST("HST"		                   	, R.color.journey_train, 	    	R.drawable.mode_tgv, 	        R.drawable.mode_tgv_white,  		R.string.settingsjourney_activity_transportmode_option_tgv),


    WALK("WALK"			                , R.color.journey_walk, 			R.drawable.mode_walk, 		    R.drawable.mode_walk_white, 		R.string.settingsjourney_activity_transportmode_option_walk),
    /**
     * Has no icons (-1), so an icon lookup with -1 returns UNKNOWN, declared earlier, not WAIT.
     */
    WAIT("WAIT"			                , R.color.journey_wait, 			-1, 		                -1, 								R.string.journeysynthesis_activity_legend_wait),

    BOAT("FERRY"			            , R.color.journey_boat, 			R.drawable.mode_boat, 		    R.drawable.mode_boat_white, 		R.string.settingsjourney_activity_transportmode_option_boat),
    AIR("AIR"			                , R.color.journey_air, 				R.drawable.mode_plane, 	    	R.drawable.mode_plane_white, 		R.string.settingsjourney_activity_transportmode_option_plane),
    TOD("TOD"			                , R.color.journey_tod, 				R.drawable.mode_tod, 	        R.drawable.mode_tod_white, 		    R.string.settingsjourney_activity_transportmode_option_tod),
    /**
     * Reuses the CAR colour but has its own icons.
     */
    CARPOOL("CAR_POOL"			        , R.color.journey_car, 				R.drawable.mode_car_pool, 	    R.drawable.mode_car_pool_white, 	R.string.settingsjourney_activity_transportmode_option_synox);

    private final String id;
    private final int color;
    private final int pic;
    private final int picWhite;
    private final int label;

    SectionType(String id, int color, int pic, int picWhite, int label) {
        this.id = id;
        this.color = color;
        this.pic = pic;
        this.picWhite = picWhite;
        this.label = label;
    }

    public String getId() {
        return id;
    }

    public int getColor() {
        return color;
    }

    public int getPic() {
        return pic;
    }

    public int getWhitePic() {
        return picWhite;
    }

    public int getLabel() {
        return label;
    }

    /**
     * Matches the identifier exactly and case-sensitively in declaration order. A null name
     * matches nothing and yields UNKNOWN.
     */
    public static SectionType fromName(String name) {
        for (SectionType type : values()) {
            if (type.id.equals(name)) {
                return type;
            }
        }
        return UNKNOWN;
    }

    /**
     * Scans in declaration order and returns the first constant whose map icon equals the given
     * id, so shared icons resolve to the earliest constant.
     */
    public static SectionType fromTransportModePicture(int transportMode_PictureID) {
        for (SectionType type : values()) {
            if (type.pic == transportMode_PictureID) {
                return type;
            }
        }
        return UNKNOWN;
    }
}

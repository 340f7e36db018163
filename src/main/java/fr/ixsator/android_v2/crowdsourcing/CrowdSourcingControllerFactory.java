package fr.ixsator.android_v2.crowdsourcing;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.json.parser.CrowdSourcingDataParser;

/**
 * Gives the working controller when crowd sourcing is enabled for the project
 * (R.bool.settings_crowd_sourcing_enable), else the inert one. A new controller per call.
 */
public class CrowdSourcingControllerFactory {

	private final Context context;

	public CrowdSourcingControllerFactory(Context context) {
		this.context = context;
	}

	public CrowdSourcingController createCrowdSourcingController(CrowdSourcingCallback callback) {
		if (context.getResources().getBoolean(R.bool.settings_crowd_sourcing_enable)) {
			return new CrowdSourcingControllerImpl(context, callback, new CrowdSourcingJsonMaker(), new CrowdSourcingDataParser());
		}
		return new CrowdSourcingControllerMock(callback);
	}
}

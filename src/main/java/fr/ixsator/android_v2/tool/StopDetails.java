/*
 * Builds a stop's dialog from two sources. The lines and directions read from the local database
 * fill the routes list at once. A stop-details web request then fills the accessibility and
 * amenities rows when its answer arrives. showDialog must run first, because it creates the dialog
 * and finds the views that showDetails and showLineHours use later. Both icon rows start hidden
 * and only become visible when the answer holds a value above 0. Tapping a route opens the
 * timetable screen, found by class name, with that line and direction, then dismisses the dialog.
 */
package fr.ixsator.android_v2.tool;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.LinesAdapter;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.ws.WsUrl;

/**
 * Details of a stop in a dialog (layout stop_details): name, city and transporter, the lines
 * and directions served (a tap opens their timetable) and the accessibility and amenities icons
 * given by the stop details web service.
 */
public class StopDetails
{
	private static final String TAG = StopDetails.class.getSimpleName();
	/**
	 * The timetable screen is resolved from this class name through Tools.createIntentByName; when
	 * that gives null, a tap on a route does nothing.
	 */
	private static final String HOUR_LINE_STOPS_ACTIVITY = "fr.ixsator.android_v2.hour.HourLineStopsActivity";

	private final Context context;
	private final oStop stop;
	/**
	 * Created by showDialog; the three views below are found in its layout there and filled later
	 * by showDetails.
	 */
	private Dialog dialog;
	private LinearLayout llAccessibility;
	private LinearLayout llAmenities;
	private TextView tvAmenitiesTitle;

	public StopDetails(Context context, oStop stop)
	{
		this.context = context;
		this.stop = stop;
	}

	public void showDialog()
	{
		dialog = new Dialog(context);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View view = LayoutInflater.from(context).inflate(R.layout.stop_details, null, false);
		dialog.setContentView(view);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);

		// The transport may be null; the subtitle is then the city alone, or empty when the stop
		// has no city. For example, city C and transport T give "C - T".
		oTransport transport = (oTransport) G.app.getDB().getTransport(stop.getTransportId());
		((TextView) view.findViewById(R.id.stop_details_tv_title)).setText(stop.getName());
		String subtitle = (stop.getCity() != null) ? stop.getCity().getName() : "";
		if (transport != null)
		{
			subtitle += " - " + transport.getName();
		}
		((TextView) view.findViewById(R.id.stop_details_tv_subtitle)).setText(subtitle);

		llAccessibility = (LinearLayout) view.findViewById(R.id.stop_details_ll_accessibility);
		llAmenities = (LinearLayout) view.findViewById(R.id.stop_details_ll_amenities);
		tvAmenitiesTitle = (TextView) view.findViewById(R.id.stop_details_tv_amenities_title);
		// These stay hidden until the details answer gives an icon to show, so a failed or empty
		// answer leaves no empty rows.
		llAccessibility.setVisibility(View.GONE);
		llAmenities.setVisibility(View.GONE);
		tvAmenitiesTitle.setVisibility(View.GONE);

		fillRoutes(view);

		// The answer comes after dialog.show(). onSuccess fills the icon rows of this dialog,
		// while onError only logs and leaves them hidden.
		new HttpAsync()
		{
			@Override
			public void onSuccess()
			{
				showDetails(response);
			}

			@Override
			public void onError()
			{
				Logger.getLogger().e(TAG, "Stop details not available", exception);
			}
		}.request(WsUrl.getStopDetails(stop.getId()));

		dialog.show();
	}

	private void fillRoutes(View view)
	{
		// listLineSens and lines are filled in the same order, so a tapped adapter position
		// indexes the matching line direction in listLineSens.
		final List<oLineSens> listLineSens = G.app.getDB().getAllLineSensForStopLogicalIdAsList(stop.getLogicalId());
		List<oLine> lines = new ArrayList<oLine>();
		for (oLineSens lineSens : listLineSens)
		{
			oLine line = lineSens.getLine();
			// The name is escaped for < and > before it is wrapped in bold and line-break tags, so
			// those characters cannot be read as markup. setName changes the oLine object that
			// came back from the database.
			String lineName = line.getName().replace("<", "&lt;").replace(">", "&gt;");
			line.setName("<b>" + lineName + "</b> <br/>" + context.getString(R.string.stop_details_Towards) + " " + lineSens.getName());
			lines.add(line);
		}
		ListView lvRoutes = (ListView) view.findViewById(R.id.stop_details_lv_routes);
		lvRoutes.setAdapter(new LinesAdapter(context, R.layout.line_display, lines));
		// With no routes, the title and list are hidden and the empty message is shown; the click
		// listener is still set but has no rows to serve.
		if (lines.isEmpty())
		{
			view.findViewById(R.id.stop_details_tv_routes_title).setVisibility(View.GONE);
			lvRoutes.setVisibility(View.GONE);
			view.findViewById(R.id.stop_details_tv_routes_empty).setVisibility(View.VISIBLE);
		}
		lvRoutes.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id)
			{
				showLineHours(listLineSens.get(position));
			}
		});
	}

	/**
	 * Opens the timetable of the line direction and closes the dialog.
	 */
	private void showLineHours(oLineSens lineSens)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("line_id", lineSens.getLineId());
		bundle.putInt("sens_id", lineSens.getSens());
		Intent intent = Tools.createIntentByName(context, HOUR_LINE_STOPS_ACTIVITY);
		if (intent == null)
		{
			return;
		}
		intent.putExtras(bundle);
		G.set("new_intent", null);
		// From an activity, the screen opens for a result with a slide animation. Any other
		// context needs the new-task flag to start an activity.
		if (context instanceof Activity)
		{
			((Activity) context).startActivityForResult(intent, 0);
			AnimationTool.leftTransitionAnimation((Activity) context);
		}
		else
		{
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}
		dialog.dismiss();
	}

	/**
	 * Answer {"StatusCode":200, "Data":[{"AccessibilityStatus":{"BlindAccess", "DeafAccess",
	 * "MentalIllnessAccess", "WheelChairAccess"}, "Amenities":[{"Key", "Value"}]}]}: a value
	 * above 0 shows its icon (1 = with assistance).
	 */
	private void showDetails(byte[] response)
	{
		// -1 means the answer gave no value. Only values above 0 show an icon, so 0 and -1 both
		// show nothing.
		int blind = -1, deaf = -1, mental = -1, wheelChair = -1;
		int shelter = -1, washroom = -1, bikeRack = -1, bench = -1;
		try
		{
			JSONObject answer = new JSONObject(new String(response));
			// A status other than 200, or a null Data, returns before any view is touched, so both
			// rows stay hidden.
			if (answer.getInt("StatusCode") != 200 || answer.isNull("Data"))
			{
				Logger.getLogger().d(TAG, "Stop details: status " + answer.optInt("StatusCode"));
				return;
			}
			JSONArray data = answer.getJSONArray("Data");
			for (int i = 0; i < data.length(); i++)
			{
				JSONObject item = data.getJSONObject(i);
				JSONObject access = item.optJSONObject("AccessibilityStatus");
				if (access != null)
				{
					// Each optInt falls back to the current value. With several Data items, a
					// later item without a field keeps the earlier value, while a field present in
					// a later item overrides it.
					blind = access.optInt("BlindAccess", blind);
					deaf = access.optInt("DeafAccess", deaf);
					mental = access.optInt("MentalIllnessAccess", mental);
					wheelChair = access.optInt("WheelChairAccess", wheelChair);
				}
				JSONArray amenities = item.optJSONArray("Amenities");
				for (int j = 0; amenities != null && j < amenities.length(); j++)
				{
					JSONObject amenity = amenities.getJSONObject(j);
					String key = amenity.optString("Key");
					// A missing or unreadable Value gives -1. Unknown keys are ignored, and a
					// repeated key keeps its last value.
					int value = amenity.optInt("Value", -1);
					if ("shelter".equals(key))
						shelter = value;
					else if ("washroom".equals(key))
						washroom = value;
					else if ("bike_rack".equals(key))
						bikeRack = value;
					else if ("bench".equals(key))
						bench = value;
				}
			}
		}
		catch (JSONException e)
		{
			Logger.getLogger().e(TAG, "Unreadable stop details", e);
			return;
		}

		// One LayoutParams, sized from the accessibility icon dimensions, is shared by every icon
		// of both rows.
		int size = context.getResources().getDimensionPixelSize(R.dimen.map_proximity_accessibility_icon_size);
		int margin = context.getResources().getDimensionPixelSize(R.dimen.map_proximity_accessibility_icon_margin);
		LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(size, size);
		imageParams.setMargins(margin, 0, margin, 0);

		// The label is added first so the icons follow it in the row. For example, blind 1 and
		// wheelChair 2 add the label, the accompanied blind icon and the plain wheelchair icon.
		if (blind > 0 || deaf > 0 || mental > 0 || wheelChair > 0)
		{
			TextView label = new TextView(context);
			label.setText(R.string.stop_details_accessibility);
			llAccessibility.addView(label);
			addIcon(llAccessibility, blind, R.drawable.access_accompanied_visually_challenged_user, R.drawable.access_visually_challenged_user, imageParams);
			addIcon(llAccessibility, deaf, R.drawable.access_accompanied_earing_impaired_user, R.drawable.access_hearing_impareid_user, imageParams);
			addIcon(llAccessibility, mental, R.drawable.access_accompanied_learning_impaired_user, R.drawable.access_learning_impaired_user, imageParams);
			addIcon(llAccessibility, wheelChair, R.drawable.access_accompanied_wheelchair_user, R.drawable.access_whellchair_user, imageParams);
			llAccessibility.setVisibility(View.VISIBLE);
		}
		if (shelter > 0 || washroom > 0 || bikeRack > 0 || bench > 0)
		{
			// Each amenity passes the same drawable twice, so a value of 1 and a value above 1
			// look the same.
			addIcon(llAmenities, shelter, R.drawable.amenities_bus_shelter, R.drawable.amenities_bus_shelter, imageParams);
			addIcon(llAmenities, washroom, R.drawable.amenities_toilets, R.drawable.amenities_toilets, imageParams);
			addIcon(llAmenities, bikeRack, R.drawable.amenities_cycle_park, R.drawable.amenities_cycle_park, imageParams);
			addIcon(llAmenities, bench, R.drawable.amenities_bench, R.drawable.amenities_bench, imageParams);
			tvAmenitiesTitle.setVisibility(View.VISIBLE);
			llAmenities.setVisibility(View.VISIBLE);
		}
	}

	private void addIcon(LinearLayout layout, int value, int assistedIcon, int icon, LinearLayout.LayoutParams params)
	{
		// A value of 1 picks the assisted icon and any value above 1 the plain one; 0 or below
		// adds nothing.
		if (value > 0)
		{
			ImageView image = new ImageView(context);
			image.setImageResource(value == 1 ? assistedIcon : icon);
			layout.addView(image, params);
		}
	}
}

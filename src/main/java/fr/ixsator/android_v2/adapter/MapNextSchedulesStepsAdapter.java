package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.map.entity.HoursEntity;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oStop;

import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The next steps of one vehicle journey, from the chosen stop on: a line of the "thermometer",
 * the departure time and the stop name. The first row, the chosen stop, is in bold.
 */
public class MapNextSchedulesStepsAdapter extends ArrayAdapter<HoursEntity>
{
	private static final Pattern TIME_PATTERN = Pattern.compile("(\\d{1,2}:\\d{2})");

	private final LayoutInflater inflater;
	private final int lineId;

	/**
	 * @param resource not used: the rows have their own layout
	 * @param lineId the line of the vehicle journey, named in the rows' descriptions
	 */
	public MapNextSchedulesStepsAdapter(Context context, int resource, ArrayList<HoursEntity> steps, int lineId)
	{
		super(context, resource, steps);
		this.inflater = LayoutInflater.from(context);
		this.lineId = lineId;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		View view = convertView != null ? convertView : inflater.inflate(R.layout.map_nextschedules_step_item, parent, false);
		ImageView ivThermometer = (ImageView) view.findViewById(R.id.map_nextschedules_step_iv_thermometer);
		TextView tvTime = (TextView) view.findViewById(R.id.map_nextschedules_step_tv_time);
		TextView tvStop = (TextView) view.findViewById(R.id.map_nextschedules_step_tv_stop);

		HoursEntity step = getItem(position);
		oStop stop = (oStop) G.app.getDB().getStop(step.getStopId());
		String stopName = stop == null ? "" : (stop.getLogicalName() != null ? stop.getLogicalName() : stop.getName());
		String time = formatTime(step.getBestDepartureTime());

		ivThermometer.setImageResource(position == 0 ? R.drawable.circle_thermometer_tobedone : R.drawable.line_thermometer_tobedone);
		tvTime.setText(time);
		// Times from real-time data are shown in the "predicted" colour.
		tvTime.setTextColor(getContext().getResources().getColor(step.isRealtime() ? R.color.text_hour_predicted : R.color.text));
		tvStop.setText(stopName);
		tvStop.setTypeface(null, position == 0 ? Typeface.BOLD : Typeface.NORMAL);

		oLine line = (oLine) G.app.getDB().getLine(lineId);
		view.setContentDescription((line != null ? line.getNumber() + ", " : "") + stopName + ", " + time);
		return view;
	}

	/** "HH:mm" taken from a time such as "2019-05-12T14:35:00"; empty when unknown. */
	private static String formatTime(String dateTime)
	{
		if (dateTime == null)
		{
			return "";
		}
		Matcher matcher = TIME_PATTERN.matcher(dateTime);
		return matcher.find() ? matcher.group(1) : dateTime;
	}
}

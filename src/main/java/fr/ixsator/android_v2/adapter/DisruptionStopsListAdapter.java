/*
 * Lists stops as one styled line each: the stop's logical name in the text colour and, when
 * present, its city in grey, both bold and small. Names are HTML-escaped before they are wrapped
 * in font tags and parsed by Html.fromHtml, so markup inside a name shows as plain text. A new row
 * is inflated on every call and convertView is never reused.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.object.oStop;

import java.util.List;

public class DisruptionStopsListAdapter extends BaseAdapter {
	private Context context;
	private List<oStop> stops;

	public DisruptionStopsListAdapter(Context context, List<oStop> stops) {
		this.context = context;
		this.stops = stops;
	}

	@Override
	public int getCount() {
		return stops.size();
	}

	@Override
	public oStop getItem(int position) {
		return stops.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Item ids are the stops' own ids, not their positions.
		return getItem(position).getId();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int stopColor = context.getResources().getColor(R.color.text);
		int cityColor = context.getResources().getColor(R.color.text_grey);
		String stopFontColorBeg = "<font color=\"" + stopColor + "\">";
		String cityFontColorBeg = "<font color=\"" + cityColor + "\">";
		String fontColorEnd = "</font>";
		String fontSizeBoldBeg = "<b><small>";
		String fontSizeBoldEnd = "</small></b>";

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		oStop stop = getItem(position);
		View view = inflater.inflate(R.layout.disruption__detail_list_line_send_item_stops_row, null);

		TextView stopText = (TextView) view.findViewById(R.id.disruption__detail_list_line_send_item_stops_row_tv);
		// String.valueOf turns a null name into the text null instead of failing. The city part,
		// with its leading space, is left out when the stop has no city.
		stopText.setText(Html.fromHtml(fontSizeBoldBeg + stopFontColorBeg + TextUtils.htmlEncode(String.valueOf(stop.getLogicalName())) + fontColorEnd + (stop.getCity() != null ? " " + cityFontColorBeg + TextUtils.htmlEncode(String.valueOf(stop.getCity().getName())) + fontColorEnd : "") + fontSizeBoldEnd));

		return view;
	}
}

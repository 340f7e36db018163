/*
 * Shows one row per oLine in the layout given at construction, which must contain the icon, number
 * and name ids used in getView. The icon comes from Picture for the line's transport mode id. The
 * number goes through LineMacaroonManager or is set as plain text, depending on a boolean
 * resource. The name is parsed by Html.fromHtml, and a null name becomes an empty text.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.tool.Picture;

import java.util.List;

/**
 * Line rows: transport mode icon, number (as a macaroon when
 * specific_project_line_macaroon_activated) and name, which may hold simple HTML.
 */
public class LinesAdapter extends ArrayAdapter<oLine>
{
	private final int layout;

	public LinesAdapter(Context context, int layout, List<oLine> lines)
	{
		super(context, layout, lines);
		this.layout = layout;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		// A recycled view is reused as is; a new one is inflated from the same layout that was
		// passed to the superclass.
		View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout, parent, false);
		oLine line = getItem(position);

		((ImageView) view.findViewById(R.id.line_display_iv_icon)).setImageResource(Picture.getPictureByTransportModeById(getContext(), line.getTransportModeId()));
		TextView tvNumber = (TextView) view.findViewById(R.id.line_display_tv_number);
		// The flag is read from resources for each row, so the branch depends only on the build's
		// resource value.
		if (getContext().getResources().getBoolean(R.bool.specific_project_line_macaroon_activated))
			LineMacaroonManager.loadLineMacaroonOnView(tvNumber, line);
		else
			tvNumber.setText(line.getNumber());
		((TextView) view.findViewById(R.id.line_display_tv_name)).setText(Html.fromHtml(line.getName() != null ? line.getName() : ""));
		return view;
	}
}

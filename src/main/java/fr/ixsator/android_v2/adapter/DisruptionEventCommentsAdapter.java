/*
 * Shows each disruption comment in the platform one-line row and puts the item's getComment() text
 * into it.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import fr.ixsator.android_v2.object.oDisruptionEventComment;

import java.util.List;

/**
 * One row per comment of a road disruption event, showing the comment text.
 */
public class DisruptionEventCommentsAdapter extends ArrayAdapter<oDisruptionEventComment> {

	public DisruptionEventCommentsAdapter(Context context, List<oDisruptionEventComment> comments) {
		super(context, android.R.layout.simple_list_item_1, android.R.id.text1, comments);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The superclass inflates or recycles the row and fills text1 with the item's toString(),
		// which the next line overwrites.
		View view = super.getView(position, convertView, parent);
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getComment());
		return view;
	}
}

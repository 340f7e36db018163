/*
 * Feeds the action bar spinner from a list of SpinnerNavItem and shows each item's title. The
 * closed spinner and its dropdown use two platform layouts, but both go through bindTitle, which
 * fills android.R.id.text1. The list reference is stored as given, so changes made to it by the
 * caller are what getCount and getItem see.
 */
package fr.ixsator.android_v2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import fr.ixsator.android_v2.tool.SpinnerNavItem;

import java.util.ArrayList;

/**
 * Entries of the action bar navigation list (the spinner switching between screens). The item id
 * of an entry is its position.
 */
public class ActionBarNavigationAdapter extends BaseAdapter
{
	private final LayoutInflater inflater;
	private final ArrayList<SpinnerNavItem> spinnerNavItems;

	public ActionBarNavigationAdapter(Context context, ArrayList<SpinnerNavItem> spinnerNavItems)
	{
		this.inflater = LayoutInflater.from(context);
		this.spinnerNavItems = spinnerNavItems;
	}

	@Override
	public int getCount()
	{
		return spinnerNavItems.size();
	}

	@Override
	public SpinnerNavItem getItem(int position)
	{
		return spinnerNavItems.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		return bindTitle(position, convertView, parent, android.R.layout.simple_spinner_item);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent)
	{
		return bindTitle(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
	}

	private View bindTitle(int position, View convertView, ViewGroup parent, int layout)
	{
		// A recycled view is reused without inflating; both platform layouts hold
		// android.R.id.text1, which is filled just after.
		View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
		((TextView) view.findViewById(android.R.id.text1)).setText(getItem(position).getTitle());
		return view;
	}
}

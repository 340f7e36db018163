/*
 * Base class for the list steps of the hours-by-line search. onCreate sets the layout and the
 * subclass title, registers the screen in G under its class name and takes the database before it
 * calls buildAdapter, so subclasses can use DB while building their rows. A tap passes only the
 * list position to onItemChosen, so each subclass must keep its own data list in the same order as
 * its adapter. openNext starts the next step, and when a step comes back with RESULT_OK the
 * application quits.
 */
package fr.ixsator.android_v2.hour;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.IntentUtils;

/**
 * A step of the "hours by line" search (department, city or line), as a list.
 */
public abstract class AHourLineChoiceActivity extends AppActivity
{
	protected SmartmovesDB DB;

	protected abstract int getTitleResId();

	protected abstract ListAdapter buildAdapter();

	protected abstract void onItemChosen(int position);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.hourline_choice_activity);
		setTitle(getTitleResId());
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		G.set(getClass().getName(), this);
		// DB must be set before buildAdapter runs below, because every subclass queries it there.
		DB = G.app.getDB();

		ListView listView = (ListView) findViewById(R.id.hourline_choice_activity_lv);
		// The empty view replaces the list whenever the adapter has no rows.
		listView.setEmptyView(findViewById(R.id.hourline_choice_activity_tv_empty));
		listView.setAdapter(buildAdapter());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				onItemChosen(position);
			}
		});
	}

	/**
	 * Opens the next step (flavour-aware, request code 0).
	 */
	protected void openNext(Class<?> target, Bundle extras)
	{
		IntentUtils.callExplicitIntentWithExtraBundle(this, target, extras);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// Clears the "new_intent" entry from G each time the screen returns to the front, as the
		// other hour screens do.
		G.del("new_intent");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A screen ended with RESULT_OK asks to quit the application.
		if (requestCode == 0 && resultCode == RESULT_OK)
			finishApp(false);
	}
}

/*
 * Base for the favourites lists. Subclasses supply the title, the favourites, how each row is
 * drawn and what a tap opens; this class owns the list, the adapter and the edit mode. onResume
 * reloads the adapter from loadFavorites and always leaves edit mode. getView binds each row; in
 * edit mode it shows a remove button whose listener comes from FavoriteclickListenerFactory with
 * the adapter, the row and the edit button. Row taps reach open only outside edit mode. open
 * starts the target with request code 0, and a RESULT_OK back from it finishes the application.
 */
package fr.ixsator.android_v2.favorites;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.object.oFavorite;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.AnimationTool;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of favourites of one kind, read again on every resume. A tap opens the favourite; the
 * edit button shows a remove button on each row, which asks for confirmation, slides the row out
 * and leaves the edit mode.
 */
public abstract class AFavoritesListActivity<T extends oFavorite> extends AFavoritesActivity
{
	/**
	 * Set in onCreate, so the subclass hooks that query it work only once onCreate has run.
	 */
	protected SmartmovesDB DB;
	private ArrayAdapter<T> adapter;
	private Button btnEdit;
	/**
	 * False at start and after every resume; read by getView and by the row click listener.
	 */
	private boolean editMode;

	/** Title of the screen. */
	protected abstract int getTitleResId();

	/** The favourites to list, in their order. */
	protected abstract List<T> loadFavorites();

	protected abstract String getTitle(T favorite);

	/**
	 * Rows without a subtitle show empty text; subclasses override this for a second line.
	 */
	protected String getSubtitle(T favorite)
	{
		return "";
	}

	/** Icon of a row, 0 for none. */
	protected abstract int getIcon(T favorite);

	/** Opens what the favourite stands for. */
	protected abstract void onFavoriteClicked(T favorite);

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.favorites_list_activity);
		setTitle(getTitleResId());
		if (getActionBar() != null)
			getActionBar().setDisplayHomeAsUpEnabled(true);
		G.set(getClass().getName(), this);
		DB = G.app.getDB();

		ListView listView = (ListView) findViewById(R.id.favorites_list_lv);
		listView.setEmptyView(findViewById(R.id.favorites_list_tv_empty));
		// The adapter starts empty; rows are filled in onResume.
		adapter = new ArrayAdapter<T>(this, R.layout.favorites_list_item, new ArrayList<T>())
		{
			@Override
			public View getView(int position, View convertView, ViewGroup parent)
			{
				View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(R.layout.favorites_list_item, parent, false);
				T favorite = getItem(position);
				ImageView icon = (ImageView) view.findViewById(R.id.favorites_list_item_iv_icon);
				int iconRes = AFavoritesListActivity.this.getIcon(favorite);
				// The icon is cleared when there is none; otherwise a recycled row would keep the
				// icon of the favourite it showed before.
				if (iconRes != 0)
					icon.setImageResource(iconRes);
				else
					icon.setImageDrawable(null);
				((TextView) view.findViewById(R.id.favorites_list_item_tv_title)).setText(Tools.removeMultipleWhiteSpaces(getTitle(favorite)));
				((TextView) view.findViewById(R.id.favorites_list_item_tv_subtitle)).setText(getSubtitle(favorite));
				View remove = view.findViewById(R.id.favorites_list_item_btn_remove);
				remove.setVisibility(editMode ? View.VISIBLE : View.GONE);
				// The button carries its current favourite as tag, reset on every bind like its
				// listener, so a recycled row refers to its new item.
				remove.setTag(favorite);
				remove.setOnClickListener(FavoriteclickListenerFactory.createUnfavoriteClickListener(AFavoritesListActivity.this, adapter, view, btnEdit));
				return view;
			}
		};
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// In edit mode a row tap does nothing, leaving the remove buttons as the only
				// action.
				if (!editMode)
					onFavoriteClicked(adapter.getItem(position));
			}
		});

		btnEdit = (Button) findViewById(R.id.favorites_list_btn_edit);
		btnEdit.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				setEditMode(!editMode);
			}
		});
	}

	private void setEditMode(boolean editMode)
	{
		this.editMode = editMode;
		btnEdit.setText(editMode ? R.string.favorites_list_done : R.string.favorites_list_edit);
		// Redraws the rows so that getView shows or hides each remove button.
		adapter.notifyDataSetChanged();
	}

	@Override
	public void onResume()
	{
		super.onResume();
		G.del("new_intent");
		// clear then addAll replaces every row with the current database state, picking up
		// favourites changed on other screens.
		adapter.clear();
		adapter.addAll(loadFavorites());
		// This also redraws the rows, so they are shown without remove buttons after each resume.
		setEditMode(false);
	}

	/**
	 * Opens a screen for the tapped favourite (request code 0).
	 */
	protected void open(Intent intent)
	{
		G.set("new_intent", null);
		// Request code 0 is the one that onActivityResult checks.
		startActivityForResult(intent, 0);
		AnimationTool.leftTransitionAnimation(this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// A screen ended with RESULT_OK asks to quit the application.
		if (requestCode == 0 && resultCode == RESULT_OK)
			finishApp(false);
	}
}

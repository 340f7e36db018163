/*
 * Adapts the applet list of an AppletsManager to a RecyclerView. A row's view type is the ordinal
 * of its applet's type. onCreateViewHolder maps that ordinal back to the registered holder class
 * and builds the holder by reflection, so every type shown must be registered first. Binding
 * pushes the applet into the holder and sets listeners that look the applet up again when the
 * event fires. As a change listener of the manager, the adapter turns insertions, deletions and
 * changes into matching item notifications, and turns a move into a full rebind.
 */
package fr.ixsator.android_v2.applet.panel;

import android.content.Context;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import fr.ixsator.android_v2.applet.data.AppletsManager;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.panel.action.AppletAction;
import fr.ixsator.android_v2.applet.panel.action.AppletActionsSet;
import fr.ixsator.android_v2.applet.panel.viewholder.BaseViewHolder;
import fr.ixsator.android_v2.log.Logger;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Shows the applets of an AppletsManager, one row per applet, with the view holder class
 * registered for its type (built through its (Context, ViewGroup) constructor). A click goes to
 * the clicks manager (if any); a long click offers the applet's actions (custom data
 * "actionsSetKey") for its situation (custom data "panelSituation", any when absent).
 */
public class AppletsPanelAdapter extends RecyclerView.Adapter<BaseViewHolder> implements AppletsManager.ChangeListener {

	private static final String TAG = AppletsPanelAdapter.class.getSimpleName();

	private final Context context;
	private final AppletsManager appletsManager;
	private final AppletClicksManager clicksManager;
	/**
	 * Filled by registerHolderImplementation; a type missing here makes onCreateViewHolder throw
	 * as soon as a row of that type appears.
	 */
	private final Map<IApplet.Type, Class<? extends BaseViewHolder>> holderClasses = new HashMap<IApplet.Type, Class<? extends BaseViewHolder>>();

	public AppletsPanelAdapter(Context context, AppletsManager appletsManager, AppletClicksManager clicksManager) {
		this.context = context;
		this.appletsManager = appletsManager;
		this.clicksManager = clicksManager;
		appletsManager.addChangeListener(this);
	}

	public void registerHolderImplementation(IApplet.Type type, Class holderClass) {
		// The cast is unchecked. A class that is not a BaseViewHolder, or that lacks a public
		// (Context, ViewGroup) constructor, fails only when a row of that type is first created.
		holderClasses.put(type, (Class<? extends BaseViewHolder>) holderClass);
	}

	@Override
	public int getItemViewType(int position) {
		return appletsManager.getApplet(position).getType().ordinal();
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// Reverses getItemViewType: the ordinal indexes values(), so ordinal 2 gives the third
		// declared type.
		IApplet.Type type = IApplet.Type.values()[viewType];
		Class<? extends BaseViewHolder> holderClass = holderClasses.get(type);
		if (holderClass == null)
			throw new IllegalStateException("No view holder registered for " + type);
		try {
			// Any reflection failure, including an exception thrown by the holder's own
			// constructor, is rethrown as IllegalStateException with the cause kept.
			return holderClass.getConstructor(Context.class, ViewGroup.class).newInstance(context, parent);
		} catch (Exception e) {
			throw new IllegalStateException("Cannot build " + holderClass.getName(), e);
		}
	}

	@Override
	public void onBindViewHolder(final BaseViewHolder holder, int position) {
		holder.update(appletsManager.getApplet(position));
		holder.itemView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The position is read when the click happens, not captured at bind time, because
				// insertions and removals shift rows without rebinding them.
				IApplet applet = appletAt(holder);
				if (applet != null && clicksManager != null)
					clicksManager.onAppletClicked(applet);
			}
		});
		holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				IApplet applet = appletAt(holder);
				// Returns false when the holder has no position or the applet has no action,
				// leaving the long click unconsumed.
				return applet != null && showActions(v, applet);
			}
		});
	}

	private IApplet appletAt(BaseViewHolder holder) {
		int position = holder.getAdapterPosition();
		// NO_POSITION means the holder currently has no adapter position, as after its removal;
		// the event is then dropped.
		return position == RecyclerView.NO_POSITION ? null : appletsManager.getApplet(position);
	}

	/**
	 * Pops the applet's actions up under the row; false when it has none.
	 */
	private boolean showActions(View anchor, final IApplet applet) {
		Object set = applet.getCustomData().get(AppletActionsSet.CUSTOM_DATA_KEY);
		if (!(set instanceof AppletActionsSet))
			return false;
		Object situation = applet.getCustomData().get(AppletPanelSituation.CUSTOM_DATA_KEY);
		// Without an Integer situation, the ANY value 15 is passed, which has the bits of all four
		// positions set.
		final List<AppletAction> actions = ((AppletActionsSet) set).getActionsFor(situation instanceof Integer
				? (Integer) situation : AppletPanelSituation.PositionInSection.ANY.getValue());
		if (actions.isEmpty())
			return false;

		PopupMenu popup = new PopupMenu(context, anchor);
		for (int i = 0; i < actions.size(); i++) {
			// Each item's id is its index in actions, which the menu listener uses to find the
			// action again; the group is 0 and the order follows the list.
			popup.getMenu().add(0, i, i, actions.get(i).getTextResId()).setIcon(actions.get(i).getIconResId());
		}
		popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				actions.get(item.getItemId()).run(applet);
				return true;
			}
		});
		popup.show();
		return true;
	}

	@Override
	public int getItemCount() {
		return appletsManager.getAppletsCount();
	}

	@Override
	public DataPosition dataPosition() {
		return DataPosition.Consumer;
	}

	@Override
	public void onAppletInsertion(AppletsManager appletsManager, IApplet applet, int position) {
		notifyItemInserted(position);
	}

	@Override
	public void onAppletDeletion(AppletsManager appletsManager, IApplet applet, int position) {
		notifyItemRemoved(position);
	}

	@Override
	public void onAppletChange(AppletsManager appletsManager, IApplet applet, int position) {
		notifyItemChanged(position);
	}

	@Override
	public void onAppletMove(AppletsManager appletsManager, IApplet applet, int curPosition, int newPosition) {
		// A sort reports each moved applet once, from its old to its final index, on a list
		// already reordered: the rows are rebound rather than moved one by one.
		Logger.getLogger().d(TAG, "Applet moved from " + curPosition + " to " + newPosition);
		notifyDataSetChanged();
	}
}

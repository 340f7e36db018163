package fr.ixsator.android_v2.applet.panel;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.adapter.HeaderFooterRecyclerViewAdapter;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.AppletTypeFactory;
import fr.ixsator.android_v2.applet.data.AppletsManager;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitSignature;
import fr.ixsator.android_v2.applet.panel.action.AppletAction;
import fr.ixsator.android_v2.applet.panel.action.AppletActionsSet;
import fr.ixsator.android_v2.applet.panel.clickprocessor.IAppletClickProcessor;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oPinedFavorite;
import fr.ixsator.android_v2.tool.Tools;

import java.util.List;

/**
 * The home screen panel: a "MyFavorites" section (pinned favourites) then an "AroundYou" section
 * (what is near the user), shown in a RecyclerView with a footer slot. A long click on an applet
 * offers: in "MyFavorites", move up, move down and remove; in "AroundYou", pin to the favourites.
 */
public class DefaultAppletsPanel extends BaseAppletsPanel {

	public static final String MY_FAVORITES_SECTION_ID = "MyFavorites";
	public static final String AROUND_YOU_SECTION_ID = "AroundYou";

	/** Time given to a batch of checks (checkPTTransitApplet), ms. */
	private static final long CHECK_TIMEOUT_MS = 2000;

	private final HeaderFooterRecyclerViewAdapter headerFooterAdapter;
	private final AppletActionsSet myFavoritesActions;
	private final AppletActionsSet aroundYouActions;
	private long checkDeadline;

	public DefaultAppletsPanel(Activity activity, AppletsManager appletsManager, RecyclerView recyclerView,
			List<IAppletClickProcessor> clickProcessors, List<Pair<IApplet.Type, Class>> viewHolders) {
		super(appletsManager);

		AppletClicksManager clicksManager = new AppletClicksManager(activity);
		for (IAppletClickProcessor processor : clickProcessors)
			clicksManager.registerClickProcessor(processor);

		AppletsPanelAdapter adapter = new AppletsPanelAdapter(activity, appletsManager, clicksManager);
		for (Pair<IApplet.Type, Class> viewHolder : viewHolders)
			adapter.registerHolderImplementation(viewHolder.first, viewHolder.second);
		headerFooterAdapter = new HeaderFooterRecyclerViewAdapter(adapter);

		recyclerView.setLayoutManager(new LinearLayoutManager(activity));
		recyclerView.setAdapter(headerFooterAdapter);
		recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(20));

		myFavoritesActions = new AppletActionsSet(3,
				new AppletAction(0, R.string.appletaction_move_up, new AppletAction.Runnable() {
					@Override
					public void run(IApplet applet) {
						DefaultAppletsPanel.this.appletsManager.moveApplet(applet.getPosition(), applet.getPosition() - 1);
					}
				}, AppletPanelSituation.PositionInSection.MIDDLE.getValue() | AppletPanelSituation.PositionInSection.LAST.getValue()),
				new AppletAction(0, R.string.appletaction_move_down, new AppletAction.Runnable() {
					@Override
					public void run(IApplet applet) {
						DefaultAppletsPanel.this.appletsManager.moveApplet(applet.getPosition(), applet.getPosition() + 1);
					}
				}, AppletPanelSituation.PositionInSection.FIRST.getValue() | AppletPanelSituation.PositionInSection.MIDDLE.getValue()),
				new AppletAction(0, R.string.appletaction_remove_from_favorites, new AppletAction.Runnable() {
					@Override
					public void run(IApplet applet) {
						DefaultAppletsPanel.this.appletsManager.removeApplet(applet.getPosition());
					}
				}, AppletPanelSituation.PositionInSection.ANY.getValue()));
		aroundYouActions = new AppletActionsSet(1,
				new AppletAction(R.drawable.ic_action_favorite, R.string.appletaction_add_to_favorites, new AppletAction.Runnable() {
					@Override
					public void run(IApplet applet) {
						pinApplet(applet);
					}
				}, AppletPanelSituation.PositionInSection.ANY.getValue()));

		addSection(MY_FAVORITES_SECTION_ID, R.string.applets_panel_section_my_favorites);
		addSection(AROUND_YOU_SECTION_ID, R.string.applets_panel_section_around_you);
	}

	public HeaderFooterRecyclerViewAdapter getHeaderFooterAdapter() {
		return headerFooterAdapter;
	}

	@Override
	protected void onSectionInsertion(Section section, IApplet applet) {
		applet.getCustomData().put(AppletActionsSet.CUSTOM_DATA_KEY,
				MY_FAVORITES_SECTION_ID.equals(section.getId()) ? myFavoritesActions : aroundYouActions);
	}

	/**
	 * Copies an applet of "AroundYou" at the top of "MyFavorites" (which stores the pin), unless
	 * it is already there.
	 */
	private void pinApplet(IApplet applet) {
		Section favorites = getSection(MY_FAVORITES_SECTION_ID);
		if (favorites.indexOfApplet(applet.getSignature()) != -1) {
			Tools.showCroutonInCurrentActivity(R.string.favorite_already_pined, Style.INFO, 1000);
			return;
		}
		int type = applet.getType().getId();
		oPinedFavorite pin = new oPinedFavorite();
		pin.setPinedFavoriteType(type);
		pin.setPinedFavoriteTrippointid(AppletTypeFactory.getFavoriteIdFrom(type, applet));
		if (applet.getSignature() instanceof PTTransitSignature) {
			pin.setPinedFavoriteLineid(((PTTransitSignature) applet.getSignature()).getLineId());
			pin.setPinedFavoriteSensid(((PTTransitSignature) applet.getSignature()).getDirectionId());
		}
		IApplet copy = AppletTypeFactory.createAppletFrom(type, pin);
		if (copy != null) {
			favorites.insertApplet(copy, 1, true);
			Tools.showCroutonInCurrentActivity(R.string.favorite_pined_well_added, Style.INFO, 1000);
		}
	}

	/**
	 * Starts the time given to the next batch of checkPTTransitApplet calls.
	 */
	public void initTimeouts() {
		checkDeadline = System.currentTimeMillis() + CHECK_TIMEOUT_MS;
	}

	/**
	 * Adds a PTTransit applet found around the user to checkedApplets unless it already stands in
	 * "MyFavorites" or its stop is the last one of its line direction (no departure there). Once
	 * the batch time is over, applets are added unchecked.
	 */
	public void checkPTTransitApplet(IApplet applet, List<IApplet> checkedApplets) {
		if (System.currentTimeMillis() < checkDeadline) {
			if (getSection(MY_FAVORITES_SECTION_ID).indexOfApplet(applet.getSignature()) != -1)
				return;
			PTTransitSignature signature = (PTTransitSignature) applet.getSignature();
			for (oLineStop lineStop : G.app.getDB().getLineStopsForStop(signature.getStopId())) {
				if (lineStop.getLineId() == signature.getLineId() && lineStop.getDirection() == signature.getDirectionId() && lineStop.getFirst() >= 2)
					return;
			}
		}
		checkedApplets.add(applet);
	}

	/**
	 * Fetches again the data of the pinned favourites.
	 */
	public void refreshMyFavoritesSection() {
		getSection(MY_FAVORITES_SECTION_ID).refreshData();
	}

	/**
	 * Replaces the applets of "AroundYou" by the given ones and fetches their data.
	 */
	public void refreshAroundYouSection(List<IApplet> applets) {
		Section section = getSection(AROUND_YOU_SECTION_ID);
		section.clear();
		section.startBulkInsertions();
		for (int i = 0; i < applets.size(); i++)
			section.insertApplet(applets.get(i), i + 1, true);
		section.commitBulkInsertions(true);
	}
}

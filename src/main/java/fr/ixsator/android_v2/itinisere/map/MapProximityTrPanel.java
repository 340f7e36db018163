/*
 * Lists the transit lines that serve stops near the user, as applets under one header. setup must
 * run first: it creates the AppletsManager with PTTransit and header data providers, wires the
 * RecyclerView adapter and click processing, and adds the header. Each onFetchedPOIs call from the
 * POI fetcher replaces all applets. It adds the header again, then, for each stop, one applet per
 * line and direction found in the local database, sorted by line number and direction, each with
 * an add-to-favorites action. The sort, the listing and the favorite action share the same
 * database handle.
 */
package fr.ixsator.android_v2.itinisere.map;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import de.keyboardsurfer.android.widget.crouton.Style;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.AppletsManager;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.IAppletDataProvider;
import fr.ixsator.android_v2.applet.data.header.HeaderApplet;
import fr.ixsator.android_v2.applet.data.header.HeaderDataProvider;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitDataProvider;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitSignature;
import fr.ixsator.android_v2.applet.panel.AppletClicksManager;
import fr.ixsator.android_v2.applet.panel.AppletPanelSituation;
import fr.ixsator.android_v2.applet.panel.AppletsPanelAdapter;
import fr.ixsator.android_v2.applet.panel.VerticalSpaceItemDecoration;
import fr.ixsator.android_v2.applet.panel.action.AppletAction;
import fr.ixsator.android_v2.applet.panel.action.AppletActionsSet;
import fr.ixsator.android_v2.applet.panel.clickprocessor.NextSchedulesMapOpenerClickProcessor;
import fr.ixsator.android_v2.applet.panel.viewholder.HeaderViewHolder;
import fr.ixsator.android_v2.applet.panel.viewholder.PTTransitViewHolder;
import fr.ixsator.android_v2.itinisere.R;
import fr.ixsator.android_v2.map.geoloc.IPOIsFetcher;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Draw the section of the map screen listing the public transit metadata next to user
 */
public class MapProximityTrPanel implements IPOIsFetcher.Listener<oStop> {

	private final Context context;
	private AppletsManager appletsManager;
	private RecyclerView recyclerView;
	/**
	 * Taken from the app once at construction; used for line lookups, for the line-stops of a stop
	 * and for favorites.
	 */
	private SmartmovesDB DB;

	/**
	 * Stores only the context and the database; setup must run before onFetchedPOIs or
	 * scrollToTop, which use appletsManager and recyclerView.
	 */
	MapProximityTrPanel(Context context) {
		this.context = context;
		DB = G.app.getDB();
	}

	void setup(RecyclerView recyclerView) {
		this.recyclerView = recyclerView;

		// instanciate the applet manager which will handle the task of obtaining data
		appletsManager = new AppletsManager();
		// prepare the data providers for each applet type because obtaining data can not be done by the applet itself
		IAppletDataProvider dp;
		dp = new PTTransitDataProvider(appletsManager);
		appletsManager.registerDataProvider(dp.targetAppletType(), dp);
		dp = new HeaderDataProvider(appletsManager);
		appletsManager.registerDataProvider(dp.targetAppletType(), dp);

		// initiating the recycler view
		AppletClicksManager clikManager = new AppletClicksManager(context);
		// Registered so that clicks on applets reach NextSchedulesMapOpenerClickProcessor.
		clikManager.registerClickProcessor(new NextSchedulesMapOpenerClickProcessor());
		AppletsPanelAdapter recyclerViewAdapter = new AppletsPanelAdapter(context, appletsManager, clikManager);
		recyclerViewAdapter.registerHolderImplementation(IApplet.Type.PTTRANSIT, PTTransitViewHolder.class);
		recyclerViewAdapter.registerHolderImplementation(IApplet.Type.HEADER, HeaderViewHolder.class);
		// This manager only turns off predictive item animations; scrolling stays available, which
		// scrollToTop relies on.
		NpaLinearLayoutManager layoutManager = new NpaLinearLayoutManager(context);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setHasFixedSize(true);
		recyclerView.setAdapter(recyclerViewAdapter);
		recyclerView.addItemDecoration(new VerticalSpaceItemDecoration(20));

		addHeader();
	}

	private void addHeader() {
		// Called at setup and again after every clear, so the header is added before any transit
		// applet.
		appletsManager.addApplet(new HeaderApplet(R.string.mapproximity_activity_next_schedules), true);
	}

	/**
	 * Sorts in place by line number as text, then by direction id. Because numbers compare as
	 * text, "10" sorts before "2", and a missing number counts as "". If either line is missing
	 * from the database, the pair compares as 0 and keeps its order, since Collections.sort is
	 * stable. The casts expect a PTTransitSignature on every applet, which holds for the lists
	 * built in onFetchedPOIs.
	 */
	private void sortApplets(List<IApplet> applets) {
		Collections.sort(applets, new Comparator<IApplet>() {
			@Override
			public int compare(IApplet lhs, IApplet rhs) {
				PTTransitSignature ls = (PTTransitSignature)lhs.getSignature();
				PTTransitSignature rs = (PTTransitSignature)rhs.getSignature();

				int diff = 0;
				oLine ll = DB.getLine(ls.getLineId());
				oLine rl = DB.getLine(rs.getLineId());
				if (ll != null && rl != null) {
					diff = (ll.getNumber() != null ? ll.getNumber() : "").compareTo((rl.getNumber() != null ? rl.getNumber() : ""));

					if (diff == 0) {
						//On départage par le sens
						diff = ls.getDirectionId() - rs.getDirectionId();
					}
				}

				return diff;
			}
		});
	}

	/**
	 * Each fetch rebuilds the panel from scratch. The insertions sit between startBulkInsertions
	 * and commitBulkInsertions, so they are committed together at the end.
	 */
	@Override
	public void onFetchedPOIs(List<oStop> stops) {
		//Clear the list
		appletsManager.clearApplets();
		addHeader();

		appletsManager.startBulkInsertions();
		// Sorting happens within each stop only; stops keep the order the fetcher gave. A stop
		// with no line-stops adds nothing.
		for(final oStop stop : stops) {
			List<IApplet> applets = new ArrayList<>();
			List<oLineStop> linesStops = DB.getLineStopsForStop(stop.getId());
			for(oLineStop lineStop : linesStops) {
				IApplet applet = new PTTransitApplet(stop.getId(), lineStop.getLineId(), lineStop.getDirection());
				//Custom data, for panelsituation, actions...
				applet.getCustomData().put("panelSituation", 15);
				applet.getCustomData().put("actionsSetKey", new AppletActionsSet(3,
						new AppletAction(R.drawable.ic_action_favorite, R.string.appletaction_add_to_favorites, new AppletAction.Runnable() {
							@Override
							public void run(IApplet applet) {
								// The existing-favorite check uses only the stop id, so once any
								// line of this stop is a favorite, the other lines of the same
								// stop get the already-pinned message instead.
								oFavoritePtTransit favoritePtTransit = DB.getPublicTransitFavorite(stop.getId());
								if (favoritePtTransit == null) {
									favoritePtTransit = createPtTransitFavorite(applet);
									if (favoritePtTransit != null) {
										// Reached only when the database insert in
										// createPtTransitFavorite returned a positive value.
										favoritePtTransit.insertFavoriteWithToast(context, DB);
									}
								} else {
									// Otherwise an info crouton tells the user the favorite is
									// already pinned.
									Tools.showCroutonInCurrentActivity(R.string.favorite_already_pined, Style.INFO,1000);
								}
							}
						}, AppletPanelSituation.PositionInSection.ANY.getValue()))
				);
				applets.add(applet);
			}
			//Sort by linename/direction and add
			sortApplets(applets);
			appletsManager.addApplets(applets, false);
		}
		//Commit all the added applets
		appletsManager.commitBulkInsertions(true);
	}

	void scrollToTop() {
		// Needs setup to have run; position 0 holds the header applet.
		recyclerView.scrollToPosition(0);
	}

	/**
	 * Convert the pt favorite into an object of type oFavoritePtTransit and update the DB data
	* */
	private oFavoritePtTransit createPtTransitFavorite(IApplet applet) {
		PTTransitApplet ptTransitApplet = ((PTTransitApplet)applet);
		PTTransitSignature ptTransitSignature = ptTransitApplet.getSignature();
		// The signature's stop id becomes the favorite id, and the favorite records stop, line and
		// direction.
		int favoriteId = ptTransitSignature.getStopId(); // in this applet there is only on stop displayed
		int lineId = ptTransitSignature.getLineId();
		int directionId = ptTransitSignature.getDirectionId();
		oFavoritePtTransit favoritePtTransit = new oFavoritePtTransit(favoriteId, lineId, directionId);
		// A positive value from the insert counts as success; zero or a negative value yields
		// null, so the caller shows nothing.
		if (DB.insertPublicTransitFavorite(favoritePtTransit) > 0) {
			return favoritePtTransit;
		} else {
			return null;
		}
	}

	/**
	 * Linear layout manager without predictive item animations.
	 */
	private static class NpaLinearLayoutManager extends LinearLayoutManager {

		public NpaLinearLayoutManager(Context context) {
			super(context);
		}

		public NpaLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
			super(context, orientation, reverseLayout);
		}

		public NpaLinearLayoutManager(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
			super(context, attrs, defStyleAttr, defStyleRes);
		}

		@Override
		public boolean supportsPredictiveItemAnimations() {
			return false;
		}
	}
}

/*
 * Keeps the database rows of pinned favorites in step with the applets of the panel section
 * "MyFavorites". The constructor registers the helper with the AppletsManager. Insertion, deletion
 * and move events then add a row, delete one and renumber the rest, or swap a position with a
 * neighbour. Applets with a PTTransitSignature are matched by stop, line and direction, and all
 * others by favorite id and type id. refreshAppletPosition works in the other direction,
 * rebuilding the section's applets from the rows ordered by position.
 */
package fr.ixsator.android_v2.favorites;

import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.applet.data.AppletTypeFactory;
import fr.ixsator.android_v2.applet.data.AppletsManager;
import fr.ixsator.android_v2.applet.data.IApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitApplet;
import fr.ixsator.android_v2.applet.data.pttransit.PTTransitSignature;
import fr.ixsator.android_v2.applet.panel.BaseAppletsPanel;
import fr.ixsator.android_v2.applet.panel.DefaultAppletsPanel;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oFavoritePtTransit;
import fr.ixsator.android_v2.object.oPinedFavorite;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;

import java.util.ArrayList;
import java.util.List;

public class PinedFavoritePositionHelperImpl implements PinedFavoritePositionHelper,AppletsManager.ChangeListener {
	
	private static final String TAG = PinedFavoritePositionHelperImpl.class.getSimpleName();
	/**
	 * Cached copy of the ordered rows; it is refilled only on deletion and refresh, and it is
	 * empty until one of those runs.
	 */
	private List<oPinedFavorite> pinedFavorites = new ArrayList<oPinedFavorite>();
	private final DefaultAppletsPanel appletsPanel;
	private final SmartmovesDB smartmovesDB;
	private AppletsManager appletsManager;
	private static final int ALTER_CURSOR_POSITION_ = 1;
	
	public PinedFavoritePositionHelperImpl(DefaultAppletsPanel appletsPanel,AppletsManager appletsManager) {
		this.appletsPanel = appletsPanel;
		this.smartmovesDB = G.app.getDB();
		this.appletsManager = appletsManager;
		// Registration happens in the constructor, so each new instance starts getting events at
		// once.
		appletsManager.addChangeListener(this);
	}

	@Override
	public void updatePositionList() {
		for (int i = 0; i < pinedFavorites.size(); i++) {
			pinedFavorites.get(i).setPinedFavoritePosition(i+1);
			smartmovesDB.updatePinedFavorite(pinedFavorites.get(i));
		}
	}
	
	@Override
	public void onAppletChange(AppletsManager appletsManager,
			IApplet applet, int position) {

	}

	@Override
	public AppletsManager.ChangeListener.DataPosition dataPosition() {
		return AppletsManager.ChangeListener.DataPosition.Consumer;
	}

	@Override
	public void onAppletInsertion(AppletsManager appletsManager,
			IApplet applet, int position) {
		
		// Applets outside "MyFavorites", or with no section id, are ignored.
		String sectionId = (String) applet.getCustomData().get("panelSectionId");
		Logger.getLogger().d(TAG, "sectionid : " + sectionId);
		if (sectionId != null && sectionId.equals("MyFavorites")) {
			 oPinedFavorite insertedPinedFavorite = getPinedFavoriteBy(applet);
			
			if (insertedPinedFavorite == null) {
				int type = applet.getType().getId();
				// For type 1003 the applet is cast to PTTransitApplet and a public-transit
				// favorite is stored before the pinned row.
				if(type == 1003) {	
					createPtTransitFavorite(applet);
				}
				
				// A public-transit pinned row is built from the signature's stop, line and
				// direction and then given its type; any other row gets its type and the id
				// derived by AppletTypeFactory.
				if(applet.getSignature() instanceof PTTransitSignature){
					insertedPinedFavorite =  getPinedFavorite(applet);
					insertedPinedFavorite.setPinedFavoriteType(applet.getType().getId());
				} else {
				
					insertedPinedFavorite = createPinedFavorite(type, applet);
				} 
				
				smartmovesDB.insertPinedFavorite(insertedPinedFavorite);
			} else {
				// The row is already stored, so nothing is inserted twice.
				Logger.getLogger().d(TAG, "Le favoris inséré existe déjà en base");
			}
		}
	}
	
	/**
	 * Methode qui permet de supprimer le favoris en base lors de la suppression de l'applet
	 */
	@Override
	public void onAppletDeletion(AppletsManager appletsManager, IApplet applet,
			int position) {
		String sectionId = (String) applet.getCustomData().get("panelSectionId");
		
		if (sectionId != null && sectionId.equals("MyFavorites")) {

			// The row is looked up with the same key rules as on insertion, so a row stored under
			// one key can only be removed under that key.
			oPinedFavorite removedPinedFavorite = getPinedFavoriteBy(applet);
			
			if (removedPinedFavorite != null) {				
				if(applet.getSignature() instanceof PTTransitSignature){
					smartmovesDB.removePinedFavoritePTTransit(removedPinedFavorite);
				} else {
					smartmovesDB.removePinedFavorite(removedPinedFavorite);					
				}
				// Reloading and renumbering closes the gap, so stored positions 1, 2, 4 become 1,
				// 2, 3 after the row at 3 is removed.
				pinedFavorites.clear();
				pinedFavorites = getPinedFavorites();
				updatePositionList();
			}  else {
				Logger.getLogger().d(TAG, "Il y a un pb de favoris en base, introuvable");
			}
		}		
	}
	
	/**
	 * Public-transit applets are matched on the stop, line and direction triple; all others on
	 * favorite id and type. Returns null when no row matches.
	 */
	private oPinedFavorite getPinedFavoriteBy(IApplet applet) {
		 int type = applet.getType().getId();
		 oPinedFavorite pinedFavorite;
		 int favoriteId = AppletTypeFactory.getFavoriteIdFrom(type, applet);
		 
		 if(applet.getSignature() instanceof PTTransitSignature){
				oPinedFavorite pinedFavoriteApplet =  getPinedFavorite(applet);
				// A throwaway pinned favorite is built from the signature only to carry the three
				// keys into the query.
				pinedFavorite = smartmovesDB.getPinedFavoriteForPTTransit(pinedFavoriteApplet.getPinedFavoriteTrippointid(),pinedFavoriteApplet.getPinedFavoriteLineid(),pinedFavoriteApplet.getPinedFavoriteSensid());					
			}  else {
				pinedFavorite = smartmovesDB.getPinedFavoriteByType(favoriteId, type);
			}	
		return pinedFavorite;
	}
	
	private void createPtTransitFavorite(IApplet applet){
		PTTransitApplet ptTransitApplet = (PTTransitApplet) applet;
		PTTransitSignature ptTransitSignature = (PTTransitSignature)ptTransitApplet.getSignature();
		int favoriteId = ptTransitSignature.getStopId();
		int lineId = ptTransitSignature.getLineId();
		int directionId = ptTransitSignature.getDirectionId();
		
		oFavoritePtTransit favoritePtTransit = new oFavoritePtTransit(favoriteId, lineId, directionId);
		smartmovesDB.insertPublicTransitFavorite(favoritePtTransit);
	}
	
	/**
	 * The new row has a type and a trippoint id but no position set here.
	 */
	private oPinedFavorite createPinedFavorite(int type, IApplet applet) {
		oPinedFavorite insertedPinedFavorite = new oPinedFavorite();
		insertedPinedFavorite.setPinedFavoriteType(type);
		insertedPinedFavorite.setPinedFavoriteTrippointid(AppletTypeFactory.getFavoriteIdFrom(type, applet));				
		return insertedPinedFavorite;
	}
	
	/**
	 * The cast needs the applet's signature to be a PTTransitSignature; callers check this first.
	 */
	private oPinedFavorite getPinedFavorite(IApplet applet){
		
		PTTransitSignature ptTransitSignature = (PTTransitSignature)applet.getSignature();	
		oPinedFavorite pinedFavorite = new oPinedFavorite();
		pinedFavorite.setPinedFavoriteTrippointid(ptTransitSignature.getStopId());
		pinedFavorite.setPinedFavoriteLineid(ptTransitSignature.getLineId());
		pinedFavorite.setPinedFavoriteSensid(ptTransitSignature.getDirectionId());
		return pinedFavorite;
	}

	@Override
	public void onAppletMove(AppletsManager appletsManager,
			IApplet applet, int prevPosition, int newPosition) {
		String sectionId = (String) applet.getCustomData().get("panelSectionId");
		if (sectionId != null && sectionId.equals("MyFavorites")) {
			oPinedFavorite movedPinedFavorite = getPinedFavoriteBy(applet);

			// An applet with no stored row is inserted as on insertion, and its position is left
			// unchanged.
			if (movedPinedFavorite == null) {
				int type = applet.getType().getId();
				if (applet.getSignature() instanceof PTTransitSignature) {
					movedPinedFavorite = getPinedFavorite(applet);
					movedPinedFavorite.setPinedFavoriteType(type);
				} else {
					movedPinedFavorite = createPinedFavorite(type, applet);
				}
				smartmovesDB.insertPinedFavorite(movedPinedFavorite);
			}
			else {
				// The moved row and the row at the next stored position swap numbers. Example:
				// with stored position 3 and prevPosition 5, newPosition 2, the moved row gets 4
				// and the row at 4 gets 3. Only the stored position is used, so a jump of several
				// places still moves by one step.
				int idPosition = movedPinedFavorite.getPinedFavoritePosition();
				oPinedFavorite switchedPinedFavorite = null;
				if (prevPosition > newPosition) {
					movedPinedFavorite.setPinedFavoritePosition(idPosition + 1);
					switchedPinedFavorite = smartmovesDB.getPinedFavoriteByPosition(idPosition + 1);
					if (switchedPinedFavorite != null) {
						switchedPinedFavorite.setPinedFavoritePosition(idPosition);
					}
				}
				else {
					movedPinedFavorite.setPinedFavoritePosition(idPosition - 1);
					switchedPinedFavorite = smartmovesDB.getPinedFavoriteByPosition(idPosition - 1);
					if (switchedPinedFavorite != null) {
						switchedPinedFavorite.setPinedFavoritePosition(idPosition);
					}
				}
				smartmovesDB.updatePinedFavorite(movedPinedFavorite);
				// No row may sit at the neighbouring position, and then only the moved row is
				// written.
				if (switchedPinedFavorite != null) {
					smartmovesDB.updatePinedFavorite(switchedPinedFavorite);
				}
			}
		}
	}
	
	public List<oPinedFavorite> getPinedFavorites() {
		return smartmovesDB.getAllPinedFavoriteAsListOrderedByPosition();
	}

	@Override
	public void refreshAppletPosition() {		
		// The section is looked up by the same id that filters the events.
		BaseAppletsPanel.Section favoriteSection = appletsPanel.getSection("MyFavorites");
		
		pinedFavorites.clear();		
		pinedFavorites = getPinedFavorites();
		
		IApplet applet;
		if (pinedFavorites.size() > 0) {
			favoriteSection.startBulkInsertions();
			for (oPinedFavorite pinedFavorite : pinedFavorites) {
				
				// Controler si le pinedFavorite transit existe encore
				SmartmovesDB database = G.app.getDB();
				// Type 1003 rows whose line or stop can no longer be found are skipped, so no
				// applet is built for them.
				if((pinedFavorite.getPinedFavoriteType() == 1003) && (database.getLine(pinedFavorite.getPinedFavoriteLineid())==null)){
					 continue;
				}
				
				// Controler si le pinedFavorite transit existe encore
				if((pinedFavorite.getPinedFavoriteType() == 1003) && (database.getStop(pinedFavorite.getPinedFavoriteTrippointid())==null)){
					continue;
				}
				
				applet = AppletTypeFactory.createAppletFrom(pinedFavorite.getPinedFavoriteType(), pinedFavorite);
				if (applet != null) {
					// Only applets whose signature is not yet in the section are inserted, so
					// refreshing twice adds no duplicates.
					if(favoriteSection.indexOfApplet(applet.getSignature()) == -1) {
						favoriteSection.insertApplet(applet,1,false);
					} 
				}
			}
			// Called only after startBulkInsertions, and only when rows exist.
			favoriteSection.commitBulkInsertions(true);
		}
	}
}

package fr.ixsator.android_v2.applet.data;

import fr.ixsator.android_v2.applet.data.pttransit.PTTransitData;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oStopHour;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

/**
 * Primary interface for operating on applets
 */
public class AppletsManager implements IAppletDataProvider.Delegate {
    private static final String TAG = AppletsManager.class.getSimpleName();

    /**
     * Interface for listening to applets changes
     */
    public interface ChangeListener {
        /**
         * Listeners are sorted by this enum's ordinal, so Adder listeners are always notified
         * before Consumer ones. Reordering the constants changes notification order.
         */
        enum DataPosition {
            Adder, Consumer
        }

        /**
         * Returns the data position this listener wants to be invoked from
         *
         * @return The data position
         */
        DataPosition dataPosition();

        /**
         * Called whenever an applet is inserted at the specified position
         *
         * @param appletsManager Applets manager
         * @param applet         The inserted applet
         * @param position       The position
         */
        void onAppletInsertion(AppletsManager appletsManager, IApplet applet, int position);

        /**
         * Called whenever an applet is deleted from the specified position
         *
         * @param appletsManager Applets manager
         * @param applet         The deleted applet
         * @param position       The position
         */
        void onAppletDeletion(AppletsManager appletsManager, IApplet applet, int position);

        /**
         * Called whenever an applet is changed at the specified position
         *
         * @param appletsManager Applets manager
         * @param applet         The changed applet
         * @param position       The position
         */
        void onAppletChange(AppletsManager appletsManager, IApplet applet, int position);

        /**
         * Caled whenever an applet is moved from curPosition to newPosition
         *
         * @param appletsManager Applets manager
         * @param applet         The moved applet
         * @param curPosition    The old position
         * @param newPosition    The new position
         */
        void onAppletMove(AppletsManager appletsManager, IApplet applet, int curPosition, int newPosition);
    }


    /**
     * Applets are indexed twice: by display position in orderedApplets, and by type then signature
     * in applets. Several applets may share a signature and receive the same data. Insert, remove
     * and move must keep both structures in step.
     */
    private List<ChangeListener> listeners = new ArrayList<>();
    private Map<IApplet.Type, Map<ISignature, Collection<BaseApplet>>> applets = new HashMap<>();
    private List<BaseApplet> orderedApplets = new ArrayList<>();
    private Map<IApplet.Type, IAppletDataProvider> dataProviders = new HashMap<>();
    /**
     * Non-null only between startBulkInsertions and commitBulkInsertions.
     */
    private Collection<IApplet> bulkInsertions;
    private AppletDataReady appletDataReady;

    /**
     * A listener that throws is logged and skipped, so the remaining listeners are still notified.
     */
    private void notifyChange(IApplet applet) {
        //noinspection Convert2streamapi
        for(ChangeListener listener : listeners) {
            try {
                listener.onAppletChange(this, applet, applet.getPosition());
            } catch(Exception e) {
                Logger.getLogger().e(TAG, "Failure calling onAppletChange on listener: " + listener, e);
            }
        }
    }

    @Override
    public void onDataReady(IApplet.Type type, Collection<IAppletData> datas, IAppletDataProvider.FetchMode fetchMode) {
        Map<ISignature, Collection<BaseApplet>> _applets = applets.get(type);
        Collection<ISignature> refreshSignatures = new ArrayList<>();

        if (_applets != null) {
            for (IAppletData data : datas) {
                // A cold response schedules an ALL_DATA fetch for the same signatures. That fetch
                // runs before the purge below and sets those applets back to REFRESHING.
                if(fetchMode == IAppletDataProvider.FetchMode.COLD_THEN_ALL_DATA) {
                    refreshSignatures.add(data.getSignature());
                }

                Collection<BaseApplet> __applets = _applets.get(data.getSignature());

                if (__applets != null) {
                    //noinspection Convert2streamapi
                    for(BaseApplet applet : __applets) {
                        // A response is applied only if its request is no older than the applet's
                        // latest request. A slow reply to an earlier refresh therefore cannot
                        // overwrite a newer one. Equal timestamps are accepted.
                        if(data.getRequestTimesamp() >= applet.getLastRequestTimestamp()) {
                            applet.setDataStatus(IApplet.DataStatus.READY);
                            applet.setData(data);
                            notifyChange(applet);
                        } else {
                            Logger.getLogger().d(TAG,"Discarding obsolete response for "+applet.getSignature()+": "+data.getRequestTimesamp()+" < "+applet.getLastRequestTimestamp());
                        }
                    }
                }
            }
        }

        if(!refreshSignatures.isEmpty()) {
            Logger.getLogger().d(TAG,"Performing all data fetch after cold data one on: "+refreshSignatures);
            refreshData(refreshSignatures, IAppletDataProvider.FetchMode.ALL_DATA);
        }

        //Purge applets without realtime/scheduled values
        if(fetchMode == IAppletDataProvider.FetchMode.ALL_DATA) {
            int counterAppletWithoutStopHours = 0;
            int appletCount = getAppletsCount();
            for(int i = getAppletsCount() - 1; i >= 0; --i) {
                IApplet applet = getApplet(i);
                if(applet!=null && applet.getDataStatus() == IApplet.DataStatus.READY && PTTransitData.class.isInstance(applet.getData())) {
                    PTTransitData ptTransitData = (PTTransitData)applet.getData();
                    // -1 means no stop hour. Time type 0 reads the scheduled hour, 2 the predicted
                    // hour, and any other value the realtime hour. Only READY applets holding
                    // PTTransitData can be purged.
                    int hour = -1;

                    if(!ptTransitData.getStopHours().isEmpty()) {
                        oStopHour stopHour = ptTransitData.getStopHours().get(0);
                        switch(stopHour.getTimeType()) {
                            case 0://scheduled time
                                hour = stopHour.getPassingTimeHours();
                                break;

                            case 2://predicted time
                                hour = stopHour.getPredictedTimeHours();
                                break;

                            default://realtime time
                                hour = stopHour.getRealTimeHours();
                                break;
                        }
                    }

                    if(hour<0) {
                        // An applet with no panelSectionId is removed. One in the "MyFavorites"
                        // section is kept even without hours.
                        String sectionId = (String) applet.getCustomData().get("panelSectionId");
                        if(sectionId!=null){
                            //applets of the my favorites section are kept
                            if(!sectionId.equals("MyFavorites")){
                                removeApplet(applet.getPosition());
                                ++counterAppletWithoutStopHours;
                            }
                        }else{
                            removeApplet(applet.getPosition());
                            ++counterAppletWithoutStopHours;
                        }

                    }

                }
            }

            if(appletDataReady !=null){
                // Equal only when every applet present before the purge was removed.
                if(counterAppletWithoutStopHours==appletCount){
                    appletDataReady.onAllDataAppletWithoutHours();
                }else{
                    appletDataReady.onAllDataAppletsReady();
                }
            }
        }
    }

    /**
     * Unlike onDataReady, there is no timestamp check here: every applet with a failed signature
     * becomes INVALID and still receives the data object.
     */
    @Override
    public void onFetchFailure(IApplet.Type type, Collection<IAppletData> datas, Exception e) {

        Logger.getLogger().e(TAG,e.getMessage(),e);
        Map<ISignature, Collection<BaseApplet>> _applets = applets.get(type);

        if (_applets != null) {
            for (IAppletData data : datas) {
                Collection<BaseApplet> __applets = _applets.get(data.getSignature());

                if (__applets != null) {
                    //noinspection Convert2streamapi
                    for(BaseApplet applet : __applets) {
                        applet.setDataStatus(IApplet.DataStatus.INVALID);
                        applet.setData(data);
                        notifyChange(applet);
                    }
                }
            }
        }
    }

    /**
     * Fetches specified applet data from the server
     *
     * @param position The applet position
     */
    public void refreshData(int position) {
        refreshData(Collections.singleton(position));
    }

    /**
     * Fetches specified applets data from the server
     *
     * @param positions The applets positions
     */
    public void refreshData(Collection<Integer> positions) {
        Collection<ISignature> signatures = new ArrayList<>();

        // Each position must be a valid index, otherwise ArrayList.get throws
        // IndexOutOfBoundsException.
        for (int position : positions) {
            signatures.add(orderedApplets.get(position).getSignature());
        }

        refreshData(signatures, IAppletDataProvider.FetchMode.ALL_DATA);
    }

    /**
     * Fetches all applets' data from the server
     */
    public void refreshData() {
        // Null signatures means every signature of every type that has a provider.
        refreshData(null, IAppletDataProvider.FetchMode.ALL_DATA);
    }

    private void refreshData(Collection<ISignature> refreshedAppletsSignatures, IAppletDataProvider.FetchMode fetchMode) {
        Logger.getLogger().d(TAG, "refreshData(" + fetchMode + ") on: " + ((refreshedAppletsSignatures != null) ? refreshedAppletsSignatures.toString() : "(everything)"));

        for (Map.Entry<IApplet.Type, Map<ISignature, Collection<BaseApplet>>> entry : applets.entrySet()) {
            IAppletDataProvider dataProvider = dataProviders.get(entry.getKey());

            if (dataProvider != null) {
                // Copied so that retainAll does not remove keys from the map's own key set.
                Collection<ISignature> signatures = new ArrayList<ISignature>(entry.getValue().keySet());
                boolean consumingAppletsExist = false; //one of the fetched data is consumed by at least one applet

                if (refreshedAppletsSignatures != null) {
                    signatures.retainAll(refreshedAppletsSignatures);
                }

                for (ISignature signature : signatures) {
                    //noinspection Convert2streamapi
                    for(BaseApplet applet : entry.getValue().get(signature)) {
                        applet.setDataStatus(IApplet.DataStatus.REFRESHING);
                        notifyChange(applet);
                        // The timestamp is set after the REFRESHING notification; onDataReady
                        // compares response timestamps against this value.
                        applet.updateLastRequestTimesamp();
                        consumingAppletsExist = true;
                    }
                }

                if(consumingAppletsExist) {
                    dataProvider.fetchData(signatures, fetchMode);
                }
            }
        }
    }

    /**
     * Registers a data provider for a given type
     *
     * @param type         The applet type
     * @param dataProvider The data provider
     */
    public void registerDataProvider(IApplet.Type type, IAppletDataProvider dataProvider) {
        // One provider per type; registering again replaces the previous one.
        dataProviders.put(type, dataProvider);
    }

    /**
     * Adds a change listener
     *
     * @param listener The listener to add
     */
    public void addChangeListener(ChangeListener listener) {
        listeners.add(listener);

        // Collections.sort is stable, so listeners with the same DataPosition keep their
        // registration order.
        Collections.sort(listeners, new Comparator<ChangeListener>() {
            @Override
            public int compare(ChangeListener lhs, ChangeListener rhs) {
                return lhs.dataPosition().compareTo(rhs.dataPosition());
            }
        });
        Logger.getLogger().d(TAG, "Added listener: " + listener + ". Listeners are now: " + listeners);
    }


    /**
     * Removes a change listener
     *
     * @param listener The listener to remove
     */
    public void removeChangeListener(ChangeListener listener) {
        listeners.remove(listener);
    }

    /**
     * Starts bulk insertions; useful when adding several applets at once to avoid fetching data for each individual insertion;
     * this method must be called prior to insertApplet with data fetch enabled;
     * commitBulkInsertions will process all insertions since startBulkInsertions was called
     *
     * @see #commitBulkInsertions(boolean)
     */
    public void startBulkInsertions() {
        // A set, so the same applet instance inserted twice is fetched once.
        bulkInsertions = new HashSet<>();
    }

    /**
     * Commits and processes bulk insertions
     *
     * @param refreshData True to fetch data for all applets since startBulkInsertions was called (if insertions were eligible regarding insertApplet arguments)
     */
    public void commitBulkInsertions(boolean refreshData) {
        Logger.getLogger().d(TAG, "commitBulkInsertions(" + refreshData + ") on: " + bulkInsertions);

        if(refreshData) {
            Collection<ISignature> byLightFechProvidedApplets = new ArrayList<>();
            Collection<ISignature> byHeavyFechProvidedApplets = new ArrayList<>();

            //noinspection Convert2streamapi
            for(IApplet applet : bulkInsertions) {
                IAppletDataProvider provider = dataProviders.get(applet.getType());

                if (provider != null) {
                    if(provider.performsHeavyFetch()) {
                        byHeavyFechProvidedApplets.add(applet.getSignature());
                    } else {
                        byLightFechProvidedApplets.add(applet.getSignature());
                    }
                }
            }

            if(!byLightFechProvidedApplets.isEmpty()) {
                refreshData(byLightFechProvidedApplets, IAppletDataProvider.FetchMode.ALL_DATA);
            }

            if(!byHeavyFechProvidedApplets.isEmpty()) {
                // Heavy providers first get a cold fetch. onDataReady then follows it with an
                // ALL_DATA fetch.
                refreshData(byHeavyFechProvidedApplets, IAppletDataProvider.FetchMode.COLD_THEN_ALL_DATA);
            }
        }

        bulkInsertions = null;
    }

    /**
     * Inserts an applet at a given position
     *
     * @param applet      The applet to insert
     * @param position    The position
     * @param refreshData True to fetch data for the inserted applet
     */
    public void insertApplet(IApplet applet, int position, boolean refreshData) {
        appletsDump("BEFOREi");
        // Position may range from 0 to size. Only BaseApplet instances are accepted, otherwise the
        // cast throws ClassCastException. Positions are renumbered before listeners run, so
        // getPosition() equals the insertion index.
        orderedApplets.add(position, (BaseApplet) applet);
        updateAppletsPositions();
        Map<ISignature, Collection<BaseApplet>> _applets = applets.get(applet.getType());

        if (_applets == null) {
            applets.put(applet.getType(), _applets = new HashMap<>());
        }

        Collection<BaseApplet> __applets = _applets.get(applet.getSignature());

        if (__applets == null) {
            _applets.put(applet.getSignature(), __applets = new ArrayList<>());
        }

        __applets.add((BaseApplet) applet);
        appletsDump("AFTERi");

        //noinspection Convert2streamapi
        for(ChangeListener listener : listeners) {
            try {
                listener.onAppletInsertion(this, applet, applet.getPosition());
            } catch(Exception e) {
                Logger.getLogger().e(TAG, "Failure calling onAppletInsertion on listener: " + listener, e);
            }
        }

        // In bulk mode this call's refreshData is ignored; commitBulkInsertions decides instead.
        if(bulkInsertions != null) {
            bulkInsertions.add(applet);
        } else if (refreshData) {
            IAppletDataProvider provider = dataProviders.get(applet.getType());

            if (provider != null) {
                refreshData(Collections.singleton(applet.getSignature()), provider.performsHeavyFetch() ? IAppletDataProvider.FetchMode.COLD_THEN_ALL_DATA : IAppletDataProvider.FetchMode.ALL_DATA);
            }
        }
    }

    /**
     * Adds an applet at the end of the applets list
     *
     * @param applet      The applet to insert
     * @param refreshData True to fetch data for the inserted applet
     */
    public void addApplet(IApplet applet, boolean refreshData) {
        addApplets(Collections.singletonList(applet), refreshData);
    }

    /**
     * Adds several applets at the end of the applets list
     *
     * @param applets     The applets to insert
     * @param refreshData True to fetch data for the inserted applets
     */
    public void addApplets(List<IApplet> applets, boolean refreshData) {
        for (IApplet applet : applets) {
            // Each applet goes in at the current size, so they are appended in list order.
            insertApplet(applet, orderedApplets.size(), refreshData);
        }
    }

    /**
     * Removes an applet from the applets list
     *
     * @param position The applet position
     */
    public void removeApplet(int position) {
        appletsDump("BEFOREr");
        BaseApplet applet = orderedApplets.remove(position);
        // The signature keeps its collection even when it becomes empty.
        applets.get(applet.getType()).get(applet.getSignature()).remove(applet);
        updateAppletsPositions();
        appletsDump("AFTERr");

        //noinspection Convert2streamapi
        for(ChangeListener listener : listeners) {
            try {
                // updateAppletsPositions touched only the remaining applets, so this is still the
                // removed applet's former index.
                listener.onAppletDeletion(this, applet, applet.getPosition());
            } catch(Exception e) {
                Logger.getLogger().e(TAG, "Failure calling onAppletDeletion on listener: " + listener, e);
            }
        }
    }

    /**
     * Clears the whole applets list
     */
    public void clearApplets() {
        // Always removes index 0, so every deletion is reported at position 0.
        while (!orderedApplets.isEmpty()) {
            removeApplet(0);
        }
    }

    private void appletsDump(String title) {
    }

    private void updateAppletsPositions() {
        for(int i=0; i<orderedApplets.size(); ++i) {
            orderedApplets.get(i).setPosition(i);
        }
    }

    /**
     * Moves an applet
     *
     * @param curPosition The current position
     * @param newPosition The new position
     */
    public void moveApplet(int curPosition, int newPosition) {
        appletsDump("BEFOREm");
        BaseApplet applet = orderedApplets.remove(curPosition);
        // newPosition indexes the list after the removal. In a list of five, moving 1 to 3 leaves
        // the applet at index 3 with the former indexes 2 and 3 shifted to 1 and 2.
        orderedApplets.add(newPosition, applet);
        updateAppletsPositions();
        Logger.getLogger().d(TAG, "Applet " + applet.getSignature() + " has been moved from " + curPosition + " tot " + newPosition);
        appletsDump("AFTERm");

        //noinspection Convert2streamapi
        for(ChangeListener listener : listeners) {
            try {
                listener.onAppletMove(this, applet, curPosition, newPosition);
            } catch(Exception e) {
                Logger.getLogger().e(TAG, "Failure calling onAppletMove on listener: " + listener, e);
            }
        }
    }

    /**
     * Gets all applets
     *
     * @return All applets
     */
    public List<BaseApplet> getAllApplets(){
        // Returns the live list, not a copy.
        return orderedApplets;
    }

    /**
     * Gets an applet by its position
     *
     * @param position The applet position
     * @return The applet with the given position
     */
    public IApplet getApplet(int position) {
        // A position at or beyond the size returns null; a negative position throws
        // IndexOutOfBoundsException.
        return orderedApplets.size() > position ? orderedApplets.get(position) : null;
    }

    /**
     * Gets applets count
     *
     * @return Applets count
     */
    public int getAppletsCount() {
        return orderedApplets.size();
    }

    /**
     * Applets without data go first, keeping their current order; only applets with data are
     * sorted by cmp. If cmp breaks the sort contract, the exception is logged and the with-data
     * list keeps whatever order the sort left.
     */
    public void sortApplets(Comparator<IApplet> cmp) {
        List<BaseApplet> listOfIAppletWithoutData = new ArrayList<>();
        List<BaseApplet> listOfIAppletWithData = new ArrayList<>();

        //noinspection Convert2streamapi
        for(BaseApplet applet : orderedApplets) {
            if(applet.getData() == null) {
                listOfIAppletWithoutData.add(applet);
            } else {
                listOfIAppletWithData.add(applet);
            }
        }

        try {
            Collections.sort(listOfIAppletWithData,cmp);
        }catch (IllegalArgumentException e) {
            Logger.getLogger().e(TAG, "sortApplets - Collection sort problem : ", e);
        }

        orderedApplets.clear();
        orderedApplets.addAll(listOfIAppletWithoutData);
        orderedApplets.addAll(listOfIAppletWithData);

        BaseApplet applet;

        for(int i = 0; i< orderedApplets.size(); i++) {
            applet = orderedApplets.get(i);
            // The list is already reordered here. Each moved applet is reported once with its old
            // and final index, not as a sequence of single moves. Its position is updated only
            // after listeners run.
            if(applet.getPosition() != i) {
                for (ChangeListener listener : listeners) {
                    try {
                        listener.onAppletMove(this, applet, applet.getPosition(), i);
                    } catch (Exception e) {
                        Logger.getLogger().e(TAG, "Failure calling onAppletMove on listener: " + listener, e);
                    }
                }
                applet.setPosition(i);
            }
        }
    }

    public void registerDataReady(AppletDataReady appletDataReady) {
        this.appletDataReady = appletDataReady;
    }

    public void unRegisterDataReady() {
        appletDataReady = null;
    }

}

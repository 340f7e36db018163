/*
 * Runs line searches against a web service and reports progress and results through a Delegate.
 * runNewRequest debounces input with a Timer, then wsSearchLaunch numbers the request and sends it
 * through HttpAsync. jsonLoaded drops stale responses and hands the newest one to a single-thread
 * executor, which looks up the returned ids in the local database, filters the lines by transport
 * id and delivers the lines and their per-transport groups. lastRequestId and lastResponseId are
 * shared by these steps to tell current work from stale work.
 */
package fr.ixsator.android_v2.line;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.net.HttpAsync;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oState;
import fr.ixsator.android_v2.object.oTransport;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.StoppableRunnable;
import fr.ixsator.android_v2.ws.WSHelper;
import fr.ixsator.android_v2.ws.WsUrl;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.Future;

import org.json.JSONArray;
import org.json.JSONObject;

public class LineSelectionWSHelper {
	private static final String TAG = LineSelectionWSHelper.class.getSimpleName();
	
	/**
	 * onLinesReady, onTransportsReady and onRequestCompleted are called from the executor's worker
	 * thread, so an implementation that touches views must move that work to the UI thread itself.
	 */
	public interface Delegate {
		void onNewRequestStarting();
		void onRequestInterrupted();
		void onRequestError(Exception exception);
		void onLinesReady(List<oLine> lines);
		void onRequestCompleted();
		void onNetworksReady(List<oNetwork> networks);
		void onTransportsReady(List<oTransport> lines);
		/** Run an action on UI thread */
		void runOnUiThread(Runnable action);
	};
	
	private Context context;
	private Delegate delegate;
	private SmartmovesDB DB;
	
	/**
	 * The HTTP call in flight; each launch replaces it and abortRunningRequest clears it.
	 */
	private HttpAsync request = null;
	
	/**
	 * Starts at the current time and is pre-incremented by each launch, so the newest launch
	 * always holds the largest id.
	 */
	private long lastRequestId = System.currentTimeMillis();
	/**
	 * Id of the newest response accepted for processing; starting at -1 lets the first response
	 * through.
	 */
	private long lastResponseId = -1;
	private ExecutorService threadPoolExecutor;
	
	/**
	 * Handle of the processing job submitted last, kept so that it can be cancelled when a newer
	 * response arrives.
	 */
	private Future responseProcessTask = null;
	private StoppableRunnable responseProcessRunnable = null;
	
	private Timer searchTimer = null;
	
	/**
	 * transportModes and networkIds go into the request URL, while transportIds is applied to the
	 * returned lines; a null transportIds keeps every line.
	 */
	private Collection<String> transportModes;
	private Collection<Integer> networkIds;
	private Collection<Integer> transportIds;
	
	
	public LineSelectionWSHelper(Context context, SmartmovesDB db, Delegate delegate)
	{
		this.context = context;
		this.delegate = delegate;
		DB = db;
		// A single thread at most, so response processing never runs two batches at once. The
		// thread ends as soon as it is idle and is started again for the next batch.
		threadPoolExecutor = new ThreadPoolExecutor(0, 1, 0L, TimeUnit.MILLISECONDS,
				new LinkedBlockingQueue<Runnable>());
	}
	
    public void abortRunningRequest() {
    	if (request!=null) {
    		request.interrupt();
    		request = null;
    	}
    }
    
	public void runNewRequest(String keyword) {
		// Each call cancels the pending launch, so only the last keyword given within the
		// configured delay is sent; with a delay of 0 or less the search starts at once on the
		// calling thread.
		if (searchTimer!=null) {
			searchTimer.cancel();
		}
		//Reschedule a new search
		long ms = (long)context.getResources().getInteger(R.integer.line_select_ws_launch_timeout_ms); //in ms
		if (ms > 0) {
			// A fresh Timer is needed because a cancelled java.util.Timer cannot schedule further
			// tasks.
			searchTimer = new Timer();
			searchTimer.schedule(new WSSearchLaunch(keyword), ms);
			Logger.getLogger().d(TAG, "WS search launch rescheduled in "+ms+" ms");
		}
		else {
			wsSearchLaunch(keyword);
			Logger.getLogger().d(TAG, "WS search directly launched");
		}
	}
	
	/**
	 * True when no state row exists or its data value is non-zero; false only when the state
	 * reports 0.
	 */
	public boolean hasData() {
		oState state = (oState)G.app.getDB().getState();
		return state==null || state.getData()!=0;
	}
	
    private class WSSearchLaunch extends TimerTask {
    	private String keyword;
        WSSearchLaunch(String keyword) {
        	this.keyword = keyword;
        }

		@Override
		public void run() {
            // Timer tasks run on the Timer's own thread, so the launch is posted back through the
            // delegate to the UI thread.
            delegate.runOnUiThread(new Runnable(){
                public void run(){wsSearchLaunch(keyword);}
            });
		}
    };
    
    private void wsSearchLaunch(final String keyword) {
    	// The callbacks below capture this id so that a late answer can be compared with
    	// lastRequestId and lastResponseId.
    	final long requestId = ++lastRequestId;

		Logger.getLogger().d(TAG, "Launching remote search "+requestId);
    	
		request = new HttpAsync() { //Anonymous class
			@Override public void onSuccess() { jsonLoaded(tag, response, requestId); }
		    @Override public void onError() { jsonError(tag, exception, requestId); }
		};
				
		String url;
		try {
			// Spaces become pipes before URL encoding: "bus 12" gives "bus|12", which is sent as
			// "bus%7C12".
			String encodedKeyword = URLEncoder.encode(
					encodeWithPipe(keyword), "utf-8");
			url = WsUrl.getLines(encodedKeyword, transportModes, networkIds);
			Logger.getLogger().d(TAG, "Request url: " + url);
			delegate.onNewRequestStarting();
			request.request(url);
		}
		catch(UnsupportedEncodingException e) {
			Logger.getLogger().e(getClass().getSimpleName(), "An error occurs", e);
		}
    }

	private String encodeWithPipe(String keyword)
	{
		return keyword.replaceAll(" ", "|");
	}
    
	private void jsonLoaded(String[] tag, byte[] response, final long requestId) {
		
		// Ids grow with each launch, so an answer whose id is not above the last accepted one
		// belongs to an older search; after 105 is accepted, a late answer for 104 is ignored.
		if (requestId <= lastResponseId) {
			Logger.getLogger().d(TAG, "Aborting process of reponse of request "+
					requestId+" (last: "+lastResponseId+")");
			return;
		}
		
		lastResponseId = requestId;
		
		// Cancelling with true drops a queued job or interrupts the worker running it, so an older
		// answer does not keep being processed behind the newest one.
		if (responseProcessTask!=null) {
			responseProcessTask.cancel(true);
		}
		if (responseProcessRunnable!=null) {
			responseProcessRunnable.stop();
		}
		
		final StoppableRunnable wsResponseProcessRunnable = new StoppableRunnable() {
			@Override public void stoppableRun() {
				List<oLine> lines = new ArrayList<oLine>();
				try{
					String json = new String(response);
					if(json != null){
						JSONArray jArrayData = WSHelper.getCheckedArrayData(context, json);
						if (jArrayData != null) {
							Logger.getLogger().d(TAG, "Processing WS reponse: " +
									jArrayData.length()+" item(s): "+requestId);
		        			for (int i=0 ; i<jArrayData.length() ; i++){
		        				// Checked once per item, so processing of a long array can stop
		        				// partway through.
		        				if(isStopped()) {
		        					Logger.getLogger().d(TAG, "WS reponse process interrupted: "+requestId);
		        					return;
		        				}
		        				JSONObject jLine = jArrayData.getJSONObject(i);
	        					oLine line = getLine(jLine);
		        				// An item with a missing or unknown id gives a null line and is
		        				// skipped.
		        				if(lines!=null && line != null && (transportIds == null || transportIds.contains(line.getTransportId()))){
			        					lines.add(line);
		        				}
		        			}
						}
						else if (WSHelper.isEmptyAnswer(context, json)) {
							Logger.getLogger().d(TAG, "WS empty reponse "+requestId);
						}
						
					}
					
				} catch (Exception e) {
					Logger.getLogger().e(TAG, "Error reading WS response", e);
				} finally {
					
					// The finally block delivers whatever was collected, also after an error or an
					// early stop, and passes a copy so the delegate does not share the list given
					// to computeTransports.
					delegate.onLinesReady(new ArrayList<oLine>(lines));
					
					delegate.onTransportsReady(computeTransports(lines));
					
					// Completion is reported only if no newer search was launched in the meantime.
					if (requestId==lastRequestId)
					{
						delegate.onRequestCompleted();
					}
				}
			}
		};
		
		responseProcessTask = threadPoolExecutor.submit(wsResponseProcessRunnable);
		
	}
	
	/** call UI methods if necessary (exception (if any), lastRequest...) */
	private void jsonError(String[] tag, Exception e, long requestId) {
		// A null exception is treated as an aborted request rather than as a failure.
		if(e != null) {
			Logger.getLogger().e(TAG, "Error waiting for WS response "+requestId, e);
		}
		else {
			Logger.getLogger().d(TAG, "Aborted WS request: "+requestId);
		}
		
		// Errors of requests that a newer search has replaced are only logged, so the delegate
		// hears only about the newest search.
		if (requestId==lastRequestId)
		{
			if(e != null) {
				delegate.onRequestError(e);
			}
			else {
				delegate.onRequestInterrupted();
			}
		}
	}
	
	private List<oNetwork> computeNetworks(Collection<oLine> lines) {
		Map<Integer, List<oLine>> networksToLines = new HashMap<Integer, List<oLine>>();
		for(oLine line : lines) {
			List<oLine> linesOfNetwork = networksToLines.get(line.getNetworkId());
			if(linesOfNetwork == null) {
				Integer networkId = line.getNetworkId();
				linesOfNetwork = new ArrayList<oLine>();
				networksToLines.put(networkId, linesOfNetwork);
			}
			linesOfNetwork.add(line);
		}
		List<oNetwork> networks = new ArrayList<oNetwork>();
		for(Map.Entry<Integer, List<oLine>> entry : networksToLines.entrySet()) {
			oNetwork network = (oNetwork) DB.getNetwork(entry.getKey());
			if(network != null) {
				network.setLines(entry.getValue());
				networks.add(network);
			}
		}
		Collections.sort(networks, new Comparator<oNetwork>() {
			@Override
			public int compare(oNetwork n1, oNetwork n2) {
				return n1.getName().compareTo(n2.getName());
			}
		});
		return networks;
	}
	
	/**
	 * Groups the lines by transport id, attaches each group to its transport loaded from the
	 * database and sorts the transports by name; for transport ids 3, 3 and 5 it returns two
	 * transports, and a group whose transport is not in the database is dropped.
	 */
	private List<oTransport> computeTransports(Collection<oLine> lines) {
		Map<Integer, List<oLine>> transportsToLines = new HashMap<Integer, List<oLine>>();
		for(oLine line : lines) {
			List<oLine> linesOfTransport = transportsToLines.get(line.getTransportId());
			if(linesOfTransport == null) {
				Integer transportId = line.getTransportId();
				linesOfTransport = new ArrayList<oLine>();
				transportsToLines.put(transportId, linesOfTransport);
			}
			linesOfTransport.add(line);
		}
		List<oTransport> transports = new ArrayList<oTransport>();
		for(Map.Entry<Integer, List<oLine>> entry : transportsToLines.entrySet()) {
			oTransport transport = (oTransport) DB.getTransport(entry.getKey());
			if(transport != null) {
				transport.setLines(entry.getValue());
				transports.add(transport);
			}
		}
		Collections.sort(transports, new Comparator<oTransport>() {
			@Override
			public int compare(oTransport n1, oTransport n2) {
				return n1.getName().compareTo(n2.getName());
			}
		});
		return transports;
	}
	
	//--------------------------------------------------------------------------
    
    /** Get a line from a JSON object */
    private oLine getLine(JSONObject jLine) {
    	oLine line = null;
		// optInt gives 0 for a missing or non-numeric Id, and the check below turns that into a
		// null line.
		int id = jLine.optInt("Id");
		if(id > 0){
			line = (oLine) DB.getLine(id);
			if(line == null) {
				Logger.getLogger().e(TAG, "Line not found in db for id: "+id, null);
			}
		}
		return line;
    }

    //--------------------------------------------------------------------------

	public void setNetworkIds(int[] networkIds) {
		// The array setters copy the ids into a new list, so later changes to the caller's array
		// have no effect.
		Collection<Integer> ids = new ArrayList<Integer>(networkIds.length);
		for (int networkId : networkIds)
			ids.add(networkId);
		setNetworkIds(ids);
	}
	
	public void setTransportIds(int[] transportIds) {
		Collection<Integer> ids = new ArrayList<Integer>(transportIds.length);
		for (int transportId : transportIds)
			ids.add(transportId);
		this.transportIds = ids;
	}
	
	public void setNetworkIds(Collection<Integer> networkIds) {
		this.networkIds = networkIds;
	}
	
	public void setTransportModes(Collection<String> transportModes) {
		this.transportModes = transportModes;
	}
}

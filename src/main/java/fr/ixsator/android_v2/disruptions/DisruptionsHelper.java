/*
 * Keeps the stored disruption data current and turns one disruption into a detail view.
 * updateDisruptions writes incoming disruptions, line links and stop links into a separate
 * database inside a transaction; only when that succeeds does it replace the main tables with
 * them. The severity readers and that writer share one lock, so a read through these methods
 * cannot land between the removal and the copy. Before any severity read, a pass fills each
 * disruption's maximum severity if any row still has severity 0. buildDisruptionDetailView fills a
 * recycled or new layout with the header, the HTML description, the impacted lines and their
 * stops, and uses HideListClickListener to animate each direction's stop list open and closed.
 */
package fr.ixsator.android_v2.disruptions;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.net.Uri;
import android.text.Html;
import android.text.TextUtils;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oDisruptionLine;
import fr.ixsator.android_v2.object.oDisruptionStop;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.AttachedDB;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class DisruptionsHelper {
	
	private static final String TAG = DisruptionsHelper.class.getSimpleName();
	
	/**
	 * Created lazily by getSharedHelper; the private constructor keeps that the only way to get an
	 * instance.
	 */
	private static DisruptionsHelper helper; // Singleton
	
	/**
	 * Guards the disruption reads and writes made by this helper, so severity computation,
	 * severity queries and the bulk replacement in updateDisruptions run one at a time.
	 */
	private Object dbAcccessLock = new Object();
	
	/**
	 * Both formats are built when the single instance is created, from string resources and the
	 * device locale; formater renders the end-validity date in the detail view.
	 */
	private SimpleDateFormat formater = new SimpleDateFormat(
			G.app.context.getString(R.string.datetime_display_format),
			Locale.getDefault());
	
	private SimpleDateFormat formaterDate = new SimpleDateFormat(
			G.app.context.getString(R.string.date_format_alt),
			Locale.getDefault());
	
	/**
	 * Created on the first detail view and reused afterwards, with its cache cleared on each later
	 * call.
	 */
	private DisruptionsLinesFilter linesFilter;
	
	private DisruptionsHelper(){
		
	}
	
	/**
	 * Synchronized so two threads calling at the same moment cannot each create an instance.
	 */
	public static synchronized DisruptionsHelper getSharedHelper() {
		if (helper == null) {
			helper = new DisruptionsHelper();
		}
		
		return helper;
	}
	
	private void buildDisruptionSeverityDataIfNeeded() {
		buildDisruptionSeverityDataIfNeeded(G.app.getDB());
	}
	
	/**
	 * Runs only when at least one stored disruption still has severity 0, so one count query is
	 * enough when nothing needs doing. When it runs, it recomputes every disruption, not just
	 * those at 0. Each disruption starts at 1 and takes the largest resource-array value indexed
	 * by its lines' service level ids. Lines without a service level name, and ids at or past the
	 * array length, are skipped. Example: lines with ids 0 and 2 whose array entries are 3 and 2
	 * give 3.
	 */
	private void buildDisruptionSeverityDataIfNeeded(SmartmovesDB db) {
		if (db.disruptionsCountHavingSeverity(0) == 0) {
			// Already computed
			Logger.getLogger().d(TAG, "Severity already computed");
			return;
		}
		
		List<oDisruption> disruptions = db.getAllDisruptionsAsList();
		
		if (disruptions != null) {
			int[] serviceLevelId = G.app.context.getResources().getIntArray(R.array.disruption_service_level_id);
			
			for (oDisruption disruption : disruptions) {
				
				// The floor of 1 means a disruption whose lines give no usable level is stored as
				// 1, not 0, so it no longer counts toward the check above.
				int maxSeverity = 1;
				
				List<oDisruptionLine> listDisruptionLine = db.getDisruptionLinesForDisruptionAsList(disruption.getId());
				
				if (listDisruptionLine != null) {
					for (oDisruptionLine oDL : listDisruptionLine) {
						if (oDL != null && oDL.getServiceLevelName() != null) {
							if (oDL.getServiceLevelId() < serviceLevelId.length) {
								maxSeverity = Math.max(maxSeverity, serviceLevelId[oDL.getServiceLevelId()]);
							}
						}
					}
					
					// Written only when the line query returned a list; a disruption whose list is
					// null keeps its stored severity.
					disruption.setMaxSeverity(maxSeverity);
					
					db.updateDisruption(disruption);
				}
			}
			
			Logger.getLogger().d(TAG, "Successfully updated severity on " + disruptions.size() + " disruption(s)");
		}
	}
	
	/**
	 * The fill pass runs first, so the stored value read next has been computed rather than left
	 * at 0.
	 */
	public int getMaxSeverityForDisruption(int disruptionId) {
		synchronized (dbAcccessLock) {
			buildDisruptionSeverityDataIfNeeded();
			
			int maxSeverity = G.app.getDB().getMaxSeverityForDisruption(disruptionId);
			Logger.getLogger().d(TAG, "MaxSeverity("+disruptionId+"): " + maxSeverity);
			
			return maxSeverity;
		}
	}
	
	/**
	 * Returns the largest severity (first) and the disruption count (second) for the line within
	 * the period, as computed by the database query. The fill pass runs first for the same reason
	 * as in getMaxSeverityForDisruption.
	 */
	public Pair<Integer, Integer> getMaxSeverityAndCountForLineDisruptionsInPeriod(int lineId, Date periodStart, Date periodEnd) {
		synchronized (dbAcccessLock) {
			buildDisruptionSeverityDataIfNeeded();
					
			Pair<Integer, Integer> infos = G.app.getDB().getMaxSeverityAndCountForLineDisruptionsInPeriod(lineId, periodStart, periodEnd);
			Logger.getLogger().d(TAG, "MaxSeverity / Count("+lineId+"): " + String.valueOf(infos.first) + " / " + String.valueOf(infos.second));
			
			return infos;
		}
		
	}
	
	/**
	 * Holding the lock for the whole replacement keeps severity readers from querying the main
	 * tables while they are emptied and refilled.
	 */
	public void updateDisruptions(final Context context,
			final List<oDisruption> listDisruption,
			final List<oDisruptionLine> listDisruptionLine,
			final List<oDisruptionStop> listDisruptionStop) {
	
		synchronized (dbAcccessLock) {
			
			// Taken before both phases, so the logged duration covers the staging write and the
			// copy.
			final long start = System.currentTimeMillis();
			
			// First we save all the disruptions in a separate database
			AttachedDB dbSec = new AttachedDB(context, G.app.getDB(),context.getString(R.string.db_disruption_name));
			
			// Phase one puts every insert into the secondary database in one transaction; the main
			// database is touched only when success comes back true.
			boolean ok = dbSec.runInTx(new AttachedDB.TxRunner() {
				
				@Override
				public Object run(SmartmovesDB mainDB, SmartmovesDB secondaryDB) {
					for (oDisruption disruption : listDisruption) {
						secondaryDB.insertDisruption(disruption);
					}
					
					for (oDisruptionLine disruptionLine : listDisruptionLine) {
						secondaryDB.insertDisruptionLine(disruptionLine);
					}
					
					for (oDisruptionStop disruptionStop : listDisruptionStop) {
						secondaryDB.insertDisruptionStop(disruptionStop);
					}
					
					return null;
				}
				
				@Override
				public void onError(Exception e) {
					Logger.getLogger().e(TAG, "Failure updating disruptions", e);
				}
			}).success;
			
			if (ok) {
				// And now we clear disruptions in the main database
				// and copy the disruptions of the secondary database to them
				dbSec.runInAttachedMode(new AttachedDB.AttachedModeRunner() {
					
					@Override
					public Object run(SmartmovesDB mainDB, SmartmovesDB secondaryDB, String secondaryDBid) {	
						// Emptying all three tables before the copy ensures no rows from a
						// previous update survive alongside the staged ones, which are then copied
						// in through the attached database id.
						mainDB.removeAllDisruption();
						mainDB.removeAllDisruptionLine();
						mainDB.removeAllDisruptionStop();
						
						mainDB.insertDisruptionsFromAnotherDatabase(secondaryDBid);
						
						// Called with mainDB while still in attached mode and under the lock, so
						// the copied disruptions have severities filled before any reader gets in.
						buildDisruptionSeverityDataIfNeeded(mainDB);
						
						final long stop = System.currentTimeMillis();
						Logger.getLogger().d(TAG, "Disruptions update' done in " + (stop - start) + " ms");
						
						return null;
					}

					@Override
					public void onError(Exception e) {
						Logger.getLogger().e(TAG, "Failure writing disruptions to main DB", e);
					}
				});
			}		
		}		
	}
	
	/**
	 * Returns convertView filled for the disruption, inflating a new layout when it is null;
	 * showType gates both the title and the header badge. The suppression covers the
	 * single-argument Resources.getColor calls below.
	 */
	@SuppressWarnings("deprecation")
	public View buildDisruptionDetailView(View convertView, oDisruption disruption, boolean showType) {
		
		Context context = G.app.context;
		SmartmovesDB DB = G.app.getDB();
		Resources resources = context.getResources();
		
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		// True when a recycled view is passed in; its WebView is then swapped for a freshly
		// inflated one.
		boolean reinitWV = false;
		if(convertView == null){
			convertView = inflater.inflate(R.layout.disruption__detail_display, null);
		} else {
			reinitWV = true;
		}
		
		final View view = convertView;
		
		// Show the disruption header (like type, name, validity date)
		TextView tvTitle = (TextView) view.findViewById(R.id.disruption_detail_tv_title);
		TextView tvEndValidity = (TextView) view.findViewById(R.id.disruption_detail_tv_end_validity);
		ViewGroup wvContainer = (ViewGroup) view.findViewById(R.id.disruption_detail_wv_container);
		WebView wvDescription = (WebView) view.findViewById(R.id.disruption_detail_wv_description);
		
		// Loading a blank page and replacing the WebView drops the previous disruption's page
		// before the new content loads into a clean view.
		if (reinitWV) {
			wvDescription.loadUrl("about:blank");
			wvContainer.removeAllViews();
			wvDescription = (WebView) inflater.inflate(R.layout.disruption__detail_webview, wvContainer, false);
			wvContainer.addView(wvDescription);
		}		
		
		wvDescription.setWebChromeClient(new WebChromeClient());
		// Links inside the description open in an external activity instead of navigating the
		// embedded WebView.
		wvDescription.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.getLogger().d("DisruptionsAll", "Click link inside webview: " + url);

				// A link with no scheme, such as a bare host name, gets an http prefix so
				// ACTION_VIEW can resolve it.
				if(Uri.parse(url).getScheme() == null)
					url = "http://" + url;

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// The context used here need not be an Activity, and starting an activity from
				// such a context requires this flag.
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				G.app.context.startActivity(browserIntent);
				// Returning true tells the WebView not to load the URL itself.
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				if (url.equals("http://cnn.com")) {
					
				}
			}

		});

		// If we need to show the disruption's name
		if( G.app.context.getResources().getBoolean(R.bool.specific_project_show_validity_date_on_disruption)
				&& showType ) {
			// The title appears only when the validity-date flag and showType are both set and the
			// name is non-empty.
			if(disruption.getName() == null || disruption.getName().isEmpty()) {
				tvTitle.setVisibility(View.GONE);
			}
			else {
				tvTitle.setVisibility(View.VISIBLE);
				tvTitle.setText(disruption.getName());
			}
		}
		else {
			tvTitle.setVisibility(View.GONE);
		}
		
		// If we need to show the disruption's end validity date
		Date evDate = disruption.getEndValidityDateAsDate();
		// The end-date line appears only when the flag is set and the disruption has an end date;
		// otherwise it is hidden.
		if ( !G.app.context.getResources().getBoolean(R.bool.specific_project_show_validity_date_on_disruption) ) {
			tvEndValidity.setVisibility(View.GONE);
		}
		else {
			//format end validity date only if not null
			if(evDate != null){
				tvEndValidity.setText(context.getString(R.string.disruptions_alerts_activity_valid_until) + formater.format(evDate));
				tvEndValidity.setVisibility(View.VISIBLE);
			}
			else {
				tvEndValidity.setVisibility(View.GONE);
			}
			
		}
		
		
		// Compute the displayed HTML contents
		String description = disruption.getDescription();
		final String baseUrl = resources.getString(R.string.base_url);
		final String cssUrl = resources.getString(R.string.css_url);
		// Root-relative attributes such as src="/img.png" lose their leading slash, and the base
		// URL takes its place, so the base URL's own ending supplies the separator.
		description = description.replace("=\"/", "=\"" + baseUrl);
		description = description.replaceAll("https", "http");		

		// The stylesheet link is placed before the content, so its rules apply to the description.
		if (cssUrl != null && cssUrl.length() > 0) {
			description = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssUrl + "\" />" + description;
		}
		
		// Gives accessibility services a plain-text version of the HTML that the WebView displays.
		wvDescription.setContentDescription(Tools.html2text(description));
		wvDescription.loadData(description, "text/html; charset=UTF-8", null);

		// If we need to show a badge
		View wgType = view.findViewById(R.id.disruption_detail_ll_type);
		// The badge shows only when the header-type flag and showType are both true; in every
		// other case it is hidden.
		if( G.app.context.getResources().getBoolean(R.bool.specific_project_show_header_type_on_disruption) ) {
			
			// Finally, if we show a header badge
			if( showType ) {
				
				TextView tvType = (TextView) view.findViewById(R.id.disruption_detail_tv_type);
				ImageView iv_disruption = (ImageView) view.findViewById(R.id.disruption_detail_iv_icon);
				// Category mode uses the type's label and icon; the icon is hidden when no picture
				// id above 0 is found.
				if(resources.getBoolean(R.bool.disruption_header_by_category_instead_of_severity)){
					tvType.setText(disruption.getTypeVerbose(context));
					tvType.setTextColor(resources.getColor(R.color.app));
					
					int pic = Picture.getPictureByDisruption(context, disruption.getType());
					if (iv_disruption != null){
						if(pic > 0){
							iv_disruption.setImageResource(pic);
							iv_disruption.setVisibility(View.VISIBLE);
						} else {
							iv_disruption.setVisibility(View.GONE);
						}
					}
				} else {
					// Severity mode maps 3 to alert, 2 to warning, and any other value, including
					// 1, to information.
					int maxSeverity = DisruptionsHelper.getSharedHelper().getMaxSeverityForDisruption(disruption.getId());
					if (maxSeverity == 3) {
						tvType.setBackgroundColor(resources.getColor((R.color.background_disruption_alert)));
						tvType.setText(context.getString(R.string.disruption__alert));
					} else if (maxSeverity == 2) {
						tvType.setBackgroundColor(resources.getColor((R.color.background_disruption_warning)));
						tvType.setText(context.getString(R.string.disruption__warning));
					} else {
						tvType.setBackgroundColor(resources.getColor((R.color.background_disruption_information)));
						tvType.setText(context.getString(R.string.disruption__information));
					}
					
					// badge_alpha is a percentage, so a value of 80 gives an alpha of 0.8.
					tvType.setAlpha((float)(resources.getInteger((R.integer.badge_alpha)))/(float)(100));
				}
				
				wgType.setVisibility(View.VISIBLE);
			}
			else {
				wgType.setVisibility(View.GONE);
			}
		}
		else {
			wgType.setVisibility(View.GONE);
		}		
		
		// Retrieve every lines impacted by the disruption
		List<oLine> lines = DB.getUniqLinesForDisruptionAsList(disruption.getId());
		
		if(linesFilter == null) {
			linesFilter = new DisruptionsLinesFilter(G.app.context);
		}
		else {
			linesFilter.clearCache();
		}
		
		// Filtering happens only when the project flag enables it; otherwise every line returned
		// by the query is listed.
		if ( G.app.context.getResources().getBoolean(R.bool.specific_project_disruptions_filtration_actived) ) {
			linesFilter.filterLines(lines);
		}
		
		// Retrieve every stops impacted by the disruption
		List<oStop> stops = DB.getStopsForDisruptionAsList(disruption.getId());
		
		TextView tvLineHeader = (TextView) view.findViewById(R.id.disruption_detail_tv_impacted_line);
		LinearLayout llLineList = (LinearLayout) view.findViewById(R.id.disruption_detail_ll_impacted_lines);
		// If the disruption is impacting lines
		if( !lines.isEmpty() ) {
			
			// Color used to highlight the stops
			int stopColor = resources.getColor(R.color.text);
			int cityColor = resources.getColor(R.color.text_grey);
			
			// HTML code generated
			String stopFontColorBeg = "<font color=\"" + stopColor + "\">";
			String cityFontColorBeg = "<font color=\"" + cityColor + "\">";
			String fontColorEnd = "</font>";
			String fontSizeItalicBeg = "<i><small>";
			String fontSizeItalicEnd = "</small></i>";
			String fontSizeBoldBeg = "<b><small>";
			String fontSizeBoldEnd = "</small></b>";
			String newLine = "<br>";

			int lineIndex = 0;
			
			// The list stays hidden while its rows are rebuilt and is shown again once all of them
			// are in place.
			llLineList.setVisibility(View.GONE);
			
			for(oLine line : lines) {
				boolean addView = false;
				View newLineView;
				
				// Rows are recycled by position: an existing child at lineIndex is reused, and
				// only missing rows are inflated.
				if(llLineList.getChildCount() > lineIndex) {
					newLineView = llLineList.getChildAt(lineIndex);
				}
				else {
					newLineView = inflater.inflate(R.layout.disruption__detail_list_line_item, llLineList, false);
					addView = true;
				}

				TextView newLineNumber = (TextView) newLineView.findViewById(R.id.disruption__detail_list_line_tv_line_num);
				TextView newLineName = (TextView) newLineView.findViewById(R.id.disruption__detail_list_line_tv_line_name);
				ImageView newLineType = (ImageView) newLineView.findViewById(R.id.disruption__detail_list_line_iv_icon);
				ImageView newLineEvent = (ImageView) newLineView.findViewById(R.id.disruption__detail_list_line_iv_event_icon);
				TextView newLineStops = (TextView) newLineView.findViewById(R.id.disruption__detail_list_line_tv_stops);
				LinearLayout newLineLLStops = (LinearLayout) newLineView.findViewById(R.id.disruption__detail_list_line_ll_stops);
				
				if(context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated)) {
					LineMacaroonManager.loadLineMacaroonOnView(newLineNumber, line);
				}
				newLineNumber.setText(line.getNumber());
				newLineName.setText(line.getName());
				
				// Accessibility
				String lineAsStr = new StringBuilder().append(line.getNumber()).append(" - ").append(line.getName()).toString();
				newLineName.setContentDescription(
						context.getString(R.string.journeysynthesis_activity_result_line, lineAsStr)
						);
				
				// Set proper mode icon and content description
				int transportMode_PictureID = Picture.getPictureByTransportModeById(
						context, line.getTransportModeId(), resources.getBoolean(R.bool.specific_project_disruptions_use_white_mode_icons)
						);
				// A picture id of 0 or less means there is no icon, so a recycled row's old image
				// is cleared rather than left in place; the content description below follows the
				// same rule.
				if(transportMode_PictureID>0) {
					newLineType.setImageResource(transportMode_PictureID);
				}
				else {
					newLineType.setImageDrawable(null);
				}
				int transportDescription = Picture.getTransportModePictureDescription(context, line.getTransportModeId());
				if (transportDescription > 0) {
					newLineType.setContentDescription(context.getString(transportDescription));
				}
				else {
					newLineType.setContentDescription("");
				}

				if(line.isCityEventLine()) {
					newLineEvent.setVisibility(View.VISIBLE);
				}
				else
				{
					newLineEvent.setVisibility(View.GONE);
				}
				
				// Build the HTML stops list
				String stopsAsStr1 = "";
				String stopsAsStr2 = "";
				// Stops are matched for each disruption-line record on this line, crossed with
				// every stop of the disruption.
				List<oDisruptionLine> disruptionLines = DB.getDisruptionLinesForDisruptionAndLineAsList(disruption.getId(), line.getId());
				
				// This map each direction of A line with it stops if a disruption occure on this line and direction
				Map<String, List<oStop>> disruptionsStops = new HashMap<String, List<oStop>>();
				
				
				for(oDisruptionLine disruptionLine : disruptionLines) {
					for(oStop stop : stops) {

						List<oLineStop> lineStops = DB.getLineStopsForStop(stop.getId());
						
						// We remove duplicate entries in the lineStops List
						int size = lineStops.size();
						// Duplicates with the same stop, line and direction are removed by
						// scanning from the end, which keeps the earliest copy; the scan runs only
						// when the list has more than two entries.
						if (size > 2){
							for (int i = size - 1; i > 0; --i){
								for (int j = i - 1; j >= 0; --j){
									if (lineStops.get(i).getStopId() == lineStops.get(j).getStopId() && 
											lineStops.get(i).getLineId() == lineStops.get(j).getLineId() && 
												lineStops.get(i).getDirection() == lineStops.get(j).getDirection()) {
										lineStops.remove(i);
										break;
									}
								}
							}
						}
						
						for(oLineStop lineStop : lineStops) {
							// If the stops does corresponds to the disruption line sens
							if(lineStop.getDirection() == disruptionLine.getSens()) {

								List<oStop> currentSensDisruptions;
								
								// The direction's name is the map key, so two directions that
								// share a name also share one stop list.
								oLineSens lineSens = (oLineSens) DB.getLineSensBySens(disruptionLine.getLineId(), disruptionLine.getSens());
								
								if(!disruptionsStops.containsKey(lineSens.getName())) {
									currentSensDisruptions = new ArrayList<oStop>();
									disruptionsStops.put(lineSens.getName(), currentSensDisruptions);
								}
								else {
									currentSensDisruptions = disruptionsStops.get(lineSens.getName());
								}
								
								// If sens == 1, insert disruption's stops in the first direction
								// If sens != 1, insert disruption's stops in the second direction
								if(lineStop.getDirection() == 1 && stopsAsStr1.isEmpty()) {
									// The "towards" heading is written once per string: direction
									// 1 goes to the first string and any other direction to the
									// second. The heading and the map entry are created even if no
									// stop later matches this line.
									stopsAsStr1 += fontSizeItalicBeg + resources.getString(R.string.disruptions_publictransport_activity_towards) + " " + lineSens.getName() + fontSizeItalicEnd;
								}
								else if(lineStop.getDirection() != 1 && stopsAsStr2.isEmpty()) {
									stopsAsStr2 += fontSizeItalicBeg + resources.getString(R.string.disruptions_publictransport_activity_towards) + " " + lineSens.getName() + fontSizeItalicEnd;
								}
								
								// If the stop to add is on the proper line
								if(lineStop.getLineId() == line.getId()) {
									currentSensDisruptions.add(stop);
									
									if(lineStop.getDirection() == 1) {
										// Stop and city names are HTML-escaped before insertion,
										// so a name like "A & B" becomes "A &amp; B" and cannot
										// break the markup.
										stopsAsStr1 += newLine 
												+ fontSizeBoldBeg 
												+ stopFontColorBeg + TextUtils.htmlEncode(String.valueOf(stop.getLogicalName())) + fontColorEnd
												+ (stop.getCity() != null ?
														(" " + cityFontColorBeg + TextUtils.htmlEncode(String.valueOf(stop.getCity().getName())) + fontColorEnd) : ""
														)
												+ fontSizeBoldEnd;
									}
									else {
										stopsAsStr2 += newLine 
												+ fontSizeBoldBeg 
												+ stopFontColorBeg + TextUtils.htmlEncode(String.valueOf(stop.getLogicalName())) + fontColorEnd
												+ (stop.getCity() != null ?
														(" " + cityFontColorBeg + TextUtils.htmlEncode(String.valueOf(stop.getCity().getName())) + fontColorEnd) : ""
														)
												+ fontSizeBoldEnd;
									}
								}
							}
						}
					}
				}
				
				// Expandable mode shows the per-direction views built below; otherwise the two
				// strings are joined into one TextView.
				if(resources.getBoolean(R.bool.specific_project_disruption_expandable_stops)) {
					newLineStops.setVisibility(View.GONE);
					newLineLLStops.setVisibility(View.VISIBLE);
				}
				else {
					newLineLLStops.setVisibility(View.GONE);
					// A <br> separates the two directions only when both have content; the
					// TextView is hidden when both are empty.
					String stopsAsStr = stopsAsStr1 + ((stopsAsStr1.isEmpty() == false
							&& stopsAsStr2.isEmpty() == false) ? newLine : "") + stopsAsStr2;
					if(stopsAsStr.isEmpty()) {
						newLineStops.setVisibility(View.GONE);
					}
					else {
						newLineStops.setVisibility(View.VISIBLE);
						newLineStops.setText(Html.fromHtml(stopsAsStr));
					}
				}
				
				// Unlike the line rows, direction views are rebuilt from scratch each time, and
				// their order follows HashMap iteration order.
				newLineLLStops.removeAllViews();
				for(String key : disruptionsStops.keySet()) {
					View sensView = inflater.inflate(R.layout.disruption__detail_list_line_sens_item, null);
					
					List<oStop> sensStops = disruptionsStops.get(key);
					
					TextView sensNameTV = (TextView) sensView.findViewById(R.id.disruption__detail_list_line_send_item_tv_direction);
					LinearLayout sensStopsContainer = (LinearLayout) sensView.findViewById(R.id.disruption__detail_list_line_send_item_stops_container);
					RelativeLayout sensStopsHeader = (RelativeLayout) sensView.findViewById(R.id.disruption__detail_list_line_send_item_stops_header);
					ImageView sensStopsHeaderArrow = (ImageView) sensView.findViewById(R.id.disruption__detail_list_line_send_item_stops_header_arrow);
					LinearLayout sensStopsList = (LinearLayout) sensView.findViewById(R.id.disruption__detail_list_line_send_item_ll_stops);
					
					sensNameTV.setText(key);
					
					// A direction with no matching stop on this line shows only its name, with its
					// expandable container hidden.
					if(sensStops.isEmpty()) {
						sensStopsContainer.setVisibility(View.GONE);
					}
					else {
						sensStopsContainer.setVisibility(View.VISIBLE);
						// Each direction gets its own listener, bound to its own stop list and
						// arrow.
						sensStopsHeader.setOnClickListener(new HideListClickListener(sensStopsList, sensStopsHeaderArrow));
						
						for(oStop stop : sensStops) {
							View view2 = inflater.inflate(R.layout.disruption__detail_list_line_send_item_stops_row, null);
							TextView stopText = (TextView) view2.findViewById(R.id.disruption__detail_list_line_send_item_stops_row_tv);
							stopText.setText(Html.fromHtml(
									fontSizeBoldBeg 
									+ stopFontColorBeg + TextUtils.htmlEncode(String.valueOf(stop.getLogicalName())) + fontColorEnd
									+ (stop.getCity() != null ?
											(" " + cityFontColorBeg + TextUtils.htmlEncode(String.valueOf(stop.getCity().getName())) + fontColorEnd) : ""
											)
									+ fontSizeBoldEnd
									)
							);
							
							sensStopsList.addView(view2);
						}
					}
					
					newLineLLStops.addView(sensView);
				}
				
				// A newly inflated row is attached only after it has been filled; a recycled row
				// is already a child.
				if(addView) {
					llLineList.addView(newLineView);
				}
				
				++lineIndex;
			}

			// Rows left over from a longer previous list are dropped. For example, 5 children
			// after 3 lines removes 2 views starting at index 3.
			if(llLineList.getChildCount() > lineIndex) {
				llLineList.removeViews(lineIndex, llLineList.getChildCount()-lineIndex);
			}
			
			tvLineHeader.setVisibility(View.VISIBLE);		// Show the LineList Header
			llLineList.setVisibility(View.VISIBLE);		// Show the LineList
			
		} else {
			tvLineHeader.setVisibility(View.GONE);		// Hide the LineList Header
			llLineList.setVisibility(View.GONE);		// Hide the LineList		
		}

		return convertView;
	}
	
	/**
	 * Toggles one direction's stop list: a visible list collapses and its arrow points right,
	 * while a hidden list expands and its arrow points down. Being non-static, each instance also
	 * holds a reference to the enclosing helper.
	 */
	public class HideListClickListener implements View.OnClickListener 
    {
		private final LinearLayout listViewToHide;
        private final ImageView expandButton;
        
        public HideListClickListener(LinearLayout listViewToHide, ImageView expandButton) 
        {
        	this.listViewToHide = listViewToHide;
        	this.expandButton = expandButton;
        }

        @Override
        public void onClick(View v) 
        {
            // isShown is also false when an ancestor is hidden, so in that case a click takes the
            // expand branch.
            if(listViewToHide.isShown())
            {
                expandButton.setImageResource(R.drawable.ic_arrow_right);
                collapse(listViewToHide);
            }
            else
            {
                expandButton.setImageResource(R.drawable.ic_arrow_bottom);
                expand(listViewToHide);
            }
        }
        
        /**
         * Grows the view from 1 pixel to its measured height over 200 ms.
         */
        public void expand(final View v) 
		{
			v.measure(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			final int targetHeight = v.getMeasuredHeight();
			
			// Setting the height to 1 before making the view visible means the first frame draws
			// it almost collapsed instead of at full height.
			v.getLayoutParams().height = 1;
			v.setVisibility(View.VISIBLE);
			
			Animation a = new Animation() 
			{
				@Override
				protected void applyTransformation(float interpolatedTime, Transformation t) 
				{
					// Height grows linearly with interpolated time; for example, a target of 300
					// at 0.5 gives 150. The last frame switches to WRAP_CONTENT, so later content
					// changes still size the view.
					v.getLayoutParams().height = (interpolatedTime == 1) ? ViewGroup.LayoutParams.WRAP_CONTENT 
							: (int)(targetHeight * interpolatedTime);
	    			v.requestLayout();
   	    		}
   	    		@Override
   	    		public boolean willChangeBounds() 
   	    		{
   	    			// Tells the animation framework that this animation changes layout bounds.
   	    			return true;
   	    		}
   	    	};

   	    	a.setDuration((long) (200));
    		v.startAnimation(a);
   		}

   	    /**
   	     * Shrinks the view from its current measured height to 0 over 200 ms, then hides it.
   	     */
   	    public void collapse(final View v) 
   	    {
   	    	final int initialHeight = v.getMeasuredHeight();
   	    	
   	    	Animation a = new Animation()
   	    	{
   	    		@Override
   	    		protected void applyTransformation(float interpolatedTime, Transformation t) 
   	    		{
   	    			if(interpolatedTime == 1) 
   	    			{
   	    				v.setVisibility(View.GONE);
   	    				// After hiding, the original height is restored so the layout params are
   	    				// not left at 0. Mid-way, a height of 200 at time 0.25 was 150.
   	    				v.getLayoutParams().height = initialHeight;
   	    				v.requestLayout();
   	    			}
   	    			else 
   	    			{
   	    				// Height shrinks linearly, and each step requests a layout so the
   	    				// surrounding views follow the change.
   	    				v.getLayoutParams().height = initialHeight - (int)(initialHeight * interpolatedTime);
   	    				v.requestLayout();
   	    			}
   	    		}

   	    		@Override
   	    		public boolean willChangeBounds() 
   	    		{
   	    			return true;
   	    		}
   	    	};
   	    	
   	    	a.setDuration((long) (200));
   	    	v.startAnimation(a);
   	    }
    }
}

/*
 * Displays one disruption read from the local database: the end of its validity, its HTML
 * description in a WebView, an optional header by category or by severity, and the impacted lines
 * with their directions and affected stops. onCreate loads the disruption and the date formatter
 * before initComponents builds every view from them, so that order is required. Links tapped in
 * the description open in an external browser. Line rows are reused by position, inflated when
 * missing and trimmed when extra, so the list can be rebuilt over an existing one.
 */
package fr.ixsator.android_v2.disruptions;

import android.app.ActionBar;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.AppActivity;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroonManager;
import fr.ixsator.android_v2.log.Logger;
import fr.ixsator.android_v2.object.oDisruption;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oLineSens;
import fr.ixsator.android_v2.object.oLineStop;
import fr.ixsator.android_v2.object.oStop;
import fr.ixsator.android_v2.sqlite.SmartmovesDB;
import fr.ixsator.android_v2.tool.Picture;
import fr.ixsator.android_v2.tool.Tools;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

public class DisruptionDetailActivity extends AppActivity {

	/**
	 * The launching intent carries the disruption id as an int under this key; a missing extra
	 * reads as -1.
	 */
	public static final String INTENT_EXTRA_DISRUPTION_ID = "intent_disruption_id";

	@SuppressWarnings("unused")
	private ActionBar actionBar;
	@SuppressWarnings("unused")
	private Activity activity;
	private Context context;

	@SuppressWarnings("unused")
	private ViewGroup wvContainer;
	private WebView wvDescription;
	private TextView tvEndValidity;

    private oDisruption disruption;

	private SimpleDateFormat formater;

	private DisruptionsLinesFilter linesFilter;

	private SmartmovesDB DB = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.disruption__detail_display);

		DB = G.app.getDB();
		// Loads the disruption requested by the intent. Every view set up in initComponents reads
		// from it.
		disruption = DB.getDisruption(getIntent().getIntExtra(INTENT_EXTRA_DISRUPTION_ID, -1));
		context = this;
		// The date pattern comes from a string resource and is applied in the device's default
		// locale.
		formater = new SimpleDateFormat(context.getString(R.string.datetime_display_format), Locale.getDefault());

        initComponents();
    }

	private void initComponents() {
		tvEndValidity = (TextView) findViewById(R.id.disruption_detail_tv_end_validity);
		wvContainer = (ViewGroup) findViewById(R.id.disruption_detail_wv_container);
		wvDescription = (WebView) findViewById(R.id.disruption_detail_wv_description);
		wvDescription.setWebChromeClient(new WebChromeClient());
		wvDescription.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.getLogger().d("DisruptionsAll", "Click link inside webview: " + url);

				String urlToClick = url;
				// A link with no scheme, such as a bare host and path, gets an http prefix so the
				// VIEW intent can resolve to a browser.
				if (Uri.parse(url).getScheme() == null)
					urlToClick = "http://" + url;

				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(urlToClick));
				// NEW_TASK is needed because the activity is started from the application context,
				// not from this activity.
				browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				G.app.context.startActivity(browserIntent);

				// Returning true keeps the WebView on the description; only the external
				// browser intent handles the URL.
				return true;
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				if (url.equals("http://cnn.com")) {
				}
			}
		});

		// The validity text is still filled in below even when this flag hides the view.
		if (!G.app.context.getResources().getBoolean( R.bool.specific_project_show_validity_date_on_disruption ))
			tvEndValidity.setVisibility(View.GONE);

		tvEndValidity.setText(context.getString(R.string.disruptions_alerts_activity_valid_until) + formater.format(disruption.getEndValidityDateAsDate()));

		String description = disruption.getDescription();

		String baseUrl = getResources().getString(R.string.base_url);
		String cssUrl  = getResources().getString(R.string.css_url);
		// Root-relative attributes become absolute: with a base_url value B, src="/img/a.png"
		// becomes src="Bimg/a.png", so the slash after the quote is dropped and B supplies any
		// separator.
		description = description.replace("=\"/", "=\"" + baseUrl);

		// A non-empty css_url is placed before the content as a stylesheet link.
		if (cssUrl != null && cssUrl.length() > 0)
			description = "<link rel=\"stylesheet\" type=\"text/css\" href=\"" + cssUrl + "\" />" + description;

		// Screen readers get a plain-text version of the description instead of its markup.
		wvDescription.setContentDescription(Tools.html2text(description));
		// Content loaded through loadData has no base URL, so only the absolute paths made above
		// can resolve.
		wvDescription.loadData(description, "text/html; charset=UTF-8", null);

		View wgType = findViewById(R.id.disruption_detail_ll_type);
		if (G.app.context.getResources().getBoolean(R.bool.specific_project_show_header_type_on_disruption)) {
			TextView tvType = (TextView) findViewById(R.id.disruption_detail_tv_type);
			ImageView ivType = (ImageView) findViewById(R.id.disruption_detail_iv_icon);

			// Category mode shows the type label in the app color with its icon; the other mode
			// colors the label by the maximum severity DisruptionsHelper reports for this
			// disruption id.
			if (getResources().getBoolean( R.bool.disruption_header_by_category_instead_of_severity )) {
				tvType.setText(disruption.getTypeVerbose(context));
				tvType.setTextColor(getResources().getColor(R.color.app));
				
				int pic = Picture.getPictureByDisruption( context, disruption.getType() );
				if (ivType != null){
					// A picture id of 0 or less means there is no icon for this type, so the icon
					// is hidden.
					if (pic > 0){
						ivType.setImageResource(pic);
						ivType.setVisibility(View.VISIBLE);
					}
					else 
						ivType.setVisibility(View.GONE);
				}				
			} 
			else {
				int severity = DisruptionsHelper.getSharedHelper().getMaxSeverityForDisruption( disruption.getId() );
				// 3 = alert, 2 = warning, otherwise information
				if (severity == 3){
					tvType.setBackgroundColor(getResources().getColor(R.color.background_disruption_alert));
					tvType.setText(context.getString(R.string.disruption__alert));
				}
				else if (severity == 2){
					tvType.setBackgroundColor(getResources().getColor(R.color.background_disruption_warning));
					tvType.setText(context.getString(R.string.disruption__warning));					
				}
				else {
					tvType.setBackgroundColor(getResources().getColor(R.color.background_disruption_information));
					tvType.setText(context.getString(R.string.disruption__information));
				}				
				// badge_alpha is stored as a percentage: a value of 80 gives an alpha of 0.8.
				tvType.setAlpha(getResources().getInteger(R.integer.badge_alpha)/100F);
			}

			
			
			wgType.setVisibility(View.VISIBLE);
		}
		else
			wgType.setVisibility(View.GONE);

        List<oLine> lines = DB.getUniqLinesForDisruptionAsList( disruption.getId() );

        // The filter is created on first use and otherwise reused after its cache is cleared, so a
        // rebuild does not keep cached state from an earlier run.
        if (linesFilter == null)
            linesFilter = new DisruptionsLinesFilter(G.app.context);
        else
            linesFilter.clearCache();

		linesFilter.filterLines(lines);
		
		List<oStop> stops = DB.getStopsForDisruptionAsList( disruption.getId() );

		TextView tvLineHeader = (TextView) findViewById(R.id.disruption_detail_tv_impacted_line);
        LinearLayout llLineList = (LinearLayout) findViewById(R.id.disruption_detail_ll_impacted_lines);

        if (!lines.isEmpty()) {
        	int stopColor = getResources().getColor(R.color.text);
	    	int cityColor = getResources().getColor(R.color.text_grey);
	    	String stopFontColorBeg = "<font color=\"" + stopColor + "\">";
	    	String cityFontColorBeg = "<font color=\"" + cityColor + "\">";
	    	String fontColorEnd = "</font>";
	    	String fontSizeItalicBeg = "<i><small>";
	    	String fontSizeItalicEnd = "</small></i>";
	    	String fontSizeBoldBeg = "<b><small>";
	    	String fontSizeBoldEnd = "</small></b>";
	    	String newLine = "<br>";
	    	
	    	int lineIndex = 0;
	    	// The list stays hidden while its rows are rebuilt and is shown again after the loop.
	    	llLineList.setVisibility(View.GONE);
            for (oLine line : lines) {
            	boolean addView = false;
            	
            	View newLineView;
            	// Rows are reused by index: with 2 existing children and 4 lines, rows 0 and 1 are
            	// refilled and rows 2 and 3 are inflated.
            	if (llLineList.getChildCount() > lineIndex)
            		newLineView = llLineList.getChildAt(lineIndex);
            	else {
            		LayoutInflater inflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);
		      		// The row is inflated with the list as parent for its layout params but not
		      		// attached, and is added through addView only after it has been filled.
		      		newLineView = inflater.inflate(R.layout.disruption__detail_list_line_item, llLineList, false);
		      		addView = true;
            	}

                TextView newLineNumber = (TextView)newLineView.findViewById(R.id.disruption__detail_list_line_tv_line_num);
                TextView newLineName = (TextView)newLineView.findViewById(R.id.disruption__detail_list_line_tv_line_name);
                ImageView newLineType = (ImageView)newLineView.findViewById(R.id.disruption__detail_list_line_iv_icon);
	      		ImageView newLineEvent = (ImageView)newLineView.findViewById(R.id.disruption__detail_list_line_iv_event_icon);
                TextView  newLineStops = (TextView)newLineView.findViewById(R.id.disruption__detail_list_line_tv_stops);
          		
                if (context.getResources().getBoolean(R.bool.specific_project_line_macaroon_activated))
                    LineMacaroonManager.loadLineMacaroonOnView(newLineNumber, line);
					
                newLineNumber.setText(line.getNumber());
                newLineName.setText(line.getName());

                // Name-only projects hide the number view after it has been filled.
                if (context.getResources().getBoolean(R.bool.specific_project_name_line_only))
                    newLineNumber.setVisibility(View.GONE);

                // For number 12 and name Gare the spoken text is built from "12 - Gare" inside the
                // line string resource.
                String lineAsStr = line.getNumber() + " - " + line.getName();
        		newLineName.setContentDescription(context.getString(R.string.journeysynthesis_activity_result_line, lineAsStr));
          		
				//Pictures associated to line
				int transportMode_PictureID = Picture.getPictureByTransportModeById(context, line.getTransportModeId());
				// A reused row has its icon cleared when the line has no mode picture, so it does
				// not keep another line's icon.
				if (transportMode_PictureID > 0) {
					newLineType.setImageResource(transportMode_PictureID);
				} else {
					newLineType.setImageDrawable(null);
				}
          		
				//Content Description for the icon picture
				int transportDescription = Picture.getTransportModePictureDescription(context,line.getTransportModeId());
				if (transportDescription > 0) {
					newLineType.setContentDescription(context.getString(transportDescription));
				} else {
					newLineType.setContentDescription("");
				}
          		
				//Visibility rule for the event picture
				if (line.isCityEventLine()) {
					newLineEvent.setVisibility(View.VISIBLE);
				} else {
					newLineEvent.setVisibility(View.GONE);
				}
				
				// Both directions are fetched as sens 1 and 2; stop text is built only when both
				// exist and both have names, otherwise the stops view is hidden.
				oLineSens lineSens1 = (oLineSens)DB.getLineSensBySens(line.getId(), 1);
	          	oLineSens lineSens2 = (oLineSens)DB.getLineSensBySens(line.getId(), 2);
	          	
	          	String stopsAsStr1 = "";
	          	String stopsAsStr2 = "";
	          	if (lineSens1 != null && lineSens1.getName() != null && lineSens2 != null && lineSens2.getName() != null) {
		          	if (stopsAsStr1.isEmpty()) stopsAsStr1 += fontSizeItalicBeg + getResources().getString(R.string.disruptions_publictransport_activity_towards) + " " + lineSens1.getName() + fontSizeItalicEnd;
		          	if (stopsAsStr2.isEmpty()) stopsAsStr2 += fontSizeItalicBeg + getResources().getString(R.string.disruptions_publictransport_activity_towards) + " " + lineSens2.getName() + fontSizeItalicEnd;
		          	
	          		// Each stop is matched to this line through its line-stop entries: direction 1
	          		// goes under the first heading and any other direction under the second, so a
	          		// stop served in both directions appears in both blocks.
	          		for (oStop stop : stops) {
	            		List<oLineStop> lineStops = DB.getLineStopsForStop(stop.getId());
	            		for (oLineStop lineStop : lineStops) {
	                		if (lineStop.getLineId() == line.getId()) {
	                			if (lineStop.getDirection() == 1) {
			                      	stopsAsStr1 += newLine + fontSizeBoldBeg +
			                      			stopFontColorBeg + stop.getLogicalName() + fontColorEnd +
			                      			(stop.getCity() != null ? " " + cityFontColorBeg + stop.getCity().getName() + fontColorEnd : "") +
			                      			fontSizeBoldEnd;
	    	           			} else {
	    	           				stopsAsStr2 += newLine + fontSizeBoldBeg +
                      				stopFontColorBeg + stop.getLogicalName() + fontColorEnd +
                      				(stop.getCity() != null ? " " + cityFontColorBeg + stop.getCity().getName() + fontColorEnd : "") +
                      				fontSizeBoldEnd;
	    	           			}
	    	           		}
	                	}
	          		}
	          	}
	          	
	          	// The two direction blocks are joined by a line break only when both are
	          	// non-empty.
	          	String stopsAsStr = stopsAsStr1 + ((!stopsAsStr1.isEmpty() && !stopsAsStr2.isEmpty()) ? newLine : "") + stopsAsStr2;
	          	if (stopsAsStr.isEmpty()) {
	            	newLineStops.setVisibility(View.GONE);
	          	} else {
		            // Html.fromHtml turns the font, bold, italic and small tags into styled text.
		            newLineStops.setText(Html.fromHtml(stopsAsStr));
	            	newLineStops.setVisibility(View.VISIBLE);
	          	}
                
                if (addView)
                	llLineList.addView(newLineView);
                
                lineIndex++;
            }
            
            // Rows left from a longer earlier list are trimmed: with 5 children and 3 lines,
            // removeViews(3, 2) drops the last two.
            if (llLineList.getChildCount() > lineIndex)
            	llLineList.removeViews(lineIndex, llLineList.getChildCount()-lineIndex);
          	
        	tvLineHeader.setVisibility(View.VISIBLE);
        	llLineList.setVisibility(View.VISIBLE);
        }
        else {
            // With no impacted lines, both the header and the list are hidden.
            tvLineHeader.setVisibility(View.GONE);
            llLineList.setVisibility(View.GONE);
        }
	}
}

/*
 * Builds two lookup tables of line colours once, in the static initializer, and uses them to paint
 * line badges on TextViews. Entries with line id -1 are keyed by network, and all others by the id
 * as a string. The app name decides where the entries come from: a CSV file for some apps, the
 * tc_line_macaroon string array for the rest. The colour getters look up an entry and fall back to
 * colour resources when there is no match. loadLineMacaroonOnView applies the defaults first, then
 * overrides them by line id, or by network name when the app name contains "moovizy".
 */
package fr.ixsator.android_v2.lineMacaroon;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.csv.CSVFileManager;
import fr.ixsator.android_v2.object.oLine;
import fr.ixsator.android_v2.object.oNetwork;
import fr.ixsator.android_v2.object.oTransportMode;
import fr.ixsator.android_v2.tool.Tools;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LineMacaroonManager {

    /**
     * CONTEXT and both maps are declared above the static block, so they are set before it runs.
     * The block reads CONTEXT through getLineMacaroonListDependingAppName and fills the maps,
     * which is why these declarations must stay first.
     */
    private static Context CONTEXT = G.app.context;
    private static HashMap<String, LineMacaroon> LINE_MACAROON_MAP_BY_LINE_ID = new HashMap<>();
    private static HashMap<String, LineMacaroon> LINE_MACAROON_MAP_BY_NETWORK = new HashMap<>();

    static {

        List<LineMacaroon> lineMacaroons = getLineMacaroonListDependingAppName();

        for (LineMacaroon tcLineMacaroon : lineMacaroons) {
            // malformed seeds yield null entries
            if (tcLineMacaroon == null) continue;
            int lineId = tcLineMacaroon.getLineId();
            // Each key keeps only its last entry, so a later duplicate id or network replaces an
            // earlier one.
            if (lineId != -1) LINE_MACAROON_MAP_BY_LINE_ID.put(String.valueOf(lineId), tcLineMacaroon);
            else LINE_MACAROON_MAP_BY_NETWORK.put(tcLineMacaroon.getNetwork(), tcLineMacaroon);
        }
    }

    public static LineMacaroon getTCLineMacaroonByLineId(int lineId) {
        return LINE_MACAROON_MAP_BY_LINE_ID.get(String.valueOf(lineId));
    }

    public static LineMacaroon getTCLineMacaroonByNetwork(String network) {
        // The query has its whitespace stripped to match keys from fromStringSeed, which strips
        // whitespace too. "Trains Express Régionaux" therefore looks up "TrainsExpressRégionaux".
        // network must not be null.
        return LINE_MACAROON_MAP_BY_NETWORK.get(network.replaceAll("\\s", ""));
    }


    public static int getTCLineMacaroonBackgroundColorByLineId(int lineId) {
        // The default resource colour stays unless an entry exists and its background string
        // parses. A parse failure prints the stack trace and keeps the default.
        int result = ContextCompat.getColor(CONTEXT, R.color.line_macaroon_default_background);
        LineMacaroon macaroon = getTCLineMacaroonByLineId(lineId);
        if (macaroon != null) {
            String strHexColor = macaroon.getHexColorBackground();
            if (strHexColor != null && strHexColor.length() > 0) {
                try {
                    result = Color.parseColor(strHexColor);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static int getTCLineMacaroonTextColorByLineId(int lineId) {
        int result = CONTEXT.getResources().getColor(R.color.line_macaroon_default_text);
        LineMacaroon macaroon = getTCLineMacaroonByLineId(lineId);

        if (macaroon != null) {
            String strHexBackgroundColor = macaroon.getHexColorBackground();
            String strHexTextBackgroundColor = macaroon.getHexTextBackground();

            // The text colour is computed from the background only when the entry's text colour is
            // null. An empty text colour, which every fromCSV entry has, matches neither branch,
            // so the default resource colour is kept.
            if (strHexBackgroundColor != null && !strHexBackgroundColor.replace(" ","").isEmpty() && strHexTextBackgroundColor == null) {
                result = computeTextColorFromBackgroundColor(strHexBackgroundColor.replace(" ",""));
            } else if (strHexTextBackgroundColor != null && strHexTextBackgroundColor.length() > 0) {
                try {
                    result = Color.parseColor(strHexTextBackgroundColor);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }


    public static int getTCLineMacaroonBackgroundColorByNetwork(final String network) {
        // The network getters fall back to the _network colour resources, not the ones used by the
        // line-id getters.
        int result = CONTEXT.getResources().getColor(R.color.line_macaroon_default_background_network);
        LineMacaroon macaroon = getTCLineMacaroonByNetwork(network);
        if (macaroon != null) {
            String strHexColor = macaroon.getHexColorBackground();
            if (strHexColor != null && strHexColor.length() > 0) {
                try {
                    result = Color.parseColor(strHexColor);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static int getTCLineMacaroonTextColorByNetwork(final String network) {
        int result = CONTEXT.getResources().getColor(R.color.line_macaroon_default_text_network);
        LineMacaroon macaroon = getTCLineMacaroonByNetwork(network);

        if (macaroon != null) {
            String strHexBackgroundColor = macaroon.getHexColorBackground();
            String strHexTextBackgroundColor = macaroon.getHexTextBackground();

            if (strHexBackgroundColor != null && !strHexBackgroundColor.replace(" ","").isEmpty() && strHexTextBackgroundColor == null) {
                result = computeTextColorFromBackgroundColor(strHexBackgroundColor.replace(" ",""));
            } else if (strHexTextBackgroundColor != null && strHexTextBackgroundColor.length() > 0)
            {
                try {
                    result = Color.parseColor(strHexTextBackgroundColor);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
        }
        return result;
    }

    public static void loadLineMacaroonOnView (TextView view, oLine line){

        int defaultBgColor = R.color.line_macaroon_default_background_network;
        int defaultTextColor = R.color.line_macaroon_default_text_network;
        // The short overload does not resize, centres the text, and uses the network default
        // colours.
        loadLineMacaroonOnView(view,line,false,true,defaultBgColor,defaultTextColor);
    }

    public static void loadLineMacaroonOnView (TextView view, oLine line , boolean resizeViewAsSquare , boolean centerTextInView){

        int defaultBgColor = R.color.line_macaroon_default_background_network;
        int defaultTextColor = R.color.line_macaroon_default_text_network;
        loadLineMacaroonOnView(view,line,resizeViewAsSquare,centerTextInView,defaultBgColor,defaultTextColor);
    }

    /**
     * defaultBgColor and defaultTextColor are colour resource ids, not colour values; they are
     * resolved below.
     */
    public static void loadLineMacaroonOnView (TextView view, oLine line , boolean resizeViewAsSquare , boolean centerTextInView , int defaultBgColor , int defaultTextColor){

        if (resizeViewAsSquare){
            // measure(0, 0) passes an unspecified spec, so getMeasuredWidth gives the text's
            // natural width. That width is used for both sides to make a square, and the
            // LinearLayout params assume the parent accepts them.
            view.measure(0, 0);
            view.setLayoutParams(new LinearLayout.LayoutParams(view.getMeasuredWidth(),view.getMeasuredWidth(),Gravity.CENTER));
        }

        if (centerTextInView){
            view.setGravity(Gravity.CENTER);
        }

        // The defaults are set before any lookup, so a null line or a line with no entry still
        // shows the default colours. This also replaces colours left from earlier use of the view.
        view.setBackgroundColor(CONTEXT.getResources().getColor(defaultBgColor));
        view.setTextColor(CONTEXT.getResources().getColor(defaultTextColor));

        if (line != null) {
            if (!CONTEXT.getResources().getString(R.string.app_name).toLowerCase().contains("moovizy")) {
                LoadNotMoovizyLineMacaroonOnView(line,view);
            }else {
                loadMoovizyLineMacaroonOnView( line, view);
            }
        }

    }

    /**
     * Colours change only when an entry is keyed by this line's id. Network-keyed entries are not
     * consulted here.
     */
    private static void LoadNotMoovizyLineMacaroonOnView( oLine line , TextView view) {
        if (LineMacaroonManager.getTCLineMacaroonByLineId(line.getId()) != null) {
            view.setBackgroundColor(LineMacaroonManager.getTCLineMacaroonBackgroundColorByLineId(line.getId()));
            view.setTextColor(LineMacaroonManager.getTCLineMacaroonTextColorByLineId(line.getId()));
        }
    }

    private static void loadMoovizyLineMacaroonOnView( oLine line , TextView view) {

        String networkName = "";

        // When the network is missing, networkName stays "" and the if below skips every branch,
        // so the defaults from the caller remain.
        oNetwork network = (oNetwork) G.app.getDB().getNetwork(line.getNetworkId());
        if (network != null) {
            networkName = network.getName();
        }

        oTransportMode transportMode = (oTransportMode) G.app.getDB().getTransportMode(line.getTransportModeId());
        if (transportMode != null) {
            transportMode.getName();
        }

        //network Name

        if (!networkName.equals("")) {
            // STAS
            if (networkName.equals("STAS")) {
                // For STAS, colours come per line, by line id.
                if (LineMacaroonManager.getTCLineMacaroonByLineId(line.getId()) != null) {
                    view.setBackgroundColor(LineMacaroonManager.getTCLineMacaroonBackgroundColorByLineId(line.getId()));
                    view.setTextColor(LineMacaroonManager.getTCLineMacaroonTextColorByLineId(line.getId()));
                }
            }
            // TCL
            else if (networkName.equals("TCL")) {

                // For TCL, only line number "RX" uses per-line colours. Every other TCL line takes
                // the network-wide TCL entry.
                if (line.getNumber().equals("RX")) {
                    if (LineMacaroonManager.getTCLineMacaroonByLineId(line.getId()) != null) {
                        view.setBackgroundColor(LineMacaroonManager.getTCLineMacaroonBackgroundColorByLineId(line.getId()));
                        view.setTextColor(LineMacaroonManager.getTCLineMacaroonTextColorByLineId(line.getId()));
                    }
                } else {
                    if (LineMacaroonManager.getTCLineMacaroonByNetwork(networkName) != null) {
                        view.setBackgroundColor(LineMacaroonManager.getTCLineMacaroonBackgroundColorByNetwork(networkName));
                        // When the badge sits in the hour-stop panel, the panel is painted with
                        // the same background. The badge is also widened to the panel's width so
                        // that the two read as one block.
                        if (((View)view.getParent()).getId() == R.id.hourstop_applet_line_number_panel){
                            ((View)view.getParent()).setBackgroundColor(LineMacaroonManager.getTCLineMacaroonBackgroundColorByNetwork(networkName));
                            if (view.getWidth() < ((View)view.getParent()).getWidth()) view.setWidth(((View)view.getParent()).getWidth());
                        }
                        view.setTextColor(LineMacaroonManager.getTCLineMacaroonTextColorByNetwork(networkName));
                    }
                }
            }
            // AUTRES
            // CAS particulier
            else if (networkName.equalsIgnoreCase("Trains Express Régionaux")) {
                if (LineMacaroonManager.getTCLineMacaroonByNetwork(networkName) != null) {
                    view.setBackgroundColor(LineMacaroonManager.getTCLineMacaroonBackgroundColorByNetwork(networkName));
                    view.setTextColor(LineMacaroonManager.getTCLineMacaroonTextColorByNetwork(networkName));
                }
                // A TER line with an empty number gets the label "TER", so the badge is not blank.
                if (line.getNumber().equals("")) view.setText("TER");
            } else {
                // Any other network name uses its network-wide entry, when one exists.
                if (LineMacaroonManager.getTCLineMacaroonByNetwork(networkName) != null) {
                    view.setBackgroundColor(LineMacaroonManager.getTCLineMacaroonBackgroundColorByNetwork(networkName));
                    view.setTextColor(LineMacaroonManager.getTCLineMacaroonTextColorByNetwork(networkName));
                }
            }
        }
    }


    private static List<LineMacaroon> getLineMacaroonListDependingAppName(){
        List<LineMacaroon> lineMacaroons = new ArrayList<LineMacaroon>();

        // The check is a case-insensitive substring match on the app name. For example, an app
        // named "Vialsace Mobile" reads its colours from the CSV file.
        if (CONTEXT.getResources().getString(R.string.app_name).toLowerCase().contains("vialsace") ||
                CONTEXT.getResources().getString(R.string.app_name).toLowerCase().contains("itinisere") ||
                CONTEXT.getResources().getString(R.string.app_name).toLowerCase().contains("këdia")){
            CSVFileManager csvFileManager = new CSVFileManager();
            lineMacaroons.addAll(csvFileManager.getLineColorFromCsvFile());

        }else {
            String[] lineMacaroonsAsString = CONTEXT.getResources().getStringArray(R.array.tc_line_macaroon);
            for (String tcLineMacaroonAsText : lineMacaroonsAsString) {
                // Malformed seeds add null here; the static initializer skips them.
                LineMacaroon lineMacaroon = LineMacaroon.fromStringSeed(tcLineMacaroonAsText);
                lineMacaroons.add(lineMacaroon);
            }
        }
        return lineMacaroons;
    }

    /**
     * colorString must be "#" followed by 6 or 8 hex digits. The hex part is parsed before the
     * length is checked, so non-hex text throws NumberFormatException first. For "#FFFFFF" (length
     * 7), 0xFFFFFF goes to Tools.isColorLight, and the text colour is black when it reports light,
     * white otherwise. A 9-character "#AARRGGBB" value always gives white. Any other length throws
     * IllegalArgumentException, which the text-colour getters do not catch.
     */
    private static int computeTextColorFromBackgroundColor (final String colorString){
        int textColor = Color.WHITE;
        final long color = Long.parseLong(colorString.substring(1), 16);

        if (colorString.length() == 7) {
            if (Tools.isColorLight(color )) {
                textColor = Color.BLACK;
            }
        } else if (colorString.length() != 9) {
            throw new IllegalArgumentException("Unknown color");
        }
        return textColor;
    }

}

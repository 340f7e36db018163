/*
 * Loads the bundled raw resources colorline and planelogo and parses each through a new CSVFile
 * into a list of line macaroons or plane logos. The context comes from the application-wide G.app
 * when the manager is created, and each call opens a fresh resource stream, so both methods can be
 * called repeatedly.
 */
package fr.ixsator.android_v2.csv;

import android.content.Context;

import fr.ixsator.android_v2.R;
import fr.ixsator.android_v2.app.G;
import fr.ixsator.android_v2.lineMacaroon.LineMacaroon;
import fr.ixsator.android_v2.object.oPlaneLogo;

import java.io.InputStream;
import java.util.List;

public class CSVFileManager {

    private final Context context = G.app.context;

    public List<LineMacaroon> getLineColorFromCsvFile() {
        InputStream inputStream = context.getResources().openRawResource(R.raw.colorline);
        CSVFile csvFile = new CSVFile(inputStream);
        List<LineMacaroon> colorLineList = csvFile.readLine();

        return colorLineList;
    }
    public List<oPlaneLogo> getPlaneLogoFromCsvFile() {
        InputStream inputStream = context.getResources().openRawResource(R.raw.planelogo);
        CSVFile csvFile = new CSVFile(inputStream);
        List<oPlaneLogo> colorLineList = csvFile.readPlane();

        return colorLineList;
    }
}

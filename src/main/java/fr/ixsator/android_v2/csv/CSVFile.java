/*
 * Parses semicolon-separated text from a single InputStream into model objects, either
 * LineMacaroon rows or oPlaneLogo rows. Both read methods split each line on ';', pass the cells
 * to that type's fromCSV and keep only non-null results, so rows that fromCSV rejects are dropped
 * without notice. Each method closes the stream in its finally block, so one instance serves a
 * single read call.
 */
package fr.ixsator.android_v2.csv;

import fr.ixsator.android_v2.lineMacaroon.LineMacaroon;
import fr.ixsator.android_v2.object.oPlaneLogo;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

public class CSVFile {

    private final InputStream inputStream;


    public CSVFile(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public List<LineMacaroon> readLine() {
        List<LineMacaroon> resultList = new ArrayList<>();

        BufferedReader reader = new BufferedReader(new InputStreamReader(this.inputStream));
        try {
            String csvLine;
            while ((csvLine = reader.readLine()) != null) {
                // String.split drops trailing empty cells, so a line such as "a;b;;" gives an
                // array of two cells, not four.
                String[] row = csvLine.split(";");
                LineMacaroon tcLineMacaroon = LineMacaroon.fromCSV(row);
                if (tcLineMacaroon != null) {
                    resultList.add(tcLineMacaroon);
                }
            }
        } catch (IOException ex) {
            // Read failures come back unchecked, with the cause carried only as text in the
            // message, not as a chained exception.
            throw new RuntimeException("Error in reading CSV file: " + ex);
        } finally {
            try {
                // The stream is closed even after a read failure; a close failure thrown here
                // replaces any exception already in flight.
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException("Error while closing input stream: " + e);
            }
        }
        return resultList;
    }
    public List<oPlaneLogo> readPlane() {
        List<oPlaneLogo> resultList = new ArrayList<>();
        
        BufferedReader reader = new BufferedReader(new InputStreamReader(this.inputStream));
        try {
            String csvLine;
            while ((csvLine = reader.readLine()) != null) {
                String[] row = csvLine.split(";");
                oPlaneLogo planeLogo = oPlaneLogo.fromCSV(row);
                if (planeLogo != null) {
                    resultList.add(planeLogo);
                }
            }
        } catch (IOException ex) {
            throw new RuntimeException("Error in reading CSV file: " + ex);
        } finally {
            try {
                inputStream.close();
            } catch (IOException e) {
                throw new RuntimeException("Error while closing input stream: " + e);
            }
        }
        return resultList;
    }
}

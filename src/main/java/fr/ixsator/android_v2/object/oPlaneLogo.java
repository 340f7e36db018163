/*
 * Pairs a name with a logo name, built directly or from a two-column CSV row.
 */
package fr.ixsator.android_v2.object;

/**
 * Associates a name with the name of a plane logo
 */
public class oPlaneLogo {
    private final String name;
    private final String logoName;

    public oPlaneLogo(String name, String logoName) {
        this.name = name;
        this.logoName = logoName;
    }

    public String getName() {
        return name;
    }

    public String getLogoName() {
        return logoName;
    }

    public static oPlaneLogo fromCSV(String[] values) {
        // Accepts exactly two non-empty values only. A null, empty or wrong-sized row, or an empty
        // column, gives null.
        if (values == null || values.length == 0 || values.length != 2 || values[0].isEmpty() || values[1].isEmpty()) {
            return null;
        }
        return new oPlaneLogo(values[0], values[1]);
    }

}

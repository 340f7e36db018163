/*
 * Holds one transit line's display colours: a numeric line id, a network key, a background hex
 * colour and a text hex colour. Instances come only from the two static factories, because the
 * constructor is private. fromStringSeed parses one semicolon-separated string, and fromCSV maps a
 * row that is already split into one to three fields. Both return null for null or empty input,
 * and fromStringSeed also returns null when the seed is malformed.
 */
package fr.ixsator.android_v2.lineMacaroon;

import fr.ixsator.android_v2.log.Logger;

import java.util.StringTokenizer;

public class LineMacaroon {


    private final int lineId;
    private final String network;
    private final String hexColorBackground;
    private final String hexTextBackground;


    private LineMacaroon(int lineId, String network, String hexColorBackground, String hexTextBackground) {
        this.lineId = lineId;
        this.network = network;
        this.hexColorBackground = hexColorBackground;
        this.hexTextBackground = hexTextBackground;
    }

    public static LineMacaroon fromStringSeed(String seed)
    {
        LineMacaroon macaroon = null;
        if (seed == null || seed.isEmpty()) return macaroon;
        // All whitespace is stripped before splitting, so "12; Bus ; #FF0000;#FFF" yields "12",
        // "Bus", "#FF0000" and "#FFF". StringTokenizer skips empty fields, so "12;;#FF0000;#FFF"
        // gives only three tokens. The fourth nextToken then throws, the catch logs the seed, and
        // null is returned.
        StringTokenizer tokens = new StringTokenizer(seed.replaceAll("\\s", ""), ";");
        int lineId;
        String network;
        String background;
        String text;
        try {
            lineId = Integer.valueOf(tokens.nextToken());
            network = tokens.nextToken();
            background = tokens.nextToken();
            text = tokens.nextToken();

            macaroon = new LineMacaroon(lineId, network, background, text);
        } catch (Exception e) {
            Logger.getLogger().e("TCLineMacaroon", "malformed seed: " + seed, e);
        }
        return macaroon;
    }

    public static LineMacaroon fromCSV(String[] parts){
        LineMacaroon macaroon = null;
        if (parts == null || parts.length == 0) return macaroon;

        // In the three-field form the background colour is parts[1] and the network is parts[2].
        // Every CSV row gets an empty text colour, and a row holding only an id gets a null
        // background.
        if (parts.length == 3 && !parts[0].isEmpty() && !parts[1].isEmpty() && !parts[2].isEmpty()) {
            macaroon = new LineMacaroon (Integer.valueOf(parts[0]),parts[2], parts[1], "");
        }else if (parts.length == 2 && !parts[0].isEmpty() && !parts[1].isEmpty()) {
            macaroon = new LineMacaroon (Integer.valueOf(parts[0]),"", parts[1], "");
        }else if (parts.length >= 1 && !parts[0].isEmpty()) {
            macaroon = new LineMacaroon (Integer.valueOf(parts[0]),"",null , "");
        }

        return macaroon;
    }


    public int getLineId() {
        return lineId;
    }

    public String getNetwork() {
        return network;
    }

    public String getHexColorBackground() {
        return hexColorBackground;
    }

    public String getHexTextBackground() {
        return hexTextBackground;
    }
}

/*
 * Holds country codes, names and mode labels as parallel arrays. Helpers give a country's zone
 * link, whether a country is active, and which areas lie near a position.
 */
package dk.sydato.droneguard.alpha;

import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

class Countries {
    static final String[] CODES = {"DK", "SE", "NO"}, NAMES = {"Danmark", "Sverige", "Norge"}, MODES = {"Auto", "Til", "Fra"};
    static String link(String c) { return "SE".equals(c) ? "https://dronechart.lfv.se/" : "NO".equals(c) ? "https://dronesoner.no/" : "https://www.droneregler.dk/dronezoner"; }
    static boolean active(int mode, String c, Set<String> auto) { return mode == 1 || auto.contains(c); }
    /**
     * The search radius is the accuracy clamped to 5000–20000, so an accuracy of 800 searches 5000
     * and 30000 searches 20000.
     */
    static Set<String> locate(List<Zones.Area> a, double lat, double lon, float acc) { Set<String> out = new LinkedHashSet<>(); for (Zones.Area z : a) if (z.distance(lat, lon) <= Math.max(5000f, Math.min(acc, 20000f))) out.add(z.title); return out; }
}

/*
 * Decodes an aircraft-position feed into Air, keeping tracks within 15 km of the given point that
 * are at or below 1500 ft or of unknown height, sorted nearest first, and skipping those reported
 * on the ground. The whole feed is rejected when its clock or status is off. Positions that are
 * too old or out of range are counted in omitted instead of being listed.
 */
package dk.sydato.droneguard.alpha;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Air {
    long time; int omitted; List<Track> tracks = new ArrayList<>();
    static class Track { double km, lat, lon; int feet; long time; boolean rotor, unknown; String label() { return L.t(rotor?"Helikopter":"Luftfartøj") + " · " + (unknown?L.t("Højde ukendt"):feet+" ft BARO"); } }
    static Air parse(String s, long now, double lat, double lon) throws Exception {
        // Server time may be given in seconds; normalise to milliseconds.
        JSONObject o = new JSONObject(s); Air a = new Air(); double serverMs = o.getDouble("now"); if (serverMs < 100000000000.0) serverMs *= 1000; if (!(serverMs >= now - 30000L) || !(serverMs <= now + 5000L) || !o.optString("msg", "No error").equalsIgnoreCase("No error")) throw new IOException(); a.time = Math.min(now, (long)serverMs); JSONArray arr = o.getJSONArray("ac");
        // Degree differences are scaled by 111.32 km, with longitude shrunk by cos(lat), so 0.1°
        // due north gives 11.1 km. Tracks beyond 15 km are dropped without being counted as
        // omitted.
        for (int j = 0; j < arr.length(); j++) { JSONObject w = arr.getJSONObject(j); String alt = w.optString("alt_baro"); if ("ground".equals(alt)) continue; Track t = new Track(); t.lat = w.optDouble("lat"); t.lon = w.optDouble("lon"); double age = w.optDouble("seen_pos"); if (!(age >= 0 && age <= 30 && Math.abs(t.lat) <= 90 && Math.abs(t.lon) <= 180)) { a.omitted++; continue; } t.time = a.time - (long)(age * 1000); if (now - t.time > 30000L) { a.omitted++; continue; } t.km = Math.hypot((t.lat - lat) * 111.32, (t.lon - lon) * 111.32 * Math.cos(Math.toRadians(lat))); if (t.km > 15) continue; double altitude = w.optDouble("alt_baro"); t.unknown = !(altitude >= -2000) || !(altitude <= 100000); if (t.unknown || altitude <= 1500) { t.feet = (int)Math.round(altitude); t.rotor = "A7".equalsIgnoreCase(w.optString("category")); a.tracks.add(t); } }
        Collections.sort(a.tracks, (p, q) -> Double.compare(p.km, q.km)); return a;
    }
}

/*
 * Formats a JSON list of notices as plain text. A header gives how many rows are shown out of the
 * stated total. Each row then shows its series, number and year, its validity window in UTC from
 * epoch seconds, and any D to G items it has.
 */
package dk.sydato.droneguard.alpha;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class Brief {
    static String parse(String s) throws Exception {
        JSONObject o = new JSONObject(s); JSONArray rows = o.getJSONArray("rows"); int total = o.getInt("total");
        // A total below the row count, or no rows while the total is positive, means the reply is
        // incomplete.
        if (total < rows.length() || (total > 0 && rows.length() == 0)) throw new JSONException("Incomplete");
        SimpleDateFormat f = new SimpleDateFormat("dd/MM/yyyy HH:mm", Locale.US); f.setTimeZone(TimeZone.getTimeZone("UTC"));
        StringBuilder b = new StringBuilder("Kun EKDK · Tjek også lokale NOTAM hos Naviair.\nViser ").append(rows.length()).append(" af ").append(total).append(" · UTC\n");
        for (int i = 0; i < rows.length(); i++) {
            JSONObject n = rows.getJSONObject(i); b.append("\n").append(n.getString("series")).append(n.getInt("number")).append("/").append(n.getInt("year")).append("\n").append(f.format(new Date(n.getLong("startvalidity") * 1000L))).append(" – ").append(f.format(new Date(n.getLong("endvalidity") * 1000L))).append(" UTC\n");
            // Missing or null items are skipped, and "iteme" prints as "E) " followed by its text.
            String[] k = {"itemd", "iteme", "itemf", "itemg"}; for (String key : k) if (!n.isNull(key)) b.append(key.substring(4).toUpperCase(Locale.US)).append(") ").append(n.getString(key)).append("\n");
        }
        return b.toString();
    }
}

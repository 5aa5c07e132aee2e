/*
 * Unit tests for the parsers and helpers the jobs rest on, each fed hand-built JSON, bytes or
 * strings. Zones and Foreign turn GeoJSON into areas, SavedZones round-trips snapshots, Air, Brief
 * and OfflineMap parse feeds, Viewport does camera math, ZoneRules and NumberPad back the height
 * calculator, and Countries and L cover location and language. Many refusals are checked by their
 * exception message text. Process-wide settings are put back after each test that changes them:
 * the language by an @After hook, and the default time zone and locale in finally blocks.
 */
package dk.sydato.droneguard.alpha;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.TimeZone;
import java.util.zip.CRC32;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.function.ThrowingRunnable;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

// Rules and error paths the jobs rest on: parsers, snapshot format, calculators and texts
@RunWith(RobolectricTestRunner.class)
public class RulesTest {
    /**
     * L keeps one process-wide language; tests switch to en, sv or nb, and resetting to da keeps
     * other tests' Danish expectations valid.
     */
    @After public void danish() { L.set("da"); }

    // A closed square ring as GeoJSON polygon coordinates; a feature around it
    static String sq(double w, double s, double e, double n) { return "[[" + w + "," + s + "],[" + e + "," + s + "],[" + e + "," + n + "],[" + w + "," + n + "],[" + w + "," + s + "]]"; }
    /**
     * props is raw JSON members without braces; an empty string gives empty properties.
     */
    static String feature(String props, String type, String coords) { return "{\"type\":\"Feature\",\"properties\":{" + props + "},\"geometry\":{\"type\":\"" + type + "\",\"coordinates\":" + coords + "}}"; }
    static String collection(String... features) { return "{\"type\":\"FeatureCollection\",\"features\":[" + String.join(",", features) + "]}"; }
    /**
     * The nature flag selects the nature-area reading seen in zonesReadColoursInfoAndRules.
     */
    static List<Zones.Area> zones(String json, boolean nature) throws IOException { return Zones.read(new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)), nature); }
    /**
     * Passes only when read throws IOException; a normal return fails with the JSON as the
     * message.
     */
    static void refused(String json) { try { zones(json, false); fail(json); } catch (IOException expected) {} }
    /**
     * assertThrows fails if nothing is thrown; a null message becomes "" so assertEquals can
     * compare it.
     */
    static String refusal(ThrowingRunnable r) { String m = assertThrows(Exception.class, r).getMessage(); return m == null ? "" : m; }

    @Test public void zonesReadColoursInfoAndRules() throws Exception {
        String poly = "[" + sq(12, 55, 12.1, 55.1) + "]";
        List<Zones.Area> a = zones(collection(
                feature("\"Farve\":1,\"title\":\"Lufthavn\",\"typeId\":7,\"Årsag__\":\"Flyveplads\",\"ICAO\":\"EKBI\",\"Elevation_meter\":\"75\"", "Polygon", poly),
                "{\"geometry\":{\"type\":\"MultiPolygon\",\"coordinates\":[" + poly + "," + poly + "]},\"properties\":{\"Farve\":\"4\",\"OBJECTID\":9,\"typeId\":\"Militær\"}}",
                feature("\"Farve\":5,\"title\":\"C\"", "Polygon", poly),
                feature("\"Farve\":2,\"title\":\"D\",\"Aktiv\":true", "Polygon", poly),
                feature("\"Farve\":1,\"title\":\"Punkt\"", "Point", "[12,55]")), false);
        // Five features go in, and the Point feature is dropped, leaving four.
        assertEquals(4, a.size());
        // Farve 1 gives red and the "Flyvesikring" label, with Årsag__ on the next line; typeId,
        // ICAO and Elevation_meter are kept as rules.
        assertEquals("Lufthavn", a.get(0).title); assertEquals(0xFFFF7777, a.get(0).color); assertEquals("Flyvesikring\nFlyveplads", a.get(0).info);
        assertEquals("7", a.get(0).rules.get("typeId")); assertEquals("EKBI", a.get(0).rules.get("ICAO")); assertEquals("75", a.get(0).rules.get("Elevation_meter"));
        // No title falls back to "Zone " plus OBJECTID; Farve given as the string "4" still maps,
        // and each polygon of the MultiPolygon becomes its own poly.
        assertEquals("Zone 9", a.get(1).title); assertEquals(0xFF64BCFF, a.get(1).color); assertEquals("Sikringszone\nMilitær", a.get(1).info); assertEquals(2, a.get(1).polys.size());
        assertEquals(0xFFFFB355, a.get(2).color); assertEquals("Opmærksomhed", a.get(2).info);
        // Farve 2 gives grey and "Anden zone"; the boolean Aktiv is not carried into the rules.
        assertEquals(0xFFDDDDDD, a.get(3).color); assertEquals("Anden zone", a.get(3).info); assertFalse(a.get(3).rules.containsKey("Aktiv"));
        // With nature on, the long bird-area property gives the title, and the colour and info are
        // fixed.
        List<Zones.Area> n = zones(collection(feature("\"Fuglebeskyttelsesområder_og_Hab\":\"Vadehavet\",\"title\":\"x\"", "Polygon", poly)), true);
        assertEquals("Vadehavet", n.get(0).title); assertEquals(0xFF61DBA6, n.get(0).color); assertEquals("Naturområde", n.get(0).info);
    }

    @Test public void zonesReadRefusesBadData() {
        String poly = "[" + sq(12, 55, 12.1, 55.1) + "]";
        // An empty collection is refused, as is one whose only feature is a Point.
        refused(collection());
        refused(collection(feature("\"Farve\":1", "Point", "[12,55]")));
        // Text after the closing brace is refused.
        refused(collection(feature("\"Farve\":1", "Polygon", poly)) + " {}");
        refused(collection(feature("\"Farve\":1", "LineString", "[[12,55],[13,56]]")));
        // A feature without "type" or "properties" is refused.
        refused(collection("{\"geometry\":{\"coordinates\":" + poly + ",\"type\":\"Polygon\"}}"));
        // Open ring, too few points, out-of-range and empty polygons
        refused(collection(feature("", "Polygon", "[[[12,55],[12.1,55],[12.1,55.1],[12,55.1]]]")));
        // Three points, closing point included, are too few for a ring.
        refused(collection(feature("", "Polygon", "[[[12,55],[12.1,55],[12,55]]]")));
        // Longitude 181 and then latitude 91 are out of range.
        refused(collection(feature("", "Polygon", "[" + sq(12, 55, 181, 55.1) + "]")));
        refused(collection(feature("", "Polygon", "[" + sq(12, 55, 12.1, 91) + "]")));
        refused(collection(feature("", "Polygon", "[]")));
        refused(collection(feature("", "MultiPolygon", "[]")));
    }

    @Test public void areaDistanceInsideHoleAndEdge() throws Exception {
        // An outer square with a square hole from 12.04 to 12.06 and 55.04 to 55.06.
        Zones.Area a = zones(collection(feature("\"Farve\":1", "Polygon", "[" + sq(12, 55, 12.1, 55.1) + "," + sq(12.04, 55.04, 12.06, 55.06) + "]")), false).get(0);
        // Inside the outer ring but outside the hole, the distance is 0.
        assertEquals(0, a.distance(12.02, 55.02), 0);
        // Metres per degree of longitude at 55.05°: cos × 111320 ≈ 63 800, so 0.01° is about 638
        // m.
        double f = Math.cos(Math.toRadians(55.05)) * 111320;
        // The hole's centre is 0.01° from each hole edge; east–west that is about 638 m, shorter
        // than the 1113 m north–south, so the nearer edges win.
        assertEquals(0.01 * f, a.distance(12.05, 55.05), 1);
        // 0.01° north of the outer edge is about 1113 m.
        assertEquals(0.01 * 111320, a.distance(12.05, 55.11), 1);
        assertEquals(0.01 * f, a.distance(12.11, 55.05), 1);
        // An area with no polygons is infinitely far from every point.
        assertTrue(Double.isInfinite(new Zones.Area().distance(12, 55)));
    }

    @Test public void foreignReadsUasLayoutWithMetadata() throws Exception {
        // The UAS layout with issued and validTo metadata, holding a circle around a point, a
        // polygon and a multipolygon.
        String json = "{\"type\":\"FeatureCollection\",\"metadata\":{\"issued\":\"2026-01-01\",\"validTo\":\"2027-01-01\"},\"features\":["
                + "{\"properties\":{\"name\":[{\"lang\":\"en-GB\",\"text\":\"Airport\"},{\"lang\":\"sv-SE\",\"text\":\"Flygplats\"}],\"identifier\":\"ES1\",\"type\":\"PROHIBITED\",\"message\":\"Ingen flygning\",\"reason\":[\"AIR_TRAFFIC\"]},"
                + "\"geometry\":{\"type\":\"Point\",\"coordinates\":[18,59],\"extent\":{\"subType\":\"Circle\",\"radius\":1000},\"layer\":{\"upper\":120,\"uom\":\"m\"}}},"
                + "{\"properties\":{\"identifier\":\"ES2\",\"type\":\"REQ_AUTHORIZATION\"},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":[" + sq(18, 59, 18.1, 59.1) + "]}},"
                + "{\"properties\":{\"type\":\"CONDITIONAL\"},\"geometry\":{\"type\":\"MultiPolygon\",\"coordinates\":[[" + sq(18, 59, 18.1, 59.1) + "]]}}]}";
        // The last argument is true for this layout and false for the WFS layout below.
        Foreign.Data d = Foreign.read(json, "SE", true);
        assertEquals("2026-01-01", d.issued); assertEquals("2027-01-01", d.expires); assertEquals(3, d.areas.size());
        Zones.Area c = d.areas.get(0);
        // The name array gives the Swedish text for SE, and PROHIBITED gives red and "Forbud".
        assertEquals("Flygplats", c.title); assertEquals(0xFFFF7777, c.color); assertEquals("SE", c.country); assertEquals("https://dronechart.lfv.se/", c.url);
        // Info is built from the type label, message, reasons, a height block of source values,
        // then source, issued and valid-to lines.
        assertTrue(c.info, c.info.startsWith("SE · Forbud\nIngen flygning\n\nreason: AIR_TRAFFIC\n\nHøjde (kildens værdier):\n"));
        assertTrue(c.info, c.info.contains("upper: 120") && c.info.contains("uom: m"));
        assertTrue(c.info, c.info.endsWith("© LFV / Transportstyrelsen · CC BY 4.0\nUdgivet: 2026-01-01\nDatasæt gyldigt til: 2027-01-01"));
        // The circle becomes a closed 96-point ring of the given radius
        double[] ring = c.polys.get(0)[0];
        // 96 points of two coordinates make 192 doubles, plus the repeated first point, 194;
        // indices 192 and 193 match 0 and 1, so the ring is closed.
        assertEquals(194, ring.length); assertEquals(ring[0], ring[192], 0); assertEquals(ring[1], ring[193], 0);
        // The centre is inside; a point 2000 m north (2000 / 111320 degrees) lies 1000 m beyond
        // the 1000 m edge, within 5 m.
        assertEquals(0, c.distance(18, 59), 0); assertEquals(1000, c.distance(18, 59 + 2000 / 111320.0), 5);
        // Without a name the identifier becomes the title, and REQ_AUTHORIZATION gives orange.
        assertEquals("ES2", d.areas.get(1).title); assertEquals(0xFFFFB355, d.areas.get(1).color); assertTrue(d.areas.get(1).info.startsWith("SE · Tilladelse kræves\n"));
        // Without a name or identifier the title is "Zone"; an unknown type keeps its raw text and
        // gives blue.
        assertEquals("Zone", d.areas.get(2).title); assertEquals(0xFF64BCFF, d.areas.get(2).color); assertTrue(d.areas.get(2).info.startsWith("SE · CONDITIONAL\n"));
        // For NO without metadata, info ends with NO's source line and no dates.
        Zones.Area no = Foreign.read(json.replace("\"metadata\":{\"issued\":\"2026-01-01\",\"validTo\":\"2027-01-01\"},", ""), "NO", true).areas.get(0);
        assertTrue(no.info, no.info.endsWith("\n\nKilde: Luftfartstilsynet / dronesoner.no · NLOD 2.0")); assertEquals("https://dronesoner.no/", no.url);
    }

    @Test public void foreignReadsWfsLayout() throws Exception {
        String poly = "[" + sq(18, 59, 18.1, 59.1) + "]";
        // In the WFS layout the type comes from the id before the dot; a blank LOCATION gives way
        // to NAMEOFAREA, and the null COM_SE is left out.
        Foreign.Data d = Foreign.read("{\"type\":\"FeatureCollection\",\"totalFeatures\":3,\"features\":["
                + "{\"id\":\"RSTA.12\",\"properties\":{\"LOCATION\":\" \",\"NAMEOFAREA\":\"Skjutfält\",\"UPPER\":1000,\"UP_UOM\":\"FT\",\"COM_SE\":null},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":" + poly + "}},"
                + "{\"id\":\"CTR.3\",\"properties\":{\"POSITIONIN\":\"Arlanda\"},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":" + poly + "}},"
                + "{\"id\":\"ATZ.4\",\"properties\":{},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":" + poly + "}}]}", "SE", false);
        Zones.Area r = d.areas.get(0);
        assertEquals("Skjutfält", r.title); assertEquals(0xFFFF7777, r.color);
        // RSTA gives red; the height fields are listed and followed by a note on units.
        assertTrue(r.info, r.info.startsWith("SE · RSTA\nUPPER: 1000\nUP_UOM: FT\nHøjder uden enhed: ft AMSL. GND/SFC: terræn. FL: flyveniveau.\n\n© LFV"));
        // CTR gives orange, with its title from POSITIONIN.
        assertEquals("Arlanda", d.areas.get(1).title); assertEquals(0xFFFFB355, d.areas.get(1).color); assertTrue(d.areas.get(1).info.startsWith("SE · CTR\n"));
        // With no name the type becomes the title; with no issued date, no "Udgivet" line is
        // written.
        assertEquals("ATZ", d.areas.get(2).title); assertEquals("", d.issued); assertFalse(r.info.contains("Udgivet"));
    }

    @Test public void foreignRefusals() {
        String poly = "[" + sq(18, 59, 18.1, 59.1) + "]";
        // Anything but a FeatureCollection is refused.
        assertEquals("Format", refusal(() -> Foreign.read("{\"type\":\"Feature\",\"features\":[]}", "SE", true)));
        // totalFeatures of 2 against one feature is refused as incomplete.
        assertEquals("Incomplete WFS", refusal(() -> Foreign.read("{\"type\":\"FeatureCollection\",\"totalFeatures\":2,\"features\":[" + feature("", "Polygon", poly) + "]}", "SE", false)));
        assertEquals("Unsupported geometry", refusal(() -> Foreign.read(collection(feature("", "LineString", "[[18,59],[19,60]]")), "SE", true)));
        assertEquals("Missing geometry", refusal(() -> Foreign.read(collection(feature("", "MultiPolygon", "[]")), "SE", true)));
        // Only Circle extents are taken, and their radius must be above zero.
        assertEquals("Extent", refusal(() -> Foreign.geometry(new JSONObject("{\"type\":\"Point\",\"coordinates\":[18,59],\"extent\":{\"subType\":\"Ellipse\",\"radius\":5}}"), new Zones.Area())));
        assertEquals("Circle", refusal(() -> Foreign.geometry(new JSONObject("{\"type\":\"Point\",\"coordinates\":[18,59],\"extent\":{\"subType\":\"Circle\",\"radius\":0}}"), new Zones.Area())));
        // The polygon checks match Zones: empty, a ring of three points, an open ring, and
        // latitude 90.5.
        assertEquals("Empty polygon", refusal(() -> Foreign.polygon(new JSONArray("[]"))));
        assertEquals("Ring", refusal(() -> Foreign.polygon(new JSONArray("[[[18,59],[19,59],[18,59]]]"))));
        assertEquals("Open ring", refusal(() -> Foreign.polygon(new JSONArray("[[[18,59],[19,59],[19,60],[18,60]]]"))));
        assertEquals("Coordinates", refusal(() -> Foreign.polygon(new JSONArray(poly.replace("59.1", "90.5")))));
    }

    @Test public void foreignTextPicksLanguageAndFlattens() throws Exception {
        // A Norwegian entry wins over English when one is present.
        assertEquals("Flyplass", Foreign.text(new JSONArray("[{\"lang\":\"en-GB\",\"text\":\"Airport\"},{\"lang\":\"nb-NO\",\"text\":\"Flyplass\"}]")));
        // In a mixed array the first object's text is kept, the empty string is skipped, and the
        // parts are joined by newlines.
        assertEquals("Airport\nb", Foreign.text(new JSONArray("[{\"lang\":\"en-GB\",\"text\":\"Airport\"},\"\",\"b\"]")));
        // Objects flatten to "key: value" lines, empty values are skipped, and a nested object is
        // flattened onto its key's line.
        assertEquals("k: v\nn: x: 1", Foreign.text(new JSONObject("{\"k\":\"v\",\"e\":\"\",\"n\":{\"x\":1}}")));
        // JSON null and Java null both give "", and a number gives its decimal text.
        assertEquals("", Foreign.text(JSONObject.NULL)); assertEquals("", Foreign.text(null)); assertEquals("12", Foreign.text(12));
    }

    // Recomputes the trailing CRC so that a changed payload passes the checksum
    static byte[] sign(byte[] d) { CRC32 c = new CRC32(); c.update(d, 0, d.length - 8); ByteBuffer.wrap(d).putLong(d.length - 8, c.getValue()); return d; }

    @Test public void savedZonesRoundTripAndRefusals() throws Exception {
        List<Zones.Area> a = zones(collection(feature("\"Farve\":1,\"title\":\"Lufthavn\",\"ICAO\":\"EKBI\",\"undtagelsesText\":\"A2 ok\"", "Polygon", "[" + sq(12, 55, 12.1, 55.1) + "," + sq(12.04, 55.04, 12.06, 55.06) + "]")), false);
        // Encodes country, time and areas; the decode must give back title, info, colour, rules
        // and both rings, hole included.
        byte[] data = SavedZones.encode("DK", 1234, a);
        SavedZones.Snapshot s = SavedZones.decode(data, "DK");
        assertEquals("DK", s.country); assertEquals(1234, s.time); assertEquals(1, s.areas.size());
        Zones.Area b = s.areas.get(0);
        assertEquals(a.get(0).title, b.title); assertEquals(a.get(0).info, b.info); assertEquals(a.get(0).color, b.color); assertEquals(a.get(0).rules, b.rules);
        assertTrue(Arrays.deepEquals(a.get(0).polys.get(0), b.polys.get(0)));
        // 23 bytes are too few for any snapshot.
        assertEquals("Size", refusal(() -> SavedZones.decode(new byte[23], "DK")));
        // One flipped bit without re-signing fails the checksum.
        byte[] flipped = data.clone(); flipped[10] ^= 1;
        assertEquals("Checksum", refusal(() -> SavedZones.decode(flipped, "DK")));
        // Byte 3 is changed and the checksum recomputed, so the version check is what fails.
        byte[] version = data.clone(); version[3] = '3';
        assertEquals("Version", refusal(() -> SavedZones.decode(sign(version), "DK")));
        // A snapshot read for the wrong country is refused, and so is time 0.
        assertEquals("Country", refusal(() -> SavedZones.decode(data, "SE")));
        assertEquals("Time", refusal(() -> SavedZones.decode(SavedZones.encode("DK", 0, a), "DK")));
        // Four extra bytes go before the moved checksum, which is then re-signed, so only the
        // length check can catch them.
        assertEquals("Trailing bytes", refusal(() -> { byte[] d = Arrays.copyOf(data, data.length + 4); System.arraycopy(data, data.length - 8, d, d.length - 8, 8); SavedZones.decode(sign(d), "DK"); }));
        // An empty snapshot is refused, and an open ring written by hand is too
        refusal(() -> SavedZones.decode(SavedZones.encode("DK", 1, Collections.emptyList()), "DK"));
        // An open four-point ring built by hand; encode writes it, but decode must refuse it.
        Zones.Area open = new Zones.Area(); open.title = open.info = ""; open.polys.add(new double[][]{{12, 55, 13, 55, 13, 56, 12, 56}});
        refusal(() -> SavedZones.decode(SavedZones.encode("DK", 1, List.of(open)), "DK"));
    }

    @Test public void airParseFiltersAndSorts() throws Exception {
        long now = 1_700_000_000_000L;
        // Seven aircraft: on the ground, seen 40 s ago, without latitude, 0.2° away, at 3000, an
        // A7 at 55.05 seen 2 s ago, and one at 55.01 without altitude.
        String ac = "[{\"lat\":55.0,\"lon\":12.0,\"alt_baro\":\"ground\",\"seen_pos\":1},"
                + "{\"lat\":55.01,\"lon\":12.0,\"alt_baro\":500,\"seen_pos\":40},"
                + "{\"lon\":12.0,\"alt_baro\":500,\"seen_pos\":1},"
                + "{\"lat\":55.2,\"lon\":12.0,\"alt_baro\":500,\"seen_pos\":1},"
                + "{\"lat\":55.02,\"lon\":12.0,\"alt_baro\":3000,\"seen_pos\":1},"
                + "{\"lat\":55.05,\"lon\":12.0,\"alt_baro\":1500,\"seen_pos\":2,\"category\":\"A7\"},"
                + "{\"lat\":55.01,\"lon\":12.0,\"seen_pos\":0}]";
        Air a = Air.parse("{\"now\":1700000000,\"msg\":\"No error\",\"ac\":" + ac + "}", now, 55.0, 12.0);
        // Two tracks remain and omitted counts 2 of the other five.
        assertEquals(now, a.time); assertEquals(2, a.omitted); assertEquals(2, a.tracks.size());
        Air.Track near = a.tracks.get(0), far = a.tracks.get(1);
        // The one without altitude is nearest at 0.01° of latitude, 1.113 km, and is labelled as
        // of unknown height.
        assertTrue(near.unknown); assertEquals("Luftfartøj · Højde ukendt", near.label()); assertEquals(1.113, near.km, 0.01);
        // Category A7 is read as a helicopter, and its time is now minus seen_pos, 2 s, giving now
        // − 2000.
        assertTrue(far.rotor); assertEquals(1500, far.feet); assertEquals(now - 2000, far.time); assertEquals("Helikopter · 1500 ft BARO", far.label());
        // A clock off by more than 30 s behind or 5 s ahead, or an error message, refuses the feed
        refusal(() -> Air.parse("{\"now\":" + (now - 31000) + ",\"ac\":[]}", now, 55, 12));
        // 6 s ahead breaks the 5 s limit, and any msg other than "No error" is refused.
        refusal(() -> Air.parse("{\"now\":" + (now + 6000) + ",\"ac\":[]}", now, 55, 12));
        refusal(() -> Air.parse("{\"now\":" + now + ",\"msg\":\"rate limited\",\"ac\":[]}", now, 55, 12));
        // 20 s behind is within the 30 s allowance, and the feed's own time is kept.
        assertEquals(now - 20000, Air.parse("{\"now\":" + (now - 20000) + ",\"ac\":[]}", now, 55, 12).time);
    }

    @Test public void briefParseItemsWindowAndIncompleteReply() throws Exception {
        // The default zone is fixed for the dates and put back in finally; validity 0 to 86400
        // prints as 01/01/1970 00:00 – 02/01/1970 00:00 UTC.
        TimeZone zone = TimeZone.getDefault(); TimeZone.setDefault(TimeZone.getTimeZone("Europe/Copenhagen"));
        try {
            String b = Brief.parse("{\"total\":3,\"rows\":[{\"series\":\"A\",\"number\":12,\"year\":2026,\"startvalidity\":0,\"endvalidity\":86400,\"itemd\":null,\"iteme\":\"RESTRICTED AREA\",\"itemf\":\"GND\"}]}");
            assertTrue(b, b.startsWith("Kun EKDK · Tjek også lokale NOTAM hos Naviair.\nViser 1 af 3 · UTC\n"));
            assertTrue(b, b.endsWith("\nA12/2026\n01/01/1970 00:00 – 02/01/1970 00:00 UTC\nE) RESTRICTED AREA\nF) GND\n"));
            // The null item D and the missing item G print no lines.
            assertFalse(b.contains("D)")); assertFalse(b.contains("G)"));
        } finally { TimeZone.setDefault(zone); }
        // Zero of zero is a valid empty reply.
        assertTrue(Brief.parse("{\"total\":0,\"rows\":[]}").contains("Viser 0 af 0"));
        // Fewer rows than total, or more, is refused as incomplete, and a reply with no total is
        // refused too.
        assertTrue(refusal(() -> Brief.parse("{\"total\":2,\"rows\":[]}")).contains("Incomplete"));
        assertTrue(refusal(() -> Brief.parse("{\"total\":0,\"rows\":[{\"series\":\"A\"}]}")).contains("Incomplete"));
        refusal(() -> Brief.parse("{\"rows\":[]}"));
    }

    /**
     * Wraps bounds and OSM elements in the saved offline-map layout with name "Kort" and time 5.
     */
    static String map(String bounds, String elements) { return "{\"name\":\"Kort\",\"saved\":5," + bounds + ",\"osm\":{\"elements\":[" + elements + "]}}"; }
    static final String BOUNDS = "\"west\":12,\"east\":12.2,\"south\":55,\"north\":55.1", ROAD = "{\"type\":\"way\",\"tags\":{\"highway\":\"primary\",\"name\":\"Vej\"},\"geometry\":[{\"lat\":55.01,\"lon\":12.01},{\"lat\":55.02,\"lon\":12.02}]}";

    @Test public void offlineMapParseQueryAndCovers() throws Exception {
        // Of the five elements, a way without tags, a one-point track and an unnamed hamlet are
        // dropped, leaving one road and one place.
        OfflineMap m = OfflineMap.parse(map(BOUNDS, ROAD + ",{\"type\":\"way\",\"geometry\":[{\"lat\":55,\"lon\":12},{\"lat\":55,\"lon\":12.1}]},"
                + "{\"type\":\"way\",\"tags\":{\"highway\":\"track\"},\"geometry\":[{\"lat\":55,\"lon\":12}]},"
                + "{\"type\":\"node\",\"lat\":55.05,\"lon\":12.1,\"tags\":{\"place\":\"town\",\"name\":\"By\"}},{\"type\":\"node\",\"lat\":55.05,\"lon\":12.1,\"tags\":{\"place\":\"hamlet\"}}"));
        assertEquals("Kort", m.name); assertEquals(5, m.time); assertEquals(1, m.roads.size()); assertEquals(1, m.places.size());
        OfflineMap.Road r = m.roads.get(0);
        // xy holds projected x,y pairs, so indices 2 and 3 are the road's second point.
        assertEquals("primary", r.kind); assertEquals("Vej", r.name); assertEquals(Viewport.mx(12.02), r.xy[2], 1e-12); assertEquals(Viewport.my(55.02), r.xy[3], 1e-12);
        assertEquals("By", m.places.get(0).name); assertEquals(Viewport.my(55.05), m.places.get(0).y, 1e-12);
        // The German locale writes decimal commas; the query must still use dots with six
        // decimals, ordered south, west, north, east.
        Locale locale = Locale.getDefault(); Locale.setDefault(Locale.GERMANY);
        try { assertEquals("[out:json][timeout:35][maxsize:33554432];(way[highway](55.000000,12.000000,55.100000,12.200000);node[place](55.000000,12.000000,55.100000,12.200000););out geom;", m.query()); }
        finally { Locale.setDefault(locale); }
        // hh is a quarter of the map's projected height, and my falls as latitude rises; shifted
        // 1.5·hh either way the result is false, as it is near the east edge at 12.19.
        double x = Viewport.mx(12.1), y = Viewport.my(55.05), hh = (Viewport.my(55) - Viewport.my(55.1)) / 4;
        assertTrue(m.covers(x, y, 0.0001, hh)); assertFalse(m.covers(x, y - hh * 1.5, 0.0001, hh)); assertFalse(m.covers(x, y + hh * 1.5, 0.0001, hh)); assertFalse(m.covers(Viewport.mx(12.19), y, 0.0001, hh));
    }

    @Test public void offlineMapRefusals() {
        // West above east, north at 86, and saved time 0 are each refused as bad bounds.
        assertEquals("Bounds", refusal(() -> OfflineMap.parse(map("\"west\":12.2,\"east\":12,\"south\":55,\"north\":55.1", ROAD))));
        assertEquals("Bounds", refusal(() -> OfflineMap.parse(map("\"west\":12,\"east\":12.2,\"south\":55,\"north\":86", ROAD))));
        assertEquals("Bounds", refusal(() -> OfflineMap.parse(map(BOUNDS, ROAD).replace("\"saved\":5", "\"saved\":0"))));
        // A remark in the reply marks it as cut short.
        assertEquals("Incomplete result", refusal(() -> OfflineMap.parse(map(BOUNDS, ROAD).replace("\"osm\":{", "\"osm\":{\"remark\":\"timeout\","))));
        assertEquals("No roads", refusal(() -> OfflineMap.parse(map(BOUNDS, "{\"type\":\"node\",\"lat\":55.05,\"lon\":12.1,\"tags\":{\"place\":\"town\",\"name\":\"By\"}}"))));
        assertEquals("Coordinates", refusal(() -> OfflineMap.parse(map(BOUNDS, ROAD.replace("55.02", "86")))));
    }

    @Test public void viewportFollowFitMove() {
        Viewport v = new Viewport();
        // Follow centres on the point and sets world = cos 55° × 40 075 016.686 × 360 / 400, about
        // 20.7 million.
        v.follow(12, 55, 400, 1000);
        assertEquals(Viewport.mx(12), v.x, 1e-12); assertEquals(Viewport.my(55), v.y, 1e-12); assertEquals(Math.cos(Math.toRadians(55)) * 40075016.686 * 360 / 400, v.world, 1e-6);
        // The box is 0.001 wide and 0.002 high, so world = 400 / 0.002 × 0.78 = 156 000; y is
        // moved by 100 / (2·world) and the camera becomes free.
        v.fit(0.5, 0.5, 0.501, 0.502, 400, 500, 100, 0);
        assertTrue(v.free); assertEquals(400 / 0.002 * 0.78, v.world, 1e-6); assertEquals(0.5005, v.x, 1e-12); assertEquals(0.501 - 100 / (v.world * 2), v.y, 1e-12);
        // While free, follow does not move x.
        v.follow(13, 56, 400, 1000);
        assertEquals(0.5005, v.x, 1e-12);
        // A zero-size box hits the largest world, 134217728 (2^27), and scaling by 1e6 stays
        // there.
        v.fit(0.5, 0.5, 0.5, 0.5, 400, 400, 0, 0); assertEquals(134217728, v.world, 0);
        v.move(0, 0, 1e6, 0, 0); assertEquals(134217728, v.world, 0);
        // Scaling by 1e-9 stops at the smallest world, 262144 (2^18).
        v.move(0, 0, 1e-9, 0, 0); assertEquals(262144, v.world, 0);
        // Centres clamp to the range 0 to 1 for any drag.
        v.move(-1e9, -1e9, 1, 0, 0); assertEquals(1, v.x, 0); assertEquals(1, v.y, 0);
        v.move(1e9, 1e9, 1, 0, 0); assertEquals(0, v.x, 0); assertEquals(0, v.y, 0);
        // Before any follow or fit, move does nothing and the camera stays unfree.
        Viewport fresh = new Viewport(); fresh.move(10, 10, 2, 0, 0); assertFalse(fresh.free); assertEquals(0, fresh.world, 0);
        // Latitude 0 maps to 0.5, and latitudes above 85 clamp to 85.
        assertEquals(0.5, Viewport.my(0), 1e-12); assertEquals(Viewport.my(85), Viewport.my(89), 0);
    }

    @Test public void zoneRulesNumberHeightAndResult() {
        // Spaces are trimmed, a comma or dot is the decimal mark, and a leading sign is allowed.
        assertEquals(12.5, ZoneRules.number(" 12,5 "), 0); assertEquals(-3, ZoneRules.number("-3"), 0); assertEquals(4.25, ZoneRules.number("+4.25"), 0);
        for (String bad : new String[]{null, "", "1e3", ".5", "5.", "1,2,3", "NaN", "12 5"})
            try { ZoneRules.number(bad); fail(bad); } catch (IllegalArgumentException expected) {}
        // Both cases fit first + third − second: 10 + 40 − 25 = 25 and 9000 + 120 + 500 = 9620.
        assertEquals(25, ZoneRules.height("10", "25", "40"), 0); assertEquals(9120 + 500, ZoneRules.height("9000", "-500", "120"), 0);
        // The first two values must lie from −500 to 9000; the third is refused at 0 and at 120,5.
        for (String[] bad : new String[][]{{"-501", "0", "40"}, {"9001", "0", "40"}, {"0", "-501", "40"}, {"0", "9001", "40"}, {"0", "0", "0"}, {"0", "0", "120,5"}})
            try { ZoneRules.height(bad[0], bad[1], bad[2]); fail(String.join(" ", bad)); } catch (IllegalArgumentException expected) {}
        // 100 + 120 − 0 gives 120 m above the terrain and 220 m in total.
        String r = ZoneRules.result("100", "0", "120");
        assertTrue(r, r.startsWith("Beregnet ved dette terrænpunkt: 120,00 m over terræn.") && r.contains("= 220,00 m"));
        // 10.129 + 1 = 11.129: the total rounds to 11,13 while the height above terrain reads
        // 11,12.
        r = ZoneRules.result("10,129", "0", "1");
        assertTrue(r, r.startsWith("Beregnet ved dette terrænpunkt: 11,12 m") && r.contains("= 11,13 m"));
        // 0 + 10 − 10 gives no positive height.
        assertTrue(ZoneRules.result("0", "10", "10").startsWith("Ingen positiv højde"));
        // English uses a decimal dot.
        L.set("en"); assertTrue(ZoneRules.result("100", "0", "120").contains("120.00"));
    }

    @Test public void zoneRulesTextByCountry() {
        Zones.Area a = new Zones.Area();
        // A blank exception text, the elevation, two plain rules and an empty Aktiv.
        a.rules.put("undtagelsesText", " "); a.rules.put("Elevation_meter", "12"); a.rules.put("Version", "3"); a.rules.put("ICAO", "EKBI"); a.rules.put("Aktiv", "");
        String t = ZoneRules.text(a);
        assertTrue(t.contains("KILDENS UNDTAGELSE\nIngen undtagelsestekst")); assertTrue(t.contains("Banekote fra kilden: 12 m — skal verificeres\n"));
        // Rules print ICAO before Version, though Version was put first, and the empty Aktiv is
        // left out.
        assertTrue(t, t.contains("ICAO: EKBI\nVersion: 3\n")); assertFalse(t.contains("Aktiv:"));
        a.rules.put("undtagelsesText", "A2 tilladt"); a.rules.remove("Elevation_meter");
        t = ZoneRules.text(a); assertTrue(t.contains("KILDENS UNDTAGELSE\nA2 tilladt\n")); assertTrue(t.contains("Banekote fra kilden: ikke oplyst"));
        // For SE the Danish-only parts go, ICAO with them, and the height note says not
        // calculated.
        a.country = "SE"; t = ZoneRules.text(a);
        assertFalse(t.contains("KILDENS UNDTAGELSE")); assertFalse(t.contains("EKBI")); assertTrue(t.contains("Højde: ikke beregnet."));
    }

    @Test public void numberPadPress() {
        // Slet clears, ⌫ drops the last character, and ± toggles the sign.
        assertEquals("", NumberPad.press("123", "Slet"));
        assertEquals("", NumberPad.press("", "⌫")); assertEquals("1", NumberPad.press("12", "⌫"));
        assertEquals("-5", NumberPad.press("5", "±")); assertEquals("5", NumberPad.press("-5", "±"));
        // A separator on an empty or "-" entry gets a leading 0, and a second separator of either
        // kind is ignored.
        assertEquals("0,", NumberPad.press("", ",")); assertEquals("-0,", NumberPad.press("-", ",")); assertEquals("12,", NumberPad.press("12", ","));
        assertEquals("1,5", NumberPad.press("1,5", ",")); assertEquals("1.5", NumberPad.press("1.5", ","));
        // Entries stop at 12 characters, and unknown keys change nothing.
        assertEquals("123", NumberPad.press("12", "3")); assertEquals("123456789012", NumberPad.press("123456789012", "3"));
        assertEquals("12", NumberPad.press("12", "x"));
        // In English only "Clear" clears; the Danish key name is then unknown.
        L.set("en"); assertEquals("", NumberPad.press("12", "Clear")); assertEquals("12", NumberPad.press("12", "Slet"));
    }

    @Test public void countriesLocateAndActive() throws Exception {
        // DK is the square 12 to 12.1 by 55 to 55.1; points lie north of its edge by km / 111.32
        // degrees.
        List<Zones.Area> borders = zones(collection(feature("\"title\":\"DK\"", "Polygon", "[" + sq(12, 55, 12.1, 55.1) + "]")), false);
        assertEquals(Set.of("DK"), Countries.locate(borders, 12.05, 55.05, 0));
        // With 800 the point 4.9 km out counts and 6 km does not; 7000 takes 6 km; 30000 takes 19
        // km but not 21 km.
        assertEquals(Set.of("DK"), Countries.locate(borders, 12.05, 55.1 + 4.9 / 111.32, 800));
        assertTrue(Countries.locate(borders, 12.05, 55.1 + 6 / 111.32, 800).isEmpty());
        assertEquals(Set.of("DK"), Countries.locate(borders, 12.05, 55.1 + 6 / 111.32, 7000));
        assertTrue(Countries.locate(borders, 12.05, 55.1 + 21 / 111.32, 30000).isEmpty());
        assertEquals(Set.of("DK"), Countries.locate(borders, 12.05, 55.1 + 19 / 111.32, 30000));
        // Mode 1 is on everywhere, mode 0 follows the located set, and mode 2 is off.
        assertTrue(Countries.active(1, "SE", Set.of()));
        assertTrue(Countries.active(0, "SE", Set.of("SE"))); assertFalse(Countries.active(0, "DK", Set.of("SE")));
        assertFalse(Countries.active(2, "DK", Set.of()));
    }

    @Test public void languageSuggestedTArrayAndStatus() {
        // Tags match without regard to case and with "-" or "_"; nb, nn and no all give nb, and
        // any other tag gives en.
        assertEquals("en", L.suggested(null)); assertEquals("en", L.suggested("")); assertEquals("en", L.suggested("de-DE"));
        assertEquals("nb", L.suggested("nb_NO")); assertEquals("nb", L.suggested("nn")); assertEquals("nb", L.suggested("no"));
        assertEquals("sv", L.suggested("SV-se")); assertEquals("da", L.suggested("da-DK"));
        String[] modes = {"Til", "Fra", "Auto"};
        // In Danish, text passes through unchanged.
        assertEquals("Til", L.t("Til")); assertEquals("Valgt grænse: 5 m over banen", L.status("Valgt grænse: 5 m over banen"));
        L.set("en");
        // Lookup matches only the exact text, so a trailing space or lower case is not translated.
        assertEquals("On", L.t("Til")); assertEquals("Til ", L.t("Til ")); assertEquals("til", L.t("til"));
        // array returns a new translated array and leaves its input unchanged.
        assertArrayEquals(new String[]{"On", "Off", "Auto"}, L.array(modes)); assertEquals("Til", modes[0]);
        // Status patterns carry their numbers across.
        assertEquals("Selected limit: 50 m above runway", L.status("Valgt grænse: 50 m over banen"));
        assertEquals("OFFLINE · NOT LIVE · x", L.status("OFFLINE · IKKE LIVE · x"));
        assertEquals("a · NOT LIVE · validity not assessed", L.status("a · IKKE LIVE · gyldighed ikke vurderet"));
        assertEquals("", L.status(""));
        // Only the first block of a briefing is translated.
        assertEquals("Selected limit: 5\n\nValgt grænse: 5", L.brief("Valgt grænse: 5\n\nValgt grænse: 5"));
        assertEquals("Selected limit: 5", L.brief("Valgt grænse: 5"));
        // nb_NO is reduced to nb.
        L.set("sv"); assertEquals("På", L.t("Til")); L.set("nb_NO"); assertEquals("nb", L.language); assertEquals("Av", L.t("Fra"));
    }

    @Test public void languageSourceInfo() {
        String info = "SE · Forbud\nForbud\nHøjde (kildens værdier):\nHøjder uden enhed: ft AMSL. GND/SFC: terræn. FL: flyveniveau.\nUdgivet: 2026-01-01\nDatasæt gyldigt til: 2027\nKilde: Luftfartstilsynet / dronesoner.no · NLOD 2.0\n";
        // In Danish the text is returned unchanged, and null gives "".
        assertEquals(info, L.sourceInfo(info)); assertEquals("", L.sourceInfo(null));
        L.set("en");
        // English translates the labels and the note but keeps the free text "Forbud" and the
        // source line.
        assertEquals("SE · Prohibited\nForbud\nHeight (source values):\nHeights without units: ft AMSL. GND/SFC: ground. FL: flight level.\nIssued: 2026-01-01\nDataset valid until: 2027\nSource: Luftfartstilsynet / dronesoner.no · NLOD 2.0\n", L.sourceInfo(info));
        assertEquals("Nature area", L.sourceInfo("Naturområde"));
    }
}

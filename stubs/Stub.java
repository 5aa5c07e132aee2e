/*
 * Stand-in for the web services the app calls (none is reachable here): one HTTPS server on
 * 127.0.0.1:443 answering by Host for the Danish ArcGIS zone items, the Swedish WFS and UAS zone
 * file, the Norwegian download page and file, Nominatim search, adsb.lol, autorouter NOTAM,
 * Overpass and the two tile servers (plain coloured tiles, not a renderer). Its data are small
 * made-up zones, places, aircraft, NOTAMs and roads around the app's test sites.
 * Start: java stubs/Stub.java [token]   (token for autorouter, default "stub-token"). At start it
 * makes a self-signed certificate for all names with keytool and a trust store for the app in
 * target/stubs/trust.jks; stubs/hosts maps the names to this machine.
 */
import com.sun.net.httpserver.*;
import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.security.KeyStore;
import java.util.*;
import java.util.regex.*;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import javax.net.ssl.*;

public class Stub {
    static String token = "stub-token";
    // Places: name, country code, lat, lon
    static final Object[][] PLACES = {{"Brande, Ikast-Brande Kommune, Danmark", "dk", 55.940, 9.130},
            {"Billund, Billund Kommune, Danmark", "dk", 55.740, 9.150}, {"Aarhus, Aarhus Kommune, Danmark", "dk", 56.160, 10.200},
            {"Aarhus Lufthavn, Tirstrup, Danmark", "dk", 56.300, 10.619}, {"København, Region Hovedstaden, Danmark", "dk", 55.676, 12.568},
            {"Stockholm, Stockholms län, Sverige", "se", 59.3293, 18.0686}, {"Oslo, Norge", "no", 59.9139, 10.7522}};

    public static void main(String[] args) throws Exception {
        if (args.length > 0) token = args[0];
        Path dir = Paths.get("target/stubs"); Files.createDirectories(dir);
        Path ks = dir.resolve("stub.jks"), cer = dir.resolve("stub.cer"), trust = dir.resolve("trust.jks");
        for (Path p : new Path[]{ks, cer, trust}) Files.deleteIfExists(p);
        String san = "SAN=" + String.join(",", Files.readString(Paths.get("stubs/hosts")).trim().split("\\s+")).replaceFirst("^127\\.0\\.0\\.1,", "").replaceAll("([^,]+)", "dns:$1");
        keytool("-genkeypair", "-keystore", ks.toString(), "-storepass", "changeit", "-keypass", "changeit", "-alias", "stub", "-keyalg", "RSA", "-keysize", "2048", "-validity", "30", "-dname", "CN=stub", "-ext", san);
        keytool("-exportcert", "-keystore", ks.toString(), "-storepass", "changeit", "-alias", "stub", "-file", cer.toString());
        keytool("-importcert", "-noprompt", "-keystore", trust.toString(), "-storepass", "changeit", "-alias", "stub", "-file", cer.toString());
        KeyStore store = KeyStore.getInstance("JKS"); try (InputStream in = Files.newInputStream(ks)) { store.load(in, "changeit".toCharArray()); }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance("SunX509"); kmf.init(store, "changeit".toCharArray());
        SSLContext ssl = SSLContext.getInstance("TLS"); ssl.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", Integer.getInteger("port", 443)), 50);
        server.setHttpsConfigurator(new HttpsConfigurator(ssl));
        server.createContext("/", Stub::handle);
        server.setExecutor(java.util.concurrent.Executors.newFixedThreadPool(8));
        server.start();
        System.out.println("stubs ready on 127.0.0.1:" + server.getAddress().getPort());
    }

    static void keytool(String... a) throws Exception {
        List<String> cmd = new ArrayList<>(List.of(Paths.get(System.getProperty("java.home"), "bin", "keytool").toString())); cmd.addAll(List.of(a));
        if (new ProcessBuilder(cmd).inheritIO().start().waitFor() != 0) throw new IOException("keytool failed");
    }

    static void handle(HttpExchange x) throws IOException {
        try {
            String host = x.getRequestHeaders().getFirst("Host").replaceFirst(":.*", ""), path = x.getRequestURI().getPath();
            Map<String, String> q = query(x.getRequestURI().getRawQuery());
            switch (host) {
                case "trafikstyrelsen.maps.arcgis.com": {
                    Matcher m = Pattern.compile("/sharing/rest/content/items/(\\w+)/data").matcher(path);
                    String data = m.matches() ? arcgis(m.group(1)) : null;
                    if (data == null) send(x, 404, "text/plain", "not found".getBytes()); else json(x, data); return;
                }
                case "daim.lfv.se": json(x, wfs(Arrays.asList(q.getOrDefault("typename", "").split(",")))); return;
                case "dronechart.lfv.se": json(x, uas("se", "2026-01-01T00:00:00Z", "2099-12-31T23:59:59Z")); return;
                case "dronesoner.no":
                    if (path.equals("/")) send(x, 200, "text/html", ("<html><body><a href=\"Downloads/NOR_ED318_compliant_geozones_" + java.time.LocalDate.now() + ".json\">Last ned</a></body></html>").getBytes(StandardCharsets.UTF_8));
                    else if (path.matches("/Downloads/NOR_ED318_compliant_geozones_[0-9-]+\\.json")) json(x, uas("no", java.time.Instant.now().toString().replaceFirst("\\..*", "Z"), java.time.Instant.now().plusSeconds(30 * 86400).toString().replaceFirst("\\..*", "Z")));
                    else send(x, 404, "text/plain", "not found".getBytes());
                    return;
                case "nominatim.openstreetmap.org": json(x, search(q)); return;
                case "api.adsb.lol": {
                    String[] p = path.split("/"); // /v2/point/{lat}/{lon}/{radius}
                    json(x, adsb(Double.parseDouble(p[3]), Double.parseDouble(p[4]), Double.parseDouble(p[5]))); return;
                }
                case "api.autorouter.aero":
                    if (!("Bearer " + token).equals(x.getRequestHeaders().getFirst("Authorization"))) { send(x, 401, "application/json", "{\"error\":\"unauthorized\"}".getBytes()); return; }
                    json(x, notam(q)); return;
                case "overpass-api.de": {
                    Map<String, String> form = query(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
                    json(x, overpass(form.getOrDefault("data", ""))); return;
                }
                case "tile.openstreetmap.org": send(x, 200, "image/png", tile(0xffe8e4d8, "png")); return;
                case "tiles.maps.eox.at": send(x, 200, "image/jpeg", tile(0xff2f5d3a, "jpg")); return;
                default: send(x, 404, "text/plain", "unknown host".getBytes());
            }
        } catch (Exception e) { e.printStackTrace(); send(x, 500, "text/plain", String.valueOf(e).getBytes()); }
    }

    static Map<String, String> query(String raw) {
        Map<String, String> m = new HashMap<>(); if (raw == null) return m;
        for (String kv : raw.split("&")) { int i = kv.indexOf('='); if (i > 0) m.put(URLDecoder.decode(kv.substring(0, i), StandardCharsets.UTF_8), URLDecoder.decode(kv.substring(i + 1), StandardCharsets.UTF_8)); }
        return m;
    }
    static void json(HttpExchange x, String body) throws IOException { send(x, 200, "application/json; charset=utf-8", body.getBytes(StandardCharsets.UTF_8)); }
    static void send(HttpExchange x, int code, String type, byte[] body) throws IOException {
        x.getResponseHeaders().set("Content-Type", type); x.sendResponseHeaders(code, body.length);
        try (OutputStream out = x.getResponseBody()) { out.write(body); }
    }
    static String s(String v) { return "\"" + v.replace("\\", "\\\\").replace("\"", "\\\"") + "\""; }
    // A closed square ring of half-size d degrees around lat, lon
    static String square(double lat, double lon, double d) {
        double w = d / Math.cos(Math.toRadians(lat));
        return String.format(Locale.US, "[[[%.5f,%.5f],[%.5f,%.5f],[%.5f,%.5f],[%.5f,%.5f],[%.5f,%.5f]]]", lon - w, lat - d, lon + w, lat - d, lon + w, lat + d, lon - w, lat + d, lon - w, lat - d);
    }
    static List<Object[]> places(String cc) { List<Object[]> l = new ArrayList<>(); for (Object[] p : PLACES) if (p[1].equals(cc)) l.add(p); return l; }
    static String name(Object[] p) { return ((String) p[0]).split(",")[0]; }
    static String collection(List<String> features, String extra) { return "{\"type\":\"FeatureCollection\"" + extra + ",\"features\":[" + String.join(",", features) + "]}"; }

    // Danish items: drone zones (Farve 1, 4, 5 around each site) and nature areas
    static String arcgis(String id) {
        List<String> f = new ArrayList<>(); int n = 0;
        boolean zones = id.equals("980697acd04d4a9bb1fd34bbefab924a");
        if (!zones && !id.equals("ff657943724944faaf19807380f5e24a")) return null;
        for (Object[] p : places("dk")) {
            double lat = (double) p[2], lon = (double) p[3];
            if (zones) for (String farve : new String[]{"1", "4", "5"}) {
                double d = farve.equals("1") ? 0.01 : farve.equals("4") ? 0.03 : 0.06;
                f.add("{\"type\":\"Feature\",\"properties\":{\"OBJECTID\":" + (++n) + ",\"Farve\":" + s(farve) + ",\"title\":" + s(name(p) + (farve.equals("1") ? " Flyveplads" : farve.equals("4") ? " Sikringszone" : " Opmærksomhedszone"))
                        + ",\"typeId\":" + s(farve) + ",\"InfoTekst\":" + s("Zone omkring " + name(p)) + ",\"Elevation_meter\":" + s("40") + ",\"ICAO\":\"EKBI\",\"Aktiv\":\"Ja\",\"Version\":\"1\",\"InfoLink\":\"https://www.droneregler.dk/dronezoner\"},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":" + square(lat, lon, d) + "}}");
            }
            else f.add("{\"type\":\"Feature\",\"properties\":{\"OBJECTID\":" + (++n) + ",\"Fuglebeskyttelsesområder_og_Hab\":" + s(name(p) + " Naturområde") + "},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":" + square(lat + 0.02, lon + 0.02, 0.008) + "}}");
        }
        return collection(f, "");
    }

    // Swedish WFS: one feature per type name around each Swedish site, filtered by the asked types
    static String wfs(List<String> types) {
        List<String> f = new ArrayList<>(); int n = 0;
        for (Object[] p : places("se")) for (String t : new String[]{"RSTA", "DNGA", "SUP", "ATZ", "CTR", "TIZ", "HKP1K", "RWY5K"}) {
            // A real WFS also applies parameters such as a bbox or feature count. Here only
            // typename is read, and a type counts only when an asked name ends in a colon followed
            // by that type, so a name with no prefix gives no feature.
            n++; if (types.stream().noneMatch(a -> a.endsWith(":" + t))) continue;
            f.add("{\"type\":\"Feature\",\"id\":" + s(t + "." + n) + ",\"properties\":{\"LOCATION\":" + s(name(p) + " " + t) + ",\"LOWER\":\"GND\",\"UPPER\":\"1500\"},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":" + square((double) p[2] + 0.005 * n, (double) p[3], 0.01 + 0.005 * n) + "}}");
        }
        return collection(f, ",\"totalFeatures\":" + f.size());
    }

    // UAS zone file (ED-318 layout): a prohibited polygon and an authorisation circle per site
    static String uas(String cc, String issued, String validTo) {
        List<String> f = new ArrayList<>();
        for (Object[] p : places(cc)) {
            double lat = (double) p[2], lon = (double) p[3];
            String lang = cc.equals("se") ? "sv-SE" : "nb-NO";
            f.add("{\"type\":\"Feature\",\"properties\":{\"identifier\":" + s(cc.toUpperCase() + "1") + ",\"name\":[{\"lang\":" + s(lang) + ",\"text\":" + s(name(p) + " forbudsområde") + "}],\"type\":\"PROHIBITED\",\"message\":" + s("Flyvning forbudt ved " + name(p)) + "},\"geometry\":{\"type\":\"Polygon\",\"coordinates\":" + square(lat, lon, 0.01) + ",\"layer\":{\"upper\":120,\"lower\":0,\"uom\":\"m\"}}}");
            f.add("{\"type\":\"Feature\",\"properties\":{\"identifier\":" + s(cc.toUpperCase() + "2") + ",\"name\":" + s(name(p) + " kontrollzon") + ",\"type\":\"REQ_AUTHORIZATION\",\"message\":" + s("Tillstånd krävs") + "},\"geometry\":{\"type\":\"Point\",\"coordinates\":" + String.format(Locale.US, "[%.5f,%.5f]", lon + 0.03, lat) + ",\"extent\":{\"subType\":\"Circle\",\"radius\":2000},\"layer\":{\"upper\":60,\"lower\":0,\"uom\":\"m\"}}}");
        }
        return collection(f, ",\"metadata\":{\"issued\":" + s(issued) + ",\"validTo\":" + s(validTo) + "}");
    }

    static String search(Map<String, String> q) {
        String text = q.getOrDefault("q", "").toLowerCase(Locale.ROOT); List<String> cc = Arrays.asList(q.getOrDefault("countrycodes", "dk,se,no").split(","));
        int limit = Integer.parseInt(q.getOrDefault("limit", "10")); List<String> out = new ArrayList<>();
        // Nominatim ranks free-text matches and gives many more fields per hit, but this stub
        // keeps only places whose full name contains the lower-cased query as a plain substring.
        // An empty query therefore returns every place in the asked countries, in list order, up
        // to the limit.
        for (Object[] p : PLACES) if (out.size() < limit && cc.contains(p[1]) && ((String) p[0]).toLowerCase(Locale.ROOT).contains(text))
            out.add("{\"display_name\":" + s((String) p[0]) + ",\"lat\":\"" + p[2] + "\",\"lon\":\"" + p[3] + "\"}");
        return "[" + String.join(",", out) + "]";
    }

    // Local aircraft: a helicopter and a plane beside each place; those within radius nm are sent
    static String adsb(double lat, double lon, double nm) {
        List<String> ac = new ArrayList<>();
        for (Object[] p : PLACES) for (int i = 0; i < 2; i++) {
            double alat = (double) p[2] + (i == 0 ? 0.01 : -0.02), alon = (double) p[3] + 0.01;
            double km = Math.hypot((alat - lat) * 111.32, (alon - lon) * 111.32 * Math.cos(Math.toRadians(lat)));
            // Unlike adsb.lol, whose aircraft entries also carry fields such as the hex address,
            // each aircraft here has only position, baro altitude, seen_pos and category. The
            // radius is taken in nautical miles, as there, at 1.852 km each.
            if (km <= nm * 1.852) ac.add(String.format(Locale.US, "{\"lat\":%.5f,\"lon\":%.5f,\"alt_baro\":%d,\"seen_pos\":1.5,\"category\":%s}", alat, alon, i == 0 ? 700 : 1200, s(i == 0 ? "A7" : "A1")));
        }
        return "{\"now\":" + System.currentTimeMillis() + ",\"msg\":\"No error\",\"ac\":[" + String.join(",", ac) + "]}";
    }

    // NOTAMs for EKDK, each valid for a window relative to now; those overlapping the window
    static String notam(Map<String, String> q) {
        long now = System.currentTimeMillis() / 1000, from = Long.parseLong(q.get("startvalidity")), to = Long.parseLong(q.get("endvalidity"));
        int limit = Integer.parseInt(q.getOrDefault("limit", "100")), offset = Integer.parseInt(q.getOrDefault("offset", "0"));
        Object[][] all = {{"EKDK", "A", 1201, -3600L, 7200L, "Droneflyvning forbudt omkring Billund"}, {"EKDK", "B", 455, 3600L, 10800L, "Kran ved Aarhus havn"},
                {"EKDK", "A", 1202, 172800L, 180000L, "Øvelse i København"}, {"ESAA", "A", 77, 0L, 3600L, "Stockholm TMA"}};
        List<String> rows = new ArrayList<>(); String item = q.getOrDefault("itemas", "");
        for (Object[] n : all) if (item.contains((String) n[0]) && now + (long) n[3] < to && now + (long) n[4] > from)
            rows.add("{\"series\":" + s((String) n[1]) + ",\"number\":" + n[2] + ",\"year\":2026,\"startvalidity\":" + (now + (long) n[3]) + ",\"endvalidity\":" + (now + (long) n[4]) + ",\"itemd\":null,\"iteme\":" + s((String) n[5]) + ",\"itemf\":\"SFC\",\"itemg\":\"400FT AGL\"}");
        int total = rows.size(); rows = rows.subList(Math.min(offset, total), Math.min(total, offset + limit));
        return "{\"total\":" + total + ",\"rows\":[" + String.join(",", rows) + "]}";
    }

    // Overpass: the bbox (south,west,north,east) from the query; a road cross and a place per site inside it
    static String overpass(String query) {
        // Overpass runs the whole query. This stub reads only the first group of four numbers in
        // parentheses as south, west, north, east and ignores every filter, so any query returns
        // the same town node, primary road and track for each site inside that box.
        Matcher m = Pattern.compile("\\(([-0-9.]+),([-0-9.]+),([-0-9.]+),([-0-9.]+)\\)").matcher(query);
        if (!m.find()) return "{\"remark\":\"runtime error: no bbox\",\"elements\":[]}";
        double s = Double.parseDouble(m.group(1)), w = Double.parseDouble(m.group(2)), n = Double.parseDouble(m.group(3)), e = Double.parseDouble(m.group(4));
        List<String> el = new ArrayList<>(); long id = 1;
        for (Object[] p : PLACES) {
            double lat = (double) p[2], lon = (double) p[3];
            if (lat < s || lat > n || lon < w || lon > e) continue;
            el.add(String.format(Locale.US, "{\"type\":\"node\",\"id\":%d,\"lat\":%.5f,\"lon\":%.5f,\"tags\":{\"place\":\"town\",\"name\":%s}}", id++, lat, lon, s(name(p))));
            el.add(String.format(Locale.US, "{\"type\":\"way\",\"id\":%d,\"tags\":{\"highway\":\"primary\",\"name\":\"Hovedvejen\"},\"geometry\":[{\"lat\":%.5f,\"lon\":%.5f},{\"lat\":%.5f,\"lon\":%.5f}]}", id++, lat, Math.max(w, lon - 0.02), lat, Math.min(e, lon + 0.02)));
            el.add(String.format(Locale.US, "{\"type\":\"way\",\"id\":%d,\"tags\":{\"highway\":\"track\"},\"geometry\":[{\"lat\":%.5f,\"lon\":%.5f},{\"lat\":%.5f,\"lon\":%.5f}]}", id++, Math.max(s, lat - 0.01), lon, Math.min(n, lat + 0.01), lon));
        }
        return "{\"version\":0.6,\"elements\":[" + String.join(",", el) + "]}";
    }

    static byte[] tile(int argb, String format) throws IOException {
        BufferedImage img = new BufferedImage(256, 256, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 256; y++) for (int x = 0; x < 256; x++) img.setRGB(x, y, argb);
        ByteArrayOutputStream out = new ByteArrayOutputStream(); ImageIO.write(img, format, out); return out.toByteArray();
    }
}

/*
 * Runs a drone-planning screen built entirely in code. It takes a position from GPS, a fixed test
 * site, an address search or a saved offline map, lists the restricted areas around that position
 * and draws them in a custom map view. Zone data for each enabled country is downloaded on one
 * worker thread, saved as a snapshot and merged into the list that the view projects over a grid,
 * map tiles or saved roads. Optional ADS-B traffic and NOTAM checks run on their own executors and
 * post results to the main thread, where generation counters drop late answers. onCreate must set
 * language and theme before building views.
 */
package dk.sydato.droneguard.alpha;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;
import static android.view.ViewGroup.LayoutParams.WRAP_CONTENT;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AtomicFile;
import android.util.LruCache;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HttpsURLConnection;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds all screen, position and data state in fields. Background tasks on the services, radio and
 * worker executors and on the view's tile pool only read fields such as offlineOnly, and hand
 * their results back with runOnUiThread. Location callbacks arrive here because the activity
 * registers itself with the LocationManager in startGPS.
 */
public class Main extends Activity implements LocationListener {
    static final String MAP = "https://www.droneregler.dk/dronezoner";
    static final String NOTAM = "https://briefing.naviair.dk/";
    /**
     * Palette filled by applyTheme. Every view builder below reads these values when it creates a
     * view, so views made earlier keep the old colours. That is why refreshAppearance rebuilds the
     * whole tree after a theme change.
     */
    int BG, PANEL, ACCENT, WHITE, MUTE, GOLD, BORDER, BUTTON, BUTTON_TEXT;
    int BUTTON_FOCUS, DISABLED, RADAR_BG, RADAR_GRID;
    boolean lightTheme;
    Button gps, expand, swap, center, range, refresh, notamBtn;
    TextView position, source, summary, selectedName, wideName, settingsMapValue, settingsRangeValue, settingsCountryValue;
    Dialog settingsPage;
    String placeName = "";
    LinearLayout body, right, root, banner, wideBanner, top, list, foot;
    ScrollView scroll;
    FrameLayout detailHost;
    Radar radar;
    /**
     * Distance circle choices in metres. idx selects one, is persisted as radiusIndex and is
     * clamped into 0..5 on start, so a stored 9 becomes 5 (15000 m).
     */
    int[] radii = {250, 500, 1000, 2000, 5000, 15000};
    /**
     * generation counts traffic requests. tickAir captures it before sending and endAir bumps it,
     * so a response whose captured value no longer matches is dropped.
     */
    int idx = 1, generation;
    boolean mapMode = false, satellite, full = false, manual, planned, change, detailOpen;
    /**
     * lastFetch of -1 means no download has started yet, which keeps the hourly check in timer
     * off. lastSearch starts at -2000 so the first search passes the 1200 ms throttle, because
     * elapsedRealtime() minus -2000 is at least 2000. due is the elapsed-realtime moment when the
     * next traffic request may go out.
     */
    long lastFetch = -1, lastSearch = -2000, due;
    /**
     * Runs geocoding searches, NOTAM fetches and offline map downloads one at a time on a single
     * thread, so a slow map download delays a search queued behind it.
     */
    ExecutorService services = Executors.newSingleThreadExecutor();
    /**
     * Once-a-minute tick, started by onResume and removed by onPause; the resumed check also stops
     * a tick that was already posted. Besides refreshing the footer and redrawing, it starts an
     * automatic download when the last one began at least an hour ago and the refresh button is
     * enabled, which download() prevents while a batch runs.
     */
    final Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (!resumed) return;
            updateSource();
            radar.invalidate();
            // Example: a download started at elapsed 1000 ms becomes due again on the first tick
            // at or after 3,601,000 ms.
            if (lastFetch >= 0 && SystemClock.elapsedRealtime() - lastFetch >= 3600000L
                    && refresh.isEnabled()) download();
            handler.postDelayed(this, 60000);
        }
    };
    /**
     * access is the NOTAM bearer token, kept only in memory; null means no polling. briefText and
     * briefTime hold the last parsed list and the clock time it was fetched.
     */
    String access = null, briefText = "", briefTime = "";
    /**
     * Automatic NOTAM refresh. fetchBrief posts it ten minutes after each successful fetch, and
     * stopBrief removes it.
     */
    final Runnable poll = () -> fetchBrief(false);
    boolean demo, traffic;
    Air air;
    String airError = "";
    /**
     * Dedicated single thread for traffic lookups, so traffic requests never overlap each other
     * and never wait behind searches or zone downloads.
     */
    ExecutorService radio = Executors.newSingleThreadExecutor();
    /**
     * Traffic loop. While traffic is on and the activity is resumed, it re-posts itself every
     * second, updating the button text and redrawing so ages count up. It sends at most one lookup
     * every 15 s, and only while the position is valid. It stops re-posting as soon as traffic is
     * off or the activity pauses, so startAir has to call it again.
     */
    final Runnable tickAir = new Runnable() {
        @Override
        public void run() {
            if (!traffic || !resumed) return;
            long now = SystemClock.elapsedRealtime();
            if (valid && now >= due) {
                // The next slot is set before sending, so the ticks in the following 15 s do not
                // queue duplicate requests while this one is in flight.
                due = now + 15000;
                int gen = ++generation;
                // Position and demo mode are copied before leaving the main thread, so the request
                // uses this tick's values even if the user moves or stops traffic meanwhile.
                double atLat = lat, atLon = lon;
                boolean sample = demo;
                radio.execute(() -> {
                    try {
                        // Locale.US with two decimals keeps a dot as separator and sends only
                        // rounded coordinates.
                        String url = String.format(Locale.US,
                                "https://api.adsb.lol/v2/point/%.2f/%.2f/10", atLat, atLon);
                        // In demo mode no network call is made. Instead, a single made-up track
                        // 0.001° north and 0.002° east of the position, with the current
                        // timestamp, is parsed, so the whole display path can be tried without a
                        // connection.
                        Air found = Air.parse(sample
                                ? "{\"now\":" + System.currentTimeMillis()
                                + ",\"ac\":[{\"lat\":" + (atLat + 0.001) + ",\"lon\":" + (atLon + 0.002)
                                + ",\"category\":\"A7\",\"alt_baro\":850,\"seen_pos\":0}]}"
                                : request(url, null), System.currentTimeMillis(), atLat, atLon);
                        runOnUiThread(() -> {
                            // Drops the result if traffic was stopped or restarted after this
                            // request was sent.
                            if (gen != generation) return;
                            air = found; airError = ""; radar.invalidate();
                        });
                    } catch (Exception e) {
                        runOnUiThread(() -> {
                            if (gen != generation) return;
                            air = null;
                            // request() throws an IOException with message quota on HTTP 429. That
                            // case ends traffic completely instead of retrying.
                            if ("quota".equals(e.getMessage())) {
                                endAir(); message(L.t("Trafik stoppet"),
                                        L.t("Kildens grænse for opslag er nået."));
                            } else {
                                // Any other failure keeps traffic on, shows an error status and
                                // pushes the next attempt to 60 s from now instead of 15 s.
                                airError = "Data mangler";
                                due = SystemClock.elapsedRealtime() + 60000; radar.invalidate();
                            }
                        });
                    }
                });
            }
            // Runs on every tick, including ticks that send nothing, so the age shown in the
            // status keeps counting.
            trafficBtn.setText(L.t("Trafik · ") + airStatus());
            radar.invalidate();
            handler.postDelayed(this, 1000);
        }
    };
    LocationManager lm;
    Button trafficBtn;
    /**
     * valid means lat and lon hold a usable position from GPS, a test site, a search or a saved
     * map. Most list, touch and drawing code does nothing without it.
     */
    boolean resumed = false, valid = false;
    Handler handler = new Handler(Looper.getMainLooper());
    double lat, lon;
    float accuracy;
    long stamp;
    /**
     * Single thread for zone downloads and the start-up restore, so two download batches can never
     * run at the same time.
     */
    ExecutorService worker = Executors.newSingleThreadExecutor();
    /**
     * zones is the concatenation of the active countries' areas. rebuildCountries replaces the
     * list rather than changing it, and showArea uses zones.contains to reject areas from an
     * earlier build. hits pairs each zone with its distance from the position; display() rebuilds
     * and sorts it.
     */
    List<Zones.Area> zones = new ArrayList<>();
    List<Hit> hits = new ArrayList<>();
    /**
     * Compared by identity (==) in list rows, shapes and the radar, so it only matches area
     * objects from the current zones list.
     */
    Zones.Area selected;
    boolean fitZone;
    /**
     * Views hidden in full-screen mode: the top bar, the right-hand list and the footer.
     */
    View[] hidden;
    /**
     * Runs when the GPS fix gets too old or the provider is switched off. Traffic stops because it
     * needs a valid position, and the position is marked invalid.
     */
    Runnable expire = () -> { endAir(); valid = false; position.setText(L.t("GPS forældet · Venter på ny position")); display(); };
    List<OfflineMap> offlineMaps = new ArrayList<>();
    /**
     * Links each loaded offline map to its JSON file so that deleting a map can remove the right
     * file.
     */
    Map<OfflineMap, File> mapFiles = new HashMap<>();
    boolean preparingMap;
    /**
     * Read by noNet() on executor and tile threads, hence volatile. While it is true, every
     * network helper in this class refuses to connect.
     */
    volatile boolean offlineOnly;
    ConnectivityManager.NetworkCallback networkWatch;
    /**
     * One mode per country, in Countries.CODES order, as offered in countryOptions: 0 Auto, 1 Til
     * (on), 2 Fra (off). onCreate loads them from the country_<code> prefs.
     */
    int[] countryModes = new int[Countries.CODES.length];
    List<Zones.Area> borders = new ArrayList<>();
    /**
     * Countries located from the latest GPS fix. updateCountry replaces the set instead of editing
     * it, and does nothing when the new set equals the old one, so repeated fixes in one country
     * do not trigger downloads.
     */
    Set<String> gpsCountries = new LinkedHashSet<>();
    /**
     * Per-country caches keyed by country code: the last area list, a readable status (also
     * matched by prefix in coverage()) and the wall-clock time the data was fetched.
     */
    Map<String, List<Zones.Area>> countryData = new HashMap<>();
    Map<String, String> countryStatus = new HashMap<>();
    Map<String, Long> countryFetched = new HashMap<>();
    /**
     * fetching is true while a download batch runs on worker. fetchAgain records a download() call
     * that arrived meanwhile, so one more batch follows when the current one ends.
     */
    boolean borderError, fetching, fetchAgain;
    /**
     * Bottom caption in offline map mode; drawOffline overwrites it on every offline frame with
     * the oldest saved-map date.
     */
    String offlineMapCaption = L.t(
            "Ingen gemte kort her · © OpenStreetMap contributors");

    /**
     * Reads light_theme from prefs, fills the palette and applies the matching style, which it
     * looks up by name. The button colours are the same in both themes. In onCreate this runs
     * before super.onCreate, so the style is set before the window is created.
     */
    void applyTheme() {
        lightTheme = getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("light_theme", false);
        BG = lightTheme ? 0xfffaf9f6 : 0xff151918;
        PANEL = lightTheme ? 0xfff0f1ea : 0xff242b28;
        ACCENT = lightTheme ? 0xff355e49 : 0xff9be5ca;
        WHITE = lightTheme ? 0xff26362f : 0xfff4f7f5;
        MUTE = lightTheme ? 0xff57665d : 0xffbecbc5;
        GOLD = lightTheme ? 0xff815000 : 0xffffc173;
        BORDER = lightTheme ? 0xffa5b3a8 : 0xff496057;
        BUTTON = 0xff293e35;
        BUTTON_TEXT = 0xff9be5ca;
        BUTTON_FOCUS = 0xff354f43;
        DISABLED = 0xffabb9b1;
        RADAR_BG = lightTheme ? 0xfff0f1ea : 0xff18211e;
        RADAR_GRID = lightTheme ? 0xffb8c5bb : 0xff35473f;
        setTheme(getResources().getIdentifier(
                lightTheme ? "SydatoLight" : "SydatoTheme", "style", getPackageName()));
    }

    /**
     * Language picker. The chosen index lives in a one-element array because the click lambda
     * cannot assign a local variable. On OK the code is persisted and applied, any open settings
     * page is dismissed because its texts were built in the old language, and the screen is
     * rebuilt. With first true the dialog cannot be cancelled, and afterwards the help text
     * appears once if the first flag is still set; otherwise settings reopens.
     */
    void chooseLanguage(boolean first) {
        int[] pick = {L.index()};
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Sprog / Language / Språk")
                .setSingleChoiceItems(L.NAMES, pick[0], (d, which) -> pick[0] = which)
                .setPositiveButton("OK", (d, which) -> {
                    getSharedPreferences("prefs", MODE_PRIVATE).edit()
                            .putString("language", L.CODES[pick[0]]).apply();
                    L.set(L.CODES[pick[0]]);
                    if (settingsPage != null) settingsPage.dismiss();
                    refreshAppearance();
                    if (first) {
                        if (getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("first", true)) {
                            info();
                            getSharedPreferences("prefs", MODE_PRIVATE).edit()
                                    .putBoolean("first", false).apply();
                        }
                    } else settings();
                }).create();
        dialog.setCancelable(!first);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Rebuilds every view after a theme or language change while keeping what the user sees.
     * Full-screen state, an open zone detail, the fit flag and the camera are saved first and put
     * back after buildScreen. detailOpen is cleared before rebuilding so screen() does not try to
     * close a detail panel that belongs to the discarded views.
     */
    void refreshAppearance() {
        boolean fullScreen = full, showDetail = detailOpen;
        Zones.Area keep = selected;
        boolean keepFit = fitZone;
        double camX = radar.cam.x, camY = radar.cam.y, camZoom = radar.cam.world;
        boolean camFree = radar.cam.free;
        detailOpen = false;
        applyTheme();
        buildScreen();
        screen(fullScreen);
        // The detail panel is reopened only if the selected area is still in zones; its distance
        // is recomputed from the current position.
        if (showDetail && keep != null && zones.contains(keep)) {
            showArea(Collections.singletonList(new Hit(keep, keep.distance(lon, lat))),
                    0, false, false);
        }
        // showArea forces fitZone to true and frees the camera, so the saved values are written
        // back after it.
        fitZone = keepFit;
        radar.cam.x = camX; radar.cam.y = camY; radar.cam.world = camZoom;
        radar.cam.free = camFree;
        center.setVisibility(camFree ? View.VISIBLE : View.GONE);
        renderPosition();
        updateSource();
        if (traffic) trafficBtn.setText(L.t("Trafik · ") + airStatus());
        radar.invalidate();
    }

    /**
     * Footer text for the three position states: none, manual (a plan from a search or saved map,
     * or a test site) and live GPS with accuracy.
     */
    void renderPosition() {
        if (!valid)
            position.setText(L.t("Vælg GPS eller Søg · Teststeder under Indstillinger"));
        else if (manual)
            position.setText((planned ? "PLAN · " : "TEST / ") + placeName
                    + L.t(planned ? " · GPS sat på pause" : " · Fast position uden GPS"));
        else position.setText(String.format(Locale.US,
                L.t("GPS · Controller  %.5f, %.5f   ± %.0f m"), lat, lon, accuracy));
    }

    /**
     * Background picker. Choosing the current option only closes the dialog. A change is
     * persisted, the settings page is closed, the screen is rebuilt through refreshAppearance, and
     * the settings page reopens in the new colours.
     */
    void chooseTheme() {
        new AlertDialog.Builder(this).setTitle(L.t("Baggrund"))
                .setSingleChoiceItems(new String[]{L.t("Mørk · Koksgrå"),
                                L.t("Lys · Staghøj-papir")},
                        lightTheme ? 1 : 0, (dialog, which) -> {
                    if ((which == 1) == lightTheme) {
                        dialog.dismiss();
                        return;
                    }
                    getSharedPreferences("prefs", MODE_PRIVATE).edit()
                            .putBoolean("light_theme", which == 1).apply();
                    dialog.dismiss();
                    if (settingsPage != null) settingsPage.dismiss();
                    refreshAppearance();
                    settings();
                })
                .setNegativeButton(L.t("Luk"), null).show();
    }

    /**
     * Builds one selection banner with a two-line name and a clear button. side decides whether
     * the text view is stored in wideName (the overlay on the map) or selectedName (above the
     * list). Both banners start hidden, and syncSelection controls them.
     */
    LinearLayout makeBanner(boolean side) {
        LinearLayout bar = line(false);
        bar.setBackgroundColor(PANEL);
        TextView text = label("", 14, WHITE);
        text.setMaxLines(2);
        text.setEllipsize(TextUtils.TruncateAt.END);
        if (side) wideName = text;
        else selectedName = text;
        bar.addView(text, weight());
        // Clearing the selection also stops fitting the camera to the zone; display() then hides
        // the banner through syncSelection.
        bar.addView(button("×", v -> { selected = null; fitZone = false; display(); }));
        bar.setVisibility(View.GONE);
        return bar;
    }

    /**
     * Shows the selection banner in place of the list summary when a zone is selected and a
     * position is valid. Losing either one closes an open detail panel first. The wide map banner
     * is kept hidden here.
     */
    void syncSelection() {
        boolean on = selected != null && valid;
        if (!on && detailOpen) closeDetail();
        banner.setVisibility(on ? View.VISIBLE : View.GONE);
        wideBanner.setVisibility(View.GONE);
        summary.setVisibility(on ? View.GONE : View.VISIBLE);
        if (!on) return;
        for (TextView target : new TextView[]{selectedName, wideName}) {
            target.setTextColor(lightTheme ? WHITE : selected.color);
            target.setText("✓  " + selected.title);
        }
    }

    /**
     * Removes the detail panel and brings back the zone list, unless full-screen mode hides it.
     * The selection itself is kept.
     */
    void closeDetail() {
        detailOpen = false;
        detailHost.removeAllViews();
        detailHost.setVisibility(View.GONE);
        right.setVisibility(full ? View.GONE : View.VISIBLE);
        syncSelection();
        radar.invalidate();
    }

    /**
     * Selects a single zone from the list; zoom true also frees the camera.
     */
    void select(Hit hit, boolean zoom) {
        showArea(Collections.singletonList(hit), 0, zoom, false);
    }

    /**
     * Selects hitSet[shown] and opens its detail panel in place of the list. It returns early
     * unless a position is valid and the area still belongs to the current zones, which rejects
     * hits left over from before a rebuild; it also returns early when the activity is closing.
     * display() runs before the panel is built so the list row is highlighted, and when zoom is
     * false the list scrolls to that row.
     */
    void showArea(List<Hit> hitSet, int shown, boolean zoom, boolean keepPanel) {
        Hit hit = hitSet.get(shown);
        if (!valid || !zones.contains(hit.area) || isFinishing() || isDestroyed()) return;
        selected = hit.area;
        fitZone = true;
        if (zoom) {
            radar.cam.free = true;
            center.setVisibility(View.VISIBLE);
        }
        display();
        if (!zoom) {
            // Scroll the list so the chosen zone's row is visible
            scroll.post(() -> {
                for (int i = 0; i < list.getChildCount(); i++) {
                    View row = list.getChildAt(i);
                    // Rows carry their area as tag (set in display), compared by identity with the
                    // new selection.
                    if (row.getTag() == selected) {
                        // Leaves 18 dp above the row and never scrolls to a negative offset.
                        scroll.scrollTo(0, Math.max(0, row.getTop() - dp(18)));
                        break;
                    }
                }
            });
        }
        LinearLayout panel = line(true);
        panel.setBackgroundColor(PANEL);
        panel.setPadding(dp(12), dp(10), dp(12), dp(8));
        // This local TextView named selected shadows the field, which is already set above.
        TextView selected = label(hit.area.title, 17,
                lightTheme ? WHITE : hit.area.color);
        selected.setTypeface(Typeface.DEFAULT_BOLD);
        LinearLayout head = line(true);
        head.addView(selected, MATCH_PARENT, WRAP_CONTENT);
        // Distance is measured from whichever position is active, and the suffix names it:
        // searched place, test site or controller.
        head.addView(label(distance(hit.dist) + " · "
                + L.t(planned ? "Søgt sted" : manual ? "Teststed" : "Controller"),
                14, WHITE), MATCH_PARENT, dp(32));
        // Source language label: DK and SE have their own labels, and any other country code falls
        // through to the Norwegian one.
        String country = "DK".equals(hit.area.country) ? "Dansk"
                : "SE".equals(hit.area.country) ? "Svensk / engelsk" : "Norsk / engelsk";
        // The fetch time comes from countryFetched for the area's country; without an entry the
        // text says unknown.
        head.addView(label(L.t("Kildetekst · originalsprog") + " · " + L.t(country) + "\n\n"
                + L.sourceInfo(hit.area.info)
                + L.t("\n\nGemt/hentet: ") + (countryFetched.containsKey(hit.area.country)
                ? when(countryFetched.get(hit.area.country)) : L.t("ukendt")) + L.t(
                " · IKKE LIVE\n\nKontrollér periode, højde og vilkår på det officielle kort."), 14, MUTE), MATCH_PARENT, WRAP_CONTENT);
        head.addView(label("\n" + ZoneRules.text(hit.area), 14, WHITE), MATCH_PARENT, WRAP_CONTENT);
        // The height calculator and the certificate link are offered only for Danish areas.
        if ("DK".equals(hit.area.country)) {
            head.addView(button(L.t("Beregn højde med egne tal"),
                    v -> heightCalculator(hit.area)));
            head.addView(button(L.t("Certifikater og regler ↗"),
                    v -> open("https://www.droneregler.dk/dronecertifikat/overblik-over-dronecertifikaterne")));
        }
        ScrollView textScroll = new ScrollView(this);
        textScroll.addView(head, MATCH_PARENT, WRAP_CONTENT);
        head.setGravity(Gravity.TOP);
        // When several zones share the tapped point, a button reopens the chooser with the full
        // set.
        if (hitSet.size() > 1) panel.addView(button(
                L.t("Vælg en anden zone · ") + hitSet.size(), v -> chooseZone(hitSet)));
        panel.addView(textScroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        LinearLayout buttons = line(false);
        buttons.addView(button(L.t("Officielt kort ↗"), v -> open(hit.area.url)));
        buttons.addView(button(L.t("Luk"), v -> closeDetail()));
        panel.addView(buttons, MATCH_PARENT, dp(54));
        // The panel replaces the right column, and the camera is freed so it stops following the
        // position while the zone is shown.
        detailOpen = true;
        right.setVisibility(View.GONE);
        detailHost.removeAllViews();
        detailHost.addView(panel, MATCH_PARENT, MATCH_PARENT);
        detailHost.setVisibility(View.VISIBLE);
        center.setVisibility(View.VISIBLE);
        radar.cam.free = true;
        radar.invalidate();
    }

    /**
     * Keypad dialog for entering metres without the soft keyboard. Each key goes through
     * NumberPad.press, which returns the new text. 'Brug tal' accepts the value only if
     * ZoneRules.number turns it into a number from -500 to 9000, and then passes the raw text, not
     * the number, to chosen. Otherwise the hint line shows the allowed range and the dialog stays
     * open.
     */
    void numberPad(String title, String current, NumberChosen chosen) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = line(true);
        root.setPadding(dp(12), dp(10), dp(12), dp(10));
        root.setBackgroundColor(PANEL);
        LinearLayout header = line(false);
        header.addView(label(title, 17, WHITE), weight());
        header.addView(button(L.t("Annullér"), v -> dialog.dismiss()));
        root.addView(header, MATCH_PARENT, dp(48));

        LinearLayout content = line(false);
        root.addView(content, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        LinearLayout left = line(true);
        left.setGravity(Gravity.TOP);
        content.addView(left, new LinearLayout.LayoutParams(0, MATCH_PARENT, 1));
        // Single-element arrays let the key lambdas change the text and the first-key flag.
        String[] entered = {current};
        boolean[] first = {true};
        TextView value = label(current.isEmpty() ? "—" : current, 28, ACCENT);
        left.addView(value, MATCH_PARENT, dp(60));
        TextView info = label(L.t("Meter · første tal erstatter værdien. Brug ⌫ for at rette eller ± for minus."), 14, MUTE);
        left.addView(info, MATCH_PARENT, WRAP_CONTENT);

        LinearLayout keypad = line(true);
        content.addView(keypad, new LinearLayout.LayoutParams(0, MATCH_PARENT, 1));
        String[][] rows = {{"7", "8", "9", "⌫"}, {"4", "5", "6", L.t("Slet")},
                {"1", "2", "3", "±"}, {"0", ","}};
        for (String[] source : rows) {
            LinearLayout row = line(false);
            keypad.addView(row, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
            for (String key : source) {
                Button direct = button(key, v -> {
                    // The first digit replaces the prefilled value
                    if (first[0] && key.matches("[0-9,]")) entered[0] = "";
                    // Any key, including ⌫ or ±, ends the replace-on-first-digit state, so
                    // pressing those keys first edits the prefilled value instead.
                    first[0] = false;
                    entered[0] = NumberPad.press(entered[0], key);
                    value.setText(entered[0].isEmpty() ? "—" : entered[0]);
                    info.setText(L.t("Meter · tryk Brug tal, når du er færdig."));
                });
                direct.setMinWidth(0);
                direct.setMinimumWidth(0);
                direct.setPadding(dp(2), 0, dp(2), 0);
                row.addView(direct, new LinearLayout.LayoutParams(0, MATCH_PARENT, 1));
            }
        }
        root.addView(button(L.t("Brug tal"), v -> {
            try {
                double number = ZoneRules.number(entered[0]);
                // The range check throws the same exception type the catch handles, so 9500 or
                // -600 give the same hint as text that cannot be parsed.
                if (number < -500 || number > 9000) throw new IllegalArgumentException();
                chosen.accept(entered[0]);
                dialog.dismiss();
            } catch (IllegalArgumentException e) {
                info.setText(L.t("Indtast et gyldigt tal mellem −500 og 9000."));
            }
        }), MATCH_PARENT, dp(48));
        dialog.setContentView(root);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        // The dialog is at most 700 × 340 dp and shrinks to leave 12 dp at each side and 16 dp at
        // top and bottom on small screens.
        int width = Math.min(dp(700), getResources().getDisplayMetrics().widthPixels - dp(24));
        int height = Math.min(dp(340), getResources().getDisplayMetrics().heightPixels - dp(32));
        window.setLayout(width, height);
        // Keeps the soft keyboard hidden, so input comes only from the keypad.
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    // Click of a height calculator entry button (ButtonClickListener): the keypad opens with the
    // field's text; an accepted value is stored and shown, and the confirmation is reset.
    void enterHeight(String[] labels, int index, String[] values, Button button, Runnable action, View btn) {
        numberPad(labels[index] + L.t(" · m over havet"), values[index], value -> {
            values[index] = value;
            button.setText(value + " m");
            action.run();
        });
    }

    /**
     * Height calculator for one area. It collects the runway height and the flying-site terrain
     * height above sea level through numberPad, and a confirmed clearance from presets or a custom
     * entry. It computes only after the user ticks the checkbox. Any later change to a height or
     * to the clearance clears the tick, so a result always belongs to inputs confirmed after their
     * last edit.
     */
    void heightCalculator(Zones.Area area) {
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = line(true);
        root.setPadding(dp(12), dp(8), dp(12), dp(8));
        root.setBackgroundColor(PANEL);
        LinearLayout header = line(false);
        header.addView(label(L.t("Højdeberegner · ") + area.title, 17, WHITE), weight());
        header.addView(button(L.t("Luk"), v -> dialog.dismiss()));
        root.addView(header, MATCH_PARENT, dp(48));

        ScrollView scroll = new ScrollView(this);
        LinearLayout form = line(true);
        form.setGravity(Gravity.TOP);
        scroll.addView(form, MATCH_PARENT, WRAP_CONTENT);
        root.addView(scroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        // values holds the runway and terrain heights as typed text. confirmedClearance stays
        // empty until a limit is picked, which blocks the calculation.
        String[] values = {"", ""};
        String[] confirmedClearance = {""};
        // Shows the area's Elevation_meter rule, when the source has one, as a reference to check;
        // the user still enters both heights.
        form.addView(label(L.t("To højder i meter over havet (samme AMSL-reference). Banekote i kilden: ") + (area.rules.containsKey("Elevation_meter")
                ? (area.rules.get("Elevation_meter") + L.t(" m — kontrollér")) : L.t("ikke oplyst")), 14, MUTE));
        CheckBox checked = new CheckBox(this);
        checked.setText(L.t("Højder og zonevilkår er kontrolleret"));
        checked.setTextColor(WHITE);
        TextView output = label(L.t("Indtast højderne og vælg zonens bekræftede grænse."), 14, GOLD);
        // Any change to the inputs requires a new check and calculation
        Runnable invalidate = () -> {
            checked.setChecked(false);
            output.setText(L.t("Oplysninger ændret. Kontrollér og beregn igen."));
        };
        LinearLayout fields = line(false);
        String[] labels = {L.t("Banens højde"), L.t("Terræn dér, hvor du flyver")};
        for (int i = 0; i < 2; i++) {
            LinearLayout row = line(true);
            row.setGravity(Gravity.TOP);
            row.addView(label(labels[i], 14, WHITE));
            Button entry = button(L.t("Tryk for at indtaste · m"), null);
            // The keypad opens with the current text for this field. When a value is accepted, the
            // text is stored, the button shows it and the confirmation is reset.
            entry.setOnClickListener(new ButtonClickListener(this, labels, i, values, entry, invalidate));
            row.addView(entry, MATCH_PARENT, dp(48));
            fields.addView(row, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        }
        form.addView(fields, MATCH_PARENT, WRAP_CONTENT);
        TextView clearance = label(L.t("Grænse over banen: ikke valgt"), 14, GOLD);
        form.addView(clearance);
        LinearLayout presets = line(false);
        // Preset clearances in metres above the runway. Picking one resets the confirmation like
        // any other change.
        for (String preset : new String[]{"30", "40", "100"}) {
            presets.addView(button(preset + " m", v -> {
                confirmedClearance[0] = preset;
                clearance.setText(L.t("Valgt grænse: ") + preset + L.t(" m over banen"));
                invalidate.run();
            }), new LinearLayout.LayoutParams(0, dp(48), 1));
        }
        presets.addView(button(L.t("Anden"), v -> numberPad(
                L.t("Bekræftet grænse · m over banen"), confirmedClearance[0], value -> {
            double number = ZoneRules.number(value);
            // Custom clearances must lie in (0, 120] m. An entry of 0 or 150 shows an error and
            // leaves the previous choice untouched.
            if (number <= 0 || number > 120) {
                message(L.t("Ugyldig grænse"),
                        L.t("Grænsen skal være over 0 og højst 120 m for denne beregner."));
                return;
            }
            confirmedClearance[0] = value;
            clearance.setText(L.t("Valgt grænse: ") + value + L.t(" m over banen"));
            invalidate.run();
        })), new LinearLayout.LayoutParams(0, dp(48), 1));
        form.addView(presets, MATCH_PARENT, WRAP_CONTENT);
        form.addView(label(L.t("Vælg kun en grænse, der gælder for flyvestedet. "
                + "Knapperne er ikke en tilladelse. En grænse over terræn kan "
                + "ikke bruges som grænse over banen."), 13, MUTE));
        form.addView(checked);
        // Checks run in order: a clearance must be chosen, then the box must be ticked, then
        // ZoneRules.result computes the text. Any IllegalArgumentException it throws is reported
        // as missing or out-of-range heights.
        form.addView(button(L.t("Beregn"), v -> {
            if (confirmedClearance[0].isEmpty()) {
                output.setText(L.t("Vælg først den bekræftede grænse over banen."));
            } else if (!checked.isChecked()) {
                output.setText(L.t("Kontrollér højder og zonevilkår først."));
            } else try {
                output.setText(ZoneRules.result(
                        values[0], values[1], confirmedClearance[0]));
                // Scrolls after layout so the result text below the form becomes visible.
                scroll.post(() -> scroll.smoothScrollTo(0, output.getTop()));
            } catch (IllegalArgumentException invalid) {
                output.setText(L.t("Indtast begge højder. Gyldigt interval: −500 til 9000 m over havet."));
            }
        }));
        form.addView(output, MATCH_PARENT, WRAP_CONTENT);
        // Unticking by hand also replaces the shown result with a prompt to check again.
        checked.setOnCheckedChangeListener((button, isChecked) -> {
            if (!isChecked)
                output.setText(L.t("Kontrollér oplysningerne og beregn igen."));
        });

        dialog.setContentView(root);
        dialog.show();
        Window window = dialog.getWindow();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.CENTER);
        // The height uses the whole screen minus 16 dp at top and bottom, and the width is at most
        // 700 dp.
        window.setLayout(Math.min(dp(700), getResources().getDisplayMetrics().widthPixels - dp(24)),
                getResources().getDisplayMetrics().heightPixels - dp(32));
        window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * Switches between the normal layout and an immersive full-screen map. An open detail panel is
     * closed first, the top bar, list and footer are hidden, the map-layer button appears in the
     * overlay, and the padding is dropped. Leaving full screen restores the light status-bar flag
     * for the light theme.
     */
    void screen(boolean fullscreen) {
        if (detailOpen) closeDetail();
        full = fullscreen;
        syncSelection();
        for (View view : hidden) view.setVisibility(full ? View.GONE : View.VISIBLE);
        swap.setVisibility(full ? View.VISIBLE : View.GONE);
        expand.setText(L.t(full ? "Tilbage" : "Fuld skærm"));
        int edge = full ? 0 : dp(6);
        root.setPadding(edge, full ? 0 : dp(3), edge, full ? 0 : dp(3));
        getWindow().getDecorView().setSystemUiVisibility(full
                ? View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                : (lightTheme ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0));
    }

    /**
     * Back closes the detail panel first, then leaves full screen, and only after that finishes
     * the activity.
     */
    @Override
    public void onBackPressed() {
        if (detailOpen) closeDetail();
        else if (full) screen(false);
        else super.onBackPressed();
    }

    void message(String title, String text) {
        new AlertDialog.Builder(this).setTitle(title).setMessage(text)
                .setPositiveButton(L.t("Luk"), null).show();
    }

    /**
     * The open zone chooser, if any. chooseZone dismisses it before showing a new one, so at most
     * one is open.
     */
    Dialog popup;

    /**
     * Popup list for choosing among several zones at one point. The options are copied, so later
     * changes to the caller's list do not affect the adapter. The list height is measured from up
     * to three real rows and limited to what fits in the activity's root view. When there are more
     * than three options, or they do not fit, a scroll hint is added and the scrollbar stays
     * visible.
     */
    void chooseZone(List<Hit> sourceHits) {
        if (popup != null) popup.dismiss();
        List<Hit> options = new ArrayList<>(sourceHits);
        Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout root = line(true);
        root.setPadding(dp(12), dp(10), dp(12), dp(10));
        GradientDrawable background = new GradientDrawable();
        background.setColor(PANEL);
        background.setCornerRadius(dp(14));
        background.setStroke(dp(1), BORDER);
        root.setBackground(background);
        LinearLayout head = line(true);
        TextView headline = label(L.t("Vælg zone · ") + options.size()
                + L.t(" områder"), 18, WHITE);
        headline.setTypeface(Typeface.DEFAULT_BOLD);
        head.addView(headline, MATCH_PARENT, WRAP_CONTENT);
        root.addView(head, MATCH_PARENT, WRAP_CONTENT);
        dialog.setContentView(root);
        dialog.setCanceledOnTouchOutside(true);

        ListView listView = new ListView(this);
        listView.setBackgroundColor(PANEL);
        listView.setDividerHeight(dp(1));
        listView.setAdapter(new BaseAdapter() {
            @Override public int getCount() { return options.size(); }
            @Override public Object getItem(int position) { return options.get(position); }
            @Override public long getItemId(int position) { return position; }
            // Rows are built fresh on each call; the recycled view argument is not reused.
            @Override public View getView(int position, View view, ViewGroup parent) {
                Hit hit = options.get(position);
                LinearLayout row = line(false);
                row.setPadding(dp(12), dp(10), dp(12), dp(10));
                row.setMinimumHeight(dp(60));
                TextView mark = label("●", 24, hit.area.color);
                mark.setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_NO);
                row.addView(mark, new LinearLayout.LayoutParams(dp(40), MATCH_PARENT));
                LinearLayout details = line(true);
                details.setGravity(Gravity.TOP);
                TextView title = label(hit.area.title, 16, WHITE);
                title.setMaxLines(2);
                title.setEllipsize(TextUtils.TruncateAt.END);
                title.setTypeface(Typeface.DEFAULT_BOLD);
                details.addView(title, MATCH_PARENT, WRAP_CONTENT);
                // Only the first line of the source info is shown in the row.
                String source = L.sourceInfo(hit.area.info).split("\n", 2)[0];
                details.addView(label(source + " · " + distance(hit.dist), 13, MUTE),
                        MATCH_PARENT, WRAP_CONTENT);
                row.addView(details, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
                // The spoken description combines title, source and distance, because the coloured
                // dot is hidden from accessibility services.
                row.setContentDescription(hit.area.title + " · " + source + " · " + distance(hit.dist));
                return row;
            }
        });
        listView.setOnItemClickListener((parent, view, position, id) -> {
            dialog.dismiss();
            showArea(options, position, false, false);
        });
        // this.root is the activity root; the local root is the dialog content. The width is at
        // most 480 dp and 48 dp narrower than the activity layout.
        int width = Math.min(dp(480), this.root.getWidth() - dp(48));
        int contentWidth = width - dp(24);
        // Measure the first three rows to size the list
        int entriesHeight = 0;
        for (int i = 0; i < Math.min(3, options.size()); i++) {
            View view = listView.getAdapter().getView(i, null, listView);
            view.measure(View.MeasureSpec.makeMeasureSpec(
                            contentWidth, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            // Adds the 1 dp divider between rows but not above the first one. For example, three
            // rows measuring 60 dp each give 182 dp.
            entriesHeight += view.getMeasuredHeight() + (i > 0 ? dp(1) : 0);
        }
        LinearLayout footer = line(false);
        footer.setGravity(Gravity.CENTER_VERTICAL | Gravity.RIGHT);
        footer.addView(button(L.t("Annuller"), v -> dialog.dismiss()));
        head.measure(View.MeasureSpec.makeMeasureSpec(
                        contentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        footer.measure(View.MeasureSpec.makeMeasureSpec(
                        contentWidth, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        // Available height is the activity root minus a 64 dp margin, 2 × 10 dp of dialog padding,
        // the header and the footer, and never less than 48 dp.
        int availableListHeight = Math.max(dp(48), this.root.getHeight() - dp(64)
                - dp(10 * 2)
                - head.getMeasuredHeight() - footer.getMeasuredHeight());
        int listHeight = Math.min(entriesHeight, availableListHeight);
        // Example: five options whose first three fit still scroll, because only three rows were
        // measured.
        boolean scrollable = options.size() > 3 || entriesHeight > availableListHeight;
        if (scrollable) {
            head.addView(label(L.t("Scroll for at se flere områder"), 12, MUTE),
                    MATCH_PARENT, dp(22));
            // Room for the 22 dp hint is taken from the list, again with a 48 dp minimum.
            listHeight = Math.max(dp(48), Math.min(entriesHeight,
                    availableListHeight - dp(22)));
            listView.setVerticalScrollBarEnabled(true);
            listView.setScrollbarFadingEnabled(false);
        }
        root.addView(listView, MATCH_PARENT, listHeight);
        root.addView(footer, MATCH_PARENT, WRAP_CONTENT);
        popup = dialog;
        // Clears the field only if it still points to this dialog, so dismissing an old chooser
        // after a new one opened keeps the new reference.
        dialog.setOnDismissListener(done -> {
            if (popup == dialog) popup = null;
        });

        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setGravity(Gravity.CENTER);
        // Copies the activity's immersive flags so that showing the dialog does not bring the
        // system bars back in full-screen mode.
        if (full) window.getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility());
        dialog.show();
        window.setLayout(width, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Handles a tap on the map. px and py are world fractions in 0..1, taken from the radar
     * camera. Zones whose distance from the tapped point is 0 count as hit. Only entries in hits
     * are tested, and display() fills hits only while a position is valid. One hit opens its
     * detail directly, several open the chooser, and none shows a toast.
     */
    void inspect(double px, double py) {
        // Inverse Web Mercator: map coordinates back to longitude and latitude
        double lonT = px * 360 - 180;
        // Example: the point (0.5, 0.5) maps to longitude 0 and latitude 0, since sinh(0) and
        // atan(0) are both 0.
        double merc = (1 - 2 * py) * Math.PI;
        double latT = Math.toDegrees(Math.atan(Math.sinh(merc)));
        List<Hit> found = new ArrayList<>();
        for (Hit hit : hits) if (hit.area.distance(lonT, latT) == 0) found.add(hit);
        if (found.isEmpty()) {
            Toast.makeText(this, L.t(zones.isEmpty() ? "Ingen zonedata"
                    : "Ingen indlæst flade på punktet · Tjek officielle kilder"),
                    Toast.LENGTH_SHORT).show();
        } else if (found.size() == 1) showArea(found, 0, false, false);
        else chooseZone(found);
    }

    /**
     * HTTPS GET that returns the body as UTF-8 text. Redirects are not followed, so any 3xx ends
     * as a plain IOException like every other non-200 status. HTTP 429 becomes
     * IOException("quota"), which the traffic loop checks by message. The optional token is sent
     * as a bearer Authorization header.
     */
    String request(String address, String token) throws Exception {
        if (noNet()) throw new IOException("Offline");
        HttpsURLConnection connection = (HttpsURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(12000);
        connection.setReadTimeout(18000);
        connection.setInstanceFollowRedirects(false);
        connection.setRequestProperty("User-Agent", "SydatoDrone/1.0.7-test (Android)");
        if (token != null) connection.setRequestProperty("Authorization", "Bearer " + token);
        try {
            if (connection.getResponseCode() == 429) throw new IOException("quota");
            if (connection.getResponseCode() != 200) throw new IOException();
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192]; int read;
                while ((read = input.read(buffer)) != -1) {
                    // Bodies larger than about 3 MB are refused; the size is checked before each 8
                    // KB block is appended.
                    if (out.size() > 3_000_000) throw new IOException();
                    out.write(buffer, 0, read);
                }
                return out.toString("UTF-8");
            }
        } finally { connection.disconnect(); }
    }

    /**
     * Address search for planning. A query needs at least two characters and 1.2 s since the last
     * accepted search. The request runs on services and asks for at most five results in DK, SE
     * and NO. Choosing a result stops GPS and traffic, resets the camera and makes that point the
     * planned position. Results and errors are dropped if the activity was destroyed.
     */
    void search() {
        EditText input = new EditText(this);
        input.setSingleLine();
        input.setHint(L.t("Adresse eller by i DK, SE eller NO"));
        new AlertDialog.Builder(this).setTitle(L.t("Søg til planlægning"))
                .setMessage(L.t("Din søgning sendes til Nominatim · © OpenStreetMap contributors"))
                .setView(input)
                .setNegativeButton(L.t("Annuller"), null)
                .setPositiveButton(L.t("Søg"), (d, w) -> {
                    String query = input.getText().toString().trim();
                    long now = SystemClock.elapsedRealtime();
                    // Example: a second search 800 ms after the first is refused with a toast, and
                    // lastSearch is not updated.
                    if (query.length() < 2 || now - lastSearch < 1200) {
                        Toast.makeText(this, L.t("Skriv mindst to tegn og vent et øjeblik"),
                                Toast.LENGTH_SHORT).show(); return;
                    }
                    lastSearch = now;
                    Toast.makeText(this, L.t("Søger …"), Toast.LENGTH_SHORT).show();
                    services.execute(() -> {
                        try {
                            // Uri.encode escapes the whole query, so spaces and reserved
                            // characters cannot change the other parameters.
                            JSONArray found = new JSONArray(request(
                                    "https://nominatim.openstreetmap.org/search?format=jsonv2"
                                            + "&countrycodes=dk,se,no&limit=5&q=" + Uri.encode(query), null));
                            String[] names = new String[found.length()];
                            double[] lons = new double[names.length], lats = new double[names.length];
                            for (int i = 0; i < names.length; i++) {
                                JSONObject item = found.getJSONObject(i);
                                names[i] = item.getString("display_name");
                                lons[i] = item.getDouble("lon"); lats[i] = item.getDouble("lat");
                            }
                            runOnUiThread(() -> {
                                if (isDestroyed()) return;
                                if (names.length == 0) {
                                    message(L.t("Ingen resultater"),
                                            L.t("Prøv bynavn og postnummer.")); return;
                                }
                                new AlertDialog.Builder(this).setTitle(L.t("Vælg planlægningssted"))
                                        .setItems(names, (dlg, choice) -> {
                                            // Order: stop GPS and traffic, reset the camera (which
                                            // clears the selection), then mark the new point as a
                                            // valid planned position.
                                            stop(); radar.home(); valid = true; manual = true; planned = true;
                                            lon = lons[choice]; lat = lats[choice]; placeName = names[choice];
                                            position.setText(L.t("PLAN · GPS sat på pause · ") + names[choice]);
                                            display();
                                        }).show();
                            });
                        } catch (Exception e) {
                            runOnUiThread(() -> { if (!isDestroyed()) message(L.t("Søgning fejlede"),
                                    L.t("Tjek internetforbindelsen og prøv igen.")); });
                        }
                    });
                }).show();
    }

    /**
     * NOTAM entry point. With a token set, it shows the last fetched list, clears the change
     * marker and offers to stop checking. Without a token, it offers the briefing site in the
     * browser, centred on the current position when one is valid, or starting token-based polling
     * through auth().
     */
    void briefing() {
        if (access != null) {
            change = false;
            notamBtn.setText("EKDK " + briefTime);
            new AlertDialog.Builder(this).setTitle("EKDK · " + briefTime + " · autorouter")
                    .setMessage(briefText.isEmpty() ? L.t("Henter …") : L.brief(briefText))
                    .setNegativeButton(L.t("Luk"), null)
                    .setNeutralButton(L.t("Stop tjek"), (d, w) -> stopBrief())
                    .setPositiveButton("Naviair ↗", (d, w) -> open(NOTAM)).show();
            return;
        }
        // Map coordinates are added only for a valid position; otherwise the plain briefing page
        // opens.
        String mapPart = valid ? String.format(Locale.US,
                "app/map?lat=%.5f&long=%.5f&zoom=12", lat, lon) : "";
        new AlertDialog.Builder(this).setTitle(L.t("NOTAM · Manuel kontrol"))
                .setMessage(L.t("Naviair åbner i browseren") + (valid
                        ? L.t(" med ") + L.t(planned ? "søgestedets"
                        : manual ? "teststedets" : "controllerens") + L.t(" koordinater") : "") + L.t(
                        ". Kontrollér området i Naviair.\n\nEKDK henter kun FIR-meldinger "
                                + "via autorouter. Lokale flyvepladser kan mangle. Ingen automatiske alarmer."))
                .setPositiveButton("Naviair ↗", (d, w) -> open(NOTAM + mapPart))
                .setNeutralButton(L.t("Hent EKDK"), (d, w) -> auth())
                .setNegativeButton(L.t("Luk"), null).show();
    }

    /**
     * Clears the token and the list. Bumping briefGen makes any fetch still in flight ignore its
     * result, and removing poll stops the ten-minute cycle.
     */
    void stopBrief() {
        access = null; briefGen++;
        handler.removeCallbacks(poll); notamBtn.setText("NOTAM");
        briefText = ""; change = false;
    }

    int briefGen;

    /**
     * Fetches the next 24 hours of EKDK NOTAMs with the current token on services and parses them
     * with Brief.parse. With manual true (the first fetch after a token is entered) the list is
     * shown in a dialog. Automatic polls compare the text with the previous list and flag a change
     * with a toast and a button marker. Each success schedules the next poll; any failure stops
     * polling and clears the token.
     */
    void fetchBrief(boolean manual) {
        String token = access;
        if (token == null) return;
        // A result is applied only if no newer fetch or stop happened since it was sent, and only
        // while resumed.
        int gen = ++briefGen;
        notamBtn.setText("NOTAM …");
        services.execute(() -> {
            try {
                // The validity window runs from now to now + 86400 s, in epoch seconds.
                long starts = System.currentTimeMillis() / 1000;
                String next = Brief.parse(request("https://api.autorouter.aero/v1.0/notam"
                        + "?itemas=%5B%22EKDK%22%5D&limit=100&offset=0&startvalidity="
                        + starts + "&endvalidity=" + (starts + 86400), token));
                runOnUiThread(() -> {
                    if (gen != briefGen || !resumed) return;
                    briefTime = new SimpleDateFormat("HH:mm", Locale.US).format(new Date());
                    if (!manual && !next.equals(briefText)) {
                        change = true;
                        Toast.makeText(this, L.t("EKDK-listen er ændret · Tjek NOTAM"),
                                Toast.LENGTH_LONG).show();
                    }
                    briefText = next;
                    notamBtn.setText(change ? L.t("NOTAM • Ny")
                            : "EKDK " + briefTime);
                    if (manual) message(L.t("EKDK · 24 timer · autorouter"), L.brief(next));
                    // Only a success reschedules the poll; a stop between fetches removes this
                    // callback again.
                    handler.postDelayed(poll, 600_000);
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    if (gen != briefGen || !resumed) return;
                    stopBrief(); notamBtn.setText("NOTAM !");
                    message(L.t("NOTAM-tjek stoppet"),
                            L.t("Opslaget fejlede. Kontrollér adgang, netværk og Naviair."));
                });
            }
        });
    }

    /**
     * Asks for the token in a single-line field. FLAG_SECURE blocks screenshots and screen
     * recording of this dialog. The field is emptied right after it is read, and an empty entry
     * does nothing.
     */
    void auth() {
        EditText token = new EditText(this);
        token.setSingleLine(); token.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD); token.setHint(L.t("Adgangstoken"));
        AlertDialog dialog = new AlertDialog.Builder(this).setTitle("autorouter · EKDK")
                .setMessage(L.t("Tjek hvert 10. minut i forgrunden. Token bruges kun hos "
                        + "autorouter og fjernes fra sessionen, når du forlader appen. "
                        + "Første 100 FIR-meldinger, næste 24 timer. Ingen lokal filtrering."))
                .setView(token).setNegativeButton(L.t("Annuller"), null)
                .setPositiveButton(L.t("Start"), (d, w) -> {
                    String typed = token.getText().toString().trim(); token.setText("");
                    if (typed.isEmpty()) return; access = typed; fetchBrief(true);
                }).create();
        dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        dialog.show();
    }

    /**
     * Stops traffic. It clears the demo and traffic flags, bumps generation so pending responses
     * are ignored, drops the data and cancels the tick loop. Calling it while traffic is already
     * off only resets the label.
     */
    void endAir() {
        demo = false; traffic = false; generation++;
        air = null; handler.removeCallbacks(tickAir);
        trafficBtn.setText(L.t("Trafik")); radar.invalidate();
    }

    /**
     * Restarts traffic from a clean state. due 0 makes the first tick send a request at once if a
     * position is valid.
     */
    void startAir(boolean sample) {
        endAir(); traffic = true; demo = sample; airError = "Henter …"; due = 0; tickAir.run();
    }

    /**
     * Status line for traffic. Real data older than 30 s, or stamped in the future, is reported as
     * too old. Otherwise it counts the fresh tracks: four fresh tracks from a snapshot 12,400 ms
     * old give '4 vist · 12 s'. Demo mode always shows DEMO.
     */
    String airStatus() {
        if (!traffic) return "";
        if (!valid) return L.t("Ingen position");
        if (air == null) return L.status(airError);
        long age = System.currentTimeMillis() - air.time;
        if (!demo && (age < 0 || age > 30000)) return L.t("Data for gamle");
        int visible = 0;
        for (Air.Track track : air.tracks) if (fresh(track)) visible++;
        return demo ? "DEMO" : visible + L.t(" vist · ") + (age / 1000) + " s";
    }

    /**
     * A track is shown only if its timestamp is 0 to 30 s old; demo tracks are always shown.
     */
    boolean fresh(Air.Track track) {
        long age = System.currentTimeMillis() - track.time;
        return demo || (age >= 0 && age <= 30000);
    }

    /**
     * Traffic dialog. It needs a position, then shows either the current tracks with distance and
     * age, or an explanation of what starting will send. Its buttons stop traffic or start it with
     * real or demo data.
     */
    void showAir() {
        if (!valid) { message(L.t("Trafik"), L.t("Vælg GPS eller et fast sted først.")); return; }
        StringBuilder text = new StringBuilder(L.t("Kun til jordtest · Ufuldstændig dækning. "
                + "Tom visning betyder ikke fri luft.\n\n15 km omkring ") + L.t(planned ? "søgestedet"
                : manual ? "teststedet" : "controlleren") + L.t(" · højst 1.500 ft trykhøjde "
                + "eller ukendt højde. Ikke højde over terræn. HEMS-opgaver kan ikke identificeres.\n\n"));
        if (traffic) {
            text.append(airStatus()).append("\n");
            if (air != null) {
                for (Air.Track track : air.tracks) if (fresh(track))
                    text.append(track.label()).append(String.format(Locale.US,
                            " · %.1f km · %d s\n", track.km,
                            Math.max(0, System.currentTimeMillis() - track.time) / 1000));
                if (air.omitted > 0) text.append(L.t("Udeladt pga. position eller alder · "))
                        .append(air.omitted).append("\n");
            }
            text.append(L.t("Øjebliksbillede ved åbning.\n"));
        } else text.append(L.t("Start sender afrundede koordinater til adsb.lol hvert 15. sekund, "
                + "mens appen er åben. Testeksempel bruger fiktive data.\n"));
        text.append("© adsb.lol · ODbL 1.0");
        AlertDialog.Builder dialog = new AlertDialog.Builder(this)
                .setTitle(L.t(demo ? "DEMO · Fiktiv helikopter" : "Trafik · ADS-B")).setMessage(text)
                .setNegativeButton(L.t("Luk"), null);
        if (traffic) dialog.setPositiveButton(L.t("Stop"), (d, w) -> endAir());
        else dialog.setPositiveButton(L.t("Start"), (d, w) -> startAir(false))
                .setNeutralButton(L.t("Testeksempel"), (d, w) -> startAir(true));
        dialog.show();
    }

    /**
     * Ellipsizes text to fit width pixels at the paint's current text size. The width is at least
     * 1, so ellipsize never gets zero or a negative width.
     */
    String clipped(String value, Paint paint, float width) {
        return TextUtils.ellipsize(value, new TextPaint(paint),
                Math.max(1, width), TextUtils.TruncateAt.END).toString();
    }

    /**
     * Draws traffic on the radar. x and y are the view's half width and half height, so x * 2 is
     * the full width. Tracks are projected with the same camera as the zones, skipped when stale
     * or outside the view, and drawn as a letter in a disc with an altitude tag below. A gold
     * attribution bar sits just above the status strip.
     */
    void drawAir(Canvas canvas, Paint paint, float x, float y, double scale) {
        if (!traffic) return;
        paint.setStyle(Paint.Style.FILL); paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(dp(12));
        if (valid && air != null) for (Air.Track track : air.tracks) {
            if (!fresh(track)) continue;
            float drawX = x + (float) ((Viewport.mx(track.lon) - radar.cam.x) * scale);
            float drawY = y + (float) ((Viewport.my(track.lat) - radar.cam.y) * scale);
            if (drawX < 0 || drawY < 0 || drawX > x * 2 || drawY > y * 2) continue;
            paint.setColor(BG); canvas.drawCircle(drawX, drawY, dp(12), paint);
            paint.setColor(GOLD);
            // H marks rotorcraft tracks and A all others.
            canvas.drawText(track.rotor ? "H" : "A", drawX, drawY + dp(4), paint);
            String label = (demo ? "DEMO " : "") + (track.unknown
                    ? "?" : track.feet + " ft");
            float width = paint.measureText(label) / 2 + dp(4);
            paint.setColor(BG); canvas.drawRect(drawX - width, drawY + dp(12),
                    drawX + width, drawY + dp(29), paint);
            paint.setColor(WHITE); canvas.drawText(label, drawX, drawY + dp(25), paint);
        }
        // The status strip is 40 dp tall in map mode and 23 dp otherwise, so this bar is lifted by
        // 41 or 24 dp.
        float barY = y * 2 - dp(mapMode ? 41 : 24);
        paint.setColor(BG); canvas.drawRect(0, barY - dp(20), x * 2, barY, paint);
        paint.setColor(GOLD);
        canvas.drawText(clipped((demo ? L.t("FIKTIV TRAFIK") : "© adsb.lol · " + airStatus())
                        + L.t(" · BARO · Ufuldstændig"), paint, x * 2 - dp(12)),
                x, barY - dp(5), paint);
    }

    /**
     * Base-layer picker. It stores basemap as 0 for radar, 1 for road map and 2 for satellite, and
     * onCreate reads the same value back.
     */
    void toggle() {
        new AlertDialog.Builder(this).setTitle(L.t("Kortlag · huskes automatisk"))
                .setSingleChoiceItems(new String[]{"Radar", L.t("Vejkort"),
                        L.t("Satellit · Sentinel-2 fra 2017")}, mapMode ? (satellite ? 2 : 1) : 0, (d, w) -> {
                    mapMode = w != 0;
                    satellite = w == 2;
                    getSharedPreferences("prefs", MODE_PRIVATE).edit().putInt("basemap", w).apply();
                    radar.invalidate(); syncSettings(); d.dismiss();
                })
                .setNegativeButton(L.t("Luk"), null).show();
    }

    /**
     * Converts density-independent pixels to pixels, rounded. For example, 10 dp at density 2.75
     * gives 28 px.
     */
    int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    /**
     * LinearLayout factory; children are centred vertically unless the caller sets other gravity.
     */
    LinearLayout line(boolean vertical) {
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(vertical ? LinearLayout.VERTICAL : LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        return layout;
    }

    /**
     * Zero width with weight 1, so children sharing a horizontal row split its width equally at
     * full height.
     */
    LinearLayout.LayoutParams weight() {
        return new LinearLayout.LayoutParams(0, MATCH_PARENT, 1);
    }

    /**
     * Text view factory; size is in sp, with 6 dp padding left and right.
     */
    TextView label(String value, int size, int color) {
        TextView text = new TextView(this);
        text.setText(value);
        text.setTextColor(color);
        text.setTextSize(size);
        text.setGravity(Gravity.CENTER_VERTICAL);
        text.setPadding(dp(6), 0, dp(6), 0);
        return text;
    }

    /**
     * Uniform button: one line with an ellipsis, no capitals, and text greyed out when disabled
     * through the state list. It has a rounded background that gets an outline when focused or
     * selected, plus a ripple. The layout params fix the height at 46 dp; callers may replace them
     * with the params they pass to addView.
     */
    Button button(String value, View.OnClickListener action) {
        Button button = new Button(this);
        button.setText(value);
        button.setTextSize(14);
        button.setAllCaps(false);
        button.setSingleLine(true);
        button.setEllipsize(TextUtils.TruncateAt.END);
        // The order in the state list matters: the not-enabled state comes first, and the empty
        // state matches everything else.
        button.setTextColor(new ColorStateList(
                new int[][]{new int[]{-android.R.attr.state_enabled}, new int[0]},
                new int[]{DISABLED, BUTTON_TEXT}));
        button.setMinWidth(0);
        button.setMinimumWidth(0);
        button.setPadding(dp(9), 0, dp(9), 0);
        GradientDrawable surface = new GradientDrawable();
        surface.setColor(BUTTON);
        surface.setCornerRadius(dp(10));
        surface.setStroke(dp(1), BORDER);
        GradientDrawable focus = new GradientDrawable();
        focus.setColor(BUTTON_FOCUS);
        focus.setCornerRadius(dp(10));
        focus.setStroke(dp(2), BUTTON_TEXT);
        StateListDrawable background = new StateListDrawable();
        // The focused and selected states share the outlined drawable.
        background.addState(new int[]{android.R.attr.state_focused}, focus);
        background.addState(new int[]{android.R.attr.state_selected}, focus);
        background.addState(new int[]{}, surface);
        button.setBackground(new RippleDrawable(ColorStateList.valueOf(0x449be5ca),
                background, null));
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(WRAP_CONTENT, dp(46));
        params.setMargins(dp(2), dp(2), dp(2), dp(2));
        button.setLayoutParams(params);
        button.setOnClickListener(action);
        return button;
    }

    /**
     * Start-up order matters. The language is set before any L.t call and the theme before
     * super.onCreate. Prefs then restore offline mode, radius, base layer and country modes, and
     * the bundled country borders are read before the screen is built. restoreOffline loads saved
     * data in the background and starts the first download. A first launch shows the language
     * picker, or the help text once if a language is already stored.
     */
    @Override
    public void onCreate(Bundle saved) {
        String suggested = "en";
        try {
            // The suggested language comes from the device's first locale; any failure keeps en.
            suggested = L.suggested(getResources().getConfiguration()
                    .getLocales().get(0).getLanguage());
        } catch (Exception ignored) {}
        L.set(getSharedPreferences("prefs", MODE_PRIVATE).getString("language", suggested));
        applyTheme();
        super.onCreate(saved);
        lm = (LocationManager) getSystemService(LOCATION_SERVICE);
        offlineOnly = getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("offlineOnly", false);
        idx = Math.max(0, Math.min(radii.length - 1,
                getSharedPreferences("prefs", MODE_PRIVATE).getInt("radiusIndex", 1)));
        int basemap = getSharedPreferences("prefs", MODE_PRIVATE).getInt("basemap", 0);
        mapMode = basemap != 0;
        satellite = basemap == 2;
        // country_<code> defaults to 1 (on) for the first listed country and to 0 (auto) for the
        // rest.
        for (int i = 0; i < Countries.CODES.length; i++)
            countryModes[i] = getSharedPreferences("prefs", MODE_PRIVATE).getInt(
                    "country_" + Countries.CODES[i], i == 0 ? 1 : 0);
        // Border polygons come from the bundled countries resource. If reading fails, borderError
        // makes the coverage line tell the user to pick countries by hand.
        try {
            borders = Zones.read(getResources().openRawResource(getResources()
                    .getIdentifier("countries", "raw", getPackageName())), false);
        } catch (Exception e) { borderError = true; }
        buildScreen();
        restoreOffline();
        watchNetwork();
        if (!getSharedPreferences("prefs", MODE_PRIVATE).contains("language"))
            chooseLanguage(true);
        else if (getSharedPreferences("prefs", MODE_PRIVATE).getBoolean("first", true)) {
            info();
            getSharedPreferences("prefs", MODE_PRIVATE).edit().putBoolean("first", false).apply();
        }
    }

    /**
     * Creates the whole view tree from scratch and installs it as content. Buttons that other
     * methods refer to (range, refresh, traffic, NOTAM) are created here as well, so their text
     * and enabled state can be set. It ends with display() and copies the fetching state onto the
     * refresh button.
     */
    void buildScreen() {
        getWindow().setStatusBarColor(BG);
        getWindow().setNavigationBarColor(lightTheme ? BUTTON : BG);
        getWindow().getDecorView().setSystemUiVisibility(
                lightTheme ? View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR : 0);
        root = line(true);
        root.setBackgroundColor(BG);
        root.setPadding(dp(6), dp(3), dp(6), dp(3));
        setContentView(root);

        top = line(false);
        root.addView(top, MATCH_PARENT, dp(52));
        ImageView logo = new ImageView(this);
        logo.setImageResource(getResources().getIdentifier(
                "icon", "drawable", getPackageName()));
        logo.setContentDescription("Staghøj Drone");
        top.addView(logo, new LinearLayout.LayoutParams(dp(34), dp(34)));
        TextView title = label("Staghøj Drone", 16, WHITE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        top.addView(title, weight());
        top.addView(button(L.t("Kortlag"), v -> toggle()));
        top.addView(button(L.t("Søg"), v -> search()));
        top.addView(gps = button("GPS", v -> startGPS(true)));
        top.addView(button(L.t("Indstillinger"), v -> settings()));
        range = button("500 m ↻", v -> radiusSettings());
        refresh = button(L.t("Opdatér"), v -> download());
        position = label(L.t("Vælg GPS eller Søg · Teststeder under Indstillinger"), 12, ACCENT);
        position.setGravity(Gravity.CENTER_VERTICAL | Gravity.END);
        position.setMaxLines(2); position.setEllipsize(TextUtils.TruncateAt.END);
        // Tapping the footer position shows its full text, because the view itself shows at most
        // two lines.
        position.setOnClickListener(v -> message(L.t("Position"), position.getText().toString()));

        body = line(false);
        root.addView(body, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        FrameLayout map = new FrameLayout(this);
        body.addView(map, weight());
        // The Radar view is created only once; on later rebuilds it is detached from the old tree
        // and moved into the new one, so its camera, tile cache and shapes survive.
        if (radar == null) radar = new Radar();
        else if (radar.getParent() != null) ((ViewGroup) radar.getParent()).removeView(radar);
        map.addView(radar, MATCH_PARENT, MATCH_PARENT);
        LinearLayout overlay = line(false);
        map.addView(overlay, new FrameLayout.LayoutParams(WRAP_CONTENT, WRAP_CONTENT, Gravity.TOP | Gravity.START));
        overlay.addView(expand = button(L.t("Fuld skærm"), v -> screen(!full)));
        overlay.addView(swap = button(L.t("Kortlag"), v -> toggle()));
        swap.setVisibility(View.GONE);
        // Centrér returns the camera to following the position and rebuilds the list.
        overlay.addView(center = button(L.t("Centrér"), v -> { radar.home(); display(); }));
        center.setVisibility(View.GONE);

        right = line(true);
        body.addView(right, weight());
        detailHost = new FrameLayout(this);
        body.addView(detailHost, weight());
        detailHost.setVisibility(View.GONE);
        right.addView(banner = makeBanner(false), MATCH_PARENT, dp(50));
        FrameLayout.LayoutParams desktopBanner = new FrameLayout.LayoutParams(MATCH_PARENT, dp(50),
                Gravity.TOP | Gravity.END);
        desktopBanner.leftMargin = dp(308);
        desktopBanner.rightMargin = dp(48);
        map.addView(wideBanner = makeBanner(true), desktopBanner);
        right.addView(summary = label(L.t("Nærmeste områder"), 16, WHITE), MATCH_PARENT, dp(32));
        scroll = new ScrollView(this);
        right.addView(scroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));
        scroll.addView(list = line(true), MATCH_PARENT, WRAP_CONTENT);

        foot = line(false);
        foot.setMinimumHeight(dp(28));
        foot.setPadding(0, dp(2), 0, dp(2));
        source = label("", 12, GOLD);
        source.setMaxLines(2); source.setEllipsize(TextUtils.TruncateAt.END);
        foot.addView(source, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        foot.addView(position, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        root.addView(foot, MATCH_PARENT, WRAP_CONTENT);
        trafficBtn = button(L.t("Trafik"), v -> showAir());
        notamBtn = button("NOTAM", v -> briefing());
        hidden = new View[]{top, right, foot};
        display();
        // A rebuild during a running download keeps the refresh button disabled until the batch
        // ends.
        refresh.setEnabled(!fetching);
    }

    /**
     * Updates the settings page subtitles if that page is open. The fields are null otherwise,
     * because the page's dismiss listener clears them.
     */
    void syncSettings() {
        if (settingsMapValue != null)
            settingsMapValue.setText(L.t("Valgt: ")
                    + (!mapMode ? "Radar"
                    : L.t(satellite ? "Satellit · 2017" : "Vejkort"))
                    + L.t(" · huskes automatisk"));
        if (settingsRangeValue != null) settingsRangeValue.setText(L.t("Valgt: ")
                + radii[idx] + L.t(" m · huskes automatisk"));
        if (settingsCountryValue != null) settingsCountryValue.setText(coverage());
    }

    /**
     * Distance circle picker. It stores the index, updates the button, recentres the camera on the
     * position and recounts the nearby zones.
     */
    void radiusSettings() {
        String[] options = new String[radii.length];
        for (int i = 0; i < options.length; i++) options[i] = radii[i] + " m";
        new AlertDialog.Builder(this).setTitle(L.t("Afstandscirkel · huskes automatisk"))
                .setSingleChoiceItems(options, idx, (d, choice) -> {
                    idx = choice;
                    getSharedPreferences("prefs", MODE_PRIVATE).edit().putInt("radiusIndex", idx).apply();
                    range.setText(radii[idx] + " m ↻");
                    radar.home(); display(); syncSettings(); d.dismiss();
                }).setNegativeButton(L.t("Luk"), null).show();
    }

    void settingsHeading(LinearLayout parent, String text) {
        TextView heading = label(text, 16, ACCENT);
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        heading.setPadding(dp(8), dp(16), dp(8), dp(8));
        parent.addView(heading, MATCH_PARENT, WRAP_CONTENT);
    }

    /**
     * Builds one tappable card and returns its subtitle view, which settings() keeps for the rows
     * that syncSettings refreshes.
     */
    TextView settingsRow(LinearLayout parent, String title, String subtitle, Runnable action) {
        LinearLayout row = line(false);
        row.setPadding(dp(12), dp(10), dp(12), dp(10));
        row.setMinimumHeight(dp(64));
        GradientDrawable card = new GradientDrawable();
        card.setColor(PANEL);
        card.setCornerRadius(dp(10));
        row.setBackground(new RippleDrawable(ColorStateList.valueOf(0x4465cdff), card, null));
        LinearLayout text = line(true);
        TextView heading = label(title, 16, WHITE);
        heading.setTypeface(Typeface.DEFAULT_BOLD);
        text.addView(heading, MATCH_PARENT, WRAP_CONTENT);
        TextView detail = label(subtitle, 13, MUTE);
        detail.setPadding(dp(6), dp(4), dp(6), 0);
        text.addView(detail, MATCH_PARENT, WRAP_CONTENT);
        row.addView(text, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
        row.addView(label("›", 24, ACCENT));
        row.setFocusable(true);
        row.setOnClickListener(v -> action.run());
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(MATCH_PARENT, WRAP_CONTENT);
        params.setMargins(0, 0, 0, dp(6));
        parent.addView(row, params);
        return detail;
    }

    /**
     * Full-screen settings dialog; a second call while it is showing does nothing. Its rows call
     * the pickers, which themselves call syncSettings to refresh the live subtitles.
     */
    void settings() {
        if (settingsPage != null && settingsPage.isShowing()) return;
        Dialog dialog = settingsPage = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout page = line(true);
        page.setBackgroundColor(BG);
        page.setPadding(dp(16), dp(8), dp(16), dp(10));

        LinearLayout head = line(false);
        head.addView(button(L.t("‹ Tilbage"), v -> dialog.dismiss()));
        TextView title = label(L.t("Indstillinger"), 21, WHITE);
        title.setTypeface(Typeface.DEFAULT_BOLD);
        head.addView(title, weight());
        head.addView(label("Staghøj Drone · 1.0.7-test", 12, MUTE));
        page.addView(head, MATCH_PARENT, dp(58));

        ScrollView scroll = new ScrollView(this);
        scroll.setFillViewport(false);
        LinearLayout content = line(true);
        content.setGravity(Gravity.TOP);
        scroll.addView(content, MATCH_PARENT, WRAP_CONTENT);
        page.addView(scroll, new LinearLayout.LayoutParams(MATCH_PARENT, 0, 1));

        settingsHeading(content, L.t("Kort og visning"));
        settingsRow(content, L.t("Sprog / Language"),
                L.NAMES[L.index()] + " · " + L.t("Valgt sprog huskes på enheden"),
                () -> chooseLanguage(false));
        settingsRow(content, L.t("Baggrund"),
                L.t(lightTheme ? "Lys · Staghøj-papir · dit valg huskes"
                        : "Mørk · Koksgrå · dit valg huskes"),
                () -> chooseTheme());
        settingsMapValue = settingsRow(content, L.t("Kortlag"),
                L.t("Radar, vejkort eller satellit · dit valg huskes"), () -> toggle());
        settingsRangeValue = settingsRow(content, L.t("Afstandscirkel"),
                L.t("Vælg 250 m–15 km · dit valg huskes"), () -> radiusSettings());

        settingsHeading(content, L.t("Lande og zonedata"));
        settingsCountryValue = settingsRow(content, L.t("Lande"),
                L.t("Danmark, Sverige og Norge · Auto / Til / Fra"), () -> countryMenu());
        settingsRow(content, L.t("Opdatér zonedata"),
                L.t("Gemmes på enheden · opdateres hver time med internet"), () -> {
                    // The toast text is chosen first and then passed through L.t.
                    String text;
                    if (fetching) {
                        text = "Hentning er allerede i gang";
                    } else {
                        download();
                        text = "Henter zonedata · se status under Lande";
                    }
                    Toast.makeText(this, L.t(text), Toast.LENGTH_SHORT).show();
                });
        settingsRow(content, L.t("Officielle kort og kilder"),
                L.t("Åbn det officielle kort for det ønskede land"), () -> official());

        settingsHeading(content, "Offline");
        settingsRow(content, L.t("Offlinekort og gemte zoner"),
                L.t("Gem et lokalt vejkort før turen · se datoer og vælg offline"),
                () -> offlineMenu());

        settingsHeading(content, L.t("Test og værktøjer"));
        settingsRow(content, L.t("Teststeder"),
                L.t("Prøv et fast sted i Danmark, Sverige eller Norge"),
                () -> { dialog.dismiss(); choose(); });
        settingsRow(content, L.t("Trafik · ADS-B"),
                L.t("Start, stop eller se trafikstatus · kun til jordtest"), () -> showAir());
        settingsRow(content, "NOTAM",
                L.t("Manuel kontrol og eksisterende EKDK-værktøj"), () -> briefing());

        settingsHeading(content, L.t("Om appen"));
        settingsRow(content, L.t("Hjælp og information"),
                L.t("Betjening, datakilder, licenser og begrænsninger"), () -> info());
        syncSettings();

        dialog.setContentView(page);
        // The dismiss listener clears the field and the subtitle references only if they still
        // belong to this dialog, because a rebuild may already have opened a newer page.
        dialog.setOnDismissListener(done -> {
            if (settingsPage == dialog) {
                settingsPage = null; settingsCountryValue = null;
                settingsRangeValue = null; settingsMapValue = null;
            }
        });
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(BG));
        if (full) window.getDecorView().setSystemUiVisibility(
                getWindow().getDecorView().getSystemUiVisibility());
        dialog.show();
        window.setLayout(MATCH_PARENT, MATCH_PARENT);
    }

    /**
     * Help dialog with usage, sources and licences. The neutral and negative buttons open the
     * satellite source and the licence pages.
     */
    void info() {
        new AlertDialog.Builder(this)
                .setTitle("Staghøj Drone  ·  1.0.7-test")
                .setMessage(L.t("Kun til test på jorden. Brug ikke appen til at afgøre, om du må flyve."
                        + "\n\nGPS viser controlleren, ikke dronen. Teststeder er faste eksempler. "
                        + "Træk med én finger og zoom med to. Centrér gendanner udsnittet. "
                        + "Cirklen og afstandene følger altid GPS eller teststedet. Nord er opad. "
                        + "Tryk på en zone for at markere den. Tryk på listen for at se hele zonen. "
                        + "Oplysningerne åbner automatisk. Luk bevarer markeringen. "
                        + "Centrér går tilbage til udgangspunktet."
                        + "\n\nAktive landes zoner hentes ved start, automatisk hver time i forgrunden "
                        + "og ved Opdatér. DK: Trafikstyrelsen. SE: LFV / Transportstyrelsen "
                        + "(CC BY 4.0). NO: Luftfartstilsynet / dronesoner.no (NLOD 2.0). "
                        + "Landgrænser: Natural Earth (public domain). Geometri og tekst "
                        + "tilpasses til visning. Landvalg og kortlag gemmes på enheden. "
                        + "Hentetid er ikke dataenes udgivelsestid. Zoner vises som flader; "
                        + "svenske UAS-cirkler tegnes som polygoner. Perioder, højde og "
                        + "tilladelser vurderes ikke. NOTAM kan tjekkes med autorouter i "
                        + "forgrunden. Trafik er ufuldstændig. Ingen baggrundsalarmer. Tjek officielle kilder. "
                        + "Offlinekort: forenklede OSM-veje, stier og stednavne for gemte områder. "
                        + "Ingen satellitdownload. Gemte zoner er øjebliksbilleder, ikke live. "
                        + "Nye restriktioner kan mangle. Kortdata: © OpenStreetMap contributors · ODbL 1.0."
                        + "\n\nKortområdet og din IP-adresse deles med den valgte korttjeneste. "
                        + "Satellitlaget viser historiske billeder. EOxCloudless © EOX IT Services "
                        + "GmbH, modified Copernicus Sentinel data 2017 · CC BY 4.0. "
                        + "GPS stopper, når du forlader appen."))
                .setNeutralButton("EOX ↗", (d, w) -> open("https://cloudless.eox.at"))
                .setNegativeButton("CC BY 4.0 ↗", (d, w) -> open(
                        "https://creativecommons.org/licenses/by/4.0/"))
                .setPositiveButton(L.t("Forstået"), null).show();
    }

    /**
     * Opens an address in another app. If no activity can handle it, the address is shown as text
     * instead.
     */
    void open(String address) {
        try { startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(address))); }
        catch (Exception e) {
            new AlertDialog.Builder(this)
                    .setMessage(L.t("Åbn i en browser\n") + address)
                    .setPositiveButton("OK", null).show();
        }
    }

    /**
     * Fixed test positions for trying the app without GPS; the latitude and longitude arrays are
     * indexed like names. The site's country is switched on and persisted, then the zone list is
     * rebuilt and a download starts, so the site has data.
     */
    void choose() {
        String[] names = {"Brande · DK", "Billund · DK", "Aarhus · DK", "København · DK",
                "Stockholm · SE", "Oslo · NO"};
        new AlertDialog.Builder(this).setTitle(L.t("Teststeder · aktiverer land til planlægning"))
                .setItems(names, (d, which) -> {
                    radar.home(); stop(); planned = false; manual = true; valid = true;
                    lat = new double[]{55.940, 55.740, 56.160, 55.676, 59.3293, 59.9139}[which];
                    lon = new double[]{9.130, 9.150, 10.200, 12.568, 18.0686, 10.7522}[which];
                    placeName = names[which];
                    position.setText("TEST / " + names[which] + L.t(" · Fast position uden GPS"));
                    // Maps the site index to a country index: sites 0 to 3 give 0, Stockholm (4)
                    // gives 1 and Oslo (5) gives 2.
                    int code = which < 4 ? 0 : which - 3;
                    countryModes[code] = 1;
                    getSharedPreferences("prefs", MODE_PRIVATE).edit()
                            .putInt("country_" + Countries.CODES[code], 1).apply();
                    rebuildCountries();
                    download();
                }).show();
    }

    /**
     * Stops everything tied to a live position: traffic, the stale-fix timer and location updates.
     */
    void stop() {
        endAir();
        handler.removeCallbacks(expire);
        if (lm != null) lm.removeUpdates(this);
    }

    /**
     * Switches to live GPS. zoom true means the user pressed GPS: the camera resets and a missing
     * permission is requested. When called from onResume it only reports the missing permission.
     * The position stays invalid until the first fix. Updates are requested every 4 s with no
     * minimum distance, and a disabled provider or any exception shows a hint instead.
     */
    void startGPS(boolean zoom) {
        if (zoom) radar.home();
        stop(); planned = false; manual = false; valid = false; display();
        if (checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            position.setText(L.t("GPS kræver præcis placering · Teststed kan bruges uden"));
            if (zoom) requestPermissions(new String[]{
                    Manifest.permission.ACCESS_FINE_LOCATION,
                    Manifest.permission.ACCESS_COARSE_LOCATION}, 1);
            return;
        }
        try {
            if (lm == null || !lm.isProviderEnabled(LocationManager.GPS_PROVIDER))
                throw new IllegalStateException();
            position.setText(L.t("Venter på controllerens GPS …"));
            lm.requestLocationUpdates(LocationManager.GPS_PROVIDER, 4000, 0, this);
        } catch (Exception e) {
            position.setText(L.t("GPS utilgængelig · Tjek placering eller vælg Teststed"));
        }
    }

    @Override
    public void onRequestPermissionsResult(int code, String[] permissions, int[] results) {
        // Retries after the permission prompt whatever the outcome; startGPS checks the permission
        // again and only shows a hint if it was denied.
        if (resumed) startGPS(false);
    }

    /**
     * Restarts the minute timer and, unless a manual or planned position is in use, restarts live
     * GPS when permission was already granted.
     */
    @Override protected void onResume() {
        super.onResume(); resumed = true; timer.run();
        if (!manual && checkSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
            startGPS(false);
    }

    /**
     * Stops all foreground work: traffic, NOTAM polling (which also forgets the token), the minute
     * timer and GPS. A live GPS position is dropped because it would go stale, while a manual
     * position stays valid.
     */
    @Override protected void onPause() { resumed = false; endAir(); stopBrief(); handler.removeCallbacks(timer); stop(); if (!manual) { valid = false; display(); } super.onPause(); }

    /**
     * Unregisters the network callback and calls shutdownNow on every executor, including the
     * radar's tile pool, so queued tasks are dropped.
     */
    @Override protected void onDestroy() {
        if (networkWatch != null) try {
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
                    .unregisterNetworkCallback(networkWatch);
        } catch (Exception ignored) {}
        services.shutdownNow(); radio.shutdownNow(); worker.shutdownNow();
        radar.tileWorker.shutdownNow(); super.onDestroy();
    }

    /**
     * Turning the provider off expires a live fix at once; manual positions are unaffected.
     */
    @Override
    public void onProviderDisabled(String provider) { if (!manual) expire.run(); }

    @Override public void onProviderEnabled(String provider) {}

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {}

    /**
     * A fix is accepted only while resumed, in live mode, with an accuracy value, and less than 20
     * s old. For example, a fix taken 3 s ago schedules expire in 17 s, and the next accepted fix
     * replaces that timer. Each accepted fix may change the GPS country, which can start a
     * download.
     */
    @Override public void onLocationChanged(Location location) {
        // The age in ms uses the monotonic elapsed-realtime clock for both times, so changes to
        // the wall clock do not affect it.
        long age = (SystemClock.elapsedRealtimeNanos() - location.getElapsedRealtimeNanos()) / 1_000_000;
        if (!resumed || manual || age < 0 || age >= 20000 || !location.hasAccuracy()) return;
        // The fix expires 20 s after it was taken
        handler.removeCallbacks(expire); handler.postDelayed(expire, 20000 - age);
        accuracy = location.getAccuracy(); stamp = location.getElapsedRealtimeNanos();
        valid = true; lat = location.getLatitude(); lon = location.getLongitude();
        position.setText(String.format(Locale.US, L.t("GPS · Controller  %.5f, %.5f   ± %.0f m"),
                lat, lon, location.getAccuracy())); updateCountry(); display();
    }

    /**
     * Downloads one Danish zone item by id and parses it with Zones.read; nature is passed
     * through to the parser.
     */
    List<Zones.Area> get(String item, boolean nature) throws Exception {
        if (noNet()) throw new IOException("Offline");
        URL url = new URL("https://trafikstyrelsen.maps.arcgis.com/sharing/rest/content/items/" + item + "/data");
        // Follow at most six redirects, and only to https
        for (int i = 0; i < 6; i++) {
            HttpsURLConnection connection = (HttpsURLConnection) url.openConnection();
            connection.setInstanceFollowRedirects(false); connection.setConnectTimeout(15000);
            connection.setReadTimeout(30000); connection.setUseCaches(false);
            try {
                int status = connection.getResponseCode();
                if (status >= 300 && status < 400) {
                    // The Location header may be relative, so it is resolved against the current
                    // URL, and a target that is not https aborts the download.
                    url = new URL(url, connection.getHeaderField("Location"));
                    if (!url.getProtocol().equals("https")) throw new IOException(); continue;
                }
                // Any status other than 200, once redirects are done, fails with the code in the
                // message.
                if (status != 200) throw new IOException("HTTP " + status);
                return Zones.read(new BufferedInputStream(connection.getInputStream()), nature);
            } finally { connection.disconnect(); }
        }
        throw new IOException();
    }

    /**
     * Watches the default network so the OFFLINE marker and the map appear or clear without
     * waiting for the next timer tick. The callbacks arrive off the main thread, so each one posts
     * to the handler and checks isDestroyed first. Registration failures are ignored, and the
     * minute timer still refreshes the footer.
     */
    void watchNetwork() {
        try {
            ((ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE))
                    .registerDefaultNetworkCallback(networkWatch = new ConnectivityManager.NetworkCallback() {
                        @Override public void onCapabilitiesChanged(Network network,
                                NetworkCapabilities capabilities) {
                            handler.post(() -> {
                                if (isDestroyed()) return;
                                updateSource(); radar.invalidate();
                            });
                        }
                        @Override public void onLost(Network network) {
                            handler.post(() -> {
                                if (isDestroyed()) return;
                                updateSource(); radar.invalidate();
                            });
                        }
                    });
        } catch (Exception ignored) {}
    }

    /**
     * True when the user chose offline-only, when there is no active network, or when the network
     * lacks internet capability or validation. Any exception counts as offline. Every network path
     * in this class checks this first.
     */
    boolean noNet() {
        if (offlineOnly) return true;
        try {
            ConnectivityManager manager = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = manager.getNetworkCapabilities(manager.getActiveNetwork());
            return capabilities == null
                    || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                    || !capabilities.hasCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED);
        } catch (Exception e) { return true; }
    }

    /**
     * Local-time stamp for status texts: two-digit day, month and year, then 24-hour time.
     */
    String when(long time) {
        return new SimpleDateFormat("dd/MM/yy HH:mm", Locale.US).format(new Date(time));
    }

    /**
     * Reads a whole file into memory and refuses anything over 50,000,000 bytes; the check
     * includes the block about to be written.
     */
    static byte[] readFile(File file) throws IOException {
        try (FileInputStream input = new FileInputStream(file);
             ByteArrayOutputStream output = new ByteArrayOutputStream()) {
            byte[] block = new byte[16384];
            int length;
            while ((length = input.read(block)) != -1) {
                if (output.size() + length > 50_000_000) throw new IOException("Size");
                output.write(block, 0, length);
            }
            return output.toByteArray();
        }
    }

    /**
     * Writes through AtomicFile. The old file stays in place until finishWrite commits the new
     * content, and failWrite discards a partial write before the exception is rethrown.
     */
    void atomicWrite(File destination, byte[] data) throws IOException {
        AtomicFile file = new AtomicFile(destination);
        FileOutputStream output = null;
        try {
            output = file.startWrite();
            output.write(data);
            file.finishWrite(output);
        } catch (IOException e) {
            if (output != null) file.failWrite(output);
            throw e;
        }
    }

    /**
     * Background start-up load. For each country it reads the saved snapshot, collecting
     * unreadable ones as damaged, and it parses every .json file in offline-maps, skipping broken
     * ones. All results go into local collections and are moved into the fields in one step on the
     * main thread. The zone list is then rebuilt and a download starts.
     */
    void restoreOffline() {
        worker.execute(() -> {
            Map<String, SavedZones.Snapshot> restored = new HashMap<>();
            Set<String> damaged = new HashSet<>();
            List<OfflineMap> maps = new ArrayList<>();
            Map<OfflineMap, File> files = new HashMap<>();
            for (String code : Countries.CODES) {
                File saved = new File(getFilesDir(), "zones-" + code + ".bin");
                try {
                    AtomicFile atomic = new AtomicFile(saved);
                    // A snapshot counts as present if either the file or its AtomicFile backup
                    // exists.
                    if (saved.exists() || new File(saved + ".bak").exists()) {
                        // Opening through AtomicFile restores an interrupted write from its backup
                        try (InputStream ignored = atomic.openRead()) {}
                        // readFile reads the base file directly, after openRead has put any backup
                        // back in place.
                        restored.put(code, SavedZones.decode(readFile(saved), code));
                    }
                } catch (Exception e) { damaged.add(code); }
            }
            File[] found = new File(getFilesDir(), "offline-maps")
                    .listFiles();
            // listFiles returns null while the folder does not exist, for example before the first
            // map is saved.
            if (found != null) for (File candidate : found) {
                if (!candidate.getName().endsWith(".json")) continue;
                try {
                    OfflineMap loaded = OfflineMap.parse(
                            new String(readFile(candidate), "UTF-8"));
                    maps.add(loaded); files.put(loaded, candidate);
                } catch (Exception ignored) {}
            }
            // Fields are updated on the main thread only, and a destroyed activity drops the
            // results.
            runOnUiThread(() -> {
                if (isDestroyed()) return;
                offlineMaps = maps;
                mapFiles = files;
                for (String code : restored.keySet()) {
                    SavedZones.Snapshot saved = restored.get(code);
                    countryData.put(code, saved.areas);
                    countryFetched.put(code, saved.time);
                    countryStatus.put(code, "GEMT " + when(saved.time)
                            + " · IKKE LIVE · gyldighed ikke vurderet");
                }
                for (String code : damaged)
                    countryStatus.put(code, "FEJL · gemt fil kunne ikke læses");
                // When offline, download() only refreshes the footer, so the restored data stays
                // in use.
                rebuildCountries(); download();
            });
        });
    }

    /**
     * Summary of saved zones and maps with three actions: save a new map area, list the saved
     * maps, or toggle offline-only mode.
     */
    void offlineMenu() {
        StringBuilder text = new StringBuilder(L.t(
                "Zoner gemmes efter vellykket opdatering. De er øjebliksbilleder — IKKE LIVE. "
                        + "Nye restriktioner kan mangle.\n\n"));
        for (String code : Countries.CODES)
            text.append(code).append(": ").append(countryState(code)).append("\n");
        text.append(L.t("\nGemte vejkort: ")).append(offlineMaps.size()).append(L.t(
                "/10\nKortene indeholder veje, stier og stednavne. Ingen satellit, bygninger eller vandflader. "
                        + "Kun gemte områder er dækket.\n\n"))
                .append(noNet() ? L.t("OFFLINE · bruger gemte data") : L.t("Internet tilgængeligt"));
        new AlertDialog.Builder(this)
                .setTitle(L.t("Offlinekort og data")).setMessage(text.toString())
                .setPositiveButton(L.t("Gem kortområde"), (d, w) -> prepareMapDialog())
                .setNeutralButton(L.t("Gemte kort"), (d, w) -> savedMapMenu())
                .setNegativeButton(L.t(offlineOnly ? "Slå offline fra" : "Brug kun offline"), (d, w) -> {
                    // Going offline stops traffic and NOTAM polling. Clearing the tile failures
                    // lets tiles be retried at once when the app comes back online, and only then
                    // is a download started.
                    offlineOnly = !offlineOnly;
                    getSharedPreferences("prefs", MODE_PRIVATE).edit()
                            .putBoolean("offlineOnly", offlineOnly).apply();
                    if (offlineOnly) {
                        endAir(); stopBrief();
                    }
                    radar.failures.clear(); updateSource(); radar.invalidate();
                    if (!offlineOnly) download();
                    Toast.makeText(this, L.t(offlineOnly
                                    ? "Offline valgt · ingen nye netopslag"
                                    : "Online tilladt"), Toast.LENGTH_SHORT).show();
                }).show();
    }

    /**
     * Checks, in order, for a network, no map download already running, a valid position and fewer
     * than 10 saved maps. The area is centred on the view centre when the camera is panned freely,
     * otherwise on the position. Both are world fractions, turned back into latitude and longitude
     * for the preview.
     */
    void prepareMapDialog() {
        if (noNet()) {
            message(L.t("Kræver internet"),
                    L.t("Slå 'Brug kun offline' fra og forbind til internet før hentning.")); return;
        }
        if (preparingMap) {
            message(L.t("Henter kort"),
                    L.t("Vent til den igangværende hentning er færdig.")); return;
        }
        if (!valid) {
            message(L.t("Vælg et sted"),
                    L.t("Brug GPS, Søg eller et teststed, og panorér kortet til det område, du vil gemme."));
            return;
        }
        if (offlineMaps.size() >= 10) {
            message(L.t("10 områder gemt"),
                    L.t("Slet et område under Gemte kort før du gemmer et nyt.")); return;
        }
        double mapX = radar.cam.free ? radar.cam.x : Viewport.mx(lon);
        double mapY = radar.cam.free ? radar.cam.y : Viewport.my(lat);
        double previewLon = mapX * 360 - 180;
        // Same inverse projection as in inspect(); mapY 0.5 gives latitude 0.
        double previewLat = Math.toDegrees(Math.atan(Math.sinh(
                (1 - 2 * mapY) * Math.PI)));
        new AlertDialog.Builder(this)
                .setTitle(L.t("Gem omkring kortets centrum"))
                .setMessage(String.format(Locale.US, L.t("%.5f, %.5f\n\n"
                        + "Gemmer et kvadrat på 4 × 4 km med veje, stier og stednavne. "
                        + "Området sendes til Overpass / OpenStreetMap. Zoner opdateres særskilt.\n"
                        + "Kort kan hentes før turen, men er ikke live."),
                        previewLat, previewLon))
                .setPositiveButton(L.t("Gem 4 × 4 km"), (dialog, which) -> {
                    // The default name is the centre to three decimals, and the user can change it
                    // before downloading.
                    EditText name = new EditText(this);
                    name.setSingleLine();
                    name.setText(String.format(Locale.US,
                            L.t("Område %.3f, %.3f"), previewLat, previewLon));
                    new AlertDialog.Builder(this).setTitle(L.t("Navn på offlinekort")).setView(name)
                            .setPositiveButton(L.t("Hent"), (inner, choice) ->
                                    saveMap(name.getText().toString().trim(),
                                            previewLon, previewLat))
                            .setNegativeButton(L.t("Annuller"), null).show();
                })
                .setNegativeButton(L.t("Annuller"), null).show();
    }

    /**
     * POSTs an Overpass query as form data and returns the JSON text, capped at 24,000,000 bytes.
     */
    String overpassRequest(String query) throws Exception {
        if (noNet()) throw new IOException("Offline");
        HttpsURLConnection connection = (HttpsURLConnection) new URL(
                "https://overpass-api.de/api/interpreter").openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(60000);
        connection.setRequestMethod("POST");
        connection.setDoOutput(true);
        connection.setRequestProperty("User-Agent", "SydatoDrone/1.0.7-test");
        connection.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded; charset=UTF-8");
        connection.setRequestProperty("Accept", "application/json");
        byte[] body = ("data=" + URLEncoder.encode(query, "UTF-8"))
                .getBytes("UTF-8");
        // Fixed-length streaming sends the body without buffering it and sets Content-Length.
        connection.setFixedLengthStreamingMode(body.length);
        try {
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body);
            }
            if (connection.getResponseCode() != 200)
                throw new IOException("HTTP " + connection.getResponseCode());
            try (InputStream input = connection.getInputStream();
                 ByteArrayOutputStream encoded = new ByteArrayOutputStream()) {
                byte[] block = new byte[16384];
                int copied;
                while ((copied = input.read(block)) != -1) {
                    if (encoded.size() + copied > 24_000_000)
                        throw new IOException("Too large");
                    encoded.write(block, 0, copied);
                }
                return encoded.toString("UTF-8");
            }
        } finally { connection.disconnect(); }
    }

    /**
     * Downloads and stores one offline map around the given centre. The box spans about 2 km in
     * each direction; at latitude 60 the longitude radius doubles because cos 60° is 0.5. The
     * response is wrapped with name, time and box, parsed with OfflineMap.parse before anything is
     * written, and saved atomically under a time-based file name. preparingMap blocks a second
     * save and is cleared after both success and failure, even if the activity is gone.
     */
    void saveMap(String requestedName, double centerLon, double centerLat) {
        // The same guards as in the dialogs are checked again, because the dialogs that lead here
        // may stay open while the state changes.
        if (preparingMap || noNet()) return;
        preparingMap = true;
        Toast.makeText(this, L.t("Henter offlinekort …"), Toast.LENGTH_LONG).show();
        services.execute(() -> {
            try {
                // About 2 km in degrees of latitude; widened for longitude at this latitude
                double latRadius = 0.017966223499820338;
                double lonRadius = latRadius / Math.cos(Math.toRadians(centerLat));
                double west = centerLon - lonRadius, east = centerLon + lonRadius;
                double south = centerLat - latRadius, north = centerLat + latRadius;
                String response = overpassRequest(OfflineMap.query(
                        west, south, east, north));
                long created = System.currentTimeMillis();
                JSONObject saved = new JSONObject();
                // An empty name gets a default, and longer names are cut to 80 characters.
                saved.put("name", requestedName.isEmpty() ? L.t("Offlinekort")
                        : requestedName.substring(0, Math.min(80, requestedName.length())));
                saved.put("saved", created);
                saved.put("west", west); saved.put("east", east);
                saved.put("south", south); saved.put("north", north);
                saved.put("osm", new JSONObject(response));
                String json = saved.toString();
                // Parsing first means a response that OfflineMap cannot read fails the save and
                // never reaches disk.
                OfflineMap map = OfflineMap.parse(json);
                File folder = new File(getFilesDir(), "offline-maps");
                // If the folder is missing and mkdirs fails, the save is aborted.
                if (!folder.exists() && !folder.mkdirs()) throw new IOException();
                File file = new File(folder, "area-" + created + ".json");
                atomicWrite(file, json.getBytes("UTF-8"));
                runOnUiThread(() -> {
                    preparingMap = false;
                    if (isDestroyed()) return;
                    offlineMaps.add(map);
                    mapFiles.put(map, file);
                    message(L.t("Offlinekort gemt"),
                            map.name + "\n" + map.roads.size()
                                    + L.t(" vej-/stistrækninger · ") + when(map.time)
                                    + L.t("\n\nOpdatér også zonerne for landet. "
                                    + "Prøv derefter Brug kun offline før turen."));
                    radar.invalidate();
                });
            } catch (Exception e) {
                runOnUiThread(() -> {
                    preparingMap = false;
                    if (isDestroyed()) return;
                    message(L.t("Kort blev ikke gemt"),
                            L.t("Hentning, kontrol eller lagring fejlede. Prøv senere med internet. "
                                    + "Tidligere gemte kort er bevaret."));
                });
            }
        });
    }

    /**
     * Lists the saved maps by name and save time. The list is copied so that a tapped index still
     * points at the same map if offlineMaps changes while the dialog is open.
     */
    void savedMapMenu() {
        if (offlineMaps.isEmpty()) {
            message(L.t("Ingen gemte kort"),
                    L.t("Gem et område med internet før turen.")); return;
        }
        List<OfflineMap> ordered = new ArrayList<>(offlineMaps);
        String[] names = new String[ordered.size()];
        for (int i = 0; i < names.length; i++)
            names[i] = ordered.get(i).name + " · " + when(ordered.get(i).time);
        new AlertDialog.Builder(this).setTitle(L.t("Gemte kort · IKKE LIVE"))
                .setItems(names, (dialog, which) -> {
                    // Per-map dialog with three actions: show the map offline, close, or delete
                    // the map after a confirmation.
                    OfflineMap map = ordered.get(which);
                    new AlertDialog.Builder(this).setTitle(map.name)
                            .setMessage(L.t("Gemt ") + when(map.time) + L.t(
                                    " · IKKE LIVE\n4 × 4 km · © OpenStreetMap contributors · ODbL 1.0\n"
                                            + "Vælg Vis for at aktivere offlinevisning. "
                                            + "Zoner har deres egne hentetider."))
                            .setPositiveButton(L.t("Vis offline"), (inner, choice) -> {
                                // Shows a saved map as a planned position. It stops GPS, traffic
                                // and NOTAM and centres on the map's box. It switches on the
                                // countries found at that point, forces offline-only with the road
                                // layer, and sets the 1000 m circle (index 2). rebuildCountries
                                // uses cached data; no download is started because the app is now
                                // offline.
                                if (settingsPage != null) settingsPage.dismiss();
                                radar.home(); stop(); stopBrief(); valid = true;
                                planned = true; manual = true;
                                lon = (map.west + map.east) / 2;
                                lat = (map.south + map.north) / 2;
                                // Each country found at the centre is switched on and persisted.
                                for (String country : Countries.locate(borders, lon, lat, 0)) {
                                    for (int c = 0; c < Countries.CODES.length; c++)
                                        if (Countries.CODES[c].equals(country)) {
                                            countryModes[c] = 1;
                                            getSharedPreferences("prefs", MODE_PRIVATE).edit()
                                                    .putInt("country_" + country, 1).apply();
                                        }
                                }
                                offlineOnly = true;
                                getSharedPreferences("prefs", MODE_PRIVATE).edit()
                                        .putBoolean("offlineOnly", true).apply();
                                mapMode = true; satellite = false;
                                getSharedPreferences("prefs", MODE_PRIVATE).edit()
                                        .putInt("basemap", 1).apply();
                                idx = 2; range.setText(radii[idx] + " m ↻");
                                getSharedPreferences("prefs", MODE_PRIVATE).edit()
                                        .putInt("radiusIndex", idx).apply();
                                placeName = map.name;
                                position.setText("PLAN · " + map.name
                                        + L.t(" · IKKE LIVE"));
                                rebuildCountries();
                            })
                            .setNegativeButton(L.t("Luk"), null)
                            .setNeutralButton(L.t("Slet kort"), (inner, choice) ->
                                    new AlertDialog.Builder(this)
                                            .setTitle(L.t("Slet ") + map.name + "?")
                                            .setMessage(L.t("Kun dette offlinekort slettes. Zoner bevares."))
                                            .setPositiveButton(L.t("Slet kort"), (last, tap) -> {
                                                // The map is removed from memory only when its file
                                                // was actually deleted; otherwise the user is asked
                                                // to try again.
                                                File file = mapFiles.get(map);
                                                if (file != null && file.delete()) {
                                                    offlineMaps.remove(map); mapFiles.remove(map);
                                                    radar.invalidate();
                                                } else message(L.t("Kunne ikke slette"), L.t("Prøv igen."));
                                            })
                                            .setNegativeButton(L.t("Annuller"), null).show())
                            .show();
                })
                .setNegativeButton(L.t("Luk"), null).show();
    }

    /**
     * Countries to show, in Countries.CODES order; Countries.active decides each one from its mode
     * and the GPS countries.
     */
    Set<String> activeCountries() {
        Set<String> active = new LinkedHashSet<>();
        for (int i = 0; i < Countries.CODES.length; i++)
            if (Countries.active(countryModes[i], Countries.CODES[i], gpsCountries))
                active.add(Countries.CODES[i]);
        return active;
    }

    void official() {
        new AlertDialog.Builder(this).setTitle(L.t("Officielle kort"))
                .setItems(L.array(Countries.NAMES), (d, choice) ->
                        open(Countries.link(Countries.CODES[choice]))).show();
    }

    /**
     * Translated status of a country, or a no-data text when nothing has been tried yet.
     */
    String countryState(String code) {
        return countryStatus.containsKey(code)
                ? L.status(countryStatus.get(code))
                : L.t("Ingen data hentet");
    }

    /**
     * Country list showing mode, GPS activation and status for each row; a hidden country shows
     * that instead of its status. Tapping a row opens countryOptions.
     */
    void countryMenu() {
        String[] labels = new String[Countries.CODES.length];
        Set<String> active = activeCountries();
        for (int i = 0; i < Countries.CODES.length; i++) {
            String code = Countries.CODES[i];
            labels[i] = L.t(Countries.NAMES[i]) + " · "
                    + L.t(Countries.MODES[countryModes[i]])
                    + (gpsCountries.contains(code) ? L.t(" · GPS aktiveret") : "")
                    + "\n" + (active.contains(code) ? countryState(code) : L.t("Skjult"));
        }
        new AlertDialog.Builder(this)
                .setTitle(L.t("Lande · ") + (gpsCountries.isEmpty()
                        ? L.t("GPS-land ukendt") : L.t("Seneste GPS ")
                        + gpsCountries.toString()))
                .setItems(labels, (d, choice) -> countryOptions(choice))
                .setPositiveButton(L.t("Luk"), null)
                .setNeutralButton(L.t("Teststeder"), (d, whichButton) -> choose())
                .setNegativeButton(L.t("Om dækning"), (d, whichButton) ->
                        message(L.t("Lande og dækning"), L.t(
                                "Auto: vises ved GPS. Til: vises også til planlægning. "
                                        + "Fra: skjult, men GPS kan aktivere landet. Valgene huskes.\n\n"
                                        + "GPS-land beregnes omtrentligt fra Natural Earth-landgrænser "
                                        + "med 5 km sikkerhedsmargin. Begge lande kan tænde ved grænsen. "
                                        + "Til havs kan landet være ukendt: vælg Til manuelt. "
                                        + "Ved GPS-pause beholdes senest aktiverede lande i sessionen. "
                                        + "Søgning ændrer ikke GPS-land.\n\n"
                                        + "DK: dronezoner og natur. SE: 8 LFV-lag og geografiske UAS-zoner. "
                                        + "NO: Dronesoner dagligt øjebliksbillede.\n\n"
                                        + "Højder, perioder og vilkår skal kontrolleres. Ingen samlet "
                                        + "vurdering af flyvetilladelse og ingen ny live-NOTAM-tjeneste.")))
                .show();
    }

    /**
     * Mode picker for one country. A choice is persisted, the zone list is rebuilt, a download
     * starts and the country list reopens so the new state is visible.
     */
    void countryOptions(int index) {
        String code = Countries.CODES[index];
        new AlertDialog.Builder(this)
                .setTitle(L.t(Countries.NAMES[index]) + " · " + countryState(code))
                .setSingleChoiceItems(new String[]{
                        L.t("Auto · GPS tænder landet"),
                        L.t("Til · også til planlægning"),
                        L.t("Fra · GPS kan stadig tænde")}, countryModes[index], (d, choice) -> {
                    countryModes[index] = choice;
                    getSharedPreferences("prefs", MODE_PRIVATE).edit().putInt("country_" + code, choice).apply();
                    rebuildCountries(); download(); d.dismiss(); countryMenu();
                })
                .setNegativeButton(L.t("Luk"), null)
                .setNeutralButton(L.t("Officielt kort ↗"), (d, whichButton) -> open(Countries.link(code)))
                .show();
    }

    /**
     * Locates the fix in the border polygons, using its accuracy. Only a changed set rebuilds the
     * zones and starts a download, so fixes every 4 s do not cause a download each time.
     */
    void updateCountry() {
        Set<String> found = Countries.locate(borders, lon, lat, accuracy);
        if (found.equals(gpsCountries)) return;
        gpsCountries = found; rebuildCountries(); download();
    }

    /**
     * Rebuilds the displayed zones from the cached data of the active countries and projects each
     * ring into a Shape for the radar. The selection is cleared because the previous area objects
     * may no longer be in the list.
     */
    void rebuildCountries() {
        selected = null; fitZone = false; zones = new ArrayList<>();
        radar.shapes.clear();
        for (String code : activeCountries()) {
            List<Zones.Area> data = countryData.get(code);
            if (data != null) zones.addAll(data);
        }
        for (Zones.Area area : zones)
            for (double[][] ring : area.polys) radar.shapes.add(new Shape(ring, area));
        updateSource(); display();
    }

    /**
     * Footer summary. A border or GPS-country warning comes first, then one entry per active
     * country: loading, error, no data, old snapshot (fetched over an hour ago) or snapshot, each
     * with its fetch time. Example: DK fetched 90 minutes ago reads 'DK: gammelt snapshot'
     * followed by its time.
     */
    String coverage() {
        StringBuilder text = new StringBuilder();
        if (borderError) text.append(L.t("GPS-land fejler · vælg manuelt"));
        else if (!manual && valid && gpsCountries.isEmpty())
            text.append(L.t("GPS-land ukendt"));
        for (String code : activeCountries()) {
            if (text.length() > 0) text.append(" · ");
            text.append(code).append(": ");
            Long fetched = countryFetched.get(code);
            String state = countryState(code);
            String displayState;
            // Statuses are matched by the translated prefixes of the texts that download() writes.
            if (state.startsWith(L.t("Henter"))) displayState = L.t("henter");
            else if (state.startsWith(L.t("FEJL"))) displayState = L.t("FEJL");
            else displayState = L.t(fetched == null ? "ingen data"
                    : System.currentTimeMillis() - fetched > 3600000 ? "gammelt snapshot" : "snapshot");
            text.append(displayState);
            if (fetched != null) text.append(" ").append(when(fetched));
        }
        return text.length() == 0 ? L.t("Ingen lande aktive") : text.toString();
    }

    /**
     * Footer source line, marked OFFLINE when noNet() is true; tapping it opens settings. It also
     * refreshes the settings subtitles.
     */
    void updateSource() {
        source.setText((noNet() ? L.t("OFFLINE · ") : "") + L.t("IKKE LIVE · ") + coverage());
        source.setTextColor(GOLD);
        source.setOnClickListener(v -> settings());
        syncSettings();
    }

    /**
     * Like request(), but redirects follow the connection default, no token is sent, and bodies
     * may reach 24,000,000 bytes.
     */
    String foreignRequest(String address) throws Exception {
        if (noNet()) throw new IOException("Offline");
        HttpsURLConnection connection = (HttpsURLConnection) new URL(address).openConnection();
        connection.setConnectTimeout(15000);
        connection.setReadTimeout(45000);
        connection.setRequestProperty("User-Agent", "SydatoDrone/1.0.7-test");
        try {
            if (connection.getResponseCode() != 200) throw new IOException();
            try (InputStream input = connection.getInputStream()) {
                ByteArrayOutputStream output = new ByteArrayOutputStream();
                byte[] block = new byte[16384];
                int copied;
                while ((copied = input.read(block)) != -1) {
                    if (output.size() + copied > 24_000_000) throw new IOException("Too large");
                    output.write(block, 0, copied);
                }
                return output.toString("UTF-8");
            }
        } finally { connection.disconnect(); }
    }

    /**
     * Downloads one country's areas. DK combines two items, the second parsed with nature true.
     * SE merges a static feature query with a UAS zone file and fails if either one is empty. Any
     * other code is fetched from the Norwegian source: its current file is found on the start
     * page, and it is rejected when empty or past its expires time.
     */
    List<Zones.Area> fetchCountry(String code) throws Exception {
        if (code.equals("DK")) {
            List<Zones.Area> data = get("980697acd04d4a9bb1fd34bbefab924a", false);
            data.addAll(get("ff657943724944faaf19807380f5e24a", true));
            return data;
        }
        if (code.equals("SE")) {
            Foreign.Data wfs = Foreign.read(foreignRequest(
                    "https://daim.lfv.se/geoserver/wfs?service=WFS&version=1.1.0&request=GetFeature"
                            + "&typename=mais:ATZ,mais:CTR,mais:TIZ,mais:RSTA,mais:DNGA,DAIM_TOPO:HKP1K,DAIM_TOPO:RWY5K,DAIM_TOPO:SUP"
                            + "&outputFormat=application/json&srsname=EPSG:4326"), code, false);
            Foreign.Data uas = Foreign.read(foreignRequest(
                    "https://dronechart.lfv.se/data/uas_zones_ED318.json"), code, true);
            // Failing here, instead of returning a partial set, keeps the previous snapshot for
            // this country.
            if (wfs.areas.isEmpty() || uas.areas.isEmpty()) throw new IOException("Empty");
            wfs.areas.addAll(uas.areas); return wfs.areas;
        }
        // The Norwegian file name changes daily; find it on the download page
        String html = foreignRequest("https://dronesoner.no/");
        Matcher file = Pattern.compile(
                "Downloads/NOR_ED318_compliant_geozones_[0-9-]+\\.json").matcher(html);
        if (!file.find()) throw new IOException("Download missing");
        Foreign.Data data = Foreign.read(foreignRequest(
                "https://dronesoner.no/" + file.group()), code, true);
        if (data.areas.isEmpty()) throw new IOException("Empty");
        // expires is parsed as a UTC timestamp. An expired file fails like an empty one, so the
        // saved data stays in use.
        if (!data.expires.isEmpty()) {
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss'Z'", Locale.US);
            date.setTimeZone(TimeZone.getTimeZone("UTC"));
            if (date.parse(data.expires).getTime() < System.currentTimeMillis())
                throw new IOException("Expired");
        }
        return data.areas;
    }

    /**
     * Starts a download batch for all active countries unless the app is offline; a call during a
     * batch only sets fetchAgain. The countries are fetched one after another on worker. Each
     * success is saved atomically and replaces the cached data, while each failure keeps the old
     * data and says so in the status. At the end the button is re-enabled and one pending request
     * runs.
     */
    void download() {
        if (noNet()) { updateSource(); return; }
        if (fetching) { fetchAgain = true; return; }
        fetching = true; fetchAgain = false;
        // Recorded when a batch starts, so the hourly timer measures from that moment.
        lastFetch = SystemClock.elapsedRealtime();
        refresh.setEnabled(false);
        Set<String> active = activeCountries();
        // Each country is marked as loading before the thread starts, so the footer shows it at
        // once.
        for (String code : active) countryStatus.put(code, "Henter …");
        updateSource();
        worker.execute(() -> {
            for (String code : active) {
                try {
                    List<Zones.Area> areas = fetchCountry(code);
                    long fetched = System.currentTimeMillis();
                    boolean saved = false;
                    try {
                        // If the save fails, the new data is still shown, marked as not saved.
                        atomicWrite(new File(getFilesDir(), "zones-" + code + ".bin"),
                                SavedZones.encode(code, fetched, areas));
                        saved = true;
                    } catch (Exception ignored) {}
                    // Effectively final copy for the lambda.
                    boolean wasSaved = saved;
                    runOnUiThread(() -> {
                        if (isDestroyed()) return;
                        countryData.put(code, areas); countryFetched.put(code, fetched);
                        countryStatus.put(code, areas.size() + " flader · "
                                + (wasSaved ? "GEMT " : "IKKE GEMT · ") + when(fetched)
                                + " · IKKE LIVE");
                        rebuildCountries();
                    });
                } catch (Exception e) {
                    runOnUiThread(() -> {
                        if (isDestroyed()) return;
                        // The fallback text names the time of the data still shown, or says there
                        // is none.
                        countryStatus.put(code, "FEJL · " + (countryData.containsKey(code)
                                ? "viser gamle data fra " + new SimpleDateFormat("dd/MM HH:mm", Locale.US)
                                .format(new Date(countryFetched.get(code))) : "ingen data"));
                        updateSource();
                    });
                }
            }
            runOnUiThread(() -> {
                if (isDestroyed()) return;
                fetching = false; refresh.setEnabled(true); updateSource();
                // A download requested during this batch runs once now.
                if (fetchAgain) download();
            });
        });
    }

    /**
     * Zero means inside the area. Example: 742.6 m gives 'ca. 743 m', and 2345 m gives 'ca. 2.3
     * km' with the locale's decimal mark.
     */
    String distance(double meters) {
        return meters == 0 ? L.t("I området")
                : meters < 1000 ? L.t("ca. ") + Math.round(meters) + " m"
                : String.format(L.locale(), L.t("ca. %.1f km"), meters / 1000);
    }

    /**
     * Recomputes the distance from the position for every zone, sorts them nearest first, counts
     * those inside the circle and rebuilds the list rows. Without a valid position hits stays
     * empty, so inspect() finds nothing. It ends with a radar redraw.
     */
    void display() {
        syncSelection(); hits.clear(); list.removeAllViews();
        int near = 0;
        if (valid) for (Zones.Area area : zones) {
            Hit hit = new Hit(area, area.distance(lon, lat));
            hits.add(hit);
            if (hit.dist <= radii[idx]) near++;
        }
        Collections.sort(hits, (first, second) -> Double.compare(first.dist, second.dist));
        summary.setText(valid ? zones.isEmpty() ? L.t("Ingen zonedata")
                : near + L.t(" inden for ") + radii[idx] + L.t(" m · Nærmeste")
                : L.t("Ingen position"));
        if (hits.isEmpty()) {
            list.addView(label(L.t(!valid ? "Vælg GPS, Søg eller Indstillinger → Teststeder."
                    : "Vælg land under Indstillinger, og tryk Opdatér."), 15, MUTE));
        }
        // Show at least eight rows, all zones within the circle, and always the selected one
        int visible = Math.min(hits.size(), Math.max(8, near));
        // Example: 20 zones with 3 inside the circle show 8 rows, and with 12 inside they show 12
        // rows; a selected zone further down is added as well.
        for (int i = 0; i < hits.size(); i++) {
            if (i < visible || hits.get(i).area == selected) {
                Hit hit = hits.get(i);
                LinearLayout row = line(false);
                // Row backgrounds alternate.
                row.setBackgroundColor(i % 2 == 0 ? PANEL : BG);
                row.setMinimumHeight(dp(52));
                row.setPadding(0, dp(4), 0, dp(4));
                TextView title = label(hit.area.title, 14, WHITE);
                title.setMaxLines(2);
                title.setEllipsize(TextUtils.TruncateAt.END);
                row.addView(label("●", 18, hit.area.color));
                row.addView(title, new LinearLayout.LayoutParams(0, WRAP_CONTENT, 1));
                row.addView(label(distance(hit.dist) + "  ›", 13,
                        hit.dist <= radii[idx] ? GOLD : MUTE));
                row.setTag(hit.area);
                if (hit.area == selected) {
                    GradientDrawable highlight = new GradientDrawable();
                    // Translucent fill from the zone colour with alpha 0x44, plus a solid outline.
                    highlight.setColor((hit.area.color & 0x00ffffff) | 0x44000000);
                    highlight.setStroke(dp(2), hit.area.color);
                    highlight.setCornerRadius(dp(7));
                    row.setBackground(highlight);
                    title.setTypeface(Typeface.DEFAULT_BOLD);
                    ((TextView) row.getChildAt(0)).setText("✓");
                }
                // Tapping a row selects it with zoom, which frees the camera and fits the zone.
                row.setOnClickListener(v -> select(hit, true));
                list.addView(row, MATCH_PARENT, WRAP_CONTENT);
            }
        }
        radar.invalidate();
    }

    /**
     * Draws saved road maps in offline map mode. Each saved map whose box meets the view is
     * clipped to that box and drawn with road casings and then fills. Place names follow, plus
     * road names when zoomed in far, all kept apart by a collision list. It records whether any
     * map reports covering the view through covers() and the oldest save time for the caption.
     * Without such a map, a warning band is drawn below the top edge.
     */
    void drawOffline(Canvas canvas, Paint paint, float centerX, float centerY, double zoom) {
        canvas.drawColor(0xffdddeda);
        long oldest = Long.MAX_VALUE;
        boolean anyCovered = false;
        boolean drawn = false;
        for (OfflineMap offline : offlineMaps) {
            double left = centerX + (Viewport.mx(offline.west) - radar.cam.x) * zoom;
            double top = centerY + (Viewport.my(offline.north) - radar.cam.y) * zoom;
            double right = centerX + (Viewport.mx(offline.east) - radar.cam.x) * zoom;
            double bottom = centerY + (Viewport.my(offline.south) - radar.cam.y) * zoom;
            // Skips maps whose box lies entirely outside the view.
            if (right < 0 || left > centerX * 2 || bottom < 0 || top > centerY * 2) continue;
            drawn = true;
            oldest = Math.min(oldest, offline.time);
            anyCovered |= offline.covers(radar.cam.x, radar.cam.y,
                    centerX / zoom, centerY / zoom);
            canvas.save();
            canvas.clipRect((float) left, (float) top, (float) right, (float) bottom);
            canvas.drawColor(0xfff0efe7);
            paint.setStrokeCap(Paint.Cap.ROUND);
            paint.setStrokeJoin(Paint.Join.ROUND);
            // First pass draws road casings, second pass the road fill
            for (int pass = 0; pass < 2; pass++) for (OfflineMap.Road road : offline.roads) {
                // The road class picks width and colour: major roads are widest and yellow, paths
                // are thin, and all others are white.
                boolean major = road.kind.matches("motorway|trunk|primary|secondary");
                boolean path = road.kind.matches("path|footway|cycleway|track|steps");
                Path line = new Path();
                for (int i = 0; i < road.xy.length; i += 2) {
                    float x = (float) ((road.xy[i] - radar.cam.x) * zoom) + centerX;
                    float y = centerY + (float) ((road.xy[i + 1] - radar.cam.y) * zoom);
                    if (i == 0) line.moveTo(x, y); else line.lineTo(x, y);
                }
                paint.setStyle(Paint.Style.STROKE);
                paint.setStrokeWidth(dp(pass == 0 ? (major ? 6 : path ? 1 : 4)
                        : major ? 4 : path ? 1 : 2));
                paint.setColor(pass == 0 ? 0xffb7b9b1
                        : (major ? 0xffe6bc68 : path ? 0xffa4ac98 : 0xffffffff));
                canvas.drawPath(line, paint);
            }
            paint.setStyle(Paint.Style.FILL);
            paint.setTextAlign(Paint.Align.CENTER);
            paint.setTextSize(dp(11));
            paint.setColor(0xff384b42);
            List<RectF> occupied = new ArrayList<>();
            for (OfflineMap.Place place : offline.places) {
                float x = (float) ((place.x - radar.cam.x) * zoom) + centerX;
                float y = centerY + (float) ((place.y - radar.cam.y) * zoom);
                // Labels within 55 dp of the top or 45 dp of the bottom are skipped.
                if (x < 0 || y < dp(55) || x > centerX * 2 || y > centerY * 2 - dp(45)) continue;
                String text = clipped(place.name, paint, dp(160));
                float width = paint.measureText(text) / 2;
                RectF box = new RectF(x - width - dp(3), y - dp(13), x + width + dp(3), y + dp(3));
                boolean clash = false;
                // Any overlap with an earlier label drops this one, so places earlier in the list
                // win.
                for (RectF other : occupied) if (RectF.intersects(other, box)) clash = true;
                if (clash) continue;
                occupied.add(box);
                canvas.drawText(text, x, y, paint);
            }
            // Road names appear only at zoom above 300,000 pixels per world width, and each name
            // only once per map.
            if (zoom > 300_000) {
                Set<String> labelled = new HashSet<>();
                for (OfflineMap.Road road : offline.roads) {
                    if (road.name.isEmpty() || !labelled.add(road.name)) continue;
                    // Picks the middle vertex of the road: 10 points (20 values) give index 10,
                    // the sixth point.
                    int point = (road.xy.length / 4) * 2;
                    float x = (float) ((road.xy[point] - radar.cam.x) * zoom) + centerX;
                    float y = centerY + (float) ((road.xy[point + 1] - radar.cam.y) * zoom);
                    if (x < 0 || y < dp(55) || x > centerX * 2 || y > centerY * 2 - dp(45)) continue;
                    String text = clipped(road.name, paint, dp(140));
                    float width = paint.measureText(text) / 2;
                    RectF box = new RectF(x - width - dp(5), y - dp(14), x + width + dp(5), y + dp(5));
                    boolean clash = false;
                    for (RectF other : occupied) if (RectF.intersects(other, box)) clash = true;
                    if (clash) continue;
                    occupied.add(box);
                    paint.setColor(0xeef0efe7);
                    canvas.drawRoundRect(box, dp(3), dp(3), paint);
                    paint.setColor(0xff384b42);
                    canvas.drawText(text, x, y, paint);
                }
            }
            canvas.restore();
        }
        paint.setStyle(Paint.Style.FILL);
        // Caption for the bottom line: the oldest visible map date, marked partial when no map
        // covers the view, or a no-map notice.
        offlineMapCaption = (drawn ? (L.t(anyCovered ? "Ældste kort "
                : "Delvist · ældste ") + when(oldest)) : L.t("INTET GEMT KORT HER"))
                + " · © OpenStreetMap contributors";
        // Without full coverage, a band below the top overlay says the map is missing here.
        if (!anyCovered) {
            paint.setColor(BG); canvas.drawRect(0, dp(55), centerX * 2, dp(80), paint);
            paint.setColor(GOLD); paint.setTextSize(dp(12));
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(L.t(drawn ? "Uden for gemt område: kort mangler"
                    : "Ingen offlinekort her · kun zoner kan vises"),
                    centerX, dp(72), paint);
        }
    }

    /**
     * Pairs an area with its distance in metres from the position; 0 means inside.
     */
    class Hit { Zones.Area area; double dist; Hit(Zones.Area area, double dist) { this.area = area; this.dist = dist; } }

    /**
     * Receives the accepted keypad text.
     */
    interface NumberChosen {
        void accept(String value);
    }

    /**
     * One area's rings converted from longitude/latitude pairs to world fractions, with a bounding
     * box for culling. The box starts inverted (x0 1, x1 0), so the first point replaces it. The
     * rings are cloned, so the area's own arrays stay in degrees.
     */
    static class Shape {
        double[][] rings;
        double x0 = 1, y0 = 1, x1 = 0, y1 = 0; int color; Zones.Area owner;
        Shape(double[][] source, Zones.Area area) {
            color = area.color; owner = area; rings = new double[source.length][];
            for (int ring = 0; ring < source.length; ring++) {
                rings[ring] = source[ring].clone();
                for (int i = 0; i < rings[ring].length; i += 2) {
                    rings[ring][i] = Viewport.mx(rings[ring][i]);
                    rings[ring][i + 1] = Viewport.my(rings[ring][i + 1]);
                    x0 = Math.min(rings[ring][i], x0); x1 = Math.max(rings[ring][i], x1);
                    y0 = Math.min(rings[ring][i + 1], y0); y1 = Math.max(rings[ring][i + 1], y1);
                }
            }
        }
    }

    /**
     * Map view. cam holds the centre in world fractions and the pixels per world width, and shapes
     * are the projected zones. Map tiles are kept in a 64-entry memory cache, with pending keys
     * and failure times to avoid duplicate or repeated requests, and a two-thread pool fetches
     * them. Touch handles taps, one-finger pans and two-finger zoom.
     */
    class Radar extends View {
        Viewport cam = new Viewport(); List<Shape> shapes = new ArrayList<>();
        LruCache<String, Bitmap> tiles = new LruCache<>(64);
        Set<String> pending = new HashSet<>(); Map<String, Long> failures = new HashMap<>();
        ExecutorService tileWorker = Executors.newFixedThreadPool(2);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG); Path path = new Path();
        float lastX, lastY, span, downX, downY; boolean tap, moving;
        /**
         * Runs 120 ms after the last touch ends; while moving is true no new tiles are requested.
         */
        Runnable settled = () -> { moving = false; invalidate(); };
        Radar() { super(Main.this); }
        double mx(double lonValue) { return (lonValue + 180) / 360; }
        /**
         * Latitude is clamped to ±85° so the projection stays finite near the poles.
         */
        double my(double latValue) { double r = Math.toRadians(Math.max(-85, Math.min(85, latValue))); return (1 - Math.log(Math.tan(r) + 1 / Math.cos(r)) / Math.PI) / 2; }
        /**
         * Loads one tile unless the app is offline, the tile is already pending, the activity is
         * destroyed or the tile failed within the last minute. The worker uses a fresh disk copy
         * if there is one, otherwise it downloads the tile and stores it. The result goes back to
         * the main thread, which clears pending and records either the bitmap or a failure time.
         */
        void tile(String key, int zoom, int x, int y) {
            if (noNet() || pending.contains(key) || isDestroyed()
                    || System.currentTimeMillis() - failures.getOrDefault(key, 0L) < 60000) return;
            pending.add(key);
            tileWorker.execute(() -> {
                Bitmap bitmap = null;
                try {
                    // Cached tiles are reused for a week
                    File file = new File(getCacheDir(), key + ".png");
                    if (file.exists() && System.currentTimeMillis() - file.lastModified() < 604800000)
                        bitmap = BitmapFactory.decodeFile(file.toString());
                    if (bitmap == null) {
                        if (noNet()) throw new IOException("Offline");
                        // Satellite keys carry the sat_ prefix. That service puts the row before
                        // the column in its path, while the road tiles use column then row.
                        String address = key.startsWith("sat_")
                                ? "https://tiles.maps.eox.at/wmts/1.0.0/"
                                + "s2cloudless-2017_3857/default/GoogleMapsCompatible/"
                                + zoom + "/" + y + "/" + x + ".jpg"
                                : "https://tile.openstreetmap.org/" + zoom + "/" + x + "/" + y + ".png";
                        HttpsURLConnection connection = (HttpsURLConnection)
                                new URL(address).openConnection();
                        connection.setRequestProperty("User-Agent", "SydatoDrone/1.0.7-test (Android)");
                        connection.setConnectTimeout(10000); connection.setReadTimeout(10000);
                        try {
                            if (connection.getResponseCode() != 200) throw new IOException();
                            try (InputStream input = connection.getInputStream()) {
                                bitmap = BitmapFactory.decodeStream(input);
                            }
                        } finally { connection.disconnect(); }
                        // A failed disk write is ignored; the tile still shows from memory.
                        if (bitmap != null) try (FileOutputStream output = new FileOutputStream(file)) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, output); } catch (Exception ignored) {}
                    }
                } catch (Exception ignored) {}
                Bitmap loaded = bitmap;
                runOnUiThread(() -> {
                    // pending, tiles and failures are changed only on the main thread.
                    pending.remove(key);
                    if (loaded != null) tiles.put(key, loaded);
                    else failures.put(key, System.currentTimeMillis());
                    if (!isDestroyed()) invalidate();
                });
            });
        }
        /**
         * Returns to following the position: closes the detail, clears the selection and the fit,
         * and hides Centrér.
         */
        void home() { if (detailOpen) closeDetail(); selected = null; fitZone = false; cam.free = false; center.setVisibility(View.GONE); invalidate(); }
        @Override public boolean onTouchEvent(MotionEvent event) {
            // Without a position, touches are consumed and ignored.
            if (!valid) return true;
            int action = event.getActionMasked();
            if (action == MotionEvent.ACTION_DOWN) { tap = true; downX = event.getX(); downY = event.getY(); }
            // A second finger, or movement beyond the touch slop, cancels the tap.
            if (event.getPointerCount() > 1 || Math.hypot(event.getX() - downX, event.getY() - downY)
                    > ViewConfiguration.get(Main.this).getScaledTouchSlop()) tap = false;
            // Small movements that may still be a tap do not pan.
            if (action == MotionEvent.ACTION_MOVE && tap) return true;
            if (action == MotionEvent.ACTION_UP && tap && cam.world > 0) {
                // A tap on the attribution line opens the map source's page
                if (mapMode && downY > getHeight() - dp(20))
                    open(!noNet() && satellite
                            ? "https://cloudless.eox.at"
                            : "https://www.openstreetmap.org/copyright");
                else inspect(cam.x + (downX - getWidth() / 2f) / cam.world,
                        cam.y + (downY - getHeight() / 2f) / cam.world);
            }
            // Any release or cancel schedules settled, so tiles start loading shortly after the
            // gesture.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) { removeCallbacks(settled); postDelayed(settled, 120); return true; }
            // When one of two fingers lifts, the remaining finger becomes the pan anchor and span
            // resets, so the next move neither jumps nor zooms.
            if (action == MotionEvent.ACTION_POINTER_UP) { span = 0; int keep = event.getActionIndex() == 0 ? 1 : 0; lastX = event.getX(keep); lastY = event.getY(keep); return true; }
            // next is the distance between fingers for a pinch and 0 with one finger; with two
            // fingers, x and y become their midpoint.
            float x = event.getX(), y = event.getY(), next = event.getPointerCount() > 1 ? (float) Math.hypot(x - event.getX(1), y - event.getY(1)) : 0;
            if (event.getPointerCount() > 1) { x = (x + event.getX(1)) / 2; y = (y + event.getY(1)) / 2; }
            // Pans by the midpoint's movement and zooms by the ratio of finger distances around
            // the midpoint, relative to the view centre; spreading from 200 to 220 px scales by
            // 1.1. Any move stops fitting the selected zone.
            if (action == MotionEvent.ACTION_MOVE) { removeCallbacks(settled); moving = true; fitZone = false; cam.move(x - lastX, y - lastY, next > 1 && span > 1 ? next / span : 1, x - getWidth() / 2f, y - getHeight() / 2f); center.setVisibility(View.VISIBLE); invalidate(); }
            lastX = x; lastY = y; span = next; return true;
        }
        @Override protected void onDraw(Canvas canvas) {
            // Drawing order: fit the camera to the selected zone, follow the position, then draw
            // the grid, tiles or offline map, zones, circle and position marker, north marker,
            // traffic, status strip and map credit.
            float hw = getWidth() / 2f, hh = getHeight() / 2f; if (hw <= 0 || hh <= 0) return;
            if (fitZone && selected != null) {
                // Bounding box of all rings of the selected zone
                double x0 = 1, y0 = 1, x1 = 0, y1 = 0;
                for (Shape shape : shapes) if (shape.owner == selected) {
                    x0 = Math.min(x0, shape.x0); y0 = Math.min(y0, shape.y0);
                    x1 = Math.max(x1, shape.x1); y1 = Math.max(y1, shape.y1);
                }
                // Fits only when some shape belongs to the selection (the box is no longer
                // inverted). It keeps 52 dp free at the top and the status strip plus any traffic
                // bar at the bottom.
                if (x0 <= x1) cam.fit(x0, y0, x1, y1, hw * 2, hh * 2, dp(52),
                        dp((mapMode ? 41 : 24) + (traffic ? 20 : 0)));
            }
            // Viewport.follow receives the position, the circle radius and the view height;
            // centreX and centreY below are where the position falls on screen.
            cam.follow(lon, lat, radii[idx], hh * 2);
            double zoom = cam.world;
            float centerX = hw + (float) ((mx(lon) - cam.x) * zoom), centerY = hh + (float) ((my(lat) - cam.y) * zoom);
            // Circle radius in pixels: the radius times pixels per world width, divided by a
            // constant scaled by cos(latitude), so the same radius is drawn larger further from
            // the equator.
            float ring = (float) (radii[idx] * zoom / (Math.cos(Math.toRadians(lat)) * 40075016.686));
            canvas.drawColor(RADAR_BG); paint.setStyle(Paint.Style.FILL); paint.setStrokeWidth(dp(1)); paint.setColor(RADAR_GRID);
            // Grid lines are drawn every half circle radius, at least 24 dp apart, and aligned so
            // that lines pass through the position.
            float spacing = Math.max(dp(24), ring / 2f);
            for (float x = centerX % spacing; x < hw * 2; x += spacing) canvas.drawLine(x, 0, x, hh * 2, paint);
            for (float y = centerY % spacing; y < hh * 2; y += spacing) canvas.drawLine(0, y, hw * 2, y, paint);
            boolean offline = noNet(), coverageMissing = false; boolean partialTiles = false;
            if (mapMode && valid && !offline) {
                // The tile zoom is floor(log2(world / 256)), clamped to 2..18, or to 2..13 for
                // satellite. For example, a world width of 256 × 2^14 px gives level 14.
                int zoomLevel = Math.min(satellite ? 13 : 18,
                        Math.max(2, (int) Math.floor(Math.log(zoom / 256) / Math.log(2))));
                // count is the number of tiles per axis, and size is each tile's width on screen
                // in pixels.
                int count = 1 << zoomLevel; double size = zoom / count;
                double leftMap = cam.x * zoom, topMap = cam.y * zoom;
                for (int x = (int) Math.floor((leftMap - hw) / size); x * size < leftMap + hw; x++)
                    for (int y = (int) Math.floor((topMap - hh) / size); y * size < topMap + hh; y++) {
                        // Indexes outside the world are skipped; there is no horizontal wrap.
                        if (x < 0 || y < 0 || x >= count || y >= count) continue;
                        String key = (satellite ? "sat_" : "") + zoomLevel + "_" + x + "_" + y;
                        Bitmap bitmap = tiles.get(key);
                        if (bitmap != null) canvas.drawBitmap(bitmap, null, new RectF(
                                (float) (x * size - leftMap + hw), (float) (y * size - topMap + hh),
                                (float) ((x + 1) * size - leftMap + hw), (float) ((y + 1) * size - topMap + hh)), paint);
                        else {
                            // A missing tile marks the map as partial. A failure within the last
                            // minute also counts as missing coverage, which switches to the
                            // offline drawing below.
                            partialTiles = true;
                            coverageMissing |= System.currentTimeMillis()
                                    - failures.getOrDefault(key, 0L) < 60000;
                            // New requests wait until panning settles, and at most six may be
                            // pending.
                            if (!moving && pending.size() < 6) tile(key, zoomLevel, x, y);
                        }
                    }
            }
            // When offline, or when tiles are failing, the view falls back to the saved road maps;
            // offline is then true for the status strip.
            if (mapMode && valid && (offline || coverageMissing)) { drawOffline(canvas, paint, hw, hh, zoom); offline = true; }
            // The selected zone is drawn in a second pass, on top of the others
            if (valid) for (int pass = 0; pass < (selected == null ? 1 : 2); pass++)
                for (Shape shape : shapes) {
                    boolean picked = shape.owner == selected;
                    // Each pass draws only its own group, and shapes whose box lies outside the
                    // visible world range are culled.
                    if (picked != (pass == 1)
                            || shape.x1 < cam.x - hw / zoom || shape.x0 > cam.x + hw / zoom
                            || shape.y1 < cam.y - hh / zoom || shape.y0 > cam.y + hh / zoom) continue;
                    // Even-odd filling turns inner rings into holes.
                    path.rewind(); path.setFillType(Path.FillType.EVEN_ODD);
                    for (double[] line : shape.rings) {
                        for (int i = 0; i < line.length; i += 2) {
                            float x = (float) ((line[i] - cam.x) * zoom) + hw, y = (float) ((line[i + 1] - cam.y) * zoom) + hh;
                            if (i == 0) path.moveTo(x, y); else path.lineTo(x, y);
                        }
                        path.close();
                    }
                    paint.setStyle(Paint.Style.FILL); paint.setColor(shape.color);
                    // Fill alpha is 134 for the selected zone, 63 when nothing is selected, and 40
                    // for the other zones behind a selection.
                    paint.setAlpha(picked ? 134 : selected == null ? 63 : 40); canvas.drawPath(path, paint);
                    paint.setStyle(Paint.Style.STROKE);
                    // The selected outline gets a dark 5 dp halo under a 3 dp line in its own
                    // colour.
                    if (picked) { paint.setStrokeJoin(Paint.Join.ROUND); paint.setColor(0xe0091520); paint.setStrokeWidth(dp(5)); canvas.drawPath(path, paint); paint.setStrokeWidth(dp(3)); }
                    else paint.setStrokeWidth(dp(1));
                    paint.setColor(shape.color); canvas.drawPath(path, paint);
                }
            paint.setTextAlign(Paint.Align.CENTER); paint.setTextSize(dp(14));
            if (valid) {
                paint.setStyle(Paint.Style.STROKE); paint.setStrokeWidth(dp(2));
                paint.setColor(mapMode ? 0xff006792 : 0xff65cdff); canvas.drawCircle(centerX, centerY, ring, paint);
                paint.setStyle(Paint.Style.FILL);
                // Accuracy disc for live GPS, scaled with the circle; for example, 50 m accuracy
                // with a 500 m circle is a tenth of the circle's radius.
                if (!manual) { paint.setColor(0x550099ff); canvas.drawCircle(centerX, centerY, accuracy * ring / radii[idx], paint); }
                paint.setColor(0xfff4f7f5); canvas.drawCircle(centerX, centerY, dp(9), paint);
                paint.setColor(0xff048acc); canvas.drawCircle(centerX, centerY, dp(6), paint);
            } else { paint.setColor(WHITE); canvas.drawText(L.t("Vælg GPS eller Teststed i oversigten"), hw, hh, paint); }
            // North marker in the top-right corner; the map is always north-up.
            paint.setColor(BG); canvas.drawCircle(hw * 2 - dp(23), dp(24), dp(16), paint);
            paint.setColor(WHITE); canvas.drawText("N", hw * 2 - dp(23), dp(29), paint);
            drawAir(canvas, paint, hw, hh, zoom);
            String status = !valid ? L.t("Ingen position") : planned ? "PLAN" : manual ? "TEST"
                    : "GPS ±" + Math.round(accuracy) + " m";
            // Notes when the position is off screen while a zone is selected.
            if (selected != null && valid && (centerX < 0 || centerY < 0 || centerX > hw * 2 || centerY > hh * 2))
                status += L.t(" · Punkt udenfor");
            status += " · " + radii[idx] + " m" + (cam.free ? L.t(" · Fri visning") : "");
            if (offline) status = L.t("OFFLINE · IKKE LIVE · ") + status;
            if (mapMode && valid && partialTiles && !offline)
                status += coverageMissing ? L.t(" · Kort mangler")
                        : moving ? "" : L.t(" · Henter kort");
            // In full screen the footer is hidden, so the strip also carries the coverage summary
            // or an EKDK change, plus a missing-data note.
            if (full) status += L.t(" · IKKE LIVE · ") + (change
                    ? L.t(" · EKDK ændret")
                    : " · " + coverage())
                    + (zones.isEmpty() ? L.t(" · Ingen zonedata")
                    : source.getText().toString().contains(L.t("gammelt snapshot")) ? L.t(" · Gamle data") : "");
            // The status strip is 40 dp tall with a second credit line in map mode, and 23 dp
            // otherwise.
            paint.setColor(BG); canvas.drawRect(0, hh * 2 - dp(mapMode ? 40 : 23), hw * 2, hh * 2, paint);
            paint.setTextSize(dp(12)); paint.setColor(GOLD);
            canvas.drawText(clipped(status, paint, hw * 2 - dp(12)), hw,
                    hh * 2 - dp(mapMode ? 24 : 7), paint);
            // Map credit line; in offline mode it shows the caption that drawOffline just wrote.
            if (mapMode) { paint.setColor(WHITE); paint.setTextSize(dp(11));
                canvas.drawText(clipped(offline ? offlineMapCaption
                        : satellite ? "EOX · Sentinel-2 2017 · CC BY 4.0 ↗"
                        : "© OpenStreetMap contributors ↗", paint, hw * 2 - dp(12)), hw,
                        hh * 2 - dp(7), paint);
            }
        }
    }
}

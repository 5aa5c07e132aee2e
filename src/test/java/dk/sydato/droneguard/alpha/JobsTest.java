/*
 * Drives Main end to end under Robolectric, one test per user job, each building a fresh activity
 * from the same device setup. The helpers act on whatever dialog or window Robolectric's shadows
 * saw last, so each item or press call works on the dialog the previous step opened, and the call
 * order in a test follows the app's dialog sequence exactly. settle alternates idling the main
 * looper with short sleeps so that results from background threads are posted and run before the
 * assertions read Main's fields and views.
 */
package dk.sydato.droneguard.alpha;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.NetworkCapabilities;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkCapabilities;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

// One test per job of JOBS.md, each from the app's start (the network jobs need stubs/ running)
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class JobsTest {
    /**
     * Kept as a field so a test can take the first activity through pause, stop and destroy before
     * starting a second one, as restoreReadsSnapshotsAndMapsAtStart does.
     */
    ActivityController<Main> controller;

    // Starts Main as the device does; a stored language skips the first-launch dialogs
    Main start(boolean firstLaunch) {
        // Runs before the activity is built; networkWatchMarksOffline calls it again to bring the
        // network back after stripping it.
        Start.device();
        // commit writes synchronously, so the language and first flag are stored before Main reads
        // them during creation.
        if (!firstLaunch) RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit()
                .putString("language", "da").putBoolean("first", false).commit();
        // setup drives the activity through create, start and resume.
        controller = Robolectric.buildActivity(Main.class).setup();
        settle();
        return controller.get();
    }
    // Lets the background downloads finish and runs what they post
    static void settle() { for (int i = 0; i < 25; i++) { ShadowLooper.idleMainLooper(); try { Thread.sleep(80); } catch (InterruptedException e) {} } ShadowLooper.idleMainLooper(); }
    /**
     * Every dialog helper below reads the latest shown dialog, so if the app opened none, an
     * earlier dialog that is still open becomes the target.
     */
    static AlertDialog dialog() { return (AlertDialog) ShadowAlertDialog.getLatestDialog(); }
    /**
     * Idling after the click runs the handlers the click posted, so the next helper sees the
     * dialog or state it produced.
     */
    static void item(int i) { shadowOf(dialog()).clickOnItem(i); ShadowLooper.idleMainLooper(); }
    /**
     * which is a DialogInterface.BUTTON_* constant; getButton gives null for a button the dialog
     * lacks, and the click then fails the test.
     */
    static void press(int which) { dialog().getButton(which).performClick(); ShadowLooper.idleMainLooper(); }
    static String message() { return shadowOf(dialog()).getMessage().toString(); }
    // First view under root that passes the test, depth first; a view by its text; a tap on it
    static View find(View v, Predicate<View> test) {
        // The root itself is tested before its children, so a matching root wins.
        if (test.test(v)) return v;
        // Returns on the first hit, so a match in an earlier child's subtree beats any later
        // sibling.
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) { View f = find(((ViewGroup) v).getChildAt(i), test); if (f != null) return f; }
        return null;
    }
    /**
     * Matches the whole text exactly, so "Beregn" does not find the "Beregn højde med egne tal"
     * button.
     */
    static View text(View root, String s) { return find(root, v -> v instanceof TextView && s.equals(((TextView) v).getText().toString())); }
    /**
     * If no view has the text, text returns null and the click fails the test.
     */
    static void tap(View root, String s) { text(root, s).performClick(); ShadowLooper.idleMainLooper(); }
    /**
     * ShadowDialog tracks any Dialog, not only AlertDialogs, and the decor view is the root for
     * find.
     */
    static View window() { return ShadowDialog.getLatestDialog().getWindow().getDecorView(); }
    /**
     * Fills the first EditText of the latest dialog without pressing any button; the caller
     * presses one next.
     */
    static void type(String s) { ((EditText) find(window(), v -> v instanceof EditText)).setText(s); }
    static String title() { return shadowOf(dialog()).getTitle().toString(); }
    /**
     * Draws onto a 400 by 400 offscreen bitmap; the satellite test reads the tile cache only after
     * such a draw plus settle.
     */
    static void draw(Main m) { m.radar.draw(new Canvas(Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888))); }
    // Picks a fixed test site through the settings' Teststeder list
    void site(Main m, int index) { m.choose(); item(index); settle(); }

    /**
     * Item 2 of the first-launch picker is Swedish, as the stored "sv" shows, and confirming it
     * switches L so lookups return Swedish.
     */
    @Test public void languagePickerAtFirstLaunchSwitchesTexts() {
        Main m = start(true);
        assertEquals("Sprog / Language / Språk", title());
        item(2); press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("sv", RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).getString("language", ""));
        assertEquals(L.t("Indstillinger"), "Inställningar");
    }

    @Test public void themeRebuildsScreenLight() {
        // Item 1 of the theme dialog is the light theme; both the field and the stored preference
        // must change.
        Main m = start(false); m.chooseTheme(); item(1);
        assertTrue(m.lightTheme);
        assertTrue(RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).getBoolean("light_theme", false));
    }

    @Test public void mapLayerSatelliteDrawsTiles() {
        // Site 1 first gives the map a place; item 2 of the layer menu picks the satellite map.
        Main m = start(false); site(m, 1); m.toggle(); item(2);
        assertTrue(m.mapMode && m.satellite);
        draw(m);
        settle();
        // Cached satellite tiles carry the "sat_" key prefix.
        assertTrue(m.radar.tiles.snapshot().keySet().stream().anyMatch(k -> k.startsWith("sat_")));
    }

    @Test public void distanceCircleCountsNearZones() {
        // Item 0 of the radius menu sets 250 m, which the range label shows with the ↻ mark.
        Main m = start(false); site(m, 1); m.radiusSettings(); item(0);
        assertEquals("250 m ↻", m.range.getText().toString());
    }

    @Test public void gpsFixLocatesCountryFromBorders() {
        // Start.fix feeds a GPS fix in Oslo, so the border lookup should give NO and nothing else.
        Main m = start(false); m.startGPS(true);
        Start.fix(59.9139, 10.7522); settle();
        assertEquals(java.util.Set.of("NO"), m.gpsCountries);
        assertTrue(m.position.getText().toString().startsWith("GPS"));
    }

    @Test public void testSiteSwitchesItsCountryOnAndListsZones() {
        // Site 4 lies at Stockholm; picking it sets SE's mode (index 1) to 1 and loads Swedish
        // zones.
        Main m = start(false); site(m, 4);
        assertEquals(1, m.countryModes[1]);
        assertTrue(m.position.getText().toString().contains("Stockholm"));
        assertTrue(m.zones.stream().anyMatch(a -> a.country.equals("SE")));
    }

    @Test public void addressSearchPlansAtResult() {
        // The address search for "Aarhus" gives two result items; picking item 0 plans at it,
        // which pauses GPS as the position text shows.
        Main m = start(false); m.search(); type("Aarhus"); press(DialogInterface.BUTTON_POSITIVE); settle();
        assertEquals(2, shadowOf(dialog()).getItems().length);
        item(0);
        assertTrue(m.planned);
        assertEquals("PLAN · GPS sat på pause · Aarhus, Aarhus Kommune, Danmark", m.position.getText().toString());
        assertEquals("Aarhus Flyveplads", m.hits.get(0).area.title);
    }

    @Test public void zoneDownloadsEachCountryAndSavesSnapshots() {
        // Visiting sites 4 and 5 makes the app download every country; each must report its saved
        // status and have its zones-XX.bin file.
        Main m = start(false); site(m, 4); site(m, 5); settle();
        for (String c : Countries.CODES) {
            assertTrue(c + " " + m.countryStatus.get(c), m.countryStatus.get(c).contains("flader · GEMT"));
            assertTrue(new File(m.getFilesDir(), "zones-" + c + ".bin").exists());
        }
        // DK from both items, SE from the WFS and the UAS file, NO from the linked file
        assertTrue(m.countryData.get("DK").stream().anyMatch(a -> a.info.equals("Naturområde")));
        assertTrue(m.countryData.get("SE").stream().anyMatch(a -> a.title.equals("Stockholm RSTA")));
        assertTrue(m.countryData.get("SE").stream().anyMatch(a -> a.title.equals("Stockholm forbudsområde")));
        assertTrue(m.countryData.get("NO").stream().anyMatch(a -> a.title.equals("Oslo kontrollzon")));
    }

    @Test public void restoreReadsSnapshotsAndMapsAtStart() throws Exception {
        // The first start saves zones-DK.bin; the activity is destroyed before the files are
        // changed so the second start reads them fresh.
        Main m = start(false); controller.pause().stop().destroy();
        File files = m.getFilesDir(), maps = new File(files, "offline-maps");
        assertTrue(new File(files, "zones-DK.bin").exists());
        // Thirty zero bytes cannot be decoded, so SE should report the read error and not live
        // data.
        Files.write(new File(files, "zones-SE.bin").toPath(), new byte[30]);
        maps.mkdirs();
        // A hand-written offline map holding one primary road inside its bounds.
        Files.write(new File(maps, "area-1.json").toPath(), ("{\"name\":\"Kort\",\"saved\":1,\"west\":9,\"east\":9.2,\"south\":55.7,\"north\":55.8,"
                + "\"osm\":{\"elements\":[{\"type\":\"way\",\"tags\":{\"highway\":\"primary\"},\"geometry\":[{\"lat\":55.71,\"lon\":9.1},{\"lat\":55.72,\"lon\":9.15}]}]}}").getBytes("UTF-8"));
        // offlineOnly stops the second start from downloading, so DK's status must come from its
        // snapshot with the not-live note.
        RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).edit().putBoolean("offlineOnly", true).commit();
        m = start(false);
        assertTrue(m.countryStatus.get("DK").startsWith("GEMT ") && m.countryStatus.get("DK").endsWith("IKKE LIVE · gyldighed ikke vurderet"));
        assertFalse(m.zones.isEmpty());
        assertEquals("FEJL · gemt fil kunne ikke læses", m.countryStatus.get("SE"));
        assertEquals("Kort", m.offlineMaps.get(0).name);
    }

    @Test public void countryModesSwitchCountriesOnAndOff() {
        // Item 1 of the country menu picks SE, and item 1 of its mode list switches it on.
        Main m = start(false); m.countryMenu(); item(1); item(1); settle();
        assertEquals(1, m.countryModes[1]);
        assertTrue(m.source.getText().toString().contains("SE: snapshot"));
        // Item 0 then item 2 sets DK to mode 2, which hides it: its row reads "Fra\nSkjult" and DK
        // drops out of the source line.
        m.countryMenu(); item(0); item(2);
        assertTrue(shadowOf(dialog()).getItems()[0].toString().contains("Fra\nSkjult"));
        assertFalse(m.source.getText().toString().contains("DK:"));
    }

    @Test public void zoneListRowOpensDetailWithSourceRulesAndLink() {
        Main m = start(false); site(m, 1);
        // Hits are sorted by distance from near to far, so row 0 is the nearest zone.
        assertTrue(m.hits.get(0).dist <= m.hits.get(m.hits.size() - 1).dist);
        m.list.getChildAt(0).performClick(); ShadowLooper.idleMainLooper();
        assertTrue(m.detailOpen);
        assertNotNull(find(m.detailHost, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("CERTIFIKAT OG FLYVEHØJDE")));
        assertNotNull(find(m.detailHost, v -> v instanceof TextView && ((TextView) v).getText().toString().contains("Zone omkring Billund")));
        // The link opens a view intent for the official map page, which the shadow records as the
        // next started activity.
        tap(m.detailHost, "Officielt kort ↗");
        assertEquals("https://www.droneregler.dk/dronezoner", shadowOf(m).getNextStartedActivity().getDataString());
        tap(m.detailHost, "Luk");
        assertFalse(m.detailOpen);
    }

    @Test public void mapTapOpensDetailChooserOrToast() {
        Main m = start(false); site(m, 1);
        // Three taps: the first point is expected to be covered by several areas and open a
        // chooser popup, the second by exactly one, and the third by none, which gives a toast.
        m.inspect(Viewport.mx(9.15), Viewport.my(55.74));
        assertNotNull(m.popup);
        m.popup.dismiss();
        m.inspect(Viewport.mx(9.15), Viewport.my(55.785));
        assertEquals("Billund Opmærksomhedszone", m.selected.title);
        m.inspect(Viewport.mx(9.15), Viewport.my(57.5));
        assertEquals("Ingen indlæst flade på punktet · Tjek officielle kilder", ShadowToast.getTextOfLatestToast());
    }

    // A two-finger move with the fingers spread apart from the point 200,200
    static MotionEvent pinch(float spread) {
        // Pointer ids 0 and 1 sit at x = 200 − spread and 200 + spread on y = 200, so the fingers
        // are 2 × spread apart.
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties(); props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords(); coords[i].x = 200 + (i == 0 ? -spread : spread); coords[i].y = 200;
        }
        // ACTION_MOVE with two pointers; the remaining arguments set meta and button state to zero
        // and both precisions to 1.
        return MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test public void panZoomCenterFullScreenAndBack() {
        Main m = start(false); site(m, 1); draw(m);
        double x = m.radar.cam.x, world = m.radar.cam.world;
        // One finger drags from x = 100 to x = 160; a rightward drag must free the camera and
        // lower its centre x.
        for (int[] e : new int[][]{{MotionEvent.ACTION_DOWN, 100}, {MotionEvent.ACTION_MOVE, 160}, {MotionEvent.ACTION_UP, 160}})
            m.radar.onTouchEvent(MotionEvent.obtain(0, 0, e[0], e[1], 100, 0));
        assertTrue(m.radar.cam.free && m.radar.cam.x < x);
        // Finger distance grows from 100 to 200, doubling the spread, so the world scale is
        // expected to double within 1.
        m.radar.onTouchEvent(pinch(50)); m.radar.onTouchEvent(pinch(100));
        assertEquals(2 * world, m.radar.cam.world, 1);
        // The centre button makes the camera follow again.
        m.center.performClick();
        assertFalse(m.radar.cam.free);
        // Opening a row then expanding goes full screen and is expected to close the detail.
        m.list.getChildAt(0).performClick(); m.expand.performClick();
        assertTrue(m.full && !m.detailOpen);
        // The first back press leaves full screen, and only the second one finishes the activity.
        m.onBackPressed();
        assertFalse(m.full);
        m.onBackPressed();
        assertTrue(m.isFinishing());
    }

    @Test public void heightCalculatorComputesFromKeypadEntries() {
        Main m = start(false); site(m, 1);
        m.list.getChildAt(0).performClick(); ShadowLooper.idleMainLooper();
        // The calculator takes two keypad entries, 40 and 25, then the 30 m choice and the
        // checkbox; the expected 45 equals 40 + 30 − 25.
        tap(m.detailHost, "Beregn højde med egne tal");
        View calc = window();
        for (String value : new String[]{"40", "25"}) {
            // Each entry field opens a keypad window; digits are tapped one at a time and "Brug
            // tal" hands the number back.
            tap(calc, "Tryk for at indtaste · m");
            View pad = window();
            for (char c : value.toCharArray()) tap(pad, String.valueOf(c));
            tap(pad, "Brug tal");
        }
        tap(calc, "30 m");
        ((CheckBox) find(calc, v -> v instanceof CheckBox)).setChecked(true);
        tap(calc, "Beregn");
        assertNotNull(find(calc, v -> v instanceof TextView && ((TextView) v).getText().toString().startsWith("Beregnet ved dette terrænpunkt: 45")));
    }

    @Test public void trafficShowsDemoAndRealAircraft() {
        Main m = start(false); site(m, 1);
        // The neutral button of the traffic dialog starts the demo feed; the positive one starts
        // the real feed, which is expected to show two aircraft.
        m.showAir(); press(DialogInterface.BUTTON_NEUTRAL); settle();
        assertEquals("DEMO", m.airStatus());
        // endAir stops the demo first so the second showAir starts a new feed.
        m.endAir(); m.showAir(); press(DialogInterface.BUTTON_POSITIVE); settle();
        assertFalse(m.demo);
        assertTrue(m.airStatus(), m.airStatus().startsWith("2 vist · "));
    }

    @Test public void notamWithTokenListsAndWrongTokenStops() {
        Main m = start(false);
        // The neutral button leads to token entry; the stub token is accepted and the briefing
        // dialog titled for EKDK opens.
        m.briefing(); press(DialogInterface.BUTTON_NEUTRAL); type("stub-token"); press(DialogInterface.BUTTON_POSITIVE); settle();
        assertEquals("EKDK · 24 timer · autorouter", title());
        assertTrue(m.briefText.contains("Billund") && !m.briefText.contains("København"));
        assertTrue(m.notamBtn.getText().toString().startsWith("EKDK "));
        m.briefing(); press(DialogInterface.BUTTON_NEUTRAL);
        // A wrong token stops the check, clears access and marks the button "NOTAM !".
        m.briefing(); press(DialogInterface.BUTTON_NEUTRAL); type("wrong"); press(DialogInterface.BUTTON_POSITIVE); settle();
        assertEquals("NOTAM-tjek stoppet", title());
        assertEquals("NOTAM !", m.notamBtn.getText().toString());
        assertNull(m.access);
    }

    @Test public void offlineMapSavedShownAndDeleted() {
        Main m = start(false); site(m, 1);
        // Two positive presses step through the save dialogs; typing a name and confirming saves a
        // map for the current view.
        m.offlineMenu(); press(DialogInterface.BUTTON_POSITIVE); press(DialogInterface.BUTTON_POSITIVE);
        type("Billund kort"); press(DialogInterface.BUTTON_POSITIVE); settle();
        assertEquals("Offlinekort gemt", title());
        // Neutral opens the saved list, item 0 picks the map, and positive shows it, which turns
        // on offline-only and the plain map mode.
        m.offlineMenu(); press(DialogInterface.BUTTON_NEUTRAL); item(0); press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(m.offlineOnly && m.mapMode && !m.satellite);
        assertEquals("PLAN · Billund kort · IKKE LIVE", m.position.getText().toString());
        draw(m);
        // Deleting: list, item 0, the neutral delete button, then positive to confirm; the map and
        // its file must both be gone.
        m.offlineMenu(); press(DialogInterface.BUTTON_NEUTRAL); item(0); press(DialogInterface.BUTTON_NEUTRAL); press(DialogInterface.BUTTON_POSITIVE);
        assertTrue(m.offlineMaps.isEmpty());
        assertEquals(0, new File(m.getFilesDir(), "offline-maps").list().length);
    }

    @Test public void offlineOnlyModeTogglesNetworkUse() {
        // The negative button toggles offline-only; a second press turns it off and stores false.
        Main m = start(false); m.offlineMenu(); press(DialogInterface.BUTTON_NEGATIVE);
        assertTrue(m.noNet());
        assertTrue(m.source.getText().toString().startsWith("OFFLINE · "));
        m.offlineMenu(); press(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(m.noNet());
        assertFalse(RuntimeEnvironment.getApplication().getSharedPreferences("prefs", 0).getBoolean("offlineOnly", true));
    }

    @Test public void officialMapsHelpAndLinksOpenOrShowAddress() {
        // Item 1 of the official maps list opens the Swedish map as a view intent; the negative
        // button of info opens the licence page.
        Main m = start(false); m.official(); item(1);
        Intent opened = shadowOf(m).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://dronechart.lfv.se/", opened.getDataString());
        m.info(); press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("https://creativecommons.org/licenses/by/4.0/", shadowOf(m).getNextStartedActivity().getDataString());
        // Without a browser the address is shown as text
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        m.open("https://dronesoner.no/");
        assertEquals("Åbn i en browser\nhttps://dronesoner.no/", message());
    }

    @Test public void networkWatchMarksOffline() {
        Main m = start(false);
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        // Empty capabilities and onLost to every registered callback imitate a lost network.
        shadowOf(cm).setNetworkCapabilities(cm.getActiveNetwork(), ShadowNetworkCapabilities.newInstance());
        for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) c.onLost(cm.getActiveNetwork());
        ShadowLooper.idleMainLooper();
        assertTrue(m.source.getText().toString().startsWith("OFFLINE · "));
        // Start.device restores the network, and the capabilities callback must clear the OFFLINE
        // mark.
        Start.device();
        for (ConnectivityManager.NetworkCallback c : shadowOf(cm).getNetworkCallbacks()) c.onCapabilitiesChanged(cm.getActiveNetwork(), cm.getNetworkCapabilities(cm.getActiveNetwork()));
        ShadowLooper.idleMainLooper();
        assertFalse(m.source.getText().toString().startsWith("OFFLINE"));
    }
}

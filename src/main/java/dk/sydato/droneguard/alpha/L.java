/*
 * Holds the app's user-facing texts in Danish, English, Swedish and Norwegian Bokmål and
 * translates them at run time. A static initializer fills one map through the three loaders. Each
 * key is the Danish text, and each value is a four-slot array whose slot order matches index().
 * One shared static field holds the current language, which set() normalizes from a locale-style
 * code. Callers translate whole strings with t(), label lists with array(), Danish texts built
 * from several known pieces with status() and brief(), and source blocks with sourceInfo(), where
 * only the app's own labels change; Danish text that is not a key passes through unchanged.
 */
package dk.sydato.droneguard.alpha;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

/**
 * All state is static, so every caller in the package shares one language setting and one
 * dictionary.
 */
class L {
    /**
     * Current language code. It starts as Danish, and under Danish t(), status() and sourceInfo()
     * return their input unchanged. Values written through set() are always one of da, en, sv or
     * nb. Because the field is volatile, a language stored by one thread is seen by the next read
     * on any other thread.
     */
    volatile static String language = "da";
    /**
     * Supported codes, in the same order as the translation slots: da is slot 0, en is 1, sv is 2
     * and nb is 3. This matches index() and the argument order of put().
     */
    final static String[] CODES = {"da","en","sv","nb"};
    /**
     * Each language's own name, index-aligned with CODES. The first entry, Dansk, is also a
     * dictionary key (see load2), so passing this array through array() would turn that entry into
     * the current language's word for Danish.
     */
    final static String[] NAMES = {"Dansk","English","Svenska","Norsk bokmål"};
    /**
     * Dictionary from Danish source text to its four translations. Keys are whole strings,
     * including leading or trailing spaces, separators and newlines, so a lookup hits only on an
     * exact, case-sensitive match. LinkedHashMap keeps insertion order for the scan in status().
     * The result does not depend on that order, because two different keys can never match with
     * the same length at the same position.
     */
    final static Map<String,String[]> words = new LinkedHashMap<>();

    static {
        // The three loaders run once, when the class is initialized, before any static method can
        // be used from outside. Because put() overwrites, a key repeated in a later loader would
        // take that loader's translations while keeping its first position in the map's iteration
        // order.
        load0();
        load1();
        load2();
    }

    /**
     * Stores the Danish text both as the key and as slot 0, so slot 0 always returns the key
     * itself. Arguments must come in CODES order.
     */
    static void put(String da, String en, String sv, String nb) { words.put(da, new String[]{da,en,sv,nb}); }

    /**
     * Maps a locale-style tag to one of the four supported codes. Null and anything unrecognized
     * fall back to en.
     */
    static String suggested(String code) {
        if (code == null) return "en";
        // Only the primary subtag counts. The code is lowercased with the root locale, so the
        // result does not depend on the device's case rules. Underscores then become hyphens, and
        // the part before the first hyphen is kept. Examples: nb_NO becomes nb-no and then nb;
        // SV-se gives sv; an empty string gives an empty first part and falls through to en.
        String k = code.toLowerCase(Locale.ROOT).replace('_','-').split("-")[0];
        switch (k) {
            case "da": return "da";
            case "sv": return "sv";
            // The tags nb, nn and the generic no all collapse to nb, the only Norwegian slot in
            // the dictionary.
            case "nb":
            case "nn":
            case "no": return "nb";
            // Any other language, for example de or fr, gets English rather than the Danish
            // default.
            default: return "en";
        }
    }
    /**
     * Normalizes before storing, so this path only ever writes one of the four codes. Calling
     * set(null) selects English.
     */
    static void set(String code) { language = suggested(code); }
    /**
     * Slot of the current language in each translation array: da gives 0, sv gives 2, nb gives 3,
     * and every other value, en included, gives 1. It is evaluated once per t() call and once at
     * the start of status().
     */
    static int index() { return language.equals("da") ? 0 : language.equals("sv") ? 2 : language.equals("nb") ? 3 : 1; }
    /**
     * Locale built from the stored code as a language tag; nb, for example, gives the Norwegian
     * Bokmål locale and en plain English.
     */
    static Locale locale() { return Locale.forLanguageTag(language); }
    /**
     * Exact-match lookup. Text that is not a key, including text that differs from a key only by a
     * space, newline or letter case, is returned unchanged. A known key returns the slot for the
     * current language, which under Danish is the key itself.
     */
    static String t(String source) { String[] v = words.get(source); return v == null ? source : v[index()]; }
    /**
     * Clones first, so the caller's array keeps its Danish entries. Each element of the copy goes
     * through t(), so unknown entries stay as they were. Example in English: {Til, Fra, Auto}
     * gives {On, Off, Auto}, because Auto alone is not a key.
     */
    static String[] array(String[] source) { String[] out = source.clone(); for (int i = 0; i < out.length; i++) out[i] = t(out[i]); return out; }

    // Translates a composed Danish text by replacing the longest known phrase at each position.
    static String status(String s) {
        // Danish text needs no work, so the input is returned as it is and the scan over every key
        // is skipped.
        if (index() == 0) return s;
        StringBuilder out = new StringBuilder();
        int i = 0;
        // Greedy scan from left to right. At each position, the longest key that starts there is
        // replaced by its translation, and the scan jumps past it. Where no key starts, one
        // character is copied. Example in English for Valgt grænse: 50 m over banen: the key Valgt
        // grænse: with its trailing space becomes Selected limit: , the digits 5 and 0 are copied,
        // and the key  m over banen becomes  m above runway.
        while (i < s.length()) {
            String best = null;
            // Every key is tested at every position, so the cost grows with text length times
            // dictionary size. Matching is plain substring matching with no word-boundary check.
            // Preferring the longest key is what lets a full phrase such as  · IKKE LIVE ·
            // gyldighed ikke vurderet win over the shorter  · IKKE LIVE that starts at the same
            // place.
            for (String k : words.keySet()) if (s.startsWith(k, i) && (best == null || k.length() > best.length())) best = k;
            // On a miss only one character is copied, so a key beginning at the very next position
            // is still found. On a hit, i advances through the source by the key's length, so the
            // appended translation is never scanned or replaced again.
            if (best == null) { out.append(s.charAt(i)); i++; }
            else { out.append(t(best)); i += best.length(); }
        }
        // For an empty input the loop never runs and an empty string comes back.
        return out.toString();
    }
    // Only the part before the first blank line is translated; the rest is kept as-is.
    static String brief(String s) { int n = s.indexOf("\n\n"); return n < 0 ? status(s) : status(s.substring(0,n)) + s.substring(n); }
    // Translates the app's own labels in a source info block while leaving the source's values untouched.
    static String sourceInfo(String s) {
        // A null block gives an empty string.
        if (s == null) return "";
        // The -1 limit keeps trailing empty strings, so a block ending in newlines still ends in
        // the same newlines after the lines are joined again. With the default limit, those
        // trailing newlines would be dropped.
        String[] lines = s.split("\n", -1);
        StringBuilder out = new StringBuilder();
        // Each line is handled on its own, so the output has exactly as many lines as the input.
        // Under Danish every lookup returns its own key and every prefix is kept, so the whole
        // block comes back unchanged.
        for (int i = 0; i < lines.length; i++) {
            // Lines after the first change only when they equal one of the app's labels or, for
            // the two dated lines, start with one; the source's own values pass through untouched.
            // The label Udgivet:  is 9 characters long and Datasæt gyldigt til:  is 21, so the
            // value after it is kept as it is. The translated label is stored with a leading
            // newline, which substring(1) drops. Example in English: Udgivet:  followed by a date
            // becomes Issued:  followed by the same date.
            String line = lines[i];
            // The title line keeps a leading SE ·  or NO ·  prefix, five characters including the
            // middle dot, and only the rest is looked up. Any other title is looked up whole, and
            // a title that is not a key stays unchanged. The two height labels are stored with
            // surrounding newlines, so they are looked up with those newlines added and trim()
            // strips them again. For example, Højde (kildens værdier): becomes Height (source
            // values): in English.
            if (i == 0) line = line.startsWith("SE · ") || line.startsWith("NO · ")
                ? line.substring(0,5) + t(line.substring(5)) : t(line);
            else if (line.equals("Højde (kildens værdier):")) line = t("\n\nHøjde (kildens værdier):\n").trim();
            else if (line.equals("Højder uden enhed: ft AMSL. GND/SFC: terræn. FL: flyveniveau.")) line = t("\n" + line).trim();
            else if (line.startsWith("Udgivet: ")) line = t("\nUdgivet: ").substring(1) + line.substring(9);
            else if (line.startsWith("Datasæt gyldigt til: ")) line = t("\nDatasæt gyldigt til: ").substring(1) + line.substring(21);
            else if (line.equals("Kilde: Luftfartstilsynet / dronesoner.no · NLOD 2.0")) line = t(line);
            // A separator goes before every line except the first, so the joined text has no extra
            // newline at either end beyond what the input had.
            if (i > 0) out.append("\n");
            out.append(line);
        }
        return out.toString();
    }

    /**
     * First batch of entries. Like the other loaders it only calls put(), so the order between
     * loaders matters only for a repeated key.
     */
    static void load0() {
        put("Baggrund","Background","Bakgrund","Bakgrunn");
        // The middle dot and the spaces around it are part of the key, so a lookup must carry them
        // exactly.
        put("Mørk · Koksgrå","Dark · Charcoal","Mörk · Kolgrå","Mørk · Koksgrå");
        put("Lys · Birkely-papir","Light · Birkely paper","Ljus · Birkely-papper","Lys · Birkely-papir");
        put("Luk","Close","Stäng","Lukk");
        put("Søgt sted","Search location","Sökt plats","Søkt sted");
        put("Teststed","Test location","Testplats","Teststed");
        put("Controller","Controller","Fjärrkontroll","Kontroller");
        // The leading blank line is part of the key, so t() matches only text that includes it,
        // while status() can match the phrase across a paragraph break inside a longer text.
        // brief() can never match it, because the part brief() translates ends before the first
        // blank line and so contains no pair of newlines.
        put("\n\nGemt/hentet: ","\n\nSaved/downloaded: ","\n\nSparat/hämtat: ","\n\nLagret/hentet: ");
        // This key spans a blank line. When a text contains the whole sentence, status() prefers
        // it over the shorter  · IKKE LIVE key in load1 that starts at the same place. Otherwise
        // that shorter key is used, and the sentence after it is left for other keys or copied.
        put(" · IKKE LIVE\n\nKontrollér periode, højde og vilkår på det officielle kort.", " · NOT LIVE\n\nCheck validity periods, heights and conditions on the official map.", " · INTE LIVE\n\nKontrollera giltighetstider, höjder och villkor på den officiella kartan.", " · IKKE SANNTID\n\nKontroller gyldighetsperioder, høyder og vilkår på det offisielle kartet.");
        put("Beregn højde med egne tal","Calculate height manually","Beräkna höjd manuellt","Beregn høyde manuelt");
        put("Certifikater og regler ↗","Certificates and rules ↗","Drönarkort och regler ↗","Kompetansebevis og regler ↗");
        put("Vælg en anden zone · ","Choose another zone · ","Välj en annan zon · ","Velg en annen sone · ");
        put("Officielt kort ↗","Official map ↗","Officiell karta ↗","Offisielt kart ↗");
        // Annullér here and Annuller further down differ only by the accent and are separate keys;
        // both give Cancel in English and Avbryt in sv and nb.
        put("Annullér","Cancel","Avbryt","Avbryt");
        // The ⌫ and ± symbols appear unchanged in every slot, because the translated hint names
        // the same keys.
        put("Meter · første tal erstatter værdien. Brug ⌫ for at rette eller ± for minus.", "Metres · the first digit replaces the value. Use ⌫ to edit or ± for minus.", "Meter · första siffran ersätter värdet. Använd ⌫ för att rätta eller ± för minus.", "Meter · første siffer erstatter verdien. Bruk ⌫ for å rette eller ± for minus.");
        put("Slet","Clear","Rensa","Tøm");
        put("Meter · tryk Brug tal, når du er færdig.", "Metres · tap Use value when finished.", "Meter · tryck Använd värde när du är klar.", "Meter · trykk Bruk verdi når du er ferdig.");
        put("Brug tal","Use value","Använd värde","Bruk verdi");
        // The range is written with the Unicode minus sign; text that uses an ASCII hyphen instead
        // would not match this key.
        put("Indtast et gyldigt tal mellem −500 og 9000.", "Enter a valid number between −500 and 9000.", "Ange ett giltigt tal mellan −500 och 9000.", "Skriv et gyldig tall mellom −500 og 9000.");
        put("Højdeberegner · ","Height calculator · ","Höjdberäkning · ","Høydeberegning · ");
        // Ends in a colon and space. In a longer text, status() translates this key and the  m —
        // kontrollér key below separately, and copies the number between them character by
        // character.
        put("To højder i meter over havet (samme AMSL-reference). Banekote i kilden: ", "Two heights in metres above sea level (same AMSL reference). Runway elevation in the source: ", "Två höjder i meter över havet (samma AMSL-referens). Banans höjd i källan: ", "To høyder i meter over havet (samme AMSL-referanse). Banehøyde i kilden: ");
        put(" m — kontrollér"," m — verify"," m — kontrollera"," m — kontroller");
        put("ikke oplyst","not provided","inte angivet","ikke oppgitt");
        put("Højder og zonevilkår er kontrolleret","Heights and zone conditions checked","Höjder och zonvillkor kontrollerade","Høyder og sonevilkår kontrollert");
        put("Indtast højderne og vælg zonens bekræftede grænse.", "Enter the heights and select the confirmed zone limit.", "Ange höjderna och välj zonens bekräftade gräns.", "Skriv inn høydene og velg sonens bekreftede grense.");
        put("Oplysninger ændret. Kontrollér og beregn igen.", "Details changed. Check and calculate again.", "Uppgifter ändrade. Kontrollera och beräkna igen.", "Opplysninger endret. Kontroller og beregn på nytt.");
        put("Banens højde","Runway elevation","Banans höjd","Banehøyde");
        put("Terræn dér, hvor du flyver","Ground where you will fly","Marken där du ska flyga","Terreng der du skal fly");
        put("Tryk for at indtaste · m","Tap to enter · m","Tryck för att ange · m","Trykk for å skrive · m");
        put(" · m over havet"," · m above sea level"," · m över havet"," · m over havet");
        // Only this exact text matches; once a value has been chosen, the composed line is instead
        // covered by Valgt grænse:  and  m over banen below.
        put("Grænse over banen: ikke valgt","Limit above runway: not selected","Gräns över banan: inte vald","Grense over banen: ikke valgt");
        put("Valgt grænse: ","Selected limit: ","Vald gräns: ","Valgt grense: ");
        put(" m over banen"," m above runway"," m över banan"," m over banen");
        put("Anden","Other","Annan","Annen");
        put("Bekræftet grænse · m over banen","Confirmed limit · m above runway","Bekräftad gräns · m över banan","Bekreftet grense · m over banen");
        put("Ugyldig grænse","Invalid limit","Ogiltig gräns","Ugyldig grense");
        put("Grænsen skal være over 0 og højst 120 m for denne beregner.", "The limit must be above 0 and no more than 120 m for this calculator.", "Gränsen måste vara över 0 och högst 120 m i denna beräkning.", "Grensen må være over 0 og høyst 120 m i denne beregneren.");
        put("Vælg kun en grænse, der gælder for flyvestedet. Knapperne er ikke en tilladelse. En grænse over terræn kan ikke bruges som grænse over banen.", "Only select a limit that applies at the flight location. These buttons are not permission. A limit above ground cannot be used as a limit above the runway.", "Välj bara en gräns som gäller på platsen där du ska flyga. Knapparna är inget tillstånd. En gräns över marken kan inte användas som gräns över banan.", "Velg bare en grense som gjelder på flystedet. Knappene er ingen tillatelse. En grense over terrenget kan ikke brukes som grense over banen.");
        put("Beregn","Calculate","Beräkna","Beregn");
        put("Vælg først den bekræftede grænse over banen.", "First select the confirmed limit above the runway.", "Välj först den bekräftade gränsen över banan.", "Velg først den bekreftede grensen over banen.");
        put("Kontrollér højder og zonevilkår først.", "Check the heights and zone conditions first.", "Kontrollera höjderna och zonvillkoren först.", "Kontroller høydene og sonevilkårene først.");
        put("Indtast begge højder. Gyldigt interval: −500 til 9000 m over havet.", "Enter both heights. Valid range: −500 to 9000 m above sea level.", "Ange båda höjderna. Giltigt intervall: −500 till 9000 m över havet.", "Skriv inn begge høydene. Gyldig område: −500 til 9000 m over havet.");
        put("Kontrollér oplysningerne og beregn igen.", "Check the details and calculate again.", "Kontrollera uppgifterna och beräkna igen.", "Kontroller opplysningene og beregn på nytt.");
        put("Tilbage","Back","Tillbaka","Tilbake");
        put("Fuld skærm","Full screen","Helskärm","Fullskjerm");
        // Fragment key with a trailing separator. Example in English with status(): Vælg zone · 3
        // områder becomes Choose zone · , then the copied 3, then  areas from the  områder key on
        // the next line.
        put("Vælg zone · ","Choose zone · ","Välj zon · ","Velg sone · ");
        put(" områder"," areas"," områden"," områder");
        put("Annuller","Cancel","Avbryt","Avbryt");
        put("Scroll for at se flere områder","Scroll to see more areas","Rulla för att se fler områden","Rull for å se flere områder");
        put("Ingen zonedata","No zone data","Inga zondata","Ingen sonedata");
        put("Ingen indlæst flade på punktet · Tjek officielle kilder","No loaded area at this point · Check official sources","Ingen inläst yta på punkten · Kontrollera officiella källor","Ingen innlastet flate på punktet · Sjekk offisielle kilder");
        put("Adresse eller by i DK, SE eller NO","Address or town in DK, SE or NO","Adress eller ort i DK, SE eller NO","Adresse eller sted i DK, SE eller NO");
        put("Søg til planlægning","Search for planning","Sök för planering","Søk for planlegging");
        put("Din søgning sendes til Nominatim · © OpenStreetMap contributors", "Your search is sent to Nominatim · © OpenStreetMap contributors", "Din sökning skickas till Nominatim · © OpenStreetMap contributors", "Søket ditt sendes til Nominatim · © OpenStreetMap contributors");
        put("Søg","Search","Sök","Søk");
        put("Skriv mindst to tegn og vent et øjeblik","Enter at least two characters and wait a moment","Skriv minst två tecken och vänta en stund","Skriv minst to tegn og vent litt");
        put("Søger …","Searching …","Söker …","Søker …");
        put("Ingen resultater","No results","Inga resultat","Ingen resultater");
        put("Prøv bynavn og postnummer.","Try a town name and postcode.","Prova ortnamn och postnummer.","Prøv stedsnavn og postnummer.");
        put("Vælg planlægningssted","Choose planning location","Välj planeringsplats","Velg planleggingssted");
        put("PLAN · GPS sat på pause · ","PLAN · GPS paused · ","PLAN · GPS pausad · ","PLAN · GPS satt på pause · ");
        put("Søgning fejlede","Search failed","Sökningen misslyckades","Søket mislyktes");
        put("Tjek internetforbindelsen og prøv igen.", "Check your internet connection and try again.", "Kontrollera internetanslutningen och försök igen.", "Kontroller internettforbindelsen og prøv igjen.");
        put("Henter …","Downloading …","Hämtar …","Henter …");
        put("Stop tjek","Stop checking","Stoppa kontroll","Stopp kontroll");
        put("NOTAM · Manuel kontrol","NOTAM · Manual check","NOTAM · Manuell kontroll","NOTAM · Manuell kontroll");
        put("Naviair åbner i browseren","Naviair opens in the browser","Naviair öppnas i webbläsaren","Naviair åpnes i nettleseren");
        // A short fragment with a space on each side. status() replaces every occurrence that no
        // longer key claims, giving  using  in English and leaving sv and nb unchanged.
        put(" med "," using "," med "," med ");
        // Both søgestedets and søgestedet (further down) match at the same start in a genitive
        // phrase. The longest-match rule picks this one, so English gets the search location's
        // rather than the search location followed by a stray s.
        put("søgestedets","the search location's","sökplatsens","søkestedets");
        put(" koordinater"," coordinates"," koordinater"," koordinater");
        // Begins with a full stop and spans a blank line, so it matches only when the full stop
        // directly follows the preceding text; brief() can never match it.
        put(". Kontrollér området i Naviair.\n\nEKDK henter kun FIR-meldinger via autorouter. Lokale flyvepladser kan mangle. Ingen automatiske alarmer.", ". Check the area in Naviair.\n\nEKDK only retrieves FIR messages via autorouter. Local aerodromes may be missing. No automatic alerts.", ". Kontrollera området i Naviair.\n\nEKDK hämtar bara FIR-meddelanden via autorouter. Lokala flygplatser kan saknas. Inga automatiska varningar.", ". Kontroller området i Naviair.\n\nEKDK henter bare FIR-meldinger via autorouter. Lokale flyplasser kan mangle. Ingen automatiske varsler.");
        put("Hent EKDK","Download EKDK","Hämta EKDK","Hent EKDK");
        put("EKDK-listen er ændret · Tjek NOTAM","EKDK list changed · Check NOTAM","EKDK-listan har ändrats · Kontrollera NOTAM","EKDK-listen er endret · Sjekk NOTAM");
        put("NOTAM • Ny","NOTAM • New","NOTAM • Nytt","NOTAM • Nytt");
        put("EKDK · 24 timer · autorouter","EKDK · 24 hours · autorouter","EKDK · 24 timmar · autorouter","EKDK · 24 timer · autorouter");
        put("NOTAM-tjek stoppet","NOTAM checking stopped","NOTAM-kontroll stoppad","NOTAM-kontroll stoppet");
        put("Opslaget fejlede. Kontrollér adgang, netværk og Naviair.", "Request failed. Check access, network and Naviair.", "Hämtningen misslyckades. Kontrollera åtkomst, nätverk och Naviair.", "Oppslaget mislyktes. Kontroller tilgang, nettverk og Naviair.");
        // The intervals and counts are written out in each slot's own number style rather than
        // taken from a parameter.
        put("Tjek hvert 10. minut i forgrunden. Token bruges kun hos autorouter og fjernes fra sessionen, når du forlader appen. Første 100 FIR-meldinger, næste 24 timer. Ingen lokal filtrering.", "Checks every 10 minutes in the foreground. The token is only used with autorouter and removed from the session when you leave the app. First 100 FIR messages, next 24 hours. No local filtering.", "Kontroll var tionde minut i förgrunden. Token används bara hos autorouter och tas bort ur sessionen när du lämnar appen. Första 100 FIR-meddelandena, kommande 24 timmar. Ingen lokal filtrering.", "Kontroll hvert 10. minutt i forgrunnen. Token brukes bare hos autorouter og fjernes fra økten når du forlater appen. Første 100 FIR-meldinger, neste 24 timer. Ingen lokal filtrering.");
        put("Start","Start","Starta","Start");
        put("Trafik","Traffic","Trafik","Trafikk");
        put("Ingen position","No position","Ingen position","Ingen posisjon");
        put("Data for gamle","Data too old","För gamla data","Dataene er for gamle");
        put(" vist · "," shown · "," visade · "," vist · ");
        put("Trafik stoppet","Traffic stopped","Trafik stoppad","Trafikk stoppet");
        put("Kildens grænse for opslag er nået.", "The source request limit has been reached.", "Källans gräns för förfrågningar har nåtts.", "Kildens grense for forespørsler er nådd.");
        put("Data mangler","Data unavailable","Data saknas","Data mangler");
        put("Trafik · ","Traffic · ","Trafik · ","Trafikk · ");
        put("Vælg GPS eller et fast sted først.", "Select GPS or a fixed location first.", "Välj GPS eller en fast plats först.", "Velg GPS eller et fast sted først.");
        // Ends in a trailing space after 15 km omkring. In a composed text, status() translates
        // this key and whichever place keys and sentence keys follow it one after another.
        put("Kun til jordtest · Ufuldstændig dækning. Tom visning betyder ikke fri luft.\n\n15 km omkring ", "Ground testing only · Incomplete coverage. An empty display does not mean clear airspace.\n\n15 km around ", "Endast marktest · Ofullständig täckning. Tom visning betyder inte fritt luftrum.\n\n15 km runt ", "Kun bakketest · Ufullstendig dekning. Tom visning betyr ikke klart luftrom.\n\n15 km rundt ");
        put("søgestedet","the search location","sökplatsen","søkestedet");
        // Begins with a space and ends with a blank line; both are needed for the match, and the
        // Swedish and Norwegian slots use a space as the thousands separator.
        put(" · højst 1.500 ft trykhøjde eller ukendt højde. Ikke højde over terræn. HEMS-opgaver kan ikke identificeres.\n\n", " · at most 1,500 ft pressure altitude or unknown altitude. Not height above ground. HEMS missions cannot be identified.\n\n", " · högst 1 500 ft tryckhöjd eller okänd höjd. Inte höjd över marken. HEMS-uppdrag kan inte identifieras.\n\n", " · høyst 1 500 ft trykkhøyde eller ukjent høyde. Ikke høyde over terrenget. HEMS-oppdrag kan ikke identifiseres.\n\n");
        put("Udeladt pga. position eller alder · ","Omitted due to position or age · ","Utelämnade på grund av position eller ålder · ","Utelatt på grunn av posisjon eller alder · ");
        // The trailing newline belongs to the key, so t() on the sentence without it returns the
        // Danish text unchanged.
        put("Øjebliksbillede ved åbning.\n","Snapshot when opened.\n","Ögonblicksbild vid öppning.\n","Øyeblikksbilde ved åpning.\n");
        put("Start sender afrundede koordinater til adsb.lol hvert 15. sekund, mens appen er åben. Testeksempel bruger fiktive data.\n", "Start sends rounded coordinates to adsb.lol every 15 seconds while the app is open. The test example uses fictional data.\n", "Start skickar avrundade koordinater till adsb.lol var 15:e sekund medan appen är öppen. Testexemplet använder fiktiva data.\n", "Start sender avrundede koordinater til adsb.lol hvert 15. sekund mens appen er åpen. Testeksemplet bruker fiktive data.\n");
        put("DEMO · Fiktiv helikopter","DEMO · Fictional helicopter","DEMO · Fiktiv helikopter","DEMO · Fiktivt helikopter");
        put("Trafik · ADS-B","Traffic · ADS-B","Trafik · ADS-B","Trafikk · ADS-B");
        put("Stop","Stop","Stoppa","Stopp");
        put("Testeksempel","Test example","Testexempel","Testeksempel");
        put("FIKTIV TRAFIK","FICTIONAL TRAFFIC","FIKTIV TRAFIK","FIKTIV TRAFIKK");
        put(" · BARO · Ufuldstændig"," · BARO · Incomplete"," · BARO · Ofullständig"," · BARO · Ufullstendig");
        put("Kortlag · huskes automatisk","Map layer · saved automatically","Kartlager · sparas automatiskt","Kartlag · lagres automatisk");
        put("Vejkort","Road map","Vägkarta","Veikart");
        // A separate key from the shorter Satellit · 2017 in load1; each translates only its own
        // exact wording.
        put("Satellit · Sentinel-2 fra 2017","Satellite · Sentinel-2 from 2017","Satellit · Sentinel-2 från 2017","Satellitt · Sentinel-2 fra 2017");
        put("Kortlag","Map layer","Kartlager","Kartlag");
        put("Indstillinger","Settings","Inställningar","Innstillinger");
        put("Opdatér","Refresh","Uppdatera","Oppdater");
        put("Vælg GPS eller Søg · Teststeder under Indstillinger", "Select GPS or Search · Test locations in Settings", "Välj GPS eller Sök · Testplatser i Inställningar", "Velg GPS eller Søk · Teststeder i Innstillinger");
        put("Position","Position","Position","Posisjon");
        put("Centrér","Centre","Centrera","Sentrer");
        put("Nærmeste områder","Nearest areas","Närmaste områden","Nærmeste områder");
    }
    /**
     * Second batch of entries, added after load0 and before load2.
     */
    static void load1() {
        put("Valgt: ","Selected: ","Valt: ","Valgt: ");
        put("Satellit · 2017","Satellite · 2017","Satellit · 2017","Satellitt · 2017");
        put(" · huskes automatisk"," · saved automatically"," · sparas automatiskt"," · lagres automatisk");
        // In status(), this key wins over the shorter  · huskes automatisk key above whenever a
        // value in metres precedes it. Example in English: 500 m · huskes automatisk copies 500
        // and then produces  m · saved automatically.
        put(" m · huskes automatisk"," m · saved automatically"," m · sparas automatiskt"," m · lagres automatisk");
        put("Afstandscirkel · huskes automatisk","Distance ring · saved automatically","Avståndscirkel · sparas automatiskt","Avstandssirkel · lagres automatisk");
        // The ‹ arrow is part of this key; plain Tilbage is a different key, defined in load0.
        put("‹ Tilbage","‹ Back","‹ Tillbaka","‹ Tilbake");
        put("Kort og visning","Map and display","Karta och visning","Kart og visning");
        put("Lys · Birkely-papir · dit valg huskes","Light · Birkely paper · choice saved","Ljus · Birkely-papper · valet sparas","Lys · Birkely-papir · valget lagres");
        put("Mørk · Koksgrå · dit valg huskes","Dark · Charcoal · choice saved","Mörk · Kolgrå · valet sparas","Mørk · Koksgrå · valget lagres");
        put("Radar, vejkort eller satellit · dit valg huskes","Radar, road map or satellite · choice saved","Radar, vägkarta eller satellit · valet sparas","Radar, veikart eller satellitt · valget lagres");
        put("Afstandscirkel","Distance ring","Avståndscirkel","Avstandssirkel");
        // The range uses an en dash and is repeated in every slot, so only the surrounding words
        // change.
        put("Vælg 250 m–15 km · dit valg huskes","Choose 250 m–15 km · choice saved","Välj 250 m–15 km · valet sparas","Velg 250 m–15 km · valget lagres");
        put("Lande og zonedata","Countries and zone data","Länder och zondata","Land og sonedata");
        put("Lande","Countries","Länder","Land");
        put("Danmark, Sverige og Norge · Auto / Til / Fra","Denmark, Sweden and Norway · Auto / On / Off","Danmark, Sverige och Norge · Auto / På / Av","Danmark, Sverige og Norge · Auto / På / Av");
        put("Opdatér zonedata","Refresh zone data","Uppdatera zondata","Oppdater sonedata");
        put("Gemmes på enheden · opdateres hver time med internet", "Saved on device · refreshed hourly with internet", "Sparas på enheten · uppdateras varje timme med internet", "Lagres på enheten · oppdateres hver time med internett");
        put("Hentning er allerede i gang","A download is already in progress","En hämtning pågår redan","En nedlasting pågår allerede");
        put("Henter zonedata · se status under Lande", "Downloading zone data · see status under Countries", "Hämtar zondata · se status under Länder", "Henter sonedata · se status under Land");
        put("Officielle kort og kilder","Official maps and sources","Officiella kartor och källor","Offisielle kart og kilder");
        put("Åbn det officielle kort for det ønskede land", "Open the official map for a country", "Öppna den officiella kartan för ett land", "Åpne det offisielle kartet for et land");
        put("Offlinekort og gemte zoner","Offline maps and saved zones","Offlinekartor och sparade zoner","Offlinekart og lagrede soner");
        put("Gem et lokalt vejkort før turen · se datoer og vælg offline", "Save a local road map before the trip · see dates and choose offline", "Spara en lokal vägkarta före resan · se datum och välj offline", "Lagre et lokalt veikart før turen · se datoer og velg offline");
        put("Test og værktøjer","Testing and tools","Test och verktyg","Test og verktøy");
        put("Teststeder","Test locations","Testplatser","Teststeder");
        put("Prøv et fast sted i Danmark, Sverige eller Norge", "Try a fixed location in Denmark, Sweden or Norway", "Prova en fast plats i Danmark, Sverige eller Norge", "Prøv et fast sted i Danmark, Sverige eller Norge");
        put("Start, stop eller se trafikstatus · kun til jordtest", "Start, stop or view traffic status · ground testing only", "Starta, stoppa eller visa trafikstatus · endast marktest", "Start, stopp eller vis trafikkstatus · kun bakketest");
        put("Manuel kontrol og eksisterende EKDK-værktøj", "Manual check and existing EKDK tool", "Manuell kontroll och befintligt EKDK-verktyg", "Manuell kontroll og eksisterende EKDK-verktøy");
        put("Om appen","About the app","Om appen","Om appen");
        put("Hjælp og information","Help and information","Hjälp och information","Hjelp og informasjon");
        put("Betjening, datakilder, licenser og begrænsninger", "Controls, data sources, licences and limitations", "Användning, datakällor, licenser och begränsningar", "Betjening, datakilder, lisenser og begrensninger");
        put("Forstået","Understood","Förstått","Forstått");
        put("Åbn i en browser\n","Open in a browser\n","Öppna i en webbläsare\n","Åpne i en nettleser\n");
        put("Teststeder · aktiverer land til planlægning", "Test locations · enables country for planning", "Testplatser · aktiverar landet för planering", "Teststeder · aktiverer land for planlegging");
        put(" · Fast position uden GPS"," · Fixed position without GPS"," · Fast position utan GPS"," · Fast posisjon uten GPS");
        put("GPS forældet · Venter på ny position", "GPS outdated · Waiting for a new position", "GPS föråldrad · Väntar på ny position", "GPS utdatert · Venter på ny posisjon");
        put("GPS kræver præcis placering · Teststed kan bruges uden", "GPS requires precise location · A test location works without it", "GPS kräver exakt plats · Testplats kan användas utan", "GPS krever nøyaktig posisjon · Teststed kan brukes uten");
        put("Venter på controllerens GPS …","Waiting for controller GPS …","Väntar på fjärrkontrollens GPS …","Venter på kontrollerens GPS …");
        put("GPS utilgængelig · Tjek placering eller vælg Teststed", "GPS unavailable · Check location settings or choose a test location", "GPS otillgänglig · Kontrollera platsinställningar eller välj Testplats", "GPS utilgjengelig · Sjekk posisjonsinnstillinger eller velg Teststed");
        // Keys with format patterns carry the same %-specifiers, in the same order, in every slot,
        // so the translated pattern takes the same arguments. t() must receive the unformatted
        // pattern, because a formatted string no longer equals the key.
        put("GPS · Controller  %.5f, %.5f   ± %.0f m", "GPS · Controller  %.5f, %.5f   ± %.0f m", "GPS · Fjärrkontroll  %.5f, %.5f   ± %.0f m", "GPS · Kontroller  %.5f, %.5f   ± %.0f m");
        // Ends in a space. GEMT  and Gemt  further down differ only in case, and lookups are
        // case-sensitive, so both are needed.
        put("GEMT ","SAVED ","SPARAT ","LAGRET ");
        put(" · IKKE LIVE · gyldighed ikke vurderet"," · NOT LIVE · validity not assessed"," · INTE LIVE · giltighet inte bedömd"," · IKKE SANNTID · gyldighet ikke vurdert");
        put("FEJL · gemt fil kunne ikke læses","ERROR · could not read saved file","FEL · sparad fil kunde inte läsas","FEIL · lagret fil kunne ikke leses");
        put("Zoner gemmes efter vellykket opdatering. De er øjebliksbilleder — IKKE LIVE. Nye restriktioner kan mangle.\n\n", "Zones are saved after a successful refresh. They are snapshots — NOT LIVE. New restrictions may be missing.\n\n", "Zoner sparas efter en lyckad uppdatering. De är ögonblicksbilder — INTE LIVE. Nya restriktioner kan saknas.\n\n", "Soner lagres etter vellykket oppdatering. De er øyeblikksbilder — IKKE SANNTID. Nye restriksjoner kan mangle.\n\n");
        put("\nGemte vejkort: ","\nSaved road maps: ","\nSparade vägkartor: ","\nLagrede veikart: ");
        // The key begins at the slash of /10. In a text such as 3/10 followed by this paragraph,
        // status() copies the 3 and translates the rest as one unit.
        put("/10\nKortene indeholder veje, stier og stednavne. Ingen satellit, bygninger eller vandflader. Kun gemte områder er dækket.\n\n", "/10\nMaps contain roads, paths and place names. No satellite imagery, buildings or water surfaces. Only saved areas are covered.\n\n", "/10\nKartorna innehåller vägar, stigar och ortnamn. Inga satellitbilder, byggnader eller vattenytor. Bara sparade områden täcks.\n\n", "/10\nKartene inneholder veier, stier og stedsnavn. Ingen satellittbilder, bygninger eller vannflater. Bare lagrede områder er dekket.\n\n");
        put("OFFLINE · bruger gemte data","OFFLINE · using saved data","OFFLINE · använder sparade data","OFFLINE · bruker lagrede data");
        put("Internet tilgængeligt","Internet available","Internet tillgängligt","Internett tilgjengelig");
        put("Offlinekort og data","Offline maps and data","Offlinekartor och data","Offlinekart og data");
        put("Gem kortområde","Save map area","Spara kartområde","Lagre kartområde");
        put("Gemte kort","Saved maps","Sparade kartor","Lagrede kart");
        put("Slå offline fra","Turn offline off","Stäng av offlineläge","Slå av offline");
        put("Brug kun offline","Use offline only","Använd endast offline","Bruk bare offline");
        put("Offline valgt · ingen nye netopslag","Offline selected · no new network requests","Offline valt · inga nya nätverksanrop","Offline valgt · ingen nye nettverksoppslag");
        put("Online tilladt","Online allowed","Online tillåtet","Online tillatt");
        put("Kræver internet","Internet required","Kräver internet","Krever internett");
        put("Slå 'Brug kun offline' fra og forbind til internet før hentning.", "Turn off 'Use offline only' and connect to the internet before downloading.", "Stäng av 'Använd endast offline' och anslut till internet före hämtning.", "Slå av 'Bruk bare offline' og koble til internett før nedlasting.");
        put("Henter kort","Downloading map","Hämtar karta","Henter kart");
        put("Vent til den igangværende hentning er færdig.","Wait for the current download to finish.","Vänta tills pågående hämtning är klar.","Vent til den pågående nedlastingen er ferdig.");
        put("Vælg et sted","Choose a location","Välj en plats","Velg et sted");
        put("Brug GPS, Søg eller et teststed, og panorér kortet til det område, du vil gemme.", "Use GPS, Search or a test location, then pan the map to the area you want to save.", "Använd GPS, Sök eller en testplats och panorera kartan till området du vill spara.", "Bruk GPS, Søk eller et teststed, og panorer kartet til området du vil lagre.");
        // The count is part of the key, so this text matches only with the number 10 written
        // exactly as shown.
        put("10 områder gemt","10 areas saved","10 områden sparade","10 områder lagret");
        put("Slet et område under Gemte kort før du gemmer et nyt.", "Delete an area under Saved maps before saving another.", "Radera ett område under Sparade kartor innan du sparar ett nytt.", "Slett et område under Lagrede kart før du lagrer et nytt.");
        put("Gem omkring kortets centrum","Save around map centre","Spara runt kartans mitt","Lagre rundt kartets sentrum");
        // A pattern that starts with two coordinate specifiers and contains a blank line;
        // translate it with t() first and format it afterwards.
        put("%.5f, %.5f\n\nGemmer et kvadrat på 4 × 4 km med veje, stier og stednavne. Området sendes til Overpass / OpenStreetMap. Zoner opdateres særskilt.\nKort kan hentes før turen, men er ikke live.", "%.5f, %.5f\n\nSaves a 4 × 4 km square with roads, paths and place names. The area is sent to Overpass / OpenStreetMap. Zones are refreshed separately.\nMaps can be downloaded before the trip but are not live.", "%.5f, %.5f\n\nSparar en ruta på 4 × 4 km med vägar, stigar och ortnamn. Området skickas till Overpass / OpenStreetMap. Zoner uppdateras separat.\nKartor kan hämtas före resan men är inte live.", "%.5f, %.5f\n\nLagrer et kvadrat på 4 × 4 km med veier, stier og stedsnavn. Området sendes til Overpass / OpenStreetMap. Soner oppdateres separat.\nKart kan hentes før turen, men er ikke sanntidsdata.");
        put("Gem 4 × 4 km","Save 4 × 4 km","Spara 4 × 4 km","Lagre 4 × 4 km");
        // The pattern is identical in three slots, so only English changes the wording.
        put("Område %.3f, %.3f","Area %.3f, %.3f","Område %.3f, %.3f","Område %.3f, %.3f");
        put("Navn på offlinekort","Offline map name","Namn på offlinekarta","Navn på offlinekart");
        put("Hent","Download","Hämta","Hent");
        put("Henter offlinekort …","Downloading offline map …","Hämtar offlinekarta …","Henter offlinekart …");
        put("Offlinekort","Offline map","Offlinekarta","Offlinekart");
        put("Offlinekort gemt","Offline map saved","Offlinekarta sparad","Offlinekart lagret");
        put(" vej-/stistrækninger · "," road/path segments · "," väg-/stigsträckor · "," vei-/stistrekninger · ");
        put("\n\nOpdatér også zonerne for landet. Prøv derefter Brug kun offline før turen.", "\n\nAlso refresh the country's zones. Then try Use offline only before the trip.", "\n\nUppdatera också landets zoner. Prova sedan Använd endast offline före resan.", "\n\nOppdater også sonene for landet. Prøv deretter Bruk bare offline før turen.");
        put("Kort blev ikke gemt","Map was not saved","Kartan sparades inte","Kartet ble ikke lagret");
        put("Hentning, kontrol eller lagring fejlede. Prøv senere med internet. Tidligere gemte kort er bevaret.", "Download, validation or saving failed. Try again later with internet. Previously saved maps are retained.", "Hämtning, kontroll eller lagring misslyckades. Försök senare med internet. Tidigare sparade kartor finns kvar.", "Nedlasting, kontroll eller lagring mislyktes. Prøv senere med internett. Tidligere lagrede kart er bevart.");
        put("Ingen gemte kort","No saved maps","Inga sparade kartor","Ingen lagrede kart");
        put("Gem et område med internet før turen.","Save an area with internet before the trip.","Spara ett område med internet före resan.","Lagre et område med internett før turen.");
        put("Gemte kort · IKKE LIVE","Saved maps · NOT LIVE","Sparade kartor · INTE LIVE","Lagrede kart · IKKE SANNTID");
        put("Gemt ","Saved ","Sparat ","Lagret ");
        // The longest of the IKKE LIVE keys that begin with a space. When the whole text is
        // present, status() uses it instead of the bare  · IKKE LIVE key two entries below.
        put(" · IKKE LIVE\n4 × 4 km · © OpenStreetMap contributors · ODbL 1.0\nVælg Vis for at aktivere offlinevisning. Zoner har deres egne hentetider.", " · NOT LIVE\n4 × 4 km · © OpenStreetMap contributors · ODbL 1.0\nChoose Show offline to enable offline viewing. Zones have their own download times.", " · INTE LIVE\n4 × 4 km · © OpenStreetMap contributors · ODbL 1.0\nVälj Visa offline för att aktivera offlinevisning. Zoner har egna hämtningstider.", " · IKKE SANNTID\n4 × 4 km · © OpenStreetMap contributors · ODbL 1.0\nVelg Vis offline for å aktivere offlinevisning. Soner har egne hentetider.");
        put("Vis offline","Show offline","Visa offline","Vis offline");
        // The shortest such key. status() falls back to it only when none of the longer variants
        // matches at that position.
        put(" · IKKE LIVE"," · NOT LIVE"," · INTE LIVE"," · IKKE SANNTID");
        put("Slet kort","Delete map","Radera karta","Slett kart");
        put("Slet ","Delete ","Radera ","Slett ");
        put("Kun dette offlinekort slettes. Zoner bevares.", "Only this offline map is deleted. Zones are retained.", "Bara denna offlinekarta raderas. Zoner finns kvar.", "Bare dette offlinekartet slettes. Soner beholdes.");
        put("Kunne ikke slette","Could not delete","Kunde inte radera","Kunne ikke slette");
        put("Prøv igen.","Try again.","Försök igen.","Prøv igjen.");
        put("Officielle kort","Official maps","Officiella kartor","Offisielle kart");
        put("Ingen data hentet","No data downloaded","Inga data hämtade","Ingen data hentet");
        put(" · GPS aktiveret"," · GPS enabled"," · GPS aktiverat"," · GPS aktivert");
        put("Skjult","Hidden","Dolt","Skjult");
        put("Lande · ","Countries · ","Länder · ","Land · ");
        put("GPS-land ukendt","GPS country unknown","GPS-land okänt","GPS-land ukjent");
        put("Seneste GPS ","Latest GPS ","Senaste GPS ","Siste GPS ");
        put("Om dækning","About coverage","Om täckning","Om dekning");
        put("Lande og dækning","Countries and coverage","Länder och täckning","Land og dekning");
        // A multi-paragraph help text that t() must receive in full. Any change to the Danish
        // wording, spacing or blank lines needs the same change in this key, or the text stays in
        // Danish.
        put("Auto: vises ved GPS. Til: vises også til planlægning. Fra: skjult, men GPS kan aktivere landet. Valgene huskes.\n\nGPS-land beregnes omtrentligt fra Natural Earth-landgrænser med 5 km sikkerhedsmargin. Begge lande kan tænde ved grænsen. Til havs kan landet være ukendt: vælg Til manuelt. Ved GPS-pause beholdes senest aktiverede lande i sessionen. Søgning ændrer ikke GPS-land.\n\nDK: dronezoner og natur. SE: 8 LFV-lag og geografiske UAS-zoner. NO: Dronesoner dagligt øjebliksbillede.\n\nHøjder, perioder og vilkår skal kontrolleres. Ingen samlet vurdering af flyvetilladelse og ingen ny live-NOTAM-tjeneste.", "Auto: shown with GPS. On: also shown for planning. Off: hidden, but GPS can enable the country. Choices are saved.\n\nGPS country is estimated from Natural Earth borders with a 5 km margin. Both countries may be enabled near a border. At sea the country may be unknown: select On manually. When GPS is paused, the last enabled countries remain active for the session. Searching does not change the GPS country.\n\nDK: drone zones and nature. SE: 8 LFV layers and geographical UAS zones. NO: Dronesoner daily snapshot.\n\nHeights, periods and conditions must be checked. No combined flight authorisation assessment and no new live NOTAM service.", "Auto: visas med GPS. På: visas även för planering. Av: dolt, men GPS kan aktivera landet. Valen sparas.\n\nGPS-land uppskattas från Natural Earth-gränser med 5 km marginal. Båda länderna kan aktiveras nära gränsen. Till havs kan landet vara okänt: välj På manuellt. Vid GPS-paus behålls senast aktiverade länder under sessionen. Sökning ändrar inte GPS-land.\n\nDK: drönarzoner och natur. SE: 8 LFV-lager och geografiska UAS-zoner. NO: Dronesoner daglig ögonblicksbild.\n\nHöjder, perioder och villkor måste kontrolleras. Ingen samlad bedömning av flygtillstånd och ingen ny live-NOTAM-tjänst.", "Auto: vises med GPS. På: vises også for planlegging. Av: skjult, men GPS kan aktivere landet. Valgene lagres.\n\nGPS-land anslås fra Natural Earth-grenser med 5 km margin. Begge land kan aktiveres nær grensen. Til havs kan landet være ukjent: velg På manuelt. Ved GPS-pause beholdes sist aktiverte land i økten. Søk endrer ikke GPS-land.\n\nDK: dronesoner og natur. SE: 8 LFV-lag og geografiske UAS-soner. NO: Dronesoner daglig øyeblikksbilde.\n\nHøyder, perioder og vilkår må kontrolleres. Ingen samlet vurdering av flytillatelse og ingen ny sanntids-NOTAM-tjeneste.");
        put("Auto · GPS tænder landet","Auto · GPS enables the country","Auto · GPS aktiverar landet","Auto · GPS aktiverer landet");
        put("Til · også til planlægning","On · also for planning","På · även för planering","På · også for planlegging");
        put("Fra · GPS kan stadig tænde","Off · GPS can still enable it","Av · GPS kan ändå aktivera","Av · GPS kan fortsatt aktivere");
        put("GPS-land fejler · vælg manuelt","GPS country failed · choose manually","GPS-land misslyckades · välj manuellt","GPS-land feilet · velg manuelt");
        // Henter here and henter in load2 differ only in case; both are needed because lookups are
        // case-sensitive.
        put("Henter","Downloading","Hämtar","Henter");
        put("FEJL","ERROR","FEL","FEIL");
        put("ingen data","no data","inga data","ingen data");
        put("gammelt snapshot","old snapshot","gammal ögonblicksbild","gammelt øyeblikksbilde");
        put("Ingen lande aktive","No countries active","Inga länder aktiva","Ingen land aktive");
        put("OFFLINE · ","OFFLINE · ","OFFLINE · ","OFFLINE · ");
        // In status(), OFFLINE ·  followed directly by IKKE LIVE ·  is caught first by the longer
        // combined key in load2, so these two shorter keys apply only when the pieces appear
        // apart.
        put("IKKE LIVE · ","NOT LIVE · ","INTE LIVE · ","IKKE SANNTID · ");
        put(" flader · "," areas · "," ytor · "," flater · ");
    }
    /**
     * Third and last batch of entries. It includes the labels that sourceInfo() looks up and the
     * names of languages and countries.
     */
    static void load2() {
        put("Adgangstoken","Access token","Åtkomsttoken","Tilgangstoken");
        put(" · GPS sat på pause"," · GPS paused"," · GPS pausad"," · GPS satt på pause");
        put("IKKE GEMT · ","NOT SAVED · ","INTE SPARAT · ","IKKE LAGRET · ");
        put("FEJL · ","ERROR · ","FEL · ","FEIL · ");
        put("viser gamle data fra ","showing old data from ","visar gamla data från ","viser gamle data fra ");
        put("I området","Inside area","I området","I området");
        // status() on an already formatted text such as ca. 2.5 km matches only this key, because
        // the pattern key below contains a specifier that never appears in formatted output.
        // English gives approx. 2.5 km, and the rest is copied unchanged.
        put("ca. ","approx. ","ca ","ca. ");
        // Usable only through t() before formatting; Swedish drops the full stop after ca in both
        // this key and the one above.
        put("ca. %.1f km","approx. %.1f km","ca %.1f km","ca. %.1f km");
        put(" inden for "," within "," inom "," innenfor ");
        put(" m · Nærmeste"," m · Nearest"," m · Närmast"," m · Nærmest");
        put("Vælg GPS, Søg eller Indstillinger → Teststeder.", "Select GPS, Search or Settings → Test locations.", "Välj GPS, Sök eller Inställningar → Testplatser.", "Velg GPS, Søk eller Innstillinger → Teststeder.");
        put("Vælg land under Indstillinger, og tryk Opdatér.", "Select a country in Settings, then tap Refresh.", "Välj land i Inställningar och tryck Uppdatera.", "Velg land i Innstillinger og trykk Oppdater.");
        put("Ingen gemte kort her · © OpenStreetMap contributors", "No saved maps here · © OpenStreetMap contributors", "Inga sparade kartor här · © OpenStreetMap contributors", "Ingen lagrede kart her · © OpenStreetMap contributors");
        put("Ældste kort ","Oldest map ","Äldsta karta ","Eldste kart ");
        put("Delvist · ældste ","Partial · oldest ","Delvis · äldsta ","Delvis · eldste ");
        put("INTET GEMT KORT HER","NO SAVED MAP HERE","INGEN SPARAD KARTA HÄR","INGET LAGRET KART HER");
        put("Uden for gemt område: kort mangler", "Outside saved area: map unavailable", "Utanför sparat område: karta saknas", "Utenfor lagret område: kart mangler");
        put("Ingen offlinekort her · kun zoner kan vises", "No offline map here · only zones can be shown", "Ingen offlinekarta här · bara zoner kan visas", "Ingen offlinekart her · bare soner kan vises");
        put("Vælg GPS eller Teststed i oversigten", "Select GPS or a test location in the overview", "Välj GPS eller Testplats i översikten", "Velg GPS eller Teststed i oversikten");
        put(" · Punkt udenfor"," · Point outside view"," · Punkt utanför vyn"," · Punkt utenfor visningen");
        put(" · Fri visning"," · Free view"," · Fri vy"," · Fri visning");
        // Longer than OFFLINE ·  and IKKE LIVE ·  together as separate keys would be, so status()
        // translates this combined prefix as one unit.
        put("OFFLINE · IKKE LIVE · ","OFFLINE · NOT LIVE · ","OFFLINE · INTE LIVE · ","OFFLINE · IKKE SANNTID · ");
        put(" · Kort mangler"," · Map unavailable"," · Karta saknas"," · Kart mangler");
        put(" · Henter kort"," · Downloading map"," · Hämtar karta"," · Henter kart");
        // The surrounding separators make this a longer key than  · IKKE LIVE, so text that
        // continues with a dot separator takes this version.
        put(" · IKKE LIVE · "," · NOT LIVE · "," · INTE LIVE · "," · IKKE SANNTID · ");
        put(" · EKDK ændret"," · EKDK changed"," · EKDK ändrat"," · EKDK endret");
        put(" · Ingen zonedata"," · No zone data"," · Inga zondata"," · Ingen sonedata");
        put("Opdatering","Updating","Uppdatering","Oppdatering");
        put(" · Gamle data"," · Old data"," · Gamla data"," · Gamle data");
        // A heading line, a second line and a blank line, all in one key. Its first line is
        // uppercase, so it differs from any sentence-case wording elsewhere.
        put("CERTIFIKAT OG FLYVEHØJDE\nTilladelse: ikke afgjort\n\n", "CERTIFICATE AND FLIGHT HEIGHT\nPermission: not determined\n\n", "DRÖNARKORT OCH FLYGHÖJD\nTillstånd: inte avgjort\n\n", "KOMPETANSEBEVIS OG FLYHØYDE\nTillatelse: ikke avgjort\n\n");
        put("A1, A2 og A3: Kontrollér landets lokale zonevilkår og krav til dronen. Danske A2-undtagelser ved flyvepladser må ikke bruges her. Se kildeteksten ovenfor og det officielle kort.\n\nHøjde: ikke beregnet. Appen har ikke verificeret lokale højder eller tilladelser.", "A1, A2 and A3: Check the country's local zone conditions and aircraft requirements. Danish A2 exceptions near aerodromes must not be used here. See the source text above and the official map.\n\nHeight: not calculated. The app has not verified local heights or permissions.", "A1, A2 och A3: Kontrollera landets lokala zonvillkor och krav på drönaren. Danska A2-undantag vid flygplatser får inte användas här. Se källtexten ovan och den officiella kartan.\n\nHöjd: inte beräknad. Appen har inte verifierat lokala höjder eller tillstånd.", "A1, A2 og A3: Kontroller landets lokale sonevilkår og krav til dronen. Danske A2-unntak ved flyplasser må ikke brukes her. Se kildeteksten ovenfor og det offisielle kartet.\n\nHøyde: ikke beregnet. Appen har ikke verifisert lokale høyder eller tillatelser.");
        put("A1/A3-certifikat: giver ikke i sig selv adgang til en restriktionszone.\n\nA2-certifikat: kan give særlige undtagelser ved visse flyvepladser. Den konkrete zone, afstand til banen og øvrige betingelser skal være opfyldt.\n\n", "A1/A3 certificate: does not itself grant access to a restricted zone.\n\nA2 certificate: may provide specific exceptions near certain aerodromes. The particular zone, distance to the runway and other conditions must be satisfied.\n\n", "A1/A3-drönarkort: ger inte i sig tillträde till en restriktionszon.\n\nA2-drönarkort: kan ge särskilda undantag vid vissa flygplatser. Den aktuella zonen, avståndet till banan och övriga villkor måste vara uppfyllda.\n\n", "A1/A3-kompetansebevis: gir ikke i seg selv adgang til en restriksjonssone.\n\nA2-kompetansebevis: kan gi særlige unntak ved visse flyplasser. Den aktuelle sonen, avstanden til banen og øvrige vilkår må være oppfylt.\n\n");
        put("KILDENS UNDTAGELSE\n","SOURCE EXCEPTION (ORIGINAL TEXT)\n","KÄLLANS UNDANTAG (ORIGINALTEXT)\n","KILDENS UNNTAK (ORIGINALTEKST)\n");
        put("Ingen undtagelsestekst i de gemte data. Opdatér zonerne eller kontrollér det officielle kort.", "No exception text in the saved data. Refresh the zones or check the official map.", "Ingen undantagstext i sparade data. Uppdatera zonerna eller kontrollera den officiella kartan.", "Ingen unntakstekst i lagrede data. Oppdater sonene eller kontroller det offisielle kartet.");
        put("Banekote fra kilden: ","Runway elevation from source: ","Banans höjd enligt källan: ","Banehøyde fra kilden: ");
        put(" m — skal verificeres"," m — must be verified"," m — måste verifieras"," m — må verifiseres");
        // Begins with a single newline and holds several paragraphs; t() must receive the whole
        // text, newline included.
        put("\nHØJDE: IKKE AUTOMATISK BEREGNET\nVi mangler verificeret terrænhøjde og den gældende grænse for flyvestedet. Rå GPS-højde bruges ikke. Afstanden øverst er til zonens kant, ikke til landingsbanen.\n\nA1, A2 og A3 er underkategorier; certifikaterne er A1/A3 og A2. Dronens klasse og flyvningen har også betydning. Kontrollér alle overlappende zoner, gyldighed og eventuelle tilladelser. Kildeteksten er et øjebliksbillede og kan være forældet.", "\nHEIGHT: NOT CALCULATED AUTOMATICALLY\nVerified ground elevation and the applicable limit at the flight location are missing. Raw GPS altitude is not used. The distance above is to the zone edge, not the runway.\n\nA1, A2 and A3 are subcategories; the certificates are A1/A3 and A2. Aircraft class and the operation also matter. Check all overlapping zones, validity and any permissions. Source text is a snapshot and may be outdated.", "\nHÖJD: INTE AUTOMATISKT BERÄKNAD\nVerifierad markhöjd och gällande gräns på platsen där du ska flyga saknas. Rå GPS-höjd används inte. Avståndet ovan gäller zonkanten, inte landningsbanan.\n\nA1, A2 och A3 är underkategorier; drönarkorten är A1/A3 och A2. Drönarens klass och flygningen spelar också roll. Kontrollera alla överlappande zoner, giltighet och eventuella tillstånd. Källtexten är en ögonblicksbild och kan vara föråldrad.", "\nHØYDE: IKKE AUTOMATISK BEREGNET\nVerifisert terrenghøyde og gjeldende grense ved flystedet mangler. Rå GPS-høyde brukes ikke. Avstanden ovenfor er til sonekanten, ikke landingsbanen.\n\nA1, A2 og A3 er underkategorier; kompetansebevisene er A1/A3 og A2. Dronens klasse og flygingen har også betydning. Kontroller alle overlappende soner, gyldighet og eventuelle tillatelser. Kildeteksten er et øyeblikksbilde og kan være utdatert.");
        put("Ingen positiv højde over dette terrænpunkt efter de indtastede tal. Dette er ikke en flyvetilladelse.", "No positive height above this ground point using the entered values. This is not flight permission.", "Ingen positiv höjd över denna markpunkt med angivna värden. Detta är inget flygtillstånd.", "Ingen positiv høyde over dette terrengpunktet med de angitte verdiene. Dette er ingen flytillatelse.");
        // Takes two %.2f arguments in every slot. Both are filled from the caller's values in the
        // same order, whatever the language.
        put("Beregnet ved dette terrænpunkt: %.2f m over terræn.\n\nBanekote + valgt grænse − terrænhøjde = %.2f m. Visningen er begrænset til 120 m for dette almindelige planlægningseksempel.\n\nIkke en godkendt maksimal flyvehøjde: lavere zonegrænser og andre vilkår kan gælde. Kontrollér terræn og samtlige begrænsninger langs hele flyvningen. Resultatet er ikke en RTH-indstilling.", "Calculated at this ground point: %.2f m above ground.\n\nRunway elevation + selected limit − ground elevation = %.2f m. The display is capped at 120 m for this ordinary planning example.\n\nNot an approved maximum flight height: lower zone limits and other conditions may apply. Check terrain and all restrictions along the whole flight. The result is not an RTH setting.", "Beräknat vid denna markpunkt: %.2f m över marken.\n\nBanans höjd + vald gräns − markhöjd = %.2f m. Visningen begränsas till 120 m för detta vanliga planeringsexempel.\n\nIngen godkänd maximal flyghöjd: lägre zongränser och andra villkor kan gälla. Kontrollera terräng och alla begränsningar längs hela flygningen. Resultatet är ingen RTH-inställning.", "Beregnet ved dette terrengpunktet: %.2f m over terrenget.\n\nBanehøyde + valgt grense − terrenghøyde = %.2f m. Visningen er begrenset til 120 m for dette vanlige planleggingseksemplet.\n\nIkke en godkjent maksimal flyhøyde: lavere sonegrenser og andre vilkår kan gjelde. Kontroller terreng og alle begrensninger langs hele flygingen. Resultatet er ingen RTH-innstilling.");
        put("Danmark","Denmark","Danmark","Danmark");
        put("Sverige","Sweden","Sverige","Sverige");
        put("Norge","Norway","Norge","Norge");
        // Til and Fra are the short On and Off choices; sv and nb share På and Av.
        put("Til","On","På","På");
        put("Fra","Off","Av","Av");
        // Ends mid-sentence after Viser and a space. In a longer text, status() translates this
        // key, then the  af  fragment below and any counts copied between them.
        put("Kun EKDK · Tjek også lokale NOTAM hos Naviair.\nViser ", "EKDK only · Also check local NOTAM with Naviair.\nShowing ", "Endast EKDK · Kontrollera också lokala NOTAM hos Naviair.\nVisar ", "Bare EKDK · Sjekk også lokale NOTAM hos Naviair.\nViser ");
        put(" af "," of "," av "," av ");
        put("Tilladelse kræves","Permission required","Tillstånd krävs","Tillatelse kreves");
        put("Forbud","Prohibited","Förbud","Forbud");
        // This key and the next four are the labels sourceInfo() looks up. Their leading newlines
        // are removed there with trim() or substring(1), so changing the newlines here changes
        // that method's output.
        put("\n\nHøjde (kildens værdier):\n", "\n\nHeight (source values):\n", "\n\nHöjd (källans värden):\n", "\n\nHøyde (kildens verdier):\n");
        put("\nHøjder uden enhed: ft AMSL. GND/SFC: terræn. FL: flyveniveau.","\nHeights without units: ft AMSL. GND/SFC: ground. FL: flight level.","\nHöjder utan enhet: ft AMSL. GND/SFC: mark. FL: flygnivå.","\nHøyder uten enhet: ft AMSL. GND/SFC: terreng. FL: flygenivå.");
        // Matched by sourceInfo() only when a line equals the Danish text exactly. Only the
        // Swedish slot changes the wording, turning Kilde into Källa.
        put("Kilde: Luftfartstilsynet / dronesoner.no · NLOD 2.0","Source: Luftfartstilsynet / dronesoner.no · NLOD 2.0","Källa: Luftfartstilsynet / dronesoner.no · NLOD 2.0","Kilde: Luftfartstilsynet / dronesoner.no · NLOD 2.0");
        // Every slot must keep exactly one leading newline, because sourceInfo() strips the first
        // character of the translation before appending the date.
        put("\nUdgivet: ","\nIssued: ","\nPublicerat: ","\nUtgitt: ");
        put("\nDatasæt gyldigt til: ","\nDataset valid until: ","\nDatamängd giltig till: ","\nDatasett gyldig til: ");
        put("Helikopter","Helicopter","Helikopter","Helikopter");
        put("Luftfartøj","Aircraft","Luftfartyg","Luftfartøy");
        put("Højde ukendt","Altitude unknown","Okänd höjd","Ukjent høyde");
        // The longest help text. It is matched whole, so even a change to punctuation or spacing
        // in the Danish key leaves other languages showing Danish.
        put("Kun til test på jorden. Brug ikke appen til at afgøre, om du må flyve.\n\nGPS viser controlleren, ikke dronen. Teststeder er faste eksempler. Træk med én finger og zoom med to. Centrér gendanner udsnittet. Cirklen og afstandene følger altid GPS eller teststedet. Nord er opad. Tryk på en zone for at markere den. Tryk på listen for at se hele zonen. Oplysningerne åbner automatisk. Luk bevarer markeringen. Centrér går tilbage til udgangspunktet.\n\nAktive landes zoner hentes ved start, automatisk hver time i forgrunden og ved Opdatér. DK: Trafikstyrelsen. SE: LFV / Transportstyrelsen (CC BY 4.0). NO: Luftfartstilsynet / dronesoner.no (NLOD 2.0). Landgrænser: Natural Earth (public domain). Geometri og tekst tilpasses til visning. Landvalg og kortlag gemmes på enheden. Hentetid er ikke dataenes udgivelsestid. Zoner vises som flader; svenske UAS-cirkler tegnes som polygoner. Perioder, højde og tilladelser vurderes ikke. NOTAM kan tjekkes med autorouter i forgrunden. Trafik er ufuldstændig. Ingen baggrundsalarmer. Tjek officielle kilder. Offlinekort: forenklede OSM-veje, stier og stednavne for gemte områder. Ingen satellitdownload. Gemte zoner er øjebliksbilleder, ikke live. Nye restriktioner kan mangle. Kortdata: © OpenStreetMap contributors · ODbL 1.0.\n\nKortområdet og din IP-adresse deles med den valgte korttjeneste. Satellitlaget viser historiske billeder. EOxCloudless © EOX IT Services GmbH, modified Copernicus Sentinel data 2017 · CC BY 4.0. GPS stopper, når du forlader appen.", "For ground testing only. Do not use the app to decide whether you may fly.\n\nGPS shows the controller, not the drone. Test locations are fixed examples. Drag with one finger and zoom with two. Centre restores the view. The ring and distances always refer to GPS or the test location. North is up. Tap a zone to highlight it. Tap a list item to show the whole zone. Information opens automatically. Close keeps the selection. Centre returns to the starting point.\n\nActive countries' zones are downloaded at startup, hourly in the foreground and on Refresh. DK: Trafikstyrelsen. SE: LFV / Transportstyrelsen (CC BY 4.0). NO: Luftfartstilsynet / dronesoner.no (NLOD 2.0). Borders: Natural Earth (public domain). Geometry and text are adapted for display. Country choices and map layer are saved on the device. Download time is not the data publication time. Zones are shown as areas; Swedish UAS circles are drawn as polygons. Periods, heights and permissions are not assessed. NOTAM can be checked with autorouter in the foreground. Traffic is incomplete. No background alerts. Check official sources. Offline maps: simplified OSM roads, paths and place names for saved areas. No satellite download. Saved zones are snapshots, not live. New restrictions may be missing. Map data: © OpenStreetMap contributors · ODbL 1.0.\n\nThe map area and your IP address are shared with the selected map service. Satellite imagery is historical. EOxCloudless © EOX IT Services GmbH, modified Copernicus Sentinel data 2017 · CC BY 4.0. GPS stops when you leave the app.", "Endast för marktest. Använd inte appen för att avgöra om du får flyga.\n\nGPS visar fjärrkontrollen, inte drönaren. Testplatser är fasta exempel. Dra med ett finger och zooma med två. Centrera återställer vyn. Cirkeln och avstånden utgår alltid från GPS eller testplatsen. Norr är uppåt. Tryck på en zon för att markera den. Tryck i listan för att visa hela zonen. Informationen öppnas automatiskt. Stäng behåller markeringen. Centrera återgår till utgångspunkten.\n\nAktiva länders zoner hämtas vid start, varje timme i förgrunden och vid Uppdatera. DK: Trafikstyrelsen. SE: LFV / Transportstyrelsen (CC BY 4.0). NO: Luftfartstilsynet / dronesoner.no (NLOD 2.0). Landgränser: Natural Earth (public domain). Geometri och text anpassas för visning. Landval och kartlager sparas på enheten. Hämtningstid är inte publiceringstid. Zoner visas som ytor; svenska UAS-cirklar ritas som polygoner. Perioder, höjder och tillstånd bedöms inte. NOTAM kan kontrolleras med autorouter i förgrunden. Trafik är ofullständig. Inga bakgrundsvarningar. Kontrollera officiella källor. Offlinekartor: förenklade OSM-vägar, stigar och ortnamn för sparade områden. Ingen satellithämtning. Sparade zoner är ögonblicksbilder, inte live. Nya restriktioner kan saknas. Kartdata: © OpenStreetMap contributors · ODbL 1.0.\n\nKartområdet och din IP-adress delas med vald karttjänst. Satellitlagret visar historiska bilder. EOxCloudless © EOX IT Services GmbH, modified Copernicus Sentinel data 2017 · CC BY 4.0. GPS stoppas när du lämnar appen.", "Kun for bakketest. Ikke bruk appen til å avgjøre om du kan fly.\n\nGPS viser kontrolleren, ikke dronen. Teststeder er faste eksempler. Dra med én finger og zoom med to. Sentrer gjenoppretter utsnittet. Sirkelen og avstandene følger alltid GPS eller teststedet. Nord er opp. Trykk på en sone for å markere den. Trykk i listen for å vise hele sonen. Informasjonen åpnes automatisk. Lukk beholder markeringen. Sentrer går tilbake til utgangspunktet.\n\nAktive lands soner hentes ved start, hver time i forgrunnen og ved Oppdater. DK: Trafikstyrelsen. SE: LFV / Transportstyrelsen (CC BY 4.0). NO: Luftfartstilsynet / dronesoner.no (NLOD 2.0). Landegrenser: Natural Earth (public domain). Geometri og tekst tilpasses visningen. Landvalg og kartlag lagres på enheten. Hentetid er ikke publiseringstid. Soner vises som flater; svenske UAS-sirkler tegnes som polygoner. Perioder, høyder og tillatelser vurderes ikke. NOTAM kan sjekkes med autorouter i forgrunnen. Trafikk er ufullstendig. Ingen bakgrunnsvarsler. Sjekk offisielle kilder. Offlinekart: forenklede OSM-veier, stier og stedsnavn for lagrede områder. Ingen satellittnedlasting. Lagrede soner er øyeblikksbilder, ikke sanntid. Nye restriksjoner kan mangle. Kartdata: © OpenStreetMap contributors · ODbL 1.0.\n\nKartområdet og IP-adressen din deles med valgt karttjeneste. Satellittlaget viser historiske bilder. EOxCloudless © EOX IT Services GmbH, modified Copernicus Sentinel data 2017 · CC BY 4.0. GPS stopper når du forlater appen.");
        put("ukendt","unknown","okänt","ukjent");
        put("teststedets","the test location's","testplatsens","teststedets");
        put("controllerens","the controller's","fjärrkontrollens","kontrollerens");
        put("teststedet","the test location","testplatsen","teststedet");
        put("controlleren","the controller","fjärrkontrollen","kontrolleren");
        put("henter","downloading","hämtar","henter");
        put("snapshot","snapshot","ögonblicksbild","øyeblikksbilde");
        put("Naturområde","Nature area","Naturområde","Naturområde");
        put("Flyvesikring","Airspace safety","Flygsäkerhet","Flysikkerhet");
        put("Sikringszone","Security zone","Säkerhetszon","Sikringssone");
        put("Opmærksomhed","Attention","Observera","Vær oppmerksom");
        put("Anden zone","Other zone","Annan zon","Annen sone");
        // The English slot drops the bilingual prefix that the Danish, Swedish and Norwegian texts
        // keep.
        put("Sprog / Language","Language","Språk / Language","Språk / Language");
        put("Valgt sprog huskes på enheden","Your language choice is saved on this device","Språkvalet sparas på enheten","Språkvalget lagres på enheten");
        put("Vælg sprog","Choose language","Välj språk","Velg språk");
        put("Controllerens sprog er foreslået. Du kan ændre valget senere i Indstillinger.","The controller's language is suggested. You can change it later in Settings.","Fjärrkontrollens språk föreslås. Du kan ändra valet senare i Inställningar.","Kontrollerens språk er foreslått. Du kan endre valget senere i Innstillinger.");
        put("Fortsæt","Continue","Fortsätt","Fortsett");
        put("Kildetekst · originalsprog","Source text · original language","Källtext · originalspråk","Kildetekst · originalspråk");
        // Dansk is also the first entry of NAMES, so t() applied to that name yields the current
        // language's word for Danish.
        put("Dansk","Danish","Danska","Dansk");
        put("Svensk / engelsk","Swedish / English","Svenska / engelska","Svensk / engelsk");
        put("Norsk / engelsk","Norwegian / English","Norska / engelska","Norsk / engelsk");
        // The last entry. Like every other key, it is looked up only by exact Danish text.
        put("Kildens felter (originale navne)","Source fields (original names)","Källans fält (ursprungliga namn)","Kildens felt (opprinnelige navn)");
    }
}

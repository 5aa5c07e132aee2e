/*
 * Builds an area's explanation text from the rules stored by Zones.read and checks a user's height
 * sum. result parses three inputs through number, range-checks them in height and formats the
 * outcome.
 */
package dk.sydato.droneguard.alpha;

/** Pure zone text and user height calculations. */
class ZoneRules {
    static String text(Zones.Area a){
        String t=L.t("CERTIFIKAT OG FLYVEHØJDE\nTilladelse: ikke afgjort\n\n");
        // Areas outside DK get only generic guidance, and none of their rule fields are shown.
        if(!"DK".equals(a.country))return t+L.t("A1, A2 og A3: Kontrollér landets lokale zonevilkår og krav til dronen. Danske A2-undtagelser ved flyvepladser må ikke bruges her. Se kildeteksten ovenfor og det officielle kort.\n\nHøjde: ikke beregnet. Appen har ikke verificeret lokale højder eller tilladelser.");
        t+=L.t("A1/A3-certifikat: giver ikke i sig selv adgang til en restriktionszone.\n\nA2-certifikat: kan give særlige undtagelser ved visse flyvepladser. Den konkrete zone, afstand til banen og øvrige betingelser skal være opfyldt.\n\n");
        String u=a.rules.get("undtagelsesText");
        t+=L.t("KILDENS UNDTAGELSE\n")+(u==null||u.trim().isEmpty()?L.t("Ingen undtagelsestekst i de gemte data. Opdatér zonerne eller kontrollér det officielle kort."):u)+"\n\n";
        String e=a.rules.get("Elevation_meter");
        t+=L.t("Banekote fra kilden: ")+(e==null?L.t("ikke oplyst"):e+L.t(" m \u2014 skal verificeres"))+"\n";
        t+=L.t("Kildens felter (originale navne)")+"\n";
        String[]fields={"ICAO","Version","Aktiv","datoTidSTART","datoTidSLUT"};
        // Fields appear in this fixed order, and missing or blank ones are left out.
        for(String f:fields){String v=a.rules.get(f);if(v!=null&&!v.trim().isEmpty())t+=f+": "+v+"\n";}
        return t+L.t("\nHØJDE: IKKE AUTOMATISK BEREGNET\nVi mangler verificeret terrænhøjde og den gældende grænse for flyvestedet. Rå GPS-højde bruges ikke. Afstanden øverst er til zonens kant, ikke til landingsbanen.\n\nA1, A2 og A3 er underkategorier; certifikaterne er A1/A3 og A2. Dronens klasse og flyvningen har også betydning. Kontrollér alle overlappende zoner, gyldighed og eventuelle tilladelser. Kildeteksten er et øjebliksbillede og kan være forældet.");
    }
    /**
     * Accepts an optional sign, digits and an optional decimal part with a dot or comma, so " 12,5
     * " gives 12.5. null, "1e3", ".5" and "5." throw IllegalArgumentException.
     */
    static double number(String text){if(text==null||!text.trim().matches("[+-]?[0-9]+([.,][0-9]+)?"))throw new IllegalArgumentException();double value=Double.parseDouble(text.trim().replace(',','.'));if(!Double.isFinite(value))throw new IllegalArgumentException();return value;}
    /**
     * Runway and terrain must lie within -500..9000 and the limit must be above 0 and at most 120.
     * For example, runway 10, limit 40 and terrain 25 give 25.
     */
    static double height(String runway,String terrain,String limit){double runwayHeight=number(runway),terrainHeight=number(terrain),permittedHeight=number(limit);if(runwayHeight<-500||runwayHeight>9000||terrainHeight<-500||terrainHeight>9000||permittedHeight<=0||permittedHeight>120)throw new IllegalArgumentException();return runwayHeight+permittedHeight-terrainHeight;}
    /**
     * The first figure is capped at 120 and floored to two decimals, and the second is the raw
     * value. Runway 100, limit 120 and terrain 0 show 120.00 and 220.00.
     */
    static String result(String runway,String terrain,String limit){double value=height(runway,terrain,limit);if(value<=0)return L.t("Ingen positiv højde over dette terrænpunkt efter de indtastede tal. Dette er ikke en flyvetilladelse.");return String.format(L.locale(),L.t("Beregnet ved dette terrænpunkt: %.2f m over terræn.\n\nBanekote + valgt grænse \u2212 terrænhøjde = %.2f m. Visningen er begrænset til 120 m for dette almindelige planlægningseksempel.\n\nIkke en godkendt maksimal flyvehøjde: lavere zonegrænser og andre vilkår kan gælde. Kontrollér terræn og samtlige begrænsninger langs hele flyvningen. Resultatet er ikke en RTH-indstilling."),Math.floor(Math.min(120,value)*100)/100.0,value);}
}

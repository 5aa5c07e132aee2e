/*
 * Reads drone-zone GeoJSON for a given country code into Zones.Area objects. read checks the
 * collection, then for each feature builds rings through geometry and polygon. It assembles a
 * title, colour and info text from one of two property layouts, using text to flatten nested JSON
 * values. Any malformed feature aborts the whole read with an exception.
 */
package dk.sydato.droneguard.alpha;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class Foreign {
    /**
     * issued and expires stay empty when the collection has no metadata.
     */
    static class Data { List<Zones.Area> areas = new ArrayList<>(); String issued = "", expires = ""; }
    static String text(Object value) {
        // For arrays, the first object tagged sv-SE or nb-NO supplies the text outright. Otherwise
        // the non-empty texts of all elements are joined with newlines.
        if (value == null || value == JSONObject.NULL) return ""; if (value instanceof JSONArray) { JSONArray a=(JSONArray)value; StringBuilder sb=new StringBuilder(); for(int i=0;i<a.length();i++){ JSONObject o=a.optJSONObject(i); if(o!=null&&("sv-SE".equals(o.optString("lang"))||"nb-NO".equals(o.optString("lang"))))return o.optString("text"); } for(int i=0;i<a.length();i++){ String t=text(a.opt(i)); if(!t.isEmpty()) sb.append(sb.length()>0?"\n":"").append(t);} return sb.toString(); }
        // Objects use their own text field when they have one, and otherwise give one "key: value"
        // line per non-empty member.
        if (value instanceof JSONObject) { JSONObject o=(JSONObject)value; if(o.has("text"))return o.optString("text"); StringBuilder b=new StringBuilder(); for(Iterator<String>it=o.keys();it.hasNext();){String k=it.next(), t=text(o.opt(k)); if(!t.isEmpty())b.append(k).append(": ").append(t).append("\n");} return b.toString().trim(); }
        return value.toString();
    }
    /**
     * Returns each ring as a flat lon,lat array. A ring needs at least four in-range positions,
     * and its last position must equal its first, so a triangle closes with four points.
     */
    static double[][] polygon(JSONArray cs) throws Exception {
        if(cs.length()==0)throw new Exception("Empty polygon"); double[][] rings=new double[cs.length()][]; for(int ri=0;ri<cs.length();ri++){JSONArray ring=cs.getJSONArray(ri);if(ring.length()<4)throw new Exception("Ring");rings[ri]=new double[ring.length()*2];for(int i=0;i<ring.length();i++){JSONArray p=ring.getJSONArray(i);rings[ri][i*2]=p.getDouble(0);rings[ri][i*2+1]=p.getDouble(1);if(!Double.isFinite(rings[ri][i*2])||!Double.isFinite(rings[ri][i*2+1])||Math.abs(rings[ri][i*2])>180||Math.abs(rings[ri][i*2+1])>90)throw new Exception("Coordinates");}if(rings[ri][0]!=rings[ri][rings[ri].length-2]||rings[ri][1]!=rings[ri][rings[ri].length-1])throw new Exception("Open ring");} return rings;
    }
    static void geometry(JSONObject g, Zones.Area a) throws Exception {
        // A point with a circular extent is approximated by a closed 96-point ring.
        String type=g.getString("type"); JSONArray c=g.getJSONArray("coordinates"); if(type.equals("Polygon")) a.polys.add(polygon(c)); else if(type.equals("MultiPolygon")){ for(int i=0;i<c.length();i++)a.polys.add(polygon(c.getJSONArray(i))); } else if(type.equals("Point")){ JSONObject ext=g.getJSONObject("extent"); if(!"Circle".equals(ext.getString("subType")))throw new Exception("Extent"); double r=ext.getDouble("radius"), lon=c.getDouble(0), lat=c.getDouble(1); if(!(r>0&&r<1000000&&Math.abs(lon)<=180&&Math.abs(lat)<90))throw new Exception("Circle"); double[] p=new double[194]; double d=r/6371008.8, la=Math.toRadians(lat), lo=Math.toRadians(lon); for(int i=0;i<96;i++){ double b=2*Math.PI*i/96, pl=Math.asin(Math.sin(la)*Math.cos(d)+Math.cos(la)*Math.sin(d)*Math.cos(b)), pg=lo+Math.atan2(Math.sin(b)*Math.sin(d)*Math.cos(la),Math.cos(d)-Math.sin(la)*Math.sin(pl)); p[i*2]=Math.toDegrees(pg); p[i*2+1]=Math.toDegrees(pl);} p[192]=p[0]; p[193]=p[1]; a.polys.add(new double[][]{p}); } else throw new Exception("Unsupported geometry");
        // A MultiPolygon with no members leaves polys empty, and it is refused here.
        if(a.polys.isEmpty())throw new Exception("Missing geometry");
    }
    static Data read(String s, String c, boolean uasFormat) throws Exception {
        // A totalFeatures count that differs from the length of the features array means not every
        // feature arrived, so the read fails instead of showing only some zones.
        JSONObject o=new JSONObject(s); if(!"FeatureCollection".equals(o.getString("type")))throw new Exception("Format"); Data d=new Data(); JSONObject m=o.optJSONObject("metadata"); if(m!=null){d.issued=m.optString("issued"); d.expires=m.optString("validTo");} JSONArray f=o.getJSONArray("features"); if(o.has("totalFeatures")&&o.optInt("totalFeatures",f.length())!=f.length())throw new Exception("Incomplete WFS");
        // In the second layout the prefix is the feature id before its first dot, so "RSTA.12"
        // gives "RSTA". optString falls back only when a key is absent or null, so a blank
        // LOCATION is caught by the trim check and replaced.
        for(int i=0;i<f.length();i++){ JSONObject feat=f.getJSONObject(i),p=feat.getJSONObject("properties"),g=feat.getJSONObject("geometry"); Zones.Area a=new Zones.Area(); a.country=c; a.url=Countries.link(c); geometry(g,a); if(uasFormat){ a.title=text(p.opt("name")); if(a.title.isEmpty())a.title=p.optString("identifier","Zone"); String ty=p.optString("type");a.color="PROHIBITED".equals(ty)?0xFFFF7777:"REQ_AUTHORIZATION".equals(ty)?0xFFFFB355:0xFF64BCFF;a.info=c+" · "+("REQ_AUTHORIZATION".equals(ty)?"Tilladelse kræves":"PROHIBITED".equals(ty)?"Forbud":ty)+"\n"+text(p.opt("message")); for(String k:new String[]{"restrictionConditions","reason","otherReasonInfo","limitedApplicability","zoneAuthority"}){String t=text(p.opt(k)); if(!t.isEmpty())a.info+="\n\n"+k+": "+t;} a.info+="\n\nHøjde (kildens værdier):\n"+text(g.opt("layer")); }else{String prefix=feat.optString("id").split("\\.")[0];a.title=p.optString("LOCATION",p.optString("NAMEOFAREA",p.optString("POSITIONIN",prefix)));if(a.title.trim().isEmpty())a.title=p.optString("NAMEOFAREA",prefix);a.color=prefix.equals("RSTA")||prefix.equals("DNGA")||prefix.equals("SUP")?0xFFFF7777:0xFFFFB355;a.info="SE · "+prefix;for(String k:new String[]{"LOWER","UPPER","LOW_UOM","UP_UOM","WEF","FROM","TO","SCHEDULE","COMMENT_2","COM_SE","COM_EN","URL"}){String t=text(p.opt(k));if(!t.isEmpty())a.info+="\n"+k+": "+t;}a.info+="\nHøjder uden enhed: ft AMSL. GND/SFC: terræn. FL: flyveniveau.";} a.info+="\n\n"+(c.equals("SE")?"© LFV / Transportstyrelsen · CC BY 4.0":"Kilde: Luftfartstilsynet / dronesoner.no · NLOD 2.0"); if(!d.issued.isEmpty())a.info+="\nUdgivet: "+d.issued; if(!d.expires.isEmpty())a.info+="\nDatasæt gyldigt til: "+d.expires; d.areas.add(a);} return d;
    }
}

/*
 * Parses GeoJSON features into Area objects and measures a point's distance to them. read walks
 * the features and passes each geometry to geometry, which calls polygon for each polygon. It then
 * turns the properties into a title, colour, info and rule map. distance works on the flat lon,lat
 * rings that polygon returns.
 */
package dk.sydato.droneguard.alpha;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class Zones {
    // distance(): metres to the nearest edge, or 0 when inside (ray casting per polygon, holes toggle back out).
    static class Area { String title,info,country="DK",url="https://www.droneregler.dk/dronezoner"; int color; Map<String,String>rules=new LinkedHashMap<>(); List<double[][]>polys=new ArrayList<>(); double distance(double lon,double lat){ final double m=111320,f=Math.cos(Math.toRadians(lat))*m; double best=Double.POSITIVE_INFINITY; for(double[][]poly:polys){ boolean in=false; for(double[]ring:poly){ double ax=(ring[0]-lon)*f,ay=(ring[1]-lat)*m; for(int i=2;i<ring.length;i+=2){
        // The query point becomes the origin of a local metre grid. An edge toggles in when it
        // straddles the x axis at a positive x, and that straddle keeps by-ay nonzero. t, clamped
        // to 0..1, picks the closest point on the segment. Squared distances are compared so sqrt
        // runs once, and with no polygons the result is infinity.
        double bx=(ring[i]-lon)*f,by=(ring[i+1]-lat)*m; if((ay>0)!=(by>0)&&ax-(bx-ax)*ay/(by-ay)>0)in=!in; double dx=bx-ax,dy=by-ay,lenSq=dx*dx+dy*dy,t=lenSq==0?0:Math.min(1,Math.max(0,-(ax*dx+ay*dy)/lenSq)); best=Math.min(best,(ax+dx*t)*(ax+dx*t)+(ay+t*dy)*(ay+t*dy)); ax=bx;ay=by;
        }} if(in)return 0; }return Math.sqrt(best);} }
    /**
     * Only the features array is read. Property values that are strings or numbers are kept as
     * text, and geometry may come before or after properties.
     */
    static List<Area> read(InputStream input,boolean nature)throws IOException{List<Area>areas=new ArrayList<>();try(JsonReader r=new JsonReader(new InputStreamReader(input,"UTF-8"))){r.beginObject();
        while(r.hasNext()){if(!r.nextName().equals("features")){r.skipValue();continue;}r.beginArray();while(r.hasNext()){Area a=new Area();Map<String,String>p=new HashMap<>();r.beginObject();while(r.hasNext()){String n=r.nextName();if(n.equals("geometry"))geometry(r,a);else if(n.equals("properties")){r.beginObject();while(r.hasNext()){String k=r.nextName();if(r.peek()==JsonToken.STRING||r.peek()==JsonToken.NUMBER)p.put(k,r.nextString());else r.skipValue();}r.endObject();}else r.skipValue();}r.endObject();
        // Features without polygons are dropped. Info gains only the property values that are not
        // all digits, so a numeric typeId stays in rules but not in info. An empty result, or
        // content after the root object, throws.
        if(a.polys.isEmpty())continue;String color=p.get("Farve");a.color=nature?0xFF61DBA6:"1".equals(color)?0xFFFF7777:"4".equals(color)?0xFF64BCFF:"5".equals(color)?0xFFFFB355:0xFFDDDDDD;a.title=p.get(nature?"Fuglebeskyttelsesområder_og_Hab":"title");if(a.title==null)a.title="Zone "+p.get("OBJECTID");a.info=nature?"Naturområde":"1".equals(color)?"Flyvesikring":"4".equals(color)?"Sikringszone":"5".equals(color)?"Opmærksomhed":"Anden zone";for(String k:new String[]{"typeId","Restriktionsperiode_","Årsag__","InfoTekst"})if(p.containsKey(k)&&!p.get(k).matches("[0-9]+"))a.info+="\n"+p.get(k);for(String k:new String[]{"undtagelsesText","Elevation_meter","ICAO","Aktiv","datoTidSTART","datoTidSLUT","Version","typeId","InfoLink"})if(p.containsKey(k))a.rules.put(k,p.get(k));areas.add(a);}r.endArray();}r.endObject();if(r.peek()!=JsonToken.END_DOCUMENT||areas.isEmpty())throw new IOException("Tomt datasæt");}return areas;}
    /**
     * Rings are stored flat as lon,lat. Extra position members are skipped, and the buffer doubles
     * when full. A ring needs four points ending on its first, as SavedZones.decode requires. NaN
     * fails the range test.
     */
    static double[][]polygon(JsonReader r)throws IOException{List<double[]>parts=new ArrayList<>();r.beginArray();while(r.hasNext()){double[]buffer=new double[128];r.beginArray();int count=0;while(r.hasNext()){if(count==buffer.length)buffer=Arrays.copyOf(buffer,count*2);r.beginArray();double lon=r.nextDouble(),lat=r.nextDouble();if(!(lon>=-180&&lon<=180&&lat>=-90&&lat<=90))throw new IOException();buffer[count++]=lon;buffer[count++]=lat;while(r.hasNext())r.skipValue();r.endArray();}r.endArray();if(count<8||buffer[0]!=buffer[count-2]||buffer[1]!=buffer[count-1])throw new IOException();parts.add(Arrays.copyOf(buffer,count));}r.endArray();if(parts.isEmpty())throw new IOException();return parts.toArray(new double[0][]);}
    /**
     * type must come before coordinates, or type is still empty and Format is thrown. Point
     * coordinates are skipped, which leaves polys empty, so read drops the feature.
     */
    static void geometry(JsonReader r,Area a)throws IOException{r.beginObject();String type="";while(r.hasNext()){String k=r.nextName();if(k.equals("type"))type=r.nextString();
        else if(k.equals("coordinates"))if(type.equals("Polygon"))a.polys.add(polygon(r));else if(type.equals("MultiPolygon")){r.beginArray();while(r.hasNext())a.polys.add(polygon(r));r.endArray();}else if(type.equals("Point"))r.skipValue();else throw new IOException("Format");
        else r.skipValue();}r.endObject();if(!type.equals("Point")&&a.polys.isEmpty())throw new IOException();}
}

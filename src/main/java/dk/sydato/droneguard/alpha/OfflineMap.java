/*
 * Turns a saved map file into road polylines and named places in Viewport.mx/my coordinates. The
 * file holds bounds, a save time and an Overpass reply. The class also builds the Overpass query
 * that fetches roads and places for a box. covers reports whether a view rectangle fits inside the
 * saved bounds.
 */
package dk.sydato.droneguard.alpha;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

class OfflineMap {
    static class Place{ double x,y; String name; } static class Road{ double[] xy; String kind,name; }
    String name; long time; double west,east,south,north; List<Road> roads=new ArrayList<>(); List<Place> places=new ArrayList<>();
    /**
     * Bounds must be ordered and lie within ±180 longitude and ±85 latitude. A remark in the reply
     * counts as an incomplete result. More than 50000 elements, or more than 500000 road points in
     * total, is refused. Untagged elements are ignored, roads need at least two points, and a file
     * with no roads fails.
     */
    static OfflineMap parse(String s) throws Exception { JSONObject o=new JSONObject(s); OfflineMap m=new OfflineMap(); m.name=o.getString("name"); m.time=o.getLong("saved"); m.west=o.getDouble("west"); m.east=o.getDouble("east"); m.south=o.getDouble("south"); m.north=o.getDouble("north"); if(!(m.west<m.east&&m.south<m.north&&m.west>=-180&&m.east<=180&&m.south>=-85&&m.north<=85&&m.time>0))throw new Exception("Bounds"); JSONObject osm=o.getJSONObject("osm"); if(osm.has("remark"))throw new Exception("Incomplete result"); JSONArray e=osm.getJSONArray("elements"); if(e.length()>50000)throw new Exception("Too large"); int points=0; for(int i=0;i<e.length();i++){ JSONObject w=e.getJSONObject(i); JSONObject t=w.optJSONObject("tags"); if(t==null)continue; if(w.optString("type").equals("node")&&t.has("place")){ Place p=new Place(); p.x=Viewport.mx(w.getDouble("lon")); p.y=Viewport.my(w.getDouble("lat")); p.name=t.optString("name"); if(!p.name.isEmpty())m.places.add(p);} if(t.has("highway")&&w.has("geometry")){ JSONArray g=w.getJSONArray("geometry"); if(g.length()<2)continue; points+=g.length(); if(points>500000)throw new Exception("Too many points"); Road r=new Road(); r.name=t.optString("name"); r.kind=t.optString("highway"); r.xy=new double[g.length()*2]; for(int j=0;j<g.length();j++){ JSONObject n=g.getJSONObject(j); double lon=n.getDouble("lon"),lat=n.getDouble("lat"); if(!Double.isFinite(lon)||!Double.isFinite(lat)||Math.abs(lon)>180||Math.abs(lat)>85)throw new Exception("Coordinates"); r.xy[j*2]=Viewport.mx(lon); r.xy[j*2+1]=Viewport.my(lat); } m.roads.add(r);} } if(m.roads.isEmpty())throw new Exception("No roads"); return m; }
    String query(){ return query(west,south,east,north); }
    /**
     * Locale.US keeps the decimal separator a dot. Bounds are written south, west, north, east,
     * for example (55.000000,12.000000,55.100000,12.200000).
     */
    static String query(double west,double south,double east,double north){ String bb=String.format(Locale.US,"(%.6f,%.6f,%.6f,%.6f)",south,west,north,east); return "[out:json][timeout:35][maxsize:33554432];(way[highway]"+bb+";node[place]"+bb+";);out geom;"; }
    /**
     * hw and hh are half-sizes. The code takes my(north) as the smaller y, so the top edge is
     * checked against north.
     */
    boolean covers(double x,double y,double hw,double hh){ return x-hw>=Viewport.mx(west)&&x+hw<=Viewport.mx(east)&&y-hh>=Viewport.my(north)&&y+hh<=Viewport.my(south); }
}

/*
 * Holds the map centre in normalized Mercator units (0..1) and a zoom factor, world. follow tracks
 * a position until fit or move sets free, and after that follow does nothing.
 */
package dk.sydato.droneguard.alpha;

class Viewport {
    double x,y,world;boolean free;
    static double mx(double lon){return(lon+180)/360;}
    /**
     * Latitude is clamped to ±85° so the tangent stays finite. Latitude 0 gives 0.5.
     */
    static double my(double lat){lat=Math.toRadians(Math.max(-85,Math.min(85,lat)));return(1-Math.log(Math.tan(lat)+1/Math.cos(lat))/Math.PI)/2;}
    void follow(double lon,double lat,double height,double accuracy){if(free)return;x=mx(lon);y=my(lat);world=Math.cos(Math.toRadians(lat))*40075016.686*accuracy*0.36/height;}
    void fit(double west,double south,double east,double north,double width,double height,double top,double bottom){double available=Math.max(1,height-top-bottom);world=Math.min(134217728,Math.min(width/Math.max(1e-12,east-west),available/Math.max(1e-12,north-south))*0.78);x=(west+east)/2;y=(south+north)/2+(bottom-top)/(world*2);free=true;}
    void move(double fx,double fy,double scale,double tx,double ty){if(world<=0)return;free=true;double next=Math.max(256*1024,Math.min(134217728,world*scale));x=Math.max(0,Math.min(1,x+(tx-fx)/world-tx/next));y=Math.max(0,Math.min(1,y+(ty-fy)/world-ty/next));world=next;}
}

/*
 * Serializes one country's zone snapshot to a binary blob and back. encode writes a version word,
 * the country, the time and each area with its rules and rings, then appends a CRC32. decode
 * checks the size and checksum first, then parses the same layout, bounding every count and
 * checking each coordinate.
 */
package dk.sydato.droneguard.alpha;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.zip.CRC32;

class SavedZones {
    static class Snapshot { String country; long time; List<Zones.Area> areas = new ArrayList<>(); }
    /**
     * Each string is a 4-byte byte count followed by its UTF-8 bytes. Writing refuses more than
     * 1,000,000 bytes, the same cap decode applies when reading.
     */
    static void string(DataOutputStream out,String s)throws IOException{byte[]b=s.getBytes("UTF-8");if(b.length>1000000)throw new IOException();out.writeInt(b.length);out.write(b);}
    static String string(DataInputStream in)throws IOException{int n=in.readInt();if(n<0||n>1000000)throw new IOException();byte[]b=new byte[n];in.readFully(b);return new String(b,"UTF-8");}
    // Format magic "SDZ2" (with rules); "SDZ1" is the older format without rules. A CRC32 of the payload follows it.
    static byte[] encode(String country,long time,List<Zones.Area>areas)throws IOException{
        ByteArrayOutputStream bytes=new ByteArrayOutputStream();DataOutputStream out=new DataOutputStream(bytes);out.writeInt(0x53445A32);string(out,country);out.writeLong(time);out.writeInt(areas.size());
        // Each area is written as title, info, colour, the rule count and its key/value pairs, and
        // the polygon count. Each polygon then gives its ring count, and each ring gives its count
        // of doubles before its flat lon,lat values.
        for(Zones.Area a:areas){string(out,a.title);string(out,a.info);out.writeInt(a.color);out.writeInt(a.rules.size());for(Map.Entry<String,String>r:a.rules.entrySet()){string(out,r.getKey());string(out,r.getValue());}out.writeInt(a.polys.size());for(double[][]poly:a.polys){out.writeInt(poly.length);for(double[]ring:poly){out.writeInt(ring.length);for(double v:ring)out.writeDouble(v);}}}
        // The CRC covers only the payload taken before it is written. The result is that payload
        // plus 8 CRC bytes, which decode finds by position.
        out.flush();byte[]payload=bytes.toByteArray();CRC32 crc=new CRC32();crc.update(payload);out.writeLong(crc.getValue());out.flush();return bytes.toByteArray();
    }
    /**
     * Checks run in this order: size bounds, CRC over all but the last 8 bytes, version, a country
     * equal to the argument, and a positive time.
     */
    static Snapshot decode(byte[]data,String country)throws IOException{if(data.length<24||data.length>50000000)throw new IOException("Size");CRC32 crc=new CRC32();crc.update(data,0,data.length-8);DataInputStream tail=new DataInputStream(new ByteArrayInputStream(data,data.length-8,8));if(tail.readLong()!=crc.getValue())throw new IOException("Checksum");DataInputStream in=new DataInputStream(new ByteArrayInputStream(data,0,data.length-8));int version=in.readInt();if(version!=0x53445A31&&version!=0x53445A32)throw new IOException("Version");Snapshot out=new Snapshot();out.country=string(in);if(!out.country.equals(country))throw new IOException("Country");out.time=in.readLong();if(out.time<=0)throw new IOException("Time");int count=in.readInt();if(count<1||count>20000)throw new IOException();int vertices=0;
        // A ring's length counts doubles, so the minimum of 8 means four points with the last
        // repeating the first, a closed triangle. The vertices total is summed over the whole
        // snapshot. Only the rules-bearing version reads a rule block.
        for(int i=0;i<count;i++){Zones.Area a=new Zones.Area();a.country=country;a.url=Countries.link(country);a.title=string(in);a.info=string(in);a.color=in.readInt();if(version==0x53445A32){int rules=in.readInt();if(rules<0||rules>64)throw new IOException("Metadata");for(int r=0;r<rules;r++)a.rules.put(string(in),string(in));}int polys=in.readInt();if(polys<1||polys>10000)throw new IOException();for(int p=0;p<polys;p++){int rings=in.readInt();if(rings<1||rings>10000)throw new IOException();double[][]poly=new double[rings][];for(int r=0;r<rings;r++){int n=in.readInt();vertices+=n;if(n<8||n%2!=0||vertices>4000000)throw new IOException();double[]ring=new double[n];poly[r]=ring;for(int j=0;j<n;j++)if(!Double.isFinite(ring[j]=in.readDouble())||Math.abs(ring[j])>(j%2==0?180:90))throw new IOException();if(ring[0]!=ring[n-2]||ring[1]!=ring[n-1])throw new IOException();}a.polys.add(poly);}out.areas.add(a);}if(in.available()!=0)throw new IOException("Trailing bytes");return out;
    }
}

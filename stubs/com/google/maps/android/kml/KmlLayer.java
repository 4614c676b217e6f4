// Stand-in for android-maps-utils' KmlLayer, which draws only through the real Maps renderer:
// the KML's LineStrings become polylines on the map.
package com.google.maps.android.kml;

import android.content.Context;
import android.util.Xml;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class KmlLayer {

    private final GoogleMap mMap;
    private final List<PolylineOptions> mLineStrings = new ArrayList<>();
    private final List<Polyline> mOnMap = new ArrayList<>();

    /** Reads the LineStrings of a raw KML resource ("lng,lat[,alt]" tuples). */
    public KmlLayer(GoogleMap map, int resourceId, Context context) throws XmlPullParserException, IOException {
        mMap = map;
        InputStream stream = context.getResources().openRawResource(resourceId);
        try {
            XmlPullParser parser = Xml.newPullParser();
            parser.setInput(stream, null);
            boolean inLineString = false;
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                // Only the coordinates of LineStrings are kept, whereas the library's KmlLayer
                // also draws points, polygons, styles and other KML content.
                if (event == XmlPullParser.START_TAG && "LineString".equals(parser.getName())) {
                    inLineString = true;
                } else if (event == XmlPullParser.END_TAG && "LineString".equals(parser.getName())) {
                    inLineString = false;
                } else if (inLineString && event == XmlPullParser.START_TAG && "coordinates".equals(parser.getName())) {
                    PolylineOptions line = new PolylineOptions();
                    for (String tuple : parser.nextText().trim().split("\\s+")) {
                        String[] values = tuple.split(",");
                        line.add(new LatLng(Double.parseDouble(values[1]), Double.parseDouble(values[0])));
                    }
                    mLineStrings.add(line);
                }
            }
        } finally {
            stream.close();
        }
    }

    /** Adds the lines once; while they are on the map, another call adds nothing. */
    public void addLayerToMap() throws IOException, XmlPullParserException {
        if (mOnMap.isEmpty()) {
            for (PolylineOptions line : mLineStrings) {
                mOnMap.add(mMap.addPolyline(line));
            }
        }
    }

    public void removeLayerFromMap() {
        for (Polyline polyline : mOnMap) {
            polyline.remove();
        }
        mOnMap.clear();
    }
}

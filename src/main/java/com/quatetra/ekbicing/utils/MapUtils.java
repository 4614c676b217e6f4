package com.quatetra.ekbicing.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.AsyncTask;

import com.quatetra.ekbicing.R;
import com.quatetra.ekbicing.model.BikeStation;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class MapUtils {
    private final static int BIKES_POI_COLOR = 0xFF3DBEA1;
    private final static int EMPTY_POI_COLOR = 0xFF8C8C8C;
    private final static int HOLES_POI_COLOR = 0xFFCF3430;

    /** Interface for listeners of Geocoding (see addressesForLocation and addressesForQuery) */
    public interface GeocodeListener{
        /**
         * At this point the geocoding process has finished and the list of addresses should be set.
         *
         * Remember the addresses can be null if an exception happened.
         *
         * @param addresses list of addresses found or null.
         */
        public void onAddressesResolved(List<Address> addresses);
    }

    /**
     * Returns a map poi for an unknown bicing station.
     *
     * @param context application context for computing some resource constants.
     * @param bodyBitmap base poi resource in bitmap format (possibly scaled)
     * @return bitmap of the resulting map poi.
     */
    public static Bitmap createMapPoiForUnknown(Context context, Bitmap bodyBitmap) {
        // Passing 10 for both counts saturates both halves to their full colors while the labels
        // show a question mark.
        return createMapPoiFromBiciStation(context, bodyBitmap, 10, 10, "?", "?");
    }

    /**
     * Computes the resulting map poi icon for a basic bicing map.
     *
     * @param context application context for computing some resource constants.
     * @param bodyBitmap base poi resource in bitmap format (possibly scaled)
     * @param currStation current station data.
     * @return bitmap of the resulting map poi.
     */
    public static Bitmap createMapPoiFromBiciStation(Context context, Bitmap bodyBitmap,
            BikeStation currStation) {
        // The numeric counts drive the arc colors and the same values as text become the labels.
        return createMapPoiFromBiciStation(context, bodyBitmap, currStation.getBikes(),
                currStation.getFreeSlots(), String.valueOf(currStation.getBikes()),
                String.valueOf(currStation.getFreeSlots()));
    }

    /**
     * Function that computes the resulting map poi icon for a basic bicing map.
     *
     * @param context application context for computing some resource constants.
     * @param bodyBitmap base poi resource in bitmap format (possibly scaled)
     * @param nBikes number of bikes in this bicing station
     * @param nEmpty number of empty slots (holes) in this bicing station.
     * @param stringBikes text of nBikes placed in the poi bubble marker
     * @param stringEmpty text of nEmpty placed in the poi bubble marker
     * @return bitmap of the resulting map poi.
     */
    private static Bitmap createMapPoiFromBiciStation(Context context, Bitmap bodyBitmap,
            int nBikes, int nEmpty, String stringBikes, String stringEmpty) {

        final float mapPoiTextSize = context.getResources().getDimension(R.dimen.map_poi_text);
        Bitmap result = Bitmap.createBitmap(bodyBitmap.getWidth(), bodyBitmap.getHeight(),
                bodyBitmap.getConfig());
        Canvas canvas = new Canvas(result);

        // Draw the base bitmap
        Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        canvas.drawBitmap(bodyBitmap, 0, 0, paint);

        // Draw number of bikes and holes arcs
        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        RectF arcRectangle = new RectF();
        int centerPx = bodyBitmap.getWidth() / 2;
        int arcBroder = context.getResources().getDimensionPixelOffset(R.dimen.poi_border_size);
        // The oval uses the width for both axes, so the arcs stay circular within the top square
        // of the bitmap even when the bitmap is taller than wide.
        arcRectangle.set(arcBroder, arcBroder,
                bodyBitmap.getWidth() - arcBroder,
                bodyBitmap.getWidth() - arcBroder);
        // Ten or more bikes give the full bikes color; for example 4 bikes blend 40% of the way
        // from grey to green, and 0 bikes stay fully grey.
        float percent = Math.min(nBikes/10f, 1);
        int colorFinal = MapUtils.computeColor(EMPTY_POI_COLOR, BIKES_POI_COLOR, percent);
        paint.setColor(colorFinal);
        // A negative sweep from 0 degrees runs counter-clockwise, filling the upper half of the
        // circle with the bikes color.
        canvas.drawArc(arcRectangle, 0, -180, true, paint);
        percent = Math.min(nEmpty/10f, 1);
        colorFinal = MapUtils.computeColor(EMPTY_POI_COLOR, HOLES_POI_COLOR, percent);
        paint.setColor(colorFinal);
        // A positive sweep fills the lower half with the holes color, mirroring the bikes half
        // above.
        canvas.drawArc(arcRectangle, 0, +180, true, paint);

        // Draw the label
        Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        textPaint.setColor(0xFFFFFFFF);
        textPaint.setTextSize((int) mapPoiTextSize);
        textPaint.setTypeface(Typeface.DEFAULT_BOLD);
        Rect bounds = new Rect();
        textPaint.getTextBounds(stringBikes, 0, stringBikes.length(), bounds);
        int x = (bodyBitmap.getWidth() - bounds.width()) / 2;
        // The bikes label baseline sits midway between the text height and the centre, placing it
        // in the upper half; the empty label is then shifted down by centerPx into the lower half.
        int y = (bounds.height() + centerPx) / 2;
        canvas.drawText(stringBikes, x, y + arcBroder / 2, textPaint);
        textPaint.getTextBounds(stringEmpty, 0, stringEmpty.length(), bounds);
        x = (bodyBitmap.getWidth() - bounds.width()) / 2;
        y += centerPx;
        canvas.drawText(stringEmpty, x, y - arcBroder / 2, textPaint);

        return result;
    }

    /** Returns the color that it's proportionantly between the two colors in "percent" times */
    private static int computeColor(int colorA, int colorB, float percent) {
        int aR = colorA >> 16 & 0xFF;
        int aG = colorA >> 8 & 0xFF;
        int aB = colorA & 0xFF;
        int bR = colorB >> 16 & 0xFF;
        int bG = colorB >> 8 & 0xFF;
        int bB = colorB & 0xFF;
        // Linear blend per channel: percent 0 returns colorA, 1 returns colorB, 0.5 the midpoint
        // (for example red 0x8C and 0x3D give 0x64).
        int cR = (int) (aR * (1 - percent) + percent * bR);
        int cG = (int) (aG * (1 - percent) + percent * bG);
        int cB = (int) (aB * (1 - percent) + percent * bB);
        // Each channel is masked to eight bits and alpha is forced opaque, so a percent outside
        // 0..1 wraps the channel instead of throwing.
        int currColor = 0xFF000000 | (cR & 0xFF) << 16 | (cG & 0xFF) << 8 | (cB & 0xFF);
        return currColor;
    }


    /**
     * Rasterizes a drawable resource into a square ARGB bitmap usable as a map marker icon.
     */
    public static BitmapDescriptor descriptorFromShapeDrawable(Context context, int shapeDrawbleResId) {
        Drawable shape = context.getResources().getDrawable(shapeDrawbleResId);
        // The height is used for both sides, so the shape is rendered into a square regardless of
        // its intrinsic width.
        int sidePx = shape.getIntrinsicHeight();
        Bitmap bitmap = Bitmap.createBitmap(sidePx, sidePx, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        shape.setBounds(0, 0, bitmap.getWidth(), bitmap.getHeight());
        shape.draw(canvas);
        return BitmapDescriptorFactory.fromBitmap(bitmap);
    }

    /** Starts an asynchronous process to resolve a android location into an address
    *
    *  @param context the application context.
    *  @param location the desired geocoding location.
    *  @param listener you will be notified via a call to onAddressesResolved(addresses).
    */
    public static GetAddressTask addressesForLocation(Context context, Location location,
                                          GeocodeListener listener) {
        GetAddressTask result = new GetAddressTask(context, listener);
        result.execute(location);
        return result;
    }

    /** Starts an asynchronous process to resolve a string query into a list of addresses
    * close to the query in the geographical space
    *
    *  @param context the application context.
    *  @param query a string with the name of the geocoding query.
    *  @param listener you will be notified via a call to onAddressesResolved(addresses).
    */
    public static SearchAddressTask addressesForQuery(Context context, String query,
                                                      GeocodeListener listener) {
        SearchAddressTask result = new SearchAddressTask(context, listener);
        result.execute(query);
        return result;
    }

    /****************************************************************************************/
    /*** ASYNC TASK STUFF: Classes used to asynchronously resolve a geocode (e.g. address) ***/
    /****************************************************************************************/

    public static class GetAddressTask extends AsyncTask<Location, Void, List<Address>> {
        private Context mContext;
        private GeocodeListener mGeocodeListener;

        public GetAddressTask(Context context, GeocodeListener theListener) {
            super();
            mContext = context;
            mGeocodeListener = theListener;
        }

        @Override
        protected List<Address> doInBackground(Location... params) {
            List<Address> result = null;
            // A missing location yields null, which the listener receives just like a failed
            // lookup.
            if (params.length == 0 || params[0] == null) {
                return null;
            }
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            Location location = params[0];
            try {
                // Only the first match is requested; an empty list is possible when nothing is
                // found.
                result = geocoder.getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            } catch (IOException ex1) {
                String errorString = "IO Exception in getFromLocation()";
                android.util.Log.e("LocationManager", errorString);
                ex1.printStackTrace();
            } catch (IllegalArgumentException ex2) {
                String errorString = "Illegal arguments " + Double.toString(location.getLatitude()) +
                        " , " + Double.toString(location.getLongitude()) + " passed to address service";
                android.util.Log.e("LocationManager", errorString);
                ex2.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Address> addresses){
            super.onPostExecute(addresses);
            if (mGeocodeListener != null) {
                mGeocodeListener.onAddressesResolved(addresses);
                // Clearing the listener ensures it is notified at most once and is not kept
                // referenced by the task.
                mGeocodeListener = null;
            }
        }
    }

    public static class SearchAddressTask extends AsyncTask<String, Void, List<Address>> {
        private Context mContext;
        private GeocodeListener mGeocodeListener;

        public SearchAddressTask(Context context, GeocodeListener theListener) {
            super();
            mContext = context;
            mGeocodeListener = theListener;
        }

        @Override
        protected List<Address> doInBackground(String... params) {
            List<Address> result = null;
            if (params.length == 0 || params[0] == null) {
                return null;
            }
            Geocoder geocoder = new Geocoder(mContext, Locale.getDefault());
            String locationName = params[0];
            try {
                // Every exception is swallowed here, so the listener sees null instead of an
                // error.
                result = geocoder.getFromLocationName(locationName, 1);
            }
            catch (Exception ex) {
                android.util.Log.e("LocationManager", "exepction en getFromLocationName");
                ex.printStackTrace();
            }
            return result;
        }

        @Override
        protected void onPostExecute(List<Address> addresses){
            super.onPostExecute(addresses);
            if (mGeocodeListener != null) {
                mGeocodeListener.onAddressesResolved(addresses);
                // The listener is notified at most once and then released.
                mGeocodeListener = null;
            }
        }
    }
}

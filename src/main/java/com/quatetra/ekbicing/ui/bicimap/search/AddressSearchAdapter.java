/*
 * Backs an AutoCompleteTextView with combined search suggestions. Typed text goes through the
 * Filter, whose worker-thread pass calls autocomplete to gather up to six matching bike stations
 * followed by up to three geocoded addresses, each wrapped as a SearchItem. publishResults stores
 * that list and its count in two shared fields, which getCount, getItem, getView and onItemClick
 * all read, so rows and clicks reflect the last published result. setup must be called to attach
 * the adapter and its click handling to the text view, and a listener set through
 * setAddressClickListener receives the chosen item.
 */
package com.quatetra.ekbicing.ui.bicimap.search;

import android.content.Context;
import android.location.Address;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetra.base.activity.EkActivity;
import com.quatetra.ekbicing.R;
import com.quatetra.ekbicing.managers.BiciStationManager;
import com.quatetra.ekbicing.managers.LocationManager;
import com.quatetra.ekbicing.model.BikeStation;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter for autocomplete locations
 */
public class AddressSearchAdapter extends ArrayAdapter<SearchItem> implements Filterable,
        AdapterView.OnItemClickListener {

    private static final String LOG_TAG = "PlacesSearchAdapter";

    /**
     * Latest filter result. It is written only in publishResults and is null whenever mLastCount
     * is 0, so the two fields must stay in step.
     */
    private List<SearchItem> mLastFiltered;
    private int mLastCount = 0;

    /**
     * Callback for the entry the user picks from the dropdown; the item passed in is either a
     * station item or an address item.
     */
    public interface OnAddressClickListener {
        void onAddressClickListener(SearchItem searchItem);
    }

    private OnAddressClickListener mClickListener;

    public AddressSearchAdapter(Context context, int textViewResourceId) {
        super(context, textViewResourceId);
    }

    /**
     * Registers this object as both the data source and the item-click handler of the view;
     * without the second call onItemClick never runs and the listener is never notified.
     */
    public void setup(AutoCompleteTextView theAutoCompleteTextView) {
        theAutoCompleteTextView.setAdapter(this);
        theAutoCompleteTextView.setOnItemClickListener(this);
    }

    public void setAddressClickListener(OnAddressClickListener theClickListener) {
        mClickListener = theClickListener;
    }

    /**
     * Reports the size of the last published result instead of the ArrayAdapter's own storage,
     * which nothing here adds to; it is 0 before any filtering and after an empty one.
     */
    @Override
    public int getCount() {
        return mLastCount;
    }

    /**
     * Reads from the last published list, so the index must be below getCount.
     */
    @Override
    public SearchItem getItem(int index) {
        return mLastFiltered.get(index);
    }

    /**
     * Reuses convertView when given and inflates item_search only otherwise; each row shows the
     * item's address text and its type-specific icon.
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) getContext()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.item_search, parent, false);
        }

        SearchItem text = getItem(position);
        final TextView textView = (TextView) view.findViewById(R.id.search_main_text);
        textView.setText(text.getAddress());
        final ImageView icon = (ImageView) view.findViewById(R.id.search_icon);
        icon.setImageResource(text.getIconResource());

        return view;
    }

    /**
     * Filter runs performFiltering on a worker thread and publishResults on the UI thread, so the
     * shared fields are only touched in the second step.
     */
    @Override
    public Filter getFilter() {

        Filter filter = new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();

                // A null constraint leaves the results empty with count 0, which publishResults
                // treats as no suggestions.
                if (constraint != null) {
                    List<SearchItem> addresses = autocomplete(constraint.toString());

                    filterResults.values = addresses;
                    filterResults.count = addresses.size();
                }

                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // A non-empty result replaces the list and reports a change; otherwise both fields
                // are cleared and the data set is invalidated, so the dropdown has nothing to
                // show.
                if (results != null && results.count > 0) {
                    mLastFiltered = (List<SearchItem>) results.values;
                    mLastCount = results.count;
                    notifyDataSetChanged();
                } else {
                    mLastFiltered = null;
                    mLastCount = 0;
                    notifyDataSetInvalidated();
                }
            }
        };
        return filter;
    }

    /**
     * Reads the same list the rows were drawn from; the null and bounds checks skip a position
     * outside the current list.
     */
    @Override
    public void onItemClick(AdapterView<?> theAdapterView, View theView, int position, long id) {
        if (mClickListener != null && mLastFiltered != null && position < mLastFiltered.size()) {
            mClickListener.onAddressClickListener(mLastFiltered.get(position));
        }
    }

    /**
     * Searches for stations or addresses that match the given input string
     * @param input Input string to search for
     * @return Matching stations followed by matching addresses
     */
    private List<SearchItem> autocomplete(String input) {
        // Stations are added before addresses so station matches head the dropdown; with caps of 6
        // and 3, ten station matches and five addresses yield 6 station items followed by 3
        // address items.
        List<SearchItem> result = new ArrayList<>();

        // Search for stations first
        final List<BikeStation> stationList = BiciStationManager.getInstance(EkActivity
                .getActive()).searchStations(input);
        // The same index i serves both loops and is reset to 0 before each.
        int i;
        for (i = 0; i < stationList.size() && i < 6; i++){
            result.add(new BikeInfo(stationList.get(i)));
        }

        final List<Address> addressList = LocationManager.get().addressesForQuery(input);

        for (i = 0; i < addressList.size() && i < 3; i++){
            final Address address = addressList.get(i);
            final ArrayList<String> addressFragments = new ArrayList<String>();

            for (int j = 0; j <= address.getMaxAddressLineIndex(); j++) {
                addressFragments.add(address.getAddressLine(j));
            }

            String addressText = TextUtils.join(", ", addressFragments);

            result.add(new AddressInfo(addressText, address.getLatitude(), address.getLongitude()));
        }

        return result;
    }

    /**
     * Station result, shown as "id: full address" with the bike icon. Its toString gives only the
     * station id, which AutoCompleteTextView puts into the field when the item is picked.
     */
    private static class BikeInfo implements SearchItem {

        private final BikeStation mStation;

        public BikeInfo(BikeStation station) {
            mStation = station;
        }


        @Override
        public String getAddress() {
            return mStation.getStationId() + ": " + mStation.getFullAddress();
        }

        @Override
        public double getLatitude() {
            return mStation.getLatitude();
        }

        @Override
        public double getLongitude() {
            return mStation.getLongitude();
        }

        @Override
        public int getIconResource() {
            return R.drawable.bzing_small_ico;
        }

        @Override
        public BikeStation getStation() {
            return mStation;
        }

        @Override
        public String toString() {
            return String.valueOf(mStation.getStationId());
        }
    }

    /**
     * Geocoded address result holding the joined text and coordinates. getStation returns null, so
     * callers tell the two kinds apart by checking it; toString puts the full address into the
     * field.
     */
    private static class AddressInfo implements SearchItem {

        String mAddress;
        double mLatitude;
        double mLongitude;

        public AddressInfo(String address, double lat, double lon) {
            mAddress = address;
            mLatitude = lat;
            mLongitude = lon;
        }

        @Override
        public String getAddress() {
            return mAddress;
        }

        @Override
        public double getLatitude() {
            return mLatitude;
        }

        @Override
        public double getLongitude() {
            return mLongitude;
        }

        @Override
        public int getIconResource() {
            return R.drawable.ic_locate_me;
        }

        @Override
        public BikeStation getStation() {
            return null;
        }

        @Override
        public String toString() {
            return getAddress();
        }
    }
}

/*
 * Side-menu row offering four map types: normal, satellite, hybrid and terrain. When the holder is
 * created, each choice gets its title, this item as click listener, and a selected state matching
 * the map type stored in SettingsManager. A click stores the matching GoogleMap constant through
 * setMapType and then has the holder mark only the clicked view as selected. The item keeps the
 * last holder it created in mViewHolder, which onClick relies on, so onCreateViewHolder must run
 * before any click.
 */
package com.quatetra.ekbicing.ui.menu.views;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quatetra.base.adapter.settings.EkSettingsItem;
import com.quatetra.ekbicing.R;
import com.quatetra.ekbicing.managers.SettingsManager;
import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public class MapTypeSelector extends EkSettingsItem<MapTypeSelector.MapTypeViewHolder> implements View.OnClickListener {

    public class MapTypeViewHolder extends RecyclerView.ViewHolder {

        private List<View> mMapTypes;

        public MapTypeViewHolder(View itemView) {
            super(itemView);

            // The four choice views; onItemSelected walks this list, so a choice left out of it
            // would keep its old selected state.
            mMapTypes = new ArrayList<>(4);

            // Read once at construction; if the stored type matches none of the four constants, no
            // choice starts selected.
            final int currentSelection = SettingsManager.get().produceMapType().getMapType();

            View normal = itemView.findViewById(R.id.map_type_normal);
            setupItem(normal, R.string.map_type_normal);
            normal.setSelected(currentSelection == GoogleMap.MAP_TYPE_NORMAL);
            mMapTypes.add(normal);

            View satellite = itemView.findViewById(R.id.map_type_satellite);
            setupItem(satellite, R.string.map_type_satellite);
            satellite.setSelected(currentSelection == GoogleMap.MAP_TYPE_SATELLITE);
            mMapTypes.add(satellite);

            View hybrid = itemView.findViewById(R.id.map_type_hybrid);
            setupItem(hybrid, R.string.map_type_hybrid);
            hybrid.setSelected(currentSelection == GoogleMap.MAP_TYPE_HYBRID);
            mMapTypes.add(hybrid);

            View terrain = itemView.findViewById(R.id.map_type_terrain);
            setupItem(terrain, R.string.map_type_terrain);
            terrain.setSelected(currentSelection == GoogleMap.MAP_TYPE_TERRAIN);
            mMapTypes.add(terrain);
        }

        /**
         * Routes clicks to the enclosing MapTypeSelector rather than to the holder; each choice
         * layout must contain a map_type_title text view.
         */
        private void setupItem(View theItem, int theTitleTextRes) {
            theItem.setOnClickListener(MapTypeSelector.this);
            TextView itemTitle = (TextView) theItem.findViewById(R.id.map_type_title);
            itemTitle.setText(theTitleTextRes);
        }

        /**
         * If the argument is in the list, exactly that view ends up selected; otherwise every
         * choice is cleared.
         */
        public void onItemSelected(View theItemSelected) {
            for (View button : mMapTypes) {
                button.setSelected(button == theItemSelected);
            }
        }
    }

    private MapTypeViewHolder mViewHolder;

    public MapTypeSelector() {
        super(MapTypeViewHolder.class);
    }

    @Override
    public MapTypeViewHolder onCreateViewHolder(ViewGroup theParent) {
        mViewHolder = new MapTypeViewHolder(LayoutInflater.from(theParent.getContext()).inflate(R.layout.item_map_type_selector, theParent, false));

        return mViewHolder;
    }

    /**
     * The setting is saved before the visuals change; for example, tapping map_type_hybrid stores
     * MAP_TYPE_HYBRID and then leaves only that view selected.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.map_type_normal: {
                // Normal mode
                SettingsManager.get().setMapType(GoogleMap.MAP_TYPE_NORMAL);
            } break;
            case R.id.map_type_satellite: {
                // Satellite mode
                SettingsManager.get().setMapType(GoogleMap.MAP_TYPE_SATELLITE);
            } break;
            case R.id.map_type_hybrid: {
                // Hybrid mode
                SettingsManager.get().setMapType(GoogleMap.MAP_TYPE_HYBRID);
            } break;
            case R.id.map_type_terrain: {
                // Terrain mode
                SettingsManager.get().setMapType(GoogleMap.MAP_TYPE_TERRAIN);
            } break;
        }

        mViewHolder.onItemSelected(view);
    }
}

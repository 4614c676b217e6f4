package com.quatetra.ekbicing.ui.bicimap.search;

import com.quatetra.ekbicing.model.BikeStation;

/**
 * Unified interface for search items coming from autocompletes
 */
public interface SearchItem {
    /**
     * Text shown in the dropdown row.
     */
    String getAddress();

    double getLatitude();

    double getLongitude();

    int getIconResource();

    /**
     * Null for results that are not bike stations.
     */
    BikeStation getStation();

    /**
     * Declared so implementers provide the text the autocomplete field shows after a selection.
     */
    String toString();
}

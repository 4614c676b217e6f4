/*
 * Immutable message holding an int map type, set once at construction.
 */
package com.quatetra.ekbicing.managers.events;

public class MapTypeEvent {

    private final int mMapType;

    public MapTypeEvent(int theMapType){
        mMapType = theMapType;
    }

    public int getMapType(){
        return mMapType;
    }
}

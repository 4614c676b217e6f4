/*
 * String constants grouped for tracker calls. Screen values fit the screen id of trackScreen,
 * while Category, Action and Label match the same-named arguments of EkTracker.trackEvent, so
 * callers pass these constants rather than literal strings.
 */
package com.quatetra.ekbicing.managers.trackers;

public class Trackings {

    public static class Screen{
        public static final String Main = "main";
        public static final String Settings = "settings";
    }

    public static class Category{
        public static final String Map = "map";
        public static final String Search = "search";
        /**
         * Shares the string "settings" with Screen.Settings, so only the nested class used tells a
         * screen apart from a category.
         */
        public static final String Settings = "settings";

    }

    public static class Action {
        public static final String RefreshStations = "refresh_stations";
        public static final String FollowLocation = "follow_location";
        public static final String MapType = "map_type";
        public static final String ElectricBikes = "electric_bikes";
        public static final String BikeLines = "bike_lines";
        public static final String CallBicing = "call_bicing";
        public static final String ShareApp = "share_app";
        public static final String Search = "search";
    }

    public static class Label {

        public static final String StreetAddress = "street_address";
        public static final String StationAddress = "station_address";
        public static final String Map = "map";

        /**
         * On and Off carry no action of their own; they pair with an Action constant to record
         * which state was chosen.
         */
        public static final String On = "on";
        public static final String Off = "off";
    }
}

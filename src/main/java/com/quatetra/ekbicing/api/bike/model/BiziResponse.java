/*
 * Gson target for a response whose stations sit under response.docs; getStations returns null when
 * the response object is absent.
 */
package com.quatetra.ekbicing.api.bike.model;

import java.util.List;

public class BiziResponse {

    private Response response;

    @SuppressWarnings("unused")
    public static class Response {
        private List<BiziStation> docs;
    }

    public List<BiziStation> getStations() {
        return response != null ? response.docs : null;
    }


}

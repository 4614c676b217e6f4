package com.quatetra.ekbicing;

import org.junit.After;
import org.junit.Before;

import okhttp3.mockwebserver.MockWebServer;

/** The app with location off (the map centers at once), its bike service played by mServer. */
public abstract class ServedAppTest {

    protected MockWebServer mServer;

    @Before
    public void startService() throws Exception {
        mServer = AppTestSupport.startProxy();
        AppTestSupport.setLocationOn(false);
    }

    @After
    public void stopService() throws Exception {
        AppTestSupport.stopProxy(mServer);
    }
}

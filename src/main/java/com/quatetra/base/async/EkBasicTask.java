/*
 * Runs a BgRun on the AsyncTask background thread and hands its result to a UiRun on the main
 * thread once the task finishes. Either callback may be null.
 */
package com.quatetra.base.async;

import android.os.AsyncTask;

public class EkBasicTask<PARAM, UIRESPONSE> extends AsyncTask<PARAM, Void, UIRESPONSE> {

    private final BgRun<PARAM, UIRESPONSE> mBgRun;
    private final UiRun<UIRESPONSE> mUiRun;

    public EkBasicTask(final BgRun<PARAM, UIRESPONSE> bgRun,
                       final UiRun<UIRESPONSE> uiRun) {
        mBgRun = bgRun;
        mUiRun = uiRun;
    }

    /**
     * Only the first parameter is used. With no parameters BgRun receives null, and without a
     * BgRun the result is null.
     */
    @Override
    protected UIRESPONSE doInBackground(final PARAM... params) {
        return mBgRun != null ? (params.length > 0 ? mBgRun.run(params[0]) : mBgRun.run(null)) : null;
    }

    @Override
    protected void onPostExecute(final UIRESPONSE uiresponse) {
        super.onPostExecute(uiresponse);
        if (mUiRun != null) {
            mUiRun.run(uiresponse);
        }
    }

    public interface BgRun<PARAM, RESPONSE> {
        RESPONSE run(PARAM param);
    }

    public interface UiRun<PARAM> {
        void run(PARAM response);
    }
}

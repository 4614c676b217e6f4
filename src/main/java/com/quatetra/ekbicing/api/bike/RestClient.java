/*
 * Singleton that builds, on first use, one Retrofit service per city API, each with its own Gson
 * setup. Each service also gets an OkHttp client that adds JSON request headers and caches
 * responses on disk. init must run before getBicing or getBizi; calling it again replaces the
 * instance and drops any services already built. Both clients use the same app cache directory.
 */
package com.quatetra.ekbicing.api.bike;

import android.content.Context;

import com.quatetra.base.activity.EkActivity;
import com.quatetra.base.data.ByteConstants;
import com.quatetra.ekbicing.api.bike.model.BicingStation;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.Cache;
import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public class RestClient {
  private static final String BASE_BICING_URL = "http://wservice.viabicing.cat/";
  private static final String BASE_BIZI_URL = "http://www.zaragoza.es/buscador/";

  private Context mContext;
  private BicingService mBicingService;
  private BiziService mBiziService;
  private static RestClient mInstance;

  public static void init(final Context context) {
    mInstance = new RestClient(context);
  }

  public static BicingService getBicing() {
    if (mInstance == null) {
      // If init was never called, the currently active activity serves as the context instead.
      init(EkActivity.getActive()); //This shouldn't happen Ever!.
    }
    return mInstance.getBicingService();
  }

  public static BiziService getBizi() {
    if (mInstance == null) {
      init(EkActivity.getActive()); //This shouldn't happen Ever!.
    }
    return mInstance.getBiziService();
  }

  private RestClient(final Context context) {
    mContext = context;
  }

  private void buildBicingService() {
    // Stations are parsed by the custom BicingStationDeserializer rather than by Gson's default
    // field mapping.
    Gson gson =
        new GsonBuilder().registerTypeAdapter(BicingStation.class,
            new BicingStation.BicingStationDeserializer()).create();

    Retrofit retrofit =
        new Retrofit.Builder().baseUrl(BASE_BICING_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(buildOkHttpClientWithCache(mContext))
            .build();

    mBicingService = retrofit.create(BicingService.class);
  }

  private void buildBiziService() {
    // Maps Java field names to lowercase underscore JSON keys; for example, a field stationName
    // would be read from the key station_name.
    Gson gson =
        new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.LOWER_CASE_WITH_UNDERSCORES)
            .create();

    Retrofit retrofit =
        new Retrofit.Builder().baseUrl(BASE_BIZI_URL)
            .addConverterFactory(GsonConverterFactory.create(gson))
            .client(buildOkHttpClientWithCache(mContext))
            .build();

    mBiziService = retrofit.create(BiziService.class);
  }

  private BicingService getBicingService() {
    if (mBicingService == null) {
      buildBicingService();
    }
    return mBicingService;
  }

  private BiziService getBiziService() {
    if (mBiziService == null) {
      buildBiziService();
    }
    return mBiziService;
  }

  private static Interceptor buildRequestInterceptor() {
    return new Interceptor() {
      // Registered through interceptors(), so it runs once per call, even for calls answered from
      // the cache. Every request then carries JSON, UTF-8 and Spanish-language headers.
      @Override public Response intercept(final Chain chain) throws IOException {
        final Request newRequest = chain.request().newBuilder().addHeader("Accept", "application/json")
            .addHeader("Accept-Charset", "utf-8")
            .addHeader("Accept-Language", "es")
            .build();
        return chain.proceed(newRequest);
      }
    };
  }

  private static OkHttpClient buildOkHttpClientWithCache(final Context context) {
    // The disk cache holds up to 10 * 1048576 = 10485760 bytes in the app cache directory, and the
    // connect and read timeouts are 25 seconds each.
    final OkHttpClient.Builder builder = new OkHttpClient.Builder()
        .cache(new Cache(context.getCacheDir(), 10 * ByteConstants.MB))
        .connectTimeout(25, TimeUnit.SECONDS)
        .readTimeout(25, TimeUnit.SECONDS);
    builder.interceptors().add(buildRequestInterceptor());
    return builder.build();
  }
}

/*
 * Retrofit interface with one endpoint, "ribots", decoded by Gson into a List of Ribot and
 * returned as an Observable. Its factory sets no OkHttp client, so Retrofit supplies a default
 * one, unlike FreeParkApi's TLS-limited client.
 */
package com.melrimex.mvp.data.remote;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import com.melrimex.mvp.data.model.Ribot;
import com.melrimex.mvp.util.TypeAdapterFactories;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

import rx.Observable;

import java.util.List;

public interface RibotApi {

    @GET("ribots")
    Observable<List<Ribot>> getRibots();

    class RibotServiceFactory {
        public static RibotApi create() {
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapterFactory(TypeAdapterFactories.createFactory());
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            Gson gson = gsonBuilder.create();

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            // The ribots.base.url system property overrides the default base, which must end in
            // "/" for the relative "ribots" path to resolve.
            retrofitBuilder.baseUrl(System.getProperty("ribots.base.url", "https://api.ribot.io/"));
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
            retrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
            return retrofitBuilder.build().create(RibotApi.class);
        }
    }
}

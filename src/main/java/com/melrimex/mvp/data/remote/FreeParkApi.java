/*
 * Declares the mobile API as Retrofit GET endpoints and builds the client that serves them. Each
 * method maps to a relative path under the base URL plus "/api/mobile/"; most take a query map and
 * return an Rx Observable whose JSON Gson decodes into a model class, while a few return the raw
 * body. FreeParkServiceFactory.create() assembles Gson, the platform's default trust manager, an
 * OkHttp client whose sockets come from TlsOnlySocketFactory, and Retrofit with the Gson converter
 * and RxJava adapter, then returns a proxy implementing this interface.
 */
package com.melrimex.mvp.data.remote;

import com.google.gson.GsonBuilder;

import com.melrimex.mvp.data.api.model.AddCarResponse;
import com.melrimex.mvp.data.api.model.AddPlaceResponse;
import com.melrimex.mvp.data.api.model.BaseResponse;
import com.melrimex.mvp.data.api.model.CarsResponse;
import com.melrimex.mvp.data.api.model.LoginResponse;
import com.melrimex.mvp.data.api.model.OffersResponse;
import com.melrimex.mvp.data.api.model.PlacesResponse;
import com.melrimex.mvp.data.api.model.ShareResponse;
import com.melrimex.mvp.util.TypeAdapterFactories;

import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.adapter.rxjava.RxJavaCallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;
import retrofit2.http.QueryMap;

import rx.Observable;

import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Map;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public interface FreeParkApi {

    /**
     * Returns a plain Call with the undecoded body, so the caller must execute or enqueue it and
     * parse the bytes itself; no Rx adapter is involved.
     */
    @GET("holidays2")
    Call<ResponseBody> getHolidays();

    /**
     * Raw body through the Rx adapter: the request is made only when the Observable is subscribed,
     * and parsing is left to the caller.
     */
    @GET("signs_version")
    Observable<ResponseBody> getSignsVersion();

    @GET("squares_v2.json")
    Observable<ResponseBody> getSquares();

    /**
     * All ids travel in one "ids" query parameter, so the caller decides how they are joined into
     * the string.
     */
    @GET("signs_all_v2")
    Call<ResponseBody> getAllSigns(@Query("ids") String ids);

    @GET("signs_by_sign_v2")
    Call<ResponseBody> getSignsBySignId(@Query("id") int id);

    /**
     * Each map entry becomes one query parameter; Retrofit rejects a null key or value with an
     * exception, and an empty map sends none.
     */
    @GET("email_sign_up")
    Observable<LoginResponse> signUpWithEmail(@QueryMap Map<String, String> options);

    @GET("email_sign_in")
    Observable<LoginResponse> signInWithEmail(@QueryMap Map<String, String> options);

    /**
     * Endpoints typed as BaseResponse expose only status and text, so callers learn the outcome
     * through isOk().
     */
    @GET("email_reset")
    Observable<BaseResponse> resetEmail(@QueryMap Map<String, String> options);

    @GET("email_check_reset_token")
    Observable<BaseResponse> checkEmailResetToken(@QueryMap Map<String, String> options);

    @GET("email_reset_password")
    Observable<BaseResponse> resetPassword(@QueryMap Map<String, String> options);

    @GET("parking_start")
    Observable<BaseResponse> startParking(@QueryMap Map<String, String> options);

    @GET("get_my_offers")
    Observable<OffersResponse> getMyOffers(@QueryMap Map<String, String> options);

    @GET("save_shared_car")
    Observable<BaseResponse> saveSharedCar(@QueryMap Map<String, String> options);

    @GET("get_cars")
    Observable<CarsResponse> getCars(@QueryMap Map<String, String> options);

    @GET("add_place")
    Observable<AddPlaceResponse> addPlace(@QueryMap Map<String, String> options);

    @GET("get_places")
    Observable<PlacesResponse> getPlaces(@QueryMap Map<String, String> options);

    @GET("save_offer")
    Observable<BaseResponse> saveOffer(@QueryMap Map<String, String> options);

    @GET("notifications_on_off")
    Observable<BaseResponse> setNotificationsEnabled(@QueryMap Map<String, String> options);

    @GET("cancel_offer")
    Observable<BaseResponse> cancelOffer(@QueryMap Map<String, String> options);

    @GET("share_account")
    Observable<ShareResponse> shareAccount(@QueryMap Map<String, String> options);

    @GET("rename_car")
    Observable<BaseResponse> renameCar(@QueryMap Map<String, String> options);

    @GET("save_fcm_token")
    Observable<BaseResponse> saveFcmToken(@QueryMap Map<String, String> options);

    @GET("delete_fcm_token")
    Observable<BaseResponse> deleteFcmToken(@QueryMap Map<String, String> options);

    @GET("share_car")
    Observable<ShareResponse> shareCar(@QueryMap Map<String, String> options);

    @GET("fb_login")
    Observable<LoginResponse> loginWithFacebook(@QueryMap Map<String, String> options);

    @GET("google_login")
    Observable<LoginResponse> loginWithGoogle(@QueryMap Map<String, String> options);

    @GET("add_car")
    Observable<AddCarResponse> addCar(@QueryMap Map<String, String> options);

    @GET("remove_car")
    Observable<BaseResponse> removeCar(@QueryMap Map<String, String> options);

    @GET("remove_place")
    Observable<BaseResponse> removePlace(@QueryMap Map<String, String> options);

    @GET("save_email")
    Observable<BaseResponse> saveEmail(@QueryMap Map<String, String> options);

    @GET("share_car_repeat")
    Observable<ShareResponse> shareCarRepeat(@QueryMap Map<String, String> options);

    @GET("unpark")
    Observable<BaseResponse> unpark(@QueryMap Map<String, String> options);

    @GET("save_clarify")
    Observable<BaseResponse> saveClarify(@QueryMap Map<String, String> options);

    @GET("change_offer_time")
    Observable<BaseResponse> changeOfferTime(@QueryMap Map<String, String> options);

    @GET("remove_follower")
    Observable<BaseResponse> removeFollower(@QueryMap Map<String, String> options);

    @GET("save_shared_account")
    Observable<LoginResponse> saveSharedAccount(@QueryMap Map<String, String> options);


    /**
     * Nested in the interface, so it is implicitly public and static; create() is its only member.
     */
    class FreeParkServiceFactory {

        public static FreeParkApi create() {

            // The date pattern affects only Date fields, so the long times in Offer and Park are
            // read as plain numbers.
            GsonBuilder gsonBuilder = new GsonBuilder();
            gsonBuilder.registerTypeAdapterFactory(TypeAdapterFactories.createFactory());
            gsonBuilder.setDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            com.google.gson.Gson gson = gsonBuilder.create();

            TrustManagerFactory trustManagerFactory = null;
            try {
                // Failures in these setup steps are printed and not rethrown.
                trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            try {
                if (trustManagerFactory != null) {
                    // A null KeyStore makes the factory load the platform's default trusted
                    // certificates.
                    trustManagerFactory.init((KeyStore) null);
                }
            } catch (KeyStoreException e) {
                e.printStackTrace();
            }
            TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
            // OkHttp's sslSocketFactory overload needs one X509TrustManager, so any other result,
            // such as two managers or a non-X509 one, stops creation with an IllegalStateException
            // listing what was found.
            if (trustManagers.length != 1 || !(trustManagers[0] instanceof X509TrustManager)) {
                throw new IllegalStateException("Unexpected default trust managers:" + Arrays.toString(trustManagers));
            }
            X509TrustManager trustManager = (X509TrustManager)trustManagers[0];

            SSLContext sslContext = null;
            try {
                sslContext = SSLContext.getInstance("SSL");
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }
            try {
                if (sslContext != null) {
                    sslContext.init(null, new TrustManager[]{trustManager}, null);
                }
            } catch (KeyManagementException e) {
                e.printStackTrace();
            }

            OkHttpClient httpClientTlsSecure = null;
            try {
                // Sockets come from TlsOnlySocketFactory, limited to TLSv1.2; the trust manager
                // passed beside it is what OkHttp uses to check server certificates, and the
                // constructor throws the two checked exceptions caught below.
                OkHttpClient.Builder b = new OkHttpClient().newBuilder().sslSocketFactory(new TlsOnlySocketFactory(), trustManager);
                httpClientTlsSecure = b.build();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // all devices talk to the server over https
            String baseAddress = System.getProperty("api.base.url", "https://www.parking-service.example");

            // Retrofit requires a base URL ending in "/", which this suffix supplies, so a path
            // such as "get_cars" resolves under .../api/mobile/; an api.base.url value that itself
            // ends in "/" yields a doubled slash before api.
            String apiUrl = baseAddress + "/api/mobile/";

            Retrofit.Builder retrofitBuilder = new Retrofit.Builder();
            retrofitBuilder.baseUrl(apiUrl);
            // Retrofit sends every request through this client, so the TLS settings above apply to
            // all endpoints.
            retrofitBuilder.client(httpClientTlsSecure);
            retrofitBuilder.addConverterFactory(GsonConverterFactory.create(gson));
            // The RxJava adapter is what lets methods return Observable; Call-returning methods
            // work without it.
            retrofitBuilder.addCallAdapterFactory(RxJavaCallAdapterFactory.create());
            // Returns a runtime proxy; each create() call repeats the whole setup, producing a
            // separate Gson, client and Retrofit instance.
            return retrofitBuilder.build().create(FreeParkApi.class);
        }
    }
}

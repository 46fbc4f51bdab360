package com.melrimex.mvp.data.remote;

import c.b.c.g_2;

import com.melrimex.mvp.data.api.model.AddCarResponse;
import com.melrimex.mvp.data.api.model.AddPlaceResponse;
import com.melrimex.mvp.data.api.model.BaseResponse;
import com.melrimex.mvp.data.api.model.CarsResponse;
import com.melrimex.mvp.data.api.model.LoginResponse;
import com.melrimex.mvp.data.api.model.OffersResponse;
import com.melrimex.mvp.data.api.model.PlacesResponse;
import com.melrimex.mvp.data.api.model.ShareResponse;
import com.melrimex.mvp.util.TypeAdapterFactories;

import f.b0;
import f.v;

import h.o.a.e_2;
import h.q.d_2;
import h.q.p;
import h.q.q;

import i.c_2;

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

/**
 * Endpoint names are relative, with no leading slash, and sit under apiUrl. Most calls take every
 * request parameter as one Map<String, String>, while getAllSigns and getSignsBySignId take a
 * single named value instead.
 */
public interface FreeParkApi {

    @d_2("holidays2")
    h.b_2<b0> getHolidays();

    @d_2("signs_version")
    c_2<b0> getSignsVersion();

    @d_2("squares_v2.json")
    c_2<b0> getSquares();

    @d_2("signs_all_v2")
    h.b_2<b0> getAllSigns(@p("ids") String ids);

    @d_2("signs_by_sign_v2")
    h.b_2<b0> getSignsBySignId(@p("id") int id);

    @d_2("email_sign_up")
    c_2<LoginResponse> signUpWithEmail(@q Map<String, String> options);

    @d_2("email_sign_in")
    c_2<LoginResponse> signInWithEmail(@q Map<String, String> options);

    @d_2("email_reset")
    c_2<BaseResponse> resetEmail(@q Map<String, String> options);

    @d_2("email_check_reset_token")
    c_2<BaseResponse> checkEmailResetToken(@q Map<String, String> options);

    @d_2("email_reset_password")
    c_2<BaseResponse> resetPassword(@q Map<String, String> options);

    @d_2("parking_start")
    c_2<BaseResponse> startParking(@q Map<String, String> options);

    @d_2("get_my_offers")
    c_2<OffersResponse> getMyOffers(@q Map<String, String> options);

    @d_2("save_shared_car")
    c_2<BaseResponse> saveSharedCar(@q Map<String, String> options);

    @d_2("get_cars")
    c_2<CarsResponse> getCars(@q Map<String, String> options);

    @d_2("add_place")
    c_2<AddPlaceResponse> addPlace(@q Map<String, String> options);

    @d_2("get_places")
    c_2<PlacesResponse> getPlaces(@q Map<String, String> options);

    @d_2("save_offer")
    c_2<BaseResponse> saveOffer(@q Map<String, String> options);

    @d_2("notifications_on_off")
    c_2<BaseResponse> setNotificationsEnabled(@q Map<String, String> options);

    @d_2("cancel_offer")
    c_2<BaseResponse> cancelOffer(@q Map<String, String> options);

    @d_2("share_account")
    c_2<ShareResponse> shareAccount(@q Map<String, String> options);

    @d_2("rename_car")
    c_2<BaseResponse> renameCar(@q Map<String, String> options);

    @d_2("save_fcm_token")
    c_2<BaseResponse> saveFcmToken(@q Map<String, String> options);

    @d_2("delete_fcm_token")
    c_2<BaseResponse> deleteFcmToken(@q Map<String, String> options);

    @d_2("share_car")
    c_2<ShareResponse> shareCar(@q Map<String, String> options);

    @d_2("fb_login")
    c_2<LoginResponse> loginWithFacebook(@q Map<String, String> options);

    @d_2("google_login")
    c_2<LoginResponse> loginWithGoogle(@q Map<String, String> options);

    @d_2("add_car")
    c_2<AddCarResponse> addCar(@q Map<String, String> options);

    @d_2("remove_car")
    c_2<BaseResponse> removeCar(@q Map<String, String> options);

    @d_2("remove_place")
    c_2<BaseResponse> removePlace(@q Map<String, String> options);

    @d_2("save_email")
    c_2<BaseResponse> saveEmail(@q Map<String, String> options);

    @d_2("share_car_repeat")
    c_2<ShareResponse> shareCarRepeat(@q Map<String, String> options);

    @d_2("unpark")
    c_2<BaseResponse> unpark(@q Map<String, String> options);

    @d_2("save_clarify")
    c_2<BaseResponse> saveClarify(@q Map<String, String> options);

    @d_2("change_offer_time")
    c_2<BaseResponse> changeOfferTime(@q Map<String, String> options);

    @d_2("remove_follower")
    c_2<BaseResponse> removeFollower(@q Map<String, String> options);

    @d_2("save_shared_account")
    c_2<LoginResponse> saveSharedAccount(@q Map<String, String> options);


    class FreeParkServiceFactory {

        public static FreeParkApi create() {

            g_2 gsonBuilder = new g_2();
            gsonBuilder.c(TypeAdapterFactories.createFactory());
            // The quoted 'Z' is a literal letter, not a zone offset, so a value like
            // 2020-01-02T03:04:05.678Z matches this pattern. RibotApi uses the same pattern, so
            // change both together.
            gsonBuilder.d("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            c.b.c.f_2 gson = gsonBuilder.b();

            TrustManagerFactory trustManagerFactory = null;
            try {
                // Uses the platform's default trust algorithm rather than naming one, so it works
                // on any provider set.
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
            // Exactly one X509TrustManager is needed, because that single manager is handed on
            // with the socket factory below. Any other result stops creation with
            // IllegalStateException.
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

            v httpClientTlsSecure = null;
            try {
                // Every connection is made through TlsOnlySocketFactory, so only TLSv1.2 is
                // enabled. Certificates are checked by the default trust manager obtained above.
                v.b_2 b = new v().t().b(new TlsOnlySocketFactory(), trustManager);
                httpClientTlsSecure = b.a();
            } catch (KeyManagementException e) {
                e.printStackTrace();
            } catch (NoSuchAlgorithmException e) {
                e.printStackTrace();
            }

            // all devices talk to the server over https
            String baseAddress = "https://www.parking-service.example";

            // apiUrl must keep its trailing '/', since the endpoint names above carry no leading
            // slash. Keep both conventions when changing either.
            String apiUrl = baseAddress + "/api/mobile/";

            h.l.b_2 retrofitBuilder = new h.l.b_2();
            retrofitBuilder.c(apiUrl);
            retrofitBuilder.g(httpClientTlsSecure);
            retrofitBuilder.b(h.p.a.a_2.d(gson));
            retrofitBuilder.a(e_2.d());
            // Each call builds a fresh client and converter. Nothing here caches the instance, so
            // callers should hold on to it.
            return retrofitBuilder.e().d(FreeParkApi.class);
        }
    }
}

package com.melrimex.mvp.data.remote;

import c.b.c.f_2;
import c.b.c.g_2;

import com.melrimex.mvp.data.model.Ribot;
import com.melrimex.mvp.util.TypeAdapterFactories;

import h.l;
import h.o.a.e_2;
import h.q.d_2;

import i.c_2;

import java.util.List;

public interface RibotApi {

    @d_2("ribots")
    c_2<List<Ribot>> getRibots();

    class RibotServiceFactory {
        /**
         * Uses the same converter factory and date pattern as FreeParkApi, but without
         * TlsOnlySocketFactory or the default trust manager set up there.
         */
        public static RibotApi create() {
            g_2 gsonBuilder = new g_2();
            gsonBuilder.c(TypeAdapterFactories.createFactory());
            gsonBuilder.d("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
            f_2 gson = gsonBuilder.b();

            l.b_2 retrofitBuilder = new l.b_2();
            retrofitBuilder.c("https://api.ribot.io/");
            retrofitBuilder.b(h.p.a.a_2.d(gson));
            retrofitBuilder.a(e_2.d());
            return retrofitBuilder.e().d(RibotApi.class);
        }
    }
}

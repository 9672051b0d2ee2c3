/*
 * Builds a Retrofit client that turns JSON into objects with Gson and lets service interfaces
 * return RxJava 2 types, against whatever address baseUrl holds when it is called.
 */
package app.common.network.util;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class NetworkUtils {
    /**
     * The server that holds api.php; a setting, pointed at this machine unless changed.
     */
    public static String baseUrl = "http://localhost:8080/";

    /**
     * A new client is built on every call, so a baseUrl changed beforehand (as the tests do) takes
     * effect on the next call.
     */
    public static Retrofit getRetrofit() {
        return new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(GsonConverterFactory.create())
                .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                .build();
    }
}

/*
 * Declares Retrofit calls that form-encode a string map and POST it to api.php, emitting the
 * parsed ApiResponse through an RxJava Observable.
 */
package app.api;

import app.model.ApiResponse;

import java.util.HashMap;

import io.reactivex.Observable;
import retrofit2.http.FieldMap;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

public interface ApiService {
    @FormUrlEncoded
    @POST("api.php")
    Observable<ApiResponse> login(@FieldMap HashMap<String, String> data);
    @FormUrlEncoded
    @POST("api.php")
    Observable<ApiResponse> changePassword(@FieldMap HashMap<String, String> data);
}

package app.api;

import app.model.ApiResponse;

import java.util.HashMap;

import p.l0.c;
import p.l0.d_2;
import p.l0.l_2;

/**
 * Both calls target the same api.php path; the map contents alone distinguish them.
 */
public interface ApiService {
    @d_2
    @l_2("api.php")
    j.a.d_2<ApiResponse> login(@c HashMap<String, String> data);
    @d_2
    @l_2("api.php")
    j.a.d_2<ApiResponse> changePassword(@c HashMap<String, String> data);
}

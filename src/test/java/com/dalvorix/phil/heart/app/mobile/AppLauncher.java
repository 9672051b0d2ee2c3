/*
 * A single JUnit test used as a launcher: it starts ApiServerStub, points NetworkUtils at it,
 * opens MainActivity with a sample record and prints the server address and the home screen's
 * fields.
 */
package com.dalvorix.phil.heart.app.mobile;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.common.network.util.NetworkUtils;
import stubs.ApiServerStub;

/**
 * The README's start: MainActivity under Robolectric with a sample record, the api.php stand-in
 * running. Run on its own with: mvn -B test -Dtest=AppLauncher
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        ApiServerStub server = new ApiServerStub();
        // Set before the activity starts, since getRetrofit reads baseUrl every time it builds a
        // client.
        NetworkUtils.baseUrl = server.url();
        MainActivity activity = AppDriver.start(AppDriver.record("A-100", "jOHN", "DOE"));
        System.out.println("api.php stand-in at " + server.url());
        System.out.println("Home screen: ID " + AppDriver.text(activity, R.id.text_view_id_no)
                + ", name " + AppDriver.text(activity, R.id.text_view_name)
                + ", address " + AppDriver.text(activity, R.id.text_view_address));
        // Reached only when nothing above throws.
        server.stop();
    }
}

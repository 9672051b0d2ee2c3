/*
 * Robolectric tests that read ShadowLog to check Logger's tag, level filter and message format,
 * and the label StringHelper builds for a view.
 */
package app.logging;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.util.Log;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import app.text.StringHelper;

@RunWith(RobolectricTestRunner.class)
public class LoggerTest {

    /**
     * logLevel is static and outlives each test, so it is reset to VERBOSE to keep a raised level
     * from hiding logs in the next test.
     */
    @After
    public void restoreLevel() {
        Logger.logLevel.set(Log.VERBOSE);
    }

    @Test
    public void loggerPassesEverythingAtTheDefaultLevel() {
        Logger.debug("answers", new Object[] {"a", "b"});
        Logger.info("saved", 2);

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Squeaky");
        assertEquals(2, logs.size());
        assertEquals(Log.DEBUG, logs.get(0).type);
        // Each argument is followed by a space and arrays print as [a, b], so "answers" with a, b
        // becomes "answers [a, b] ".
        assertEquals("answers [a, b] ", logs.get(0).msg);
        assertEquals(Log.INFO, logs.get(1).type);
        assertEquals("saved 2 ", logs.get(1).msg);
    }

    @Test
    public void loggerDropsMessagesBelowItsLevel() {
        Logger.logLevel.set(Log.INFO);
        Logger.debug("dropped");
        Logger.info("kept");
        // Raising the level to WARN drops INFO as well, so only the message logged while the level
        // was INFO remains.
        Logger.logLevel.set(Log.WARN);
        Logger.info("dropped");

        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("Squeaky");
        assertEquals(1, logs.size());
        assertEquals("kept ", logs.get(0).msg);
    }

    @Test
    public void exceptionLabelNamesTheViewItsAdapterLayoutAndContext() {
        RecyclerView view = new RecyclerView(RuntimeEnvironment.getApplication());
        String label = StringHelper.appendExceptionLabel(view, new StringBuilder("Error:"));

        // The label appends a space, the view's toString, then its adapter, layout and context.
        // Adapter and layout are null for a new RecyclerView.
        assertEquals("Error: " + view + ", adapter:null, layout:null, context:" + view.getContext(), label);
        assertTrue(label.contains("RecyclerView"));
    }
}

/*
 * Checks the model classes without any screens: PasswordStrength ratings and labels,
 * SettingsDatabase save and clear, AppState.wrapSerializable, and the JSON key names Gson uses for
 * SurveyForm, ConsentForm and ApiResponse.
 */
package app.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.DatabaseUtils;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.Serializable;

import com.google.common.base.Supplier;

import stubs.SerializableSupplierWrapper;
import stubs.SupplierWrapper;

@RunWith(RobolectricTestRunner.class)
public class ModelTest {

    @Test
    public void passwordStrengthRatesLengthAndKindsOfCharacters() {
        Context context = RuntimeEnvironment.getApplication();
        // Seven characters with upper case, lower case, digit and symbol still rate WEAK, so
        // length gates the rating before the kinds of character count.
        assertEquals(PasswordStrength.WEAK, PasswordStrength.evaluate("Ab1!567"));
        // Past the length floor, lower case plus a symbol gives MEDIUM and adding a digit gives
        // STRONG. All four kinds at sixteen characters give VERY_STRONG.
        assertEquals(PasswordStrength.MEDIUM, PasswordStrength.evaluate("abcdefgh!"));
        assertEquals(PasswordStrength.STRONG, PasswordStrength.evaluate("abcdefgh1!"));
        assertEquals(PasswordStrength.VERY_STRONG, PasswordStrength.evaluate("abcdefgh1!XYZ#45"));
        assertEquals("Weak", context.getString(PasswordStrength.WEAK.stringRes));
        assertEquals("Medium", context.getString(PasswordStrength.MEDIUM.stringRes));
        assertEquals("Strong", context.getString(PasswordStrength.STRONG.stringRes));
        assertEquals("Very strong", context.getString(PasswordStrength.VERY_STRONG.stringRes));
    }

    @Test
    public void passwordOfTheMinimumLengthIsEnough() {
        // Eight characters is the floor: seven with every kind was WEAK above, while eight with
        // three kinds is STRONG.
        assertEquals(PasswordStrength.STRONG, PasswordStrength.evaluate("abcdef1!"));
    }

    @Test
    public void repeatedSymbolsAndDigitsDoNotCountAsLowercase() {
        // Eleven characters of symbols and digits alone rate MEDIUM, the same as lower case plus a
        // symbol, so any two kinds count alike even with no letter.
        assertEquals(PasswordStrength.MEDIUM, PasswordStrength.evaluate("!@123456789"));
    }

    @Test
    public void settingsDatabaseSavesAndClearsSettings() {
        SettingsDatabase settings = new SettingsDatabase(RuntimeEnvironment.getApplication());
        settings.saveSetting("address", "45 Oak Ave");
        settings.saveSetting("department", "2");
        // Two distinct field names give two rows.
        assertEquals(2, DatabaseUtils.queryNumEntries(settings.getReadableDatabase(), "tblSettings"));
        assertEquals("45 Oak Ave", DatabaseUtils.stringForQuery(settings.getReadableDatabase(),
                "SELECT fieldValue FROM tblSettings WHERE fieldName = ?", new String[] {"address"}));

        // Clearing empties tblSettings, while the next line shows the Settings.db file itself is
        // kept.
        settings.clearSettings();
        assertEquals(0, DatabaseUtils.queryNumEntries(settings.getReadableDatabase(), "tblSettings"));
        assertTrue(RuntimeEnvironment.getApplication().getDatabasePath("Settings.db").exists());
    }

    @Test
    public void wrapSerializableWrapsOnceBySerializability() {
        Supplier<String> plain = () -> "value";
        // The intersection cast makes the lambda itself Serializable, which is what
        // wrapSerializable tests to pick the wrapper class.
        Supplier<String> serializable = (Supplier<String> & Serializable) () -> "value";

        Supplier<String> wrappedSerializable = AppState.wrapSerializable(serializable);
        Supplier<String> wrappedPlain = AppState.wrapSerializable(plain);
        assertTrue(wrappedSerializable instanceof SerializableSupplierWrapper);
        assertTrue(wrappedPlain instanceof SupplierWrapper);
        assertEquals("value", wrappedPlain.get());
        // Passing an already wrapped supplier returns the same object, so repeated calls never
        // nest wrappers.
        assertSame(wrappedSerializable, AppState.wrapSerializable(wrappedSerializable));
        assertSame(wrappedPlain, AppState.wrapSerializable(wrappedPlain));
    }

    @Test
    public void modelsKeepTheirWireNames() {
        SurveyForm survey = new SurveyForm();
        survey.address = "12 Main St";
        survey.jobCompany = "Acme";
        survey.otherSymptoms = "cough";
        // The JSON keys differ from the Java field names, so these checks fail if the mapping
        // between the two changes.
        JsonObject surveyJson = new Gson().toJsonTree(survey).getAsJsonObject();
        assertEquals("12 Main St", surveyJson.get("myaddress").getAsString());
        assertEquals("Acme", surveyJson.get("job_job_company").getAsString());
        assertEquals("cough", surveyJson.get("q4a_other_symptoms").getAsString());

        ConsentForm consent = new ConsentForm();
        consent.agreed = "1";
        assertEquals("1", new Gson().toJsonTree(consent).getAsJsonObject().get("agree").getAsString());

        // Parsing goes the other way: snake_case keys fill camelCase fields, and the departments
        // array becomes a String array.
        ApiResponse response = new Gson().fromJson(
                "{\"code\":1,\"submit_response\":201,\"denied_mode\":2,\"departments\":[\"A\",\"B\"]}", ApiResponse.class);
        assertEquals(201, response.submitResponse);
        assertEquals(2, response.deniedMode);
        assertEquals("B", response.departments[1]);
    }
}

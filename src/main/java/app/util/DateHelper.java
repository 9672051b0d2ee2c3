/*
 * Static helpers that turn text into dates and dates into text with a given pattern in the
 * device's default locale, and that replace text literally, either once or everywhere.
 */
package app.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class DateHelper {
    /**
     * Gives null where the text does not parse with the pattern.
     */
    public static Date parseDate(String text, String pattern) {
        try {
            // A new SimpleDateFormat is made per call because the class keeps parse state between
            // calls. Its default lenient parsing rolls out-of-range fields over rather than
            // failing, and text after a match is ignored.
            return new SimpleDateFormat(pattern, Locale.getDefault()).parse(text);
        } catch (ParseException e) {
            return null;
        }
    }

    public static String formatDate(Date date, String pattern) {
        return new SimpleDateFormat(pattern, Locale.getDefault()).format(date);
    }

    /**
     * Replaces the first occurrence of target, or every one when replaceAll is set.
     */
    public static String replace(String text, String target, String replacement, boolean replaceAll) {
        if (replaceAll) {
            return text.replace(target, replacement);
        }
        // Quoting both the target and the replacement makes replaceFirst treat them literally, as
        // String.replace does. Without the quoting, characters such as . or $ would act as regex
        // syntax.
        return text.replaceFirst(Pattern.quote(target), Matcher.quoteReplacement(replacement));
    }
}

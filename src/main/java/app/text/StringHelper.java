/*
 * Small string helpers: some concatenate their arguments, some append to a caller's StringBuilder
 * and return its whole contents, and some add debug details of views, fragments and XML parser
 * positions. The builder-taking methods modify the passed builder, so its earlier contents also
 * appear in the returned string.
 */
package app.text;

import android.util.Log;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import org.xmlpull.v1.XmlPullParser;

public class StringHelper {
    public static int sumLength(String text, int extra) {
        // String.valueOf makes a null text count as "null", so sumLength(null, 2) returns 6.
        return String.valueOf(text).length() + extra;
    }

    public static String appendExceptionLabel(RecyclerView recyclerView, StringBuilder sb) {
        // The RecyclerView must be non-null; its adapter, layout manager and context are printed
        // through their toString.
        sb.append(" ").append(recyclerView).append(", adapter:").append(recyclerView.getAdapter())
                .append(", layout:").append(recyclerView.getLayoutManager())
                .append(", context:").append(recyclerView.getContext());
        return sb.toString();
    }

    /**
     * Appends the fragment's text to sb, then logs the whole builder under tag at debug level.
     */
    public static void logFragment(StringBuilder sb, Fragment fragment, String tag) {
        sb.append(fragment);
        Log.d(tag, sb.toString());
    }

    /**
     * The simple class name is appended twice, once before first and once before second.
     */
    public static String appendSimpleNames(Class cls, StringBuilder sb, String first, String second) {
        sb.append(cls.getSimpleName());
        sb.append(first);
        sb.append(cls.getSimpleName());
        sb.append(second);
        return sb.toString();
    }

    public static String concatInt(String text, int number) {
        // Java concatenation prints a null text as "null", e.g. concatInt(null, 5) gives "null5".
        return text + number;
    }

    public static String concatFragment(String prefix, Fragment fragment, String suffix) {
        return prefix + fragment + suffix;
    }

    public static String concat(String first, String second) {
        return first + second;
    }

    public static String concat3(String first, String second, String third) {
        return first + second + third;
    }

    public static String appendBoth(StringBuilder sb, String first, String second) {
        sb.append(first);
        sb.append(second);
        return sb.toString();
    }

    public static String appendPosition(XmlPullParser xmlPullParser, StringBuilder sb, String suffix) {
        sb.append(xmlPullParser.getPositionDescription());
        sb.append(suffix);
        return sb.toString();
    }

    public static StringBuilder newBuilder(String text) {
        return new StringBuilder().append(text);
    }
}

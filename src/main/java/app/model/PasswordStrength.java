package app.model;

import android.graphics.Color;

import com.dalvorix.phil.heart.app.mobile.R;

public enum PasswordStrength {

    WEAK(R.string.password_strength_weak, -65536),
    MEDIUM(R.string.password_strength_medium, Color.argb(255, 220, 185, 0)),
    STRONG(R.string.password_strength_strong, Color.parseColor("#FF388E3C")),
    VERY_STRONG(R.string.password_strength_very_strong, -16776961);

    /**
     * Mutable statics shared by every evaluate call; changing one affects all later results.
     */
    public static int minLength = 8;
    public static boolean requireDigit = true;
    public static boolean requireLowercase = true;
    public static int maxLength = 15;
    public static boolean requireSymbol = true;
    public static boolean requireUppercase = false;
    public int colorValue;
    public int stringRes;

    PasswordStrength(int stringRes, int color) {
        this.stringRes = stringRes;
        this.colorValue = color;
    }

    public static PasswordStrength evaluate(String str) {
        int i = 0;
        boolean hasNonAlpha = false;
        boolean hasDigit = false;
        boolean hasUppercase = false;
        boolean foundLowerCase = false;
        for (int i2 = 0; i2 < str.length(); i2++) {
            char charAt = str.charAt(i2);
            // Each character sets the flag of its own kind: symbol, digit, uppercase or lowercase.
            if (!Character.isLetterOrDigit(charAt)) {
                hasNonAlpha = true;
            } else if (Character.isDigit(charAt)) {
                hasDigit = true;
            } else {
                if (Character.isUpperCase(charAt)) {
                    hasUppercase = true;
                } else {
                    foundLowerCase = true;
                }
            }
        }
        // Length must reach minLength: with 8, a seven-character password is WEAK.
        if (str.length() < minLength) {
            i = 0;
        } else if ((requireSymbol && !hasNonAlpha) || ((requireUppercase && !hasUppercase) || ((requireLowercase && !foundLowerCase) || (requireDigit && !hasDigit)))) {
            i = 1;
        } else {
            // With maxLength 15, passwords of 16 or more characters are VERY_STRONG; shorter ones
            // are STRONG.
            return str.length() > maxLength ? VERY_STRONG : STRONG;
        }
        switch (i) {
            case 0:
                return WEAK;
            case 1:
                return MEDIUM;
            case 2:
                return STRONG;
            default:
                return VERY_STRONG;
        }
    }
}

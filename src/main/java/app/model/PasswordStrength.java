/*
 * Rates a password as WEAK, MEDIUM, STRONG or VERY_STRONG, each carrying a string resource and a
 * display colour. The rating comes from length limits and character-class rules held in static
 * fields.
 */
package app.model;

import android.graphics.Color;

import com.dalvorix.phil.heart.app.mobile.R;

public enum PasswordStrength {

    WEAK(R.string.password_strength_weak, Color.RED),
    MEDIUM(R.string.password_strength_medium, Color.argb(255, 220, 185, 0)),
    STRONG(R.string.password_strength_strong, Color.parseColor("#FF388E3C")),
    VERY_STRONG(R.string.password_strength_very_strong, Color.BLUE);

    /**
     * These rules are static and mutable, so changing one changes what evaluate returns for every
     * caller.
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

    public static PasswordStrength evaluate(String password) {
        int level = 0;
        boolean hasSymbol = false;
        boolean hasDigit = false;
        boolean hasUppercase = false;
        boolean hasLowercase = false;
        for (int index = 0; index < password.length(); index++) {
            char c = password.charAt(index);
            // Each character sets the flag of its own kind: symbol, digit, uppercase or lowercase.
            if (!Character.isLetterOrDigit(c)) {
                hasSymbol = true;
            } else if (Character.isDigit(c)) {
                hasDigit = true;
            } else {
                if (Character.isUpperCase(c)) {
                    hasUppercase = true;
                } else {
                    hasLowercase = true;
                }
            }
        }
        // Length must reach minLength: with 8, a seven-character password is WEAK.
        if (password.length() < minLength) {
            level = 0;
        } else if ((requireSymbol && !hasSymbol) || ((requireUppercase && !hasUppercase) || ((requireLowercase && !hasLowercase) || (requireDigit && !hasDigit)))) {
            level = 1;
        } else {
            // Meeting every rule gives STRONG up to maxLength and VERY_STRONG beyond it:
            // "abcdef1!" (8 chars) is STRONG, while the same with eight more letters (16) is
            // VERY_STRONG.
            return password.length() > maxLength ? VERY_STRONG : STRONG;
        }
        switch (level) {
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

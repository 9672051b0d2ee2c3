/*
 * Holds the fields Gson reads from an api.php reply, mapping snake_case JSON keys onto Java
 * fields; keys missing from a reply leave false, 0 or null.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ApiResponse implements Cloneable {

    @SerializedName("login_success")
    public boolean loginSuccess;
    @SerializedName("change_pass_success")
    public boolean changePassSuccess;
    @SerializedName("new_user")
    public boolean newUser;
    @SerializedName("is_sw")
    public boolean isSw;
    @SerializedName("code")
    public int code;
    @SerializedName("departments")
    public String[] departments;
    @SerializedName("submit_response")
    public int submitResponse;
    @SerializedName("denied_mode")
    public int deniedMode;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // The copy is shallow, so the clone shares the departments array with the original.
        return super.clone();
    }
}

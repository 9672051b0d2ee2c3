/*
 * Carries one consent submission whose fields Gson writes under the snake_case keys named in each
 * annotation; it can be serialized or cloned.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class ConsentForm implements Cloneable, Serializable {

    @SerializedName("idno")
    public String idNo;
    @SerializedName("android_id")
    public String androidId;
    @SerializedName("notif_id")
    public String notifId;
    @SerializedName("fullname")
    public String fullName;
    @SerializedName("date_of_birth")
    public String dateOfBirth;
    @SerializedName("address")
    public String address;
    /**
     * The int fields default to 0 when never set, so 0 is sent for an unchosen department or
     * nationality.
     */
    @SerializedName("current_department")
    public int currentDepartment;
    @SerializedName("nationality")
    public int nationality;
    @SerializedName("contact")
    public String contact;
    @SerializedName("email")
    public String email;
    @SerializedName("agree")
    public String agreed;
    @SerializedName("reasons")
    public String reasons;
    @SerializedName("other_reasons")
    public String otherReasons;
    @SerializedName("current_initiative")
    public String currentInitiative;

    @Override
    public Object clone() throws CloneNotSupportedException {
        // Shallow copy; every field is a String or int, so reassigning a field on the clone leaves
        // the original unchanged.
        return super.clone();
    }
}

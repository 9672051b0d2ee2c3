/*
 * Carries one survey submission as public fields that Gson writes under the keys in each
 * annotation. These cover device and notification ids, personal and address details, the job,
 * answers keyed q1a to q9a, and acknowledgement flags. Every field is a String or an int, so the
 * shallow clone gives a copy whose fields can be reassigned without touching the original.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@SuppressWarnings("ALL")
public class SurveyForm implements Cloneable, Serializable {


    @SerializedName("android_id")
    public String androidId;
    @SerializedName("notif_id")
    public String notifId;

    @SerializedName("idno")
    public String idNo;
    @SerializedName("last_name")
    public String lastName;
    @SerializedName("first_name")
    public String firstName;
    @SerializedName("middle_name")
    public String middleName;
    @SerializedName("gender")
    public String gender;
    @SerializedName("date_of_birth")
    public String dateOfBirth;
    /**
     * The JSON key is myaddress, not address, so changing the annotation changes what the server
     * receives.
     */
    @SerializedName("myaddress")
    public String address;
    /**
     * Int fields like this one serialize as 0 when never set, so an untouched form sends 0 instead
     * of leaving the key out.
     */
    @SerializedName("have_defined_address")
    public int hasDefinedAddress;
    @SerializedName("defined_address")
    public String definedAddress;
    @SerializedName("gps_address")
    public String gpsAddress;
    @SerializedName("current_department")
    public int currentDepartment;

    /**
     * The keys carry a doubled job_job prefix; the annotation, not the field name, decides the key
     * sent.
     */
    @SerializedName("job_job_company")
    public String jobCompany;
    @SerializedName("job_job_title")
    public String jobTitle;

    @SerializedName("q1a")
    public int q1aChoice;
    @SerializedName("q2a")
    public int q2aChoice;
    @SerializedName("q2b")
    public String q2bText;
    @SerializedName("q2c")
    public String q2cText;
    @SerializedName("q2d")
    public int q2dChoice;
    @SerializedName("q2e")
    public int q2eChoice;
    @SerializedName("q2f")
    public String q2fText;
    @SerializedName("q3a")
    public String q3aText;

    @SerializedName("q4a")
    public String q4aText;
    @SerializedName("q4b")
    public String q4bText;
    @SerializedName("q4c")
    public String q4cText;
    @SerializedName("q5a")
    public int q5aChoice;
    @SerializedName("q6a")
    public String q6aText;
    @SerializedName("q7a")
    public int q7aChoice;
    @SerializedName("q8a")
    public int q8aChoice;
    @SerializedName("q9a")
    public int q9aChoice;
    /**
     * Keyed q4a_other_symptoms, a separate key from the q4a text field above.
     */
    @SerializedName("q4a_other_symptoms")
    public String otherSymptoms;

    @SerializedName("data_privacy")
    public int dataPrivacy;
    @SerializedName("penalties")
    public int penalties;
    @SerializedName("false_information")
    public int falseInformation;
    @SerializedName("work_status")
    public int workStatus;
    @SerializedName("user_full_name")
    public String userFullName;
    @SerializedName("user_dob")
    public String userDob;
    @SerializedName("terms_acknowledgement")
    public int termsAcknowledgement;

    @Override
    public Object clone() throws CloneNotSupportedException {
        return super.clone();
    }
}

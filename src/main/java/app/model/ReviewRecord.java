/*
 * Holds one review entry that Gson fills from the idno, name, remarks, reviewed_by and
 * reviewed_date keys, all as strings.
 */
package app.model;

import com.google.gson.annotations.SerializedName;

public class ReviewRecord {
    @SerializedName("idno")
    public String idNo;
    @SerializedName("name")
    public String name;
    @SerializedName("remarks")
    public String remarks;
    @SerializedName("reviewed_by")
    public String reviewedBy;
    @SerializedName("reviewed_date")
    public String reviewedDate;
}

/*
 * Holds one school entry of a tutor's education, filled from a JSON object by fromJson.
 */
package unnamed;

import org.json.JSONObject;

/** One school a tutor went to. */
public class Education {
    public String institution;
    public String degree;
    public int year;

    /**
     * Missing keys don't throw: optString yields an empty string and optInt yields 0, so an entry
     * without a year has year 0.
     */
    public static Education fromJson(JSONObject json) {
        Education education = new Education();
        education.institution = json.optString("institution");
        education.degree = json.optString("degree");
        education.year = json.optInt("year");
        return education;
    }

    public String getInstitution() {
        return institution;
    }

    public String getDegree() {
        return degree;
    }

    public int getYear() {
        return year;
    }
}

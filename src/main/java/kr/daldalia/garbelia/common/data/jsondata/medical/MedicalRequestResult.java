/*
 * Stores five text values for a person's body profile. The accessors use a Medical_ prefix while
 * the fields use m_, so the pairs must be matched by hand when a field is renamed.
 */
package kr.daldalia.garbelia.common.data.jsondata.medical;

public class MedicalRequestResult {
    private String m_target_id;
    private String m_gender;
    private String m_birth;
    /**
     * Height, and weight below, are text, so their units and numeric parsing are left to callers.
     */
    private String m_height;
    private String m_weight;

    /**
     * Reads m_target_id; there is no separate id field behind this getter.
     */
    public String getMedical_id() {
        return m_target_id;
    }

    public void setMedical_id(String id) {
        this.m_target_id = id;
    }

    public String getMedical_gender() {
        return m_gender;
    }

    public void setMedical_gender(String gender) {
        this.m_gender = gender;
    }

    public String getMedical_birth() {
        return m_birth;
    }

    public void setMedical_birth(String birth) {
        this.m_birth = birth;
    }

    public String getMedical_height() {
        return m_height;
    }

    public void setMedical_height(String height) {
        this.m_height = height;
    }

    public String getMedical_weight() {
        return m_weight;
    }

    public void setMedical_weight(String weight) {
        this.m_weight = weight;
    }
}

package kr.daldalia.garbelia.common.data.jsondata.medical;

/**
 * The medical reply. is_success is the text "true" or "false"; a false reply still names the
 * asked id in its result.
 */
public class MedicalRequest {

    private String is_success;
    private MedicalRequestResult result;

    public String getIs_success() {
        return is_success;
    }

    public MedicalRequestResult getResult() {
        return result;
    }
}

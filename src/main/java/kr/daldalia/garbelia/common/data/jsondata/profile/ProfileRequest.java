package kr.daldalia.garbelia.common.data.jsondata.profile;

/**
 * The auth/profile reply. Only the result is read.
 */
public class ProfileRequest {

    private ProfileRequestResult result;

    public ProfileRequestResult getResult() {
        return result;
    }
}

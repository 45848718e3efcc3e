package kr.daldalia.garbelia.common.data.jsondata.login;

/**
 * The auth/login reply. is_success is text: garbelia_true_insert for a new user,
 * garbelia_true_update for a known one, or false.
 */
public class LoginRequest {

    private String is_success;
    private LoginRequestResult result;

    public String getIs_success() {
        return is_success;
    }

    public LoginRequestResult getResult() {
        return result;
    }
}

package kr.daldalia.garbelia.common.data.jsondata.profile;

import kr.daldalia.garbelia.common.data.jsondata.login.LoginRequestResult;

/**
 * The account as in the login result, plus user_auth_login: "1" when the sent access token is the
 * stored one, "0" otherwise.
 */
public class ProfileRequestResult extends LoginRequestResult {

    private String user_auth_login;

    public String getUser_auth_login() {
        return user_auth_login;
    }
}

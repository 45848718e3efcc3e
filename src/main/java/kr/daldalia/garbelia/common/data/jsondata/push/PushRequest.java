package kr.daldalia.garbelia.common.data.jsondata.push;

/**
 * The push reply. is_success is text: "1" for the login push, "true" for a stored push message.
 */
public class PushRequest {

    private String is_success;
    private PushRequestResult result;

    public String getIs_success() {
        return is_success;
    }

    public PushRequestResult getResult() {
        return result;
    }
}

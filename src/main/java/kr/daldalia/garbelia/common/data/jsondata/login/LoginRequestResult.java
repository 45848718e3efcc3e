/*
 * Holds the account values from the login reply. It has getters and no setters or constructor, so
 * its fields can only be filled by reflection, as a JSON mapper does, and each field name must
 * match its key in the reply. ProfileRequestResult extends it with user_auth_login.
 */
package kr.daldalia.garbelia.common.data.jsondata.login;

/**
 * The signed-in account as the server keeps it. Every value is a String; a field the reply lacks
 * stays null.
 */
public class LoginRequestResult {

    private String user_id;
    private String user_name;
    private String user_email;
    private String user_profile_image_url;
    private String user_thumbnail_image_url;
    private String user_gender;
    private String user_birthday;
    private String user_phone_number;
    private String user_age_range;
    /**
     * The access token that the server stores. The profile reply compares a sent token against
     * this one.
     */
    private String user_access_token;
    private String user_fcm_token;
    private String user_target_login;
    /**
     * Time of the first login, "yyyy-MM-dd HH:mm:ss".
     */
    private String user_join_time;

    public String getUser_id() {
        return user_id;
    }

    public String getUser_name() {
        return user_name;
    }

    public String getUser_email() {
        return user_email;
    }

    public String getUser_profile_image_url() {
        return user_profile_image_url;
    }

    public String getUser_thumbnail_image_url() {
        return user_thumbnail_image_url;
    }

    public String getUser_gender() {
        return user_gender;
    }

    public String getUser_birthday() {
        return user_birthday;
    }

    public String getUser_phone_number() {
        return user_phone_number;
    }

    public String getUser_age_range() {
        return user_age_range;
    }

    public String getUser_access_token() {
        return user_access_token;
    }

    public String getUser_fcm_token() {
        return user_fcm_token;
    }

    public String getUser_target_login() {
        return user_target_login;
    }

    public String getUser_join_time() {
        return user_join_time;
    }
}

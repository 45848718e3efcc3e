/*
 * Holds seven text values describing one push notification: its sender name, title, body, send
 * date and delivery identifiers. The get_ and set_ accessors read and write the fields directly,
 * with no checks.
 */
package kr.daldalia.garbelia.common.data.jsondata.push;

public class PushRequestResult {
    private String user_name;
    private String title;
    private String message;
    /**
     * Stored as raw text, with no date parsing or format validation.
     */
    private String send_date;
    /**
     * Both identifiers are kept as strings, so no numeric range applies to them here.
     */
    private String multicast_id;
    private String message_id;
    /**
     * Separate from message. Each has its own setter, so setting one leaves the other unchanged.
     */
    private String push_message;


    public String get_user_name() {
        return user_name;
    }

    public void set_user_name(String user_name) {
        this.user_name = user_name;
    }

    public String get_title() {
        return title;
    }

    public void set_title(String title) {
        this.title = title;
    }

    public String get_message() {
        return message;
    }

    public void set_message(String message) {
        this.message = message;
    }

    public String get_send_date() {
        return send_date;
    }

    public void set_send_date(String send_date) {
        this.send_date = send_date;
    }

    public String get_multicast_id() {
        return multicast_id;
    }

    public void set_multicast_id(String multicast_id) {
        this.multicast_id = multicast_id;
    }

    public String get_message_id() {
        return message_id;
    }

    public void set_message_id(String message_id) {
        this.message_id = message_id;
    }

    public String get_push_message() {
        return push_message;
    }

    public void set_push_message(String push_message) {
        this.push_message = push_message;
    }
}

/* Stand-in for the Kakao SDK v1 (not served; a sign-in service): the signed-in user as
 * UserManagement.me reports it. */
package com.kakao.usermgmt.response;

import com.kakao.usermgmt.response.model.UserAccount;
import com.kakao.util.OptionalBoolean;

public class MeV2Response {
    private final long id;
    private final String nickname;
    private final String profileImagePath;
    private final String thumbnailImagePath;
    private final UserAccount kakaoAccount;

    public MeV2Response(long id, String nickname, String profileImagePath, String thumbnailImagePath,
                        UserAccount kakaoAccount) {
        this.id = id;
        this.nickname = nickname;
        this.profileImagePath = profileImagePath;
        this.thumbnailImagePath = thumbnailImagePath;
        this.kakaoAccount = kakaoAccount;
    }

    /** The stand-in links the account to the app when its session opens. */
    public OptionalBoolean hasSignedUp() {
        return OptionalBoolean.TRUE;
    }

    public long getId() {
        return id;
    }

    public String getNickname() {
        return nickname;
    }

    public String getProfileImagePath() {
        return profileImagePath;
    }

    public String getThumbnailImagePath() {
        return thumbnailImagePath;
    }

    public UserAccount getKakaoAccount() {
        return kakaoAccount;
    }
}

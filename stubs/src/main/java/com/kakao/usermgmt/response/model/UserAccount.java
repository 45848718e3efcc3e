/* Stand-in for the Kakao SDK v1 (not served; a sign-in service): the account's details. The email
 * is null when the account has none or the user has not yet agreed to share it; in the latter
 * case needsScopeAccountEmail() is true. */
package com.kakao.usermgmt.response.model;

public class UserAccount {
    private final String email;
    private final boolean needsScopeAccountEmail;
    private final Gender gender;
    private final String birthday;
    private final String phoneNumber;
    private final AgeRange ageRange;

    public UserAccount(String email, boolean needsScopeAccountEmail, String gender, String birthday,
                       String phoneNumber, String ageRange) {
        this.email = email;
        this.needsScopeAccountEmail = needsScopeAccountEmail;
        this.gender = gender == null ? null : new Gender(gender);
        this.birthday = birthday;
        this.phoneNumber = phoneNumber;
        this.ageRange = ageRange == null ? null : new AgeRange(ageRange);
    }

    public String getEmail() {
        return email;
    }

    public boolean needsScopeAccountEmail() {
        return needsScopeAccountEmail;
    }

    public Gender getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public AgeRange getAgeRange() {
        return ageRange;
    }

    public static class Gender {
        private final String value;

        Gender(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }

    public static class AgeRange {
        private final String value;

        AgeRange(String value) {
            this.value = value;
        }

        public String getValue() {
            return value;
        }
    }
}

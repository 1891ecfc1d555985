/*
 * Getter-only snapshot of the user, in which the reply fields status, user and update sit
 * alongside the profile. Because absent texts arrive as the string "null", a check like firstName
 * == null misses them; "null".equals(firstName) catches them.
 */
package com.quaretec.lth.models.login;

/** The user as the backend answers sign-up, OTP, e-mail and profile calls. Absent texts come as "null". */
public class Login {
    private String status;
    private String user;
    private String update;
    /**
     * userId and both verification fields are ints, so a reply that omits them leaves each at 0.
     */
    private int userId;
    private int isEmailVerified;
    private int isMobileVerified;
    private String gender;
    private String mobile;
    private String firstName;
    private String lastName;
    private String emailId;
    /**
     * dob is plain text, and no format is fixed here.
     */
    private String dob;
    private String address;
    /**
     * height and weight are text, so arithmetic on them needs parsing first. Parsing fails with
     * NumberFormatException on the "null" text of an absent value.
     */
    private String height;
    private String weight;
    private String allergies;
    private String avatar;

    public String getStatus() {
        return status;
    }

    public String getUser() {
        return user;
    }

    public String getUpdate() {
        return update;
    }

    public int getUserId() {
        return userId;
    }

    public int getIsEmailVerified() {
        return isEmailVerified;
    }

    public int getIsMobileVerified() {
        return isMobileVerified;
    }

    public String getGender() {
        return gender;
    }

    public String getMobile() {
        return mobile;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmailId() {
        return emailId;
    }

    public String getDob() {
        return dob;
    }

    public String getAddress() {
        return address;
    }

    public String getHeight() {
        return height;
    }

    public String getWeight() {
        return weight;
    }

    public String getAllergies() {
        return allergies;
    }

    public String getAvatar() {
        return avatar;
    }
}

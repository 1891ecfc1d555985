/*
 * Holds one appointment record as a mutable bean of text fields: ids, booking and appointment
 * dates, time, status, doctor id and name, reason, relation name and alternate contact details.
 * Every field is a String, stored exactly as the setter receives it, with no parsing or checks.
 * Dates, times and ids therefore keep whatever format the caller supplied, and any field never set
 * reads back as null.
 */
package com.quaretec.lth.models.findadoctor;

public class AppointmentHistory {

    /**
     * appnId, edocUserId and appointmentEDocID are three independent fields; setting one never
     * updates another, so a caller must fill each that it later reads.
     */
    private String appnId;
    /**
     * appointmentBookedDate is kept apart from appointmentDate, so the booking day and the
     * appointment day can differ; nothing here compares or orders them.
     */
    private String appointmentBookedDate;
    private String edocUserId;

    public String getAppointmentBookedDate() {
        return appointmentBookedDate;
    }

    public void setAppointmentBookedDate(String appointmentBookedDate) {
        this.appointmentBookedDate = appointmentBookedDate;
    }

    public String getAppnId() {
        return appnId;
    }

    public void setAppnId(String appnId) {
        this.appnId = appnId;
    }

    public String getEdocUserId() {
        return edocUserId;
    }

    public void setEdocUserId(String edocUserId) {
        this.edocUserId = edocUserId;
    }

    public String getRelationName() {
        return relationName;
    }

    public void setRelationName(String relationName) {
        this.relationName = relationName;
    }

    /**
     * Date and time are split across two strings that nothing here joins or validates; a caller
     * needing a point in time must combine and parse both itself.
     */
    public String getAppointmentDate() {
        return appointmentDate;
    }

    public void setAppointmentDate(String appointmentDate) {
        this.appointmentDate = appointmentDate;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public void setAppointmentTime(String appointmentTime) {
        this.appointmentTime = appointmentTime;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public void setDoctorId(String doctorId) {
        this.doctorId = doctorId;
    }

    public String getAppointmentStatus() {
        return appointmentStatus;
    }

    public void setAppointmentStatus(String appointmentStatus) {
        this.appointmentStatus = appointmentStatus;
    }

    private String relationName;
    private String appointmentDate;
    private String appointmentTime;
    private String doctorId;
    private String appointmentStatus;
    private String doctorName;
    private String appointmentReason;
    private String appointmentEDocID;
    /**
     * userOtherEmail and userOtherPhoneNumber are stored verbatim, with no format check, and stay
     * null until their setters run.
     */
    private String userOtherEmail;
    private String userOtherPhoneNumber;

    public String getAppointmentReason() {
        return appointmentReason;
    }

    public void setAppointmentReason(String appointmentReason) {
        this.appointmentReason = appointmentReason;
    }

    public String getAppointmentEDocID() {
        return appointmentEDocID;
    }

    public void setAppointmentEDocID(String appointmentEDocID) {
        this.appointmentEDocID = appointmentEDocID;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    public String getUserOtherEmail() {
        return userOtherEmail;
    }

    public void setUserOtherEmail(String userOtherEmail) {
        this.userOtherEmail = userOtherEmail;
    }

    public String getUserOtherPhoneNumber() {
        return userOtherPhoneNumber;
    }

    public void setUserOtherPhoneNumber(String userOtherPhoneNumber) {
        this.userOtherPhoneNumber = userOtherPhoneNumber;
    }
}

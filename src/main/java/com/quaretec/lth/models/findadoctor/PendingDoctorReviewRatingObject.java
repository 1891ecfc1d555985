/*
 * Holds one appointment's appnId, appnEdocId, status, booking date, date and time, together with
 * the doctor's name, speciality name and picture address. All fields are Strings stored as given,
 * with no parsing or validation, and unset ones read as null.
 */
package com.quaretec.lth.models.findadoctor;

public class PendingDoctorReviewRatingObject {

    /**
     * appnId and appnEdocId are separate values; nothing here links them, so both must be set when
     * both are needed.
     */
    private String appnId;
    /**
     * appnBookDate, appnDate and appnTime remain text; comparing or sorting them needs parsing by
     * the caller.
     */
    private String appnBookDate;
    private String appnDate;

    public String getAppnBookDate() {
        return appnBookDate;
    }

    public void setAppnBookDate(String appnBookDate) {
        this.appnBookDate = appnBookDate;
    }

    public String getAppnDate() {
        return appnDate;
    }

    public void setAppnDate(String appnDate) {
        this.appnDate = appnDate;
    }

    public String getAppnId() {
        return appnId;
    }

    public void setAppnId(String appnId) {
        this.appnId = appnId;
    }

    public String getAppnStatus() {
        return appnStatus;
    }

    public void setAppnStatus(String appnStatus) {
        this.appnStatus = appnStatus;
    }

    private String appnStatus;

    public String getAppnEdocId() {
        return appnEdocId;
    }

    public void setAppnEdocId(String appnEdocId) {
        this.appnEdocId = appnEdocId;
    }

    private String appnEdocId;

    public String getAppnTime() {
        return appnTime;
    }

    public void setAppnTime(String appnTime) {
        this.appnTime = appnTime;
    }

    private String appnTime;

    /**
     * docPicUrl is kept as a plain String and is not parsed or checked as an address.
     */
    public String getDocPicUrl() {
        return docPicUrl;
    }

    public void setDocPicUrl(String docPicUrl) {
        this.docPicUrl = docPicUrl;
    }

    private String docPicUrl;

    public String getDoctorName() {
        return doctorName;
    }

    public void setDoctorName(String doctorName) {
        this.doctorName = doctorName;
    }

    private String doctorName;

    public String getSpecialityName() {
        return specialityName;
    }

    public void setSpecialityName(String specialityName) {
        this.specialityName = specialityName;
    }

    private String specialityName;
}

/*
 * Exposes getters only, with no setters and no declared constructor, so Java code cannot change a
 * field after the object is built. A field the reply leaves out stays null for text and 0 or 0.0
 * for numbers.
 */
package com.quaretec.lth.models.findadoctor;

/**
 * One booked appointment (Gson; the field names are the JSON keys). appointmentStatus: 1 pending,
 * 2 completed, 3 cancelled, 4 rescheduled (pending). Ids are numeric text; lat/lan 0.0 = no location.
 */
public class AppnList {

    /**
     * The ids are kept as text even though they are numeric. They must be compared with equals,
     * and a numeric sort needs parsing first: as strings, "10" sorts before "9".
     */
    private String appnId;
    private String doctorId;
    private String appointmentEDocID;
    private String edocUserId;
    /**
     * An int rather than text, so a reply without this key reads 0, which matches none of the four
     * listed codes.
     */
    private int appointmentStatus;
    /**
     * Date and time come as two separate strings, and no format is enforced here. Any parsing or
     * joining is left to the caller.
     */
    private String appointmentDate;
    private String appointmentTime;
    private String doctorName;
    private String speciality;
    private String specialityId;
    private String experiance;
    private String qualification;
    private String languages;
    private String imageUrl;
    /**
     * Fee and rating are text, so doing arithmetic or sorting by them needs parsing. A non-numeric
     * value fails at that point, not here.
     */
    private String fee;
    private String rating;
    private String hospitalId;
    private String hospitalName;
    private String hospitalAddr;
    private String cityId;
    /**
     * As primitive doubles, an absent coordinate reads 0.0, the same value the class comment
     * treats as no location. So a real point exactly at 0, 0 cannot be told apart from no
     * location.
     */
    private double lat;
    private double lan;

    public String getAppnId() {
        return appnId;
    }

    public String getDoctorId() {
        return doctorId;
    }

    public String getAppointmentEDocID() {
        return appointmentEDocID;
    }

    public String getEdocUserId() {
        return edocUserId;
    }

    public int getAppointmentStatus() {
        return appointmentStatus;
    }

    public String getAppointmentDate() {
        return appointmentDate;
    }

    public String getAppointmentTime() {
        return appointmentTime;
    }

    public String getDoctorName() {
        return doctorName;
    }

    public String getSpeciality() {
        return speciality;
    }

    public String getSpecialityId() {
        return specialityId;
    }

    public String getExperiance() {
        return experiance;
    }

    public String getQualification() {
        return qualification;
    }

    public String getLanguages() {
        return languages;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFee() {
        return fee;
    }

    public String getRating() {
        return rating;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getHospitalName() {
        return hospitalName;
    }

    public String getHospitalAddr() {
        return hospitalAddr;
    }

    public String getCityId() {
        return cityId;
    }

    public double getLat() {
        return lat;
    }

    public double getLan() {
        return lan;
    }
}

/*
 * Getter-only record of one doctor, with the name split into firstName and lastName, so display
 * text has to join them. DocAddressParser copies address when it is constructed and may later
 * replace its own copy without touching this object.
 */
package com.quaretec.lth.models.findadoctor;

/**
 * One doctor of a search or favourites reply (Gson; the field names are the JSON keys). A lat/lan of 0.0
 * means the location is unknown; isEdocDr 1 means the doctor can be booked in the app.
 */
public class FavouriteDoctor {

    /**
     * A numeric id, while AppnList carries doctorId as text. Matching a doctor to an appointment
     * therefore needs a conversion such as String.valueOf(drId).
     */
    private int drId;
    /**
     * Only the value 1 is given a meaning. A reply that omits this key leaves it at 0.
     */
    private int isEdocDr;
    private String hospitalId;
    private String imageUrl;
    private String firstName;
    private String lastName;
    private String speciality;
    private String specialityId;
    private String experiance;
    private String qualification;
    private String languages;
    private String hospital;
    private String fee;
    private double lat;
    private double lan;
    private String address;
    private String rating;
    private String cityId;

    public int getDrId() {
        return drId;
    }

    public int getIsEdocDr() {
        return isEdocDr;
    }

    public String getHospitalId() {
        return hospitalId;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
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

    public String getHospital() {
        return hospital;
    }

    public String getFee() {
        return fee;
    }

    public double getLat() {
        return lat;
    }

    public double getLan() {
        return lan;
    }

    public String getAddress() {
        return address;
    }

    public String getRating() {
        return rating;
    }

    public String getCityId() {
        return cityId;
    }
}

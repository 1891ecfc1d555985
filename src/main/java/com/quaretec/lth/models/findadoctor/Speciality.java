package com.quaretec.lth.models.findadoctor;

/**
 * One medical speciality. Only specialityID is a primitive; the other fields stay null until set.
 */
public class Speciality {
    /**
     * A String rather than a boolean, so callers compare its text to decide whether it marks a
     * super speciality.
     */
    private String isSuperSpeciality;
    private String specialityName;
    private String specialityDesc;
    private String specialityImage;
    /**
     * Defaults to 0 when never set, which cannot be told apart from a real id of 0.
     */
    private int specialityID;


    /**
     * @return The isSuperSpeciality
     */
    public String getIsSuperSpeciality() {
        return isSuperSpeciality;
    }

    /**
     * @param isSuperSpeciality The isSuperSpeciality
     */
    public void setIsSuperSpeciality(String isSuperSpeciality) {
        this.isSuperSpeciality = isSuperSpeciality;
    }

    /**
     * @return The specialityName
     */
    public String getSpecialityName() {
        return specialityName;
    }

    /**
     * @param specialityName The specialityName
     */
    public void setSpecialityName(String specialityName) {
        this.specialityName = specialityName;
    }

    /**
     * @return The specialityDesc
     */
    public String getSpecialityDesc() {
        return specialityDesc;
    }

    /**
     * @param specialityDesc The specialityDesc
     */
    public void setSpecialityDesc(String specialityDesc) {
        this.specialityDesc = specialityDesc;
    }

    /**
     * @return The specialityImage
     */
    public String getSpecialityImage() {
        return specialityImage;
    }

    /**
     * @param specialityImage The specialityImage
     */
    public void setSpecialityImage(String specialityImage) {
        this.specialityImage = specialityImage;
    }

    /**
     * @return The specialityID
     */
    public int getSpecialityID() {
        return specialityID;
    }

    /**
     * @param specialityID The specialityID
     */
    public void setSpecialityID(int specialityID) {
        this.specialityID = specialityID;
    }
}

package com.quaretec.lth.models.findadoctor;

public class Symptom {
    private String isSuperSpeciality;
    /**
     * The accessors name this symptomName and the speciality field Specialty. Tools that map by
     * field name see different keys from tools that map by accessor name, so rename with care.
     */
    private String symptomsName;
    private String specialityName;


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
     * @return The symptomName
     */
    public String getSymptomName() {
        return symptomsName;
    }

    /**
     * @param symptomsName The symptomsName
     */
    public void setSymptomName(String symptomsName) {
        this.symptomsName = symptomsName;
    }

    /**
     * @return The speciality
     */
    public String getSpecialty() {
        return specialityName;
    }

    /**
     * @param specialityName The specialityName
     */
    public void setSpecialty(String specialityName) {
        this.specialityName = specialityName;
    }

}

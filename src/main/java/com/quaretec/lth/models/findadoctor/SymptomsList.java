package com.quaretec.lth.models.findadoctor;

import java.util.List;

public class SymptomsList {


    private String status;

    /**
     * Exposed through getSymptoms/setSymptoms, not its field name. The setter stores the given
     * list itself, so later changes to that list show here.
     */
    private List<Symptom> symptomList;


    /**
     * @return The symptoms
     */
    public List<Symptom> getSymptoms() {
        return symptomList;
    }

    /**
     * @param symptoms The symptoms
     */
    public void setSymptoms(List<Symptom> symptoms) {
        this.symptomList = symptoms;
    }

    /**
     * @return The status
     */
    public String getStatus() {
        return status;
    }

    /**
     * @param status The status
     */
    public void setStatus(String status) {
        this.status = status;
    }
}

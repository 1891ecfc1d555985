/*
 * Wraps a status string and a list of Speciality entries, both getter-only. The list stays null
 * unless it is set when the object is built.
 */
package com.quaretec.lth.models.findadoctor;

import java.util.List;

/**
 * The specialities reply: status and specialityList.
 */
public class SpecialitiesList {

    private String status;
    private List<Speciality> specialityList;

    public String getStatus() {
        return status;
    }

    public List<Speciality> getSpecialityList() {
        return specialityList;
    }
}

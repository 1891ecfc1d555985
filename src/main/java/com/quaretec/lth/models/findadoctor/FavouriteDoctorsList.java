package com.quaretec.lth.models.findadoctor;

import java.util.List;

/**
 * A list of doctors: status "success" with doctorList, or "no record".
 */
public class FavouriteDoctorsList {

    private String status;
    private List<FavouriteDoctor> doctorList;

    public String getStatus() {
        return status;
    }

    public List<FavouriteDoctor> getDoctorList() {
        return doctorList;
    }
}

package com.quaretec.lth.models.findadoctor;

/**
 * A doctor's profile reply: status and the doctor (the enquiry reply has the status only).
 */
public class Doctorprofile {

    private String status;
    private FavouriteDoctor doctor;

    public String getStatus() {
        return status;
    }

    public FavouriteDoctor getDoctor() {
        return doctor;
    }
}

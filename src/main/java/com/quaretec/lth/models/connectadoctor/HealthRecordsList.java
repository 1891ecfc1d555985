package com.quaretec.lth.models.connectadoctor;

import com.quaretec.lth.models.uploadprescription.PendingMyCart;

import java.util.List;

/*
Description : the user's health records: status and the prescriptions, newest first

 */
public class HealthRecordsList {

    private String status;
    private List<PendingMyCart> prescriptionList;

    public String getStatus() {
        return status;
    }

    public List<PendingMyCart> getPrescriptionList() {
        return prescriptionList;
    }
}

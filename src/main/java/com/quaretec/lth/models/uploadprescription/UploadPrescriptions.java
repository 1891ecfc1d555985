/*
 * Wraps a single GetPrescriptions value in the get_prescriptions field, with a getter and setter
 * that pass it through unchanged.
 */
package com.quaretec.lth.models.uploadprescription;

public class UploadPrescriptions {

    private GetPrescriptions get_prescriptions;

    public GetPrescriptions getGet_prescriptions() {
        return get_prescriptions;
    }

    public void setGet_prescriptions(GetPrescriptions get_prescriptions) {
        this.get_prescriptions = get_prescriptions;
    }
}

package com.quaretec.lth.models.uploadprescription;

import java.util.List;

/**
 * The reply of MY_CART_PRESCRIPTIONS: the user's digitized prescriptions not yet ordered
 * ("pending") and those the service could not digitize ("rejected").
 */
public class MyCartPrescriptions {
    private String status;
    private List<PendingMyCart> pending;
    private List<PendingMyCart> rejected;

    public String getStatus() {
        return status;
    }

    public List<PendingMyCart> getPending() {
        return pending;
    }

    public List<PendingMyCart> getRejected() {
        return rejected;
    }
}

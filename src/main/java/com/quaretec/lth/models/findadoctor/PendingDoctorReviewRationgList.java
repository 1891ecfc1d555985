/*
 * Wraps a status string, an appnPending string and a list of PendingDoctorReviewRatingObject
 * entries held in appnFeedback.
 */
package com.quaretec.lth.models.findadoctor;

import java.util.List;

public class PendingDoctorReviewRationgList {
    private String status;
    private String appnPending;

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAppnPending() {
        return appnPending;
    }

    public void setAppnPending(String appnPending) {
        this.appnPending = appnPending;
    }

    private List<PendingDoctorReviewRatingObject> appnFeedback;

    public List<PendingDoctorReviewRatingObject> getAppnFeedback() {
        return appnFeedback;
    }

    /**
     * The list is stored by reference, so later changes to the caller's list show through
     * getAppnFeedback; null is accepted and returned unchanged.
     */
    public void setAppnFeedback(List<PendingDoctorReviewRatingObject> appnFeedback) {
        this.appnFeedback = appnFeedback;
    }
}

package com.quaretec.lth.models.uploadprescription;

import java.util.List;

/**
 * One uploaded prescription as My Orders and the health records list it: its title (the upload
 * date and time, "yyyy-MM-dd HH:mm"), its id, the URLs of its images and whether its digitized
 * cart still waits for the user's review (true) rather than for payment (false).
 */
public class PendingMyCart {
    private String title;
    private String prescriptionId;
    private List<String> images;
    private boolean isCancelled;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getPrescriptionId() {
        return prescriptionId;
    }

    public void setPrescriptionId(String prescriptionId) {
        this.prescriptionId = prescriptionId;
    }

    public List<String> getImages() {
        return images;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public boolean isCancelled() {
        return isCancelled;
    }

    public void setCancelled(boolean cancelled) {
        isCancelled = cancelled;
    }
}

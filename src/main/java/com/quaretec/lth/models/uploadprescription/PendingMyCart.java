package com.quaretec.lth.models.uploadprescription;

import java.util.List;

/*
Description : one prescription of the user: its title (the date first), its id and the URLs of
its images (a ".pdf" URL is a PDF)

 */
public class PendingMyCart {

    private String title;
    private String prescriptionId;
    private List<String> images;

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
}

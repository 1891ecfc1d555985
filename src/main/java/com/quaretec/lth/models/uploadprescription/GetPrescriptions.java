package com.quaretec.lth.models.uploadprescription;

/**
 * The images of one uploaded prescription, under "fileUrl".
 */
public class GetPrescriptions {
    private FileUrl fileUrl;

    public FileUrl getFileUrl() {
        return fileUrl;
    }

    public void setFileUrl(FileUrl fileUrl) {
        this.fileUrl = fileUrl;
    }
}

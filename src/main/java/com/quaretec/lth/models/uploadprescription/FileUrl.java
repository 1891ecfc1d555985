/*
 * Holds the list of Jpg entries for an uploaded file, and the list is returned and replaced by
 * reference.
 */
package com.quaretec.lth.models.uploadprescription;

import java.util.List;

public class FileUrl {
    private List<Jpg> jpg;

    public List<Jpg> getJpg() {
        return jpg;
    }

    public void setJpg(List<Jpg> jpg) {
        this.jpg = jpg;
    }
}

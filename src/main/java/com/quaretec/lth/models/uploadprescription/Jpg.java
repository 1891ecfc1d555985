package com.quaretec.lth.models.uploadprescription;

/**
 * One uploaded prescription image: its id and the URL it is served from.
 */
public class Jpg {
    private int img_id;
    private String url;

    public int getImg_id() {
        return img_id;
    }

    public void setImg_id(int img_id) {
        this.img_id = img_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}

package com.quaretec.lth.models.findadoctor;

import android.widget.TextView;

/**
 * A doctor whose address is looked up in the background, and the view that shows it.
 */
public class DocAddressParser {

    private final FavouriteDoctor favouriteDoctor;
    private final TextView tv;
    private String address;

    public DocAddressParser(FavouriteDoctor favouriteDoctor, TextView tv) {
        this.favouriteDoctor = favouriteDoctor;
        this.tv = tv;
        this.address = favouriteDoctor.getAddress();
    }

    public FavouriteDoctor getFavouriteDoctor() {
        return favouriteDoctor;
    }

    public TextView getTv() {
        return tv;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}

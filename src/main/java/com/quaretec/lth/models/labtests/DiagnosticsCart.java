/*
 * Wraps a single DiagnosticsCartDetails object; it stays null until setCartDetails runs, and the
 * getter returns the stored reference unchanged.
 */
package com.quaretec.lth.models.labtests;

public class DiagnosticsCart {

    private DiagnosticsCartDetails cartDetails;

    /**
     * @return The cartDetails
     */
    public DiagnosticsCartDetails getCartDetails() {
        return cartDetails;
    }

    /**
     * @param cartDetails The cartDetails
     */
    public void setCartDetails(DiagnosticsCartDetails cartDetails) {
        this.cartDetails = cartDetails;
    }
}

/*
 * Holds an int status and a QuickBloksDetails object as plain mutable state: status reads 0 and
 * the details read null until their setters are called, and nothing here validates either value.
 */
package com.quaretec.lth.models.connectadoctor;

/*
Description : setter and getter method for quick bloks filed values

 */
public class QuickBloks {

    private int status;
    private QuickBloksDetails quickblox_details;


    public QuickBloksDetails getQuickblox_details() {
        return quickblox_details;
    }

    public void setQuickblox_details(QuickBloksDetails quickblox_details) {
        this.quickblox_details = quickblox_details;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }
}

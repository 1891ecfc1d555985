/*
 * Holds a session id and a list of CustomerAddress rows, each a saved address carrying its own
 * details; the list accessors read and replace the customerAddress field directly, so an unset
 * list stays null.
 */
package com.quaretec.lth.models.uploadprescription;

import java.util.List;

/**
 * A user's delivery addresses and the address session.
 */
public class DelivaryAddress {

    private int sessionid;
    private List<CustomerAddress> customerAddress;

    public int getSessionid() {
        return sessionid;
    }

    public void setSessionid(int sessionid) {
        this.sessionid = sessionid;
    }

    public List<CustomerAddress> getCustomerAddressList() {
        return customerAddress;
    }

    public void setCustomerAddressList(List<CustomerAddress> customerAddress) {
        this.customerAddress = customerAddress;
    }
}

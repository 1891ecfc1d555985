package com.quaretec.lth.models.labtests;

/**
 * The details of a placed order.
 */
public class OrderSuccessDestails {

}

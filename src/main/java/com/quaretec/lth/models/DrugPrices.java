package com.quaretec.lth.models;

/**
 * The medicine totals of a digitized cart, with the fields of the lab-test totals.
 */
public class DrugPrices extends DiagPrices {
}

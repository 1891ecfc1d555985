/*
 * Holds the database file name and table names as constants, so other code refers to each through
 * one shared string.
 */
package com.quaretec.lth.databases;

public final class TableValues {
    

    public TableValues() {
    }

    public static final String DATABASE_MYHEALTH = "happcities.db";
    public static final String TABLE_ITEM= "Item";
    public static final String TABLE_CITIES="Cities";
    public static final String TABLE_STATES="States";
    public static final String TABLE_AREAS="Areas";
    public static final String TABLE_FAD_CITIES="FADCities";
}

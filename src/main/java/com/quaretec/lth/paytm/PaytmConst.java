package com.quaretec.lth.paytm;

/**
 * Paytm's order settings. The merchant id is kept out of the source; TXN_AMOUNT is set by the
 * checkout to the amount being paid.
 */
public class PaytmConst {

    public static String MID = "YOUR_PAYTM_MID";
    public static String CHANNEL_ID = "WAP";
    public static String INDUSTRY_TYPE_ID = "Retail";
    public static String WEBSITE = "APPSTAGING";
    public static String THEME = "merchant";
    public static String TXN_AMOUNT = "0";
    public static int PAYTM_REQUEST_CODE = 300;
}

/*
 * Describes one row of an order summary that may stand for a test or a drug: names, itemType,
 * merchentName and merchantId, prices, drugsQuantity, hard_copy_charges, a date string, and the
 * flags isAmountDetailsShow and isHeaderShow. Every field has a plain getter and setter, and
 * nothing is derived from other fields.
 */
package com.quaretec.lth.models.drugsBrowseandBuy;

public class OrderedData {

    private String testName;
    private String itemType;
    private String drugName;
    /**
     * isMedicine and isLabtest are separate booleans, so nothing here stops a row from having both
     * set or neither.
     */
    private boolean isMedicine;
    private String merchentName;
    /**
     * price and medicineprice are separate doubles, and neither is computed from drugsQuantity; a
     * quantity of 2 with a medicineprice of 30.0 leaves price at whatever was last set.
     */
    private double price;
    private boolean isLabtest;
    private int drugsQuantity;
    private double medicineprice;
    /**
     * merchantId defaults to 0 and is not linked to merchentName inside this class.
     */
    private int merchantId;
    private double hard_copy_charges;
    /**
     * date is free text; no format is parsed or checked here.
     */
    private String date;
    private boolean isAmountDetailsShow;
    private boolean isHeaderShow;

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getHard_copy_charges() {
        return hard_copy_charges;
    }

    public void setHard_copy_charges(double hard_copy_charges) {
        this.hard_copy_charges = hard_copy_charges;
    }

    public int getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(int merchantId) {
        this.merchantId = merchantId;
    }

    /**
     * The boolean accessors drop the field's is prefix, so under the JavaBeans pattern the
     * properties are labtest, medicine, amountDetailsShow and headerShow.
     */
    public boolean isLabtest() {
        return isLabtest;
    }

    public void setLabtest(boolean labtest) {
        isLabtest = labtest;
    }

    public double getMedicineprice() {
        return medicineprice;
    }

    public void setMedicineprice(double medicineprice) {
        this.medicineprice = medicineprice;
    }

    public String getDrugName() {
        return drugName;
    }

    public void setDrugName(String drugName) {
        this.drugName = drugName;
    }

    public String getTestName() {
        return testName;
    }

    public void setTestName(String testName) {
        this.testName = testName;
    }

    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    public String getMerchentName() {
        return merchentName;
    }

    public void setMerchentName(String merchentName) {
        this.merchentName = merchentName;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public int getDrugsQuantity() {
        return drugsQuantity;
    }

    public void setDrugsQuantity(int drugsQuantity) {
        this.drugsQuantity = drugsQuantity;
    }

    public boolean isMedicine() {
        return isMedicine;
    }

    public void setMedicine(boolean medicine) {
        isMedicine = medicine;
    }

    public boolean isAmountDetailsShow() {
        return isAmountDetailsShow;
    }

    public void setAmountDetailsShow(boolean amountDetailsShow) {
        isAmountDetailsShow = amountDetailsShow;
    }

    public boolean isHeaderShow() {
        return isHeaderShow;
    }

    public void setHeaderShow(boolean headerShow) {
        isHeaderShow = headerShow;
    }
}

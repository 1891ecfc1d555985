/*
 * Records one drug line of an order: sku_type, Skucode, name, int drug and suborder ids, a double
 * Mrp_price, an int quantity, moq, medicine type and a double item total. Unlike DrugsItems, the
 * ids and prices here are numeric.
 */
package com.quaretec.lth.models.drugsBrowseandBuy;

public class Drugsdata {

    private String sku_type;
    private String drug_name;
    private int drug_id;
    private int suborder_id;
    private double Mrp_price;
    /**
     * The quantity is an int that defaults to 0; no setter rejects zero or negative values.
     */
    private int itemQuantity;
    private String drugtype;
    private String Skucode;
    /**
     * moq is kept as a String while itemQuantity is an int, so comparing the two needs a parse
     * first.
     */
    private String moq;
    /**
     * ItemTotalPrice is stored as set, not computed from Mrp_price and itemQuantity; with a price
     * of 40.0 and a quantity of 3, it still reads 0.0 until setItemTotalPrice is called.
     */
    private double ItemTotalPrice;
    private String medicineType;

    public String getSku_type() {
        return sku_type;
    }

    public void setSku_type(String sku_type) {
        this.sku_type = sku_type;
    }

    public String getDrug_name() {
        return drug_name;
    }

    public void setDrug_name(String drug_name) {
        this.drug_name = drug_name;
    }

    public int getDrug_id() {
        return drug_id;
    }

    public void setDrug_id(int drug_id) {
        this.drug_id = drug_id;
    }

    public int getSuborder_id() {
        return suborder_id;
    }

    public void setSuborder_id(int suborder_id) {
        this.suborder_id = suborder_id;
    }

    public double getMrp_price() {
        return Mrp_price;
    }

    public void setMrp_price(double mrp_price) {
        Mrp_price = mrp_price;
    }

    public double getItemTotalPrice() {
        return ItemTotalPrice;
    }

    public void setItemTotalPrice(double itemTotalPrice) {
        ItemTotalPrice = itemTotalPrice;
    }

    public int getItemQuantity() {
        return itemQuantity;
    }

    public void setItemQuantity(int itemQuantity) {
        this.itemQuantity = itemQuantity;
    }

    public String getDrugtype() {
        return drugtype;
    }

    public void setDrugtype(String drugtype) {
        this.drugtype = drugtype;
    }

    public String getSkucode() {
        return Skucode;
    }

    public void setSkucode(String skucode) {
        Skucode = skucode;
    }

    public String getMoq() {
        return moq;
    }

    public void setMoq(String moq) {
        this.moq = moq;
    }

    public String getMedicineType() {
        return medicineType;
    }

    public void setMedicineType(String medicineType) {
        this.medicineType = medicineType;
    }
}

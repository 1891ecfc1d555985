/*
 * Holds a drug transaction total as a double and a discount percentage as a float; neither is
 * applied to the other here.
 */
package com.quaretec.lth.models;

public class CartDrugsdiscountdetails
{
	private double drugsTransactionTotal;
	private float drugsDiscountPercentage;

	public double getDrugsTransactionTotal()
	{
		return drugsTransactionTotal;
	}

	public void setDrugsTransactionTotal(double drugsTransactionTotal)
	{
		this.drugsTransactionTotal = drugsTransactionTotal;
	}

	public float getDrugsDiscountPercentage()
	{
		return drugsDiscountPercentage;
	}

	public void setDrugsDiscountPercentage(float drugsDiscountPercentage)
	{
		this.drugsDiscountPercentage = drugsDiscountPercentage;
	}
}

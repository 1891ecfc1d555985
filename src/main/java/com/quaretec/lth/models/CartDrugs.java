/*
 * Data holder for a drug sub-order: order and sub-order ids, a quantity, and two price values.
 * Nothing here relates the quantity to either price; each is set separately by callers.
 */
package com.quaretec.lth.models;

public class CartDrugs
{
	private String orderid;
	private String suborderid;
	/**
	 * Primitive fields default to 0 and 0.0 when never set.
	 */
	private int suborderidquantity;
	private double suborderidprice;
	private double suborderidtotalprice;

	public String getOrderid()
	{
		return orderid;
	}

	public void setOrderid(String orderid)
	{
		this.orderid = orderid;
	}

	public String getSuborderid()
	{
		return suborderid;
	}

	public void setSuborderid(String suborderid)
	{
		this.suborderid = suborderid;
	}

	public int getSuborderidquantity()
	{
		return suborderidquantity;
	}

	public void setSuborderidquantity(int suborderidquantity)
	{
		this.suborderidquantity = suborderidquantity;
	}

	public double getSuborderidprice()
	{
		return suborderidprice;
	}

	public void setSuborderidprice(double suborderidprice)
	{
		this.suborderidprice = suborderidprice;
	}

	public double getSuborderidtotalprice()
	{
		return suborderidtotalprice;
	}

	public void setSuborderidtotalprice(double suborderidtotalprice)
	{
		this.suborderidtotalprice = suborderidtotalprice;
	}
}

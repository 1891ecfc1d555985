/*
 * Data holder for a diagnostic sub-order: order and sub-order ids, a when-to string, and two price
 * values. Nothing here computes one price from the other; callers set each separately.
 */
package com.quaretec.lth.models;

public class CartDiagnostics
{

	private String orderid;
	private String suborderid;
	private String whenTo;
	/**
	 * Both prices are doubles that read 0.0 until set.
	 */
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

	public String getWhenTo()
	{
		return whenTo;
	}

	public void setWhenTo(String whenTo)
	{
		this.whenTo = whenTo;
	}
}

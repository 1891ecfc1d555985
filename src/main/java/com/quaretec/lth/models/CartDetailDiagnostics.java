/*
 * Plain data holder for one diagnostic item in a cart. It holds order and sub-order ids, a when_to
 * string, a total price, SKU code and name, a diagnostic type, and two integer ids. No method
 * validates or derives anything; each accessor reads or writes one field.
 */
package com.quaretec.lth.models;

public class CartDetailDiagnostics
{
	private String order_id;
	private String sub_order_id;
	private String when_to;
	/**
	 * Primitive double, so it reads 0.0 until set rather than null.
	 */
	private double item_total_price;
	private String happ_sku_code;
	/**
	 * Both integer ids default to 0 when never set, which cannot be told apart from a real 0.
	 */
	private int fk_globalDiag_id;
	private String sku_name;
	private String diagnostic_type;
	private int fk_merchant_id;

	public String getSub_order_id()
	{
		return sub_order_id;
	}

	public void setSub_order_id(String sub_order_id)
	{
		this.sub_order_id = sub_order_id;
	}

	public String getOrder_id()
	{
		return order_id;
	}

	public void setOrder_id(String order_id)
	{
		this.order_id = order_id;
	}

	public String getHapp_sku_code()
	{
		return happ_sku_code;
	}

	public void setHapp_sku_code(String happ_sku_code)
	{
		this.happ_sku_code = happ_sku_code;
	}

	public double getItem_total_price()
	{
		return item_total_price;
	}

	public void setItem_total_price(double item_total_price)
	{
		this.item_total_price = item_total_price;
	}

	public int getFk_globalDiag_id()
	{
		return fk_globalDiag_id;
	}

	public void setFk_globalDiag_id(int fk_globalDiag_id)
	{
		this.fk_globalDiag_id = fk_globalDiag_id;
	}

	public String getSku_name()
	{
		return sku_name;
	}

	public void setSku_name(String sku_name)
	{
		this.sku_name = sku_name;
	}

	public String getDiagnostic_type()
	{
		return diagnostic_type;
	}

	public void setDiagnostic_type(String diagnostic_type)
	{
		this.diagnostic_type = diagnostic_type;
	}

	public int getFk_merchant_id()
	{
		return fk_merchant_id;
	}

	public void setFk_merchant_id(int fk_merchant_id)
	{
		this.fk_merchant_id = fk_merchant_id;
	}

	public String getWhen_to()
	{
		return when_to;
	}

	public void setWhen_to(String when_to)
	{
		this.when_to = when_to;
	}
}

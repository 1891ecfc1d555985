/*
 * Wraps one CartDetails; the field is named getCartItems, hence getGetCartItems and
 * setGetCartItems.
 */
package com.quaretec.lth.models;

public class DetailedCart
{
	private CartDetails getCartItems;

	public CartDetails getGetCartItems()
	{
		return getCartItems;
	}

	public void setGetCartItems(CartDetails getCartItems)
	{
		this.getCartItems = getCartItems;
	}
}

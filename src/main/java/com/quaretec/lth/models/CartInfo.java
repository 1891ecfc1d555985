/*
 * Wraps a list of cart statuses, which stays null until set.
 */
package com.quaretec.lth.models;

import java.util.List;

public class CartInfo
{
	private List<CartStatus> status;

	public List<CartStatus> getStatus()
	{
		return status;
	}

	public void setStatus(List<CartStatus> status)
	{
		this.status = status;
	}

}

/*
 * Callback delivering a resolved address with its pincode, locality and city.
 */
package com.quaretec.lth.interfaces;

public interface OnLocationTaskCompleted
{
	void onTaskCompleted(String address, String pincode, String locality, String city);
}

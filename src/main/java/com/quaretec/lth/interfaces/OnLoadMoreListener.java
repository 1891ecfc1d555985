/*
 * Single callback used to request loading more items.
 */
package com.quaretec.lth.interfaces;

public interface OnLoadMoreListener
{
	public void onLoadMore();
}

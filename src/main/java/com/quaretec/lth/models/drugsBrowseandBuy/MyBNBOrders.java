/*
 * Declares an empty class with no fields or methods of its own.
 */
package com.quaretec.lth.models.drugsBrowseandBuy;

public class MyBNBOrders{
}

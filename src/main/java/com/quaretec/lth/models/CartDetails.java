/*
 * Groups one cart: a user id, a transaction id, lists of drug and diagnostic items, and their
 * matching price lists. The getters return the stored list objects themselves, so changes made
 * through them alter this object. Each list stays null until its setter is called.
 */
package com.quaretec.lth.models;

import java.util.List;

public class CartDetails
{
	/**
	 * Primitive int, so it is 0 until set.
	 */
	private int userId;
	private String transactionId;
	private List<CartDetailDrugs> drugs;
	private List<CartDetailDiagnostics> diagnostics;
	private List<DrugPrices> drugPrices;
	private List<DiagPrices> diagPrices;

	public int getUserId()
	{
		return userId;
	}

	public void setUserId(int userId)
	{
		this.userId = userId;
	}

	public String getTransactionId()
	{
		return transactionId;
	}

	public void setTransactionId(String transactionId)
	{
		this.transactionId = transactionId;
	}

	public List<CartDetailDrugs> getDrugs()
	{
		return drugs;
	}

	public void setDrugs(List<CartDetailDrugs> drugs)
	{
		this.drugs = drugs;
	}

	public List<CartDetailDiagnostics> getDiagnostics()
	{
		return diagnostics;
	}

	public void setDiagnostics(List<CartDetailDiagnostics> diagnostics)
	{
		this.diagnostics = diagnostics;
	}

	public List<DrugPrices> getDrugPrices()
	{
		return drugPrices;
	}

	public void setDrugPrices(List<DrugPrices> drugPrices)
	{
		this.drugPrices = drugPrices;
	}

	public List<DiagPrices> getDiagPrices()
	{
		return diagPrices;
	}

	public void setDiagPrices(List<DiagPrices> diagPrices)
	{
		this.diagPrices = diagPrices;
	}
}

/*
 * Holds a diagnostics transaction total as a double and a discount percentage as a float. Nothing
 * in this class applies the discount to the total.
 */
package com.quaretec.lth.models;

public class Cartdiagnosticsdiscountdetails
{
	private double diagnosticsTransactionTotal;
	private float diagnosticsDiscountPercentage;

	public double getDiagnosticsTransactionTotal()
	{
		return diagnosticsTransactionTotal;
	}

	public void setDiagnosticsTransactionTotal(double diagnosticsTransactionTotal)
	{
		this.diagnosticsTransactionTotal = diagnosticsTransactionTotal;
	}

	public float getDiagnosticsDiscountPercentage()
	{
		return diagnosticsDiscountPercentage;
	}

	public void setDiagnosticsDiscountPercentage(float diagnosticsDiscountPercentage)
	{
		this.diagnosticsDiscountPercentage = diagnosticsDiscountPercentage;
	}
}

/*
 * Callbacks for refreshing cart views; onDrugsRefresh receives a calculated integer price.
 */
package com.quaretec.lth.interfaces;

public interface DrugsDiagnosticCartInterface
{
	public void onDrugsDiagnosticsRefresh();

	public void onDiagnosticsTotalRefresh();

	public void onDrugsRefresh(int calculatedPrice);
}

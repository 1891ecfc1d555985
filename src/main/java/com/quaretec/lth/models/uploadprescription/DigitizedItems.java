/*
 * Gathers everything digitized from one prescription: the prescription ids and user id, the drug
 * and diagnostic lines, their amount totals, the discount tiers for drugs and for diagnostics, and
 * the merchant's working times. Each accessor hands back or replaces the stored reference without
 * copying or checking it.
 */
package com.quaretec.lth.models.uploadprescription;

import com.quaretec.lth.models.labtests.MerchentWorkingTimes;

import java.util.List;

public class DigitizedItems {

    private String prescription_id;
    /**
     * prescription_id is a string while prescrId is an int. The class keeps both and does nothing
     * to link or check one against the other.
     */
    private int prescrId,userId;
    private List<Drugs> drugs;
    private List<Diagnostics> diagnostics;
    private AmountDetails amount_details;
    /**
     * Discount tiers are kept in the order given. Nothing here sorts them by target_amount or
     * picks the tier that applies to a total.
     */
    private List<MasterDrugsDiscounts> master_drugs_discounts;
    private List<MasterDiagnosticsDiscounts> master_diagnostics_discounts;
    /**
     * Working times use a type from the labtests model package, so this prescription model depends
     * on that package.
     */
    private MerchentWorkingTimes working_times;

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    public int getPrescrId() {
        return prescrId;
    }

    public void setPrescrId(int prescrId) {
        this.prescrId = prescrId;
    }

    public String getPrescription_id() {
        return prescription_id;
    }

    public void setPrescription_id(String prescription_id) {
        this.prescription_id = prescription_id;
    }

    public List<Drugs> getDrugs() {
        return drugs;
    }

    public void setDrugs(List<Drugs> drugs) {
        this.drugs = drugs;
    }

    public List<Diagnostics> getDiagnostics() {
        return diagnostics;
    }

    public void setDiagnostics(List<Diagnostics> diagnostics) {
        this.diagnostics = diagnostics;
    }

    public AmountDetails getAmount_details() {
        return amount_details;
    }

    public void setAmount_details(AmountDetails amount_details) {
        this.amount_details = amount_details;
    }

    public List<MasterDrugsDiscounts> getMaster_drugs_discounts() {
        return master_drugs_discounts;
    }

    public void setMaster_drugs_discounts(List<MasterDrugsDiscounts> master_drugs_discounts) {
        this.master_drugs_discounts = master_drugs_discounts;
    }

    public List<MasterDiagnosticsDiscounts> getMaster_diagnostics_discounts() {
        return master_diagnostics_discounts;
    }

    public void setMaster_diagnostics_discounts(List<MasterDiagnosticsDiscounts> master_diagnostics_discounts) {
        this.master_diagnostics_discounts = master_diagnostics_discounts;
    }

    public MerchentWorkingTimes getWorking_times() {
        return working_times;
    }

    public void setWorking_times(MerchentWorkingTimes working_times) {
        this.working_times = working_times;
    }
}

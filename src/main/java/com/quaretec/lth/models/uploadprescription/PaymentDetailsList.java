/*
 * Declares a private list of PaymentDetails and no methods, so the class itself offers no way to
 * read or set the list.
 */
package com.quaretec.lth.models.uploadprescription;

import java.util.List;

public class PaymentDetailsList {
    private List<PaymentDetails> paymentDetailses;
}

// Stand-in for PayU's payment screen (com.payu.payuui.PayUBaseActivity, from PayU's sample UI module,
// not a published artifact): PayU's gateway can't be had here, so the payment is never made; the
// screen ends at once with RESULT_CANCELED, as when the user backs out of paying.
package com.payu.payuui;

import android.app.Activity;
import android.os.Bundle;

public class PayUBaseActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}

/*
 * Activity that, on creation, only asks for the window progress feature. Its fields hold the
 * values of a payment request: merchant key and salt, endpoint, action, product info, service
 * provider and callback URLs, plus per-order hash, transaction id, amount and customer details.
 */
package com.quaretec.lth.activities.connectadoctor;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Window;
import android.webkit.WebView;

public class PayUTest extends AppCompatActivity {

    Handler mHandler = new Handler();
    private WebView webView = null;
    private Context activity = null;
    private String mHash;
    private String mTXNId;
    private double mAmount;
    private String mPhone;
    private String mEmailId;
    private String mFirstName;

    private String mMerchantKey = "YOUR_MERCHANT_KEY";
    private String mSalt = "YOUR_MERCHANT_SALT";
    private String mBaseURL = "https://test.payu.in/_payment";
    private String mAction = "";

    private String mProductInfo = "Online Consultation";
    private String mServiceProvider = "payu_paisa";
    private String mSuccessUrl = "httpss://payu.herokuapp.com/success";
    private String mFailedUrl = "httpss://payu.herokuapp.com/failure";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires window features to be requested before any content is added to the
        // window, so this call comes ahead of super.onCreate.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
        super.onCreate(savedInstanceState);
    }

}

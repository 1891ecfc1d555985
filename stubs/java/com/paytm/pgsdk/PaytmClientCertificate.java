// Stand-in for Paytm's payment SDK (com.paytm.pgsdk, old API): a client certificate (the app
// passes none).
package com.paytm.pgsdk;

public class PaytmClientCertificate {
}

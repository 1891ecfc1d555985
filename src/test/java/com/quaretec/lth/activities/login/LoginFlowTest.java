/*
 * Walks the sign-up and login flow against the Backend returned by TestSupport.start(). It covers
 * sign up, log in, the mobile OTP typed by hand or read from an SMS, email confirmation, and how
 * LoginActivity routes a returning user. setUp fixes an ANDROID_ID and grants the SMS permissions,
 * and session() seeds a backend user plus the preferences of a logged-in user. Tests act through
 * views, then next() waits for the application's next started activity and asserts its class,
 * while toast() waits for an exact toast text. User ids, OTPs and verified flags are read back
 * from the backend's users store rather than assumed.
 */
package com.quaretec.lth.activities.login;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.provider.Settings;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quaretec.lth.R;
import com.quaretec.lth.TestSupport;
import com.quaretec.lth.activities.Commonactivities.HomeScreenActivity;
import com.quaretec.lth.activities.location.LocationActivity;
import com.quaretec.lth.backend.Backend;
import com.quaretec.lth.preferences.AppPreferences;
import com.quaretec.lth.utils.Const;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class LoginFlowTest {
    /**
     * Tests seed users in it and read back their OTPs and stored fields.
     */
    private Backend backend;
    private Application app;
    private AppPreferences prefs;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.start();
        app = RuntimeEnvironment.getApplication();
        prefs = AppPreferences.getInstance(app);
        // A fixed ANDROID_ID, so anything the screens read from the device id is the same in every
        // run.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3");
        // Granted once for the whole class, covering the SMS handling in the OTP tests.
        shadowOf(app).grantPermissions(Manifest.permission.SEND_SMS, Manifest.permission.READ_SMS, Manifest.permission.RECEIVE_SMS);
    }

    private static <T extends Activity> T open(Class<T> screen) {
        // setup() runs the lifecycle through resume, so a screen that routes and finishes while
        // starting has done so when this returns.
        return Robolectric.buildActivity(screen).setup().get();
    }

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private Intent next(Class<?> screen) {
        // Starts are read from the application shadow rather than one activity, so intents from
        // any screen or from ReadOtpService are seen. The peek leaves the queue untouched until an
        // intent exists.
        TestSupport.waitFor(screen.getSimpleName(), () -> shadowOf(app).peekNextStartedActivity() != null);
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(screen.getName(), started.getComponent().getClassName());
        return started;
    }

    private void toast(String text) {
        // Only the latest toast is compared, so an older toast with the same text does not count
        // once a newer one shows.
        TestSupport.waitFor(text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    private JsonObject session(int mobileVerified, int emailVerified) {
        // The returned object is the backend's own record, so flags the screens later change, such
        // as isMobileVerified, can be asserted on it directly.
        JsonObject user = backend.users.add("asha@example.com", "secret1", "female");
        user.addProperty("isMobileVerified", mobileVerified);
        user.addProperty("isEmailVerified", emailVerified);
        // These keys are what a logged-in session holds, so screens opened directly behave as if
        // login had already happened.
        prefs.putInt("user_id", user.get("userId").getAsInt());
        prefs.putString("user_email", "asha@example.com");
        prefs.putString("user_mobile", "9876543210");
        prefs.putString("provider_type", "happ");
        return user;
    }

    @Test
    public void startShowsLogInOrRoutesAReturningUser() {
        // The sign-up link is tried while no user_id is stored, so the login form stays open.
        open(LoginActivity.class).findViewById(R.id.tv_sign_up).performClick();
        next(SignUpActivity.class);
        prefs.putInt("user_id", 7);
        // There is one pass per routing branch. For example, step 2 sets both verified flags but
        // leaves user_city empty, so LoginActivity finishes and starts LocationActivity with LOGIN
        // true and no SHOWREVIW. Step 3 adds a city and reaches HomeScreenActivity with SHOWREVIW.
        Class<?>[] route = {MobileNumberVerificationActivity.class, EmailVerifyActivity.class, LocationActivity.class, HomeScreenActivity.class};
        for (int step = 0; step < 4; step++) {
            prefs.putInt("is_mobile_verified", step > 0 ? 1 : 0);
            prefs.putInt("is_email_verified", step > 1 ? 1 : 0);
            prefs.putString("user_city", step > 2 ? "Hyderabad" : "");
            assertTrue(open(LoginActivity.class).isFinishing());
            Intent routed = next(route[step]);
            assertEquals(step == 2, routed.getBooleanExtra("LOGIN", false));
            assertEquals(step == 3, routed.getBooleanExtra("SHOWREVIW", false));
        }
    }

    @Test
    public void signUpRefusesAnEmptyOrRegisteredEmailThenMakesTheAccountWithTheGcmId() {
        open(LoginActivity.class);
        // The registration id is stored some time after LoginActivity opens, and must exist before
        // sign-up for the new account to carry it.
        TestSupport.waitFor("the GCM registration", () -> !prefs.getString("registration_id", "").isEmpty());
        backend.users.add("asha@example.com", "secret1", "female");
        SignUpActivity screen = open(SignUpActivity.class);
        // Clicked with every field empty, so the first check reports the missing email.
        click(screen, R.id.btn_sign_up);
        toast(app.getString(R.string.enter_email_alert));
        type(screen, R.id.et_email, "asha@example.com");
        type(screen, R.id.et_password, "secret1");
        type(screen, R.id.et_confirmpassword, "secret1");
        click(screen, R.id.male);
        click(screen, R.id.btn_sign_up);
        // A registered email is refused and no user_id is stored.
        toast(app.getString(R.string.email_exists_alert));
        assertEquals(-1, prefs.getInt("user_id", -1));
        type(screen, R.id.et_email, "ravi@example.com");
        click(screen, R.id.btn_sign_up);
        next(MobileNumberVerificationActivity.class);
        JsonObject user = backend.users.byId.get(prefs.getInt("user_id", -1));
        assertEquals("ravi@example.com", user.get("emailId").getAsString());
        // The new account carries the stored registration id as gcmRegId.
        assertEquals(prefs.getString("registration_id", ""), user.get("gcmRegId").getAsString());
    }

    @Test
    public void logInRefusesAWrongPasswordThenRoutesTheUser() {
        // The mobile is already verified and the email is not, so a good login routes to
        // EmailVerifyActivity.
        backend.users.add("asha@example.com", "secret1", "female").addProperty("isMobileVerified", 1);
        LoginActivity screen = open(LoginActivity.class);
        type(screen, R.id.et_email, "asha@example.com");
        type(screen, R.id.et_password, "wrong11");
        click(screen, R.id.btn_login);
        toast(app.getString(R.string.invalid_login_alert));
        assertEquals(-1, prefs.getInt("user_id", -1));
        type(screen, R.id.et_password, "secret1");
        click(screen, R.id.btn_login);
        next(EmailVerifyActivity.class);
        // The only user in the fresh backend gets id 1, and the login stores it.
        assertEquals(1, prefs.getInt("user_id", -1));
        assertEquals(1, prefs.getInt("is_mobile_verified", 0));
    }

    @Test
    public void registerAMobileAndGetAnOtp() {
        JsonObject user = session(0, 0);
        MobileNumberVerificationActivity screen = open(MobileNumberVerificationActivity.class);
        type(screen, R.id.enter_mobileno, "0987");
        // No click is needed: the short number is flagged as it is typed.
        toast(app.getString(R.string.enter_valid_mobile_alert));
        type(screen, R.id.enter_mobileno, "9123456780");
        click(screen, R.id.btn_submit);
        next(ValidateOtpActivity.class);
        toast(app.getString(R.string.otp_sent_alert));
        // The backend holds a six-digit OTP for this user.
        assertTrue(backend.users.otpOf(user.get("userId").getAsInt()).matches("\\d{6}"));
        assertEquals("9123456780", prefs.getString("user_mobile", ""));
    }

    @Test
    public void verifyTheTypedOtpAndResendIt() {
        JsonObject user = session(0, 0);
        ValidateOtpActivity screen = open(ValidateOtpActivity.class);
        click(screen, R.id.resend_otp);
        toast("OTP sent.");
        // Five digits, so it can never match the six-digit OTP.
        type(screen, R.id.et_otp, "12345");
        click(screen, R.id.btn_submit);
        toast("The OTP you have entered is incorrect.");
        type(screen, R.id.et_otp, backend.users.otpOf(user.get("userId").getAsInt()));
        click(screen, R.id.btn_submit);
        next(EmailVerifyActivity.class);
        assertEquals(1, prefs.getInt("is_mobile_verified", 0));
        // The verified mobile is the one session() put in preferences.
        assertEquals("9876543210", user.get("mobile").getAsString());
    }

    @Test
    public void readTheOtpFromAnArrivingSms() {
        JsonObject user = session(0, 1);
        // sendOtp returns the code, which is embedded in the message text the reader has to
        // extract.
        String sender = "AD-HAPPIT", text = "Your Happ OTP is " + backend.users.sendOtp(user, "9876543210");
        // The screen goes through pause, stop, restart and resume before the SMS arrives.
        Robolectric.buildActivity(ValidateOtpActivity.class).setup().pause().stop().restart().resume();
        // SMS-DELIVER PDU: no SMSC, alphanumeric sender, PID, DCS (GSM 7-bit), time 2024-01-01, text.
        byte[] from = pack(sender), body = pack(text), pdu = new byte[14 + from.length + body.length];
        pdu[1] = 4;
        // Sender length field: for the 9-character sender, (9*7+3)/4 = 16.
        pdu[2] = (byte) ((sender.length() * 7 + 3) / 4);
        pdu[3] = (byte) 0xD0;
        // The packed sender starts after four header bytes, and every later offset moves by
        // from.length.
        System.arraycopy(from, 0, pdu, 4, from.length);
        pdu[6 + from.length] = 0x42;
        pdu[7 + from.length] = pdu[8 + from.length] = 0x10;
        // The body length counts characters, not bytes, as the 7-bit packing requires.
        pdu[13 + from.length] = (byte) text.length();
        // The body follows 14 fixed bytes plus the sender, which is exactly how the array was
        // sized.
        System.arraycopy(body, 0, pdu, 14 + from.length, body.length);
        // Sent as an SMS_RECEIVED broadcast with the pdus and format extras.
        app.sendBroadcast(new Intent("android.provider.Telephony.SMS_RECEIVED")
                .putExtra("pdus", new Object[]{pdu}).putExtra("format", "3gpp"));
        // The receiver stores the message and its sender in preferences, and the "0" defaults
        // remain until it has run.
        TestSupport.waitFor("SMS read", () -> text.equals(prefs.getString("opt_message", "0")));
        assertEquals(sender, prefs.getString("sender_Address", "0"));
        // Robolectric only records the service start, so the test builds ReadOtpService and calls
        // onHandleIntent itself with the recorded intent.
        Intent start = shadowOf(app).getNextStartedService();
        Robolectric.buildService(ReadOtpService.class, start).create().get().onHandleIntent(start);
        // With the mobile now verified and the email already verified, the route is
        // LocationActivity with LOGIN true.
        assertTrue(next(LocationActivity.class).getBooleanExtra("LOGIN", false));
        assertEquals(1, user.get("isMobileVerified").getAsInt());
    }

    @Test
    public void readTheOtpFollowedByPunctuationAndWords() {
        JsonObject user = session(0, 1);
        prefs.putString("sender_Address", "AD-HAPPIT"); // as AutoOtpReceiver keeps the SMS
        // Punctuation and words follow the code in this message, and the reader must still pick
        // the code out.
        prefs.putString("opt_message", "Your Happ OTP is " + backend.users.sendOtp(user, "9876543210") + ". Do not share it.");
        Intent start = new Intent(app, ReadOtpService.class);
        Robolectric.buildService(ReadOtpService.class, start).create().get().onHandleIntent(start);
        next(LocationActivity.class);
        assertEquals(1, user.get("isMobileVerified").getAsInt());
    }

    /**
     * Packs each character into 7 bits, with character i starting at bit i*7. For i=2: at=1 and
     * bit=6, so its low two bits fill the top of byte 1 and its other five bits go into byte 2.
     */
    private static byte[] pack(String text) {
        // The size rounds up, so 9 characters take (63+7)/8 = 8 bytes.
        byte[] out = new byte[(text.length() * 7 + 7) / 8];
        for (int i = 0; i < text.length(); i++) {
            int c = text.charAt(i), bit = i * 7 % 8, at = i * 7 / 8;
            out[at] |= (byte) (c << bit);
            // When bit is 0 or 1 all 7 bits fit in the current byte, so only a larger bit spills
            // into the next one.
            if (bit > 1) out[at + 1] |= (byte) (c >> (8 - bit));
        }
        return out;
    }

    @Test
    public void emailCheckResendsTheLinkAndRefreshes() throws Exception {
        JsonObject user = session(1, 0);
        EmailVerifyActivity screen = open(EmailVerifyActivity.class);
        click(screen, R.id.resendlink);
        toast(app.getString(R.string.verification_link_sent));
        click(screen, R.id.refresh);
        // A refresh before confirmation restarts EmailVerifyActivity and shows the verify prompt
        // again.
        next(EmailVerifyActivity.class);
        toast(app.getString(R.string.verify_email_address));
        // Opening the confirm URL on Const.SERVER marks the email confirmed, so the next refresh
        // moves on to LocationActivity.
        new URL(Const.SERVER + "user/confirm-email/" + user.get("userId").getAsInt()).openStream().close();
        click(screen, R.id.refresh);
        next(LocationActivity.class);
        assertEquals(1, prefs.getInt("is_email_verified", 0));
    }
}

package com.quaretec.lth.utils;

/**
 * The backend's URLs. Every one stands on one server base, read from the system property
 * "lth.server" (default: the backend on this machine).
 */
public class Const {

    /**
     * Every URL below is built from this base by plain concatenation, so the base must end with
     * "/". It is read once when Const is first loaded; setting the property later changes nothing.
     * Because the value comes from a method call, none of these fields are compile-time constants,
     * so other classes read them at run time instead of copying them in.
     */
    public static final String SERVER = System.getProperty("lth.server", "http://127.0.0.1:8089/");

    /**
     * Sent as the Authorization header by JsonGetRequest.
     */
    public static final String CAD_ACCESS_TOKEN = "lth-app-token";

    /**
     * Image paths are appended to these two bases, the first for doctor photos.
     */
    public static final String BASE_IMAGE_URL = SERVER + "images/doctors/";
    public static final String BASE_HAPP_IMAGE_URL = SERVER + "images/";
    /**
     * The upload endpoint that FileUploader posts prescription images to as multipart form data.
     */
    public static final String SERVER_URL = SERVER + "upload/prescription";

    // Sign-up, log-in and profile
    public static final String USER_SIGNUP_URL = SERVER + "user/signup";
    /**
     * Constants without a trailing slash are used as they stand; the request data goes in the body
     * or the query.
     */
    public static final String USER_LOGIN_URL = SERVER + "user/login";
    public static final String STORE_OTP_URL = SERVER + "user/store-otp";
    public static final String VERIFY_OTP_URL = SERVER + "user/verify-otp";
    /**
     * A trailing slash marks a base that the caller completes with an id, as with the profile,
     * review and appointment URLs below.
     */
    public static final String RESEND_EMAIL_LINK = SERVER + "user/resend-email-link/";
    public static final String USER_VIEW_PROFILE = SERVER + "user/profile/";
    public static final String USER_EDIT_PROFILE = SERVER + "user/edit-profile";
    public static final String S_FORCE_UPDATE_URL = SERVER + "app/version";
    public static final String NOTIFICATION_VERIFY = SERVER + "notification/verify";
    public static final String NOTIFICATION_VERIFY_TOKEN = SERVER + "notification/token/activate";
    public static final String NOTIFICATION_VERIFY_TOKEN_DEACTIVIT = SERVER + "notification/token/deactivate";
    public static final String UPDATE_HEALTH_TIPS_STATUS = SERVER + "user/health-tips";

    // Find a doctor
    public static final String SEARCH_DOCTORS = SERVER + "doctors/search";
    public static final String DOCTOR_ENQUIRY = SERVER + "doctors/enquiry";
    public static final String S_GET_AVAILABLE_DATES_FOR_DOCTOR = SERVER + "doctors/dates";
    public static final String S_GET_AVAILABLE_SLOTS_FOR_DOCTOR = SERVER + "doctors/slots";
    /**
     * The edoc pair checks whether a user already has an account there and exchanges user details
     * with it; the first takes an id appended.
     */
    public static final String EDOC_USER_EXISTS_URL = SERVER + "edoc/user-exists/";
    public static final String EDOC_USER_EXCHANGE_URL = SERVER + "edoc/user-exchange";
    public static final String S_STORE_EDOC_ID = SERVER + "edoc/store-id";
    public static final String S_BOOK_APPOINTMENT = SERVER + "appointments/book";
    public static final String S_CANCEL_APPOINTMENT = SERVER + "appointments/cancel";
    /**
     * Completed with the user's id to fetch appointments still waiting for a rating.
     */
    public static final String PENDING_REVIEW_RATING = SERVER + "reviews/pending/";
    public static final String USER_REVIEW_RATING = SERVER + "reviews/rate";
    public static final String DOCTOR_PROFILE = SERVER + "doctors/profile/";
    public static final String GET_SPECIALITIES = SERVER + "doctors/specialities";
    /**
     * Completed with the user's id; the same holds for the favourite doctors URL below.
     */
    public static final String GET_USER_APPOINTMENTS = SERVER + "appointments/user/";
    public static final String GET_FAVOURITE_DOCTORS = SERVER + "doctors/favourites/";

    // Connect a doctor
    public static final String GET_SYMPTOMS = SERVER + "cad/symptoms";
    public static final String CAD_GET_CASE_SHEET = SERVER + "cad/case-sheet";
    /**
     * Ends in an open query parameter, so the caller must append its value, such as a flag for a
     * female dependant, before sending.
     */
    public static final String CAD_GET_WAITING_TIME = SERVER + "cad/waiting-time?is_female_dependency=";
    /**
     * Returns the video-call login details that QuickbloksService later reads from preferences.
     */
    public static final String CAD_QUICKBLOX_DETAILS = SERVER + "cad/quickblox-details";
    public static final String CAD_TO_GET_NOTIFICATION = SERVER + "cad/notify";
    public static final String CAD_POST_RATING = SERVER + "cad/rating";
    /**
     * Completed with the user's id.
     */
    public static final String CAD_HEALTH_RECORDS = SERVER + "cad/health-records/";

    // Upload a prescription
    public static final String SHOW_PRESCRIPTION = SERVER + "prescriptions/show";
    /**
     * The address calls return the data that DelivaryAddress and CustomerAddress model.
     */
    public static final String ADD_ADDRESS = SERVER + "address/add";
    public static final String GET_ADD_ADDRESS = SERVER + "address/list";
    public static final String ADD_ADDRESS_FOR_DIGITIZATION = SERVER + "address/for-digitization";
    public static final String CART_DETAILS = SERVER + "digitized/cart";
    public static final String ADD_CART_ITEMS = SERVER + "digitized/add-items";
    public static final String CHECK_OUT = SERVER + "digitized/checkout";
    public static final String CANCEL_DIGITIZED_DRUGS_DIAGNOSTICS = SERVER + "digitized/cancel";
    // GET + userId + "/" + prescriptionId: the digitized prescription (a DigitizedPriscription)
    public static final String GET_DIGITIZED_PRESCRIPTION = SERVER + "digitized/prescription/";
    // GET + userId: the pending and rejected prescriptions of My Orders
    public static final String MY_CART_PRESCRIPTIONS = SERVER + "prescriptions/my-orders/";

    // Medicines
    public static final String DRUGS_SEARCHLIST = SERVER + "drugs/search";
    public static final String GET_DRUG_DETAILS = SERVER + "drugs/details";
    public static final String DRUGS_GENERIC_PRODUCTS = SERVER + "drugs/generic";
    public static final String DRUGS_ADD_TO_CART = SERVER + "drugs/cart/add";
    public static final String DRUGS_GET_CART_ITEMS = SERVER + "drugs/cart";
    public static final String DRUGS_CART_UPDATE = SERVER + "drugs/cart/update";
    public static final String DRUGS_REMOVE = SERVER + "drugs/cart/remove";
    public static final String DRUGS_DISCOUNTAMT = SERVER + "drugs/discount";
    /**
     * Payment for a medicine order; TXN_AMOUNT in PaytmConst holds the amount being paid.
     */
    public static final String DRUGS_MAKEPAYMENT = SERVER + "orders/pay";
    public static final String GET_DRUGS_MY_ORDERS_VIEW = SERVER + "orders/view";
    /**
     * Checks the delivery address's distance before a medicine order is placed.
     */
    public static final String CHECKDESTANCE = SERVER + "address/check-distance";

    // Lab tests
    public static final String GET_LAB_CATEGORIES = SERVER + "labs/categories";
    public static final String GET_TESTS_PACKAGES = SERVER + "labs/tests-packages";
    public static final String GET_CATEGORY_DETAIALS = SERVER + "labs/category";
    public static final String GET_MERCHENTS = SERVER + "labs/merchants";
    public static final String GET_MERCHANT_DETAILS = SERVER + "labs/merchant";
    public static final String GET_TEST_DETAILS = SERVER + "labs/test";
    public static final String GET_PACKAGE_DETAILS = SERVER + "labs/package";
    public static final String ADD_TO_CART = SERVER + "labs/cart/add";
    public static final String GET_CART_ITEMS = SERVER + "labs/cart";
    public static final String DELETE_CART_ITEM = SERVER + "labs/cart/remove";
    /**
     * The lab tests section has its own cart, kept separate from the medicine cart above.
     */
    public static final String DISCOUNTAMT = SERVER + "labs/discount";

    // Wellness posts and feedback
    public static final String WELLNESS_POSTS = SERVER + "wellness/posts";
    /**
     * Completed with a symptom to list the posts tagged with it, which returns a PostsList.
     */
    public static final String WELLNESS_SYMPTOM_POSTS = SERVER + "wellness/posts/symptom/";
    /**
     * Completed with a post id; the reply's single post is in PostsList.post.
     */
    public static final String WELLNESS_POST_DETAILS = SERVER + "wellness/post/";
    public static final String USER_FEEDBACK = SERVER + "user/feedback";
}

// Part of the backend stand-in (see Backend): uploaded prescriptions and what becomes of them. A
// user uploads a prescription's pages (multipart), names the delivery address and contact details
// for it, and the service's staff digitize it (a call of the stand-in's own: the lines they read,
// priced from data.json: medicines from "upload"."drugs", lab tests from the "labs" catalogue) or
// reject it. The user then reviews the digitized cart, confirms the lines kept (ADD_CART_ITEMS) and
// places the cash-on-delivery order (CHECK_OUT), or cancels it; My Orders lists the pending and the
// rejected prescriptions. The delivery addresses are LabApi's.
package com.quaretec.lth.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.quaretec.lth.utils.Const;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class UploadApi {

    /** One uploaded prescription. */
    public static class Prescription {
        public final String id;
        public final int userId;
        /** The upload's date and time, "yyyy-MM-dd HH:mm". */
        public final String title;
        public final List<Integer> imageIds = new ArrayList<>();
        /** uploaded, submitted (address given), digitized, confirmed, cancelled, ordered or rejected. */
        public String state = "uploaded";
        /** The contact details and the address it is to be delivered to. */
        public JsonObject delivery;
        /** The digitized prescription, in the form of the app's DigitizedPriscription. */
        public JsonObject digitized;
        /** The confirmed lines, in the form of the app's CartDetailDrugs / CartDetailDiagnostics. */
        public final List<JsonObject> cartDrugs = new ArrayList<>();
        public final List<JsonObject> cartDiagnostics = new ArrayList<>();
        /** The placed order. */
        public JsonObject order;

        Prescription(String id, int userId, String title) {
            this.id = id;
            this.userId = userId;
            this.title = title;
        }
    }

    private static final String IMAGE_PATH = "/prescriptions/image/";

    private final Backend backend;
    private final JsonObject catalogue;
    private final JsonObject labs;
    public final Map<String, Prescription> prescriptions = new LinkedHashMap<>();
    /** Uploaded images by id, with their owners and file names. */
    public final Map<Integer, byte[]> images = new LinkedHashMap<>();
    private final Map<Integer, Integer> imageOwners = new LinkedHashMap<>();
    private final Map<Integer, String> imageNames = new LinkedHashMap<>();
    private int nextId = 5001;

    UploadApi(Backend backend) {
        this.backend = backend;
        this.catalogue = backend.data.getAsJsonObject("upload");
        this.labs = backend.data.getAsJsonObject("labs");
        backend.on("POST", ProfileApi.path(Const.SERVER_URL), this::upload);
        backend.on("GET", IMAGE_PATH, this::image);
        backend.on("POST", "/upload/digitize/", call -> {
            String[] rest = call.rest("/upload/digitize/");
            return digitize(rest.length == 0 ? "" : rest[0], call.json());
        });
        backend.on("POST", "/upload/reject/", call -> {
            String[] rest = call.rest("/upload/reject/");
            return reject(rest.length == 0 ? "" : rest[0]);
        });
        backend.on("POST", ProfileApi.path(Const.ADD_ADDRESS_FOR_DIGITIZATION), this::addressForDigitization);
        backend.on("GET", ProfileApi.path(Const.SHOW_PRESCRIPTION) + "/", this::showPrescription);
        backend.on("GET", ProfileApi.path(Const.GET_DIGITIZED_PRESCRIPTION), this::digitizedPrescription);
        backend.on("GET", ProfileApi.path(Const.MY_CART_PRESCRIPTIONS), this::myOrders);
        backend.on("POST", ProfileApi.path(Const.CART_DETAILS), this::cartDetails);
        backend.on("POST", ProfileApi.path(Const.ADD_CART_ITEMS), this::addCartItems);
        backend.on("POST", ProfileApi.path(Const.CHECK_OUT), this::checkOut);
        backend.on("POST", ProfileApi.path(Const.CANCEL_DIGITIZED_DRUGS_DIAGNOSTICS), this::cancel);
    }

    // ---------------------------------------------------------------- helpers

    private static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int intOf(Object value, int def) {
        try {
            String text = value instanceof JsonElement ? ((JsonElement) value).getAsString() : String.valueOf(value);
            return (int) Double.parseDouble(text.trim());
        } catch (RuntimeException e) {
            return def;
        }
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private JsonObject user(Object userId) {
        return backend.users.byId.get(intOf(userId, -1));
    }

    /** The user's prescription of that id, or null. */
    private Prescription prescription(Object userId, String id) {
        Prescription p = prescriptions.get(id);
        return p != null && p.userId == intOf(userId, -1) ? p : null;
    }

    private static boolean inState(Prescription p, String... states) {
        for (String state : states) {
            if (p != null && p.state.equals(state)) {
                return true;
            }
        }
        return false;
    }

    private JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The percentage of the last tier whose target the amount reaches (tiers in ascending order). */
    private double tier(String tiers, double amount) {
        double percent = 0;
        for (JsonElement e : catalogue.getAsJsonArray(tiers)) {
            if (amount >= e.getAsJsonObject().get("target_amount").getAsDouble()) {
                percent = e.getAsJsonObject().get("discount_perecentage").getAsDouble();
            }
        }
        return percent;
    }

    private static double sum(List<JsonObject> lines) {
        double total = 0;
        for (JsonObject line : lines) {
            total += line.get("item_total_price").getAsDouble();
        }
        return total;
    }

    private String imageUrl(int imageId) {
        String name = imageNames.get(imageId);
        int dot = name.lastIndexOf('.');
        return Const.SERVER + IMAGE_PATH.substring(1) + imageId + (dot >= 0 ? name.substring(dot) : ".jpg");
    }

    // ---------------------------------------------------------------- upload

    /**
     * Multipart: "userid", the pages as "files[]" and (re-sending an earlier prescription) the URLs
     * of the user's own earlier images as "file_urls[]" → {"status:":"success","prescriptionId"}
     * (the app reads "status:" with the colon), or "failure" with a "message".
     */
    private Object upload(Backend.Call call) {
        List<Backend.Part> parts = call.parts();
        String userId = null;
        for (Backend.Part part : parts) {
            if ("userid".equals(part.name)) {
                userId = part.text();
            } else if ("digitization_id".equals(part.name)) {
                return backend.drugs.uploadPrescription(call);
            }
        }
        JsonObject reply = new JsonObject();
        JsonObject user = user(userId);
        List<Integer> pages = new ArrayList<>();
        if (user != null) {
            int owner = user.get("userId").getAsInt();
            for (Backend.Part part : parts) {
                if ("files[]".equals(part.name) && part.fileName != null && part.content.length > 0) {
                    pages.add(addImage(owner, part.fileName, part.content));
                } else if ("file_urls[]".equals(part.name)) {
                    String url = part.text();
                    int imageId = intOf(url.substring(url.lastIndexOf('/') + 1).replaceAll("\\..*", ""), -1);
                    if (url.startsWith(Const.SERVER + IMAGE_PATH.substring(1)) && Integer.valueOf(owner).equals(imageOwners.get(imageId))) {
                        pages.add(imageId);
                    }
                }
            }
        }
        if (pages.isEmpty()) {
            reply.addProperty("status:", "failure");
            reply.addProperty("message", user == null ? "User not found" : "Please upload the prescription images");
            return reply;
        }
        Prescription p = add(user.get("userId").getAsInt(), pages);
        reply.addProperty("status:", "success");
        reply.addProperty("prescriptionId", p.id);
        return reply;
    }

    /** Keeps an uploaded image of the user; gives its id. */
    public int addImage(int userId, String fileName, byte[] content) {
        int imageId = nextId++;
        images.put(imageId, content);
        imageOwners.put(imageId, userId);
        imageNames.put(imageId, fileName);
        return imageId;
    }

    /** A new uploaded prescription of the user, of those images. */
    public Prescription add(int userId, List<Integer> imageIds) {
        Prescription p = new Prescription(String.valueOf(nextId++), userId,
                new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.US).format(new Date()));
        p.imageIds.addAll(imageIds);
        prescriptions.put(p.id, p);
        return p;
    }

    private Object image(Backend.Call call) {
        String[] rest = call.rest(IMAGE_PATH);
        byte[] bytes = rest.length == 0 ? null : images.get(intOf(rest[0].replaceAll("\\..*", ""), -1));
        return bytes != null ? bytes : Backend.status("not found");
    }

    /**
     * {"userdetails":{userid,username,sessionid,mobileno,emailid,gender,deliveryaddressid,cprescid}}:
     * the user's uploaded prescription goes for digitizing, to be delivered to one of the user's
     * addresses.
     */
    private Object addressForDigitization(Backend.Call call) {
        JsonObject details = call.json().getAsJsonObject("userdetails");
        Prescription p = prescription(details.get("userid"), str(details, "cprescid"));
        if (!inState(p, "uploaded", "submitted")) {
            return Backend.status("Prescription not found");
        }
        if (str(details, "username").trim().isEmpty() || str(details, "mobileno").trim().isEmpty()) {
            return Backend.status("Please enter name and mobile number");
        }
        JsonObject address = null;
        List<JsonObject> own = backend.labs.addresses.get(p.userId);
        for (JsonObject a : own == null ? new ArrayList<JsonObject>() : own) {
            if (a.get("deliveryaddressid").getAsInt() == intOf(details.get("deliveryaddressid"), -1)) {
                address = a;
            }
        }
        if (address == null) {
            return Backend.status("Please select a delivery address");
        }
        p.delivery = details.deepCopy();
        p.delivery.add("address", address.deepCopy());
        p.state = "submitted";
        return Backend.status("success");
    }

    /** GET .../userId/prescriptionId → {"get_prescriptions":{"fileUrl":{"jpg":[{img_id,url}]}}}. */
    private Object showPrescription(Backend.Call call) {
        String[] rest = call.rest(ProfileApi.path(Const.SHOW_PRESCRIPTION) + "/");
        Prescription p = rest.length < 2 ? null : prescription(rest[0], rest[1]);
        if (p == null) {
            return Backend.status("Prescription not found");
        }
        JsonArray jpg = new JsonArray();
        for (int imageId : p.imageIds) {
            JsonObject o = new JsonObject();
            o.addProperty("img_id", imageId);
            o.addProperty("url", imageUrl(imageId));
            jpg.add(o);
        }
        JsonObject fileUrl = new JsonObject();
        fileUrl.add("jpg", jpg);
        JsonObject prescriptionsObj = new JsonObject();
        prescriptionsObj.add("fileUrl", fileUrl);
        JsonObject reply = new JsonObject();
        reply.add("get_prescriptions", prescriptionsObj);
        return reply;
    }

    // ---------------------------------------------------------------- the staff's calls

    /** What the push notification of a prescription carries (the FCM data message), under a new nid. */
    private JsonObject push(Prescription p, String msgType, String message) {
        JsonObject push = new JsonObject();
        push.addProperty("nid", String.valueOf(nextId++));
        push.addProperty("msgType", msgType);
        push.addProperty("userId", String.valueOf(p.userId));
        push.addProperty("digitizationPrescriptionID", p.id);
        push.addProperty("title", "Prescription " + p.id);
        push.addProperty("message", message);
        return push;
    }

    /**
     * POST /upload/digitize/{prescriptionId} {"drugs":[{"code","quantity","frequency","whenTo"}],
     * "tests":[code…],"lab":id}: turns a prescription sent for digitizing into a priced cart. The
     * tests are done by the lab named, else by the first lab that offers them all. Replies the
     * push message that tells the app.
     */
    public JsonObject digitize(String prescriptionId, JsonObject body) {
        Prescription p = prescriptions.get(prescriptionId);
        if (!inState(p, "submitted")) {
            return Backend.status("Prescription is not waiting for digitizing");
        }
        int n = nextId++;
        int prescrId = Integer.parseInt(p.id);
        JsonArray drugs = new JsonArray();
        JsonArray diagnostics = new JsonArray();
        for (JsonElement e : body.has("drugs") ? body.getAsJsonArray("drugs") : new JsonArray()) {
            JsonObject in = e.getAsJsonObject();
            JsonObject drug = find(catalogue.getAsJsonArray("drugs"), "happ_sku_code", str(in, "code"));
            int quantity = intOf(in.get("quantity"), 0);
            if (drug == null || quantity < 1) {
                return Backend.status("Unknown drug or quantity: " + str(in, "code"));
            }
            JsonObject line = new JsonObject();
            line.addProperty("pk_digitizedDrugs_id", nextId++);
            line.addProperty("fk_ci_id", n);
            line.addProperty("fk_cpresc_id", prescrId);
            line.addProperty("max_quantity", quantity);
            line.addProperty("prescription_id", p.id);
            line.addProperty("frequency", str(in, "frequency"));
            line.addProperty("whenTo", str(in, "whenTo"));
            line.addProperty("happ_sku_code", str(drug, "happ_sku_code"));
            line.addProperty("sku_name", str(drug, "sku_name"));
            line.addProperty("quantity", String.valueOf(quantity));
            line.addProperty("mrp", drug.get("mrp").getAsDouble());
            line.addProperty("item_total_price", round(drug.get("mrp").getAsDouble() * quantity));
            drugs.add(line);
        }
        List<JsonObject> tests = new ArrayList<>();
        for (JsonElement e : body.has("tests") ? body.getAsJsonArray("tests") : new JsonArray()) {
            JsonObject test = find(labs.getAsJsonArray("tests"), "happ_sku_code", e.getAsString());
            if (test == null) {
                return Backend.status("Unknown test: " + e.getAsString());
            }
            tests.add(test);
        }
        JsonObject lab = null;
        for (JsonElement e : labs.getAsJsonArray("merchants")) {
            JsonObject m = e.getAsJsonObject();
            boolean offersAll = body.has("lab") ? m.get("id").getAsInt() == intOf(body.get("lab"), -1) : true;
            for (JsonObject test : tests) {
                offersAll &= m.getAsJsonObject("offers").has(str(test, "slug"));
            }
            if (lab == null && offersAll) {
                lab = m;
            }
        }
        if (!tests.isEmpty() && lab == null) {
            return Backend.status("No lab offers these tests");
        }
        for (JsonObject test : tests) {
            JsonObject line = new JsonObject();
            line.addProperty("pk_digitizedDiagnostics_id", nextId++);
            line.addProperty("fk_ci_id", n);
            line.addProperty("fk_mi_id", lab.get("id").getAsInt());
            line.addProperty("fk_global_id", test.get("id").getAsInt());
            line.addProperty("prescription_id", p.id);
            line.addProperty("fk_cpresc_id", p.id);
            line.addProperty("happ_sku_code", str(test, "happ_sku_code"));
            line.addProperty("sku_name", str(test, "name"));
            line.addProperty("consulting_date", "");
            line.addProperty("diagnostic_type", "test");
            line.addProperty("happ_mrp", test.get("mrp").getAsDouble());
            line.addProperty("item_total_price", lab.getAsJsonObject("offers").get(str(test, "slug")).getAsDouble());
            diagnostics.add(line);
        }
        if (drugs.size() + diagnostics.size() == 0) {
            return Backend.status("Nothing to digitize");
        }
        JsonObject items = new JsonObject();
        items.addProperty("prescription_id", p.id);
        items.addProperty("prescrId", prescrId);
        items.addProperty("userId", p.userId);
        items.add("drugs", drugs);
        items.add("diagnostics", diagnostics);
        double drugsTotal = 0, diagnosticsTotal = 0;
        for (JsonElement e : drugs) drugsTotal += e.getAsJsonObject().get("item_total_price").getAsDouble();
        for (JsonElement e : diagnostics) diagnosticsTotal += e.getAsJsonObject().get("item_total_price").getAsDouble();
        JsonObject amounts = new JsonObject();
        amounts.addProperty("drugsTotal", round(drugsTotal));
        amounts.addProperty("diagnosticsTotal", round(diagnosticsTotal));
        amounts.addProperty("drugsDiscount", tier("drugDiscounts", drugsTotal));
        amounts.addProperty("diagnosticsPercentage", tier("diagnosticDiscounts", diagnosticsTotal));
        items.add("amount_details", amounts);
        items.add("master_drugs_discounts", catalogue.getAsJsonArray("drugDiscounts").deepCopy());
        items.add("master_diagnostics_discounts", catalogue.getAsJsonArray("diagnosticDiscounts").deepCopy());
        JsonObject workingTimes = new JsonObject();
        workingTimes.addProperty("hard_copy_delivery_charge", 0);
        items.add("working_times", lab != null ? lab.getAsJsonObject("working_times").deepCopy() : workingTimes);

        JsonObject digitized = new JsonObject();
        digitized.addProperty("isCancel", "false");
        digitized.addProperty("cartInfoId", String.valueOf(n));
        digitized.addProperty("DrugOrderId", "DRG" + n);
        digitized.addProperty("DiagOrderId", "DIAG" + n);
        digitized.addProperty("transId", "TXN" + n);
        digitized.addProperty("isCart", "false");
        for (Map.Entry<String, JsonElement> charge : catalogue.getAsJsonObject("charges").entrySet()) {
            digitized.add(charge.getKey(), charge.getValue());
        }
        digitized.add("digitizeditems", items);
        p.digitized = digitized;
        p.state = "digitized";
        JsonObject reply = Backend.status("success");
        reply.add("push", push(p, "successfully", "Your prescription is digitized"));
        return reply;
    }

    /** POST /upload/reject/{prescriptionId}: the prescription can't be digitized (unreadable, ...). */
    public JsonObject reject(String prescriptionId) {
        Prescription p = prescriptions.get(prescriptionId);
        if (!inState(p, "uploaded", "submitted")) {
            return Backend.status("Prescription is not waiting for digitizing");
        }
        p.state = "rejected";
        JsonObject reply = Backend.status("success");
        reply.add("push", push(p, "Prescription_rejected", "Your prescription could not be read"));
        return reply;
    }

    // ---------------------------------------------------------------- the digitized cart

    /** GET .../userId/prescriptionId → the digitized prescription (a DigitizedPriscription). */
    private Object digitizedPrescription(Backend.Call call) {
        String[] rest = call.rest(ProfileApi.path(Const.GET_DIGITIZED_PRESCRIPTION));
        Prescription p = rest.length < 2 ? null : prescription(rest[0], rest[1]);
        if (!inState(p, "digitized", "confirmed", "cancelled")) {
            return Backend.status("Prescription not digitized");
        }
        JsonObject reply = p.digitized.deepCopy();
        reply.addProperty("isCancel", String.valueOf(p.state.equals("cancelled")));
        reply.addProperty("isCart", String.valueOf(p.state.equals("confirmed")));
        return reply;
    }

    /**
     * GET .../userId → {"status","pending":[…],"rejected":[…]} (newest first), each in the form of
     * the app's PendingMyCart. A pending prescription's "isCancelled" is true while its cart is not
     * confirmed (fresh from digitizing, or cancelled by the user): the app opens it for review;
     * false once confirmed: the app opens its payment.
     */
    private Object myOrders(Backend.Call call) {
        String[] rest = call.rest(ProfileApi.path(Const.MY_CART_PRESCRIPTIONS));
        JsonObject user = rest.length == 0 ? null : user(rest[0]);
        if (user == null) {
            return Backend.status("User not found");
        }
        JsonArray pending = new JsonArray();
        JsonArray rejected = new JsonArray();
        List<Prescription> all = new ArrayList<>(prescriptions.values());
        for (int i = all.size() - 1; i >= 0; i--) {
            Prescription p = all.get(i);
            if (p.userId != user.get("userId").getAsInt() || !inState(p, "digitized", "confirmed", "cancelled", "rejected")) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("title", p.title);
            o.addProperty("prescriptionId", p.id);
            JsonArray urls = new JsonArray();
            for (int imageId : p.imageIds) {
                urls.add(imageUrl(imageId));
            }
            o.add("images", urls);
            o.addProperty("isCancelled", !p.state.equals("confirmed"));
            (p.state.equals("rejected") ? rejected : pending).add(o);
        }
        JsonObject reply = Backend.status("success");
        reply.add("pending", pending);
        reply.add("rejected", rejected);
        return reply;
    }

    /**
     * {netAmt, grossAmt, discAmt} of the lines, the discount by the tier the gross reaches; netAmt
     * with the charge of that part: the medicines' delivery below drugMaxValue, the lab's hard copy.
     */
    private JsonArray prices(Prescription p, List<JsonObject> lines, String tiers) {
        JsonArray prices = new JsonArray();
        if (!lines.isEmpty()) {
            double gross = sum(lines);
            double discount = round(gross * tier(tiers, gross) / 100);
            JsonObject charges = catalogue.getAsJsonObject("charges");
            double charge = tiers.equals("drugDiscounts")
                    ? (gross < charges.get("drugMaxValue").getAsDouble() ? charges.get("drugDeliveryCharge").getAsDouble() : 0)
                    : p.digitized.getAsJsonObject("digitizeditems").getAsJsonObject("working_times").get("hard_copy_delivery_charge").getAsDouble();
            JsonObject o = new JsonObject();
            o.addProperty("netAmt", round(gross - discount + charge));
            o.addProperty("grossAmt", round(gross));
            o.addProperty("discAmt", discount);
            prices.add(o);
        }
        return prices;
    }

    /** {"getCart":{"userid","prescReqid"}} → {"getCartItems":{userId,transactionId,drugs,diagnostics,drugPrices,diagPrices}}. */
    private Object cartDetails(Backend.Call call) {
        JsonObject body = call.json().getAsJsonObject("getCart");
        Prescription p = prescription(body.get("userid"), str(body, "prescReqid"));
        if (p == null || p.digitized == null) {
            return Backend.status("Prescription not found");
        }
        JsonObject cart = new JsonObject();
        cart.addProperty("userId", p.userId);
        cart.addProperty("transactionId", str(p.digitized, "transId"));
        JsonArray drugs = new JsonArray();
        p.cartDrugs.forEach(drugs::add);
        JsonArray diagnostics = new JsonArray();
        p.cartDiagnostics.forEach(diagnostics::add);
        cart.add("drugs", drugs);
        cart.add("diagnostics", diagnostics);
        cart.add("drugPrices", prices(p, p.cartDrugs, "drugDiscounts"));
        cart.add("diagPrices", prices(p, p.cartDiagnostics, "diagnosticDiscounts"));
        JsonObject reply = new JsonObject();
        reply.add("getCartItems", cart);
        return reply;
    }

    private static JsonObject line(JsonObject digitized, String kind, int pk) {
        for (JsonElement e : digitized.getAsJsonObject("digitizeditems").getAsJsonArray(kind)) {
            JsonObject line = e.getAsJsonObject();
            if (line.get(kind.equals("drugs") ? "pk_digitizedDrugs_id" : "pk_digitizedDiagnostics_id").getAsInt() == pk) {
                return line;
            }
        }
        return null;
    }

    /**
     * {"cartitems":{userId,transID,prescrption_id,drugs:[…],diagnostics:[…],…}}: the lines the user
     * keeps (a list holding only {"fk_ci_id":"null"} keeps none of that kind) become the cart, priced
     * by the service (mrp × quantity, up to the quantity prescribed); lab tests need their date.
     */
    private Object addCartItems(Backend.Call call) {
        return addCartItems(call.json().getAsJsonObject("cartitems"));
    }

    /** The user keeps every digitized line as prescribed, the lab tests at that slot (as ADD_CART_ITEMS). */
    public JsonObject confirmAll(String prescriptionId, String slot) {
        Prescription p = prescriptions.get(prescriptionId);
        JsonObject items = p.digitized.getAsJsonObject("digitizeditems").deepCopy();
        for (JsonElement e : items.getAsJsonArray("diagnostics")) {
            e.getAsJsonObject().addProperty("consulting_date", slot);
        }
        JsonObject body = new JsonObject();
        body.addProperty("userId", p.userId);
        body.addProperty("prescrption_id", p.id);
        body.add("transID", p.digitized.get("transId"));
        body.add("drugs", items.get("drugs"));
        body.add("diagnostics", items.get("diagnostics"));
        return addCartItems(body);
    }

    private JsonObject addCartItems(JsonObject body) {
        Prescription p = prescription(body.get("userId"), str(body, "prescrption_id"));
        if (!inState(p, "digitized", "confirmed", "cancelled")) {
            return Backend.status("Prescription not found");
        }
        if (!str(p.digitized, "transId").equals(str(body, "transID"))) {
            return Backend.status("Cart not found");
        }
        List<JsonObject> drugs = new ArrayList<>();
        List<JsonObject> diagnostics = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray("drugs")) {
            JsonObject in = e.getAsJsonObject();
            if (!in.has("pk_digitizedDrugs_id")) {
                continue;
            }
            JsonObject line = line(p.digitized, "drugs", intOf(in.get("pk_digitizedDrugs_id"), -1));
            int quantity = intOf(in.get("quantity"), 0);
            if (line == null || quantity < 1 || quantity > line.get("max_quantity").getAsInt()) {
                return Backend.status("Invalid quantity: " + str(in, "sku_name"));
            }
            JsonObject o = new JsonObject();
            o.addProperty("order_id", str(p.digitized, "DrugOrderId"));
            o.addProperty("sub_order_id", str(p.digitized, "DrugOrderId") + "-" + line.get("pk_digitizedDrugs_id").getAsInt());
            o.addProperty("happ_sku_code", str(line, "happ_sku_code"));
            o.addProperty("item_total_price", round(line.get("mrp").getAsDouble() * quantity));
            drugs.add(o);
        }
        for (JsonElement e : body.getAsJsonArray("diagnostics")) {
            JsonObject in = e.getAsJsonObject();
            if (!in.has("pk_digitizedDiagnostics_id")) {
                continue;
            }
            JsonObject line = line(p.digitized, "diagnostics", intOf(in.get("pk_digitizedDiagnostics_id"), -1));
            if (line == null) {
                return Backend.status("Item not found");
            }
            if (str(in, "consulting_date").trim().isEmpty()) {
                return Backend.status("Please select the date for lab tests");
            }
            JsonObject o = new JsonObject();
            o.addProperty("order_id", str(p.digitized, "DiagOrderId"));
            o.addProperty("sub_order_id", str(p.digitized, "DiagOrderId") + "-" + line.get("pk_digitizedDiagnostics_id").getAsInt());
            o.addProperty("when_to", str(in, "consulting_date"));
            o.add("item_total_price", line.get("item_total_price"));
            o.addProperty("happ_sku_code", str(line, "happ_sku_code"));
            o.add("fk_globalDiag_id", line.get("fk_global_id"));
            o.addProperty("sku_name", str(line, "sku_name"));
            o.addProperty("diagnostic_type", str(line, "diagnostic_type"));
            o.add("fk_merchant_id", line.get("fk_mi_id"));
            diagnostics.add(o);
        }
        if (drugs.isEmpty() && diagnostics.isEmpty()) {
            return Backend.status("Nothing to order");
        }
        p.cartDrugs.clear();
        p.cartDrugs.addAll(drugs);
        p.cartDiagnostics.clear();
        p.cartDiagnostics.addAll(diagnostics);
        p.state = "confirmed";
        return Backend.status("success");
    }

    private static JsonObject cartLine(List<JsonObject> cart, String subOrderId) {
        for (JsonObject line : cart) {
            if (str(line, "sub_order_id").equals(subOrderId)) {
                return line;
            }
        }
        return null;
    }

    /**
     * {"paymentDetails":{userId,transactionId,drugs:[{sub_order_id,…,gatewayName}],diagnostics:[…],
     * amount_details}}: places the cash-on-delivery order of the confirmed cart's lines named. The
     * amounts are the service's own: each kind's netAmt as the cart details give it (less its tier
     * discount, with its charge); the amounts the app sent are kept beside them.
     */
    private Object checkOut(Backend.Call call) {
        JsonObject body = call.json().getAsJsonObject("paymentDetails");
        Prescription p = null;
        for (Prescription candidate : prescriptions.values()) {
            if (candidate.userId == intOf(body.get("userId"), -1) && candidate.digitized != null
                    && str(candidate.digitized, "transId").equals(str(body, "transactionId"))) {
                p = candidate;
            }
        }
        if (!inState(p, "confirmed")) {
            return Backend.status("Cart not found");
        }
        List<JsonObject> drugs = new ArrayList<>();
        List<JsonObject> diagnostics = new ArrayList<>();
        for (String kind : new String[]{"drugs", "diagnostics"}) {
            for (JsonElement e : body.getAsJsonArray(kind)) {
                JsonObject in = e.getAsJsonObject();
                JsonObject line = cartLine(kind.equals("drugs") ? p.cartDrugs : p.cartDiagnostics, str(in, "sub_order_id"));
                if (line == null) {
                    return Backend.status("Item not in cart");
                }
                if (!str(in, "gatewayName").equalsIgnoreCase("COD")) {
                    return Backend.status("Payment not received");
                }
                (kind.equals("drugs") ? drugs : diagnostics).add(line);
            }
        }
        if (drugs.isEmpty() && diagnostics.isEmpty()) {
            return Backend.status("Nothing to order");
        }
        double drugsTotal = 0, diagnosticsTotal = 0;
        if (!drugs.isEmpty()) {
            drugsTotal = prices(p, drugs, "drugDiscounts").get(0).getAsJsonObject().get("netAmt").getAsDouble();
        }
        if (!diagnostics.isEmpty()) {
            diagnosticsTotal = prices(p, diagnostics, "diagnosticDiscounts").get(0).getAsJsonObject().get("netAmt").getAsDouble();
        }
        JsonObject order = new JsonObject();
        order.addProperty("orderId", "ORD" + nextId++);
        order.addProperty("prescriptionId", p.id);
        order.addProperty("userId", p.userId);
        order.addProperty("transactionId", str(p.digitized, "transId"));
        order.addProperty("payment_type", "COD");
        order.addProperty("paymentstatus", "pending");
        order.addProperty("ordered_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
        JsonArray items = new JsonArray();
        drugs.forEach(items::add);
        diagnostics.forEach(items::add);
        order.add("items", items);
        order.addProperty("drugsTotal", round(drugsTotal));
        order.addProperty("diagnosticsTotal", round(diagnosticsTotal));
        order.addProperty("netAmount", round(drugsTotal + diagnosticsTotal));
        order.add("sent_amount_details", body.get("amount_details"));
        order.add("delivery", p.delivery);
        p.order = order;
        p.state = "ordered";
        JsonObject reply = Backend.status("success");
        reply.addProperty("orderId", str(order, "orderId"));
        return reply;
    }

    /** {"postcancelledPrescriptions":{userId,prescrption_id}}: the user declines the digitized cart. */
    private Object cancel(Backend.Call call) {
        JsonObject body = call.json().getAsJsonObject("postcancelledPrescriptions");
        Prescription p = prescription(body.get("userId"), str(body, "prescrption_id"));
        if (!inState(p, "digitized", "confirmed", "cancelled")) {
            return Backend.status("Prescription not found");
        }
        p.cartDrugs.clear();
        p.cartDiagnostics.clear();
        p.state = "cancelled";
        return Backend.status("success");
    }
}

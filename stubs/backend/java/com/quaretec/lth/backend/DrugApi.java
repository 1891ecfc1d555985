// Part of the backend stand-in (see Backend): medicines (search, details, substitutes), the
// medicines part of the combined cart, the prescription upload and the orders' view. The catalogue
// is data.json's "drugs": the medicines (each with its composition, price, pack size, whether it
// needs a prescription, restrictions, texts and FAQs), the delivery charge, the subtotal from
// which delivery is free, the minimum order, the page size of substitutes and the coupons. A
// medicine's substitutes are the other medicines of the same composition. The combined cart
// (DRUGS_GET_CART_ITEMS) and the payment (DRUGS_MAKEPAYMENT) are LabApi's; they take the medicines
// part from here.
package com.quaretec.lth.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import static com.quaretec.lth.backend.LabApi.intOf;
import static com.quaretec.lth.backend.LabApi.str;

public class DrugApi {

    /** A user's medicines in the cart: the order id of this part and its lines. */
    public static class Cart {
        public final String orderId;
        /** Each: drug_id, suborder_id, quantity (packs). */
        public final List<JsonObject> lines = new ArrayList<>();

        Cart(String orderId) {
            this.orderId = orderId;
        }
    }

    private final Backend backend;
    private final JsonObject catalogue;
    /** Medicine carts by user id. */
    public final Map<Integer, Cart> carts = new LinkedHashMap<>();
    /**
     * Prescriptions uploaded, by user id: prescriptionId, digitization_id, files [{name, size}] and
     * "used" once an order of prescription medicines took it.
     */
    public final Map<Integer, List<JsonObject>> prescriptions = new LinkedHashMap<>();
    private int nextId = 7001;

    DrugApi(Backend backend) {
        this.backend = backend;
        this.catalogue = backend.data.getAsJsonObject("drugs");
        backend.on("POST", "/drugs/search", this::search);
        backend.on("POST", "/drugs/details", this::details);
        backend.on("POST", "/drugs/generic", this::substitutes);
        backend.on("POST", "/drugs/cart/add", this::addToCart);
        backend.on("POST", "/drugs/cart/update", this::updateCart);
        backend.on("POST", "/drugs/cart/remove", this::removeFromCart);
        backend.on("POST", "/drugs/discount", call -> LabApi.couponReply(catalogue.getAsJsonArray("coupons"), call.json()));
        backend.on("POST", "/orders/view", this::ordersView);
    }

    // ---------------------------------------------------------------- catalogue

    /** The delivery charge, the subtotal from which delivery is free, the minimum order. */
    public JsonObject charges() {
        return catalogue.getAsJsonObject("charges");
    }

    private JsonObject medicine(String key, String value) {
        for (JsonElement e : catalogue.getAsJsonArray("medicines")) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && value != null && v.getAsString().equalsIgnoreCase(value.trim())) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private JsonObject medicine(int id) {
        return medicine("id", String.valueOf(id));
    }

    private List<JsonObject> substitutesOf(JsonObject m) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement e : catalogue.getAsJsonArray("medicines")) {
            JsonObject o = e.getAsJsonObject();
            if (o != m && str(o, "composition").equalsIgnoreCase(str(m, "composition"))) {
                list.add(o);
            }
        }
        return list;
    }

    private static String money(double value) {
        return value == Math.rint(value) ? String.valueOf((long) value) : String.valueOf(value);
    }

    private JsonObject user(JsonElement userId) {
        return backend.users.byId.get(intOf(userId, -1));
    }

    // ---------------------------------------------------------------- browsing

    /** {"key"} → {"Drugs":[…]}: the medicines whose names hold the key (all for an empty key). */
    private Object search(Backend.Call call) {
        String key = str(call.json(), "key").trim().toLowerCase(Locale.US);
        JsonArray found = new JsonArray();
        for (JsonElement e : catalogue.getAsJsonArray("medicines")) {
            JsonObject m = e.getAsJsonObject();
            if (!str(m, "name").toLowerCase(Locale.US).contains(key)) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("drug_id", str(m, "id"));
            o.addProperty("drug_name", str(m, "name"));
            o.addProperty("slug", str(m, "slug"));
            o.addProperty("minimumorderquantity", str(m, "moq"));
            o.addProperty("medicinetype", str(m, "medicinetype"));
            o.addProperty("skucode", str(m, "skucode"));
            o.addProperty("drugtype", str(m, "drugtype"));
            o.addProperty("cost", money(m.get("mrp").getAsDouble()));
            found.add(o);
        }
        JsonObject reply = Backend.status("success");
        reply.add("Drugs", found);
        return reply;
    }

    /** A substitute in the form of the app's GenericdrugsItems. */
    private JsonObject substituteJson(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("drug_id", str(m, "id"));
        o.addProperty("drug_name", str(m, "name"));
        o.addProperty("slug", str(m, "slug"));
        o.addProperty("mrp_price", money(m.get("mrp").getAsDouble()));
        o.addProperty("skucode", str(m, "skucode"));
        o.addProperty("drugtype", str(m, "drugtype"));
        o.addProperty("medicinetype", str(m, "medicinetype"));
        o.addProperty("moq", str(m, "moq"));
        return o;
    }

    /**
     * {"DrugsSearchRequest":[{"slug"}]} → the medicine (element 0), its FAQs (element 1, "faq")
     * and what it is for and its side effects (element 2, "Understanddrug"), and its substitutes.
     */
    private Object details(Backend.Call call) {
        JsonArray request = call.json().getAsJsonArray("DrugsSearchRequest");
        JsonObject m = request == null || request.size() == 0 ? null
                : medicine("slug", str(request.get(0).getAsJsonObject(), "slug"));
        if (m == null) {
            return Backend.status("Drug not found");
        }
        JsonObject drug = new JsonObject();
        drug.addProperty("drug_id", str(m, "id"));
        drug.addProperty("drug_name", str(m, "name"));
        drug.addProperty("slug", str(m, "slug"));
        drug.addProperty("manufacture", str(m, "manufacture"));
        drug.addProperty("skutypetypeimageurl", str(m, "image"));
        drug.addProperty("drugtype", str(m, "drugtype"));
        drug.addProperty("medicinetype", str(m, "medicinetype"));
        drug.addProperty("mrp_price", money(m.get("mrp").getAsDouble()));
        drug.addProperty("minOrderquantity", str(m, "moq"));
        drug.addProperty("skucode", str(m, "skucode"));
        drug.addProperty("Composition", str(m, "composition"));
        for (String key : new String[]{"food", "alcohol", "pregnancy", "lactation"}) {
            drug.addProperty(key, str(m, key));
        }
        drug.addProperty("Instructions", str(m, "instructions"));
        drug.addProperty("howdoitakedrug", str(m, "howtotake"));
        JsonObject faq = new JsonObject();
        faq.add("faq", m.getAsJsonArray("faq").deepCopy());
        JsonObject understand = new JsonObject();
        understand.addProperty("side_effects", str(m, "side_effects"));
        understand.addProperty("common_usage", str(m, "common_usage"));
        JsonArray understandList = new JsonArray();
        understandList.add(understand);
        JsonObject understandPart = new JsonObject();
        understandPart.add("Understanddrug", understandList);
        JsonArray parts = new JsonArray();
        parts.add(drug);
        parts.add(faq);
        parts.add(understandPart);
        JsonArray generics = new JsonArray();
        for (JsonObject s : substitutesOf(m)) {
            generics.add(substituteJson(s));
        }
        JsonObject reply = Backend.status("success");
        reply.add("Genericdrugs", generics);
        reply.add("DrugsProductDetails", parts);
        return reply;
    }

    /**
     * {"Genericshowmore":[{"slug","count"}]} → a page of the medicine's substitutes from offset
     * count, and how many remain after it ("remainingCount", text).
     */
    private Object substitutes(Backend.Call call) {
        JsonArray request = call.json().getAsJsonArray("Genericshowmore");
        JsonObject in = request == null || request.size() == 0 ? new JsonObject() : request.get(0).getAsJsonObject();
        JsonObject m = medicine("slug", str(in, "slug"));
        if (m == null) {
            return Backend.status("Drug not found");
        }
        List<JsonObject> all = substitutesOf(m);
        int from = Math.max(0, Math.min(intOf(in.get("count"), 0), all.size()));
        int to = Math.min(all.size(), from + catalogue.get("substitutesPage").getAsInt());
        JsonArray page = new JsonArray();
        for (JsonObject s : all.subList(from, to)) {
            page.add(substituteJson(s));
        }
        JsonObject reply = Backend.status("success");
        reply.addProperty("remainingCount", String.valueOf(all.size() - to));
        reply.add("Genericdrugs", page);
        return reply;
    }

    // ---------------------------------------------------------------- the cart

    /** The user's medicine cart, made when first needed; the combined cart's transaction too. */
    public Cart cart(int userId) {
        backend.labs.cart(userId);
        Cart cart = carts.get(userId);
        if (cart == null) {
            cart = new Cart("DRUG" + nextId++);
            carts.put(userId, cart);
        }
        return cart;
    }

    private JsonObject line(Cart cart, int drugId) {
        for (JsonObject line : cart.lines) {
            if (line.get("drug_id").getAsInt() == drugId) {
                return line;
            }
        }
        return null;
    }

    /** Whether the user has no medicines in the cart. */
    public boolean isEmpty(int userId) {
        Cart cart = carts.get(userId);
        return cart == null || cart.lines.isEmpty();
    }

    /**
     * The medicines part of the combined cart (the app's DrugsObj), or null while the user has no
     * medicines in the cart: an empty part would make the app charge delivery on a lab-only order.
     */
    public JsonObject cartPart(int userId) {
        if (isEmpty(userId)) {
            return null;
        }
        Cart cart = carts.get(userId);
        JsonArray data = new JsonArray();
        for (JsonObject line : cart.lines) {
            JsonObject m = medicine(line.get("drug_id").getAsInt());
            int quantity = line.get("quantity").getAsInt();
            double mrp = m.get("mrp").getAsDouble();
            JsonObject o = new JsonObject();
            o.addProperty("drug_id", m.get("id").getAsInt());
            o.addProperty("suborder_id", line.get("suborder_id").getAsInt());
            o.addProperty("drug_name", str(m, "name"));
            o.addProperty("Mrp_price", mrp);
            o.addProperty("itemQuantity", quantity);
            o.addProperty("ItemTotalPrice", mrp * quantity);
            o.addProperty("drugtype", str(m, "drugtype"));
            o.addProperty("Skucode", str(m, "skucode"));
            o.addProperty("moq", str(m, "moq"));
            o.addProperty("sku_type", str(m, "medicinetype"));
            o.addProperty("medicineType", str(m, "medicinetype"));
            data.add(o);
        }
        JsonObject part = new JsonObject();
        part.addProperty("order_id", cart.orderId);
        part.add("drugsdata", data);
        return part;
    }

    /**
     * {"drugAddtoCart":{user_id, slug, drug_id, itemquantity, …}}: adds itemquantity packs (the
     * lists send 1, the details screen +1 or -1) of the medicine (add).
     */
    private Object addToCart(Backend.Call call) {
        JsonObject body = call.json().getAsJsonObject("drugAddtoCart");
        JsonObject user = user(body.get("user_id"));
        return Backend.status(user == null ? "user not found"
                : add(user.get("userId").getAsInt(), str(body, "slug"), intOf(body.get("itemquantity"), 0)));
    }

    /**
     * Adds packs (or takes them away, when negative) of the medicine (by slug) to the user's cart;
     * a line that reaches 0 leaves it. Gives "success", or why not.
     */
    public String add(int userId, String slug, int packs) {
        JsonObject m = medicine("slug", slug);
        if (m == null) {
            return "Drug not found";
        }
        Cart cart = cart(userId);
        JsonObject line = line(cart, m.get("id").getAsInt());
        if (line == null && packs <= 0) {
            return "Item not in cart";
        }
        if (line == null) {
            line = new JsonObject();
            line.addProperty("drug_id", m.get("id").getAsInt());
            line.addProperty("suborder_id", nextId++);
            line.addProperty("quantity", 0);
            cart.lines.add(line);
        }
        int quantity = line.get("quantity").getAsInt() + packs;
        line.addProperty("quantity", quantity);
        if (quantity <= 0) {
            cart.lines.remove(line);
        }
        return "success";
    }

    /** The user's medicine cart when the transaction (and the order id, when given) match. */
    private Cart cartOf(JsonObject user, String tranId, String orderId) {
        if (user == null) {
            return null;
        }
        int userId = user.get("userId").getAsInt();
        Cart cart = carts.get(userId);
        LabApi.Cart combined = backend.labs.carts.get(userId);
        if (cart == null || combined == null || !combined.tranId.equals(tranId)
                || (orderId != null && !cart.orderId.equals(orderId))) {
            return null;
        }
        return cart;
    }

    /**
     * {"updatecartdetails":{user_id, Trans_id, Drugs:{drugorder_id, drugsitems:[{suborder_id,
     * itemQuantity, …}]}}}: the quantities chosen in the cart (at least 1 pack) replace the kept
     * ones. Reply {"status":"Success"}.
     */
    private Object updateCart(Backend.Call call) {
        JsonObject body = call.json().getAsJsonObject("updatecartdetails");
        JsonObject drugs = body.getAsJsonObject("Drugs");
        Cart cart = cartOf(user(body.get("user_id")), str(body, "Trans_id"), drugs == null ? "" : str(drugs, "drugorder_id"));
        if (cart == null) {
            return Backend.status("Cart not found");
        }
        Map<JsonObject, Integer> quantities = new LinkedHashMap<>();
        for (JsonElement e : drugs.getAsJsonArray("drugsitems")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject line = null;
            for (JsonObject l : cart.lines) {
                if (l.get("suborder_id").getAsInt() == intOf(in.get("suborder_id"), -1)) {
                    line = l;
                }
            }
            int quantity = intOf(in.get("itemQuantity"), 0);
            if (line == null) {
                return Backend.status("Item not in cart");
            }
            if (quantity < 1) {
                return Backend.status("Please choose a quantity");
            }
            quantities.put(line, quantity);
        }
        for (Map.Entry<JsonObject, Integer> q : quantities.entrySet()) {
            q.getKey().addProperty("quantity", q.getValue());
        }
        return Backend.status("Success");
    }

    /** {"Drugremove":{user_id, drug_id, orderId, trans_id, suborder_id}}: the line leaves the cart. */
    private Object removeFromCart(Backend.Call call) {
        JsonObject body = call.json().getAsJsonObject("Drugremove");
        Cart cart = cartOf(user(body.get("user_id")), str(body, "trans_id"), str(body, "orderId"));
        JsonObject line = cart == null ? null : line(cart, intOf(body.get("drug_id"), -1));
        if (line == null || line.get("suborder_id").getAsInt() != intOf(body.get("suborder_id"), -1)) {
            return Backend.status("Item not in cart");
        }
        cart.lines.remove(line);
        return Backend.status("success");
    }

    // ---------------------------------------------------------------- checkout

    /**
     * The medicines order of a payment (the app's Drugs part: drugorder_id, drug_discount,
     * drugsitems [{suborder_id, …}]): every item must be a line of the user's cart, which gives
     * the quantities; the catalogue gives the prices; delivery is charged below the free-delivery
     * subtotal; the subtotal must reach the minimum order, and prescription medicines need a
     * prescription uploaded. Returns the order (in the form of the app's OrderDetails, without
     * its common fields) or, as text, why not. Nothing changes until take() is called.
     */
    Object order(int userId, JsonObject drugs) {
        Cart cart = carts.get(userId);
        if (cart == null || !cart.orderId.equals(str(drugs, "drugorder_id"))) {
            return "Cart not found";
        }
        JsonArray items = new JsonArray();
        double gross = 0;
        boolean rx = false;
        List<JsonObject> lines = new ArrayList<>();
        for (JsonElement e : drugs.getAsJsonArray("drugsitems")) {
            JsonObject line = null;
            for (JsonObject l : cart.lines) {
                if (l.get("suborder_id").getAsInt() == intOf(e.getAsJsonObject().get("suborder_id"), -1)) {
                    line = l;
                }
            }
            if (line == null || lines.contains(line)) {
                return "Item not in cart";
            }
            JsonObject m = medicine(line.get("drug_id").getAsInt());
            int quantity = line.get("quantity").getAsInt();
            double price = m.get("mrp").getAsDouble();
            gross += price * quantity;
            rx |= !str(m, "drugtype").equalsIgnoreCase("OTC");
            JsonObject o = new JsonObject();
            o.addProperty("item_id", m.get("id").getAsInt());
            o.addProperty("itemname", str(m, "name"));
            o.addProperty("type", "drugs");
            o.addProperty("suborderid", line.get("suborder_id").getAsString());
            o.addProperty("item_price", money(price));
            o.addProperty("item_qty", String.valueOf(quantity));
            o.addProperty("price", money(price * quantity));
            o.addProperty("orderstatus", "Order placed");
            items.add(o);
            lines.add(line);
        }
        if (lines.isEmpty()) {
            return "Nothing to order";
        }
        if (gross < charges().get("drugMinValue").getAsDouble()) {
            return "Medicines minimum order value is " + charges().get("drugMinValue").getAsInt();
        }
        JsonObject prescription = null;
        for (JsonObject p : prescriptions.getOrDefault(userId, new ArrayList<JsonObject>())) {
            if (!p.get("used").getAsBoolean()) {
                prescription = p;
            }
        }
        if (rx && prescription == null) {
            return "Please upload a prescription";
        }
        double delivery = gross < charges().get("drugMaxValue").getAsDouble() ? charges().get("drugDeliveryCharge").getAsDouble() : 0;
        Double sent = LabApi.number(drugs.get("drug_discount"));
        double discount = Math.min(sent == null ? 0 : Math.max(0, sent), gross);
        JsonObject order = new JsonObject();
        order.addProperty("type", "drugs");
        order.addProperty("grossamount", gross);
        order.addProperty("deliveryCharge", delivery);
        order.addProperty("discount", discount);
        order.addProperty("netAmount", gross + delivery - discount);
        order.addProperty("payable", gross + delivery - discount);
        if (rx) {
            order.addProperty("prescriptionId", str(prescription, "prescriptionId"));
        }
        order.add("Item_details", items);
        JsonArray taken = new JsonArray();
        for (JsonObject line : lines) {
            taken.add(line);
        }
        order.add("lines", taken);
        return order;
    }

    /** The order made by order() is placed: its lines leave the cart, its prescription is used. */
    void take(int userId, JsonObject order) {
        Cart cart = carts.get(userId);
        for (JsonElement line : order.remove("lines").getAsJsonArray()) {
            cart.lines.remove(line.getAsJsonObject());
        }
        if (cart.lines.isEmpty()) {
            carts.remove(userId);
        }
        for (JsonObject p : prescriptions.getOrDefault(userId, new ArrayList<JsonObject>())) {
            if (str(p, "prescriptionId").equals(str(order, "prescriptionId"))) {
                p.addProperty("used", true);
            }
        }
    }

    /**
     * {"orderview":{user_id, orderId, transcationID, type}} → {"orderdetails":[…]}: that order of
     * the user, or all the user's orders (newest first) when no order id is given.
     */
    private Object ordersView(Backend.Call call) {
        JsonObject body = call.json().getAsJsonObject("orderview");
        int userId = intOf(body.get("user_id"), -1);
        String orderId = str(body, "orderId");
        JsonArray found = new JsonArray();
        for (int i = backend.labs.orders.size() - 1; i >= 0; i--) {
            JsonObject o = backend.labs.orders.get(i);
            if (o.get("userId").getAsInt() == userId && (orderId.isEmpty()
                    || (str(o, "orderId").equals(orderId) && str(o, "type").equalsIgnoreCase(str(body, "type"))))) {
                found.add(o.deepCopy());
            }
        }
        JsonObject reply = Backend.status(found.size() == 0 && !orderId.isEmpty() ? "Order not found" : "success");
        reply.add("orderdetails", found);
        return reply;
    }

    // ---------------------------------------------------------------- the prescription upload

    /**
     * A medicines order's prescription: the multipart upload to SERVER_URL (UploadApi hands on
     * those that carry a digitization_id) of "files[]" (the images) and the form fields userid,
     * digitization_id, …. The files' names and sizes are kept for the user. Reply
     * {"status:":"success","prescriptionId"} (the app reads the key with its colon).
     */
    Object uploadPrescription(Backend.Call call) {
        String type = call.headers.getOrDefault("content-type", "");
        int b = type.indexOf("boundary=");
        JsonObject reply = new JsonObject();
        if (b < 0) {
            reply.addProperty("status:", "Not a multipart upload");
            return reply;
        }
        Map<String, String> fields = new LinkedHashMap<>();
        JsonArray files = new JsonArray();
        for (Backend.Part part : call.parts()) {
            if (part.fileName != null) {
                JsonObject f = new JsonObject();
                f.addProperty("name", part.fileName);
                f.addProperty("size", part.content.length);
                files.add(f);
            } else {
                fields.put(part.name, part.text());
            }
        }
        JsonObject user = user(new JsonPrimitive(fields.getOrDefault("userid", "")));
        if (user == null) {
            reply.addProperty("status:", "user not found");
            return reply;
        }
        if (files.size() == 0) {
            reply.addProperty("status:", "Please choose a prescription");
            return reply;
        }
        JsonObject p = new JsonObject();
        p.addProperty("prescriptionId", "RX" + nextId++);
        p.addProperty("digitization_id", fields.getOrDefault("digitization_id", ""));
        p.add("files", files);
        p.addProperty("used", false);
        int userId = user.get("userId").getAsInt();
        if (!prescriptions.containsKey(userId)) {
            prescriptions.put(userId, new ArrayList<JsonObject>());
        }
        prescriptions.get(userId).add(p);
        reply.addProperty("status:", "success");
        reply.addProperty("prescriptionId", str(p, "prescriptionId"));
        return reply;
    }
}

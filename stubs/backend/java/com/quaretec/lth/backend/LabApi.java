// Part of the backend stand-in (see Backend): lab tests and health packages (categories, search,
// labs with their prices, details), the lab-tests cart, coupons, delivery addresses and the
// checkout of the combined cart. The catalogue is data.json's "labs": categories, tests,
// packages, merchants (labs, each with the prices it offers, its working times, the pin codes it
// serves) and coupons.
package com.quaretec.lth.backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class LabApi {

    /** A user's lab-tests cart: its transaction and order ids and its items. */
    public static class Cart {
        public String tranId;
        public final String orderId;
        /** Each: item_id, item_type ("test"/"package"), merchant_id, sub_order_id. */
        public final List<JsonObject> items = new ArrayList<>();

        Cart(String tranId, String orderId) {
            this.tranId = tranId;
            this.orderId = orderId;
        }
    }

    private final Backend backend;
    private final JsonObject catalogue;
    /** Lab-test carts by user id. */
    public final Map<Integer, Cart> carts = new LinkedHashMap<>();
    /**
     * Delivery addresses by user id, each in the form of the app's CustomerAddress
     * (deliveryaddressid, nick_name, state, cityname, area, location, landmark, pincode) plus
     * "latitude" and "longitude".
     */
    public final Map<Integer, List<JsonObject>> addresses = new LinkedHashMap<>();
    /** Placed orders: orderId, userId, tran_id, payment_type, items, amounts, delivery details. */
    public final List<JsonObject> orders = new ArrayList<>();
    private int nextId = 1001;

    LabApi(Backend backend) {
        this.backend = backend;
        this.catalogue = backend.data.getAsJsonObject("labs");
        exact("/labs/categories", this::categories);
        exact("/labs/tests-packages", this::testsPackages);
        exact("/labs/category", this::categoryDetails);
        exact("/labs/merchants", this::merchants);
        exact("/labs/merchant", this::merchantDetails);
        exact("/labs/test", call -> itemDetails(call.json().getAsJsonObject("testDetails"), "test"));
        exact("/labs/package", call -> itemDetails(call.json().getAsJsonObject("packageDetails"), "package"));
        exact("/labs/cart/add", this::addToCart);
        exact("/labs/cart", this::labCart);
        exact("/labs/cart/remove", this::removeFromCart);
        exact("/labs/discount", this::discount);
        exact("/drugs/cart", this::combinedCart);
        exact("/address/list", this::addressList);
        exact("/address/add", this::addAddress);
        exact("/address/check-distance", this::checkDistance);
        exact("/orders/pay", this::makePayment);
    }

    /** A POST route for exactly this path (longer paths are other routes' business). */
    private void exact(final String path, final Backend.Handler handler) {
        backend.on("POST", path, call -> call.path.equals(path) ? handler.handle(call) : Backend.status("not found"));
    }

    // ---------------------------------------------------------------- catalogue

    private JsonArray list(String name) {
        return catalogue.getAsJsonArray(name);
    }

    private JsonObject find(String listName, String key, String value) {
        for (JsonElement e : list(listName)) {
            JsonElement v = e.getAsJsonObject().get(key);
            if (v != null && v.getAsString().equalsIgnoreCase(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** A test or package by slug, with its kind in "kind". */
    private JsonObject item(String slug) {
        if (slug == null) {
            return null;
        }
        JsonObject test = find("tests", "slug", slug);
        JsonObject found = test != null ? test : find("packages", "slug", slug);
        if (found != null) {
            found = found.deepCopy();
            found.addProperty("kind", test != null ? "test" : "package");
        }
        return found;
    }

    private JsonObject itemById(int id, String kind) {
        for (JsonElement e : list(kind.equalsIgnoreCase("test") ? "tests" : "packages")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return item(e.getAsJsonObject().get("slug").getAsString());
            }
        }
        return null;
    }

    private JsonObject merchant(int id) {
        for (JsonElement e : list("merchants")) {
            if (e.getAsJsonObject().get("id").getAsInt() == id) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The lab's price for the item, or null when the lab doesn't offer it. */
    private Double price(JsonObject merchant, String slug) {
        JsonElement p = merchant.getAsJsonObject("offers").get(slug);
        return p == null ? null : p.getAsDouble();
    }

    private boolean inCity(JsonObject merchant, String city) {
        return city == null || city.isEmpty() || sameCity(merchant.get("city").getAsString(), city);
    }

    private static boolean sameCity(String a, String b) {
        return a.equalsIgnoreCase(b) || (isHyderabad(a) && isHyderabad(b));
    }

    private static boolean isHyderabad(String city) {
        return city.equalsIgnoreCase("Hyderabad") || city.equalsIgnoreCase("Secunderabad");
    }

    static Double number(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return null;
        }
        try {
            return Double.parseDouble(e.getAsString().trim());
        } catch (NumberFormatException ex) {
            return null;
        }
    }

    static int intOf(JsonElement e, int def) {
        Double d = number(e);
        return d == null ? def : d.intValue();
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    /** Kilometres between two points (haversine). */
    static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private JsonObject merchantJson(JsonObject m) {
        JsonObject o = new JsonObject();
        o.addProperty("id", m.get("id").getAsInt());
        o.addProperty("name", str(m, "name"));
        o.addProperty("address", str(m, "address"));
        o.addProperty("pickup_type", str(m, "pickup_type").toLowerCase(Locale.US));
        o.addProperty("logo", str(m, "logo"));
        o.addProperty("accrediations", str(m, "accreditations"));
        o.addProperty("accreditations", str(m, "accreditations"));
        return o;
    }

    /** A test or package as a lab offers it (the app's TestPackageDetail). */
    private JsonObject detail(JsonObject item, JsonObject merchant) {
        JsonObject o = new JsonObject();
        int id = item.get("id").getAsInt();
        o.addProperty("sku_name", str(item, "name"));
        o.addProperty("slug", str(item, "slug"));
        o.addProperty("fk_global_id", id);
        o.addProperty(str(item, "kind").equals("test") ? "diag_id" : "package_id", id);
        o.addProperty("happ_sku_code", str(item, "happ_sku_code"));
        o.addProperty("selling_price", price(merchant, str(item, "slug")));
        o.addProperty("mrp", item.get("mrp").getAsDouble());
        o.addProperty("short_description", str(item, "short_description"));
        o.addProperty("long_description", str(item, "long_description"));
        o.addProperty("instructions", str(item, "instructions"));
        return o;
    }

    // ---------------------------------------------------------------- browsing

    /** {"city"} → {"categories":[{name,slug,images}]}. */
    private Object categories(Backend.Call call) {
        JsonArray categories = new JsonArray();
        for (JsonElement e : list("categories")) {
            JsonObject c = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("name", str(c, "name"));
            o.addProperty("slug", str(c, "slug"));
            o.addProperty("images", str(c, "images"));
            categories.add(o);
        }
        JsonObject reply = new JsonObject();
        reply.add("categories", categories);
        return reply;
    }

    /** {"slug"} → {"test":[{name,item_id,sku_type,slug,type}],"packages":[…]}. */
    private Object categoryDetails(Backend.Call call) {
        JsonObject category = find("categories", "slug", str(call.json(), "slug"));
        JsonObject reply = new JsonObject();
        reply.add("test", categoryItems(category, "tests", "Test"));
        reply.add("packages", categoryItems(category, "packages", "Package"));
        return reply;
    }

    private JsonArray categoryItems(JsonObject category, String listName, String skuType) {
        JsonArray items = new JsonArray();
        if (category != null) {
            for (JsonElement slug : category.getAsJsonArray(listName)) {
                JsonObject item = item(slug.getAsString());
                JsonObject o = new JsonObject();
                o.addProperty("name", str(item, "name"));
                o.addProperty("item_id", item.get("id").getAsInt());
                o.addProperty("sku_type", skuType);
                o.addProperty("slug", str(item, "slug"));
                o.addProperty("type", str(item, "kind"));
                items.add(o);
            }
        }
        return items;
    }

    /** Tests and packages whose names hold the key, offered by a lab in the city. */
    private Object testsPackages(Backend.Call call) {
        JsonObject body = call.json();
        String key = str(body, "key").trim().toLowerCase(Locale.US);
        String city = str(body, "city");
        JsonArray tests = new JsonArray();
        JsonArray packages = new JsonArray();
        for (String kind : new String[]{"tests", "packages"}) {
            for (JsonElement e : list(kind)) {
                JsonObject item = e.getAsJsonObject();
                if (!str(item, "name").toLowerCase(Locale.US).contains(key) || !offeredIn(str(item, "slug"), city)) {
                    continue;
                }
                JsonObject o = new JsonObject();
                boolean test = kind.equals("tests");
                o.addProperty(test ? "test_id" : "package_id", item.get("id").getAsInt());
                o.addProperty(test ? "test_name" : "package_name", str(item, "name"));
                o.addProperty("slug", str(item, "slug"));
                o.addProperty("type", test ? "test" : "package");
                (test ? tests : packages).add(o);
            }
        }
        JsonObject testPackages = new JsonObject();
        testPackages.add("tests", tests);
        testPackages.add("packages", packages);
        JsonObject reply = new JsonObject();
        reply.add("TestPackages", testPackages);
        return reply;
    }

    private boolean offeredIn(String slug, String city) {
        for (JsonElement e : list("merchants")) {
            JsonObject m = e.getAsJsonObject();
            if (inCity(m, city) && price(m, slug) != null) {
                return true;
            }
        }
        return false;
    }

    /**
     * {"TestPackageSearchRequest":[{"slug"}…],"location":[{"lat"},{"long"},{"city_name"}]} → the labs
     * that offer any of the items, each with the items it offers and their totals, whether it is
     * in range of the user (its city, and within its radius when the user's position is known),
     * its distance, and the packages it suggests (those holding any of the searched tests).
     */
    private Object merchants(Backend.Call call) {
        JsonObject body = call.json();
        List<JsonObject> wanted = new ArrayList<>();
        for (JsonElement e : body.getAsJsonArray("TestPackageSearchRequest")) {
            JsonObject item = item(str(e.getAsJsonObject(), "slug"));
            if (item != null) {
                wanted.add(item);
            }
        }
        Double lat = null, lng = null;
        String city = "";
        if (body.has("location")) {
            for (JsonElement e : body.getAsJsonArray("location")) {
                JsonObject o = e.getAsJsonObject();
                if (o.has("lat")) lat = number(o.get("lat"));
                if (o.has("long")) lng = number(o.get("long"));
                if (o.has("city_name")) city = str(o, "city_name");
            }
        }
        JsonArray results = new JsonArray();
        for (JsonElement e : list("merchants")) {
            JsonObject m = e.getAsJsonObject();
            JsonArray tests = new JsonArray();
            JsonArray packages = new JsonArray();
            double mrpTotal = 0, spTotal = 0;
            List<String> wantedTestSlugs = new ArrayList<>();
            for (JsonObject item : wanted) {
                if (item.get("kind").getAsString().equals("test")) {
                    wantedTestSlugs.add(str(item, "slug"));
                }
                Double sp = price(m, str(item, "slug"));
                if (sp == null) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("id", item.get("id").getAsInt());
                o.addProperty("name", str(item, "name"));
                o.addProperty("slug", str(item, "slug"));
                o.addProperty("happ_sku_code", str(item, "happ_sku_code"));
                o.addProperty("selling_price", sp);
                (item.get("kind").getAsString().equals("test") ? tests : packages).add(o);
                mrpTotal += item.get("mrp").getAsDouble();
                spTotal += sp;
            }
            if (tests.size() + packages.size() == 0) {
                continue;
            }
            double distance = 0;
            boolean inRange = inCity(m, city);
            if (lat != null && lng != null) {
                distance = distance(lat, lng, m.get("lat").getAsDouble(), m.get("lng").getAsDouble());
                inRange = inRange && distance <= m.get("radius_km").getAsDouble();
            }
            JsonObject merchant = merchantJson(m);
            merchant.addProperty("in_range", inRange ? "yes" : "no");
            merchant.addProperty("distance", Math.round(distance * 10) / 10.0);
            JsonObject r = new JsonObject();
            r.add("merchant", merchant);
            r.add("tests", tests);
            r.add("packages", packages);
            r.add("tSugPackages", suggestedPackages(m, wanted, wantedTestSlugs));
            r.addProperty("mrpTotal", mrpTotal);
            r.addProperty("spTotal", spTotal);
            r.addProperty("testCount", tests.size());
            r.addProperty("packageCount", packages.size());
            r.addProperty("totalCount", tests.size() + packages.size());
            results.add(r);
        }
        JsonObject reply = new JsonObject();
        reply.add("TestPackageSearchResult", results);
        return reply;
    }

    private JsonArray suggestedPackages(JsonObject m, List<JsonObject> wanted, List<String> testSlugs) {
        JsonArray suggested = new JsonArray();
        for (JsonElement e : list("packages")) {
            JsonObject p = e.getAsJsonObject();
            String slug = str(p, "slug");
            Double sp = price(m, slug);
            boolean searched = false;
            for (JsonObject w : wanted) {
                searched |= str(w, "slug").equals(slug);
            }
            boolean holdsTest = false;
            for (JsonElement t : p.getAsJsonArray("tests")) {
                holdsTest |= testSlugs.contains(t.getAsString());
            }
            if (sp == null || searched || !holdsTest) {
                continue;
            }
            JsonObject o = new JsonObject();
            o.addProperty("id", p.get("id").getAsInt());
            o.addProperty("name", str(p, "name"));
            o.addProperty("slug", slug);
            o.addProperty("happ_sku_code", str(p, "happ_sku_code"));
            o.addProperty("selling_price", sp);
            o.addProperty("mrp_price", p.get("mrp").getAsDouble());
            o.addProperty("short_description", str(p, "short_description"));
            JsonArray tests = new JsonArray();
            for (JsonElement t : p.getAsJsonArray("tests")) {
                JsonObject test = item(t.getAsString());
                JsonObject to = new JsonObject();
                to.addProperty("id", test.get("id").getAsInt());
                to.addProperty("name", str(test, "name"));
                to.addProperty("slug", str(test, "slug"));
                tests.add(to);
            }
            o.add("test", tests);
            suggested.add(o);
        }
        return suggested;
    }

    /** {"MerchantDetails":{"merchant-id"}} → the lab and the tests and packages it offers. */
    private Object merchantDetails(Backend.Call call) {
        JsonObject m = merchant(intOf(call.json().getAsJsonObject("MerchantDetails").get("merchant-id"), -1));
        JsonObject details = new JsonObject();
        JsonArray merchantData = new JsonArray();
        JsonArray tests = new JsonArray();
        JsonArray packages = new JsonArray();
        if (m != null) {
            merchantData.add(merchantJson(m));
            for (String kind : new String[]{"tests", "packages"}) {
                for (JsonElement e : list(kind)) {
                    JsonObject item = item(str(e.getAsJsonObject(), "slug"));
                    if (price(m, str(item, "slug")) != null) {
                        (kind.equals("tests") ? tests : packages).add(detail(item, m));
                    }
                }
            }
        }
        details.add("merchantData", merchantData);
        details.add("tests", tests);
        details.add("packages", packages);
        JsonObject reply = new JsonObject();
        reply.add("MerchantDetails", details);
        return reply;
    }

    /**
     * A test's or package's details at a lab (the given one when it offers the item, else the
     * nearest in the user's city that does), and the other labs of that city that offer it. For a
     * package also its tests and sub-packages.
     */
    private Object itemDetails(JsonObject body, String kind) {
        JsonObject item = item(str(body, "slug"));
        String city = str(body, "city");
        Double lat = number(body.get("lat")), lng = number(body.get("long"));
        JsonObject lab = null;
        List<JsonObject> offering = new ArrayList<>();
        if (item != null && item.get("kind").getAsString().equals(kind)) {
            for (JsonElement e : list("merchants")) {
                JsonObject m = e.getAsJsonObject();
                if (price(m, str(item, "slug")) != null && (inCity(m, city) || m.get("id").getAsInt() == intOf(body.get("merchant_id"), -1))) {
                    offering.add(m);
                }
            }
            final Double uLat = lat, uLng = lng;
            if (uLat != null && uLng != null) {
                offering.sort(Comparator.comparingDouble(m -> distance(uLat, uLng, m.get("lat").getAsDouble(), m.get("lng").getAsDouble())));
            }
            for (JsonObject m : offering) {
                if (m.get("id").getAsInt() == intOf(body.get("merchant_id"), -1)) {
                    lab = m;
                }
            }
            if (lab == null && !offering.isEmpty()) {
                lab = offering.get(0);
            }
        }
        JsonArray details = new JsonArray();
        JsonArray merchants = new JsonArray();
        JsonArray others = new JsonArray();
        if (lab != null) {
            details.add(detail(item, lab));
            merchants.add(merchantJson(lab));
            for (JsonObject m : offering) {
                if (m == lab) {
                    continue;
                }
                JsonObject o = new JsonObject();
                o.addProperty("sku_name", str(item, "name"));
                o.addProperty("pk_merInfo_id", m.get("id").getAsInt());
                o.addProperty("fk_global_id", item.get("id").getAsInt());
                o.addProperty("diagnostic_type", kind);
                o.addProperty("location_name", str(m, "address"));
                o.addProperty("legal_name", str(m, "name"));
                o.addProperty("happ_sku_code", str(item, "happ_sku_code"));
                o.addProperty("selling_price", price(m, str(item, "slug")));
                o.addProperty("accreditations", str(m, "accreditations"));
                o.addProperty("image_path", str(m, "logo"));
                o.addProperty("mrp", item.get("mrp").getAsDouble());
                others.add(o);
            }
        }
        JsonObject reply = new JsonObject();
        reply.add(kind.equals("test") ? "TestDetails" : "packageDetails", details);
        reply.add("merchant", merchants);
        reply.add(kind.equals("test") ? "OtherMerchants" : "otherMerchants", others);
        if (kind.equals("package")) {
            JsonArray tests = new JsonArray();
            JsonArray subPackages = new JsonArray();
            if (lab != null) {
                for (JsonElement t : item.getAsJsonArray("tests")) {
                    tests.add(packagePart(item(t.getAsString()), "pk_globalDiag_id"));
                }
                for (JsonElement p : item.getAsJsonArray("subPackages")) {
                    subPackages.add(packagePart(item(p.getAsString()), "pk_globalPackage_id"));
                }
            }
            reply.add("tests", tests);
            reply.add("subPackages", subPackages);
        }
        return reply;
    }

    private JsonObject packagePart(JsonObject item, String idKey) {
        JsonObject o = new JsonObject();
        o.addProperty(idKey, item.get("id").getAsInt());
        o.addProperty("happ_sku_code", str(item, "happ_sku_code"));
        o.addProperty("sku_name", str(item, "name"));
        o.addProperty("slug", str(item, "slug"));
        o.addProperty("long_description", str(item, "long_description"));
        return o;
    }

    // ---------------------------------------------------------------- the cart

    private JsonObject user(JsonElement userId) {
        return backend.users.byId.get(intOf(userId, -1));
    }

    public Cart cart(int userId) {
        Cart cart = carts.get(userId);
        if (cart == null) {
            int n = nextId++;
            cart = new Cart("TXN" + n, "DIAG" + n);
            carts.put(userId, cart);
        }
        return cart;
    }

    /**
     * {"addtocart":{"user_id","cartItem":[{merchant_id,item_id,item_type,…}]}}: each item the lab
     * offers goes into the user's cart at the lab's price (once); the reply lists the cart's items.
     */
    private Object addToCart(Backend.Call call) {
        JsonObject body = call.json().getAsJsonObject("addtocart");
        JsonObject user = user(body.get("user_id"));
        if (user == null) {
            return Backend.status("user not found");
        }
        Cart cart = cart(user.get("userId").getAsInt());
        for (JsonElement e : body.getAsJsonArray("cartItem")) {
            JsonObject in = e.getAsJsonObject();
            JsonObject item = itemById(intOf(in.get("item_id"), -1), str(in, "item_type"));
            if (item != null) {
                add(cart, intOf(in.get("merchant_id"), -1), str(item, "slug"));
            }
        }
        JsonArray added = new JsonArray();
        for (JsonObject line : cart.items) {
            JsonObject m = merchant(line.get("merchant_id").getAsInt());
            JsonObject item = itemById(line.get("item_id").getAsInt(), str(line, "item_type"));
            JsonObject o = new JsonObject();
            o.addProperty("item_id", item.get("id").getAsInt());
            o.addProperty("item_name", str(item, "name"));
            o.addProperty("item_type", str(line, "item_type"));
            o.addProperty("merchant_id", m.get("id").getAsInt());
            o.addProperty("item_price", price(m, str(item, "slug")));
            added.add(o);
        }
        JsonObject reply = Backend.status("success");
        reply.add("addedItems", added);
        return reply;
    }

    /** Puts the lab's test or package (by slug) into the cart once, if the lab offers it. */
    public void add(Cart cart, int merchantId, String slug) {
        JsonObject m = merchant(merchantId);
        JsonObject item = item(slug);
        if (m == null || item == null || price(m, slug) == null || cartItem(cart, item, m) != null) {
            return;
        }
        JsonObject line = new JsonObject();
        line.addProperty("item_id", item.get("id").getAsInt());
        line.addProperty("item_type", str(item, "kind"));
        line.addProperty("merchant_id", merchantId);
        line.addProperty("sub_order_id", "SUB" + nextId++);
        cart.items.add(line);
    }

    private JsonObject cartItem(Cart cart, JsonObject item, JsonObject m) {
        for (JsonObject line : cart.items) {
            if (line.get("item_id").getAsInt() == item.get("id").getAsInt()
                    && str(line, "item_type").equals(str(item, "kind"))
                    && line.get("merchant_id").getAsInt() == m.get("id").getAsInt()) {
                return line;
            }
        }
        return null;
    }

    /** A cart line in the form of the app's Carttests / CartPackages. */
    private JsonObject cartLineJson(JsonObject line) {
        JsonObject m = merchant(line.get("merchant_id").getAsInt());
        boolean test = str(line, "item_type").equals("test");
        JsonObject item = itemById(line.get("item_id").getAsInt(), str(line, "item_type"));
        JsonObject times = m.getAsJsonObject("working_times");
        JsonObject o = new JsonObject();
        o.addProperty(test ? "test_id" : "package_id", item.get("id").getAsInt());
        o.addProperty(test ? "test_name" : "package_name", str(item, "name"));
        o.addProperty(test ? "item_price" : "package_price", price(m, str(item, "slug")));
        o.addProperty("sub_order_id", str(line, "sub_order_id"));
        o.addProperty("merchant_id", String.valueOf(m.get("id").getAsInt()));
        o.addProperty("diagnostic_type", str(line, "item_type"));
        o.addProperty("happ_sku_code", str(item, "happ_sku_code"));
        o.addProperty("sample_pickup_type", str(m, "pickup_type"));
        o.addProperty("delivery_timings_type", "Slot");
        o.addProperty("from_time", str(times, "from_time"));
        o.addProperty("to_time", str(times, "to_time"));
        o.addProperty("merchant_name", str(m, "name"));
        o.addProperty("hard_copy_available", str(m, "hard_copy_available"));
        o.addProperty("hard_copy_delivery_charge", String.valueOf(times.get("hard_copy_delivery_charge").getAsInt()));
        o.addProperty("operational_from", str(times, "from_day"));
        o.addProperty("operational_to", str(times, "to_day"));
        o.add("working_times", times.deepCopy());
        JsonObject sample = new JsonObject();
        sample.addProperty("city_served", str(m, "city"));
        o.add("sample_times", sample);
        if (!test) {
            o.addProperty("city_served", str(m, "city"));
        }
        return o;
    }

    private JsonObject cartItems(Cart cart, String testsKey) {
        JsonArray tests = new JsonArray();
        JsonArray packages = new JsonArray();
        for (JsonObject line : cart.items) {
            (str(line, "item_type").equals("test") ? tests : packages).add(cartLineJson(line));
        }
        JsonObject o = new JsonObject();
        o.add(testsKey, tests);
        o.add("packages", packages);
        return o;
    }

    /**
     * {"checkout":{"user_id","city"}} → the combined cart: its transaction, the delivery and
     * minimum-order values, and cartData with the lab tests part ("Diagnostics") and the medicines
     * part ("Drugs", from DrugApi), each only while it holds items.
     */
    private Object combinedCart(Backend.Call call) {
        JsonObject body = call.json().getAsJsonObject("checkout");
        JsonObject user = user(body.get("user_id"));
        if (user == null) {
            return Backend.status("user not found");
        }
        Cart cart = cart(user.get("userId").getAsInt());
        JsonObject reply = Backend.status("success");
        reply.addProperty("tran_id", cart.tranId);
        reply.addProperty("DigitizationId", "");
        for (JsonObject charges : new JsonObject[]{catalogue.getAsJsonObject("charges"), backend.drugs.charges()}) {
            for (Map.Entry<String, JsonElement> e : charges.entrySet()) {
                reply.add(e.getKey(), e.getValue());
            }
        }
        JsonObject cartData = new JsonObject();
        if (!cart.items.isEmpty()) {
            JsonObject diagnostics = cartItems(cart, "tests");
            diagnostics.addProperty("order_id", cart.orderId);
            cartData.add("Diagnostics", diagnostics);
        }
        JsonObject drugs = backend.drugs.cartPart(user.get("userId").getAsInt());
        if (drugs != null) {
            cartData.add("Drugs", drugs);
        }
        reply.add("cartData", cartData);
        return reply;
    }

    /** {"cartData":{"user_id"}} → {"cartDetails":{tests,packages,order_id,transaction_id}}. */
    private Object labCart(Backend.Call call) {
        JsonObject user = user(call.json().getAsJsonObject("cartData").get("user_id"));
        if (user == null) {
            return Backend.status("user not found");
        }
        Cart cart = cart(user.get("userId").getAsInt());
        JsonObject details = cartItems(cart, "tests");
        details.addProperty("order_id", cart.orderId);
        details.addProperty("transaction_id", cart.tranId);
        JsonObject reply = new JsonObject();
        reply.add("cartDetails", details);
        return reply;
    }

    /** {"removeDiagBBCartItem":{user_id,item_id,merchant_id,item_type,tran_id,…}}. */
    private Object removeFromCart(Backend.Call call) {
        JsonObject body = call.json().getAsJsonObject("removeDiagBBCartItem");
        JsonObject user = user(body.get("user_id"));
        Cart cart = user == null ? null : carts.get(user.get("userId").getAsInt());
        if (cart == null || !cart.tranId.equals(str(body, "tran_id"))) {
            return Backend.status("Cart not found");
        }
        for (JsonObject line : cart.items) {
            if (line.get("item_id").getAsInt() == intOf(body.get("item_id"), -1)
                    && line.get("merchant_id").getAsInt() == intOf(body.get("merchant_id"), -1)
                    && str(line, "item_type").equalsIgnoreCase(str(body, "item_type"))) {
                cart.items.remove(line);
                return Backend.status(cart.items.isEmpty()
                        ? "Not Deleted entire Trasaction with Item" : "Deleted  Single Item from Trasaction");
            }
        }
        return Backend.status("Item not found in cart");
    }

    /** {"subtotal","coupon"} → the lab tests' coupon (couponReply). */
    private Object discount(Backend.Call call) {
        return couponReply(list("coupons"), call.json());
    }

    /**
     * {"subtotal","coupon"} → {status:"success",info,cost}: info "Invalid coupon" for a code not
     * in the list, "Your coupon applied successfully" with the discount in cost, else why it
     * doesn't apply (expired, or the subtotal is below the coupon's minimum).
     */
    static JsonObject couponReply(JsonArray coupons, JsonObject body) {
        double subtotal = number(body.get("subtotal")) == null ? 0 : number(body.get("subtotal"));
        JsonObject coupon = null;
        for (JsonElement e : coupons) {
            if (str(e.getAsJsonObject(), "code").equalsIgnoreCase(str(body, "coupon").trim())) {
                coupon = e.getAsJsonObject();
            }
        }
        JsonObject reply = Backend.status("success");
        String info;
        double cost = 0;
        if (coupon == null) {
            info = "Invalid coupon";
        } else if (str(coupon, "valid_until").compareTo(new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date())) < 0) {
            info = "Coupon expired";
        } else if (subtotal < coupon.get("min_subtotal").getAsDouble()) {
            info = "Minimum order value for this coupon is " + coupon.get("min_subtotal").getAsInt();
        } else {
            info = "Your coupon applied successfully";
            if (coupon.has("percent")) {
                cost = subtotal * coupon.get("percent").getAsDouble() / 100;
                if (coupon.has("max_discount")) {
                    cost = Math.min(cost, coupon.get("max_discount").getAsDouble());
                }
            } else {
                cost = Math.min(coupon.get("flat").getAsDouble(), subtotal);
            }
            cost = Math.round(cost * 100) / 100.0;
        }
        reply.addProperty("info", info);
        reply.addProperty("cost", String.valueOf(cost));
        return reply;
    }

    // ---------------------------------------------------------------- addresses

    private List<JsonObject> addresses(int userId) {
        List<JsonObject> list = addresses.get(userId);
        if (list == null) {
            list = new ArrayList<>();
            addresses.put(userId, list);
        }
        return list;
    }

    /** {"getdeliveryAddress":{"userid"}} → {"getdelivaryAddress":[{sessionid,customerAddress:[…]}]}. */
    private Object addressList(Backend.Call call) {
        JsonObject user = user(call.json().getAsJsonObject("getdeliveryAddress").get("userid"));
        JsonArray list = new JsonArray();
        JsonObject reply = Backend.status(user == null ? "user not found" : "success");
        if (user != null) {
            JsonArray customerAddress = new JsonArray();
            for (JsonObject a : addresses(user.get("userId").getAsInt())) {
                customerAddress.add(a.deepCopy());
            }
            JsonObject o = new JsonObject();
            o.addProperty("sessionid", nextId++);
            o.add("customerAddress", customerAddress);
            list.add(o);
        }
        reply.add("getdelivaryAddress", list);
        return reply;
    }

    /** {"addnewdeliveryaddress":{userid,state,city,areaname,buildingaddress,landmark,…,pincode}}. */
    private Object addAddress(Backend.Call call) {
        JsonObject body = call.json().getAsJsonObject("addnewdeliveryaddress");
        JsonObject user = user(body.get("userid"));
        if (user == null) {
            return Backend.status("user not found");
        }
        if (str(body, "city").trim().isEmpty() || str(body, "areaname").trim().isEmpty()
                || str(body, "buildingaddress").trim().isEmpty()) {
            return Backend.status("Please enter the complete address");
        }
        if (!str(body, "pincode").matches("\\d{6}")) {
            return Backend.status("Please enter a valid pincode");
        }
        JsonObject a = new JsonObject();
        a.addProperty("deliveryaddressid", nextId++);
        a.addProperty("nick_name", str(body, "nickname"));
        a.addProperty("state", str(body, "state"));
        a.addProperty("cityname", str(body, "city"));
        a.addProperty("area", str(body, "buildingaddress"));
        a.addProperty("location", str(body, "areaname"));
        a.addProperty("landmark", str(body, "landmark"));
        a.addProperty("pincode", str(body, "pincode"));
        a.addProperty("latitude", number(body.get("latitue")) == null ? 0 : number(body.get("latitue")));
        a.addProperty("longitude", number(body.get("longitute")) == null ? 0 : number(body.get("longitute")));
        addresses(user.get("userId").getAsInt()).add(a);
        return Backend.status("successfully inserted");
    }

    private JsonObject address(int addressId) {
        for (List<JsonObject> list : addresses.values()) {
            for (JsonObject a : list) {
                if (a.get("deliveryaddressid").getAsInt() == addressId) {
                    return a;
                }
            }
        }
        return null;
    }

    /** Whether the lab collects samples at the address: its pin code is one the lab serves. */
    private boolean serves(JsonObject m, JsonObject address) {
        for (JsonElement prefix : m.getAsJsonArray("pincodes")) {
            if (str(address, "pincode").startsWith(prefix.getAsString())) {
                return true;
            }
        }
        return false;
    }

    /**
     * {"address_id","drugtotal":1/0,"diagtotal":1/0,"merchant":[{"id"}]} → {Merchants: Both /
     * DrugsOnly / DiagnosticsOnly, drugStatus, DiagStatus}: the lab tests are served when every lab
     * serves the address's pin code, the medicines when its city is one medicines are sent to.
     */
    private Object checkDistance(Backend.Call call) {
        JsonObject body = call.json();
        JsonObject address = address(intOf(body.get("address_id"), -1));
        boolean drugs = intOf(body.get("drugtotal"), 0) == 1;
        boolean diag = intOf(body.get("diagtotal"), 0) == 1;
        JsonObject reply = new JsonObject();
        if (address == null) {
            reply.addProperty("Merchants", "None");
            return reply;
        }
        reply.addProperty("Merchants", drugs && diag ? "Both" : drugs ? "DrugsOnly" : diag ? "DiagnosticsOnly" : "None");
        boolean drugServed = false;
        for (JsonElement c : catalogue.getAsJsonArray("drugCities")) {
            drugServed |= sameCity(c.getAsString(), str(address, "cityname"));
        }
        boolean diagServed = body.has("merchant") && body.getAsJsonArray("merchant").size() > 0;
        if (body.has("merchant")) {
            for (JsonElement e : body.getAsJsonArray("merchant")) {
                JsonObject m = merchant(intOf(e.getAsJsonObject().get("id"), -1));
                diagServed &= m != null && serves(m, address);
            }
        }
        reply.addProperty("drugStatus", drugServed ? "success" : "failure");
        reply.addProperty("DiagStatus", diagServed ? "success" : "failure");
        return reply;
    }

    // ---------------------------------------------------------------- checkout

    /**
     * {"paymentdetails":{user_id,trans_id,payment_type,Diagnostics:{diagorder_id,diag_discount,
     * diagitems:[{item_id,merchantid,diagnostic_type,deliverycharge,whenTo,…}]},Drugs:{…},
     * Delivery_address:{…}}}: the address must be the user's. Each part paid for becomes an order
     * of its own (type "diagnostics" / "drugs", sharing the transaction, whose id is the orderId
     * that the app shows; what is left of the cart goes on in a new one): the lab tests' from the
     * cart's own prices (plus each lab's hard-copy charge where chosen, less the discount), every
     * item in the cart with a date and slot; the medicines' as DrugApi.order makes it. The items
     * leave the cart. Reply {"Status":"Success"}.
     */
    private Object makePayment(Backend.Call call) {
        JsonObject body = call.json().getAsJsonObject("paymentdetails");
        JsonObject reply = new JsonObject();
        JsonObject user = user(body.get("user_id"));
        Cart cart = user == null ? null : carts.get(user.get("userId").getAsInt());
        if (cart == null || !cart.tranId.equals(str(body, "trans_id"))) {
            reply.addProperty("Status", "Cart not found");
            return reply;
        }
        int userId = user.get("userId").getAsInt();
        JsonObject delivery = body.getAsJsonObject("Delivery_address");
        JsonObject address = address(intOf(delivery == null ? null : delivery.get("deliveryaddress_id"), -1));
        if (address == null || !addresses(userId).contains(address)) {
            reply.addProperty("Status", "Please select a delivery address");
            return reply;
        }
        JsonObject diag = body.getAsJsonObject("Diagnostics");
        JsonArray diagItems = diag == null || !diag.has("diagitems") ? new JsonArray() : diag.getAsJsonArray("diagitems");
        JsonObject drugs = body.getAsJsonObject("Drugs");
        boolean hasDrugs = drugs != null && drugs.has("drugsitems") && drugs.getAsJsonArray("drugsitems").size() > 0;
        if (diagItems.size() == 0 && !hasDrugs) {
            reply.addProperty("Status", "Nothing to order");
            return reply;
        }
        List<JsonObject> lines = new ArrayList<>();
        List<JsonObject> placed = new ArrayList<>();
        if (diagItems.size() > 0) {
            Object diagOrder = diagOrder(cart, diag, diagItems, lines);
            if (diagOrder instanceof String) {
                reply.addProperty("Status", (String) diagOrder);
                return reply;
            }
            placed.add((JsonObject) diagOrder);
        }
        if (hasDrugs) {
            Object drugOrder = backend.drugs.order(userId, drugs);
            if (drugOrder instanceof String) {
                reply.addProperty("Status", (String) drugOrder);
                return reply;
            }
            placed.add((JsonObject) drugOrder);
        }
        JsonObject personal = new JsonObject();
        personal.addProperty("name", str(delivery, "name"));
        personal.addProperty("email", str(delivery, "email"));
        personal.addProperty("phno", str(delivery, "mobile"));
        personal.addProperty("location", str(address, "area") + ", " + str(address, "location"));
        personal.addProperty("city", str(address, "cityname"));
        personal.addProperty("state", str(address, "state"));
        personal.addProperty("pincode", str(address, "pincode"));
        String paid = str(body, "payment_type");
        for (JsonObject order : placed) {
            order.addProperty("orderId", cart.tranId);
            order.addProperty("userId", userId);
            order.addProperty("tran_id", cart.tranId);
            order.addProperty("transcationID", cart.tranId);
            order.addProperty("payment_type", paid);
            order.addProperty("paidthrough", paid);
            order.addProperty("paymentstatus", paid.equalsIgnoreCase("COD") ? "pending" : "success");
            order.addProperty("orderstatus", "Order placed");
            order.addProperty("orderPstatus", "Order placed");
            order.addProperty("ordered_date", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()));
            order.addProperty("name", str(delivery, "name"));
            order.add("personaldetails", personal.deepCopy());
            if (str(order, "type").equals("drugs")) {
                backend.drugs.take(userId, order);
            }
            orders.add(order);
        }
        cart.items.removeAll(lines);
        cart.tranId = "TXN" + nextId++;
        if (cart.items.isEmpty() && backend.drugs.isEmpty(userId)) {
            carts.remove(userId);
        }
        reply.addProperty("Status", "Success");
        reply.addProperty("orderId", str(placed.get(0), "orderId"));
        return reply;
    }

    /**
     * The lab tests' order of a payment, with the cart lines it takes added to lines, or, as
     * text, why not.
     */
    private Object diagOrder(Cart cart, JsonObject diag, JsonArray diagItems, List<JsonObject> lines) {
        JsonArray items = new JsonArray();
        double gross = 0, hardCopy = 0;
        List<Integer> hardCopyLabs = new ArrayList<>();
        for (JsonElement e : diagItems) {
            JsonObject in = e.getAsJsonObject();
            JsonObject m = merchant(intOf(in.get("merchantid"), -1));
            JsonObject item = itemById(intOf(in.get("item_id"), -1), str(in, "diagnostic_type"));
            JsonObject line = m == null || item == null ? null : cartItem(cart, item, m);
            String[] when = str(in, "whenTo").split(",");
            if (line == null) {
                return "Item not in cart";
            }
            if (when.length != 2 || when[0].equals("null") || when[1].equals("null")) {
                return "Please select date and time for labtests";
            }
            double price = price(m, str(item, "slug"));
            gross += price;
            Double charge = number(in.get("deliverycharge"));
            if (charge != null && charge > 0 && !hardCopyLabs.contains(m.get("id").getAsInt())) {
                hardCopyLabs.add(m.get("id").getAsInt());
                hardCopy += m.getAsJsonObject("working_times").get("hard_copy_delivery_charge").getAsDouble();
            }
            // The order's date as the order views read it: "d-M-yyyy, time".
            String[] ymd = when[0].split("-");
            String date = ymd.length == 3 ? Integer.parseInt(ymd[2]) + "-" + Integer.parseInt(ymd[1]) + "-" + ymd[0] : when[0];
            JsonObject o = new JsonObject();
            o.addProperty("item_id", item.get("id").getAsInt());
            o.addProperty("itemname", str(item, "name"));
            o.addProperty("type", "diagnostics");
            o.addProperty("merchantname", str(m, "name"));
            o.addProperty("suborderid", str(line, "sub_order_id"));
            o.addProperty("deliverytype", str(in, "sample_pickup_type"));
            o.addProperty("delivery_time", date + ", " + when[1]);
            o.addProperty("item_price", String.valueOf(price));
            o.addProperty("price", String.valueOf(price));
            o.addProperty("orderstatus", "Order placed");
            items.add(o);
            lines.add(line);
        }
        Double sentDiscount = number(diag.get("diag_discount"));
        double discount = Math.min(sentDiscount == null ? 0 : Math.max(0, sentDiscount), gross);
        JsonObject order = new JsonObject();
        order.addProperty("type", "diagnostics");
        order.addProperty("grossamount", gross);
        order.addProperty("hardcopy", hardCopy);
        order.addProperty("deliveryCharge", hardCopy);
        order.addProperty("discount", discount);
        order.addProperty("netAmount", gross + hardCopy - discount);
        order.addProperty("payable", gross + hardCopy - discount);
        order.add("Item_details", items);
        return order;
    }
}

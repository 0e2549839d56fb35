/*
 * Stand-in for the app's backend: a small REST server on 127.0.0.1 that replaces the placeholder
 * hosts named in the code (reached through the server.url setting). It keeps its data in memory,
 * loaded from stubs/seed.json, and computes every reply from that data and what the app sends.
 * Payments are billing: they answer declined unless a test sets paymentsApproved.
 */
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The backend stand-in. Start it with {@link #start(int)}; every request is handled one at a time.
 */
public class Backend {

    /** Card payments are declined while this is false. Only tests set it to true. */
    public static volatile boolean paymentsApproved = false;

    private static final int PAGE_SIZE = 10;

    private final HttpServer server;
    private final ExecutorService executor;
    private final JSONObject company;
    private final JSONArray divisions, fuelTypes, cylinders, zones, taxRates, coupons, addressTypes, vehicleSizes, stateCounties;
    private final String cid;
    private final Map<Integer, JSONObject> customers = new LinkedHashMap<>();
    private final Map<Integer, JSONObject> addresses = new LinkedHashMap<>();
    private final Map<String, Integer> tokens = new HashMap<>();
    private final List<JSONObject> orders = new ArrayList<>();
    private final List<JSONObject> quotations = new ArrayList<>();
    private final List<JSONObject> notes = new ArrayList<>();
    private final List<JSONObject> cards = new ArrayList<>();
    private final List<JSONObject> records = new ArrayList<>();
    private final Map<Integer, JSONObject> deviceTokens = new HashMap<>();
    private final Map<Integer, Set<Integer>> claimed = new HashMap<>();
    private final Map<String, Integer> couponUses = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private int nextId = 100;

    // The request being handled (handle() is synchronized).
    private String method, path;
    private int pathId;
    private Map<String, String> query;
    private JSONObject body;
    private JSONObject customer;
    private boolean badToken;
    private int status;

    /** A reply with an error status and a message. */
    private static class Bad extends Exception {
        final int code;

        Bad(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private Backend(int port) throws IOException, JSONException {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get(System.getProperty("backend.seed", "stubs/seed.json"))), StandardCharsets.UTF_8));
        company = seed.getJSONObject("company");
        cid = String.valueOf(company.getInt("id"));
        divisions = seed.getJSONArray("divisions");
        fuelTypes = seed.getJSONArray("fuel_types");
        cylinders = seed.getJSONArray("propane_cylinders");
        zones = seed.getJSONArray("zones");
        taxRates = seed.getJSONArray("tax_rates");
        coupons = seed.getJSONArray("coupons");
        addressTypes = seed.getJSONArray("address_types");
        vehicleSizes = seed.getJSONArray("vehicle_sizes");
        stateCounties = seed.getJSONArray("state_counties");
        JSONArray seedCustomers = seed.getJSONArray("customers");
        for (int i = 0; i < seedCustomers.length(); i++) {
            JSONObject c = seedCustomers.getJSONObject(i);
            JSONArray list = (JSONArray) c.remove("addresses");
            customers.put(c.getInt("id"), c);
            for (int j = 0; list != null && j < list.length(); j++) {
                JSONObject a = list.getJSONObject(j);
                a.put("customer_id", c.getInt("id"));
                fillTankDetails(a);
                addresses.put(a.getInt("id"), a);
            }
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
    }

    /** Starts the stand-in on 127.0.0.1; port 0 takes a free port. */
    public static Backend start(int port) {
        try {
            Backend backend = new Backend(port);
            backend.server.start();
            return backend;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("Backend stand-in could not start: " + e.getMessage(), e);
        }
    }

    /** The port the stand-in listens on. */
    public int port() {
        return server.getAddress().getPort();
    }

    /** Stops the server and its threads. */
    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** Starts the stand-in on the port given as the first argument (default: a free port) and prints it. */
    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Backend stand-in listening on http://127.0.0.1:" + backend.port());
    }

    private void handle(HttpExchange ex) throws IOException {
        String reply;
        synchronized (this) {
            status = 200;
            try {
                readRequest(ex);
                reply = route().toString();
            } catch (Bad b) {
                status = b.code;
                reply = message(b.getMessage()).toString();
            } catch (Exception e) {
                status = 500;
                reply = message(String.valueOf(e.getMessage())).toString();
            }
            System.out.println("backend: " + method + " " + ex.getRequestURI() + " -> " + status);
        }
        byte[] bytes = reply.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private void readRequest(HttpExchange ex) throws IOException, Bad {
        method = ex.getRequestMethod();
        // The raw text is used because a target such as "//api/v2/..." would parse as a host.
        String target = ex.getRequestURI().toString();
        int q = target.indexOf('?');
        path = (q < 0 ? target : target.substring(0, q)).replaceAll("/+", "/");
        if (path.startsWith("/api/v2/")) path = path.substring(7);
        if (path.length() > 1 && path.endsWith("/")) path = path.substring(0, path.length() - 1);
        query = new HashMap<>();
        String raw = q < 0 ? null : target.substring(q + 1);
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) query.put(pair.substring(0, eq), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).trim();
        body = new JSONObject();
        customer = null;
        if (!text.isEmpty() && !text.equals("null")) {
            try {
                body = new JSONObject(text);
            } catch (JSONException e) {
                throw new Bad(400, "The request body is not a JSON object");
            }
        }
        String token = ex.getRequestHeaders().getFirst("Authorization");
        if (token != null && token.startsWith("Bearer ")) token = token.substring(7);
        token = token == null ? "" : token.trim();
        badToken = !token.isEmpty() && !tokens.containsKey(token);
        if (tokens.containsKey(token)) customer = customers.get(tokens.get(token));
    }

    /** True when the method matches and the path matches the pattern; "#" matches a number, kept in pathId. */
    private boolean at(String m, String pattern) {
        if (!method.equals(m)) return false;
        String[] want = pattern.split("/"), got = path.split("/");
        if (want.length != got.length) return false;
        for (int i = 0; i < want.length; i++) {
            if (want[i].equals("#")) {
                if (!got[i].matches("\\d{1,9}")) return false;
                pathId = Integer.parseInt(got[i]);
            } else if (!want[i].equals(got[i])) {
                return false;
            }
        }
        return true;
    }

    /** The signed-in customer; a missing or unknown token is refused with 422. */
    private JSONObject auth() throws Bad {
        if (customer == null) throw new Bad(422, "Invalid Authorization Token");
        return customer;
    }

    /** The signed-in customer or null when no token was sent; an unknown token is refused with 422. */
    private JSONObject optAuth() throws Bad {
        if (badToken) throw new Bad(422, "Invalid Authorization Token");
        return customer;
    }

    private Object route() throws Exception {
        String c = "/companies/" + cid;
        // Company data, no login needed.
        if (at("GET", c + "/settings")) return new JSONObject().put("company", companyJson());
        if (at("GET", c + "/detail")) return companyDetail();
        if (at("GET", c + "/address_vehicle_data")) {
            return new JSONObject().put("data", new JSONObject().put("states", stateCounties)
                    .put("address_types", addressTypes).put("vehicle_tanks", vehicleSizes));
        }
        if (at("GET", c + "/state_counties")) return stateCounties;
        if (at("GET", c + "/address_types")) return addressTypes;
        if (at("GET", c + "/vehicle_sizes")) return vehicleSizes;
        if (at("GET", c + "/order_fuel")) return orderFuel();
        if (at("GET", c + "/division_settings")) {
            auth();
            JSONArray list = new JSONArray();
            for (int i = 0; i < divisions.length(); i++) {
                JSONObject d = divisions.getJSONObject(i);
                list.put(new JSONObject().put("division_id", d.getInt("id")).put("settings", d.getJSONObject("settings")));
            }
            return new JSONObject().put("company_setting", company.getJSONObject("settings")).put("division_settings", list);
        }
        if (at("POST", c + "/device_tokens")) return registerDevice();
        // Accounts.
        if (at("POST", "/customers/sign_up")) return signUp();
        if (at("POST", "/customers/existing_sign_up")) return existingSignUp();
        if (at("POST", "/customers/verify")) return verify();
        if (at("POST", "/customers/sign_in")) return signIn();
        if (at("PUT", "/customers/#/update_customer_address")) return updateCustomer();
        if (at("GET", "/customers/#")) {
            if (auth().getInt("id") != pathId) throw new Bad(404, "Customer not found");
            return new JSONObject().put("customer", publicCustomer(customer));
        }
        // Addresses.
        if (at("GET", "/delivery_addresses")) {
            JSONArray list = new JSONArray();
            for (JSONObject a : addresses.values()) {
                if (a.getInt("customer_id") == auth().getInt("id")) list.put(a);
            }
            return list;
        }
        if (at("POST", "/delivery_addresses")) return saveAddress(null);
        if (at("PUT", "/delivery_addresses/#")) return saveAddress(ownAddress(pathId));
        if (at("GET", "/delivery_addresses/#/zone_price")) {
            return new JSONObject().put("zone_price", zonePrice(ownAddress(pathId).optString("zip_code")));
        }
        // Orders.
        if (at("POST", "/order_deliveries/taxes")) return taxes();
        if (at("POST", "/order_deliveries/apply_promo")) return applyPromo();
        if (at("POST", "/order_deliveries")) return createOrder();
        if (at("GET", "/order_deliveries")) return page(orders);
        if (at("POST", "/order_deliveries/#/notes")) return addNote("OrderDelivery", own(orders, pathId));
        // Quotes, service requests, contact, feedback.
        if (at("POST", "/quotations")) return createQuote();
        if (at("GET", "/quotations")) return page(quotations);
        if (at("POST", "/quotations/#/notes")) return addNote("Quotation", own(quotations, pathId));
        if (at("POST", "/service_requests")) return serviceRequest();
        if (at("POST", "/contact_details")) return contact();
        if (at("POST", "/feedbacks")) return feedback();
        // Coupons.
        if (at("GET", c + "/coupons")) return couponList();
        if (at("GET", c + "/coupons/search")) return couponSearch();
        if (at("POST", c + "/coupons/claim_coupon")) return claimCoupon();
        // Payments (billing).
        if (path.startsWith(c + "/payments/")) return payment(c + "/payments");
        throw new Bad(404, "No route for " + method + " " + path);
    }

    // ---------------------------------------------------------------- company data

    private JSONObject companyJson() throws JSONException {
        JSONObject o = new JSONObject();
        for (String key : new String[]{"id", "name", "email", "phone_number", "website_url", "android_propane_version"}) {
            o.put(key, company.opt(key));
        }
        return o.put("company_setting", company.getJSONObject("settings"));
    }

    private JSONObject companyDetail() throws JSONException {
        JSONObject o = companyJson();
        JSONArray zips = new JSONArray(), sizes = new JSONArray();
        for (int i = 0; i < divisions.length(); i++) {
            JSONObject d = divisions.getJSONObject(i);
            JSONArray z = d.getJSONArray("delivery_zips");
            for (int j = 0; j < z.length(); j++) {
                zips.put(new JSONObject().put("zip", z.getString(j)).put("division_id", d.getInt("id")));
            }
            for (String size : d.getJSONObject("settings").optString("propane_tank_size").split(",")) {
                if (!size.trim().isEmpty()) sizes.put(new JSONObject().put("size", size.trim()).put("division_id", d.getInt("id")));
            }
        }
        return new JSONObject().put("company", o.put("delivery_zips", zips).put("propane_tank_sizes", sizes));
    }

    private JSONObject orderFuel() throws JSONException {
        JSONArray list = new JSONArray();
        for (int i = 0; i < divisions.length(); i++) {
            JSONObject d = divisions.getJSONObject(i);
            JSONObject o = new JSONObject();
            for (String key : new String[]{"id", "name", "street_address", "city", "state", "zip", "phone_number", "email"}) {
                o.put(key, d.opt(key));
            }
            StringBuilder zips = new StringBuilder();
            JSONArray z = d.getJSONArray("delivery_zips");
            for (int j = 0; j < z.length(); j++) zips.append(z.getString(j)).append(',');
            list.put(o.put("delivery_locations", zips.toString()));
        }
        return new JSONObject().put("fuel_types", fuelTypes).put("divisions", list).put("propane_cylinders", cylinders);
    }

    private JSONObject divisionById(int id) throws JSONException {
        return byId(divisions, id);
    }

    /** The division that delivers to the zip, or null. */
    private JSONObject divisionForZip(String zip) throws JSONException {
        for (int i = 0; i < divisions.length(); i++) {
            JSONArray z = divisions.getJSONObject(i).getJSONArray("delivery_zips");
            for (int j = 0; j < z.length(); j++) {
                if (z.getString(j).equals(zip)) return divisions.getJSONObject(i);
            }
        }
        return null;
    }

    private JSONObject zonePrice(String zip) throws JSONException {
        JSONObject zone = zones.getJSONObject(0);
        for (int i = 0; i < zones.length(); i++) {
            if (contains(zones.getJSONObject(i).getJSONArray("zips"), zip)) zone = zones.getJSONObject(i);
        }
        JSONObject o = new JSONObject(zone.toString());
        o.remove("zips");
        return o;
    }

    private JSONObject taxRate(String zip) throws JSONException {
        JSONObject fallback = new JSONObject();
        for (int i = 0; i < taxRates.length(); i++) {
            JSONObject r = taxRates.getJSONObject(i);
            if (r.optString("zip").equals(zip)) return r;
            if (r.optString("zip").equals("default")) fallback = r;
        }
        return fallback;
    }

    private JSONObject registerDevice() throws Exception {
        JSONObject d = body.optJSONObject("device_token");
        if (d == null || d.optString("device_id").isEmpty() && d.optString("gcm_device_id").isEmpty()) {
            throw new Bad(400, "device_token with device_id is required");
        }
        deviceTokens.put(d.optInt("customer_id"), d);
        return message("Successfully Registered");
    }

    // ---------------------------------------------------------------- accounts

    private JSONObject signUp() throws Exception {
        JSONObject c = body.optJSONObject("customer");
        if (c == null) throw new Bad(400, "customer is required");
        String email = c.optString("email").trim(), phone = c.optString("phone_number").trim();
        if (email.isEmpty()) throw new Bad(400, "Email is required");
        if (findCustomer(email) != null || !phone.isEmpty() && findCustomer(phone) != null) {
            throw new Bad(400, "Email has already been taken");
        }
        if (c.optString("password").isEmpty()) throw new Bad(400, "Password is required");
        if (!c.optString("password").equals(c.optString("confirm_password"))) {
            throw new Bad(400, "Password and confirm password do not match");
        }
        int id = nextId++;
        JSONObject details = c.optJSONObject("delivery_address_details");
        JSONObject da = details == null ? null : details.optJSONObject("delivery_address");
        JSONObject address = da == null ? null : buildAddress(da, null, id);
        JSONObject n = new JSONObject().put("id", id).put("email", email).put("phone_number", phone)
                .put("account_number", "A-" + id).put("discount", "0.0").put("price_differential", "0.00");
        copyProfile(c, n);
        n.put("password", c.optString("password"));
        n.put("division_id", String.valueOf(address != null ? address.getInt("division_id") : divisions.getJSONObject(0).getInt("id")));
        boolean verify = "true".equals(company.getJSONObject("settings").optString("customer_verification"));
        n.put("verified", !verify);
        customers.put(id, n);
        if (address != null) addresses.put(address.getInt("id"), address);
        if (verify) sendCode(n);
        return message("Your account has been successfully created. Please login.").put("verification_code", verify)
                .put("customer", new JSONObject().put("id", id).put("email", email).put("phone_number", phone));
    }

    private JSONObject existingSignUp() throws Exception {
        JSONObject c = body.optJSONObject("customer");
        JSONObject found = findCustomer(c == null ? "" : c.optString("email"));
        if (found == null) return message("Email or Phone number does not exist. Please register as a New Customer");
        sendCode(found);
        return message("Verification code is sent on email or phone number")
                .put("customer", new JSONObject().put("email", found.optString("email")).put("phone_number", found.optString("phone_number")));
    }

    private JSONObject verify() throws Exception {
        JSONObject found = findCustomer(body.optString("email", body.optString("phone_number")));
        if (found == null) throw new Bad(404, "Email or Phone number does not exist");
        String code = found.optString("verification_code");
        if (code.isEmpty() || !code.equals(body.optString("verification_code").trim())) {
            throw new Bad(400, "Invalid verification code");
        }
        found.remove("verification_code");
        found.put("verified", true);
        if (!body.optString("password").isEmpty()) found.put("password", body.optString("password"));
        return message("Your account has been verified. Please login.");
    }

    private JSONObject signIn() throws Exception {
        JSONObject found = findCustomer(body.optString("email", body.optString("phone_number")));
        String password = body.optString("password");
        if (found == null || password.isEmpty() || !password.equals(found.optString("password"))) {
            throw new Bad(401, "Invalid email or password");
        }
        if (!found.optBoolean("verified")) {
            status = 403;
            return message("Please verify your account").put("verification_code", true).put("email", found.optString("email"));
        }
        // One session per customer: a new sign-in ends the older one.
        tokens.values().removeIf(v -> v == found.optInt("id"));
        byte[] raw = new byte[16];
        random.nextBytes(raw);
        StringBuilder token = new StringBuilder();
        for (byte b : raw) token.append(String.format("%02x", b));
        tokens.put(token.toString(), found.getInt("id"));
        boolean hasAddress = false;
        for (JSONObject a : addresses.values()) hasAddress |= a.getInt("customer_id") == found.getInt("id");
        return new JSONObject().put("access_token", token.toString()).put("address_required", !hasAddress)
                .put("customer", publicCustomer(found));
    }

    private JSONObject updateCustomer() throws Exception {
        if (auth().getInt("id") != pathId) throw new Bad(404, "Customer not found");
        JSONObject c = body.optJSONObject("customer");
        if (c == null) throw new Bad(400, "customer is required");
        List<JSONObject> added = new ArrayList<>();
        JSONObject attrs = c.optJSONObject("delivery_addresses_attributes");
        for (String key : sortedKeys(attrs)) added.add(buildAddress(attrs.getJSONObject(key), null, pathId));
        copyProfile(c, customer);
        if (!c.optString("password").isEmpty()) {
            if (!c.optString("password").equals(c.optString("confirm_password"))) {
                throw new Bad(400, "Password and confirm password do not match");
            }
            customer.put("password", c.optString("password"));
        }
        if (c.optInt("division_id") > 0) customer.put("division_id", String.valueOf(c.optInt("division_id")));
        else if (!added.isEmpty()) customer.put("division_id", String.valueOf(added.get(0).getInt("division_id")));
        for (JSONObject a : added) addresses.put(a.getInt("id"), a);
        return message("Account updated. Please login to your account");
    }

    private void copyProfile(JSONObject from, JSONObject to) throws JSONException {
        for (String key : new String[]{"name", "phone_number", "street", "city", "state", "zip", "customer_type", "company_name"}) {
            if (!from.optString(key).isEmpty()) to.put(key, from.optString(key));
        }
        if (to.optString("customer_type").isEmpty()) to.put("customer_type", "Individual");
        if (!to.has("company_name")) to.put("company_name", "");
    }

    private void sendCode(JSONObject c) throws JSONException {
        String code = String.format("%06d", random.nextInt(1000000));
        c.put("verification_code", code);
        System.out.println("backend: verification code for " + c.optString("email") + " / " + c.optString("phone_number") + ": " + code);
    }

    /** The customer whose email (any case) or phone digits match the login text, or null. */
    private JSONObject findCustomer(String login) {
        String text = login == null ? "" : login.trim();
        String digits = text.replaceAll("\\D", "");
        if (text.isEmpty()) return null;
        for (JSONObject c : customers.values()) {
            if (c.optString("email").equalsIgnoreCase(text)) return c;
            if (!text.contains("@") && digits.length() >= 7 && c.optString("phone_number").replaceAll("\\D", "").equals(digits)) return c;
        }
        return null;
    }

    private JSONObject publicCustomer(JSONObject c) throws JSONException {
        JSONObject o = new JSONObject(c.toString());
        o.remove("password");
        o.remove("verification_code");
        return o;
    }

    // ---------------------------------------------------------------- addresses

    private JSONObject ownAddress(int id) throws Bad, JSONException {
        JSONObject a = addresses.get(id);
        if (a == null || a.getInt("customer_id") != auth().getInt("id")) throw new Bad(404, "Delivery address not found");
        return a;
    }

    private JSONObject saveAddress(JSONObject existing) throws Exception {
        auth();
        JSONObject da = body.optJSONObject("delivery_address");
        if (da == null) throw new Bad(400, "delivery_address is required");
        JSONObject a = buildAddress(da, existing, customer.getInt("id"));
        addresses.put(a.getInt("id"), a);
        return new JSONObject().put("delivery_address", a);
    }

    /** Builds a new address, or a changed copy of an existing one, from the app's delivery_address keys. */
    private JSONObject buildAddress(JSONObject da, JSONObject existing, int customerId) throws Exception {
        JSONObject a = existing == null ? new JSONObject().put("service_address", true)
                .put("fuel_tanks", new JSONArray()).put("cylinder_tanks", new JSONArray()) : new JSONObject(existing.toString());
        for (String key : new String[]{"street", "city", "state", "county", "zip_code", "address_type", "sub_account_number"}) {
            if (da.has(key) || existing == null) a.put(key, da.optString(key, a.optString(key)));
        }
        if (a.optString("street").trim().isEmpty() || a.optString("zip_code").trim().isEmpty()) {
            throw new Bad(400, "Street and zip code are required");
        }
        JSONObject division = da.optInt("division_id") > 0 ? divisionById(da.optInt("division_id")) : divisionForZip(a.optString("zip_code"));
        if (division == null && "true".equals(company.getJSONObject("settings").optString("zip_enabled"))) {
            throw new Bad(400, "We do not deliver to zip code " + a.optString("zip_code"));
        }
        a.put("division_id", (division != null ? division : divisions.getJSONObject(0)).getInt("id"));
        a.put("customer_id", customerId);
        a.put("fuel_tanks", applyRows(a.getJSONArray("fuel_tanks"), da.optJSONObject("fuel_tanks_attributes"), "tank_size", "fuel_type_id"));
        a.put("cylinder_tanks", applyRows(a.getJSONArray("cylinder_tanks"), da.optJSONObject("cylinder_tanks_attributes"), "quantity", "propane_cylinder_id"));
        if (!a.has("id")) a.put("id", nextId++);
        fillTankDetails(a);
        return a;
    }

    /** Applies nested "*_attributes" rows (Rails style): rows with id update or, with _destroy, remove; rows without id are added. */
    private JSONArray applyRows(JSONArray rows, JSONObject attrs, String textKey, String idKey) throws JSONException {
        for (String key : sortedKeys(attrs)) {
            JSONObject row = attrs.optJSONObject(key);
            if (row == null) continue;
            Object destroy = row.opt("_destroy");
            boolean remove = destroy != null && (destroy.equals(true) || destroy.toString().equals("1") || destroy.toString().equals("true"));
            int id = row.optInt("id");
            int found = -1;
            for (int i = 0; i < rows.length(); i++) {
                if (id > 0 && rows.getJSONObject(i).optInt("id") == id) found = i;
            }
            if (remove) {
                if (found >= 0) rows.remove(found);
                continue;
            }
            JSONObject target = found >= 0 ? rows.getJSONObject(found) : new JSONObject().put("id", nextId++);
            if (row.has(textKey)) target.put(textKey, row.optString(textKey));
            if (row.has(idKey)) target.put(idKey, row.optInt(idKey));
            if (found < 0) rows.put(target);
        }
        return rows;
    }

    /** Adds the fuel type names to tanks and the size and price to cylinders from the catalogue. */
    private void fillTankDetails(JSONObject a) throws JSONException {
        JSONArray tanks = a.getJSONArray("fuel_tanks");
        for (int i = 0; i < tanks.length(); i++) {
            JSONObject fuel = byId(fuelTypes, tanks.getJSONObject(i).optInt("fuel_type_id"));
            tanks.getJSONObject(i).put("fuel_type_name", fuel == null ? "" : fuel.optString("name"));
        }
        JSONArray cyl = a.getJSONArray("cylinder_tanks");
        for (int i = 0; i < cyl.length(); i++) {
            JSONObject row = cyl.getJSONObject(i);
            JSONObject p = byId(cylinders, row.optInt("propane_cylinder_id"));
            row.put("tank_size", p == null ? "" : p.optString("tank_size")).put("price", p == null ? "0.00" : p.optString("price"));
            if (row.optString("quantity").isEmpty()) row.put("quantity", "1");
        }
    }

    // ---------------------------------------------------------------- orders, taxes, coupons

    private JSONObject taxes() throws Exception {
        auth();
        JSONObject address = addresses.get(body.optInt("address_id"));
        if (address == null || address.getInt("customer_id") != customer.getInt("id")) throw new Bad(404, "Delivery address not found");
        double amount = num(body.opt("amount"));
        JSONObject rate = taxRate(address.optString("zip_code"));
        JSONObject division = divisionById(address.getInt("division_id"));
        JSONObject settings = division == null ? new JSONObject() : division.getJSONObject("settings");
        double deliveryFee = num(settings.optString("delivery_fee", company.getJSONObject("settings").optString("delivery_fee")));
        JSONObject taxes = new JSONObject()
                .put("county_tax", round(amount * rate.optDouble("county", 0) / 100))
                .put("city_tax", round(amount * rate.optDouble("city", 0) / 100))
                .put("state_tax", round(amount * rate.optDouble("state", 0) / 100))
                .put("sales_tax", round(amount * rate.optDouble("sales", 0) / 100))
                .put("delivery_tax", round(deliveryFee * rate.optDouble("delivery", 0) / 100));
        JSONObject zone = zonePrice(address.optString("zip_code"));
        Map<String, Double> fees = new LinkedHashMap<>();
        fees.put("Delivery Fee", deliveryFee);
        if (body.optBoolean("same_day_fee")) fees.put("Same Day Fee", num(zone.optString("same_day_fee")));
        JSONArray fuels = body.optJSONArray("fuel_amount");
        for (int i = 0; fuels != null && i < fuels.length(); i++) {
            JSONObject f = fuels.getJSONObject(i);
            String fid = String.valueOf(f.optInt("fuel_type_id"));
            if (f.optBoolean("fuel_additive")) add(fees, "Fuel Additive Fee", num(zone.getJSONObject("fuel_additive_fee").opt(fid)));
            if (f.optBoolean("out_of_fuel")) add(fees, "Out Of Fuel Fee", num(zone.getJSONObject("out_of_fuel_fee").opt(fid)));
        }
        JSONObject feeJson = new JSONObject();
        for (Map.Entry<String, Double> e : fees.entrySet()) {
            if (e.getValue() > 0) feeJson.put(e.getKey(), money(e.getValue()));
        }
        return new JSONObject().put("taxes", taxes).put("fees", feeJson);
    }

    private JSONObject applyPromo() throws Exception {
        auth();
        JSONObject coupon = byId(coupons, body.optInt("coupon_id"));
        if (coupon == null) coupon = couponByCode(body.optString("coupon_code"));
        if (coupon == null || !couponVisible(coupon)) throw new Bad(400, "Invalid coupon code");
        if (!couponValid(coupon)) throw new Bad(400, "This coupon has expired or has been used up");
        double amount = num(body.opt("amount")), gallons = num(body.opt("gallons"));
        double minimum = num(coupon.opt("minimum_gallons"));
        if ("Fuel".equals(coupon.optString("reference_type")) && minimum > 0 && gallons < minimum) {
            throw new Bad(400, "This coupon needs at least " + coupon.optString("minimum_gallons") + " gallons");
        }
        double value = num(coupon.opt("amount")), discount;
        if ("percentage".equals(coupon.optString("type"))) discount = amount * value / 100;
        else if ("amount_per_gallon".equals(coupon.optString("type"))) discount = value * gallons;
        else discount = value;
        double max = num(coupon.opt("maximum_amount"));
        if (max > 0) discount = Math.min(discount, max);
        discount = Math.min(discount, amount);
        return new JSONObject().put("discount", money(discount)).put("sub_total", money(amount - discount))
                .put("coupon_id", coupon.getInt("id")).put("code", coupon.optString("code"));
    }

    private JSONObject createOrder() throws Exception {
        auth();
        JSONArray list = body.optJSONArray("addresses");
        if (list == null || list.length() == 0) throw new Bad(400, "An order needs at least one delivery address");
        JSONObject order = new JSONObject(body.toString());
        int id = nextId++;
        order.put("id", id).put("customer_id", customer.getInt("id")).put("status", "Pending").put("created_at", now());
        double total = 0, gallons = 0;
        boolean scheduled = false;
        for (int i = 0; i < list.length(); i++) {
            JSONObject oa = order.getJSONArray("addresses").getJSONObject(i);
            JSONObject stored = addresses.get(oa.optInt("address_id"));
            if (stored == null || stored.getInt("customer_id") != customer.getInt("id")) throw new Bad(404, "Delivery address not found");
            for (String key : new String[]{"street", "city", "state", "county", "zip_code", "address_type", "sub_account_number"}) {
                oa.put(key, stored.optString(key));
            }
            if (!oa.has("division_id")) oa.put("division_id", stored.getInt("division_id"));
            JSONObject division = divisionById(oa.optInt("division_id"));
            if (division != null) {
                order.put("invoice_title", division.getJSONObject("settings").optString("invoice_title", "Invoice"));
                scheduled |= "true".equals(division.getJSONObject("settings").optString("delivery_scheduled"));
            }
            total += num(oa.opt("total"));
            for (String tax : new String[]{"county_tax", "city_tax", "state_tax", "sales_tax"}) total += num(oa.opt(tax));
            JSONArray tanks = oa.optJSONArray("fuel_tanks");
            for (int j = 0; tanks != null && j < tanks.length(); j++) {
                JSONObject t = tanks.getJSONObject(j);
                JSONObject fuel = byId(fuelTypes, t.optInt("fuel_type_id"));
                if (fuel != null) t.put("fuel_type_name", fuel.optString("name")).put("proportional_price", fuel.optJSONObject("proportional_price"));
                gallons += num(t.opt("quantity"));
            }
            JSONArray cyl = oa.optJSONArray("cylinders");
            double largest = -1;
            for (int j = 0; cyl != null && j < cyl.length(); j++) {
                gallons += num(cyl.getJSONObject(j).opt("quantity"));
                if (num(cyl.getJSONObject(j).opt("quantity")) > 0) largest = Math.max(largest, num(cyl.getJSONObject(j).opt("tank_size")));
            }
            // As the app does, one cylinder fee an address: the small one when its largest cylinder is 20 lb or less.
            if (largest >= 0 && division != null) {
                total += num(division.getJSONObject("settings").optString(largest <= 20 ? "small_cylinder_fee" : "large_cylinder_fee"));
            }
        }
        JSONObject fees = order.optJSONObject("other_fees");
        for (String key : sortedKeys(fees)) total += num(fees.opt(key));
        total -= num(order.opt("discount"));
        order.put("total_amount", money(total));
        if (scheduled) {
            order.put("scheduled_deliveries", new JSONArray().put(new JSONObject().put("status", "Scheduled")
                    .put("updated_at", order.getString("created_at")).put("gallons_requested", money(gallons)).put("gallons_delivered", "null")));
        }
        if (order.optInt("coupon_id") > 0) couponUses.merge(customer.getInt("id") + ":" + order.optInt("coupon_id"), 1, Integer::sum);
        orders.add(order);
        return message("Your order has been placed successfully.").put("order", withNotes("OrderDelivery", order));
    }

    /** The customer's orders or quotes, newest first, the asked page alone, each with its page object. */
    private JSONArray page(List<JSONObject> all) throws Exception {
        auth();
        List<JSONObject> mine = new ArrayList<>();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).optInt("customer_id") == customer.getInt("id")) mine.add(all.get(i));
        }
        int pageNo = Math.max(1, (int) num(query.get("page")));
        JSONArray out = new JSONArray();
        String type = all == orders ? "OrderDelivery" : "Quotation";
        for (int i = (pageNo - 1) * PAGE_SIZE; i < mine.size() && i < pageNo * PAGE_SIZE; i++) {
            out.put(withNotes(type, mine.get(i)).put("page", new JSONObject().put("number", pageNo)
                    .put("size", PAGE_SIZE).put("totalElements", mine.size())));
        }
        return out;
    }

    private JSONObject withNotes(String type, JSONObject record) throws JSONException {
        return new JSONObject(record.toString()).put("notes", notesOf(type, record.getInt("id")));
    }

    private JSONObject own(List<JSONObject> list, int id) throws Bad, JSONException {
        auth();
        for (JSONObject o : list) {
            if (o.getInt("id") == id && o.optInt("customer_id") == customer.getInt("id")) return o;
        }
        throw new Bad(404, "Not found");
    }

    private JSONArray notesOf(String type, int id) throws JSONException {
        JSONArray out = new JSONArray();
        for (JSONObject n : notes) {
            if (n.getString("notable_type").equals(type) && n.getInt("notable_id") == id) out.put(n);
        }
        return out;
    }

    private JSONObject addNote(String type, JSONObject record) throws Exception {
        String text = body.optString("note").trim();
        if (text.isEmpty()) throw new Bad(400, "Note can't be blank");
        JSONObject n = new JSONObject().put("id", nextId++).put("notable_type", type).put("notable_id", record.getInt("id"))
                .put("note", text).put("created_by", "customer").put("created_at", now());
        notes.add(n);
        return new JSONObject().put("note", n);
    }

    private JSONObject couponJson(JSONObject c) throws JSONException {
        JSONObject o = new JSONObject(c.toString());
        o.remove("public");
        JSONObject division = divisionById(c.optInt("division_id"));
        o.put("division_id", String.valueOf(c.optInt("division_id"))).put("division_name", division == null ? "" : division.optString("name"));
        JSONArray names = new JSONArray(), ids = c.optJSONArray("fuel_type_id");
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject fuel = byId(fuelTypes, ids.optInt(i));
            if (fuel != null) names.put(fuel.optString("name"));
        }
        return o.put("fuel_names", names);
    }

    private boolean couponVisible(JSONObject c) {
        Set<Integer> mine = claimed.get(customer.optInt("id"));
        return c.optBoolean("public") || mine != null && mine.contains(c.optInt("id"));
    }

    private boolean couponValid(JSONObject c) {
        String until = c.optString("valid_until");
        int used = couponUses.getOrDefault(customer.optInt("id") + ":" + c.optInt("id"), 0);
        int limit = (int) num(c.opt("redemption_limit"));
        return (until.isEmpty() || until.compareTo(now().substring(0, 10)) >= 0) && (limit <= 0 || used < limit);
    }

    private JSONObject couponByCode(String code) throws JSONException {
        for (int i = 0; i < coupons.length(); i++) {
            if (coupons.getJSONObject(i).optString("code").equalsIgnoreCase(code.trim())) return coupons.getJSONObject(i);
        }
        return null;
    }

    private JSONArray couponList() throws Exception {
        auth();
        JSONArray out = new JSONArray();
        for (int i = 0; i < coupons.length(); i++) {
            JSONObject c = coupons.getJSONObject(i);
            if (couponVisible(c) && couponValid(c)) out.put(couponJson(c));
        }
        return out;
    }

    private Object couponSearch() throws Exception {
        auth();
        JSONObject c = couponByCode(query.getOrDefault("coupon_code", ""));
        if (c == null || !couponValid(c)) throw new Bad(404, "Invalid coupon code");
        Set<Integer> mine = claimed.get(customer.getInt("id"));
        if (mine != null && mine.contains(c.getInt("id"))) throw new Bad(400, "Coupon already claimed");
        return new JSONArray().put(couponJson(c));
    }

    private JSONObject claimCoupon() throws Exception {
        auth();
        JSONObject c = byId(coupons, body.optInt("coupon_id"));
        if (c == null || !couponValid(c)) throw new Bad(404, "Invalid coupon code");
        if (!claimed.computeIfAbsent(customer.getInt("id"), k -> new HashSet<>()).add(c.getInt("id"))) {
            throw new Bad(400, "Coupon already claimed");
        }
        return message("Coupon Claimed successfully.");
    }

    // ---------------------------------------------------------------- quotes, requests, contact, feedback

    private JSONObject createQuote() throws Exception {
        JSONObject me = optAuth();
        JSONObject fuel = byId(fuelTypes, body.optInt("fuel_type_id"));
        double gallons = num(body.opt("gallons"));
        if (fuel == null) throw new Bad(400, "Please choose a fuel type");
        if (gallons <= 0) throw new Bad(400, "Please enter the gallons you need");
        JSONObject q = new JSONObject().put("id", nextId++).put("customer_id", me == null ? 0 : me.getInt("id"))
                .put("fuel_type_id", fuel.getInt("id")).put("fuel_type_name", fuel.optString("name")).put("gallons", money(gallons))
                .put("address_id", body.optInt("address_id")).put("note", body.optString("note")).put("status", "Pending").put("created_at", now());
        JSONObject address = me == null ? null : addresses.get(body.optInt("address_id"));
        for (String key : new String[]{"name", "email", "phone_number", "street", "city", "state", "zip"}) {
            String value = body.optString(key);
            if (value.isEmpty() && address != null && address.getInt("customer_id") == me.getInt("id")) {
                value = address.optString(key.equals("zip") ? "zip_code" : key);
            }
            if (value.isEmpty() && me != null) value = me.optString(key);
            q.put(key, value);
        }
        if (q.optString("name").isEmpty() || q.optString("email").isEmpty() && q.optString("phone_number").isEmpty()) {
            throw new Bad(400, "Name and email or phone number are required");
        }
        double ppg = num(fuel.opt("price"));
        JSONArray ranges = fuel.optJSONArray("range_prices");
        for (int i = 0; ranges != null && i < ranges.length(); i++) {
            JSONObject r = ranges.getJSONObject(i);
            if (gallons >= num(r.opt("gallon_start_range")) && gallons <= num(r.opt("gallon_end_range"))) ppg = num(r.opt("ppg"));
        }
        q.put("price_per_gallon", money(ppg)).put("estimated_total", money(ppg * gallons));
        quotations.add(q);
        return message("Your quote request has been sent.").put("quotation", withNotes("Quotation", q));
    }

    private JSONObject serviceRequest() throws Exception {
        auth();
        if (body.optString("issue").trim().isEmpty()) throw new Bad(400, "Please describe the issue");
        if (body.optInt("address_id") > 0) ownAddress(body.optInt("address_id"));
        JSONObject r = store("service_request", "address_id", "address", "issue", "email", "phone_number");
        return message("Your service request has been submitted.").put("service_request", r);
    }

    private JSONObject contact() throws Exception {
        optAuth();
        if (body.optString("answer").trim().isEmpty()) throw new Bad(400, "Please enter your message");
        if (body.optString("email").trim().isEmpty() && body.optString("phone_number").trim().isEmpty()) {
            throw new Bad(400, "Please enter your email or phone number");
        }
        store("contact_detail", "question", "answer", "email", "phone_number", "existing_customer");
        return message("Thank you for contacting us. We will get back to you soon.");
    }

    private JSONObject feedback() throws Exception {
        auth();
        int rating = body.optInt("rating");
        if (rating < 0 || rating > 5) throw new Bad(400, "Rating must be between 1 and 5");
        if (rating == 0 && body.optString("comment").trim().isEmpty()) throw new Bad(400, "Please give a rating or a comment");
        store("feedback", "rating", "comment");
        return message("Thank you for your feedback.");
    }

    /** A record of the given body keys with an id, the customer and the time. */
    private JSONObject store(String kind, String... keys) throws JSONException {
        JSONObject r = new JSONObject().put("id", nextId++).put("kind", kind).put("customer_id", customer == null ? 0 : customer.getInt("id"));
        for (String key : keys) r.put(key, body.opt(key) == null ? "" : body.opt(key));
        r.put("created_at", now());
        records.add(r);
        return r;
    }

    // ---------------------------------------------------------------- payments (billing)

    private JSONObject payment(String base) throws Exception {
        auth();
        String type = query.getOrDefault("payment_type", "card_connect");
        // Listing the saved cards charges nothing, so it is answered even while payments decline.
        if (at("GET", base + "/cards")) {
            JSONArray list = new JSONArray();
            for (JSONObject card : cards) {
                if (card.getInt("customer_id") == customer.getInt("id") && card.optString("payment_type").equals(type)) list.put(card);
            }
            if (!type.equals("authorize_net")) return new JSONObject().put("status", "ok").put("cards", list);
            JSONArray profiles = new JSONArray();
            for (int i = 0; i < list.length(); i++) {
                JSONObject card = list.getJSONObject(i);
                profiles.put(new JSONObject().put("payment_profile_id", card.get("acctid")).put("card_number", card.get("account"))
                        .put("expiration_date", card.get("expiry")));
            }
            return new JSONObject().put("status", "ok").put("profile", new JSONObject()
                    .put("customer_profile_id", String.valueOf(customer.getInt("id"))).put("payment_profiles", profiles));
        }
        if (!paymentsApproved) {
            status = 402;
            return new JSONObject().put("status", "declined").put("message", "Payment declined: card payments are not enabled for this app");
        }
        JSONObject ph = body.optJSONObject("payment_history");
        if (ph == null) ph = new JSONObject();
        if (at("POST", base + "/create_profile")) {
            JSONObject card = saveCard(ph.optString("account"), ph.optString("expiry"), "card_connect");
            return new JSONObject().put("status", "ok").put("acctid", card.getString("acctid")).put("profileid", card.getString("profileid"));
        }
        String amount;
        if (at("POST", base + "/deduct_payment")) {
            if (ph.optString("profile").equals("Y")) saveCard(ph.optString("account"), ph.optString("expiry"), "card_connect");
            else if (ph.optString("profile").isEmpty()) checkCard(ph.optString("account"));
            amount = ph.optString("amount");
        } else if (at("POST", base + "/deduct_stripe_payment")) {
            if (ph.optString("token").isEmpty()) throw new Bad(400, "A card token is required");
            amount = ph.optString("amount");
        } else if (at("POST", base + "/deduct_authorize_payment")) {
            if (body.optBoolean("save_card")) saveCard(body.optString("card_number"), body.optString("expiration_date"), "authorize_net");
            else if (body.optString("payment_profile_id").isEmpty()) checkCard(body.optString("card_number"));
            amount = body.optString("amount");
        } else {
            throw new Bad(404, "No route for " + method + " " + path);
        }
        if (num(amount) <= 0) throw new Bad(400, "The amount must be more than zero");
        JSONObject paid = store("payment");
        paid.put("amount", money(num(amount))).put("orderid", String.valueOf(paid.getInt("id"))).put("retref", String.valueOf(100000000 + random.nextInt(900000000)));
        return new JSONObject().put("status", "ok").put("orderid", paid.get("orderid")).put("retref", paid.get("retref"))
                .put("message", "Payment successful");
    }

    private String checkCard(String number) throws Bad {
        String digits = number.replaceAll("\\D", "");
        if (digits.length() < 12 || digits.length() > 19) throw new Bad(400, "Invalid card number");
        return digits;
    }

    private JSONObject saveCard(String number, String expiry, String type) throws Exception {
        String digits = checkCard(number);
        int id = nextId++;
        JSONObject card = new JSONObject().put("customer_id", customer.getInt("id")).put("payment_type", type)
                .put("profileid", String.valueOf(id)).put("acctid", String.valueOf(nextId++))
                .put("account", "XXXX" + digits.substring(digits.length() - 4)).put("expiry", expiry).put("name", customer.optString("name"));
        cards.add(card);
        return card;
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject message(String text) {
        try {
            return new JSONObject().put("message", text);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static JSONObject byId(JSONArray list, int id) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (list.getJSONObject(i).optInt("id") == id) return list.getJSONObject(i);
        }
        return null;
    }

    private static boolean contains(JSONArray list, String value) {
        for (int i = 0; i < list.length(); i++) {
            if (list.optString(i).equals(value)) return true;
        }
        return false;
    }

    private static List<String> sortedKeys(JSONObject o) {
        Map<String, String> sorted = new TreeMap<>((a, b) -> a.matches("\\d+") && b.matches("\\d+")
                ? Integer.compare(Integer.parseInt(a), Integer.parseInt(b)) : a.compareTo(b));
        if (o != null) {
            for (Iterator<String> it = o.keys(); it.hasNext(); ) {
                String k = it.next();
                sorted.put(k, k);
            }
        }
        return new ArrayList<>(sorted.keySet());
    }

    private static void add(Map<String, Double> fees, String label, double value) {
        fees.put(label, fees.getOrDefault(label, 0.0) + value);
    }

    /** A number from a JSON value or text such as "$1,250.50"; 0 when there is none. */
    private static double num(Object value) {
        if (value instanceof Number) return ((Number) value).doubleValue();
        String text = value == null ? "" : value.toString().replaceAll("[$,\\s]", "");
        try {
            return text.isEmpty() ? 0 : Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    private static double round(double value) {
        return Math.round(value * 100) / 100.0;
    }

    private static String money(double value) {
        return String.format(Locale.US, "%.2f", value);
    }

    private static String now() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date());
    }
}

// Stand-in for the app's server: serves ApiInterface's calls on 127.0.0.1 from in-memory state, for tests and runs.
package com.renvirel.stubserver;

import static com.renvirel.stubserver.StubState.array;
import static com.renvirel.stubserver.StubState.bool;
import static com.renvirel.stubserver.StubState.iso;
import static com.renvirel.stubserver.StubState.num;
import static com.renvirel.stubserver.StubState.round2;
import static com.renvirel.stubserver.StubState.str;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The app's server, rebuilt small: start() it, point ApiClient at baseUrl(), and use the static calls below
 * for what a store, a customer or the admin does outside the app.
 */
public final class StubServer {
    /** delivery_status codes: waiting for a courier, the courier's steps in order, and a cancelled order. */
    static final int WAITING = 9, ACCEPTED = 11, DELIVERED = 25, CANCELLED = 101;
    private static final int[] STEPS = {11, 13, 15, 17, 19, 21, 25};
    /** The seconds a courier has to answer a new order's push. */
    private static final int ANSWER_SECONDS = 30;
    private static final int E_TOKEN = 999, E_NOT_REGISTERED = 601, E_WRONG_PASSWORD = 602, E_EMAIL_TAKEN = 603,
            E_PHONE_TAKEN = 604, E_SOCIAL_TAKEN = 605, E_BAD_REFERRAL = 606, E_NOT_APPROVED = 607, E_BAD_INPUT = 608,
            E_NOT_FOUND = 609, E_WRONG_STATUS = 610, E_WALLET_LOW = 611, E_PAYMENT_DECLINED = 612;

    private static final Gson GSON = new Gson();
    private static final Map<String, Handler> ROUTES = new HashMap<>();
    private static HttpServer server;
    private static int port;
    private static StubState state;

    interface Handler {
        JsonObject handle(JsonObject in, Upload image) throws Fail;
    }

    record Upload(String fileName, byte[] bytes) {
    }

    static final class Fail extends Exception {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static {
        ROUTES.put("api/provider/login", StubServer::login);
        ROUTES.put("api/admin/forgot_password", StubServer::forgotPassword);
        ROUTES.put("api/provider/register", StubServer::register);
        ROUTES.put("api/provider/update", StubServer::updateProfile);
        ROUTES.put("api/admin/otp_verification", StubServer::otp);
        ROUTES.put("api/provider/logout", StubServer::logOut);
        ROUTES.put("api/admin/get_setting_detail", StubServer::settings);
        ROUTES.put("api/admin/get_country_list", StubServer::countries);
        ROUTES.put("api/admin/get_city_list", StubServer::cities);
        ROUTES.put("api/admin/check_referral", StubServer::checkReferral);
        ROUTES.put("api/provider/change_status", StubServer::changeStatus);
        ROUTES.put("api/provider/get_request_count", StubServer::requestCount);
        ROUTES.put("api/provider/update_location", StubServer::updateLocation);
        ROUTES.put("api/provider/get_new_request", StubServer::newRequests);
        ROUTES.put("api/provider/get_active_requests", StubServer::activeRequests);
        ROUTES.put("api/provider/change_request_status", StubServer::changeRequestStatus);
        ROUTES.put("api/provider/reject_or_cancel_request", StubServer::rejectRequest);
        ROUTES.put("api/provider/get_invoice", StubServer::invoice);
        ROUTES.put("api/provider/show_invoice", StubServer::showInvoice);
        ROUTES.put("api/provider/rating_to_user", (in, image) -> rate(in, "user"));
        ROUTES.put("api/provider/rating_to_store", (in, image) -> rate(in, "store"));
        ROUTES.put("api/provider/order_history", StubServer::orderHistory);
        ROUTES.put("api/provider/get_order_detail", StubServer::orderDetail);
        ROUTES.put("api/provider/daily_earning", StubServer::dailyEarning);
        ROUTES.put("api/provider/weekly_earning", StubServer::weeklyEarning);
        ROUTES.put("api/provider/get_vehicle_list", StubServer::vehicleList);
        ROUTES.put("api/provider/select_vehicle", StubServer::selectVehicle);
        ROUTES.put("api/provider/add_vehicle", StubServer::saveVehicle);
        ROUTES.put("api/provider/update_vehicle", StubServer::saveVehicle);
        ROUTES.put("api/admin/get_document_list", StubServer::documentList);
        ROUTES.put("api/admin/upload_document", StubServer::uploadDocument);
        ROUTES.put("api/admin/get_bank_detail", StubServer::bankDetails);
        ROUTES.put("api/admin/add_bank_detail", StubServer::addBankDetail);
        ROUTES.put("api/admin/delete_bank_detail", StubServer::deleteBankDetail);
        ROUTES.put("api/admin/select_bank_detail", StubServer::selectBankDetail);
        ROUTES.put("api/admin/create_withdrawal_request", StubServer::createWithdrawal);
        ROUTES.put("api/admin/get_wallet_request_list", StubServer::walletRequests);
        ROUTES.put("api/admin/cancel_wallet_request", StubServer::cancelWithdrawal);
        ROUTES.put("api/admin/get_wallet_history", StubServer::walletHistory);
        ROUTES.put("api/user/get_payment_gateway", StubServer::paymentGateways);
        ROUTES.put("api/user/add_wallet_amount", StubServer::addWalletAmount);
        ROUTES.put("api/user/get_card_list", StubServer::cardList);
        ROUTES.put("api/user/add_card", StubServer::addCard);
        ROUTES.put("api/user/select_card", StubServer::selectCard);
        ROUTES.put("api/user/delete_card", StubServer::deleteCard);
    }

    // ---- running it -------------------------------------------------------------------------------

    /** Starts on a free port with fresh seed state; does nothing when already running. */
    public static synchronized void start() {
        start(0);
    }

    public static synchronized void start(int requestedPort) {
        if (server != null) {
            return;
        }
        try {
            state = new StubState();
            server = HttpServer.create(new InetSocketAddress("127.0.0.1", requestedPort), 0);
        } catch (IOException e) {
            throw new IllegalStateException("stand-in server cannot start", e);
        }
        server.createContext("/", StubServer::serve);
        server.start();
        StubServer.port = server.getAddress().getPort();
    }

    /** Stops it; the lock is not held while waiting, so a call in flight can finish. */
    public static void stop() {
        HttpServer running;
        synchronized (StubServer.class) {
            running = server;
            server = null;
        }
        if (running != null) {
            running.stop(0);
        }
    }

    public static synchronized int port() {
        return port;
    }

    /** The base URL for ApiClient, ending in "/"; also the image base URL handed out in the settings. */
    public static synchronized String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    /** Runs it on its own: optional argument is the port (default 8080). */
    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Stand-in server running at " + baseUrl());
    }

    // ---- what a store, a customer or the admin does outside the app -------------------------------

    /**
     * A customer orders items of a store's products (seed ids, item names with their quantities); the order waits for a
     * courier in the store's city and is pushed to each one taking jobs.
     */
    public static synchronized String placeOrder(String storeId, String customerId, Map<String, Integer> quantities,
                                                 boolean payByCash) {
        JsonObject store = state.stores.get(storeId), customer = state.customers.get(customerId);
        if (store == null || customer == null) {
            throw new IllegalArgumentException("unknown store or customer");
        }
        JsonObject city = state.cities.get(str(store, "city_id"));
        JsonObject request = new JsonObject();
        String id = state.newId();
        request.addProperty("_id", id);
        request.addProperty("unique_id", state.newUniqueId());
        request.addProperty("city_id", str(store, "city_id"));
        request.addProperty("store_id", storeId);
        request.addProperty("user_id", customerId);
        addItems(request, store, quantities);
        request.addProperty("is_payment_mode_cash", payByCash);
        request.addProperty("currency", str(state.countries.get(str(city, "country_id")), "currency_sign"));
        request.addProperty("delivery_status", WAITING);
        request.addProperty("created_at", state.now());
        long ready = state.now() + (long) num(store, "preparation_minutes") * 60000;
        request.addProperty("estimated_time_for_ready_order", num(store, "preparation_minutes") > 0 ? iso(ready) : "");
        request.add("shown_to", new JsonObject());
        request.add("rejected_by", new JsonObject());
        state.requests.put(id, request);
        for (JsonObject provider : state.providers.values()) {
            List<JsonObject> waiting = offered(provider);
            if (waiting.contains(request)) {
                JsonObject order = availableOrder(request).getAsJsonArray("order_list").get(0).getAsJsonObject();
                order.addProperty("request_id", id);
                order.addProperty("order_count", waiting.size());
                push(provider, "NEW_ORDER", "push_data1", GSON.toJson(order), "push_data2", String.valueOf(ANSWER_SECONDS));
            }
        }
        return id;
    }

    /** Puts the ordered items in the request, each with its specifications, and the order's price and item count. */
    private static void addItems(JsonObject request, JsonObject store, Map<String, Integer> quantities) {
        JsonArray details = new JsonArray();
        double orderPrice = 0;
        int totalItems = 0, found = 0;
        for (JsonElement product : store.getAsJsonArray("products")) {
            JsonArray items = new JsonArray();
            for (JsonElement element : product.getAsJsonObject().getAsJsonArray("items")) {
                JsonObject item = element.getAsJsonObject().deepCopy();
                Integer quantity = quantities.get(str(item, "item_name"));
                if (quantity == null) {
                    continue;
                }
                double specificationPrice = 0;
                for (JsonElement specification : item.getAsJsonArray("specifications")) {
                    double groupPrice = 0;
                    for (JsonElement choice : specification.getAsJsonObject().getAsJsonArray("list")) {
                        groupPrice += num(choice.getAsJsonObject(), "price");
                    }
                    specification.getAsJsonObject().addProperty("price", round2(groupPrice));
                    specificationPrice += groupPrice;
                }
                double itemTotal = round2((num(item, "item_price") + specificationPrice) * quantity);
                item.addProperty("quantity", quantity);
                item.addProperty("total_specification_price", round2(specificationPrice));
                item.addProperty("total_item_and_specification_price", itemTotal);
                items.add(item);
                orderPrice += itemTotal;
                totalItems += quantity;
                found++;
            }
            if (items.size() > 0) {
                JsonObject ordered = new JsonObject();
                ordered.addProperty("product_name", str(product.getAsJsonObject(), "product_name"));
                ordered.add("items", items);
                details.add(ordered);
            }
        }
        if (found == 0 || found != quantities.size()) {
            throw new IllegalArgumentException("unknown item for this store");
        }
        request.add("order_details", details);
        request.addProperty("total_order_price", round2(orderPrice));
        request.addProperty("total_item", totalItems);
    }

    /** The store, the customer or the admin cancels an order that is not delivered yet. */
    public static synchronized void cancelOrder(String requestId) {
        JsonObject request = state.requests.get(requestId);
        int status = (int) num(request, "delivery_status");
        if (status == DELIVERED || status == CANCELLED) {
            throw new IllegalStateException("order already finished");
        }
        for (JsonObject provider : state.providers.values()) {
            if (offered(provider).contains(request)) {
                push(provider, "STORE_CANCELED_REQUEST");
            }
        }
        request.addProperty("delivery_status", CANCELLED);
        request.addProperty("cancelled_at", state.now());
        if (!str(request, "provider_id").isEmpty()) {
            state.event(str(request, "provider_id"), "cancelled");
            push(state.providers.get(str(request, "provider_id")), "STORE_CANCELED_REQUEST");
        }
    }

    /** The admin approves or declines a courier; a declined courier goes offline. */
    public static synchronized void approveProvider(String providerId, boolean approved) {
        JsonObject provider = state.providers.get(providerId);
        provider.addProperty("is_approved", approved);
        if (!approved) {
            setOnline(provider, false, false);
        }
        push(provider, approved ? "ACTION_ADMIN_APPROVED" : "ACTION_ADMIN_DECLINE");
    }

    /** The admin approves a vehicle as one of the seed's vehicle types. */
    public static synchronized void approveVehicle(String vehicleId, String vehicleTypeId) {
        JsonObject vehicle = state.vehicles.get(vehicleId);
        if (vehicle == null || !state.vehicleTypes.containsKey(vehicleTypeId)) {
            throw new IllegalArgumentException("unknown vehicle or vehicle type");
        }
        vehicle.addProperty("is_approved", true);
        vehicle.addProperty("admin_vehicle_id", vehicleTypeId);
    }

    /** The admin changes one of the settings the app fetches at its start (a key of the seed's settings). */
    public static synchronized void changeSetting(String key, Object value) {
        if (!state.settings.has(key)) {
            throw new IllegalArgumentException("unknown setting " + key);
        }
        state.settings.add(key, GSON.toJsonTree(value));
    }

    /** Billing answers unpaid until a test sets it to pay. */
    public static synchronized void setBillingPays(boolean pays) {
        state.billingPays = pays;
    }

    /** Takes the data messages pushed to this device token, oldest first, as FCM would deliver them. */
    public static synchronized List<Map<String, String>> takePushes(String deviceToken) {
        List<Map<String, String>> taken = new ArrayList<>();
        for (Iterator<StubState.Push> it = state.outbox.iterator(); it.hasNext(); ) {
            StubState.Push push = it.next();
            if (push.to().equals(deviceToken)) {
                taken.add(push.data());
                it.remove();
            }
        }
        return taken;
    }

    /** Pushes a data message naming the app's broadcast to the provider's device, when it has sent a token. */
    private static void push(JsonObject provider, String type, String... extras) {
        if (str(provider, "device_token").isEmpty()) {
            return;
        }
        Map<String, String> data = new HashMap<>();
        data.put("type", type);
        for (int i = 0; i < extras.length; i += 2) {
            data.put(extras[i], extras[i + 1]);
        }
        state.outbox.add(new StubState.Push(str(provider, "device_token"), data));
    }

    /** The id of the provider with this email or phone, or null. */
    public static synchronized String providerId(String emailOrPhone) {
        JsonObject provider = findByLogin(emailOrPhone);
        return provider == null ? null : str(provider, "_id");
    }

    public static synchronized List<String> vehicleIds(String providerId) {
        List<String> ids = new ArrayList<>();
        for (JsonObject vehicle : vehiclesOf(providerId)) {
            ids.add(str(vehicle, "_id"));
        }
        return ids;
    }

    // ---- HTTP ----------------------------------------------------------------------------------------

    private static void serve(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] body = exchange.getRequestBody().readAllBytes();
            if (path.startsWith("uploads/")) {
                byte[] image;
                synchronized (StubServer.class) {
                    image = state.images.get(path);
                }
                send(exchange, image == null ? 404 : 200, path.endsWith(".png") ? "image/png" : "image/jpeg",
                        image == null ? new byte[0] : image);
                return;
            }
            if (path.startsWith("pages/")) {
                String page;
                synchronized (StubServer.class) {
                    page = str(state.pages, path);
                }
                send(exchange, page.isEmpty() ? 404 : 200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
                return;
            }
            Handler handler = ROUTES.get(path);
            JsonObject out;
            if (handler == null) {
                out = failure(404, "No such call: " + path);
            } else {
                JsonObject in = new JsonObject();
                Upload upload = null;
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                if (type != null && type.startsWith("multipart/")) {
                    upload = parseMultipart(body, type.replaceFirst(".*boundary=\"?([^\";]+)\"?.*", "$1"), in);
                } else if (body.length > 0) {
                    in = new JsonParser().parse(new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
                }
                synchronized (StubServer.class) {
                    try {
                        out = handler.handle(in, upload);
                    } catch (Fail fail) {
                        out = failure(fail.code, fail.getMessage());
                    }
                }
            }
            send(exchange, 200, "application/json; charset=utf-8", GSON.toJson(out).getBytes(StandardCharsets.UTF_8));
        } catch (RuntimeException e) {
            e.printStackTrace();
            send(exchange, 500, "application/json; charset=utf-8",
                    GSON.toJson(failure(500, String.valueOf(e))).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange exchange, int code, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** Puts the text parts of a multipart/form-data body into fields and returns the file part, if any. */
    private static Upload parseMultipart(byte[] body, String boundary, JsonObject fields) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headerEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        Upload upload = null;
        int position = indexOf(body, delimiter, 0);
        while (position >= 0) {
            int start = position + delimiter.length + 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                break;
            }
            int contentStart = indexOf(body, headerEnd, start) + headerEnd.length;
            String headers = new String(body, start, contentStart - start, StandardCharsets.UTF_8);
            byte[] content = Arrays.copyOfRange(body, contentStart, next - 2);
            String name = attribute(headers, "name"), fileName = attribute(headers, "filename");
            if (fileName != null) {
                if (content.length > 0) {
                    upload = new Upload(fileName, content);
                }
            } else if (name != null) {
                fields.addProperty(name, new String(content, StandardCharsets.UTF_8));
            }
            position = next;
        }
        return upload;
    }

    private static String attribute(String headers, String key) {
        Matcher matcher = Pattern.compile("[; ]" + key + "=\"([^\"]*)\"").matcher(headers);
        return matcher.find() ? matcher.group(1) : null;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static JsonObject ok() {
        JsonObject out = new JsonObject();
        out.addProperty("success", true);
        return out;
    }

    private static JsonObject failure(int code, String message) {
        JsonObject out = new JsonObject();
        out.addProperty("success", false);
        out.addProperty("error_code", code);
        out.addProperty("message", message);
        return out;
    }

    private static Fail bad(String message) {
        return new Fail(E_BAD_INPUT, message);
    }

    // ---- accounts ------------------------------------------------------------------------------------

    /** The provider named by idKey, when the request's server_token is its current one. */
    private static JsonObject auth(JsonObject in, String idKey) throws Fail {
        JsonObject provider = state.providers.get(str(in, idKey));
        String token = str(in, "server_token");
        if (provider == null || token.isEmpty() || !token.equals(str(provider, "server_token"))) {
            throw new Fail(E_TOKEN, "Your session has ended, please log in again");
        }
        return provider;
    }

    /** For calls that carry no token: the password, or for social accounts the social id. */
    private static JsonObject checkSecret(JsonObject in, String idKey) throws Fail {
        JsonObject provider = state.providers.get(str(in, idKey));
        if (provider == null) {
            throw new Fail(E_NOT_FOUND, "Unknown account");
        }
        String socialId = str(in, "social_id");
        boolean valid = socialId.isEmpty() ? !str(in, "password").isEmpty() && str(in, "password").equals(str(provider, "password"))
                : provider.getAsJsonArray("social_ids").toString().contains("\"" + socialId + "\"");
        if (!valid) {
            throw new Fail(E_WRONG_PASSWORD, "Wrong password");
        }
        return provider;
    }

    private static JsonObject findByLogin(String emailOrPhone) {
        String value = emailOrPhone == null ? "" : emailOrPhone.trim();
        for (JsonObject provider : state.providers.values()) {
            if (!value.isEmpty() && (value.equalsIgnoreCase(str(provider, "email")) || value.equals(str(provider, "phone")))) {
                return provider;
            }
        }
        return null;
    }

    private static JsonObject findBySocialId(String socialId) {
        for (JsonObject provider : state.providers.values()) {
            if (!socialId.isEmpty() && provider.getAsJsonArray("social_ids").toString().contains("\"" + socialId + "\"")) {
                return provider;
            }
        }
        return null;
    }

    /** Fails when another provider already has the email or the phone. */
    private static void checkUnique(String ownId, String email, String phone) throws Fail {
        for (JsonObject provider : state.providers.values()) {
            if (str(provider, "_id").equals(ownId)) {
                continue;
            }
            if (!email.isEmpty() && email.equalsIgnoreCase(str(provider, "email"))) {
                throw new Fail(E_EMAIL_TAKEN, "This email is already registered");
            }
            if (!phone.isEmpty() && phone.equals(str(provider, "phone"))) {
                throw new Fail(E_PHONE_TAKEN, "This phone number is already registered");
            }
        }
    }

    private static JsonObject referrer(String code, String countryId) throws Fail {
        if (bool(state.countries.get(countryId), "is_referral_provider")) {
            for (JsonObject provider : state.providers.values()) {
                if (code.equalsIgnoreCase(str(provider, "referral_code")) && countryId.equals(str(provider, "country_id"))) {
                    return provider;
                }
            }
        }
        throw new Fail(E_BAD_REFERRAL, "Invalid referral code");
    }

    private static List<JsonObject> vehiclesOf(String providerId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject vehicle : state.vehicles.values()) {
            if (str(vehicle, "provider_id").equals(providerId)) {
                list.add(vehicle);
            }
        }
        return list;
    }

    /** The answer of login, register and profile update. */
    private static JsonObject providerData(JsonObject provider) {
        JsonObject out = ok();
        JsonObject view = provider.deepCopy();
        view.remove("password");
        out.add("provider", view);
        JsonObject country = state.countries.get(str(provider, "country_id"));
        out.addProperty("max_phone_number_length", (int) num(country, "max_phone_number_length"));
        out.addProperty("min_phone_number_length", (int) num(country, "min_phone_number_length"));
        boolean vehicleDocuments = false;
        for (JsonObject vehicle : vehiclesOf(str(provider, "_id"))) {
            vehicleDocuments |= bool(vehicle, "is_document_uploaded");
        }
        out.addProperty("is_vehicle_document_uploaded", vehicleDocuments);
        JsonObject vehicle = state.vehicles.get(str(provider, "selected_vehicle_id"));
        JsonObject vehicleType = vehicle == null ? null : state.vehicleTypes.get(str(vehicle, "admin_vehicle_id"));
        if (vehicleType != null) {
            out.add("vehicle_detail", vehicleType);
        }
        return out;
    }

    private static JsonObject login(JsonObject in, Upload image) throws Fail {
        JsonObject provider;
        if ("social".equals(str(in, "login_by"))) {
            provider = findBySocialId(str(in, "social_id"));
        } else {
            provider = findByLogin(str(in, "email"));
            if (provider != null && (str(in, "password").isEmpty() || !str(in, "password").equals(str(provider, "password")))) {
                throw new Fail(E_WRONG_PASSWORD, "Wrong password");
            }
        }
        if (provider == null) {
            throw new Fail(E_NOT_REGISTERED, "Not registered");
        }
        provider.addProperty("server_token", state.newToken());
        provider.addProperty("device_token", str(in, "device_token"));
        provider.addProperty("app_version", str(in, "app_version"));
        return providerData(provider);
    }

    private static JsonObject forgotPassword(JsonObject in, Upload image) throws Fail {
        JsonObject provider = findByLogin(str(in, "email"));
        if (provider == null || str(provider, "email").isEmpty()) {
            throw new Fail(E_NOT_REGISTERED, "Not registered");
        }
        String password = state.randomCode("abcdefghjkmnpqrstuvwxyz23456789", 8);
        provider.addProperty("password", password);
        System.out.println("[stand-in server] mail to " + str(provider, "email") + ": your new password is " + password);
        JsonObject out = ok();
        out.addProperty("message", "A new password was sent to your email");
        return out;
    }

    private static JsonObject register(JsonObject in, Upload image) throws Fail {
        String email = str(in, "email").trim(), phone = str(in, "phone").trim(), socialId = str(in, "social_id").trim();
        boolean social = "social".equals(str(in, "login_by"));
        if (str(in, "first_name").trim().isEmpty() || phone.isEmpty()
                || (social ? socialId.isEmpty() : email.isEmpty() || str(in, "password").isEmpty())) {
            throw bad("Please fill in the required fields");
        }
        checkUnique(null, email, phone);
        if (findBySocialId(socialId) != null) {
            throw new Fail(E_SOCIAL_TAKEN, "This account is already registered");
        }
        JsonObject city = state.cities.get(str(in, "city_id"));
        if (city == null) {
            throw bad("Please select a city");
        }
        String countryId = str(city, "country_id");
        JsonObject country = state.countries.get(countryId);
        JsonObject referrer = str(in, "referral_code").trim().isEmpty() ? null : referrer(str(in, "referral_code").trim(), countryId);

        JsonObject provider = new JsonObject();
        String id = state.newId();
        provider.addProperty("_id", id);
        provider.addProperty("unique_id", state.newUniqueId());
        for (String key : new String[]{"first_name", "last_name", "address", "zipcode", "country_phone_code", "password",
                "login_by", "device_token", "device_type", "app_version"}) {
            provider.addProperty(key, str(in, key));
        }
        provider.addProperty("email", email);
        provider.addProperty("phone", phone);
        provider.addProperty("city_id", str(city, "_id"));
        provider.addProperty("country_id", countryId);
        provider.addProperty("is_phone_number_verified", bool(in, "is_phone_number_verified"));
        provider.addProperty("is_email_verified", bool(in, "is_email_verified"));
        JsonArray socialIds = new JsonArray();
        if (!socialId.isEmpty()) {
            socialIds.add(socialId);
        }
        provider.add("social_ids", socialIds);
        provider.addProperty("image_url", image == null ? "" : state.saveImage("provider_profiles", image));
        provider.addProperty("is_online", false);
        provider.addProperty("is_active_for_job", false);
        provider.addProperty("is_approved", false);
        String referralCode;
        do {
            referralCode = state.randomCode("ABCDEFGHJKLMNPQRSTUVWXYZ23456789", 6);
        } while (isReferralCodeTaken(referralCode));
        provider.addProperty("referral_code", referralCode);
        provider.addProperty("wallet", 0.0);
        provider.addProperty("wallet_currency_code", str(country, "currency_code"));
        provider.addProperty("selected_vehicle_id", "");
        provider.addProperty("server_token", state.newToken());
        state.providers.put(id, provider);
        state.addDocuments(id, 8);
        provider.addProperty("is_document_uploaded", state.documentsDone(id));
        if (referrer != null) {
            state.credit(referrer, num(country, "referral_bonus_to_provider"), 3);
            state.credit(provider, num(country, "referral_bonus_to_provider_friend"), 3);
        }
        JsonObject out = providerData(provider);
        out.addProperty("message", "Registered");
        return out;
    }

    private static boolean isReferralCodeTaken(String code) {
        for (JsonObject provider : state.providers.values()) {
            if (code.equals(str(provider, "referral_code"))) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject updateProfile(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "provider_id");
        if ("social".equals(str(provider, "login_by"))) {
            checkSecret(in, "provider_id");
        } else {
            if (!str(in, "old_password").equals(str(provider, "password"))) {
                throw new Fail(E_WRONG_PASSWORD, "Wrong password");
            }
            if (!str(in, "new_password").isEmpty()) {
                provider.addProperty("password", str(in, "new_password"));
            }
        }
        String email = str(in, "email").trim(), phone = str(in, "phone").trim();
        checkUnique(str(provider, "_id"), email, phone);
        for (String key : new String[]{"first_name", "last_name", "address", "zipcode"}) {
            provider.addProperty(key, str(in, key));
        }
        provider.addProperty("email", email);
        provider.addProperty("phone", phone);
        provider.addProperty("is_phone_number_verified", bool(in, "is_phone_number_verified"));
        provider.addProperty("is_email_verified", bool(in, "is_email_verified"));
        if (image != null) {
            provider.addProperty("image_url", state.saveImage("provider_profiles", image));
        }
        JsonObject out = providerData(provider);
        out.addProperty("message", "Profile updated");
        return out;
    }

    /** Makes the codes; a real server would mail and text them, the app compares them itself. */
    private static JsonObject otp(JsonObject in, Upload image) throws Fail {
        String email = str(in, "email").trim(), phone = str(in, "phone").trim();
        checkUnique(str(in, "id"), email, phone);
        JsonObject out = ok();
        if (!email.isEmpty()) {
            out.addProperty("otp_for_email", state.randomCode("0123456789", 6));
        }
        if (!phone.isEmpty()) {
            out.addProperty("otp_for_sms", state.randomCode("0123456789", 6));
        }
        System.out.println("[stand-in server] codes sent: " + out);
        return out;
    }

    private static JsonObject logOut(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "provider_id");
        setOnline(provider, false, false);
        provider.addProperty("server_token", "");
        return ok();
    }

    private static JsonObject settings(JsonObject in, Upload image) {
        JsonObject out = state.settings.deepCopy();
        out.addProperty("success", true);
        out.addProperty("image_base_url", baseUrl());
        for (String key : new String[]{"terms_and_condition_url", "privacy_policy_url"}) {
            // The seed's pages are on this server; an address the admin sets elsewhere stays as it is.
            out.addProperty(key, URI.create(baseUrl()).resolve(str(out, key)).toString());
        }
        return out;
    }

    private static JsonObject countries(JsonObject in, Upload image) {
        JsonObject out = ok();
        out.add("countries", array(new ArrayList<>(state.countries.values())));
        return out;
    }

    private static JsonObject cities(JsonObject in, Upload image) throws Fail {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject city : state.cities.values()) {
            if (str(city, "country_id").equals(str(in, "country_id"))) {
                list.add(city);
            }
        }
        if (list.isEmpty()) {
            throw new Fail(E_NOT_FOUND, "No city in this country");
        }
        JsonObject out = ok();
        out.add("cities", array(list));
        return out;
    }

    private static JsonObject checkReferral(JsonObject in, Upload image) throws Fail {
        referrer(str(in, "referral_code").trim(), str(in, "country_id"));
        return ok();
    }

    // ---- going online and taking orders ---------------------------------------------------------------

    private static void setOnline(JsonObject provider, boolean online, boolean active) {
        provider.addProperty("is_online", online);
        provider.addProperty("is_active_for_job", active);
        state.setFlag(str(provider, "_id") + "|online", online);
        state.setFlag(str(provider, "_id") + "|active", active);
    }

    private static JsonObject changeStatus(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "provider_id");
        boolean online = bool(in, "is_online"), active = online && bool(in, "is_active_for_job");
        if (online && !bool(provider, "is_approved")) {
            throw new Fail(E_NOT_APPROVED, "Your account is not approved yet");
        }
        setOnline(provider, online, active);
        JsonObject out = ok();
        out.addProperty("is_online", online);
        out.addProperty("is_active_for_job", active);
        return out;
    }

    /** Orders waiting in the provider's city that it has not turned down, while it is online for jobs. */
    private static List<JsonObject> offered(JsonObject provider) {
        List<JsonObject> list = new ArrayList<>();
        if (bool(provider, "is_online") && bool(provider, "is_active_for_job") && bool(provider, "is_approved")) {
            for (JsonObject request : state.requests.values()) {
                if (num(request, "delivery_status") == WAITING && str(request, "city_id").equals(str(provider, "city_id"))
                        && !request.getAsJsonObject("rejected_by").has(str(provider, "_id"))) {
                    list.add(request);
                }
            }
        }
        return list;
    }

    private static JsonObject requestCount(JsonObject in, Upload image) throws Fail {
        JsonObject out = ok();
        out.addProperty("request_count", offered(auth(in, "provider_id")).size());
        return out;
    }

    private static JsonObject updateLocation(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "provider_id");
        provider.addProperty("latitude", num(in, "latitude"));
        provider.addProperty("longitude", num(in, "longitude"));
        provider.addProperty("bearing", num(in, "bearing"));
        provider.addProperty("location_updated_at", iso(state.now()));
        return ok();
    }

    /** A one-address list (pickup or destination) for a store or a customer. */
    private static JsonArray addresses(JsonObject place) {
        JsonObject address = new JsonObject();
        address.addProperty("address", str(place, "address"));
        JsonArray location = new JsonArray();
        location.add(num(place, "latitude"));
        location.add(num(place, "longitude"));
        address.add("location", location);
        JsonArray list = new JsonArray();
        list.add(address);
        return list;
    }

    /** A request in the shape of AvailableOrder: its id and a one-order list. */
    private static JsonObject availableOrder(JsonObject request) {
        JsonObject store = state.stores.get(str(request, "store_id")), customer = state.customers.get(str(request, "user_id"));
        JsonObject order = new JsonObject();
        order.addProperty("delivery_status", (int) num(request, "delivery_status"));
        order.addProperty("estimated_time_for_ready_order", str(request, "estimated_time_for_ready_order"));
        order.addProperty("order_unique_id", (int) num(request, "unique_id"));
        order.addProperty("created_at", iso((long) num(request, "created_at")));
        order.addProperty("store_name", str(store, "name"));
        order.addProperty("store_image", str(store, "image_url"));
        order.add("pickup_addresses", addresses(store));
        order.add("destination_addresses", addresses(customer));
        order.addProperty("user_first_name", str(customer, "first_name"));
        order.addProperty("user_last_name", str(customer, "last_name"));
        order.addProperty("user_image", str(customer, "image_url"));
        order.addProperty("currency", str(request, "currency"));
        order.addProperty("total_order_price", num(request, "total_order_price"));
        JsonObject available = new JsonObject();
        available.addProperty("_id", str(request, "_id"));
        JsonArray orders = new JsonArray();
        orders.add(order);
        available.add("order_list", orders);
        return available;
    }

    private static JsonObject newRequests(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "provider_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject request : offered(provider)) {
            if (!request.getAsJsonObject("shown_to").has(str(provider, "_id"))) {
                request.getAsJsonObject("shown_to").addProperty(str(provider, "_id"), state.now());
                state.event(str(provider, "_id"), "received");
            }
            list.add(availableOrder(request));
        }
        JsonObject out = ok();
        out.add("available_order", array(list));
        return out;
    }

    private static JsonObject activeRequests(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "provider_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject request : state.requests.values()) {
            int status = (int) num(request, "delivery_status");
            if (str(request, "provider_id").equals(str(provider, "_id")) && (status >= ACCEPTED && status < DELIVERED
                    || status == DELIVERED && !bool(request, "is_provider_show_invoice"))) {
                list.add(availableOrder(request));
            }
        }
        JsonObject out = ok();
        out.add("available_order", array(list));
        return out;
    }

    private static JsonObject request(JsonObject in) throws Fail {
        JsonObject request = state.requests.get(str(in, "request_id"));
        if (request == null) {
            throw new Fail(E_NOT_FOUND, "Unknown order");
        }
        return request;
    }

    /** A request this provider has taken. */
    private static JsonObject ownRequest(JsonObject in, JsonObject provider) throws Fail {
        JsonObject request = request(in);
        if (!str(request, "provider_id").equals(str(provider, "_id"))) {
            throw new Fail(E_NOT_FOUND, "This order is not yours");
        }
        return request;
    }

    private static JsonObject changeRequestStatus(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "provider_id");
        JsonObject request = request(in);
        int current = (int) num(request, "delivery_status"), status = (int) num(in, "delivery_status");
        if (status == ACCEPTED) {
            if (!offered(provider).contains(request)) {
                throw new Fail(E_WRONG_STATUS, "This order is no longer available");
            }
            request.addProperty("provider_id", str(provider, "_id"));
            request.addProperty("accepted_at", state.now());
            state.event(str(provider, "_id"), "accepted");
        } else {
            ownRequest(in, provider);
            int step = Arrays.binarySearch(STEPS, current);
            if (step < 0 || step + 1 >= STEPS.length || STEPS[step + 1] != status) {
                throw new Fail(E_WRONG_STATUS, "The order cannot move to this step now");
            }
            if (status == DELIVERED) {
                complete(request, provider);
            }
        }
        request.addProperty("delivery_status", status);
        JsonObject out = ok();
        out.addProperty("delivery_status", status);
        return out;
    }

    private static JsonObject rejectRequest(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "provider_id");
        JsonObject request = request(in);
        String id = str(provider, "_id");
        int status = (int) num(request, "delivery_status");
        if (status == WAITING && offered(provider).contains(request)
                || id.equals(str(request, "provider_id")) && status >= ACCEPTED && status < 17) {
            request.getAsJsonObject("rejected_by").addProperty(id, state.now());
            request.remove("provider_id");
            request.addProperty("delivery_status", WAITING);
            state.event(id, "rejected");
            return ok();
        }
        throw new Fail(E_WRONG_STATUS, "This order cannot be turned down now");
    }

    /** Works out what the delivery costs, how the customer paid and what the courier earns. */
    private static void complete(JsonObject request, JsonObject provider) {
        JsonObject city = state.cities.get(str(request, "city_id"));
        JsonObject country = state.countries.get(str(city, "country_id"));
        JsonObject store = state.stores.get(str(request, "store_id")), customer = state.customers.get(str(request, "user_id"));
        boolean mile = bool(country, "is_distance_unit_mile"), cash = bool(request, "is_payment_mode_cash");
        double distance = distanceKm(store, customer) * (mile ? 0.621371 : 1);
        long now = state.now();
        double minutes = (now - (long) num(request, "accepted_at")) / 60000.0;
        double basePrice = num(city, "base_price"), surge = num(city, "surge_charges");
        double distancePrice = round2(Math.max(0, distance - num(city, "base_price_distance")) * num(city, "price_per_unit_distance"));
        double timePrice = round2(minutes * num(city, "price_per_unit_time"));
        double servicePrice = round2(basePrice + distancePrice + timePrice);
        double taxPrice = round2(servicePrice * num(city, "service_tax") / 100);
        double surgePrice = surge > 1 ? round2(servicePrice * (surge - 1)) : 0;
        double deliveryPrice = round2(servicePrice + taxPrice + surgePrice);
        double orderPrice = num(request, "total_order_price");
        double total = round2(deliveryPrice + orderPrice);
        double walletPayment = round2(Math.min(Math.max(0, num(customer, "wallet")), total));
        customer.addProperty("wallet", round2(num(customer, "wallet") - walletPayment));
        double rest = round2(total - walletPayment);
        double income = round2(servicePrice * (100 - num(city, "admin_profit_percent_on_delivery")) / 100);
        double paidOrder = cash ? orderPrice : 0, cashPayment = cash ? rest : 0;
        double payToProvider = round2(income + paidOrder - cashPayment);

        JsonObject payment = new JsonObject();
        payment.addProperty("order_unique_id", (int) num(request, "unique_id"));
        payment.addProperty("is_distance_unit_mile", mile);
        payment.addProperty("is_payment_mode_cash", cash);
        payment.addProperty("total_distance", round2(distance));
        payment.addProperty("total_time", round2(minutes));
        payment.addProperty("base_price", basePrice);
        payment.addProperty("base_price_distance", num(city, "base_price_distance"));
        payment.addProperty("total_base_price", basePrice);
        payment.addProperty("price_per_unit_distance", num(city, "price_per_unit_distance"));
        payment.addProperty("distance_price", distancePrice);
        payment.addProperty("price_per_unit_time", num(city, "price_per_unit_time"));
        payment.addProperty("total_time_price", timePrice);
        payment.addProperty("total_service_price", servicePrice);
        payment.addProperty("service_tax", num(city, "service_tax"));
        payment.addProperty("total_admin_tax_price", taxPrice);
        payment.addProperty("surge_charges", surge);
        payment.addProperty("total_surge_price", surgePrice);
        payment.addProperty("total_delivery_price", deliveryPrice);
        payment.addProperty("total_order_price", orderPrice);
        payment.addProperty("total_item", (int) num(request, "total_item"));
        payment.addProperty("total", total);
        payment.addProperty("wallet_payment", walletPayment);
        payment.addProperty("cash_payment", cashPayment);
        payment.addProperty("card_payment", cash ? 0 : rest);
        payment.addProperty("promo_payment", 0.0);
        payment.addProperty("total_provider_income", income);
        payment.addProperty("provider_paid_order_payment", paidOrder);
        payment.addProperty("provider_have_cash_payment", cashPayment);
        payment.addProperty("pay_to_provider", payToProvider);
        request.add("order_payment", payment);
        request.addProperty("payment", rest == 0 ? "Wallet" : cash ? "Cash" : "Card");
        request.addProperty("delivered_at", now);
        state.credit(provider, payToProvider, payToProvider >= 0 ? 6 : 4);
        state.event(str(provider, "_id"), "completed");
    }

    private static double distanceKm(JsonObject from, JsonObject to) {
        double lat1 = Math.toRadians(num(from, "latitude")), lat2 = Math.toRadians(num(to, "latitude"));
        double dLat = lat2 - lat1, dLng = Math.toRadians(num(to, "longitude") - num(from, "longitude"));
        double a = Math.pow(Math.sin(dLat / 2), 2) + Math.cos(lat1) * Math.cos(lat2) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    private static JsonObject delivered(JsonObject in) throws Fail {
        JsonObject request = ownRequest(in, auth(in, "provider_id"));
        if (num(request, "delivery_status") != DELIVERED) {
            throw new Fail(E_WRONG_STATUS, "The order is not delivered yet");
        }
        return request;
    }

    private static JsonObject invoice(JsonObject in, Upload image) throws Fail {
        JsonObject request = delivered(in);
        JsonObject out = ok();
        out.addProperty("payment", str(request, "payment"));
        out.addProperty("currency", str(request, "currency"));
        out.add("order_payment", request.get("order_payment"));
        return out;
    }

    private static JsonObject showInvoice(JsonObject in, Upload image) throws Fail {
        delivered(in).addProperty("is_provider_show_invoice", bool(in, "is_provider_show_invoice"));
        return ok();
    }

    private static JsonObject rate(JsonObject in, String whom) throws Fail {
        JsonObject request = delivered(in);
        double rating = num(in, "provider_rating_to_" + whom);
        if (rating < 1 || rating > 5) {
            throw bad("Please give a rating");
        }
        request.addProperty("provider_rating_to_" + whom, rating);
        request.addProperty("provider_review_to_" + whom, str(in, "provider_review_to_" + whom));
        JsonObject out = ok();
        out.addProperty("message", "Thank you for your rating");
        return out;
    }

    // ---- history and earnings --------------------------------------------------------------------------

    private static JsonObject orderHistory(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "provider_id");
        LocalDate from = StubState.parseDay(str(in, "start_date")), to = StubState.parseDay(str(in, "end_date"));
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject request : state.requests.values()) {
            int status = (int) num(request, "delivery_status");
            if (!str(request, "provider_id").equals(str(provider, "_id")) || status != DELIVERED && status != CANCELLED) {
                continue;
            }
            long at = (long) num(request, status == DELIVERED ? "delivered_at" : "cancelled_at");
            LocalDate day = StubState.day(at);
            if (from != null && day.isBefore(from) || to != null && day.isAfter(to)) {
                continue;
            }
            JsonObject payment = request.getAsJsonObject("order_payment");
            JsonObject store = state.stores.get(str(request, "store_id"));
            JsonObject storeDetail = new JsonObject();
            storeDetail.addProperty("name", str(store, "name"));
            storeDetail.addProperty("image_url", str(store, "image_url"));
            JsonObject item = new JsonObject();
            item.addProperty("_id", str(request, "_id"));
            item.addProperty("unique_id", (int) num(request, "unique_id"));
            item.addProperty("completed_at", iso(at));
            item.addProperty("currency", str(request, "currency"));
            item.addProperty("total", num(payment, "total"));
            item.addProperty("provider_profit", num(payment, "total_provider_income"));
            item.addProperty("delivery_status", status);
            item.add("store_detail", storeDetail);
            list.add(item);
        }
        JsonObject out = ok();
        out.add("order_list", array(list));
        return out;
    }

    /** One finished or cancelled order of this provider (order_id), with its store, customer and payment. */
    private static JsonObject orderDetail(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "provider_id");
        JsonObject request = state.requests.get(str(in, "order_id"));
        if (request == null || !str(request, "provider_id").equals(str(provider, "_id"))) {
            throw new Fail(E_NOT_FOUND, "Unknown order");
        }
        JsonObject store = state.stores.get(str(request, "store_id")), customer = state.customers.get(str(request, "user_id"));
        JsonObject storeDetail = new JsonObject(), userDetail = new JsonObject();
        storeDetail.addProperty("name", str(store, "name"));
        storeDetail.addProperty("image_url", str(store, "image_url"));
        userDetail.addProperty("user_first_name", str(customer, "first_name"));
        userDetail.addProperty("user_last_name", str(customer, "last_name"));
        userDetail.addProperty("user_image", str(customer, "image_url"));
        JsonObject out = ok();
        out.addProperty("currency", str(request, "currency"));
        out.addProperty("unique_id", (int) num(request, "unique_id"));
        out.addProperty("delivery_status", (int) num(request, "delivery_status"));
        out.add("store_detail", storeDetail);
        out.add("user_detail", userDetail);
        out.add("order_details", request.get("order_details"));
        out.add("order_payment", request.has("order_payment") ? request.get("order_payment") : new JsonObject());
        return out;
    }

    private static JsonObject dailyEarning(JsonObject in, Upload image) throws Fail {
        LocalDate day = StubState.parseDay(str(in, "start_date"));
        return earnings(auth(in, "provider_id"), day == null ? LocalDate.now(StubState.ZONE) : day, 1);
    }

    private static JsonObject weeklyEarning(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "provider_id");
        LocalDate from = StubState.parseDay(str(in, "start_date"));
        if (from == null) {
            throw bad("Please choose a week");
        }
        return earnings(provider, from, 7);
    }

    /** Totals, the per-order payments and the analytics of the given days, from the orders of those days. */
    private static JsonObject earnings(JsonObject provider, LocalDate from, int days) {
        String id = str(provider, "_id");
        long start = StubState.dayStart(from), end = StubState.dayStart(from.plusDays(days));
        String[] keys = {"total_service_price", "total_after_tax_price", "total_delivery_price", "total_admin_profit_on_delivery",
                "total_provider_profit", "provider_paid_order_payment", "provider_have_cash_payment",
                "total_provider_have_cash_payment_on_hand", "total_wallet_income_set_in_cash_order",
                "total_wallet_income_set_in_other_order", "total_earning", "total_wallet_income_set", "total_paid", "pay_to_provider"};
        double[] sums = new double[keys.length];
        double[] perDay = new double[days];
        List<JsonObject> payments = new ArrayList<>();
        for (JsonObject request : state.requests.values()) {
            long at = (long) num(request, "delivered_at");
            if (!id.equals(str(request, "provider_id")) || num(request, "delivery_status") != DELIVERED || at < start || at >= end) {
                continue;
            }
            JsonObject payment = request.getAsJsonObject("order_payment");
            payments.add(payment);
            double income = num(payment, "total_provider_income"), pay = num(payment, "pay_to_provider");
            boolean cash = bool(payment, "is_payment_mode_cash");
            double[] values = {num(payment, "total_service_price"), num(payment, "total_admin_tax_price"), num(payment, "total_delivery_price"),
                    num(payment, "total_delivery_price") - income, income, num(payment, "provider_paid_order_payment"),
                    num(payment, "provider_have_cash_payment"), num(payment, "provider_have_cash_payment") - num(payment, "provider_paid_order_payment"),
                    cash ? pay : 0, cash ? 0 : pay, income, pay, pay, pay};
            for (int i = 0; i < keys.length; i++) {
                sums[i] += values[i];
            }
            perDay[(int) (StubState.day(at).toEpochDay() - from.toEpochDay())] += income;
        }
        JsonObject total = new JsonObject();
        for (int i = 0; i < keys.length; i++) {
            total.addProperty(keys[i], round2(sums[i]));
        }
        JsonObject out = ok();
        out.addProperty("currency", str(state.countries.get(str(provider, "country_id")), "currency_sign"));
        out.add("order_total", total);
        out.add("order_payments", array(payments));
        out.add(days == 1 ? "provider_analytic_daily" : "provider_analytic_weekly", analytics(id, start, end));
        if (days == 7) {
            JsonObject amounts = new JsonObject(), dates = new JsonObject();
            for (int i = 0; i < 7; i++) {
                amounts.addProperty("date" + (i + 1), String.valueOf(round2(perDay[i])));
                dates.addProperty("date" + (i + 1), iso(StubState.dayStart(from.plusDays(i))));
            }
            out.add("day_of_week_order_total", amounts);
            out.add("day_of_week_date", dates);
        }
        return out;
    }

    private static JsonObject analytics(String providerId, long start, long end) {
        Map<String, Integer> counts = new HashMap<>();
        for (StubState.Event event : state.events) {
            if (event.providerId().equals(providerId) && event.time() >= start && event.time() < end) {
                counts.merge(event.kind(), 1, Integer::sum);
            }
        }
        int received = counts.getOrDefault("received", 0), accepted = counts.getOrDefault("accepted", 0);
        int rejected = counts.getOrDefault("rejected", 0), completed = counts.getOrDefault("completed", 0);
        int cancelled = counts.getOrDefault("cancelled", 0);
        JsonObject analytic = new JsonObject();
        analytic.addProperty("total_online_time", state.minutesIn(providerId + "|online", start, end));
        analytic.addProperty("total_active_job_time", state.minutesIn(providerId + "|active", start, end));
        analytic.addProperty("received", received);
        analytic.addProperty("accepted", accepted);
        analytic.addProperty("rejected", rejected);
        analytic.addProperty("not_answered", Math.max(0, received - accepted - rejected));
        analytic.addProperty("completed", completed);
        analytic.addProperty("cancelled", cancelled);
        analytic.addProperty("acception_ratio", ratio(accepted, received));
        analytic.addProperty("rejection_ratio", ratio(rejected, received));
        analytic.addProperty("completed_ratio", ratio(completed, accepted));
        analytic.addProperty("cancellation_ratio", ratio(cancelled, accepted));
        return analytic;
    }

    private static double ratio(int part, int whole) {
        return whole == 0 ? 0 : round2(part * 100.0 / whole);
    }

    // ---- vehicles and documents ------------------------------------------------------------------------

    private static JsonObject vehicleView(JsonObject vehicle) {
        JsonObject view = vehicle.deepCopy();
        JsonArray detail = new JsonArray();
        JsonObject type = state.vehicleTypes.get(str(vehicle, "admin_vehicle_id"));
        if (type != null) {
            detail.add(type);
        }
        view.add("vehicle_detail", detail);
        return view;
    }

    private static JsonObject vehicleList(JsonObject in, Upload image) throws Fail {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject vehicle : vehiclesOf(str(auth(in, "provider_id"), "_id"))) {
            list.add(vehicleView(vehicle));
        }
        JsonObject out = ok();
        out.add("vehicle_list", array(list));
        return out;
    }

    private static JsonObject selectVehicle(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "provider_id");
        JsonObject vehicle = state.vehicles.get(str(in, "vehicle_id"));
        if (vehicle == null || !str(vehicle, "provider_id").equals(str(provider, "_id"))) {
            throw new Fail(E_NOT_FOUND, "Unknown vehicle");
        }
        if (!bool(vehicle, "is_approved") || str(vehicle, "admin_vehicle_id").isEmpty()) {
            throw new Fail(E_NOT_APPROVED, "This vehicle is not approved yet");
        }
        provider.addProperty("selected_vehicle_id", str(vehicle, "_id"));
        return ok();
    }

    /** add_vehicle creates an unapproved vehicle with its documents; update_vehicle (vehicle_id) edits one. */
    private static JsonObject saveVehicle(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "provider_id");
        if (str(in, "vehicle_name").trim().isEmpty() || str(in, "vehicle_plate_no").trim().isEmpty()) {
            throw bad("Please enter the vehicle name and plate number");
        }
        JsonObject vehicle;
        if (in.has("vehicle_id")) {
            vehicle = state.vehicles.get(str(in, "vehicle_id"));
            if (vehicle == null || !str(vehicle, "provider_id").equals(str(provider, "_id"))) {
                throw new Fail(E_NOT_FOUND, "Unknown vehicle");
            }
        } else {
            vehicle = new JsonObject();
            vehicle.addProperty("_id", state.newId());
            vehicle.addProperty("provider_id", str(provider, "_id"));
            vehicle.addProperty("is_approved", false);
            vehicle.addProperty("admin_vehicle_id", "");
            state.vehicles.put(str(vehicle, "_id"), vehicle);
            state.addDocuments(str(vehicle, "_id"), 9);
            vehicle.addProperty("is_document_uploaded", state.documentsDone(str(vehicle, "_id")));
        }
        for (String key : new String[]{"vehicle_name", "vehicle_model", "vehicle_plate_no", "vehicle_color", "vehicle_passing_year"}) {
            vehicle.addProperty(key, str(in, key));
        }
        JsonObject out = ok();
        out.add("vehicle", vehicleView(vehicle));
        return out;
    }

    private static JsonObject documentList(JsonObject in, Upload image) {
        JsonObject out = ok();
        out.add("documents", array(state.documentsOf(str(in, "id"))));
        out.addProperty("is_document_uploaded", state.documentsDone(str(in, "id")));
        return out;
    }

    private static JsonObject uploadDocument(JsonObject in, Upload image) throws Fail {
        JsonObject document = state.documents.get(str(in, "document_id"));
        if (document == null || !str(document, "owner_id").equals(str(in, "id"))) {
            throw new Fail(E_NOT_FOUND, "Unknown document");
        }
        JsonObject details = document.getAsJsonObject("document_details");
        if (image == null && str(document, "image_url").isEmpty()) {
            throw bad("Please add the document's image");
        }
        if (bool(details, "is_unique_code") && str(in, "unique_code").trim().isEmpty()
                || bool(details, "is_expired_date") && str(in, "expired_date").trim().isEmpty()) {
            throw bad("Please fill in the document's number and expiry date");
        }
        if (image != null) {
            document.addProperty("image_url", state.saveImage("documents", image));
        }
        document.addProperty("unique_code", str(in, "unique_code"));
        document.addProperty("expired_date", str(in, "expired_date"));
        String ownerId = str(document, "owner_id");
        boolean done = state.documentsDone(ownerId);
        JsonObject owner = state.providers.containsKey(ownerId) ? state.providers.get(ownerId) : state.vehicles.get(ownerId);
        owner.addProperty("is_document_uploaded", done);
        JsonObject out = ok();
        out.addProperty("image_url", str(document, "image_url"));
        out.addProperty("unique_code", str(document, "unique_code"));
        out.addProperty("expired_date", str(document, "expired_date"));
        out.addProperty("is_document_uploaded", done);
        out.addProperty("message", "Document saved");
        return out;
    }

    // ---- bank accounts, withdrawals and the wallet --------------------------------------------------------

    private static List<JsonObject> ownedBy(Map<String, JsonObject> items, String holderId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject item : items.values()) {
            if (str(item, "holder_id").equals(holderId)) {
                list.add(item);
            }
        }
        return list;
    }

    private static JsonObject owned(Map<String, JsonObject> items, String id, JsonObject holder) throws Fail {
        JsonObject item = items.get(id);
        if (item == null || !str(item, "holder_id").equals(str(holder, "_id"))) {
            throw new Fail(E_NOT_FOUND, "Not found");
        }
        return item;
    }

    /** Makes one item of the holder's the selected or default one. */
    private static void choose(Map<String, JsonObject> items, String holderId, String id, String flag) {
        for (JsonObject item : ownedBy(items, holderId)) {
            item.addProperty(flag, str(item, "_id").equals(id));
        }
    }

    private static JsonObject bankList(String holderId) {
        JsonObject out = ok();
        out.add("bank_detail", array(ownedBy(state.bankDetails, holderId)));
        return out;
    }

    private static JsonObject bankDetails(JsonObject in, Upload image) throws Fail {
        return bankList(str(auth(in, "bank_holder_id"), "_id"));
    }

    private static JsonObject addBankDetail(JsonObject in, Upload image) throws Fail {
        JsonObject holder = checkSecret(in, "bank_holder_id");
        for (String key : new String[]{"bank_account_holder_name", "account_number", "routing_number"}) {
            if (str(in, key).trim().isEmpty()) {
                throw bad("Please fill in the bank details");
            }
        }
        JsonObject bank = new JsonObject();
        bank.addProperty("_id", state.newId());
        bank.addProperty("holder_id", str(holder, "_id"));
        for (String key : new String[]{"bank_account_holder_name", "account_number", "routing_number", "dob",
                "personal_id_number", "account_holder_type", "business_name"}) {
            bank.addProperty(key, str(in, key).trim());
        }
        if (!str(in, "document").isEmpty()) {
            byte[] document = java.util.Base64.getMimeDecoder().decode(str(in, "document"));
            bank.addProperty("document", state.saveImage("bank_documents", new Upload("document.jpg", document)));
        }
        bank.addProperty("is_selected", ownedBy(state.bankDetails, str(holder, "_id")).isEmpty());
        state.bankDetails.put(str(bank, "_id"), bank);
        return ok();
    }

    private static JsonObject deleteBankDetail(JsonObject in, Upload image) throws Fail {
        JsonObject holder = checkSecret(in, "bank_holder_id");
        JsonObject bank = owned(state.bankDetails, str(in, "bank_detail_id"), holder);
        state.bankDetails.remove(str(bank, "_id"));
        List<JsonObject> rest = ownedBy(state.bankDetails, str(holder, "_id"));
        if (bool(bank, "is_selected") && !rest.isEmpty()) {
            rest.get(0).addProperty("is_selected", true);
        }
        return bankList(str(holder, "_id"));
    }

    private static JsonObject selectBankDetail(JsonObject in, Upload image) throws Fail {
        JsonObject holder = auth(in, "bank_holder_id");
        JsonObject bank = owned(state.bankDetails, str(in, "bank_detail_id"), holder);
        choose(state.bankDetails, str(holder, "_id"), str(bank, "_id"), "is_selected");
        return ok();
    }

    private static JsonObject createWithdrawal(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "provider_id");
        double amount = round2(num(in, "requested_wallet_amount"));
        boolean cash = bool(in, "is_payment_mode_cash");
        double pending = 0;
        for (JsonObject request : ownedBy(state.walletRequests, str(provider, "_id"))) {
            pending += num(request, "wallet_status") < 4 ? num(request, "requested_wallet_amount") : 0;
        }
        if (amount <= 0) {
            throw bad("Please enter an amount");
        }
        if (amount + pending > num(provider, "wallet")) {
            throw new Fail(E_WALLET_LOW, "Your wallet does not hold this amount");
        }
        JsonObject request = new JsonObject();
        if (!cash) {
            JsonObject bank = in.has("bank_detail") ? in.getAsJsonObject("bank_detail") : new JsonObject();
            String bankId = str(bank, "_id").isEmpty() ? str(bank, "bank_detail_id") : str(bank, "_id");
            request.addProperty("bank_detail_id", str(owned(state.bankDetails, bankId, provider), "_id"));
        }
        request.addProperty("_id", state.newId());
        request.addProperty("unique_id", state.newUniqueId());
        request.addProperty("holder_id", str(provider, "_id"));
        request.addProperty("created_at", iso(state.now()));
        request.addProperty("wallet_status", 1);
        request.addProperty("requested_wallet_amount", amount);
        request.addProperty("approved_requested_wallet_amount", 0.0);
        request.addProperty("total_wallet_amount", num(provider, "wallet"));
        request.addProperty("after_total_wallet_amount", round2(num(provider, "wallet") - amount));
        request.addProperty("admin_currency_code", str(provider, "wallet_currency_code"));
        request.addProperty("is_payment_mode_cash", cash);
        request.addProperty("description_for_request_wallet_amount", str(in, "description_for_request_wallet_amount"));
        state.walletRequests.put(str(request, "_id"), request);
        return ok();
    }

    private static JsonObject walletRequests(JsonObject in, Upload image) throws Fail {
        JsonObject out = ok();
        out.add("wallet_request_detail", array(ownedBy(state.walletRequests, str(auth(in, "id"), "_id"))));
        return out;
    }

    /** The app sends the status under "wallet_status" and no token. */
    private static JsonObject cancelWithdrawal(JsonObject in, Upload image) throws Fail {
        JsonObject request = state.walletRequests.get(str(in, "id"));
        int status = (int) num(in, "wallet_status");
        if (request == null || status != 5 || num(request, "wallet_status") != 1) {
            throw new Fail(E_WRONG_STATUS, "This request cannot be cancelled");
        }
        request.addProperty("wallet_status", 5);
        return ok();
    }

    private static JsonObject walletHistory(JsonObject in, Upload image) throws Fail {
        String id = str(auth(in, "id"), "_id");
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject row : state.walletHistory) {
            if (str(row, "holder_id").equals(id)) {
                list.add(row);
            }
        }
        JsonObject out = ok();
        out.add("wallet_history", array(list));
        return out;
    }

    private static JsonObject paymentGateways(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "user_id");
        JsonObject city = state.cities.get(str(in, "city_id").isEmpty() ? str(provider, "city_id") : str(in, "city_id"));
        List<JsonObject> list = new ArrayList<>();
        if (city != null) {
            for (JsonElement id : city.getAsJsonArray("payment_gateway_ids")) {
                list.add(state.gateways.get(id.getAsString()));
            }
        }
        JsonObject out = ok();
        out.add("payment_gateway", array(list));
        out.addProperty("wallet", num(provider, "wallet"));
        out.addProperty("wallet_currency_code", str(provider, "wallet_currency_code"));
        return out;
    }

    /** Charges the card through the billing stand-in, which answers unpaid unless setBillingPays(true). */
    private static JsonObject addWalletAmount(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "user_id");
        owned(state.cards, str(in, "card_id"), provider);
        if (!state.gateways.containsKey(str(in, "payment_id"))) {
            throw new Fail(E_NOT_FOUND, "Unknown payment gateway");
        }
        double amount = round2(num(in, "wallet"));
        if (amount <= 0) {
            throw bad("Please enter an amount");
        }
        if (!state.billingPays) {
            throw new Fail(E_PAYMENT_DECLINED, "The payment was not completed");
        }
        state.credit(provider, amount, 2);
        JsonObject out = ok();
        out.addProperty("wallet", num(provider, "wallet"));
        out.addProperty("wallet_currency_code", str(provider, "wallet_currency_code"));
        return out;
    }

    private static JsonObject cardList(JsonObject in, Upload image) throws Fail {
        JsonObject out = ok();
        out.add("cards", array(ownedBy(state.cards, str(auth(in, "user_id"), "_id"))));
        return out;
    }

    private static JsonObject addCard(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "user_id");
        if (str(in, "payment_token").trim().isEmpty() || !str(in, "last_four").matches("\\d{4}")) {
            throw bad("The card could not be added");
        }
        JsonObject card = new JsonObject();
        card.addProperty("_id", state.newId());
        card.addProperty("holder_id", str(provider, "_id"));
        for (String key : new String[]{"payment_token", "last_four", "card_type", "payment_id"}) {
            card.addProperty(key, str(in, key));
        }
        card.addProperty("is_default", ownedBy(state.cards, str(provider, "_id")).isEmpty());
        state.cards.put(str(card, "_id"), card);
        JsonObject out = ok();
        out.add("card", card);
        return out;
    }

    private static JsonObject selectCard(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "user_id");
        JsonObject card = owned(state.cards, str(in, "card_id"), provider);
        choose(state.cards, str(provider, "_id"), str(card, "_id"), "is_default");
        JsonObject out = ok();
        out.add("card", card);
        return out;
    }

    private static JsonObject deleteCard(JsonObject in, Upload image) throws Fail {
        JsonObject provider = auth(in, "user_id");
        state.cards.remove(str(owned(state.cards, str(in, "card_id"), provider), "_id"));
        return ok();
    }
}

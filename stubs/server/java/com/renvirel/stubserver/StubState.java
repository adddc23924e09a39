// Stand-in for the app's server: the in-memory state and seed data behind StubServer.
package com.renvirel.stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Loads a JSON seed from the classpath resource, or from a file path when that resource is absent,
 * and indexes each catalog array by its "_id" into insertion-ordered maps, while providers,
 * documents, requests, wallet rows, images, events and pushes start empty and are filled by
 * callers. Ids come from counters: newId gives "5e" plus the incremented counter as 22 hex digits,
 * and newUniqueId counts up from 1001. Online and active time is kept as spans per key: setFlag
 * opens a span or closes the last open one, and minutesIn clips each span to from..to, counting an
 * open span up to now, and truncates to whole minutes. credit rounds to cents, ignores a zero
 * amount, updates the wallet and appends a ledger row with status 1 for money added and 2 for
 * money taken. The str, num and bool helpers read an absent or JSON-null field as "", 0 and false.
 */
final class StubState {
    private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC);
    static final ZoneId ZONE = ZoneId.systemDefault();

    final JsonObject settings, pages;
    final Map<String, JsonObject> countries, cities, gateways, documentTypes, vehicleTypes, stores, customers;
    final Map<String, JsonObject> providers = new LinkedHashMap<>(), vehicles = new LinkedHashMap<>(),
            documents = new LinkedHashMap<>(), requests = new LinkedHashMap<>(), bankDetails = new LinkedHashMap<>(),
            cards = new LinkedHashMap<>(), walletRequests = new LinkedHashMap<>();
    final List<JsonObject> walletHistory = new ArrayList<>();
    final Map<String, byte[]> images = new HashMap<>();
    /** What happened to a provider and when: received, accepted, rejected, completed, cancelled. */
    final List<Event> events = new ArrayList<>();
    /** The data messages the server pushed, each to a device token, until a test or run takes them. */
    final List<Push> outbox = new ArrayList<>();
    /** Spans {start, end (0 while open)} per provider id + "|online" or "|active". */
    private final Map<String, List<long[]>> spans = new HashMap<>();
    private final SecureRandom random = new SecureRandom();
    private long idCounter;
    private int uniqueCounter = 1000;
    boolean billingPays;

    record Event(String providerId, String kind, long time) {
    }

    record Push(String to, Map<String, String> data) {
    }

    StubState() throws IOException {
        JsonObject seed;
        InputStream in = StubState.class.getResourceAsStream("/stubserver-seed.json");
        if (in == null) {
            in = Files.newInputStream(Paths.get("stubs/server/resources/stubserver-seed.json"));
        }
        try (InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
            seed = new JsonParser().parse(reader).getAsJsonObject();
        }
        settings = seed.getAsJsonObject("settings");
        pages = seed.getAsJsonObject("pages");
        countries = byId(seed, "countries");
        cities = byId(seed, "cities");
        gateways = byId(seed, "payment_gateways");
        documentTypes = byId(seed, "document_types");
        vehicleTypes = byId(seed, "vehicle_types");
        stores = byId(seed, "stores");
        customers = byId(seed, "customers");
    }

    private static Map<String, JsonObject> byId(JsonObject seed, String key) {
        Map<String, JsonObject> map = new LinkedHashMap<>();
        for (JsonElement e : seed.getAsJsonArray(key)) {
            map.put(str(e.getAsJsonObject(), "_id"), e.getAsJsonObject());
        }
        return map;
    }

    String newId() {
        return String.format("5e%022x", ++idCounter);
    }

    int newUniqueId() {
        return ++uniqueCounter;
    }

    String newToken() {
        return UUID.randomUUID().toString().replace("-", "");
    }

    String randomCode(String alphabet, int length) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < length; i++) {
            code.append(alphabet.charAt(random.nextInt(alphabet.length())));
        }
        return code.toString();
    }

    long now() {
        return System.currentTimeMillis();
    }

    static String iso(long millis) {
        return ISO.format(Instant.ofEpochMilli(millis));
    }

    static long dayStart(LocalDate day) {
        return day.atStartOfDay(ZONE).toInstant().toEpochMilli();
    }

    static LocalDate day(long millis) {
        return Instant.ofEpochMilli(millis).atZone(ZONE).toLocalDate();
    }

    /** Reads yyyy-MM-dd (also unpadded) or MM-dd-yyyy; null for an empty value. */
    static LocalDate parseDay(String value) {
        if (value.trim().isEmpty()) {
            return null;
        }
        String[] parts = value.trim().split("[-/T ]");
        int a = Integer.parseInt(parts[0]), b = Integer.parseInt(parts[1]), c = Integer.parseInt(parts[2]);
        return parts[0].length() == 4 ? LocalDate.of(a, b, c) : LocalDate.of(c, a, b);
    }

    /** Stores an uploaded image and returns its path relative to the image base URL. */
    String saveImage(String folder, StubServer.Upload upload) {
        String name = upload.fileName();
        String extension = name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg";
        String path = "uploads/" + folder + "/" + newId() + extension;
        images.put(path, upload.bytes());
        return path;
    }

    /** Opens or closes a provider's online or active-for-job span. */
    void setFlag(String key, boolean on) {
        List<long[]> list = spans.computeIfAbsent(key, k -> new ArrayList<>());
        long[] last = list.isEmpty() ? null : list.get(list.size() - 1);
        boolean open = last != null && last[1] == 0;
        if (on && !open) {
            list.add(new long[]{now(), 0});
        } else if (!on && open) {
            last[1] = now();
        }
    }

    long minutesIn(String key, long from, long to) {
        long millis = 0;
        for (long[] span : spans.getOrDefault(key, new ArrayList<>())) {
            long end = span[1] == 0 ? now() : span[1];
            millis += Math.max(0, Math.min(end, to) - Math.max(span[0], from));
        }
        return millis / 60000;
    }

    void event(String providerId, String kind) {
        events.add(new Event(providerId, kind, now()));
    }

    /** Adds (or with a negative amount takes) money on a provider's wallet and writes the ledger row. */
    void credit(JsonObject provider, double amount, int commentId) {
        amount = round2(amount);
        if (amount == 0) {
            return;
        }
        double before = num(provider, "wallet");
        provider.addProperty("wallet", round2(before + amount));
        JsonObject row = new JsonObject();
        row.addProperty("_id", newId());
        row.addProperty("unique_id", newUniqueId());
        row.addProperty("holder_id", str(provider, "_id"));
        row.addProperty("created_at", iso(now()));
        row.addProperty("wallet_status", amount > 0 ? 1 : 2);
        row.addProperty("added_wallet", Math.abs(amount));
        row.addProperty("from_currency_code", str(provider, "wallet_currency_code"));
        row.addProperty("to_currency_code", str(provider, "wallet_currency_code"));
        row.addProperty("wallet_comment_id", commentId);
        row.addProperty("wallet_amount", before);
        row.addProperty("total_wallet_amount", num(provider, "wallet"));
        walletHistory.add(row);
    }

    /** Creates the empty documents of every type required of an owner (8 provider, 9 vehicle). */
    void addDocuments(String ownerId, int type) {
        for (JsonObject documentType : documentTypes.values()) {
            if (num(documentType, "type") != type) {
                continue;
            }
            JsonObject details = documentType.deepCopy();
            details.remove("_id");
            JsonObject document = new JsonObject();
            document.addProperty("_id", newId());
            document.addProperty("owner_id", ownerId);
            document.addProperty("type", type);
            document.addProperty("image_url", "");
            document.addProperty("unique_code", "");
            document.addProperty("expired_date", "");
            document.add("document_details", details);
            documents.put(str(document, "_id"), document);
        }
    }

    List<JsonObject> documentsOf(String ownerId) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonObject document : documents.values()) {
            if (str(document, "owner_id").equals(ownerId)) {
                list.add(document);
            }
        }
        return list;
    }

    /** True when every mandatory document of the owner has an image. */
    boolean documentsDone(String ownerId) {
        for (JsonObject document : documentsOf(ownerId)) {
            if (bool(document.getAsJsonObject("document_details"), "is_mandatory") && str(document, "image_url").isEmpty()) {
                return false;
            }
        }
        return true;
    }

    static JsonArray array(List<JsonObject> items) {
        JsonArray array = new JsonArray();
        for (JsonObject item : items) {
            array.add(item);
        }
        return array;
    }

    static String str(JsonObject o, String key) {
        JsonElement e = o == null ? null : o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    static double num(JsonObject o, String key) {
        String value = str(o, key).trim();
        return value.isEmpty() ? 0 : Double.parseDouble(value);
    }

    static boolean bool(JsonObject o, String key) {
        return Boolean.parseBoolean(str(o, key).trim());
    }

    static double round2(double value) {
        return Math.round(value * 100) / 100.0;
    }
}

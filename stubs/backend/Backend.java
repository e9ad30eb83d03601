/*
 * Serves all routes from one HTTP server bound to the loopback address with a cached thread pool.
 * State changes and reads are done under the object's monitor, and a publish calls notifyAll to
 * wake any subscribe that is waiting. A subscribe with a nonzero timetoken waits up to 10 seconds
 * for newer messages and counts itself in polls meanwhile. The accessors driver and booking return
 * the live records, so edits made by tests show in later replies, while uploads, supportMessages
 * and messages return copies.
 */
package backend;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLConnection;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Deque;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Stands in for the app's server (the services_test.php calls and getBooking), the object storage
 * the photos are put into, and the PubNub relay. State is in memory, seeded from
 * stubs/backend/seed.json (read relative to the working directory, the project root).
 */
public class Backend {

    private static final String SERVICES = "/services/services_test.php/";
    private static final List<String> OPEN = Arrays.asList("2", "6", "7", "8", "11");
    private static final List<String> SESSION_CALLS = Arrays.asList("updatevehicleid", "updateMasterStatus",
            "change_vehicle_type", "update_master_radius", "manualBookingDriver", "getApptStatus", "respondToAppointment",
            "updateApptStatus", "UpdateCustomerWallet", "updateDriverReview", "cancelAppointment", "logout",
            "driverprofile", "GetDriverBankData", "GetDriverReasons");
    private static final List<String> VIEW = Arrays.asList("dt", "bid", "sid", "status", "chn", "lt", "lg", "adr2",
            "DropLat", "DropLong", "DropAddress", "CustomerName", "CustomerPone", "PayMentType", "currencyType",
            "currencySymbol", "distanceParameter", "distanceMatrix", "is_share", "mindistance", "mintime",
            "mannualBooking", "speedLimit", "invoice");

    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private JsonObject settings;
    private JsonArray cities, makes, colors, reasons;
    private final Map<String, JsonObject> drivers = new LinkedHashMap<>();
    private final Map<String, JsonObject> bookings = new LinkedHashMap<>();
    private final Map<String, byte[]> uploads = new LinkedHashMap<>();
    private JsonArray support = new JsonArray();
    private final Map<String, Deque<JsonObject>> channels = new HashMap<>();
    private final Map<String, Integer> polls = new HashMap<>();
    private long lastToken;
    private long nextBid = 1001;
    private boolean running = true;

    private Backend(int port) throws IOException {
        reset();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.setExecutor(executor);
        server.start();
    }

    public static Backend start(int port) {
        try {
            return new Backend(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Forgets everything and starts again from seed.json. */
    public synchronized void reset() throws IOException {
        JsonObject seed = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/backend/seed.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        settings = seed.getAsJsonObject("settings");
        cities = seed.getAsJsonArray("cities");
        makes = seed.getAsJsonArray("makes");
        colors = seed.getAsJsonArray("colors");
        reasons = seed.getAsJsonArray("reasons");
        drivers.clear();
        for (JsonElement d : seed.getAsJsonArray("drivers")) {
            drivers.put(s(d.getAsJsonObject(), "email").toLowerCase(Locale.US), d.getAsJsonObject());
        }
        bookings.clear();
        uploads.clear();
        support = new JsonArray();
        channels.clear();
        nextBid = 1001;
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        synchronized (this) {
            running = false;
            notifyAll();
        }
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        Backend backend = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Backend at http://127.0.0.1:" + backend.port() + " (set welvevia.server=127.0.0.1:" + backend.port() + ")");
    }

    public synchronized JsonObject driver(String email) {
        return drivers.get(email.toLowerCase(Locale.US));
    }

    public synchronized JsonObject booking(String bid) {
        return bookings.get(bid);
    }

    public synchronized Map<String, byte[]> uploads() {
        return new LinkedHashMap<>(uploads);
    }

    public synchronized JsonArray supportMessages() {
        return support.deepCopy();
    }

    public synchronized List<JsonElement> messages(String channel) {
        List<JsonElement> list = new ArrayList<>();
        for (JsonObject m : channels.getOrDefault(channel, new ArrayDeque<JsonObject>())) {
            list.add(m.get("d"));
        }
        return list;
    }

    /** True while a PubNub client waits on the channel for new messages. */
    public synchronized boolean polling(String channel) {
        return polls.getOrDefault(channel, 0) > 0;
    }

    /** A passenger's booking for the driver, as the passenger app makes it; answers the booking id. */
    public synchronized String book(String driverEmail, String pickupAddress, double pickupLat, double pickupLng,
                                    String dropAddress, double dropLat, double dropLng, String name, String phone,
                                    String paymentType) {
        JsonObject d = driver(driverEmail);
        if (d == null) throw new IllegalArgumentException("No driver " + driverEmail);
        return newBooking(d, pickupAddress, "" + pickupLat, "" + pickupLng, dropAddress, "" + dropLat, "" + dropLng,
                name, phone, paymentType).get("bid").getAsString();
    }

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getRawPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (path.startsWith("/s3/")) {
                storage(ex, decode(path.substring(4)), body);
            } else if (path.startsWith("/publish/")) {
                publish(ex, path.split("/"), body);
            } else if (path.startsWith("/v2/subscribe/")) {
                subscribe(ex, path.split("/"));
            } else if (path.startsWith("/v2/presence/")) {
                send(ex, 200, "{\"status\":200,\"message\":\"OK\",\"service\":\"Presence\"}", "application/json");
            } else if (path.startsWith("/time/")) {
                send(ex, 200, "[" + token() + "]", "application/json");
            } else if (path.endsWith(".php") && !path.startsWith(SERVICES)) {
                String page = path.substring(1, path.length() - 4);
                send(ex, 200, "<html><head><title>" + page + "</title></head><body><h1>" + page + "</h1></body></html>", "text/html");
            } else {
                String text = new String(body, StandardCharsets.UTF_8).trim();
                JsonObject q = text.startsWith("{") ? JsonParser.parseString(text).getAsJsonObject() : new JsonObject();
                JsonObject res;
                synchronized (this) {
                    if (path.equals("/getBooking")) {
                        res = getBooking(q);
                    } else if (path.equals("/passenger/book")) {
                        res = reply(0, 0, "Booked");
                        res.addProperty("bid", book(s(q, "driverEmail"), s(q, "pickupAddress"),
                                Double.parseDouble(s(q, "pickupLat")), Double.parseDouble(s(q, "pickupLng")),
                                s(q, "dropAddress"), Double.parseDouble(s(q, "dropLat")), Double.parseDouble(s(q, "dropLng")),
                                s(q, "name"), s(q, "phone"), s(q, "paymentType")));
                    } else if (path.startsWith(SERVICES)) {
                        res = call(path.substring(SERVICES.length()), q);
                    } else {
                        res = null;
                    }
                }
                if (res == null) {
                    send(ex, 404, reply(1, 404, "Unknown call " + path).toString(), "application/json");
                } else {
                    send(ex, 200, res.toString(), "application/json");
                }
            }
        } catch (RuntimeException e) {
            send(ex, 400, reply(1, 400, String.valueOf(e)).toString(), "application/json");
        }
    }

    private JsonObject call(String name, JsonObject q) {
        switch (name) {
            case "masterData": return masterData();
            case "getVehicleType": return vehicleTypes(s(q, "ent_city"));
            case "getVehicleModel": return vehicleModels(s(q, "ent_vehicle_make_id"));
            case "signupDriver": return signup(q);
            case "driverLogin": return login(q);
            case "support_text_application": return support(q);
        }
        if (!SESSION_CALLS.contains(name)) return null;
        JsonObject d = session(q);
        if (d == null) return reply(1, 6, "Your session has expired, please log in again");
        switch (name) {
            case "updatevehicleid": return updateVehicle(d, s(q, "ent_vehicle_id"));
            case "updateMasterStatus": return masterStatus(d, s(q, "ent_status"));
            case "change_vehicle_type":
                d.addProperty("is_share", s(q, "share"));
                return reply(0, 0, "1".equals(s(q, "share")) ? "Share rides are on" : "Share rides are off");
            case "update_master_radius":
                d.addProperty("radius", s(q, "radius"));
                return reply(0, 0, "Radius updated");
            case "manualBookingDriver": return manualBooking(d, q);
            case "getApptStatus": return apptStatus(d);
            case "respondToAppointment": return respond(d, q);
            case "updateApptStatus": return updateStatus(d, q);
            case "UpdateCustomerWallet": return payment(d, q);
            case "updateDriverReview": return review(d, q);
            case "cancelAppointment": return cancel(d, q);
            case "logout":
                d.remove("token");
                d.addProperty("logoutTime", s(q, "ent_date_time"));
                d.addProperty("masStatus", "4");
                return reply(0, 29, "You are logged out");
            case "driverprofile": return profile(d);
            case "GetDriverBankData":
                JsonObject banks = reply(0, 0, "");
                banks.add("data", d.getAsJsonArray("banks").deepCopy());
                return banks;
            case "GetDriverReasons":
                JsonObject r = reply(0, 0, "");
                r.add("getdata", reasons.deepCopy());
                return r;
        }
        return null;
    }

    private JsonObject masterData() {
        JsonObject data = new JsonObject();
        JsonArray list = new JsonArray();
        for (JsonElement m : makes) {
            list.add(pick(m.getAsJsonObject(), "id", "vehicletype"));
        }
        data.add("vehicleMake", list);
        list = new JsonArray();
        for (JsonElement c : cities) {
            list.add(pick(c.getAsJsonObject(), "City_Id", "City_Name"));
        }
        data.add("cities", list);
        data.add("colors", colors.deepCopy());
        JsonObject r = reply(0, 0, "Master data");
        r.add("Data", data);
        return r;
    }

    private JsonObject vehicleTypes(String cityId) {
        JsonObject city = find(cities, "City_Id", cityId);
        if (city == null) return reply(1, 1, "No vehicle types in this city");
        JsonArray list = new JsonArray();
        for (JsonElement t : city.getAsJsonArray("vehicleTypes")) {
            list.add(pick(t.getAsJsonObject(), "type_id", "type_name", "type_name1"));
        }
        JsonObject r = reply(0, 0, "Vehicle types");
        r.add("vehicleType", list);
        return r;
    }

    private JsonObject vehicleModels(String makeId) {
        JsonObject make = find(makes, "id", makeId);
        if (make == null) return reply(1, 1, "No models for this make");
        JsonObject r = reply(0, 0, "Vehicle models");
        r.add("vehicleModels", make.getAsJsonArray("models").deepCopy());
        return r;
    }

    private JsonObject signup(JsonObject q) {
        String email = s(q, "email").trim();
        if (email.isEmpty() || s(q, "password").isEmpty() || s(q, "mobile").isEmpty()) {
            return reply(1, 2, "Email, phone and password are required");
        }
        if (drivers.containsKey(email.toLowerCase(Locale.US)) || byLogin(s(q, "mobile")) != null) {
            return reply(1, 3, "This email or phone is already registered");
        }
        String id = String.valueOf(drivers.size() + 1);
        JsonObject d = new JsonObject();
        d.addProperty("driverid", id);
        d.addProperty("mid", String.valueOf(100 + drivers.size() + 1));
        d.addProperty("email", email);
        d.addProperty("password", s(q, "password"));
        d.addProperty("fname", s(q, "first_name"));
        d.addProperty("lname", s(q, "last_name"));
        d.addProperty("countryCode", s(q, "country_code"));
        d.addProperty("phone", s(q, "mobile"));
        d.addProperty("profilePic", s(q, "profile_pic"));
        d.addProperty("chn", s(settings, "serverChannel"));
        d.addProperty("susbChn", "driver_" + id);
        d.addProperty("listner", "listener_" + id);
        d.addProperty("presenseChn", s(settings, "presenceChannel"));
        d.addProperty("pub", s(settings, "pub"));
        d.addProperty("sub", s(settings, "sub"));
        d.addProperty("pushTopic", "driver_" + id);
        d.addProperty("DashboardUrl", s(settings, "DashboardUrl"));
        d.addProperty("BOOKING_CHANNEL", s(settings, "BOOKING_CHANNEL"));
        d.addProperty("approved", false);
        d.addProperty("masStatus", "4");
        d.addProperty("is_share", "0");
        d.addProperty("radius", s(settings, "dispatchRadius"));
        d.addProperty("wallet", "0.00");
        d.addProperty("vehicleId", "");
        JsonObject make = find(makes, "id", s(q, "vmake"));
        JsonObject model = make == null ? null : find(make.getAsJsonArray("models"), "id", s(q, "vehicle_model"));
        JsonObject v = new JsonObject();
        v.addProperty("VehileId", String.valueOf(100 + drivers.size() + 1));
        v.addProperty("brand", make == null ? s(q, "vmake") : s(make, "vehicletype"));
        v.addProperty("vehModle", model == null ? s(q, "vehicle_model") : s(model, "vehiclemodel"));
        v.addProperty("licPlateNum", s(q, "license_plate_number"));
        v.addProperty("type", s(q, "vehicle_type"));
        v.addProperty("city", s(q, "city"));
        v.addProperty("year", s(q, "build_year"));
        v.addProperty("color", s(q, "vehicle_color"));
        JsonArray vehicles = new JsonArray();
        vehicles.add(v);
        d.add("vehicles", vehicles);
        d.add("banks", new JsonArray());
        JsonObject form = q.deepCopy();
        form.remove("password");
        d.add("signup", form);
        drivers.put(email.toLowerCase(Locale.US), d);
        return reply(0, 0, "Thank you for registering. You can sign in once your account is approved.");
    }

    private JsonObject login(JsonObject q) {
        JsonObject d = byLogin(s(q, "ent_email").trim());
        if (d == null || !s(d, "password").equals(s(q, "ent_password"))) {
            return reply(1, 8, "Wrong email, phone or password");
        }
        if (!d.get("approved").getAsBoolean()) return reply(1, 10, "Your account is awaiting approval");
        d.addProperty("token", UUID.randomUUID().toString());
        d.addProperty("devId", s(q, "ent_dev_id"));
        JsonObject r = reply(0, 9, "Logged in");
        for (String k : Arrays.asList("token", "driverid", "email", "fname", "lname", "profilePic", "mid", "chn",
                "susbChn", "listner", "presenseChn", "pub", "sub", "pushTopic", "DashboardUrl", "BOOKING_CHANNEL")) {
            r.addProperty(k, s(d, k));
        }
        r.addProperty("phone", s(d, "countryCode") + s(d, "phone"));
        JsonArray work = new JsonArray();
        for (JsonElement e : d.getAsJsonArray("vehicles")) {
            JsonObject w = pick(e.getAsJsonObject(), "VehileId", "brand", "vehModle", "licPlateNum");
            JsonObject type = type(e.getAsJsonObject());
            w.addProperty("TypeImage", type == null ? "" : s(type, "image"));
            work.add(w);
        }
        r.add("workpalce", work);
        return r;
    }

    private JsonObject updateVehicle(JsonObject d, String vehicleId) {
        JsonObject v = find(d.getAsJsonArray("vehicles"), "VehileId", vehicleId);
        if (v == null) return reply(1, 11, "This vehicle is not yours");
        d.addProperty("vehicleId", vehicleId);
        JsonObject r = reply(0, 0, "Vehicle selected");
        r.addProperty("cityid", s(v, "city"));
        r.addProperty("tp", s(v, "type"));
        return r;
    }

    private JsonObject masterStatus(JsonObject d, String status) {
        if (!"3".equals(status) && !"4".equals(status)) return reply(1, 12, "Unknown duty status");
        d.addProperty("masStatus", status);
        return reply(0, 69, "3".equals(status) ? "You are on duty" : "You are off duty");
    }

    private JsonObject manualBooking(JsonObject d, JsonObject q) {
        JsonObject b = newBooking(d, "", s(q, "ent_lat"), s(q, "ent_lng"), "", s(q, "ent_lat"), s(q, "ent_lng"),
                "", "", "1");
        b.addProperty("mannualBooking", "1");
        b.addProperty("riders", s(q, "riders"));
        b.addProperty("status", "8");
        b.getAsJsonObject("times").addProperty("8", now());
        JsonObject r = reply(0, 0, "Trip started");
        r.addProperty("bid", s(b, "bid"));
        return r;
    }

    private JsonObject newBooking(JsonObject d, String adr, String lt, String lg, String dropAdr, String dropLat,
                                  String dropLng, String name, String phone, String payType) {
        JsonObject v = vehicle(d);
        JsonObject type = type(v);
        JsonObject city = find(cities, "City_Id", s(v, "city"));
        String bid = String.valueOf(nextBid++);
        JsonObject b = new JsonObject();
        b.addProperty("bid", bid);
        b.addProperty("sid", bid);
        b.addProperty("dt", now());
        b.addProperty("status", "1");
        b.addProperty("driver", s(d, "email"));
        b.addProperty("chn", "passenger_" + bid);
        b.addProperty("adr2", adr);
        b.addProperty("lt", lt);
        b.addProperty("lg", lg);
        b.addProperty("DropAddress", dropAdr);
        b.addProperty("DropLat", dropLat);
        b.addProperty("DropLong", dropLng);
        b.addProperty("CustomerName", name);
        b.addProperty("CustomerPone", phone);
        b.addProperty("PayMentType", payType);
        b.addProperty("city", s(v, "city"));
        b.addProperty("type", s(v, "type"));
        for (String k : Arrays.asList("currencyType", "currencySymbol", "distanceParameter", "distanceMatrix")) {
            b.addProperty(k, city == null ? "" : s(city, k));
        }
        b.addProperty("mindistance", type == null ? "0" : s(type, "mindistance"));
        b.addProperty("mintime", type == null ? "0" : s(type, "mintime"));
        b.addProperty("speedLimit", s(settings, "speedLimit"));
        b.addProperty("is_share", s(d, "is_share"));
        b.addProperty("mannualBooking", "0");
        b.add("times", new JsonObject());
        b.add("routes", new JsonObject());
        bookings.put(bid, b);
        return b;
    }

    private JsonObject getBooking(JsonObject q) {
        JsonObject b = bookings.get(s(q, "bid"));
        JsonObject r = new JsonObject();
        if (b == null || !"1".equals(s(b, "status"))) {
            r.addProperty("error", "1");
            r.addProperty("message", "This booking is no longer available");
            return r;
        }
        JsonObject data = pick(b, "dt", "bid", "chn", "adr2", "lt", "lg", "DropAddress", "DropLat", "DropLong");
        data.addProperty("ExpirySecond", settings.get("ExpirySecond").getAsInt());
        r.addProperty("error", "0");
        r.add("data", data);
        return r;
    }

    private JsonObject apptStatus(JsonObject d) {
        JsonArray data = new JsonArray();
        for (JsonObject b : bookings.values()) {
            if (s(b, "driver").equals(s(d, "email")) && OPEN.contains(s(b, "status"))) {
                JsonObject view = new JsonObject();
                for (String k : VIEW) {
                    if (b.has(k)) view.add(k, b.get(k).deepCopy());
                }
                if ("11".equals(s(b, "status"))) {
                    JsonArray invoice = new JsonArray();
                    invoice.add(b.get("invoice").deepCopy());
                    view.add("invoice", invoice);
                } else {
                    view.remove("invoice");
                }
                data.add(view);
            }
        }
        JsonObject type = type(vehicle(d));
        JsonObject r = reply(0, 21, "Driver status");
        r.add("data", data);
        r.addProperty("masStatus", s(d, "masStatus"));
        r.addProperty("DriverWallet", s(d, "wallet"));
        r.addProperty("driverpreferedradius", s(d, "radius"));
        r.addProperty("is_share", s(d, "is_share"));
        r.addProperty("lastTripTime", s(d, "lastTripTime"));
        r.addProperty("carType", type == null ? "" : s(type, "type_name"));
        for (String k : Arrays.asList("Radius", "dispatchRadius", "speedLimit", "PubnubInterval")) {
            r.addProperty(k, s(settings, k));
        }
        JsonObject versions = new JsonObject();
        versions.addProperty("andDriver", s(settings, "andDriver"));
        r.add("versions", versions);
        return r;
    }

    private JsonObject respond(JsonObject d, JsonObject q) {
        JsonObject b = own(d, s(q, "ent_booking_id"));
        if (b == null || !"1".equals(s(b, "status"))) return reply(1, 41, "This booking is no longer available");
        String answer = s(q, "ent_response");
        JsonObject r;
        if ("6".equals(answer) || "2".equals(answer)) {
            b.addProperty("status", answer);
            b.getAsJsonObject("times").addProperty(answer, now());
            r = reply(0, 40, "Booking accepted");
        } else if ("3".equals(answer)) {
            b.addProperty("status", "3");
            r = reply(0, 0, "Booking rejected");
        } else {
            return reply(1, 42, "Unknown answer");
        }
        return intervals(r);
    }

    private JsonObject updateStatus(JsonObject d, JsonObject q) {
        JsonObject b = own(d, s(q, "ent_booking_id"));
        if (b == null || !OPEN.contains(s(b, "status"))) return reply(1, 56, "This booking was cancelled");
        String status = s(q, "ent_response");
        String from = s(b, "status");
        boolean next = "6".equals(status) ? "2".equals(from) || "6".equals(from)
                : "7".equals(status) ? "6".equals(from)
                : "8".equals(status) ? "7".equals(from)
                : "9".equals(status) && "8".equals(from);
        if (!next) return reply(1, 75, "The booking can't move from status " + from + " to " + status);
        String time = now();
        b.addProperty("status", status);
        b.getAsJsonObject("times").addProperty(status, time);
        if (q.has("app_route")) {
            String route = s(q, "app_route");
            b.getAsJsonObject("routes").add(status, route.startsWith("[") ? JsonParser.parseString(route) : q.get("app_route"));
        }
        JsonObject r = reply(0, 0, "Status updated");
        if ("8".equals(status)) {
            b.addProperty("actualPickupLat", s(q, "ent_actual_pickup_lat"));
            b.addProperty("actualPickupLng", s(q, "ent_actual_pickup_lng"));
        } else if ("9".equals(status)) {
            if (!s(q, "ent_dropAddress").isEmpty()) b.addProperty("DropAddress", s(q, "ent_dropAddress"));
            if (!s(q, "ent_drop_lat").isEmpty()) b.addProperty("DropLat", s(q, "ent_drop_lat"));
            if (!s(q, "ent_dropLong").isEmpty()) b.addProperty("DropLong", s(q, "ent_dropLong"));
            b.addProperty("distance", s(q, "ent_dist").isEmpty() ? 0 : Double.parseDouble(s(q, "ent_dist")));
            b.addProperty("speedlimitTime", s(q, "speedlimitTime"));
            b.add("invoice", invoice(b));
            b.addProperty("status", "11");
            d.addProperty("lastTripTime", time);
            r.addProperty("appointment_dt", s(b.getAsJsonObject("times"), "8"));
            r.addProperty("drop_dt", time);
            r.add("invoice", b.get("invoice").deepCopy());
        }
        return intervals(r);
    }

    private JsonObject invoice(JsonObject b) {
        JsonObject city = find(cities, "City_Id", s(b, "city"));
        JsonObject type = type(b);
        JsonObject times = b.getAsJsonObject("times");
        long begin = millis(s(times, "8"));
        long arrived = times.has("7") ? millis(s(times, "7")) : begin;
        long minutes = (long) Math.ceil((millis(s(times, "9")) - begin) / 60000.0);
        long waiting = (long) Math.ceil((begin - arrived) / 60000.0);
        double distance = b.get("distance").getAsDouble();
        double base = cents(num(type, "baseFare"));
        double distanceFee = cents(distance * num(type, "perDistance"));
        double timeFee = cents(minutes * num(type, "perMinute"));
        double waitingFee = cents(waiting * num(type, "waitingPerMinute"));
        double labour = cents(num(city, "labourcharge"));
        double airport = cents(num(city, "airportFee"));
        double subtotal = base + distanceFee + timeFee + waitingFee + labour + airport;
        double tax = cents(subtotal * num(city, "taxPercent") / 100);
        double total = subtotal + tax;
        boolean cash = "1".equals(s(b, "PayMentType"));
        JsonObject i = new JsonObject();
        i.addProperty("pickup", s(b, "adr2"));
        i.addProperty("dorp", s(b, "DropAddress"));
        i.addProperty("TripTime", String.valueOf(minutes));
        i.addProperty("TripDistance", money(distance));
        i.addProperty("baseFare", money(base));
        i.addProperty("TripDistanceFee", money(distanceFee));
        i.addProperty("TripTimeFee", money(timeFee));
        i.addProperty("waitingTimeFee", money(waitingFee));
        i.addProperty("labourcharge", money(labour));
        i.addProperty("airportFee", airport == 0 ? "0" : money(airport));
        i.addProperty("extraChargeTitle", s(city, "extraChargeTitle"));
        i.addProperty("tax_amt", money(tax));
        i.addProperty("tip", "0");
        i.addProperty("discountVal", "0");
        i.addProperty("sumLastDue", "0");
        i.addProperty("tripamount", money(total));
        i.addProperty("MininumAmtToCollect", cash ? money(total) : "0");
        i.addProperty("max_amountTocallect", cash ? money(total * 2) : "0");
        return i;
    }

    private JsonObject payment(JsonObject d, JsonObject q) {
        JsonObject b = own(d, s(q, "ent_appnt_id"));
        if (b == null || !"11".equals(s(b, "status")) || b.has("payment")) {
            return reply(1, 70, "This booking is not waiting for payment");
        }
        JsonObject p = new JsonObject();
        p.addProperty("amount", s(q, "ent_amount"));
        p.addProperty("actualAmount", s(q, "ent_actual_amt"));
        p.addProperty("balanceType", s(q, "ent_balance_type"));
        p.addProperty("sid", s(q, "ent_sid"));
        p.addProperty("time", now());
        b.add("payment", p);
        return reply(0, 69, "Payment recorded");
    }

    private JsonObject review(JsonObject d, JsonObject q) {
        JsonObject b = own(d, s(q, "ent_booking_id"));
        if (b == null || !"11".equals(s(b, "status"))) return reply(1, 72, "This booking is already closed");
        JsonObject review = new JsonObject();
        review.addProperty("rating", s(q, "ent_rating_num"));
        review.addProperty("reason", s(q, "ent_reason"));
        b.add("review", review);
        b.addProperty("status", "9");
        return reply(0, 0, "Thank you for the rating");
    }

    private JsonObject cancel(JsonObject d, JsonObject q) {
        JsonObject b = own(d, s(q, "ent_bid"));
        String status = b == null ? "" : s(b, "status");
        if (!"2".equals(status) && !"6".equals(status) && !"7".equals(status)) {
            return reply(1, 73, "This booking can't be cancelled now");
        }
        b.addProperty("status", "5");
        b.addProperty("cancelReason", s(q, "ent_reason"));
        return reply(0, 0, "Booking cancelled");
    }

    private JsonObject profile(JsonObject d) {
        JsonObject data = new JsonObject();
        data.addProperty("fName", s(d, "fname"));
        data.addProperty("lName", s(d, "lname"));
        data.addProperty("email", s(d, "email"));
        data.addProperty("mobile", s(d, "countryCode") + s(d, "phone"));
        data.addProperty("pPic", s(d, "profilePic"));
        JsonObject r = reply(0, 0, "");
        r.add("data", data);
        return r;
    }

    private JsonObject support(JsonObject q) {
        if (s(q, "message").trim().isEmpty()) return reply(1, 1, "Please write your message");
        JsonObject m = pick(q, "name", "email", "user_type", "message");
        m.addProperty("time", now());
        support.add(m);
        return reply(0, 0, "Thank you, our team will get back to you");
    }

    private void storage(HttpExchange ex, String key, byte[] body) throws IOException {
        if ("PUT".equals(ex.getRequestMethod())) {
            synchronized (this) {
                uploads.put(key, body);
            }
            send(ex, 200, "", "text/plain");
            return;
        }
        byte[] data;
        synchronized (this) {
            data = uploads.get(key);
        }
        if (data == null) {
            send(ex, 404, "", "text/plain");
        } else {
            String type = URLConnection.guessContentTypeFromName(key);
            send(ex, 200, data, type == null ? "application/octet-stream" : type);
        }
    }

    private void publish(HttpExchange ex, String[] seg, byte[] body) throws IOException {
        // publish/{pubKey}/{subKey}/0/{channel}/0[/{message}]
        String text = seg.length > 7 ? decode(seg[7]) : new String(body, StandardCharsets.UTF_8);
        JsonElement message;
        try {
            message = JsonParser.parseString(text);
        } catch (RuntimeException e) {
            message = new JsonPrimitive(text);
        }
        long tt;
        synchronized (this) {
            tt = token();
            JsonObject m = new JsonObject();
            m.addProperty("tt", tt);
            m.addProperty("c", decode(seg[5]));
            m.addProperty("k", seg[3]);
            m.addProperty("i", query(ex).getOrDefault("uuid", ""));
            m.add("d", message);
            Deque<JsonObject> list = channels.computeIfAbsent(decode(seg[5]), c -> new ArrayDeque<JsonObject>());
            list.addLast(m);
            if (list.size() > 100) list.removeFirst();
            notifyAll();
        }
        send(ex, 200, "[1,\"Sent\",\"" + tt + "\"]", "application/json");
    }

    private void subscribe(HttpExchange ex, String[] seg) throws IOException {
        // v2/subscribe/{subKey}/{channels}/0?tt=&tr=
        List<String> wanted = Arrays.asList(decode(seg[4]).split(","));
        String tts = query(ex).getOrDefault("tt", "0");
        long tt = tts.isEmpty() ? 0 : Long.parseLong(tts);
        List<JsonObject> found = new ArrayList<>();
        long t;
        synchronized (this) {
            if (tt == 0) {
                t = token();
            } else {
                long end = System.currentTimeMillis() + 10000;
                for (String c : wanted) polls.merge(c, 1, Integer::sum);
                while (true) {
                    for (String c : wanted) {
                        for (JsonObject m : channels.getOrDefault(c, new ArrayDeque<JsonObject>())) {
                            if (m.get("tt").getAsLong() > tt) found.add(m);
                        }
                    }
                    long left = end - System.currentTimeMillis();
                    if (!found.isEmpty() || !running || left <= 0) break;
                    try {
                        wait(left);
                    } catch (InterruptedException e) {
                        break;
                    }
                }
                for (String c : wanted) polls.merge(c, -1, Integer::sum);
                t = Math.max(tt, lastToken);
            }
        }
        found.sort((a, b) -> Long.compare(a.get("tt").getAsLong(), b.get("tt").getAsLong()));
        JsonArray m = new JsonArray();
        for (JsonObject f : found) {
            JsonObject p = new JsonObject();
            p.addProperty("t", f.get("tt").getAsString());
            p.addProperty("r", 1);
            JsonObject e = new JsonObject();
            e.addProperty("a", "1");
            e.addProperty("f", 0);
            e.addProperty("i", s(f, "i"));
            e.add("p", p);
            e.addProperty("k", s(f, "k"));
            e.addProperty("c", s(f, "c"));
            e.add("d", f.get("d"));
            e.addProperty("b", s(f, "c"));
            m.add(e);
        }
        JsonObject meta = new JsonObject();
        meta.addProperty("t", String.valueOf(t));
        meta.addProperty("r", 1);
        JsonObject envelope = new JsonObject();
        envelope.add("t", meta);
        envelope.add("m", m);
        send(ex, 200, envelope.toString(), "application/json");
    }

    private synchronized long token() {
        lastToken = Math.max(System.currentTimeMillis() * 10000L, lastToken + 1);
        return lastToken;
    }

    private JsonObject session(JsonObject q) {
        String token = s(q, "ent_sess_token");
        for (JsonObject d : drivers.values()) {
            if (token.isEmpty() ? s(d, "driverid").equals(s(q, "driver_id")) : token.equals(s(d, "token"))) return d;
        }
        return null;
    }

    private JsonObject byLogin(String login) {
        for (JsonObject d : drivers.values()) {
            if (s(d, "email").equalsIgnoreCase(login) || s(d, "phone").equals(login)
                    || (s(d, "countryCode") + s(d, "phone")).equals(login)) return d;
        }
        return null;
    }

    private JsonObject own(JsonObject d, String bid) {
        JsonObject b = bookings.get(bid);
        return b != null && s(b, "driver").equals(s(d, "email")) ? b : null;
    }

    private JsonObject vehicle(JsonObject d) {
        JsonArray vehicles = d.getAsJsonArray("vehicles");
        JsonObject v = find(vehicles, "VehileId", s(d, "vehicleId"));
        return v != null ? v : vehicles.size() > 0 ? vehicles.get(0).getAsJsonObject() : new JsonObject();
    }

    private JsonObject type(JsonObject vehicle) {
        JsonObject city = find(cities, "City_Id", s(vehicle, "city"));
        return city == null ? null : find(city.getAsJsonArray("vehicleTypes"), "type_id", s(vehicle, "type"));
    }

    private JsonObject intervals(JsonObject r) {
        r.addProperty("Radius", s(settings, "Radius"));
        r.addProperty("PubnubInterval", s(settings, "PubnubInterval"));
        return r;
    }

    private static JsonObject reply(int errFlag, int errNum, String errMsg) {
        JsonObject r = new JsonObject();
        r.addProperty("errFlag", errFlag);
        r.addProperty("errNum", errNum);
        r.addProperty("errMsg", errMsg);
        return r;
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (s(e.getAsJsonObject(), key).equals(value)) return e.getAsJsonObject();
        }
        return null;
    }

    private static JsonObject pick(JsonObject o, String... keys) {
        JsonObject r = new JsonObject();
        for (String k : keys) {
            r.addProperty(k, s(o, k));
        }
        return r;
    }

    private static String s(JsonObject o, String key) {
        JsonElement e = o.get(key);
        if (e == null || e.isJsonNull()) return "";
        return e.isJsonPrimitive() ? e.getAsString() : e.toString();
    }

    private static double num(JsonObject o, String key) {
        return s(o, key).isEmpty() ? 0 : Double.parseDouble(s(o, key));
    }

    private static double cents(double v) {
        return Math.round(v * 100) / 100.0;
    }

    private static String money(double v) {
        return String.format(Locale.US, "%.2f", v);
    }

    private static SimpleDateFormat format() {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
        f.setTimeZone(TimeZone.getTimeZone("GMT"));
        return f;
    }

    private static String now() {
        return format().format(new Date());
    }

    private static long millis(String time) {
        try {
            return format().parse(time).getTime();
        } catch (ParseException e) {
            return System.currentTimeMillis();
        }
    }

    private static String decode(String s) {
        try {
            return URLDecoder.decode(s.replace("+", "%2B"), "UTF-8");
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    private static Map<String, String> query(HttpExchange ex) {
        Map<String, String> q = new HashMap<>();
        String raw = ex.getRequestURI().getRawQuery();
        if (raw == null) return q;
        for (String pair : raw.split("&")) {
            int eq = pair.indexOf('=');
            q.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
        }
        return q;
    }

    private static void send(HttpExchange ex, int code, String body, String type) throws IOException {
        send(ex, code, body.getBytes(StandardCharsets.UTF_8), type + "; charset=utf-8");
    }

    private static void send(HttpExchange ex, int code, byte[] body, String type) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }
}

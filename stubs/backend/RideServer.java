// Stand-in: replaces the app's real backend (REST API, image folders, Paytm checksum pages and the Places
// autocomplete web service) for local runs and tests. A single-file JDK 17 program with in-memory state:
//   java stubs/backend/RideServer.java <keystore.p12> <password>
// Listens on port 443 only (https, PKCS12 key alias "server"; no cleartext), prints READY when it listens and
// "SMS to <mobile>: <otp>" whenever it sends an OTP. Only the request path matters, never the host.
// Control paths for tests: GET /stub/pushes (drain), POST /stub/driver (booking_id, status), GET /stub/state.

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.Executors;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public class RideServer {

    static final String RATE_UNIT = "Rs";
    static final String IMG_BASE = "https://www.rides.example/admin/assets/images/";
    static final String COMPANY = "City Cabs";
    static final double SPEED_KMH = 30;

    static final String[] PLACES = {
            "Connaught Place, New Delhi, Delhi, India", "India Gate, Rajpath, New Delhi, Delhi, India",
            "Red Fort, Chandni Chowk, New Delhi, Delhi, India", "Qutub Minar, Mehrauli, New Delhi, Delhi, India",
            "Lotus Temple, Kalkaji, New Delhi, Delhi, India", "Akshardham Temple, Pandav Nagar, New Delhi, Delhi, India",
            "Indira Gandhi International Airport, New Delhi, Delhi, India", "New Delhi Railway Station, Paharganj, New Delhi, India",
            "Hauz Khas Village, New Delhi, Delhi, India", "Karol Bagh, New Delhi, Delhi, India",
            "Lajpat Nagar Market, New Delhi, Delhi, India", "Saket, New Delhi, Delhi, India",
            "Chanakyapuri, New Delhi, Delhi, India", "Cyber Hub, DLF Cyber City, Gurugram, Haryana, India",
            "Sector 18 Market, Noida, Uttar Pradesh, India"};

    static class Rider {
        String id, uniqueId, name = "", email = "", mobile = "", password = "", gender = "", address = "", image = "", playerId = "";
    }

    static class Registration {
        String id, otp, mobile, email;
    }

    static class Service {
        String id, title, category, image;
        double perKm, perHour, extraKm, extraMin;

        Service(String id, String title, String category, String image, double perKm, double perHour, double extraKm, double extraMin) {
            this.id = id; this.title = title; this.category = category; this.image = image;
            this.perKm = perKm; this.perHour = perHour; this.extraKm = extraKm; this.extraMin = extraMin;
        }
    }

    static class Pack {
        String id, label;
        int hours, km;

        Pack(String id, int hours, int km) {
            this.id = id; this.hours = hours; this.km = km; this.label = hours + " hr " + km + " km";
        }
    }

    static class Car {
        String id, serviceId, name, plate, image, driverName, driverMobile, driverImage;
        double lat, lng;
        Booking busy;

        Car(String id, String serviceId, String name, String plate, String driverName, String driverMobile, double lat, double lng) {
            this.id = id; this.serviceId = serviceId; this.name = name; this.plate = plate;
            this.image = "car" + id + ".png"; this.driverName = driverName; this.driverMobile = driverMobile;
            this.driverImage = IMG_BASE + "drivers/driver" + id + ".png"; this.lat = lat; this.lng = lng;
        }
    }

    static class Booking {
        String id, uniqueId, kind, riderId, mobile, serviceId, packageId = "", pickupAddress, destinationAddress = "";
        String pickupLat, pickupLng, destinationLat = "", destinationLng = "", pickupTime, scheduleDate, scheduleTime, bookingDate;
        String otp, rideOtp = "", status = "Unverified", paymentStatus = "Pending", paymentMode = "", txnId = "", bankTxnId = "";
        double distance;
        int rate;
        Car car;

        boolean accepted() {
            return car != null && (underWay() || status.equals("Dropped"));
        }

        /** Confirmed and not over: the driver is coming (Pending) or driving (Ongoing). */
        boolean underWay() {
            return status.equals("Pending") || status.equals("Ongoing");
        }

        /** Over for good: nothing more can change it. */
        boolean ended() {
            return status.equals("Cancelled") || status.equals("Dropped") || status.equals("Rejected");
        }
    }

    final SecureRandom random = new SecureRandom();
    final byte[] checksumSecret = new byte[32];
    final Map<String, Rider> riders = new LinkedHashMap<>();
    final Map<String, Registration> registrations = new HashMap<>();
    final Map<String, Service> services = new LinkedHashMap<>();
    final Map<String, Pack> packs = new LinkedHashMap<>();
    final Map<String, Car> cars = new LinkedHashMap<>();
    final Map<String, Booking> bookings = new LinkedHashMap<>();
    final Map<String, byte[]> photos = new HashMap<>();
    final Map<String, byte[]> placeholders = new HashMap<>();
    final List<Map<String, Object>> pushes = new ArrayList<>();
    int nextRider = 1, nextRegistration = 101, nextBooking = 1001, nextPhoto = 1;

    RideServer() {
        random.nextBytes(checksumSecret);
        for (Service s : new Service[]{
                new Service("1", "Mini", "Economy", "mini.png", 10, 150, 9, 1.5),
                new Service("2", "Sedan", "Comfort", "sedan.png", 14, 200, 12, 2),
                new Service("3", "SUV", "Premium", "suv.png", 18, 280, 16, 2.5)}) {
            services.put(s.id, s);
        }
        for (Pack p : new Pack[]{new Pack("1", 1, 10), new Pack("2", 2, 20), new Pack("3", 4, 40), new Pack("4", 8, 80)}) {
            packs.put(p.id, p);
        }
        for (Car c : new Car[]{
                new Car("1", "1", "Maruti Swift", "DL 01 AB 1001", "Ramesh Kumar", "9810000001", 28.6300, 77.2200),
                new Car("2", "1", "Hyundai i10", "DL 02 CD 1002", "Suresh Singh", "9810000002", 28.5900, 77.2300),
                new Car("3", "2", "Honda City", "DL 03 EF 1003", "Amit Sharma", "9810000003", 28.6200, 77.1900),
                new Car("4", "2", "Toyota Etios", "DL 04 GH 1004", "Vikram Yadav", "9810000004", 28.6000, 77.2500),
                new Car("5", "3", "Toyota Innova", "DL 05 IJ 1005", "Manoj Verma", "9810000005", 28.6400, 77.2100),
                new Car("6", "3", "Mahindra XUV500", "DL 06 KL 1006", "Deepak Gupta", "9810000006", 28.5800, 77.2000)}) {
            cars.put(c.id, c);
        }
    }

    public static void main(String[] args) throws Exception {
        System.setProperty("java.awt.headless", "true");
        if (args.length < 2) {
            System.err.println("usage: java RideServer.java <keystore.p12> <password>");
            System.exit(2);
        }
        char[] password = args[1].toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(args[0])) {
            keyStore.load(in, password);
        }
        if (!keyStore.isKeyEntry("server")) {
            throw new IllegalArgumentException("no key entry \"server\" in " + args[0]);
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, password);
        SSLContext ssl = SSLContext.getInstance("TLS");
        ssl.init(kmf.getKeyManagers(), null, null);

        RideServer server = new RideServer();
        HttpsServer https = HttpsServer.create(new InetSocketAddress(443), 64);
        https.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https.createContext("/", server::handle);
        https.setExecutor(Executors.newCachedThreadPool());
        https.start();
        say("READY");
    }

    static synchronized void say(String line) {
        System.out.println(line);
        System.out.flush();
    }

    // ------------------------------------------------------------------ HTTP plumbing

    void handle(HttpExchange ex) {
        try {
            String path = ex.getRequestURI().getPath();
            Map<String, String> p = new HashMap<>();
            parseForm(ex.getRequestURI().getRawQuery(), p);
            parseForm(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), p);
            if (path.startsWith("/admin/assets/images/") || path.startsWith("/assets/rider_img/")) {
                byte[] img = image(path);
                boolean png = img != null && img.length > 1 && img[0] == (byte) 0x89 && img[1] == 'P';
                send(ex, img == null ? 404 : 200, png ? "image/png" : "image/jpeg", img == null ? new byte[0] : img);
                return;
            }
            Map<String, Object> answer = route(path, p);
            byte[] body = json(answer == null ? obj("success", 0, "message", "Unknown path " + path) : answer)
                    .getBytes(StandardCharsets.UTF_8);
            send(ex, answer == null ? 404 : 200, "application/json; charset=utf-8", body);
        } catch (Exception e) {
            e.printStackTrace();
            try {
                send(ex, 500, "application/json; charset=utf-8",
                        json(obj("success", 0, "message", "Server error: " + e)).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                // the client is gone
            }
        } finally {
            ex.close();
        }
    }

    static void send(HttpExchange ex, int code, String type, byte[] body) throws java.io.IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            ex.getResponseBody().write(body);
        }
    }

    static void parseForm(String raw, Map<String, String> into) {
        if (raw == null || raw.isEmpty()) {
            return;
        }
        for (String pair : raw.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8);
            String value = eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            into.put(key, value);
        }
    }

    Map<String, Object> route(String path, Map<String, String> p) {
        String action = path.startsWith("/rest/index.php/") ? path.substring("/rest/index.php/".length()) : path;
        switch (action) {
            case "AndroidAPI/registerUser": return registerUser(p);
            case "AndroidAPI/verifyRegisterOTP": return verifyRegisterOTP(p);
            case "AndroidAPI/loginAction": return loginAction(p);
            case "AndroidAPI/getProfileData": return getProfileData(p);
            case "AndroidAPI/updateRiderProfile": return updateRiderProfile(p);
            case "AndroidAPI/services": return services(p);
            case "AndroidAPI/carAgainstService": return carAgainstService(p);
            case "AndroidAPI/getOTP": return getOTP(p);
            case "AndroidAPI/submitOTP": return submitOTP(p, "ride");
            case "AndroidAPI/changePaymentStatus": return changePaymentStatus(p, "ride");
            case "AndroidAPI/getRideOtp": return getRideOtp(p);
            case "Booking/cancelBooking": return cancelBooking(p);
            case "Booking/changeDestination": return changeDestination(p);
            case "Booking/currentRides": return currentRides(p);
            case "Booking/currentRentalRides": return currentRentalRides(p);
            case "DriverAPI/driverStatustrack": return driverStatustrack(p);
            case "Rental/getRentalHrKm": return getRentalHrKm();
            case "Rental/getServicesRentalHrKm": return getServicesRentalHrKm(p);
            case "Rental/getRentalDetails": return getRentalDetails(p);
            case "Rental/rentalSubmitOTP": return submitOTP(p, "rental");
            case "Rental/rentalChangePaymentStatus": return changePaymentStatus(p, "rental");
            case "Rental/rentalBooking": return rentalBooking(p);
            case "/Paytm_App_Checksum_Kit/generateChecksum.php": return obj("CHECKSUMHASH", checksum(p));
            case "/Paytm_App_Checksum_Kit/verifyChecksum.php": return verifyChecksum(p);
            case "/maps/api/place/autocomplete/json": return autocomplete(p);
            case "/stub/pushes": return drainPushes();
            case "/stub/driver": return driver(p);
            case "/stub/state": return state();
            default: return null;
        }
    }

    // ------------------------------------------------------------------ riders

    synchronized Map<String, Object> registerUser(Map<String, String> p) {
        String mobile = p.getOrDefault("mobile", "").trim();
        if (mobile.isEmpty()) {
            return fail("Please enter your mobile number");
        }
        if (riderByMobile(mobile) != null) {
            return fail("Mobile number is already registered");
        }
        Registration r = new Registration();
        r.id = String.valueOf(nextRegistration++);
        r.otp = otp();
        r.mobile = mobile;
        r.email = p.getOrDefault("email", "");
        registrations.put(r.id, r);
        say("SMS to " + mobile + ": " + r.otp);
        return obj("success", 1, "verification_id", Integer.parseInt(r.id), "message", "OTP sent to " + mobile);
    }

    synchronized Map<String, Object> verifyRegisterOTP(Map<String, String> p) {
        Registration reg = registrations.get(p.getOrDefault("verification_id", ""));
        if (reg == null) {
            return fail("Invalid verification id");
        }
        if (!reg.otp.equals(p.getOrDefault("otp", ""))) {
            return fail("Invalid OTP");
        }
        registrations.remove(reg.id);
        Rider r = riderByMobile(reg.mobile);
        if (r == null) {
            r = new Rider();
            r.id = String.valueOf(nextRider++);
            r.uniqueId = String.format("RDR%04d", Integer.parseInt(r.id));
            r.mobile = reg.mobile;
            r.email = reg.email;
            riders.put(r.id, r);
        }
        r.name = given(p, "name", r.name);
        r.email = given(p, "email", r.email);
        r.password = given(p, "password", r.password);
        r.playerId = given(p, "player_id", r.playerId);
        return obj("success", 1, "message", "Mobile number verified", "loginData", loginData(r));
    }

    synchronized Map<String, Object> loginAction(Map<String, String> p) {
        Rider r = riderByMobile(p.getOrDefault("mobile", "").trim());
        String password = p.getOrDefault("password", "");
        if (r == null || password.isEmpty() || !r.password.equals(password)) {
            return fail("Invalid mobile number or password");
        }
        r.playerId = given(p, "player_id", r.playerId);
        return obj("success", 1, "message", "Login successful", "loginData", loginData(r));
    }

    static Map<String, Object> loginData(Rider r) {
        return obj("id", r.id, "name", r.name, "email", r.email, "mobile_number", r.mobile, "unique_id", r.uniqueId);
    }

    synchronized Map<String, Object> getProfileData(Map<String, String> p) {
        Rider r = riders.get(p.getOrDefault("session_id", ""));
        if (r == null) {
            return fail("Rider not found");
        }
        return obj("success", 1, "profileData", obj("name", r.name, "mobile", r.mobile, "email", r.email,
                "address", r.address, "gender", r.gender, "image", r.image));
    }

    synchronized Map<String, Object> updateRiderProfile(Map<String, String> p) {
        Rider r = riders.get(p.getOrDefault("session_id", ""));
        if (r == null) {
            return fail("Rider not found");
        }
        String image = p.getOrDefault("image", "");
        byte[] photo = null;
        if (!image.isEmpty()) {
            try {
                photo = Base64.getDecoder().decode(image);
            } catch (IllegalArgumentException e) {
                return fail("Invalid image");
            }
        }
        r.name = given(p, "name", r.name);
        r.gender = given(p, "gender", r.gender).toLowerCase(Locale.ROOT);
        r.email = given(p, "email", r.email);
        r.mobile = given(p, "mobile", r.mobile);
        r.address = given(p, "address", r.address);
        if (photo != null) {
            r.image = "rider" + r.id + "_" + nextPhoto++ + ".jpg";
            photos.put(r.image, photo);
        }
        return obj("success", 1, "message", "Profile updated successfully");
    }

    Rider riderByMobile(String mobile) {
        for (Rider r : riders.values()) {
            if (r.mobile.equals(mobile)) {
                return r;
            }
        }
        return null;
    }

    // ------------------------------------------------------------------ services, cars, fares

    synchronized Map<String, Object> services(Map<String, String> p) {
        double[] route = coords(p);
        if (route == null) {
            return fail("Services not Available");
        }
        double km = haversine(route[0], route[1], route[2], route[3]);
        List<Object> list = new ArrayList<>();
        for (Service s : services.values()) {
            int fare = fare(s, km);
            list.add(obj("id", s.id, "service_slider_image", s.image, "service_title", s.title,
                    "totalPrice", RATE_UNIT + " " + fare, "totalShowPrice", String.valueOf(fare)));
        }
        return obj("success", 1, "services", list);
    }

    synchronized Map<String, Object> carAgainstService(Map<String, String> p) {
        Service s = services.get(p.getOrDefault("service_id", ""));
        double[] route = coords(p);
        if (s == null || route == null) {
            return fail("No cars available");
        }
        double km = haversine(route[0], route[1], route[2], route[3]);
        List<Object> list = new ArrayList<>();
        for (Car c : freeCars(s.id, route[0], route[1])) {
            list.add(obj("vendor_id", p.getOrDefault("vendor_id", ""), "company_name", COMPANY, "service_id", s.id,
                    "car_id", c.id, "car_name", c.name, "price", num(s.perKm), "car_image", c.image, "car_plate", c.plate,
                    "totalPrice", String.valueOf(fare(s, km))));
        }
        return obj("success", 1, "cars", list);
    }

    /** The free cars of a service, nearest to the point first. */
    List<Car> freeCars(String serviceId, double lat, double lng) {
        List<Car> free = new ArrayList<>();
        for (Car c : cars.values()) {
            if (c.serviceId.equals(serviceId) && c.busy == null) {
                free.add(c);
            }
        }
        free.sort((a, b) -> Double.compare(haversine(lat, lng, a.lat, a.lng), haversine(lat, lng, b.lat, b.lng)));
        return free;
    }

    static int fare(Service s, double km) {
        return (int) Math.round(km * s.perKm);
    }

    /** latitudePickup, longitudePickup, latitudeDestination, longitudeDestination; null when one is not a number. */
    static double[] coords(Map<String, String> p) {
        try {
            return new double[]{Double.parseDouble(p.get("latitudePickup")), Double.parseDouble(p.get("longitudePickup")),
                    Double.parseDouble(p.get("latitudeDestination")), Double.parseDouble(p.get("longitudeDestination"))};
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double haversine(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1), dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 6371.0 * 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
    }

    // ------------------------------------------------------------------ ride bookings

    synchronized Map<String, Object> getOTP(Map<String, String> p) {
        Rider r = riders.get(p.getOrDefault("session_id", ""));
        if (r == null) {
            return fail("Please login to book a ride");
        }
        Service s = services.get(p.getOrDefault("service_id", ""));
        if (s == null) {
            return fail("Service not available");
        }
        double[] route = coords(p);
        if (route == null) {
            return fail("Please select pick up and destination location");
        }
        Booking b = newBooking("ride", r, p.getOrDefault("mobile", ""), s.id);
        b.pickupAddress = p.getOrDefault("pickupAddress", "");
        b.destinationAddress = p.getOrDefault("destinationAddress", "");
        b.pickupLat = p.get("latitudePickup");
        b.pickupLng = p.get("longitudePickup");
        b.destinationLat = p.get("latitudeDestination");
        b.destinationLng = p.get("longitudeDestination");
        b.distance = haversine(route[0], route[1], route[2], route[3]);
        b.rate = fare(s, b.distance);
        b.pickupTime = given(p, "pickup_time", now("HH:mm:ss"));
        b.scheduleTime = b.pickupTime;
        say("SMS to " + b.mobile + ": " + b.otp);
        return obj("success", 1, "message", "OTP sent to " + b.mobile, "otp", b.otp, "booking_id", b.id);
    }

    Booking newBooking(String kind, Rider r, String mobile, String serviceId) {
        Booking b = new Booking();
        b.id = String.valueOf(nextBooking++);
        b.uniqueId = (kind.equals("ride") ? "RD-" : "RN-") + b.id;
        b.kind = kind;
        b.riderId = r.id;
        b.mobile = mobile.isEmpty() ? r.mobile : mobile;
        b.serviceId = serviceId;
        b.otp = otp();
        b.bookingDate = now("dd-MM-yyyy");
        b.scheduleDate = b.bookingDate;
        bookings.put(b.id, b);
        return b;
    }

    /** submitOTP (kind "ride") and rentalSubmitOTP (kind "rental"). */
    synchronized Map<String, Object> submitOTP(Map<String, String> p, String kind) {
        Booking b = bookings.get(p.getOrDefault("booking_id", ""));
        if (b == null || !b.kind.equals(kind)) {
            return fail("Booking not found");
        }
        if (!b.status.equals("Unverified") && !b.status.equals("Verified")) {
            return fail("Booking is already " + b.status);
        }
        if (!b.otp.equals(p.getOrDefault("otp", "").trim())) {
            return fail("Invalid OTP");
        }
        b.status = "Verified";
        Service s = services.get(b.serviceId);
        Map<String, Object> info = obj("id", b.id, "booking_unique_id", b.uniqueId, "pickup_address", b.pickupAddress,
                "destination_address", b.destinationAddress,
                "distance", kind.equals("ride") ? String.format(Locale.US, "%.2f", b.distance) : String.valueOf((int) b.distance),
                "pickup_time", b.pickupTime, "verified_mobile", "Yes", "mobile_verification_number", b.mobile,
                "service_id", b.serviceId, "car_id", b.car == null ? "" : b.car.id, "rate", String.valueOf(b.rate),
                "rental_package_id", b.packageId, "type", b.kind, "booking_accept", b.accepted() ? "Yes" : "No",
                "schedule_date", b.scheduleDate, "status", b.status, "service_title", s.title, "service_category", s.category,
                "service_image", s.image, "car_name", b.car == null ? "" : b.car.name, "car_plate", b.car == null ? "" : b.car.plate);
        return obj("success", 1, "message", "OTP verified", "bookingInfo", info, "onlinePaymentRate", b.rate, "rate_unit", RATE_UNIT);
    }

    /** changePaymentStatus (kind "ride") and rentalChangePaymentStatus (kind "rental"). */
    synchronized Map<String, Object> changePaymentStatus(Map<String, String> p, String kind) {
        Booking b = bookings.get(p.getOrDefault("booking_id", ""));
        if (b == null || !b.kind.equals(kind)) {
            return fail("Booking not found");
        }
        if (!b.status.equals("Verified") && !b.status.equals("Pending")) {
            return fail(b.status.equals("Unverified") ? "Please verify the booking OTP first" : "Booking is already " + b.status);
        }
        b.paymentStatus = p.getOrDefault("payment_status", "");
        b.paymentMode = p.getOrDefault("payment_mode", "");
        b.txnId = p.getOrDefault("TXNID", "");
        b.bankTxnId = p.getOrDefault("BANKTXNID", "");
        boolean confirmed = b.paymentMode.equalsIgnoreCase("cash")
                || (b.paymentMode.equalsIgnoreCase("online") && b.paymentStatus.equals("Completed"));
        if (!confirmed) {
            return obj("success", 1, "message", "Payment is pending");
        }
        if (b.status.equals("Verified")) {
            b.status = "Pending";
            assign(b);
        }
        return obj("success", 1, "message", b.car != null ? "Booking confirmed, driver " + b.car.driverName + " is on the way"
                : "Booking confirmed, waiting for a driver");
    }

    /** Gives the booking the nearest free car of its service, with its driver, and records the push. */
    void assign(Booking b) {
        List<Car> free = freeCars(b.serviceId, Double.parseDouble(b.pickupLat), Double.parseDouble(b.pickupLng));
        if (free.isEmpty()) {
            return;
        }
        Car best = free.get(0);
        best.busy = b;
        b.car = best;
        b.rideOtp = otp();
        push(b, "Driver assigned", best.driverName + " is coming in " + best.name + " " + best.plate);
    }

    void release(Booking b) {
        if (b.car != null && b.car.busy == b) {
            b.car.busy = null;
            for (Booking waiting : bookings.values()) {
                if (waiting.status.equals("Pending") && waiting.car == null) {
                    assign(waiting);
                }
            }
        }
    }

    void push(Booking b, String title, String body) {
        Rider r = riders.get(b.riderId);
        Map<String, Object> data = driverData(b);
        data.put("type", b.kind);
        data.put("car_id", b.car == null ? "" : b.car.id);
        data.put("rider_id", b.riderId);
        pushes.add(obj("player_id", r == null ? "" : r.playerId, "title", title, "body", body, "data", data));
    }

    static Map<String, Object> driverData(Booking b) {
        Car c = b.car;
        Map<String, Object> data = obj("ride_otp", b.rideOtp, "driverName", c == null ? "" : c.driverName,
                "driverMobile", c == null ? "" : c.driverMobile, "driverProfile", c == null ? "" : c.driverImage,
                "car_name", c == null ? "" : c.name, "car_plate", c == null ? "" : c.plate,
                "car_image", c == null ? "" : IMG_BASE + "cars/" + c.image, "booking_status", b.status, "booking_id", b.id);
        data.putAll(placeData(b));
        return data;
    }

    static Map<String, Object> placeData(Booking b) {
        return obj("pickup_address", b.pickupAddress, "destination_address", b.destinationAddress,
                "pickup_latitude", b.pickupLat, "pickup_longitude", b.pickupLng,
                "destination_latitude", b.destinationLat, "destination_longitude", b.destinationLng);
    }

    synchronized Map<String, Object> getRideOtp(Map<String, String> p) {
        String riderId = p.getOrDefault("session_id", "");
        Booking current = null;
        for (Booking b : bookings.values()) {
            if (b.riderId.equals(riderId) && b.underWay()) {
                current = b;
            }
        }
        if (current == null) {
            return fail("No ride in progress");
        }
        boolean ride = current.kind.equals("ride");
        if (current.car != null) {
            return obj("success", ride ? 1 : 3, "data", driverData(current));
        }
        return obj("success", ride ? 2 : 4, "data", placeData(current));
    }

    synchronized Map<String, Object> cancelBooking(Map<String, String> p) {
        Booking b = bookings.get(p.getOrDefault("booking_id", ""));
        if (b == null) {
            return fail("Booking not found");
        }
        if (b.status.equals("Ongoing")) {
            return fail("Ride has been started, you can't cancel it now.");
        }
        if (b.ended()) {
            return fail("Booking is already " + b.status);
        }
        b.status = "Cancelled";
        release(b);
        return obj("success", 1, "message", "Booking cancelled successfully");
    }

    synchronized Map<String, Object> changeDestination(Map<String, String> p) {
        Booking b = bookings.get(p.getOrDefault("booking_id", ""));
        if (b == null) {
            return fail("Booking not found");
        }
        if (b.ended()) {
            return fail("Booking is already " + b.status);
        }
        double lat, lng;
        try {
            lat = Double.parseDouble(p.get("destinationlat"));
            lng = Double.parseDouble(p.get("destinationlng"));
        } catch (RuntimeException e) {
            return fail("Invalid destination location");
        }
        b.destinationAddress = p.getOrDefault("destinationaddress", "");
        b.destinationLat = p.get("destinationlat");
        b.destinationLng = p.get("destinationlng");
        if (b.kind.equals("ride")) {
            b.distance = haversine(Double.parseDouble(b.pickupLat), Double.parseDouble(b.pickupLng), lat, lng);
            b.rate = fare(services.get(b.serviceId), b.distance);
        }
        return obj("success", 1, "message", "Destination changed, new fare " + RATE_UNIT + " " + b.rate);
    }

    synchronized Map<String, Object> currentRides(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Booking b : listed(p.getOrDefault("session_id", ""), "ride")) {
            Service s = services.get(b.serviceId);
            Car c = b.accepted() ? b.car : null;
            list.add(obj("id", b.id, "booking_unique_id", b.uniqueId, "rider_id", b.riderId, "pickup_address", b.pickupAddress,
                    "destination_address", b.destinationAddress, "pickup_time", b.pickupTime, "car_id", c == null ? "" : c.id,
                    "rate", String.valueOf(b.rate), "type", b.kind, "title", s.title, "service_slider_image", s.image,
                    "schedule_date", b.scheduleDate, "status", b.status, "car_name", c == null ? "" : c.name,
                    "car_plate", c == null ? "" : c.plate, "booking_accept", b.accepted() ? "Yes" : "No",
                    "payment_mode", b.paymentMode, "service_category", s.category, "driver_name", c == null ? "" : c.driverName,
                    "driverimage", c == null ? "" : c.driverImage, "driver_mobile", c == null ? "" : c.driverMobile));
        }
        return list.isEmpty() ? fail("No rides found") : obj("success", 1, "rate_unit", RATE_UNIT, "currentRides", list);
    }

    synchronized Map<String, Object> currentRentalRides(Map<String, String> p) {
        List<Object> list = new ArrayList<>();
        for (Booking b : listed(p.getOrDefault("session_id", ""), "rental")) {
            Service s = services.get(b.serviceId);
            Car c = b.accepted() ? b.car : null;
            list.add(obj("id", b.id, "booking_unique_id", b.uniqueId, "service_id", b.serviceId, "pickup_address", b.pickupAddress,
                    "amount", String.valueOf(b.rate), "payment_status", b.paymentStatus, "type", b.kind,
                    "booking_accept", b.accepted() ? "Yes" : "No", "title", s.title, "image", s.image,
                    "schedule_date", b.scheduleDate, "status", b.status, "package", packs.get(b.packageId).label,
                    "car_name", c == null ? "" : c.name, "car_plate", c == null ? "" : c.plate,
                    "driver_name", c == null ? "" : c.driverName, "driver_mobile", c == null ? "" : c.driverMobile,
                    "booking_date", b.bookingDate, "schedule_time", b.scheduleTime));
        }
        return list.isEmpty() ? fail("No rental rides found") : obj("success", 1, "currentRides", list);
    }

    /** The rider's bookings of one kind whose OTP was verified, newest first. */
    List<Booking> listed(String riderId, String kind) {
        List<Booking> list = new ArrayList<>();
        for (Booking b : bookings.values()) {
            if (b.riderId.equals(riderId) && b.kind.equals(kind) && !b.status.equals("Unverified")) {
                list.add(0, b);
            }
        }
        return list;
    }

    synchronized Map<String, Object> driverStatustrack(Map<String, String> p) {
        Booking b = bookings.get(p.getOrDefault("booking_id", ""));
        if (b == null) {
            return fail("Booking not found");
        }
        if (b.car == null || !b.underWay()) {
            return fail(b.car == null ? "Driver not assigned yet" : "Ride is " + b.status);
        }
        Car c = b.car;
        boolean toDestination = b.status.equals("Ongoing") && !b.destinationLat.isEmpty();
        double tLat = Double.parseDouble(toDestination ? b.destinationLat : b.pickupLat);
        double tLng = Double.parseDouble(toDestination ? b.destinationLng : b.pickupLng);
        if (b.status.equals("Ongoing") && !toDestination) {
            tLat = c.lat;
            tLng = c.lng;
        }
        double left = haversine(c.lat, c.lng, tLat, tLng);
        double step = Math.max(0.2, left / 3);
        if (left <= step) {
            c.lat = tLat;
            c.lng = tLng;
        } else {
            c.lat += (tLat - c.lat) * step / left;
            c.lng += (tLng - c.lng) * step / left;
        }
        left = haversine(c.lat, c.lng, tLat, tLng);
        return obj("success", 1, "time", (int) Math.ceil(left / SPEED_KMH * 60) + " min",
                "latitude", coord(c.lat), "longitude", coord(c.lng));
    }

    // ------------------------------------------------------------------ rentals

    synchronized Map<String, Object> getRentalHrKm() {
        List<Object> list = new ArrayList<>();
        for (Pack k : packs.values()) {
            list.add(obj("id", k.id, "RentalHrKm", k.label));
        }
        return obj("success", 1, "rentalHrKm", list);
    }

    synchronized Map<String, Object> getServicesRentalHrKm(Map<String, String> p) {
        Pack k = packs.get(p.getOrDefault("id", ""));
        if (k == null) {
            return fail("Package not found");
        }
        List<Object> list = new ArrayList<>();
        for (Service s : services.values()) {
            list.add(obj("image", s.image, "price", String.valueOf(rentalPrice(s, k)), "additional_per_km", num(s.extraKm),
                    "additional_per_min", num(s.extraMin), "rental_pricing_id", k.id + s.id, "service_id", s.id,
                    "service_title", s.title));
        }
        return obj("success", 1, "getServicesRentalHrKm", list);
    }

    static int rentalPrice(Service s, Pack k) {
        return (int) Math.round(s.perHour * k.hours);
    }

    synchronized Map<String, Object> getRentalDetails(Map<String, String> p) {
        Rider r = riders.get(p.getOrDefault("rider_id", ""));
        if (r == null) {
            return fail("Please login to book a rental");
        }
        Service s = services.get(p.getOrDefault("service_id", ""));
        Pack k = packs.get(p.getOrDefault("rental_package_id", ""));
        if (s == null || k == null) {
            return fail("Service not available");
        }
        try {
            Double.parseDouble(p.get("pickup_latitude"));
            Double.parseDouble(p.get("pickup_longitude"));
        } catch (RuntimeException e) {
            return fail("Please select pick up location");
        }
        Booking b = newBooking("rental", r, p.getOrDefault("mobile", ""), s.id);
        b.packageId = k.id;
        b.pickupAddress = p.getOrDefault("pickup_address", "");
        b.pickupLat = p.get("pickup_latitude");
        b.pickupLng = p.get("pickup_longitude");
        b.distance = k.km;
        b.rate = rentalPrice(s, k);
        b.scheduleDate = given(p, "schedule_date", b.bookingDate);
        b.scheduleTime = given(p, "schedule_time", now("HH:mm:ss"));
        b.pickupTime = b.scheduleTime;
        say("SMS to " + b.mobile + ": " + b.otp);
        return obj("success", 1, "message", "OTP sent to " + b.mobile, "booking_id", b.id);
    }

    synchronized Map<String, Object> rentalBooking(Map<String, String> p) {
        Booking b = bookings.get(p.getOrDefault("booking_id", ""));
        if (b == null || !b.kind.equals("rental")) {
            return fail("Booking not found");
        }
        b.paymentStatus = p.getOrDefault("payment_status", b.paymentStatus);
        b.txnId = p.getOrDefault("TXNID", b.txnId);
        b.bankTxnId = p.getOrDefault("BANKTXNID", b.bankTxnId);
        if (b.paymentStatus.equals("Cancelled") && !b.status.equals("Ongoing") && !b.status.equals("Dropped")) {
            b.status = "Cancelled";
            release(b);
            return obj("success", 1, "message", "Booking cancelled");
        }
        return obj("success", 1, "message", "Booking updated");
    }

    // ------------------------------------------------------------------ Paytm checksum pages

    /** HMAC-SHA256 (server secret) over the sorted "key=value" fields except CHECKSUMHASH, joined by "|", Base64. */
    String checksum(Map<String, String> p) {
        TreeMap<String, String> sorted = new TreeMap<>(p);
        sorted.remove("CHECKSUMHASH");
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : sorted.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "|").append(e.getKey()).append('=').append(e.getValue());
        }
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(checksumSecret, "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(sb.toString().getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    Map<String, Object> verifyChecksum(Map<String, String> p) {
        boolean valid = checksum(p).equals(p.getOrDefault("CHECKSUMHASH", ""));
        return obj("IS_CHECKSUM_VALID", valid ? "Y" : "N", "ORDERID", p.getOrDefault("ORDER_ID", p.getOrDefault("ORDERID", "")));
    }

    // ------------------------------------------------------------------ Places autocomplete

    static Map<String, Object> autocomplete(Map<String, String> p) {
        // The public Places Autocomplete service refuses a request without a valid key and returns
        // richer predictions. This stub ignores every parameter except input, including any key.
        // It matches by plain substring against a fixed list of places, and gives each prediction
        // only a description, with no place_id or other fields.
        String input = p.getOrDefault("input", "").trim().toLowerCase(Locale.ROOT);
        List<Object> predictions = new ArrayList<>();
        for (String place : PLACES) {
            if (!input.isEmpty() && place.toLowerCase(Locale.ROOT).contains(input)) {
                predictions.add(obj("description", place));
            }
        }
        return obj("status", predictions.isEmpty() ? "ZERO_RESULTS" : "OK", "predictions", predictions);
    }

    // ------------------------------------------------------------------ images

    synchronized byte[] image(String path) throws java.io.IOException {
        String name = path.substring(path.lastIndexOf('/') + 1);
        if (path.startsWith("/assets/rider_img/") && photos.containsKey(name)) {
            return photos.get(name);
        }
        if (name.isEmpty()) {
            return null;
        }
        Color color = path.contains("/cars/") ? new Color(0x1565C0) : path.contains("/service_slider_images/")
                ? new Color(0xEF6C00) : path.contains("/drivers/") ? new Color(0x2E7D32) : new Color(0x757575);
        String key = color.getRGB() + "";
        if (!placeholders.containsKey(key)) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = img.createGraphics();
            g.setColor(color);
            g.fillOval(4, 4, 56, 56);
            g.dispose();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(img, "png", out);
            placeholders.put(key, out.toByteArray());
        }
        return placeholders.get(key);
    }

    // ------------------------------------------------------------------ control paths

    synchronized Map<String, Object> drainPushes() {
        Map<String, Object> answer = obj("pushes", new ArrayList<>(pushes));
        pushes.clear();
        return answer;
    }

    /** Plays the driver: status Ongoing (ride started), Rejected or Dropped (ride over). */
    synchronized Map<String, Object> driver(Map<String, String> p) {
        Booking b = bookings.get(p.getOrDefault("booking_id", ""));
        String status = p.getOrDefault("status", "");
        if (b == null) {
            return fail("Booking not found");
        }
        if (b.car == null || !b.underWay()) {
            return fail("Booking " + b.id + " has no driver on the way (status " + b.status + ")");
        }
        switch (status) {
            case "Ongoing":
                if (!b.status.equals("Pending")) {
                    return fail("Ride is already " + b.status);
                }
                b.status = "Ongoing";
                push(b, "Ride started", "Your ride with " + b.car.driverName + " has started");
                break;
            case "Rejected":
                if (!b.status.equals("Pending")) {
                    return fail("Ride is already " + b.status);
                }
                b.status = "Rejected";
                push(b, "Ride rejected", b.car.driverName + " rejected your ride");
                release(b);
                break;
            case "Dropped":
                b.status = "Dropped";
                if (!b.destinationLat.isEmpty()) {
                    b.car.lat = Double.parseDouble(b.destinationLat);
                    b.car.lng = Double.parseDouble(b.destinationLng);
                }
                push(b, "Ride completed", "You have reached " + (b.destinationAddress.isEmpty() ? "your stop" : b.destinationAddress));
                release(b);
                break;
            default:
                return fail("status must be Ongoing, Rejected or Dropped");
        }
        return obj("success", 1, "booking_id", b.id, "status", b.status);
    }

    synchronized Map<String, Object> state() {
        List<Object> riderList = new ArrayList<>(), rides = new ArrayList<>(), rentals = new ArrayList<>(), carList = new ArrayList<>();
        for (Rider r : riders.values()) {
            riderList.add(obj("id", r.id, "unique_id", r.uniqueId, "name", r.name, "email", r.email, "mobile", r.mobile,
                    "password", r.password, "gender", r.gender, "address", r.address, "image", r.image, "player_id", r.playerId));
        }
        for (Booking b : bookings.values()) {
            Map<String, Object> m = obj("id", b.id, "booking_unique_id", b.uniqueId, "rider_id", b.riderId, "mobile", b.mobile,
                    "service_id", b.serviceId, "rental_package_id", b.packageId, "status", b.status, "otp", b.otp,
                    "ride_otp", b.rideOtp, "car_id", b.car == null ? "" : b.car.id, "rate", b.rate,
                    "distance", String.format(Locale.US, "%.2f", b.distance), "payment_status", b.paymentStatus,
                    "payment_mode", b.paymentMode, "TXNID", b.txnId, "BANKTXNID", b.bankTxnId);
            m.putAll(placeData(b));
            m.put("schedule_date", b.scheduleDate);
            m.put("schedule_time", b.scheduleTime);
            (b.kind.equals("ride") ? rides : rentals).add(m);
        }
        for (Car c : cars.values()) {
            carList.add(obj("id", c.id, "service_id", c.serviceId, "name", c.name, "plate", c.plate, "driver", c.driverName,
                    "latitude", coord(c.lat), "longitude", coord(c.lng), "booking_id", c.busy == null ? "" : c.busy.id));
        }
        return obj("riders", riderList, "bookings", rides, "rentals", rentals, "cars", carList);
    }

    // ------------------------------------------------------------------ small helpers

    String otp() {
        return String.valueOf(1000 + random.nextInt(9000));
    }

    static String given(Map<String, String> p, String key, String otherwise) {
        String v = p.get(key);
        return v == null || v.trim().isEmpty() ? otherwise : v.trim();
    }

    static String now(String pattern) {
        return new SimpleDateFormat(pattern, Locale.US).format(new Date());
    }

    static String coord(double v) {
        return String.format(Locale.US, "%.6f", v);
    }

    static String num(double v) {
        return v == Math.rint(v) ? String.valueOf((long) v) : String.valueOf(v);
    }

    static Map<String, Object> fail(String message) {
        return obj("success", 0, "message", message);
    }

    static Map<String, Object> obj(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    static String json(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof Number || o instanceof Boolean) {
            return o.toString();
        }
        StringBuilder sb = new StringBuilder();
        if (o instanceof Map) {
            sb.append('{');
            for (Map.Entry<?, ?> e : ((Map<?, ?>) o).entrySet()) {
                sb.append(sb.length() > 1 ? "," : "").append(json(String.valueOf(e.getKey()))).append(':').append(json(e.getValue()));
            }
            return sb.append('}').toString();
        }
        if (o instanceof Collection) {
            sb.append('[');
            for (Object item : (Collection<?>) o) {
                sb.append(sb.length() > 1 ? "," : "").append(json(item));
            }
            return sb.append(']').toString();
        }
        sb.append('"');
        for (char ch : o.toString().toCharArray()) {
            if (ch == '"' || ch == '\\') {
                sb.append('\\').append(ch);
            } else if (ch < 0x20 || ch > 0x7e) {
                sb.append(String.format("\\u%04x", (int) ch));
            } else {
                sb.append(ch);
            }
        }
        return sb.append('"').toString();
    }
}

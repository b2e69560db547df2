package com.BridaNia.user.vendor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.onesignal.OneSignal;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * What the tests share: the backend stand-in in its own process (started once, its printed lines kept),
 * the main looper pumped while answers arrive, screens followed by the intents the app starts, and pushes
 * handed from the server to the OneSignal stand-in.
 */
public final class AppTestSupport {
    private static final List<String> SERVER_LINES = new ArrayList<>();
    private static Process server;

    private AppTestSupport() {
    }

    /** Starts the backend stand-in (once per JVM) and grants the permissions a rider grants at the first start. */
    public static Application phone() {
        startServer();
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION,
                Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
        shadowOf(app.getSystemService(TelephonyManager.class)).setDeviceId("356938035643809");
        return app;
    }

    private static synchronized void startServer() {
        if (server != null) {
            return;
        }
        try {
            server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/backend/RideServer.java",
                    System.getProperty("ride.server.keystore"), System.getProperty("ride.server.password"))
                    .redirectErrorStream(true).start();
            Runtime.getRuntime().addShutdownHook(new Thread(server::destroy));
            BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream(), StandardCharsets.UTF_8));
            Thread reader = new Thread(() -> {
                try {
                    for (String line; (line = out.readLine()) != null; ) {
                        System.out.println("[server] " + line);
                        synchronized (SERVER_LINES) {
                            SERVER_LINES.add(line);
                            SERVER_LINES.notifyAll();
                        }
                    }
                } catch (Exception ignored) {
                }
            });
            reader.setDaemon(true);
            reader.start();
            long deadline = System.currentTimeMillis() + 60000;
            synchronized (SERVER_LINES) {
                while (!SERVER_LINES.contains("READY")) {
                    if (!server.isAlive() || System.currentTimeMillis() > deadline) {
                        throw new IllegalStateException("backend stand-in did not start: " + SERVER_LINES);
                    }
                    SERVER_LINES.wait(500);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Runs the main looper until the condition holds (answers from the server arrive on it). */
    public static void waitFor(String what, BooleanSupplier condition) {
        long deadline = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > deadline) {
                fail("timed out waiting for " + what);
            }
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    /** Lets the posted and delayed work of the main looper run (e.g. the splash screen's delay). */
    public static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(millis));
    }

    /** Follows the screen the app started last: waits for its intent and creates it as Android would. */
    public static <T extends Activity> T follow(Class<T> screen) {
        return followed(screen).get();
    }

    /** As follow, keeping the screen's controller, to stop or close the screen as Android would. */
    public static <T extends Activity> ActivityController<T> followed(Class<T> screen) {
        Application app = RuntimeEnvironment.getApplication();
        Intent[] next = new Intent[1];
        waitFor(screen.getSimpleName() + " to be started", () -> (next[0] = shadowOf(app).getNextStartedActivity()) != null);
        assertNotNull(next[0].getComponent());
        assertEquals(screen.getName(), next[0].getComponent().getClassName());
        return Robolectric.buildActivity(screen, next[0]).setup();
    }

    /** Whether the receiver is still registered with Android. */
    public static boolean registered(BroadcastReceiver receiver) {
        return shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream().anyMatch(w -> w.broadcastReceiver == receiver);
    }

    /** The OTP the server last "sent" by SMS to this mobile number. */
    public static String smsOtp(String mobile) {
        Pattern p = Pattern.compile("SMS to " + Pattern.quote(mobile) + ": (\\d+)");
        String[] otp = new String[1];
        waitFor("an SMS to " + mobile, () -> {
            synchronized (SERVER_LINES) {
                for (String line : SERVER_LINES) {
                    Matcher m = p.matcher(line);
                    if (m.find()) {
                        otp[0] = m.group(1);
                    }
                }
            }
            return otp[0] != null;
        });
        synchronized (SERVER_LINES) {
            SERVER_LINES.removeIf(line -> p.matcher(line).find());
        }
        return otp[0];
    }

    /** Plays the push service: hands the pushes the server recorded for this install's player id to the OneSignal stand-in. */
    public static int deliverPushes() throws Exception {
        String[] playerId = new String[1];
        OneSignal.idsAvailable((userId, registrationId) -> playerId[0] = userId);
        JSONArray pushes = backend("/stub/pushes", null).getJSONArray("pushes");
        int delivered = 0;
        for (int i = 0; i < pushes.length(); i++) {
            JSONObject push = pushes.getJSONObject(i);
            if (playerId[0].equals(push.getString("player_id"))) {
                OneSignal.deliverNotification(push.optString("title"), push.optString("body"), push.getJSONObject("data"));
                delivered++;
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        return delivered;
    }

    /** The rider's answer on the payment page of the Paytm stand-in: AlertDialog.BUTTON_POSITIVE pays, NEGATIVE cancels. */
    public static void answerPaymentPage(int button) {
        AlertDialog[] page = new AlertDialog[1];
        waitFor("the payment page", () -> ShadowDialog.getLatestDialog() instanceof AlertDialog
                && (page[0] = (AlertDialog) ShadowDialog.getLatestDialog()).isShowing()
                && "Pay".contentEquals(page[0].getButton(AlertDialog.BUTTON_POSITIVE).getText()));
        page[0].getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Plays the driver: changes a booking's state on the server. */
    public static void driver(String bookingId, String status) throws Exception {
        backend("/stub/driver", "booking_id=" + URLEncoder.encode(bookingId, "UTF-8") + "&status=" + status);
    }

    /** A rider the server knows (signed up through the backend's own calls, as another phone would). */
    public static String riderOnServer(String mobile, String password) throws Exception {
        int verification = backend("/rest/index.php/AndroidAPI/registerUser", "vendor_id=1&email=" + mobile + "%40mail.example&mobile=" + mobile)
                .getInt("verification_id");
        return backend("/rest/index.php/AndroidAPI/verifyRegisterOTP", "vendor_id=1&verification_id=" + verification + "&otp=" + smsOtp(mobile)
                + "&mobile=" + mobile + "&password=" + password + "&name=Rider+" + mobile).getJSONObject("loginData").getString("id");
    }

    public static JSONObject serverState() throws Exception {
        return backend("/stub/state", null);
    }

    /** The server's item of this list (riders, bookings, rentals, cars) whose key has this value. */
    public static JSONObject find(String list, String key, String value) {
        try {
            JSONArray items = serverState().getJSONArray(list);
            for (int i = 0; i < items.length(); i++) {
                if (items.getJSONObject(i).getString(key).equals(value)) {
                    return items.getJSONObject(i);
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        throw new AssertionError("no " + key + " " + value + " in " + list);
    }

    /** A call to the backend stand-in as another phone would make it: a form POST, or a GET without a form. */
    public static JSONObject backend(String path, String form) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL("https://www.rides.example" + path).openConnection();
        if (form != null) {
            c.setDoOutput(true);
            c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream o = c.getOutputStream()) {
                o.write(form.getBytes(StandardCharsets.UTF_8));
            }
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(c.getInputStream(), StandardCharsets.UTF_8))) {
            StringBuilder body = new StringBuilder();
            for (String line; (line = in.readLine()) != null; ) {
                body.append(line);
            }
            return new JSONObject(body.toString());
        }
    }
}

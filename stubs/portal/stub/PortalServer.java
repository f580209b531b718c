/*
 * Stand-in for the customer portal's PHP server (script.php and /customers/logout), which can't be
 * had here. An HTTPS server on 127.0.0.1:443 that answers the app's fixed host names (the test run
 * points them at this machine with a hosts file and trusts target/stub-server.p12's certificate).
 * It keeps a few users, their tokens and sessions, and prints each SMS it would have sent.
 */
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONException;
import org.json.JSONObject;

public class PortalServer {
    /** A customer of the portal. */
    public static class User {
        public final String phone;
        public String password;
        public final String nationalCode;
        public final String fullName;
        public String amount;
        /** The push token the app stored, and the app version code it came with. */
        public String notificationToken;
        public String appVersionCode;

        User(String phone, String password, String nationalCode, String fullName, String amount) {
            this.phone = phone;
            this.password = password;
            this.nationalCode = nationalCode;
            this.fullName = fullName;
            this.amount = amount;
        }
    }

    private static PortalServer running;

    public final Map<String, User> users = new HashMap<>();
    public final Map<String, User> tokens = new HashMap<>();
    public final Map<String, User> sessions = new HashMap<>();
    public final Map<String, User> pendingCodes = new HashMap<>();
    /** Every SMS the portal would have sent, in order. */
    public final List<String> sentSms = new ArrayList<>();
    /** The newest app version: a higher one than the app's forces the update screen. */
    public int androidUpdateCode = 1;
    public String updateUrl = "https://www.customer-portal.example/customers/app/update/";
    /** While true, script.php fails with a server error. */
    public volatile boolean down;

    private final SecureRandom random = new SecureRandom();
    private HttpsServer server;

    /** Starts the server once for this JVM and gives it a fresh set of users. */
    public static synchronized PortalServer start() throws Exception {
        if (running == null) {
            running = new PortalServer();
            running.listen();
        }
        running.reset();
        return running;
    }

    public synchronized void reset() {
        users.clear();
        tokens.clear();
        sessions.clear();
        pendingCodes.clear();
        sentSms.clear();
        androidUpdateCode = 1;
        down = false;
        for (User user : new User[] {
                new User("09120000001", "secret1", "0012345678", "سارا احمدی", "125000"),
                new User("09120000002", "secret2", "0087654321", "رضا کریمی", "0")}) {
            users.put(user.phone, user);
        }
    }

    private void listen() throws Exception {
        char[] password = "stubpass".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("stub.keystore", "target/stub-server.p12"))) {
            keys.load(in, password);
        }
        KeyManagerFactory keyManagers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        keyManagers.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(keyManagers.getKeyManagers(), null, null);

        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/customers/php/app/script.php", this::script);
        server.createContext("/customers/logout", this::logoutPage);
        server.createContext("/", exchange -> reply(exchange, 404, "text/plain", "not found", null));
        server.start();
    }

    private void script(HttpExchange exchange) throws IOException {
        if (down) {
            reply(exchange, 500, "text/plain", "server error", null);
            return;
        }
        Map<String, String> form = parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        String[] cookie = {null};
        String body;
        try {
            synchronized (this) {
                body = answer(form, cookie).toString();
            }
        } catch (JSONException e) {
            throw new IOException(e);
        }
        reply(exchange, 200, "application/json; charset=utf-8", body, cookie[0]);
    }

    /** The reply to one script.php action; a new session id goes to cookie[0]. */
    JSONObject answer(Map<String, String> form, String[] cookie) throws JSONException {
        String action = String.valueOf(form.get("action"));
        User byToken = tokens.get(form.get("token"));
        JSONObject reply = new JSONObject().put("status", 0);
        switch (action) {
            case "LoginWithStaticPassword": {
                User user = users.get(form.get("mobileNumber"));
                if (user == null || !user.password.equals(form.get("password"))) {
                    return reply.put("response", "شماره همراه یا رمز عبور اشتباه است.");
                }
                cookie[0] = newSession(user);
                return reply.put("status", 1).put("token", newToken(user)).put("response", "ورود موفق");
            }
            case "GetUserDetails":
                if (byToken == null) {
                    return reply.put("response", "نشست شما منقضی شده است.");
                }
                return reply.put("status", 1).put("response", new JSONObject()
                        .put("fullname", byToken.fullName)
                        .put("amount", byToken.amount)
                        .put("avatar", "https://www.customer-portal.example/customers/uploadedFiles/avatar/" + byToken.phone + ".png")
                        .put("android_update_code", androidUpdateCode)
                        .put("update_url", updateUrl));
            case "UserLoginForm": {
                User user = users.get(form.get("mobileNumber"));
                if (user == null) {
                    return reply.put("response", "کاربری با این شماره همراه یافت نشد.");
                }
                String code = String.valueOf(10000 + random.nextInt(90000));
                pendingCodes.put(code, user);
                sms(user, "کد ورود شما: " + code);
                return reply.put("status", 1).put("response", new JSONObject().put("fullname", user.fullName));
            }
            case "VerificationCodeForm": {
                User user = pendingCodes.remove(form.get("verificationCode"));
                if (user == null) {
                    return reply.put("response", "کد تایید اشتباه است.");
                }
                String session = newSession(user);
                return reply.put("status", 1).put("token", newToken(user))
                        .put("cookie", new JSONObject().put("PHPSESSID", session.substring("PHPSESSID=".length())));
            }
            case "GetNewStaticPassword": {
                User user = users.get(form.get("mobileNumber"));
                if (user == null || !user.nationalCode.equals(form.get("national_code"))) {
                    return reply.put("response", "شماره همراه و کد ملی با هم نمی‌خوانند.");
                }
                user.password = String.valueOf(100000 + random.nextInt(900000));
                sms(user, "رمز عبور جدید شما: " + user.password);
                return reply.put("status", 1).put("response", "رمز عبور جدید برای شما پیامک شد.");
            }
            case "StoreNotificationTokens":
                if (byToken == null) {
                    return reply.put("response", "نشست شما منقضی شده است.");
                }
                byToken.notificationToken = form.get("notification_token");
                byToken.appVersionCode = form.get("android_update_code");
                return reply.put("status", 1).put("response", "ok");
            case "LogoutFromDevice":
                if (byToken == null) {
                    return reply.put("response", "نشست شما منقضی شده است.");
                }
                tokens.remove(form.get("token"));
                byToken.notificationToken = null;
                return reply.put("status", 1).put("response", "ok");
            default:
                return reply.put("response", "unknown action " + action);
        }
    }

    private void logoutPage(HttpExchange exchange) throws IOException {
        String header = exchange.getRequestHeaders().getFirst("cookie");
        synchronized (this) {
            if (header != null) {
                for (String part : header.split(";")) {
                    sessions.remove(part.trim());
                }
            }
        }
        reply(exchange, 200, "text/html; charset=utf-8", "<html><body>logged out</body></html>", null);
    }

    private String newToken(User user) {
        String token = UUID.randomUUID().toString();
        tokens.put(token, user);
        return token;
    }

    /** A new session; returns its cookie, e.g. PHPSESSID=abc. */
    private String newSession(User user) {
        String session = "PHPSESSID=" + UUID.randomUUID().toString().replace("-", "");
        sessions.put(session, user);
        return session;
    }

    private void sms(User user, String text) {
        String message = "SMS to " + user.phone + ": " + text;
        sentSms.add(message);
        System.out.println("[portal stand-in] " + message);
    }

    private static Map<String, String> parseForm(String body) {
        Map<String, String> form = new HashMap<>();
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return form;
    }

    private static void reply(HttpExchange exchange, int status, String type, String body, String cookie) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type);
        if (cookie != null) {
            exchange.getResponseHeaders().set("Set-Cookie", cookie + "; path=/");
        }
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

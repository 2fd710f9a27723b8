/*
 * Stand-in for the app's backend (the server behind the {http} and {https} path params): a small
 * HTTP server on the JDK's com.sun.net.httpserver. It answers every endpoint the app calls from its
 * own data file (/backend/data.json, images in /backend/images/) and keeps what the app changes
 * (users, tokens, favourites, invitations, phone codes, logs, orders) in memory while it runs. A
 * mail or a text message that a real service would send is printed to its log. Orders stand in for
 * a billing service: they answer unpaid unless a test calls setPaid(true).
 *
 * Orders: POST {http}/events/{eventId}/orders {"ticketTypeId":n,"amount":n} answers
 * {"data":{id,ticketTypeId,amount,total,paid,status}}.
 */
package io.cynevel.backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class BackendServer {
    private static final String[] USER_FIELDS = {"id", "email", "phoneNumber", "firstName", "lastName",
            "locationame", "headline", "imageUrl", "linkedinId", "facebookId", "occupation", "providers"};
    private static final String[] SEARCH_FIELDS = {"title", "name", "description", "text", "firstName",
            "lastName", "headline", "location", "standNo"};
    private static volatile boolean paid = false;

    private final HttpServer server;
    private final String base;
    private final JSONObject data;
    private final SecureRandom random = new SecureRandom();
    private final Map<Long, JSONObject> users = new LinkedHashMap<>();
    private final Map<String, Long> tokens = new HashMap<>();
    private final Map<String, String> emailLinks = new HashMap<>();
    private final Map<String, String> phoneCodes = new HashMap<>();
    private final Map<String, JSONObject> favorites = new LinkedHashMap<>();
    private final List<JSONObject> logs = new ArrayList<>();
    private final List<JSONObject> orders = new ArrayList<>();

    /** A request that ends with an HTTP error code. */
    private static class Fail extends RuntimeException {
        final int code;

        Fail(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    private BackendServer(int port) throws IOException, JSONException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        base = "http://localhost:" + server.getAddress().getPort();
        data = new JSONObject(new String(resource("data.json"), StandardCharsets.UTF_8).replace("{base}", base));
        JSONArray list = data.getJSONArray("users");
        for (int i = 0; i < list.length(); i++) {
            users.put(list.getJSONObject(i).getLong("id"), list.getJSONObject(i));
        }
        server.createContext("/", this::handle);
    }

    public static BackendServer start(int port) {
        try {
            BackendServer backend = new BackendServer(port);
            backend.server.start();
            backend.log("listening on " + backend.base);
            return backend;
        } catch (IOException | JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public static void main(String[] args) {
        start(args.length > 0 ? Integer.parseInt(args[0]) : 18080);
    }

    public String baseUrl() {
        return base;
    }

    public void stop() {
        server.stop(0);
    }

    /** The location logs posted to /logs so far. */
    public List<JSONObject> logs() {
        return new ArrayList<>(logs);
    }

    /** The billing stand-in's answer; only a test's own call sets it. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    private void log(String message) {
        System.out.println("[backend] " + message);
    }

    private static byte[] resource(String name) throws IOException {
        try (InputStream in = BackendServer.class.getResourceAsStream("/backend/" + name)) {
            if (in == null) {
                throw new Fail(404, "Not found: " + name);
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String method = ex.getRequestMethod();
        String[] p = ex.getRequestURI().getRawPath().substring(1).split("/");
        Map<String, String> q = new HashMap<>();
        if (ex.getRequestURI().getRawQuery() != null) {
            for (String pair : ex.getRequestURI().getRawQuery().split("&")) {
                String[] kv = pair.split("=", 2);
                // A raw '+' stays a plus, as in the phone numbers the app sends unencoded
                q.put(decode(kv[0]), kv.length > 1 ? decode(kv[1]) : "");
            }
        }
        int code = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object body = null;
            String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            if (!text.trim().isEmpty()) {
                body = new JSONTokener(text).nextValue();
            }
            if (p[0].equals("images") || p[0].equals("image")) {
                type = "image/png";
                out = resource("images/" + p[p.length - 1]);
            } else if (p[0].equals("web")) {
                type = "text/html; charset=utf-8";
                out = ("<html><body>" + page(p) + "</body></html>").getBytes(StandardCharsets.UTF_8);
            } else {
                String auth = ex.getRequestHeaders().getFirst("Authorization");
                Long userId = auth == null || auth.isEmpty() ? Long.valueOf(0) : tokens.get(auth);
                if (userId == null && !p[0].equals("auth")) {
                    throw new Fail(401, "Unknown token");
                }
                out = route(method, p, q, body, userId == null ? 0 : userId).toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (Fail | JSONException | ClassCastException | NullPointerException | NumberFormatException
                | ArrayIndexOutOfBoundsException e) {
            code = e instanceof Fail ? ((Fail) e).code : 400;
            out = ("{\"error\":" + JSONObject.quote(String.valueOf(e.getMessage())) + "}").getBytes(StandardCharsets.UTF_8);
        }
        log(method + " " + ex.getRequestURI() + " -> " + code);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    private Object route(String m, String[] p, Map<String, String> q, Object body, long userId) throws JSONException {
        int n = p.length;
        if (n == 1 && p[0].equals("auth")) {
            return wrap(new JSONObject().put("accessToken", authenticate((JSONObject) body)));
        }
        switch (p[0]) {
            case "auth":
                if (n == 2 && p[1].equals("chat") && m.equals("POST")) {
                    return chatToken((JSONObject) body, userId);
                }
                if (n == 3 && p[1].equals("email") && p[2].equals("verify")) {
                    return confirmEmail(q.get("token"));
                }
                break;
            case "app_contexts":
                return appContext(p, body, context(p[1]), userId);
            case "organisations":
                JSONObject org = find(data.getJSONArray("organisations"), "id", p[1]);
                if (n == 2) {
                    return wrap(org);
                }
                if (n == 4 && p[2].equals("app_contexts") && p[3].equals("visible")) {
                    return wrap(where(data.getJSONArray("appContexts"), "organizerId", p[1]));
                }
                break;
            case "venues":
                // The app's cache update names the venue by the id of the event held there
                JSONArray held = where(data.getJSONArray("appContexts"), "id", p[1]);
                JSONObject venue = find(data.getJSONArray("venues"), "id",
                        held.length() > 0 ? held.getJSONObject(0).get("venueId").toString() : p[1]);
                if (n == 2) {
                    return wrap(venue);
                }
                if (p[2].equals("beacons")) {
                    return wrap(new JSONObject().put("beacons", data.getJSONArray("beacons")));
                }
                if (p[2].equals("route")) {
                    context(q.get("event_id"));
                    return wrap(route(q.get("start"), q.get("end"), "true".equals(q.get("accessibility"))));
                }
                break;
            case "businesses":
                JSONObject business = business(find(data.getJSONArray("businesses"), "id", p[1]));
                return wrap(new JSONObject().put("businesses", new JSONArray().put(business)));
            case "events":
                return events(p, q, body, userId);
            case "users":
                return users(m, p, body, userId);
            case "logs":
                JSONArray entries = ((JSONObject) body).getJSONArray("data");
                for (int i = 0; i < entries.length(); i++) {
                    logs.add(entries.getJSONObject(i));
                }
                log("stored " + entries.length() + " location logs, " + logs.size() + " in all");
                return wrap(new JSONObject().put("count", entries.length()));
            default:
        }
        throw new Fail(404, "No such endpoint");
    }

    private Object appContext(String[] p, Object body, JSONObject ctx, long userId) throws JSONException {
        if (p.length == 2) {
            return wrap(new JSONObject().put("appContext", ctx));
        }
        switch (p[2]) {
            case "views":
                return wrap(data.getJSONArray("views"));
            case "businesses":
                return wrap(businesses());
            case "events":
                return wrap(events(ctx));
            case "deals":
                return wrap(withLocale(data.getJSONArray("deals"), ctx));
            case "zones":
                return wrap(new JSONObject().put("zones", data.getJSONArray("zones")));
            case "geojson":
                return wrap(geojson());
            case "search":
                return wrap(search((JSONObject) body, ctx, userId));
            case "favorites":
                return wrap(syncFavorites(user(userId), p[1], (JSONArray) body));
            case "users":
                JSONArray visible = new JSONArray(); // the caller too, if public: the app leaves itself out
                for (JSONObject user : users.values()) {
                    if (user.getJSONObject("settings").optBoolean("public")) {
                        visible.put(publicUser(user));
                    }
                }
                return wrap(visible);
            case "invite_status":
                JSONObject invite = invitation(user(userId));
                String now = now();
                switch (p[3]) {
                    case "confirmed":
                        invite.put("confirmed", now).put("declined", "");
                        break;
                    case "rejected":
                        invite.put("declined", now).put("confirmed", "");
                        break;
                    case "opened_app":
                        invite.put("openedApp", now);
                        break;
                    case "email_opened":
                        invite.put("openedEmail", now);
                        break;
                    default:
                        throw new Fail(404, "No such status");
                }
                return wrap(new JSONArray().put(invite));
            default:
                throw new Fail(404, "No such endpoint");
        }
    }

    private Object events(String[] p, Map<String, String> q, Object body, long userId) throws JSONException {
        if (p.length == 2) {
            for (JSONObject e : list(events(context(null)))) {
                if (String.valueOf(e.get("id")).equals(p[1])) {
                    return wrap(new JSONObject().put("events", new JSONArray().put(e)));
                }
            }
            throw new Fail(404, "No such event");
        }
        context(p[1]);
        switch (p[2]) {
            case "ticket_types":
                return wrap(data.getJSONArray("ticketTypes"));
            case "twitter":
            case "instagram":
                return posts(p[2], q);
            case "phone":
                String number = q.get("number");
                if (p[3].equals("send_code") && number != null && !number.isEmpty()) {
                    String code = String.format("%04d", random.nextInt(10000));
                    phoneCodes.put(number, code);
                    log("SMS to " + number + ": your Cynevel code is " + code);
                    return wrap(new JSONObject().put("number", number));
                }
                if (p[3].equals("verify") && number != null && q.get("code") != null
                        && q.get("code").equals(phoneCodes.get(number))) {
                    phoneCodes.remove(number);
                    if (userId > 0) {
                        user(userId).put("phoneNumber", number);
                    }
                    return wrap(new JSONObject().put("number", number).put("verified", true));
                }
                throw new Fail(400, "Wrong number or code");
            case "orders":
                JSONObject order = (JSONObject) body;
                JSONObject ticket = find(data.getJSONArray("ticketTypes"), "id", order.get("ticketTypeId").toString());
                int amount = order.getInt("amount");
                if (!ticket.getBoolean("enabled") || amount < 1) {
                    throw new Fail(400, "Ticket type can't be ordered");
                }
                orders.add(order.put("id", orders.size() + 1).put("total", ticket.getLong("price") * amount));
                return wrap(new JSONObject(order.toString()).put("paid", paid).put("status", paid ? "paid" : "unpaid"));
            default:
                throw new Fail(404, "No such endpoint");
        }
    }

    private Object users(String m, String[] p, Object body, long userId) throws JSONException {
        boolean me = p[1].equals("me");
        if (me && userId == 0) {
            throw new Fail(404, "Not logged in");
        }
        JSONObject user = user(me ? userId : Long.parseLong(p[1]));
        if (p.length == 2) {
            if (me && m.equals("PUT")) {
                JSONObject changes = (JSONObject) body;
                for (String field : USER_FIELDS) {
                    if (!field.equals("id") && changes.has(field)) {
                        user.put(field, changes.get(field));
                    }
                }
            }
            return wrap(publicUser(user));
        }
        if (me && p.length == 4 && p[2].equals("events") && m.equals("PUT")) {
            context(p[3]);
            JSONObject settings = user.getJSONObject("settings");
            JSONObject changes = (JSONObject) body;
            for (String key : new String[]{"public", "publicLocation", "publicInformation", "notifications"}) {
                settings.put(key, changes.optBoolean(key, settings.optBoolean(key)));
            }
            return wrap(settings);
        }
        context(p[3]);
        switch (p[4]) {
            case "interest_tags":
                return wrap(categories(user.optJSONArray("interests"), user.getLong("id")));
            case "matching":
                List<JSONObject> matches = new ArrayList<>();
                for (JSONObject other : users.values()) {
                    if (other != user && other.getJSONObject("settings").optBoolean("public")
                            && shared(user, other) > 0) {
                        matches.add(other);
                    }
                }
                matches.sort((a, b) -> shared(user, b) - shared(user, a));
                JSONArray result = new JSONArray();
                for (JSONObject match : matches) {
                    result.put(publicUser(match));
                }
                return wrap(result);
            case "invite":
                if (!me) {
                    break;
                }
                if (m.equals("GET")) {
                    return wrap(user.has("invite") ? new JSONArray().put(user.get("invite")) : new JSONArray());
                }
                JSONObject invite = invitation(user);
                JSONObject changes = (JSONObject) body;
                for (Iterator<String> keys = changes.keys(); keys.hasNext(); ) {
                    String key = keys.next();
                    if (!Arrays.asList("id", "invitedAt", "invitedByUser").contains(key)) {
                        invite.put(key, changes.get(key));
                    }
                }
                return wrap(new JSONArray().put(invite));
            default:
        }
        throw new Fail(404, "No such endpoint");
    }

    //
    // Auth
    //

    private String newToken(long userId) throws JSONException {
        String token = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        tokens.put(token, userId);
        return token;
    }

    private String authenticate(JSONObject body) throws JSONException {
        String provider = body.getString("provider");
        if (provider.equals("api")) {
            return newToken(0);
        }
        if (provider.equals("email")) {
            String email = body.getString("email");
            JSONObject ctx = context(body.get("contextId").toString());
            String token = newToken(0);
            emailLinks.put(token, email);
            log("Mail to " + email + ": log in to " + ctx.getString("title") + " at " + base + "/auth/email/verify?token=" + token);
            return token;
        }
        if (body.has("accessToken")) {
            // A Facebook or LinkedIn login: those sign-in services are not rebuilt, so it is refused
            throw new Fail(401, "Sign-in with " + provider + " is not available");
        }
        String username = body.getString("username");
        for (JSONObject user : users.values()) {
            if ((username.equals(user.optString("username")) || username.equals(user.optString("email")))
                    && body.getString("password").equals(user.optString("password"))
                    && has(user.getJSONArray("providers"), provider)) {
                return newToken(user.getLong("id"));
            }
        }
        throw new Fail(401, "Wrong username or password");
    }

    private Object confirmEmail(String token) throws JSONException {
        String email = emailLinks.remove(token);
        if (email == null) {
            throw new Fail(404, "No such link");
        }
        JSONObject user = byEmail(email);
        addProvider(user, "email");
        tokens.put(token, user.getLong("id"));
        return wrap(publicUser(user));
    }

    /** The user with this email, a new one if there is none. */
    private JSONObject byEmail(String email) throws JSONException {
        for (JSONObject user : users.values()) {
            if (!email.isEmpty() && email.equalsIgnoreCase(user.optString("email"))) {
                return user;
            }
        }
        long id = 701;
        while (users.containsKey(id)) {
            id++;
        }
        JSONObject user = new JSONObject().put("id", id).put("email", email).put("providers", new JSONArray())
                .put("settings", new JSONObject().put("public", false));
        users.put(id, user);
        return user;
    }

    private static void addProvider(JSONObject user, String provider) throws JSONException {
        if (!has(user.getJSONArray("providers"), provider)) {
            user.getJSONArray("providers").put(provider);
        }
    }

    /** A Layer identity token (an unsigned JWT) for the logged-in user named in the request. */
    private Object chatToken(JSONObject body, long userId) throws JSONException {
        if (userId == 0 || !body.getString("userName").equals(String.valueOf(userId))) {
            throw new Fail(403, "Not this user");
        }
        long now = System.currentTimeMillis() / 1000;
        Base64.Encoder b64 = Base64.getUrlEncoder().withoutPadding();
        // With alg none and nothing after the final dot, this is the JWT form of an unsecured
        // token with no signature part, so a service that checks identity-token signatures would
        // refuse it.
        String header = new JSONObject().put("typ", "JWT").put("alg", "none").put("cty", "layer-eit;v=1").toString();
        String claims = new JSONObject().put("iss", body.optString("appId")).put("prn", String.valueOf(userId))
                .put("iat", now).put("exp", now + 3600).put("nce", body.getString("nonce")).toString();
        return new JSONObject().put("identityToken", b64.encodeToString(header.getBytes(StandardCharsets.UTF_8)) + "."
                + b64.encodeToString(claims.getBytes(StandardCharsets.UTF_8)) + ".");
    }

    //
    // Content
    //

    private JSONObject context(String id) throws JSONException {
        JSONArray contexts = data.getJSONArray("appContexts");
        return id == null ? contexts.getJSONObject(0) : find(contexts, "id", id);
    }

    private JSONArray businesses() throws JSONException {
        JSONArray list = data.getJSONArray("businesses");
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            out.put(business(list.getJSONObject(i)));
        }
        return out;
    }

    /** A business with its category ids turned into categories owned by it, products with parents. */
    private JSONObject business(JSONObject stored) throws JSONException {
        JSONObject b = new JSONObject(stored.toString());
        long id = b.getLong("id");
        b.put("locale", context(null).getString("locale"));
        b.put("trademarks", categories(b.optJSONArray("trademarks"), id));
        JSONArray products = categories(b.optJSONArray("products"), id);
        for (int i = 0; i < products.length(); i++) {
            JSONObject product = products.getJSONObject(i);
            product.put("parents", categories(new JSONArray().put(product.remove("parent")), product.getLong("id")));
        }
        return b.put("products", products);
    }

    private JSONArray categories(JSONArray ids, long owner) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; ids != null && i < ids.length(); i++) {
            JSONObject category = new JSONObject(find(data.getJSONArray("categories"), "id", ids.get(i).toString()).toString());
            out.put(category.put("foreginId", owner));
        }
        return out;
    }

    private JSONArray events(JSONObject ctx) throws JSONException {
        JSONArray list = data.getJSONArray("events");
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject e = new JSONObject(list.getJSONObject(i).toString());
            e.put("locale", ctx.getString("locale")).put("projectId", ctx.getString("projectId"));
            e.put("categories", categories(e.optJSONArray("categories"), e.getLong("id")));
            JSONArray people = new JSONArray();
            JSONArray ids = e.optJSONArray("participants");
            for (int j = 0; ids != null && j < ids.length(); j++) {
                people.put(find(data.getJSONArray("participants"), "id", ids.get(j).toString()));
            }
            out.put(e.put("participants", people));
        }
        return out;
    }

    private static JSONArray withLocale(JSONArray list, JSONObject ctx) throws JSONException {
        JSONArray out = new JSONArray(list.toString());
        for (int i = 0; i < out.length(); i++) {
            out.getJSONObject(i).put("locale", ctx.getString("locale"));
        }
        return out;
    }

    /** The stored levels as geojson features: [id, facility type, longitude, latitude] each. */
    private JSONObject geojson() throws JSONException {
        JSONObject levels = new JSONObject();
        double d = 0.00005;
        for (Iterator<String> keys = data.getJSONObject("levels").keys(); keys.hasNext(); ) {
            String level = keys.next();
            JSONArray stored = data.getJSONObject("levels").getJSONArray(level);
            JSONArray features = new JSONArray();
            double[] box = {180, 90, -180, -90};
            for (int i = 0; i < stored.length(); i++) {
                JSONArray f = stored.getJSONArray(i);
                double x = f.getDouble(2), y = f.getDouble(3);
                box = new double[]{Math.min(box[0], x - d), Math.min(box[1], y - d), Math.max(box[2], x + d), Math.max(box[3], y + d)};
                features.put(new JSONObject().put("type", "Feature").put("properties", new JSONObject().put("id", f.getInt(0)).put("feature_id", String.valueOf(f.getInt(0)))
                                .put("building_level", level).put("centroid", new JSONArray().put(x).put(y))
                                .put("bbox", new JSONArray(Arrays.asList(x - d, y - d, x + d, y + d)))
                                .put("styling", new JSONObject().put("type", f.getString(1)))));
            }
            levels.put(level, new JSONObject().put("type", "FeatureCollection")
                    .put("bbox", new JSONArray(Arrays.asList(box[0], box[1], box[2], box[3]))).put("features", features));
        }
        return levels;
    }

    /**
     * The shortest walk from start to end ("lng,lat,level") over the stored features: places less
     * than 40 m apart on a level are linked, and lifts and stairs link the levels (stairs and
     * escalators are left out for an accessible route).
     */
    private JSONArray route(String start, String end, boolean accessible) throws JSONException {
        List<Object[]> nodes = new ArrayList<>();
        for (String position : new String[]{start, end}) {
            String[] s = position.split(",");
            nodes.add(new Object[]{Double.parseDouble(s[0]), Double.parseDouble(s[1]), s[2], "position"});
        }
        for (Iterator<String> keys = data.getJSONObject("levels").keys(); keys.hasNext(); ) {
            String level = keys.next();
            JSONArray stored = data.getJSONObject("levels").getJSONArray(level);
            for (int i = 0; i < stored.length(); i++) {
                JSONArray f = stored.getJSONArray(i);
                if (!(accessible && (f.getString(1).equals("stairs") || f.getString(1).equals("escalator")))) {
                    nodes.add(new Object[]{f.getDouble(2), f.getDouble(3), level, f.getString(1)});
                }
            }
        }
        int count = nodes.size();
        double[][] edge = new double[count][count];
        for (int i = 0; i < count; i++) {
            for (int j = 0; j < count; j++) {
                Object[] a = nodes.get(i), b = nodes.get(j);
                if (i != j && a[2].equals(b[2]) && metres(a, b) < 40) {
                    edge[i][j] = Math.max(metres(a, b), 0.1);
                } else if (!a[2].equals(b[2]) && a[3].equals(b[3]) && a[3].toString().matches("elevator|stairs|escalator")
                        && metres(a, b) < 15) {
                    edge[i][j] = 10;
                }
            }
        }
        double[] dist = new double[count];
        int[] prev = new int[count];
        Arrays.fill(dist, Double.MAX_VALUE);
        Arrays.fill(prev, -1);
        dist[0] = 0;
        for (int round = 0; round < count; round++) {
            for (int u = 0; u < count; u++) {
                for (int v = 0; v < count; v++) {
                    if (edge[u][v] > 0 && dist[u] + edge[u][v] < dist[v]) {
                        dist[v] = dist[u] + edge[u][v];
                        prev[v] = u;
                    }
                }
            }
        }
        if (prev[1] < 0) {
            throw new Fail(404, "No route");
        }
        List<Integer> path = new ArrayList<>();
        for (int v = 1; v >= 0; v = prev[v]) {
            path.add(0, v);
        }
        JSONArray steps = new JSONArray();
        for (int i = 0; i < path.size(); i++) {
            Object[] node = nodes.get(path.get(i));
            int weight = i == 0 ? 0 : (int) Math.round(edge[path.get(i - 1)][path.get(i)]);
            steps.put(new JSONObject().put("coord", new JSONArray().put(node[0]).put(node[1]))
                    .put("building_level", node[2]).put("weight", weight).put("duration", Math.round(weight / 1.3)));
        }
        return steps;
    }

    private static double metres(Object[] a, Object[] b) {
        double dx = ((Double) a[0] - (Double) b[0]) * 111320 * Math.cos(Math.toRadians((Double) a[1]));
        double dy = ((Double) a[1] - (Double) b[1]) * 110540;
        return Math.sqrt(dx * dx + dy * dy);
    }

    /**
     * One page of a feed, newest first, from the post named by max_id: on Twitter that post opens
     * the page (as Twitter's max_id does), on Instagram the page starts after it.
     */
    private Object posts(String network, Map<String, String> q) throws JSONException {
        List<JSONObject> posts = new ArrayList<>();
        JSONArray stored = data.getJSONArray(network);
        for (int i = 0; i < stored.length(); i++) {
            JSONObject post = new JSONObject(stored.getJSONObject(i).toString());
            post.put("user", data.getJSONObject("socialUsers").getJSONObject(post.getString("user")));
            posts.add(post);
        }
        posts.sort((a, b) -> b.optString("created_at").compareTo(a.optString("created_at")));
        int from = 0;
        for (int i = 0; i < posts.size(); i++) {
            if (posts.get(i).getString("id").equals(q.get("max_id"))) {
                from = network.equals("twitter") ? i : i + 1;
            }
        }
        int to = Math.min(posts.size(), from + Integer.parseInt(q.getOrDefault("limit", "20")));
        JSONArray page = new JSONArray();
        for (JSONObject post : posts.subList(from, to)) {
            page.put(post);
        }
        String next = to < posts.size() ? posts.get(to - 1).getString("id") : "";
        return wrap(new JSONObject().put("data", page).put("pagination_id", next));
    }

    private String page(String[] p) throws JSONException {
        if (p.length == 2 && data.getJSONObject("pages").has(p[1])) {
            return data.getJSONObject("pages").getString(p[1]);
        }
        throw new Fail(404, "No such page");
    }

    /**
     * Search and suggest (the same request): every document whose text holds the term and whose
     * fields equal the filter's values, from offset, at most limit. Users (type "user") are searched
     * for a logged-in user only.
     */
    private JSONObject search(JSONObject body, JSONObject ctx, long userId) throws JSONException {
        List<JSONObject> docs = new ArrayList<>();
        for (JSONObject e : list(events(ctx))) {
            docs.add(hit("event", e));
        }
        for (JSONObject b : list(businesses())) {
            docs.add(hit("business", b));
        }
        for (JSONObject v : list(data.getJSONArray("views"))) {
            docs.add(hit("view", v));
        }
        for (JSONObject d : list(withLocale(data.getJSONArray("deals"), ctx))) {
            docs.add(hit("deal", d));
        }
        for (JSONObject c : products()) {
            docs.add(hit("product", c));
        }
        if (userId > 0) {
            for (JSONObject user : users.values()) {
                if (user.getLong("id") != userId && user.getJSONObject("settings").optBoolean("public")) {
                    docs.add(hit("user", publicUser(user)));
                }
            }
        }
        String term = body.optString("term").toLowerCase();
        JSONObject filter = body.optJSONObject("filter");
        JSONArray hits = new JSONArray();
        int total = 0;
        int offset = body.optInt("offset", 0);
        int limit = body.optInt("limit", 10);
        for (JSONObject doc : docs) {
            JSONObject source = doc.getJSONObject("_source");
            StringBuilder text = new StringBuilder();
            for (String field : SEARCH_FIELDS) {
                text.append(source.optString(field)).append(' ');
            }
            // Hits take the Elasticsearch hit shape (_id, _type, _source), but matching here is a
            // plain lower-case substring test over SEARCH_FIELDS. Nothing is scored, so hits stay
            // in the order the documents were added rather than by relevance.
            boolean match = text.toString().toLowerCase().contains(term);
            for (Iterator<String> keys = filter == null ? new ArrayList<String>().iterator() : filter.keys(); keys.hasNext(); ) {
                String key = keys.next();
                match &= filter.optString(key).equals(source.optString(key));
            }
            if (match && total++ >= offset && hits.length() < limit) {
                hits.put(doc);
            }
        }
        return new JSONObject().put("total", total).put("hits", hits);
    }

    private static JSONObject hit(String type, JSONObject source) throws JSONException {
        String title = source.optString("title", source.optString("firstName") + " " + source.optString("lastName"));
        return new JSONObject().put("_id", String.valueOf(source.get("id"))).put("_type", type).put("_source", source)
                .put("fields", new JSONObject().put("suggest", new JSONArray().put(title.trim())));
    }

    /** Product categories with the number of businesses that offer each. */
    private List<JSONObject> products() throws JSONException {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject category : list(where(data.getJSONArray("categories"), "type", "business_products"))) {
            int count = 0;
            for (JSONObject b : list(data.getJSONArray("businesses"))) {
                count += has(b.optJSONArray("products"), category.get("id")) ? 1 : 0;
            }
            out.add(new JSONObject().put("id", category.get("id")).put("count", count).put("type", "product")
                    .put("title", category.get("title")));
        }
        return out;
    }

    //
    // Users
    //

    private JSONObject user(long id) throws JSONException {
        JSONObject user = users.get(id);
        if (user == null) {
            throw new Fail(id == 0 ? 403 : 404, id == 0 ? "Not logged in" : "No such user");
        }
        return user;
    }

    private static JSONObject publicUser(JSONObject user) throws JSONException {
        JSONObject out = new JSONObject();
        for (String field : USER_FIELDS) {
            if (user.has(field)) {
                out.put(field, user.get(field));
            }
        }
        return out;
    }

    private static int shared(JSONObject a, JSONObject b) {
        int count = 0;
        JSONArray mine = a.optJSONArray("interests"), theirs = b.optJSONArray("interests");
        for (int i = 0; mine != null && theirs != null && i < mine.length(); i++) {
            count += has(theirs, mine.opt(i)) ? 1 : 0;
        }
        return count;
    }

    private static JSONObject invitation(JSONObject user) throws JSONException {
        if (!user.has("invite")) {
            throw new Fail(404, "No invitation");
        }
        return user.getJSONObject("invite");
    }

    /** Merges the user's favourites by key, the later modifiedAt winning, and returns the merged set. */
    private JSONArray syncFavorites(JSONObject user, String eventId, JSONArray incoming) throws JSONException {
        String prefix = user.getLong("id") + "/" + eventId + "/";
        for (int i = 0; i < incoming.length(); i++) {
            JSONObject favorite = incoming.getJSONObject(i);
            JSONObject pointer = favorite.getJSONObject("pointer");
            String key = prefix + pointer.getString("type") + "/" + pointer.getLong("id");
            JSONObject stored = favorites.get(key);
            if (stored == null || favorite.getString("modifiedAt").compareTo(stored.getString("modifiedAt")) > 0) {
                favorites.put(key, favorite);
            }
        }
        JSONArray merged = new JSONArray();
        for (Map.Entry<String, JSONObject> entry : favorites.entrySet()) {
            if (entry.getKey().startsWith(prefix)) {
                merged.put(entry.getValue());
            }
        }
        return merged;
    }

    //
    // Helpers
    //

    private static List<JSONObject> list(JSONArray array) {
        List<JSONObject> out = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            out.add(array.optJSONObject(i));
        }
        return out;
    }

    private static boolean has(JSONArray array, Object value) {
        for (int i = 0; array != null && i < array.length(); i++) {
            if (array.optString(i).equals(String.valueOf(value))) {
                return true;
            }
        }
        return false;
    }

    private static JSONObject wrap(Object value) throws JSONException {
        return new JSONObject().put("data", value);
    }

    private static JSONObject find(JSONArray list, String key, String value) throws JSONException {
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(list.getJSONObject(i).opt(key)).equals(value)) {
                return list.getJSONObject(i);
            }
        }
        throw new Fail(404, "No " + key + " " + value);
    }

    private static JSONArray where(JSONArray list, String key, String value) throws JSONException {
        JSONArray out = new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            if (String.valueOf(list.getJSONObject(i).opt(key)).equals(value)) {
                out.put(list.getJSONObject(i));
            }
        }
        return out;
    }

    private static String now() {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(new Date());
    }
}

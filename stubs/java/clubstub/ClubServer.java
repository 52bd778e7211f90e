/*
 * A stand-in for the club's REST server, written for this project: a small HTTP server on a local port
 * (the JDK's com.sun.net.httpserver) that answers every path RestService calls,
 * {base}{rom|rus}/mobileapp/..., with JSON computed from the data file /club-data.json (stubs/data) and
 * from the request. Members, sessions, activation codes, orders, uploads and contact messages are kept
 * in memory. Answers to the app's requests are HTTP 200 with the body's "status": 200 done, 401 refused
 * (text in "error_message"), 402 a member who still has to activate. An unknown path, deal or partner is
 * an HTTP 404. Images the data names are served as one placeholder PNG; uploaded photos as uploaded.
 *
 * Tests: ClubServer.start(0), baseUrl() for the app's base URL, activationCode(...) for the code the real
 * club would mail, member/orderedCount/orders/contactMessages to see what the app changed, setDown(true)
 * to have every request answered HTTP 503 as by a server that is down, stop().
 * Alone: java clubstub.ClubServer [port] (default 8080).
 */
package clubstub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.ObjectNode;

public class ClubServer {

    private static final String BASE = "/mclub/";
    private static final String SESSION_NAME = "SESSmclub";
    private static final DateTimeFormatter DATE = DateTimeFormatter.ofPattern("dd.MM.yyyy");
    private static byte[] placeholder;

    private final ObjectMapper mapper = new ObjectMapper();
    private final Random random = new Random();
    private final HttpServer http;
    private final ExecutorService executor;

    /** The data file, read once per server; deals' "ordered" and the members grow in it. */
    private final JsonNode data;
    private final ArrayNode members;
    private final Map<String, ObjectNode> sessions = new HashMap<>();
    private final Map<Integer, Upload> uploads = new HashMap<>();
    private final List<JsonNode> orders = new ArrayList<>();
    private final List<JsonNode> contacts = new ArrayList<>();
    private volatile boolean down;

    private static final class Upload {
        final String name;
        final String type;
        final byte[] bytes;

        Upload(String name, String type, byte[] bytes) {
            this.name = name;
            this.type = type;
            this.bytes = bytes;
        }
    }

    /** One request to the app's API: language, what follows "mobileapp/", its fields and session. */
    private static final class Req {
        String lang;
        String name;
        String arg;
        String host;
        Map<String, String> query = new LinkedHashMap<>();
        Map<String, String> form = new LinkedHashMap<>();
        Map<String, Upload> parts = new LinkedHashMap<>();
        String sessid;

        String field(String key) {
            String v = form.get(key);
            return v == null ? "" : v;
        }
    }

    private static final class NotFound extends RuntimeException {
        private static final long serialVersionUID = 1L;

        NotFound() {
            super(null, null, false, false);
        }
    }

    // ---------------------------------------------------------------- life cycle and test accessors

    private ClubServer(int port) throws IOException {
        try (InputStream in = ClubServer.class.getResourceAsStream("/club-data.json")) {
            if (in == null) {
                throw new IOException("club-data.json is not on the class path");
            }
            data = mapper.readTree(in);
        }
        members = (ArrayNode) data.get("members");
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        executor = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "club-stand-in");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(executor);
        http.createContext("/", this::handle);
    }

    /** Starts a server on the port (0 = a free one) and returns it running. */
    public static ClubServer start(int port) throws IOException {
        ClubServer server = new ClubServer(port);
        server.http.start();
        return server;
    }

    public int getPort() {
        return http.getAddress().getPort();
    }

    /** The app's base URL for this server, e.g. http://127.0.0.1:8080/mclub/ */
    public String baseUrl() {
        return "http://127.0.0.1:" + getPort() + BASE;
    }

    /** While down, every request is answered HTTP 503 Service Unavailable. */
    public void setDown(boolean down) {
        this.down = down;
    }

    public void stop() {
        http.stop(0);
        executor.shutdownNow();
    }

    /** The pending activation code of the member with this user name or email, or null. */
    public synchronized String activationCode(String userNameOrEmail) {
        ObjectNode m = findMember(userNameOrEmail, false);
        return m == null || m.path("code").isMissingNode() ? null : m.get("code").asText();
    }

    /**
     * A copy of the member's record with this user name or email, or null: username, mail, phone,
     * password, first_name, last_name, field_birth_date, city, categories, image or fid (photo),
     * activated, code.
     */
    public synchronized JsonNode member(String userNameOrEmail) {
        ObjectNode m = findMember(userNameOrEmail, false);
        return m == null ? null : copy(m);
    }

    /** The deal's ordered count, grown by each confirmed order. */
    public synchronized int orderedCount(int nid) {
        return deal(nid).get("ordered").asInt();
    }

    /** Copies of the confirmed orders: voucher, nid, username. */
    public synchronized List<JsonNode> orders() {
        return copies(orders);
    }

    /** Copies of the contact messages received: name, mail, subject, message, lang. */
    public synchronized List<JsonNode> contactMessages() {
        return copies(contacts);
    }

    public static void main(String[] args) throws IOException {
        ClubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Club server stand-in: " + server.baseUrl());
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            byte[] body = ex.getRequestBody().readAllBytes();
            if (down) {
                send(ex, 503, "text/plain;charset=UTF-8", "Service Unavailable".getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (!path.startsWith(BASE)) {
                throw new NotFound();
            }
            String[] seg = path.substring(BASE.length()).split("/", 3);
            if (seg[0].equals("images") && seg.length == 2 && imageNamed(seg[1])) {
                send(ex, 200, "image/png", placeholderPng());
                return;
            }
            if (seg[0].equals("uploads") && seg.length >= 2) {
                Upload u;
                synchronized (this) {
                    u = uploads.get(toInt(seg[1], -1));
                }
                if (u == null) {
                    throw new NotFound();
                }
                send(ex, 200, u.type, u.bytes);
                return;
            }
            if (seg.length < 3 || !seg[1].equals("mobileapp") || !(seg[0].equals("rom") || seg[0].equals("rus"))) {
                throw new NotFound();
            }
            Req req = request(ex, seg[0], seg[2], body);
            byte[] json;
            synchronized (this) {
                json = mapper.writeValueAsBytes(route(req));
            }
            send(ex, 200, "application/json;charset=UTF-8", json);
        } catch (NotFound e) {
            ObjectNode answer = mapper.createObjectNode();
            answer.put("status", 404);
            answer.put("message", "Not found: " + ex.getRequestURI());
            answer.put("value", 0);
            send(ex, 404, "application/json;charset=UTF-8", mapper.writeValueAsBytes(answer));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain;charset=UTF-8", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void send(HttpExchange ex, int code, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static Req request(HttpExchange ex, String lang, String rest, byte[] body) {
        Req r = new Req();
        r.lang = lang;
        String[] nameArg = rest.split("/", 2);
        r.name = nameArg[0];
        r.arg = nameArg.length > 1 ? nameArg[1].replaceAll("/+$", "") : "";
        String host = ex.getRequestHeaders().getFirst("Host");
        r.host = host != null ? host : "127.0.0.1:" + ex.getLocalAddress().getPort();
        parseForm(ex.getRequestURI().getRawQuery(), r.query);
        String type = ex.getRequestHeaders().getFirst("Content-Type");
        if (type != null && type.toLowerCase().startsWith("multipart/form-data")) {
            parseMultipart(body, type, r.parts);
        } else {
            parseForm(new String(body, StandardCharsets.UTF_8), r.form);
        }
        List<String> cookies = ex.getRequestHeaders().get("Cookie");
        if (cookies != null) {
            for (String header : cookies) {
                for (String cookie : header.split(";")) {
                    String[] kv = cookie.trim().split("=", 2);
                    if (kv.length == 2 && kv[0].equals(SESSION_NAME)) {
                        r.sessid = kv[1];
                    }
                }
            }
        }
        return r;
    }

    private static void parseForm(String s, Map<String, String> into) {
        if (s == null || s.isEmpty()) {
            return;
        }
        for (String pair : s.split("&")) {
            String[] kv = pair.split("=", 2);
            into.putIfAbsent(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
                    kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
        }
    }

    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");
    private static final Pattern FILE_NAME = Pattern.compile("(?i)filename=\"([^\"]*)\"");
    private static final Pattern PART_TYPE = Pattern.compile("(?im)^content-type:\\s*(\\S+)");

    /** multipart/form-data: each part's name, file name, type and bytes. */
    private static void parseMultipart(byte[] body, String contentType, Map<String, Upload> into) {
        Matcher b = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(contentType);
        if (!b.find()) {
            return;
        }
        String delimiter = "--" + b.group(1);
        String s = new String(body, StandardCharsets.ISO_8859_1); // one char a byte
        int pos = s.indexOf(delimiter);
        while (pos >= 0 && !s.startsWith("--", pos + delimiter.length())) {
            int headersStart = s.indexOf("\r\n", pos) + 2;
            int headersEnd = s.indexOf("\r\n\r\n", headersStart);
            int next = headersEnd < 0 ? -1 : s.indexOf("\r\n" + delimiter, headersEnd + 4);
            if (next < 0) {
                return;
            }
            String headers = new String(s.substring(headersStart, headersEnd).getBytes(StandardCharsets.ISO_8859_1),
                    StandardCharsets.UTF_8);
            String disposition = headers.lines().filter(l -> l.toLowerCase().startsWith("content-disposition:"))
                    .findFirst().orElse("");
            Matcher name = PART_NAME.matcher(disposition.substring(disposition.indexOf(':') + 1));
            Matcher file = FILE_NAME.matcher(disposition);
            Matcher type = PART_TYPE.matcher(headers);
            if (name.find()) {
                into.put(name.group(1), new Upload(file.find() ? file.group(1) : "",
                        type.find() ? type.group(1) : "application/octet-stream",
                        Arrays.copyOfRange(body, headersEnd + 4, next)));
            }
            pos = next + 2;
        }
    }

    // ---------------------------------------------------------------- routes

    private JsonNode route(Req r) {
        switch (r.name) {
            case "get_menu": return menu(r);
            case "get_cities": return cities(r);
            case "get_slideshow_deals": return slideshow(r);
            case "get_deals": return deals(r);
            case "get_deal": return dealDetails(r);
            case "get_nearby_deals": return nearby(r);
            case "get_partners": return partners(r);
            case "get_partner": return partnerDetails(r);
            case "get_about": return about(r);
            case "get_faq": return titled(r, "faq");
            case "get_regulation": return titled(r, "regulation");
            case "profile": break;
            default: throw new NotFound();
        }
        switch (r.arg) {
            case "register": return register(r);
            case "login": return login(r);
            case "activation": return activation(r);
            case "resendcode": return resendCode(r);
            case "forgot_pass": return forgotPass(r);
            case "get": return profile(r);
            case "edit": return editProfile(r);
            case "file_upload": return fileUpload(r);
            case "buy": return buy(r, false);
            case "confirm": return buy(r, true);
            case "contact": return contact(r);
            default: throw new NotFound();
        }
    }

    private JsonNode menu(Req r) {
        ObjectNode answer = status(200);
        ArrayNode value = answer.putArray("value");
        for (JsonNode c : data.get("categories")) {
            ObjectNode item = value.addObject();
            item.put("title", text(c.get("title"), r.lang));
            item.put("category", c.get("id").asInt());
        }
        return answer;
    }

    private JsonNode cities(Req r) {
        ObjectNode answer = status(200);
        answer.put("message", "");
        ObjectNode value = answer.putObject("value");
        for (JsonNode c : data.get("cities")) {
            value.put(c.get("id").asText(), text(c.get("name"), r.lang));
        }
        return answer;
    }

    private JsonNode slideshow(Req r) {
        ObjectNode answer = status(200);
        ArrayNode results = answer.putArray("results");
        for (JsonNode d : data.get("deals")) {
            if (d.path("slideshow").asBoolean()) {
                results.add(offer(d, r));
            }
        }
        return answer;
    }

    /** get_deals[/category][?page=n]: pages count from 0; category 0 (the menu's first item) is all. */
    private JsonNode deals(Req r) {
        int category = r.arg.isEmpty() ? 0 : toInt(r.arg, -1);
        if (category < 0) {
            throw new NotFound();
        }
        List<JsonNode> chosen = new ArrayList<>();
        for (JsonNode d : data.get("deals")) {
            if (category == 0 || partner(d.get("partner").asInt()).get("category").asInt() == category) {
                chosen.add(d);
            }
        }
        int perPage = data.get("rows_per_page").asInt();
        int page = Math.max(0, toInt(r.query.getOrDefault("page", "0"), 0));
        ObjectNode answer = status(200);
        answer.put("message", "");
        answer.put("total_rows", chosen.size());
        answer.put("rows_per_page", perPage);
        ArrayNode results = answer.putArray("results");
        for (int i = page * perPage; i < Math.min(chosen.size(), (page + 1) * perPage); i++) {
            results.add(offer(chosen.get(i), r));
        }
        return answer;
    }

    private JsonNode dealDetails(Req r) {
        JsonNode d = deal(toInt(r.arg, -1));
        ObjectNode answer = status(200);
        ObjectNode deal = answer.putObject("deal");
        deal.put("nid", d.get("nid").asInt());
        deal.put("title", text(d.get("title"), r.lang));
        ArrayNode images = deal.putArray("images");
        for (JsonNode image : d.get("images")) {
            images.addObject().put("image", imageUrl(r, image.asText()));
        }
        LocalDate today = LocalDate.now();
        deal.put("time_remaining", timeRemaining(d, r));
        deal.put("deal_date", today.minusDays(d.get("started_days_ago").asInt()).format(DATE) + " - "
                + today.plusDays(d.get("days_left").asInt()).format(DATE));
        deal.put("ordered_items", d.get("ordered").asText());
        deal.put("discount_percentage", d.get("discount_percentage").asText());
        deal.put("discount_price", d.get("discount_price").asText());
        deal.put("standard_price", d.get("standard_price").asText());
        deal.put("body", text(d.get("body"), r.lang));
        String details = text(d.get("details"), r.lang);
        deal.put("deal_promotion_details", details.replaceAll("<[^>]*>", "").trim());
        deal.put("deal_promotion_details_html", details);
        deal.put("deal_type", text(d.get("deal_type"), r.lang));
        deal.put("order_button", d.get("order_button").asBoolean());
        deal.put("deal_url", data.get("site").asText() + r.lang + "/deal/" + d.get("nid").asInt());
        JsonNode p = partner(d.get("partner").asInt());
        ObjectNode company = partnerRow(p, r);
        company.put("name", p.get("name").asText());
        company.put("address", String.join("\n", texts(p.get("address"), r.lang)));
        strings(company.putArray("phones"), p.get("phones"));
        company.put("working_hours", text(p.get("hours"), r.lang));
        locations(company.putArray("location"), p);
        deal.put("company", company);
        return answer;
    }

    /** Each partner location with the partner's deals. */
    private JsonNode nearby(Req r) {
        ObjectNode answer = status(200);
        ArrayNode results = answer.putArray("results");
        for (JsonNode p : data.get("partners")) {
            List<JsonNode> deals = dealsOf(p);
            if (deals.isEmpty()) {
                continue;
            }
            for (JsonNode location : p.get("locations")) {
                ObjectNode place = results.addObject();
                place.put("lat", location.get("lat").asDouble());
                place.put("lon", location.get("lon").asDouble());
                ArrayNode promotions = place.putArray("promotions");
                for (JsonNode d : deals) {
                    promotions.add(offer(d, r));
                }
            }
        }
        return answer;
    }

    /** get_partners[/category]: all of that category's partners at once (the app asks for no page). */
    private JsonNode partners(Req r) {
        int category = r.arg.isEmpty() ? 0 : toInt(r.arg, -1);
        if (category < 0) {
            throw new NotFound();
        }
        ObjectNode answer = status(200);
        answer.put("message", "");
        ArrayNode results = answer.putArray("results");
        for (JsonNode p : data.get("partners")) {
            if (category == 0 || p.get("category").asInt() == category) {
                results.add(partnerRow(p, r));
            }
        }
        answer.put("total_rows", results.size());
        answer.put("rows_per_page", results.size());
        return answer;
    }

    private JsonNode partnerDetails(Req r) {
        JsonNode p = partner(toInt(r.arg, -1));
        ObjectNode answer = status(200);
        ObjectNode partner = answer.putObject("partner");
        partner.put("uid", p.get("uid").asInt());
        partner.put("company_name", p.get("name").asText());
        partner.put("image", imageUrl(r, p.get("logo").asText()));
        ArrayNode address = partner.putArray("address");
        for (String line : texts(p.get("address"), r.lang)) {
            address.add(line);
        }
        strings(partner.putArray("phones"), p.get("phones"));
        partner.put("working_hours", text(p.get("hours"), r.lang));
        partner.put("web_link", p.get("web").asText());
        partner.put("company_desc", text(p.get("description"), r.lang));
        locations(partner.putArray("locations"), p);
        ArrayNode offers = partner.putArray("offers");
        for (JsonNode d : dealsOf(p)) {
            offers.add(offer(d, r));
        }
        return answer;
    }

    private JsonNode about(Req r) {
        ObjectNode answer = status(200);
        answer.put("value", text(data.get("pages").get("about"), r.lang));
        return answer;
    }

    /** get_faq/ and get_regulation/: a list of titles with descriptions. */
    private JsonNode titled(Req r, String page) {
        ObjectNode answer = status(200);
        ArrayNode value = answer.putArray("value");
        for (JsonNode item : data.get("pages").get(page)) {
            ObjectNode row = value.addObject();
            row.put("title", text(item.get("title"), r.lang));
            row.put("description", text(item.get("description"), r.lang));
        }
        return answer;
    }

    // ---------------------------------------------------------------- members

    private JsonNode register(Req r) {
        String username = r.field("username").trim();
        String mail = r.field("mail").trim();
        if (username.isEmpty() || mail.isEmpty() || r.field("pass1").isEmpty()) {
            return refusal(r, "register_missing");
        }
        if (findMember(username, false) != null) {
            return refusal(r, "username_taken", username);
        }
        if (findMember(mail, false) != null) {
            return refusal(r, "mail_taken", mail);
        }
        if (!r.field("pass1").equals(r.field("pass2"))) {
            return refusal(r, "passwords_differ");
        }
        int uid = 0;
        for (JsonNode m : members) {
            uid = Math.max(uid, m.get("uid").asInt());
        }
        ObjectNode m = members.addObject();
        m.put("uid", uid + 1);
        m.put("username", username);
        m.put("mail", mail);
        m.put("phone", r.field("phone").trim());
        m.put("password", r.field("pass1"));
        m.put("first_name", r.field("first_name"));
        m.put("last_name", r.field("last_name"));
        m.put("field_birth_date", r.field("field_birth_date"));
        m.put("city", toInt(r.field("city"), 0));
        m.putArray("categories");
        m.put("activated", false);
        newCode(m);
        return loginAnswer(r, m, newSession(m), message("register_ok", r.lang, mail));
    }

    /** By user name, email or phone; 402 with a session for a member who still has to activate. */
    private JsonNode login(Req r) {
        ObjectNode m = findMember(r.field("username"), true);
        if (m == null || !m.get("password").asText().equals(r.field("password"))) {
            return refusal(r, "login_failed");
        }
        return loginAnswer(r, m, newSession(m), message(m.get("activated").asBoolean()
                ? "login_ok" : "activation_required", r.lang));
    }

    private JsonNode activation(Req r) {
        ObjectNode m = sessions.get(r.sessid);
        if (m == null) {
            return refusal(r, "not_logged_in");
        }
        if (m.get("activated").asBoolean()) {
            return refusal(r, "already_active");
        }
        if (!m.get("code").asText().equals(r.field("code").trim())) {
            return refusal(r, "activation_wrong");
        }
        m.put("activated", true);
        m.remove("code");
        ObjectNode answer = status(200);
        answer.put("value", message("activation_ok", r.lang));
        return answer;
    }

    private JsonNode resendCode(Req r) {
        ObjectNode m = sessions.get(r.sessid);
        if (m == null) {
            return refusal(r, "not_logged_in");
        }
        if (m.get("activated").asBoolean()) {
            return refusal(r, "already_active");
        }
        newCode(m);
        ObjectNode answer = status(200);
        answer.put("value", message("code_resent", r.lang, m.get("mail").asText()));
        return answer;
    }

    private JsonNode forgotPass(Req r) {
        String name = r.field("name").trim();
        ObjectNode m = findMember(name, false);
        if (m == null) {
            return refusal(r, "forgot_unknown", name);
        }
        System.out.println("[club stand-in] password reset mail for " + m.get("username").asText()
                + " sent to " + m.get("mail").asText());
        ObjectNode answer = status(200);
        answer.put("value", message("forgot_sent", r.lang, m.get("mail").asText()));
        return answer;
    }

    private JsonNode profile(Req r) {
        ObjectNode m = sessions.get(r.sessid);
        if (m == null) {
            return refusal(r, "not_logged_in");
        }
        return loginAnswer(r, m, r.sessid, "");
    }

    /** Saves the posted fields and checked categories; equal, non-empty pass1/pass2 change the password. */
    private JsonNode editProfile(Req r) {
        ObjectNode m = sessions.get(r.sessid);
        if (m == null) {
            return refusal(r, "not_logged_in");
        }
        String pass1 = r.field("pass1");
        if (!pass1.equals(r.field("pass2"))) {
            return refusal(r, "passwords_differ");
        }
        if (!pass1.isEmpty()) {
            m.put("password", pass1);
        }
        for (String key : new String[] {"mail", "first_name", "last_name", "field_birth_date", "phone"}) {
            if (r.form.containsKey(key)) {
                m.put(key, r.field(key).trim());
            }
        }
        if (r.form.containsKey("city")) {
            m.put("city", toInt(r.field("city"), 0));
        }
        ArrayNode categories = m.putArray("categories");
        for (Map.Entry<String, String> e : r.form.entrySet()) {
            if (e.getKey().startsWith("categories[")) {
                categories.add(toInt(e.getValue(), 0));
            }
        }
        int fid = toInt(r.field("fid"), -1);
        if (uploads.containsKey(fid)) {
            m.put("fid", fid);
        }
        return loginAnswer(r, m, r.sessid, message("profile_saved", r.lang));
    }

    /** multipart part "files[services_file]", kept in memory and served at the url answered. */
    private JsonNode fileUpload(Req r) {
        if (!sessions.containsKey(r.sessid)) {
            return refusal(r, "not_logged_in");
        }
        Upload part = r.parts.get("files[services_file]");
        if (part == null || part.bytes.length == 0) {
            return refusal(r, "upload_missing");
        }
        int fid = uploads.size() + 1;
        String name = part.name.replaceAll("[^A-Za-z0-9._-]", "_");
        uploads.put(fid, new Upload(name.isEmpty() ? "photo" : name, part.type, part.bytes));
        ObjectNode answer = status(200);
        answer.put("fid", fid);
        answer.put("url", uploadUrl(r, fid));
        return answer;
    }

    /** profile/buy asks to confirm; profile/confirm makes the order with a new voucher code. */
    private JsonNode buy(Req r, boolean confirm) {
        ObjectNode m = sessions.get(r.sessid);
        JsonNode d = dealOrNull(toInt(r.field("nid"), -1));
        String refused = m == null ? "not_logged_in" : !m.get("activated").asBoolean() ? "not_activated"
                : d == null ? "not_found" : !d.get("order_button").asBoolean() ? "not_orderable" : null;
        if (refused != null) {
            // The screen reads only "content": the refusal comes as a dialog with no confirm button.
            ObjectNode answer = refusal(r, refused);
            ObjectNode content = answer.putObject("content");
            content.put("title", message("error_title", r.lang));
            content.put(confirm ? "description" : "message", answer.get("error_message").asText());
            content.put(confirm ? "close" : "anulare", message("close", r.lang));
            if (confirm) {
                content.put("cod_voucher", "");
            }
            return answer;
        }
        ObjectNode answer = status(200);
        ObjectNode content = answer.putObject("content");
        if (!confirm) {
            content.put("title", message("buy_title", r.lang));
            content.put("message", message("buy_message", r.lang, text(d.get("title"), r.lang),
                    d.get("discount_price").asText()));
            content.put("confirm_button", message("buy_confirm", r.lang));
            content.put("anulare", message("buy_cancel", r.lang));
            return answer;
        }
        String voucher = "MC" + d.get("nid").asInt() + "-" + (100001 + orders.size());
        ObjectNode order = mapper.createObjectNode();
        order.put("voucher", voucher);
        order.put("nid", d.get("nid").asInt());
        order.put("username", m.get("username").asText());
        orders.add(order);
        ((ObjectNode) d).put("ordered", d.get("ordered").asInt() + 1);
        content.put("cod_voucher", voucher);
        content.put("title", message("confirm_title", r.lang));
        content.put("description", message("confirm_description", r.lang,
                partner(d.get("partner").asInt()).get("name").asText()));
        content.put("close", message("close", r.lang));
        return answer;
    }

    private JsonNode contact(Req r) {
        ObjectNode kept = mapper.createObjectNode();
        for (String key : new String[] {"name", "mail", "subject", "message"}) {
            if (r.field(key).trim().isEmpty()) {
                return refusal(r, "contact_missing");
            }
            kept.put(key, r.field(key));
        }
        kept.put("lang", r.lang);
        contacts.add(kept);
        ObjectNode answer = status(200);
        answer.put("message", message("contact_ok", r.lang));
        return answer;
    }

    // ---------------------------------------------------------------- answers' parts

    private ObjectNode status(int status) {
        ObjectNode answer = mapper.createObjectNode();
        answer.put("status", status);
        return answer;
    }

    /** Status 401 with its text in error_message (and message, which some screens show instead). */
    private ObjectNode refusal(Req r, String key, Object... args) {
        ObjectNode answer = status(401);
        String text = message(key, r.lang, args);
        answer.put("message", text);
        answer.put("error_message", text);
        return answer;
    }

    /** LoginAnswer: 200 for an activated member, else 402; the session and the member as User. */
    private ObjectNode loginAnswer(Req r, ObjectNode m, String sessid, String message) {
        ObjectNode answer = status(m.get("activated").asBoolean() ? 200 : 402);
        answer.put("message", message);
        answer.put("session_name", SESSION_NAME);
        answer.put("sessid", sessid);
        ObjectNode user = answer.putObject("user");
        user.put("uid", m.get("uid").asInt());
        user.put("username", m.get("username").asText());
        user.put("first_name", m.get("first_name").asText());
        user.put("last_name", m.get("last_name").asText());
        user.put("email", m.get("mail").asText());
        user.put("image", m.has("fid") ? uploadUrl(r, m.get("fid").asInt())
                : m.has("image") ? imageUrl(r, m.get("image").asText()) : "");
        user.put("activation_status", m.get("activated").asBoolean() ? 1 : 0);
        user.put("field_birth_date", m.get("field_birth_date").asText());
        user.put("city_id", m.get("city").asInt());
        user.put("phone_number", m.get("phone").asText());
        ArrayNode categories = user.putArray("deal_category");
        for (JsonNode c : m.get("categories")) {
            categories.add(c.asInt());
        }
        return answer;
    }

    /** A deal as a list row (Offer). */
    private ObjectNode offer(JsonNode d, Req r) {
        ObjectNode o = mapper.createObjectNode();
        o.put("nid", d.get("nid").asInt());
        o.put("title", text(d.get("title"), r.lang));
        o.put("image", imageUrl(r, d.get("images").get(0).asText()));
        o.put("time_remaining", timeRemaining(d, r));
        o.put("ordered", d.get("ordered").asText());
        o.put("discount_percentage", d.get("discount_percentage").asText());
        o.put("discount_price", d.get("discount_price").asText());
        return o;
    }

    /** A partner as a list row (Partner): uid, company name, logo, count of active promotions. */
    private ObjectNode partnerRow(JsonNode p, Req r) {
        ObjectNode row = mapper.createObjectNode();
        row.put("uid", p.get("uid").asInt());
        row.put("company_name", p.get("name").asText());
        row.put("image", imageUrl(r, p.get("logo").asText()));
        row.put("active_promotions", String.valueOf(dealsOf(p).size()));
        return row;
    }

    private void locations(ArrayNode into, JsonNode p) {
        for (JsonNode l : p.get("locations")) {
            ObjectNode location = into.addObject();
            location.put("latitude", l.get("lat").asDouble());
            location.put("longitude", l.get("lon").asDouble());
        }
    }

    private String timeRemaining(JsonNode d, Req r) {
        return message("days_left", r.lang, d.get("days_left").asInt());
    }

    private String imageUrl(Req r, String name) {
        return "http://" + r.host + BASE + "images/" + name;
    }

    private String uploadUrl(Req r, int fid) {
        return "http://" + r.host + BASE + "uploads/" + fid + "/" + uploads.get(fid).name;
    }

    // ---------------------------------------------------------------- data look-ups

    private JsonNode dealOrNull(int nid) {
        for (JsonNode d : data.get("deals")) {
            if (d.get("nid").asInt() == nid) {
                return d;
            }
        }
        return null;
    }

    private JsonNode deal(int nid) {
        JsonNode d = dealOrNull(nid);
        if (d == null) {
            throw new NotFound();
        }
        return d;
    }

    private JsonNode partner(int uid) {
        for (JsonNode p : data.get("partners")) {
            if (p.get("uid").asInt() == uid) {
                return p;
            }
        }
        throw new NotFound();
    }

    private List<JsonNode> dealsOf(JsonNode p) {
        List<JsonNode> deals = new ArrayList<>();
        for (JsonNode d : data.get("deals")) {
            if (d.get("partner").asInt() == p.get("uid").asInt()) {
                deals.add(d);
            }
        }
        return deals;
    }

    /** By user name or email (any case), and by phone when byPhone. */
    private ObjectNode findMember(String key, boolean byPhone) {
        String k = key == null ? "" : key.trim();
        if (k.isEmpty()) {
            return null;
        }
        for (JsonNode m : members) {
            if (m.get("username").asText().equalsIgnoreCase(k) || m.get("mail").asText().equalsIgnoreCase(k)
                    || byPhone && m.get("phone").asText().equals(k)) {
                return (ObjectNode) m;
            }
        }
        return null;
    }

    private String newSession(ObjectNode m) {
        String sessid = Long.toHexString(random.nextLong()) + Long.toHexString(random.nextLong());
        sessions.put(sessid, m);
        return sessid;
    }

    /** A new activation code, which the real club mails to the member: here written to standard output. */
    private void newCode(ObjectNode m) {
        String code = String.format("%06d", random.nextInt(1_000_000));
        m.put("code", code);
        System.out.println("[club stand-in] activation code for " + m.get("username").asText()
                + " <" + m.get("mail").asText() + ">: " + code);
    }

    private boolean imageNamed(String name) {
        for (JsonNode d : data.get("deals")) {
            for (JsonNode image : d.get("images")) {
                if (image.asText().equals(name)) {
                    return true;
                }
            }
        }
        for (JsonNode p : data.get("partners")) {
            if (p.get("logo").asText().equals(name)) {
                return true;
            }
        }
        synchronized (this) {
            for (JsonNode m : members) {
                if (m.path("image").asText().equals(name)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** A text of the data in the language: {"rom": ..., "rus": ...}, or one text for both. */
    private static String text(JsonNode node, String lang) {
        return node.isObject() ? node.get(lang).asText() : node.asText();
    }

    private static List<String> texts(JsonNode node, String lang) {
        List<String> list = new ArrayList<>();
        for (JsonNode item : node.isObject() ? node.get(lang) : node) {
            list.add(item.asText());
        }
        return list;
    }

    private static void strings(ArrayNode into, JsonNode list) {
        for (JsonNode item : list) {
            into.add(item.asText());
        }
    }

    private String message(String key, String lang, Object... args) {
        return String.format(text(data.get("messages").get(key), lang), args);
    }

    private static int toInt(String s, int otherwise) {
        try {
            return Integer.parseInt(s.trim());
        } catch (RuntimeException e) {
            return otherwise;
        }
    }

    private JsonNode copy(JsonNode node) {
        try {
            return mapper.readTree(mapper.writeValueAsString(node));
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<JsonNode> copies(List<JsonNode> nodes) {
        List<JsonNode> list = new ArrayList<>();
        for (JsonNode node : nodes) {
            list.add(copy(node));
        }
        return list;
    }

    /** The one placeholder image: a solid orange PNG. */
    private static synchronized byte[] placeholderPng() throws IOException {
        if (placeholder == null) {
            BufferedImage image = new BufferedImage(160, 100, BufferedImage.TYPE_INT_RGB);
            for (int x = 0; x < image.getWidth(); x++) {
                for (int y = 0; y < image.getHeight(); y++) {
                    image.setRGB(x, y, 0xF39200);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            ImageIO.write(image, "png", out);
            placeholder = out.toByteArray();
        }
        return placeholder;
    }
}

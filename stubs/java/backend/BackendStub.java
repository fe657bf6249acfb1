// Backend stand-in for the real server: in-memory, seeded from stubs/data.json, served with the JDK HttpServer.
package backend;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import org.codehaus.jackson.map.ObjectMapper;

import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Answers the app's requests (absolute-form URIs through the JVM proxy settings; routing uses the path only)
 * with the envelope {"success","message","data"[,"morePage"]}. Handling is synchronized on this object, so tests
 * that change the public lists while the app runs can synchronize on it too.
 */
public class BackendStub implements HttpHandler {
    public static final int PAGE_SIZE = 10;
    private static final String API = "/v1/m/pda/";
    private static final ObjectMapper MAPPER = new ObjectMapper();
    private static final List<String> GETS = Arrays.asList("user/logout", "version/latest", "deliveryTime/list",
            "warehouse/list", "lineGroup/list", "deliveryBatch/list", "distributionOrder/selectOrderDetailInfo");
    private static final List<String> POSTS = Arrays.asList("user/login", "user/updateUserPwd", "crash/upload",
            "order/outstanding", "storeAccount/list", "storeAccount/openAccount", "storeAccount/editPassword",
            "shipments/list2", "distributionOrder/selectDistributionOrderList", "distributionOrder/completeOrder");
    private static final List<String> OPEN = Arrays.asList("user/login", "version/latest", "crash/upload");

    public final Map<String, Object> version;
    public final List<Map<String, Object>> users, menus, stores, clients, shipments, orders,
            deliveryTimes, warehouses, lineGroups, batches;
    /** storeCode -> password set by openAccount / editPassword. */
    public final Map<String, String> storePasswords = new ConcurrentHashMap<>();
    /** JSESSIONID -> the user map of the logged-in user. */
    public final Map<String, Map<String, Object>> sessions = new ConcurrentHashMap<>();
    /**
     * The app names four host names for this one backend, and its CookieManager keeps the cookie only for the host
     * that set it (login's), so a request without a JSESSIONID uses the most recent session.
     */
    private String lastSession = "";
    public final List<Object> crashReports = new CopyOnWriteArrayList<>();
    /** One line per request: "METHOD /path a=1&b=2" (no params: "METHOD /path"; crash upload: the raw JSON). */
    public final List<String> requests = new CopyOnWriteArrayList<>();

    private HttpServer server;
    private ExecutorService executor;

    /** A refusal: {"success":false,"message":...} with the given HTTP status. */
    static class Refusal extends RuntimeException {
        private static final long serialVersionUID = 1L;
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }

        Refusal(String message) {
            this(200, message);
        }
    }

    @SuppressWarnings("unchecked")
    private BackendStub(Map<String, Object> seed) {
        version = (Map<String, Object>) seed.get("version");
        users = list(seed, "users");
        menus = list(seed, "menus");
        stores = list(seed, "stores");
        clients = list(seed, "clients");
        shipments = list(seed, "shipments");
        orders = list(seed, "orders");
        deliveryTimes = list(seed, "deliveryTimes");
        warehouses = list(seed, "warehouses");
        lineGroups = list(seed, "lineGroups");
        batches = list(seed, "batches");
    }

    @SuppressWarnings("unchecked")
    private static List<Map<String, Object>> list(Map<String, Object> seed, String key) {
        Object value = seed.get(key);
        return value == null ? new ArrayList<>() : (List<Map<String, Object>>) value;
    }

    public static BackendStub start(String dataFile) {
        return start(dataFile, 0);
    }

    @SuppressWarnings("unchecked")
    public static BackendStub start(String dataFile, int port) {
        try {
            BackendStub stub = new BackendStub(MAPPER.readValue(new File(dataFile), Map.class));
            stub.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            stub.server.createContext("/", stub);
            stub.executor = Executors.newFixedThreadPool(4, r -> {
                Thread t = new Thread(r, "backend-stub");
                t.setDaemon(true);
                return t;
            });
            stub.server.setExecutor(stub.executor);
            stub.server.start();
            return stub;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    public static void main(String[] args) {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String dataFile = args.length > 1 ? args[1] : "stubs/data.json";
        BackendStub stub = start(dataFile, port);
        System.out.println("BackendStub listening on 127.0.0.1:" + stub.port());
    }

    @Override
    public void handle(HttpExchange ex) throws IOException {
        try {
            String method = ex.getRequestMethod();
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            boolean jsonBody = path.equals(API + "crash/upload");
            Map<String, String> p = form(ex.getRequestURI().getRawQuery());
            if (!jsonBody) {
                p.putAll(form(body));
            }
            String logged = jsonBody ? body : join(p);
            requests.add(method + " " + path + (logged.isEmpty() ? "" : " " + logged));

            if (path.startsWith("/static/") && path.endsWith(".png")) {
                send(ex, 200, "image/png", png(path));
                return;
            }
            if (path.equals("/download/crm_update.apk")) {
                send(ex, 200, "application/vnd.android.package-archive", new byte[]{'P', 'K', 3, 4, 0, 0, 0, 0});
                return;
            }
            Map<String, Object> answer;
            int status = 200;
            try {
                synchronized (this) {
                    answer = route(ex, method, path.startsWith(API) ? path.substring(API.length()) : "", p, body);
                }
            } catch (Refusal r) {
                status = r.status;
                answer = refusal(r.getMessage());
            }
            send(ex, status, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(answer));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "application/json; charset=utf-8", MAPPER.writeValueAsBytes(refusal("服务器错误: " + e)));
        } finally {
            ex.close();
        }
    }

    @SuppressWarnings("unchecked")
    private Map<String, Object> route(HttpExchange ex, String method, String api, Map<String, String> p, String body) {
        boolean get = GETS.contains(api);
        if (!get && !POSTS.contains(api)) {
            throw new Refusal(404, "接口不存在");
        }
        if (!method.equals(get ? "GET" : "POST")) {
            throw new Refusal(405, "请求方式不支持");
        }
        Map<String, Object> user = OPEN.contains(api) ? null : sessions.get(sessionId(ex));
        if (user == null && !OPEN.contains(api)) {
            throw new Refusal("请先登录");
        }
        switch (api) {
            case "user/login":
                return login(ex, p);
            case "user/logout":
                sessions.remove(sessionId(ex));
                ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=; Max-Age=0; Path=/");
                return ok(null);
            case "user/updateUserPwd":
                if (!String.valueOf(user.get("password")).equals(p.get("oldPwd"))) {
                    throw new Refusal("原密码错误");
                }
                if (blank(p.get("newPwd"))) {
                    throw new Refusal("新密码不能为空");
                }
                user.put("password", p.get("newPwd"));
                return ok(null);
            case "version/latest":
                if (version.isEmpty()) {
                    throw new Refusal("暂无可用的版本信息");
                }
                return ok(version);
            case "crash/upload":
                try {
                    crashReports.add(MAPPER.readValue(body, Object.class));
                } catch (IOException e) {
                    throw new Refusal("上报内容不是JSON");
                }
                return ok(null);
            case "order/outstanding":
                return page(clients, p);
            case "storeAccount/list": {
                String code = p.get("storeCode");
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> s : stores) {
                    if (blank(code) || String.valueOf(s.get("storeCode")).contains(code.trim())) {
                        found.add(s);
                    }
                }
                return page(found, p);
            }
            case "storeAccount/openAccount":
            case "storeAccount/editPassword": {
                Map<String, Object> store = find(stores, "storeCode", p.get("storeCode"));
                if (store == null) {
                    throw new Refusal("门店不存在");
                }
                if (blank(p.get("password"))) {
                    throw new Refusal("密码不能为空");
                }
                storePasswords.put(String.valueOf(store.get("storeCode")), p.get("password"));
                if (api.endsWith("openAccount")) {
                    store.put("openStatus", 0);
                }
                return ok(null);
            }
            case "shipments/list2":
                return shipments(p);
            case "deliveryTime/list":
                return ok(deliveryTimes);
            case "warehouse/list":
                return ok(warehouses);
            case "lineGroup/list":
                return ok(lineGroups);
            case "deliveryBatch/list":
                return ok(batches);
            case "distributionOrder/selectDistributionOrderList": {
                List<Map<String, Object>> found = new ArrayList<>();
                for (Map<String, Object> o : orders) {
                    if (blank(p.get("status")) || String.valueOf(o.get("status")).equals(p.get("status").trim())) {
                        Map<String, Object> row = new LinkedHashMap<>(o);
                        row.remove("itemList");
                        found.add(row);
                    }
                }
                return page(found, p);
            }
            case "distributionOrder/selectOrderDetailInfo": {
                // the order with page currentPage of its lines
                Map<String, Object> order = new LinkedHashMap<>(order(p.get("orderCode")));
                Map<String, String> q = new LinkedHashMap<>(p);
                q.put("pageNo", p.getOrDefault("currentPage", "1"));
                Map<String, Object> answer = page((List<Map<String, Object>>) order.get("itemList"), q);
                order.put("itemList", answer.get("data"));
                answer.put("data", order);
                return answer;
            }
            case "distributionOrder/completeOrder": {
                Map<String, Object> order = order(p.get("orderCode"));
                if (!"2".equals(String.valueOf(order.get("status")))) {
                    throw new Refusal("配送单不是配送中状态，无法完成");
                }
                order.put("status", 3);
                return ok(null);
            }
            default:
                throw new Refusal(404, "接口不存在");
        }
    }

    private Map<String, Object> login(HttpExchange ex, Map<String, String> p) {
        Map<String, Object> user = find(users, "userName", p.get("userName"));
        if (user == null) {
            throw new Refusal("用户不存在");
        }
        if (!String.valueOf(user.get("password")).equals(p.get("password"))) {
            throw new Refusal("密码错误");
        }
        String sid = UUID.randomUUID().toString().replace("-", "").toUpperCase();
        sessions.put(sid, user);
        lastSession = sid;
        ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
        List<Object> menuList = new ArrayList<>();
        for (Map<String, Object> menu : menus) {
            Object allowed = user.get("menus");
            if (allowed == null || ((List<?>) allowed).contains(menu.get("menuCode"))) {
                menuList.add(menu);
            }
        }
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("userId", user.get("userId"));
        data.put("userName", user.get("userName"));
        data.put("menuList", menuList);
        return ok(data);
    }

    private Map<String, Object> shipments(Map<String, String> p) {
        LocalDate date = parseDate(p.get("orderDate"));
        if (date == null) {
            throw new Refusal("送货日期格式不正确");
        }
        List<Map<String, Object>> found = new ArrayList<>();
        for (Map<String, Object> s : shipments) {
            Object offset = s.get("dayOffset");
            LocalDate day = LocalDate.now().plusDays(offset == null ? 0 : ((Number) offset).longValue());
            if (day.equals(date) && matches(s, "lineGroupId", p.get("lineGroupId"))
                    && matches(s, "warehouseId", p.get("warehouseId")) && matches(s, "batchId", p.get("deliveryBatch"))
                    && matches(s, "deliveryTime", p.get("deliveryTime"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                for (String key : new String[]{"commodityName", "commodityCode", "workshopName", "quantity"}) {
                    row.put(key, s.get(key));
                }
                found.add(row);
            }
        }
        Map<String, Object> answer = page(found, p);
        Map<String, Object> data = new LinkedHashMap<>();
        data.put("updateTime", LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss")));
        data.put("dataList", answer.get("data"));
        answer.put("data", data);
        return answer;
    }

    private Map<String, Object> order(String orderCode) {
        Map<String, Object> order = find(orders, "orderCode", orderCode);
        if (order == null) {
            throw new Refusal("配送单不存在");
        }
        return order;
    }

    // ---- helpers ----

    private static Map<String, Object> ok(Object data) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", true);
        answer.put("message", "");
        answer.put("data", data);
        return answer;
    }

    private static Map<String, Object> refusal(String message) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("success", false);
        answer.put("message", message);
        return answer;
    }

    /** Envelope with page pageNo (from 1, size 10) of all, plus morePage. */
    private static Map<String, Object> page(List<Map<String, Object>> all, Map<String, String> p) {
        int pageNo = 1;
        try {
            pageNo = Math.max(1, Integer.parseInt(p.getOrDefault("pageNo", "1").trim()));
        } catch (NumberFormatException ignored) {
            // a missing or odd page number means the first page
        }
        int from = Math.min(all.size(), (pageNo - 1) * PAGE_SIZE);
        int to = Math.min(all.size(), from + PAGE_SIZE);
        Map<String, Object> answer = ok(new ArrayList<>(all.subList(from, to)));
        Map<String, Object> more = new LinkedHashMap<>();
        more.put("currentPage", pageNo);
        more.put("hasNextPage", to < all.size());
        answer.put("morePage", more);
        return answer;
    }

    private static Map<String, Object> find(List<Map<String, Object>> list, String key, String value) {
        for (Map<String, Object> m : list) {
            if (value != null && value.equals(String.valueOf(m.get(key)))) {
                return m;
            }
        }
        return null;
    }

    /** A filter that is not sent or empty matches everything. */
    private static boolean matches(Map<String, Object> item, String key, String filter) {
        return blank(filter) || filter.trim().equals(String.valueOf(item.get(key)));
    }

    private static boolean blank(String s) {
        return s == null || s.trim().isEmpty();
    }

    /** Lenient y-M-d ("2026-12-3" or "2026-12-03"); null when it is not a date. */
    private static LocalDate parseDate(String s) {
        try {
            String[] parts = s.trim().split("-");
            return LocalDate.of(Integer.parseInt(parts[0]), Integer.parseInt(parts[1]), Integer.parseInt(parts[2]));
        } catch (RuntimeException e) {
            return null;
        }
    }

    private String sessionId(HttpExchange ex) {
        List<String> headers = ex.getRequestHeaders().get("Cookie");
        if (headers != null) {
            for (String header : headers) {
                for (String part : header.split("[;,]")) {
                    String c = part.trim();
                    if (c.startsWith("JSESSIONID=")) {
                        return c.substring("JSESSIONID=".length()).replace("\"", "");
                    }
                }
            }
        }
        return lastSession;
    }

    private static Map<String, String> form(String raw) {
        Map<String, String> params = new LinkedHashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                if (!pair.isEmpty()) {
                    int eq = pair.indexOf('=');
                    String key = eq < 0 ? pair : pair.substring(0, eq);
                    String value = eq < 0 ? "" : pair.substring(eq + 1);
                    params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
                }
            }
        }
        return params;
    }

    private static String join(Map<String, String> params) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : params.entrySet()) {
            sb.append(sb.length() == 0 ? "" : "&").append(e.getKey()).append('=').append(e.getValue());
        }
        return sb.toString();
    }

    /** A small solid-colour PNG, its colour taken from the file name. */
    private static byte[] png(String path) throws IOException {
        BufferedImage image = new BufferedImage(48, 48, BufferedImage.TYPE_INT_RGB);
        int rgb = 0x208040 ^ (path.hashCode() & 0x7f7f7f);
        for (int y = 0; y < 48; y++) {
            for (int x = 0; x < 48; x++) {
                image.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
        ex.getResponseBody().write(bytes);
    }
}

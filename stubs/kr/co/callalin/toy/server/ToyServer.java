// Stand-in for the toy server (the account SDK's API server, which can't be had here): a small
// JDK HTTP server on loopback that answers the SDK's requests (POST /toy/TYPE, JSON in and out)
// from its own state: accounts, the tokens and migration codes it issues, terms, banners, plates,
// game, customer service and service info, push agreements and tokens, the player's country,
// promotions. It also serves the web pages the SDK opens (/page/term/text/ID, /page/term/ID,
// /page/cc, /shop, /page/notice, /page/faq, /page/forum/ID, /page/promotion/ID of a promotion it has).
package kr.co.callalin.toy.server;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.Closeable;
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
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import kr.co.callalin.toy.api.request.NXToyRequestType;

public class ToyServer implements Closeable {
    public static final int OK = 0;
    public static final int NOT_REGISTERED = 1201;
    public static final int ALREADY_REGISTERED = 1202;
    public static final int NPSN_NOT_FOUND = 1203;
    public static final int INVALID_TOKEN = 1401;
    public static final int WRONG_PASSWORD = 1405;
    public static final int WITHDRAWN = 1301;
    public static final int NO_TERMS = 3001;
    public static final int NO_PROMOTION = 3101;
    public static final int INVALID_MIGRATION_CODE = 4001;
    public static final int INVALID_ARGUMENT = 10005;

    private static final char[] CODE_CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789".toCharArray();

    /** An account: its id (email or NX ID id), password and numbers. */
    public static class Account {
        public final String id;
        public final String pw;
        public final long npsn;
        public final long nexonSN;

        Account(String id, String pw, long npsn, long nexonSN) {
            this.id = id;
            this.pw = pw;
            this.npsn = npsn;
            this.nexonSN = nexonSN;
        }
    }

    private final HttpServer server;
    private final ExecutorService executor = Executors.newFixedThreadPool(2);
    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();

    private final Map<String, Account> accounts = new ConcurrentHashMap<>();
    private final Map<String, Long> tokens = new ConcurrentHashMap<>();
    private final Map<String, Long> migrationCodes = new ConcurrentHashMap<>();
    private final Set<Long> guests = ConcurrentHashMap.newKeySet();
    private final List<Map<String, Object>> terms = new CopyOnWriteArrayList<>();
    private final Map<Integer, List<Map<String, Object>>> banners = new ConcurrentHashMap<>();
    private final Map<Integer, Integer> bannerClicks = new ConcurrentHashMap<>();
    private final Map<Integer, Map<String, Object>> plates = new ConcurrentHashMap<>();
    private final Map<String, JsonObject> lastRequests = new ConcurrentHashMap<>();
    private final Set<Long> withdrawn = ConcurrentHashMap.newKeySet();
    private final Map<String, Long> recoveryTokens = new ConcurrentHashMap<>();
    private final Map<Long, Integer> pushAgree = new ConcurrentHashMap<>();
    private final Map<String, String> pushTokens = new ConcurrentHashMap<>();
    private final List<Map<String, Object>> policies = new CopyOnWriteArrayList<>();
    private final Map<String, String> promotions = new ConcurrentHashMap<>();
    private long nextNpsn = 1000001;
    public volatile int nxkATL = 1;
    /** The country the server places players in (GetCountry, Enter). */
    public volatile String country = "KR";
    /** The service's client id, which its web pages know it by, and its title (Enter). */
    public volatile String clientId = "choices-android";
    public volatile String serviceTitle = "Choices";
    /** The terms agreed, by whom the request speaks for (see holder), by term id. */
    private final Map<String, Map<Integer, JsonObject>> agreedTerms = new ConcurrentHashMap<>();

    private ToyServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/toy/", this::handleRequest);
        server.createContext("/page/", this::handlePage);
        server.createContext("/shop", this::handlePage);
        server.setExecutor(executor);

        addTerm(1, "Terms of Service", "These terms govern the use of the game.", false);
        addTerm(2, "Privacy Policy", "How the game keeps your data.", false);
        addTerm(3, "Night-time push notifications", "Receive notices at night.", true);
        addBanner(1, 1, url() + "/page/img/banner1.png", url() + "/page/event/1");
        Map<String, Object> plate = new LinkedHashMap<>();
        plate.put("title", "Settings");
        Map<String, Object> event = item("meta_js", "Event");
        event.put("meta", Collections.singletonMap("event", "spring"));
        // The support site can't be had: its page is the customer center here, named by its host.
        Map<String, Object> support = item("url", "Support");
        support.put("meta", Collections.singletonMap("url", url() + "/page/cc?site=support.callalin.com"));
        plate.put("items", Arrays.asList(item("terms", "Terms"), item("account", "My account"),
                item("gameinfo", "Game info"), item("cc", "Help center"), item("push_sms", "Notifications"), event, support));
        plates.put(0, plate);
        // The purchase policy of the age check, whose terms the purchase confirmation links.
        addPolicy(2502, 0, Arrays.asList(policyTerm(11, "Payment terms", "How purchases are billed."),
                policyTerm(12, "Seller information", "Who sells the items and how to reach them.")));
    }

    /** Starts a server on a free loopback port and points the SDK at it. */
    public static ToyServer start() throws IOException {
        ToyServer toyServer = new ToyServer();
        toyServer.server.start();
        System.setProperty(NXToyRequestType.SERVER_URL_PROPERTY, toyServer.url());
        return toyServer;
    }

    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @Override
    public void close() {
        System.clearProperty(NXToyRequestType.SERVER_URL_PROPERTY);
        server.stop(0);
        executor.shutdownNow();
    }

    // ---- state that tests set and read ----

    public synchronized Account addAccount(String id, String pw) {
        long npsn = nextNpsn++;
        Account account = new Account(id, pw, npsn, 50000000L + npsn);
        accounts.put(id, account);
        return account;
    }

    public void addTerm(int termID, String title, String contents, boolean optional) {
        Map<String, Object> term = new LinkedHashMap<>();
        term.put("termID", termID);
        term.put("title", title);
        term.put("contents", contents);
        term.put("type", "terms");
        term.put("isAgree", 0);
        term.put("isOptional", optional ? 0 : -1);
        terms.add(term);
    }

    public void addBanner(int group, int sn, String imgURL, String landURL) {
        Map<String, Object> banner = new LinkedHashMap<>();
        banner.put("sn", sn);
        banner.put("imgURL", imgURL);
        banner.put("buttonText", "More");
        banner.put("landType", 0);
        banner.put("landURL", landURL);
        banner.put("imgLandType", 0);
        banner.put("imgLandURL", landURL);
        banners.computeIfAbsent(group, g -> new CopyOnWriteArrayList<>()).add(banner);
    }

    public int bannerClicks(int sn) {
        return bannerClicks.getOrDefault(sn, 0);
    }

    /** The id an account signs in with through a provider or as a guest (created on first use). */
    public Account account(String id) {
        return accounts.get(id);
    }

    public boolean isWithdrawn(Account account) {
        return withdrawn.contains(account.npsn);
    }

    /** The account's push agreement: 1 agreed, 0 declined, null never answered. */
    public Integer pushAgree(Account account) {
        return pushAgree.get(account.npsn);
    }

    /** The push token registered for a sender's project id, or null. */
    public String pushToken(String projectID) {
        return pushTokens.get(projectID);
    }

    public void addPolicy(int code, int isTermsAgree, List<Map<String, Object>> policyTerms) {
        Map<String, Object> policy = new LinkedHashMap<>();
        policy.put("code", code);
        policy.put("isTermsAgree", isTermsAgree);
        policy.put("terms", policyTerms);
        policies.add(policy);
    }

    public void addPromotion(String id, String title) {
        promotions.put(id, title);
    }

    /** The body of the last request of a type (TYPE in /toy/TYPE), or null. */
    public JsonObject lastRequest(String type) {
        return lastRequests.get(type);
    }

    // ---- the API ----

    private void handleRequest(HttpExchange exchange) throws IOException {
        String type = exchange.getRequestURI().getPath().substring("/toy/".length());
        JsonObject body;
        try {
            body = JsonParser.parseString(new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", "bad body");
            return;
        }
        lastRequests.put(type, body);
        Map<String, Object> answer = answer(type, body);
        if (answer == null) {
            send(exchange, 404, "text/plain", "no such request: " + type);
        } else {
            send(exchange, 200, "application/json; charset=utf-8", gson.toJson(answer));
        }
    }

    private Map<String, Object> answer(String type, JsonObject body) {
        Map<String, Object> result = new LinkedHashMap<>();
        switch (type) {
            case "Login":
            case "LoginWithNX": {
                // NX ID (1, 8) and email (4) accounts sign in with their password; a guest or a
                // provider's account is vouched for by its device or provider, and made on first use.
                // Daum signs every user in with one id: its token tells them apart.
                int loginType = integer(body, "loginType", 0);
                boolean vouched = loginType != 1 && loginType != 4 && loginType != 8;
                String id = loginType == 5 ? str(body, "id") + ":" + str(body, "pw") : str(body, "id");
                Account account = accounts.get(id);
                int isNewUser = 0;
                // A provider's login over a guest's session links: an id it does not know is added
                // to the guest's account; one of another account answers 1202 with that account.
                Account guest = vouched && loginType != 9999 ? sessionAccount(body) : null;
                if (guest != null && guests.contains(guest.npsn)) {
                    if (account != null && account != guest) {
                        Map<String, Object> answer = error(ALREADY_REGISTERED, "account already linked");
                        answer.put("result", signIn(account, 0));
                        return answer;
                    }
                    guests.remove(guest.npsn);
                    account = guest;
                    accounts.put(id, account);
                }
                if (account == null && vouched) {
                    account = addAccount(id, "");
                    if (loginType == 9999) guests.add(account.npsn);
                    isNewUser = 1;
                }
                if (account == null) return error(NOT_REGISTERED, "account not registered");
                if (!vouched && !account.pw.equals(str(body, "pw"))) return error(WRONG_PASSWORD, "wrong password");
                if (withdrawn.contains(account.npsn)) {
                    String recoveryToken = code(32);
                    recoveryTokens.put(recoveryToken, account.npsn);
                    result.put("npSN", account.npsn);
                    result.put("npToken", recoveryToken);
                    result.put("withdrawExpiresIn", 30);
                    Map<String, Object> answer = error(WITHDRAWN, "account has left the service");
                    answer.put("result", result);
                    return answer;
                }
                return ok(signIn(account, isNewUser));
            }
            case "GetNpsnWithEmail":
            case "GetNpsnWithNX": {
                Account account = accounts.get(str(body, "id"));
                if (account == null) return error(NPSN_NOT_FOUND, "npsn not found");
                if (!account.pw.equals(str(body, "pw"))) return error(WRONG_PASSWORD, "wrong password");
                result.put("npSN", account.npsn);
                return ok(result);
            }
            case "CheckEmailAccountRegistered":
                result.put("isRegistered", accounts.containsKey(str(body, "userID")) ? 1 : 0);
                return ok(result);
            case "EmailAccountSignUp": {
                String id = str(body, "userID");
                if (accounts.containsKey(id)) return error(ALREADY_REGISTERED, "account already registered");
                return ok(signIn(addAccount(id, str(body, "pw")), 1));
            }
            case "EmailAccountResetPassword":
                return accounts.containsKey(str(body, "userID")) ? ok(result) : error(NOT_REGISTERED, "account not registered");
            case "GetEmailUserInfo": {
                Account account = sessionAccount(body);
                if (account == null) return error(INVALID_TOKEN, "invalid npToken");
                Map<String, Object> answer = ok(result);
                answer.put("email", account.id);
                Map<String, Object> extend = new LinkedHashMap<>();
                extend.put("id", account.id);
                answer.put("extend", extend);
                return answer;
            }
            case "GetNexonSN": {
                Account account = accounts.get(str(body, "id"));
                if (account == null) return error(NOT_REGISTERED, "account not registered");
                if (!account.pw.equals(str(body, "pw"))) return error(WRONG_PASSWORD, "wrong password");
                result.put("nexonSN", account.nexonSN);
                result.put("memSNUuid", "mem-" + account.nexonSN);
                result.put("id", account.id);
                return ok(result);
            }
            case "EncryptForNXKRealNameAuthentication":
            case "EncryptForJoinNXKWithGPlus":
                result.put("encrypt", code(32));
                return ok(result);
            case "GetSvcInfo":
                result.put("nxkATL", nxkATL);
                return ok(result);
            case "GetSvcInfoForCS":
                result.put("title", "Customer service");
                result.put("company", "Callalin");
                result.put("companyNo", "000-00-00000");
                result.put("tel", "000-0000-0000");
                result.put("grbRating", 12);
                result.put("grbField", Arrays.asList("violence"));
                result.put("items", Arrays.asList(csItem("faq", "FAQ", "url", url() + "/page/faq"),
                        csItem("term", "Terms", "sdk", "1")));
                return ok(result);
            case "GetGameInfo":
                result.put("title", "Choices");
                result.put("company", "Callalin");
                result.put("companyNo", "000-00-00000");
                result.put("grbRating", 12);
                result.put("grbField", Arrays.asList("violence"));
                return ok(result);
            case "GetPlateInfo": {
                Map<String, Object> plate = plates.get(integer(body, "group", 0));
                if (plate != null) result.putAll(plate);
                else result.put("items", new ArrayList<>());
                return ok(result);
            }
            case "GetTermsList":
                result.put("terms", terms);
                return ok(result);
            case "GetTerms": {
                List<Map<String, Object>> found = new ArrayList<>();
                int termID = integer(body, "termID", -1);
                for (Map<String, Object> term : terms) {
                    if (termID == -1 ? term.get("isOptional").equals(-1) : term.get("termID").equals(termID)) {
                        found.add(term);
                    }
                }
                if (found.isEmpty()) return error(NO_TERMS, "no such terms");
                result.put("terms", found);
                return ok(result);
            }
            case "GetBannerList":
                result.put("bannerList", banners.getOrDefault(integer(body, "groupCode", 0), new ArrayList<>()));
                return ok(result);
            case "IncrBannerClickCount":
                bannerClicks.merge(integer(body, "sn", 0), 1, Integer::sum);
                return ok(result);
            case "GetPromotion": {
                String title = promotions.get(String.valueOf(str(body, "promotionId")));
                if (title == null) return error(NO_PROMOTION, "no such promotion");
                result.put("title", title);
                return ok(result);
            }
            case "CreateMGTokenForGcid": {
                Account account = sessionAccount(body);
                if (account == null) return error(INVALID_TOKEN, "invalid npToken");
                String mgToken = code(16);
                migrationCodes.put(mgToken, account.npsn);
                result.put("mgToken", mgToken);
                return ok(result);
            }
            case "ValidateMGToken":
            case "ValidateMGTokenForGcid":
                return migrationCodes.containsKey(str(body, "mgToken")) ? ok(result) : error(INVALID_MIGRATION_CODE, "invalid migration code");
            case "Migration":
            case "MigrationForGcid": {
                Long npsn = migrationCodes.remove(String.valueOf(str(body, "mgToken")));
                if (npsn == null) return error(INVALID_MIGRATION_CODE, "invalid migration code");
                // The Play Games id moved here signs in to this account from now on.
                if (body.has("gcId")) accounts.put(str(body, "gcId"), accountOf(npsn));
                String npToken = code(32);
                tokens.put(npToken, npsn);
                result.put("npsn", npsn);
                result.put("npToken", npToken);
                return ok(result);
            }
            case "Enter": {
                List<Map<String, Object>> ending = banners.get(0);
                result.put("endBanner", ending == null || ending.isEmpty() ? null : ending.get(0));
                List<Map<String, Object>> basePlate = new ArrayList<>();
                for (Map.Entry<Integer, Map<String, Object>> plate : plates.entrySet()) {
                    Map<String, Object> groupPlate = new LinkedHashMap<>(plate.getValue());
                    groupPlate.put("group", plate.getKey());
                    basePlate.add(groupPlate);
                }
                result.put("basePlate", basePlate);
                result.put("termsAgree", new ArrayList<>(agreedTerms.getOrDefault(holder(body), Collections.emptyMap()).values()));
                result.put("country", country);
                Map<String, Object> service = new LinkedHashMap<>();
                service.put("clientId", clientId);
                service.put("title", serviceTitle);
                result.put("service", service);
                return ok(result);
            }
            case "GetCountry":
                result.put("country", country);
                return ok(result);
            case "GetUserInfo": {
                Account account = sessionAccount(body);
                if (account == null) return error(INVALID_TOKEN, "invalid npToken");
                result.put("npsn", account.npsn);
                result.put("npsnString", String.valueOf(account.npsn));
                result.put("npToken", str(body, "npToken"));
                result.put("pushAgree", pushAgree.getOrDefault(account.npsn, 0));
                return ok(result);
            }
            case "UnregisterService": {
                Account account = sessionAccount(body);
                if (account == null) return error(INVALID_TOKEN, "invalid npToken");
                withdrawn.add(account.npsn);
                tokens.values().removeIf(npsn -> npsn == account.npsn);
                return ok(result);
            }
            case "RecoverUser": {
                Long npsn = recoveryTokens.remove(String.valueOf(str(body, "npToken")));
                if (npsn == null) return error(INVALID_TOKEN, "invalid recovery token");
                withdrawn.remove(npsn);
                String npToken = code(32);
                tokens.put(npToken, npsn);
                result.put("npSN", npsn);
                result.put("npToken", npToken);
                result.put("termsAgree", new ArrayList<>());
                return ok(result);
            }
            case "ResolveAlreadyLoginedUser": {
                // The account's other sessions end; this device gets a new token.
                Account account = sessionAccount(body);
                if (account == null) return error(INVALID_TOKEN, "invalid npToken");
                tokens.values().removeIf(npsn -> npsn == account.npsn);
                return ok(signIn(account, 0));
            }
            case "OnPush":
            case "OffPush": {
                Account account = sessionAccount(body);
                if (account == null) return error(INVALID_TOKEN, "invalid npToken");
                pushAgree.put(account.npsn, type.equals("OnPush") ? 1 : 0);
                result.put("createdAt", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                return ok(result);
            }
            case "RegisterPush":
                pushTokens.put(String.valueOf(str(body, "projectID")), String.valueOf(str(body, "pushToken")));
                return ok(result);
            case "AgreeTerms": {
                // Agreed terms are kept for the account, or for the device before sign-in; a
                // declined one is dropped.
                Map<Integer, JsonObject> agreed = agreedTerms.computeIfAbsent(holder(body), h -> new ConcurrentHashMap<>());
                JsonElement asked = body.get("terms");
                if (asked != null && asked.isJsonArray()) {
                    for (JsonElement element : asked.getAsJsonArray()) {
                        JsonObject term = element.getAsJsonObject();
                        if (integer(term, "isAgree", 0) == 1) {
                            agreed.put(integer(term, "termID", 0), term);
                        } else {
                            agreed.remove(integer(term, "termID", 0));
                        }
                    }
                }
                result.put("agreeAt", new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()));
                return ok(result);
            }
            case "GetPolicy":
                result.put("policy", policies);
                return ok(result);
            case "ValidatePolicy": {
                // The purchase age check (2502): players under 20 need a guardian's consent (2503),
                // the others go on to the purchase (2504).
                // Other policies are taken as they come.
                int policyCode = integer(body, "code", 0);
                JsonElement data = body.get("data");
                String yyyyMM = data != null && data.isJsonObject() ? str(data.getAsJsonObject(), "yyyyMM") : null;
                if (policyCode != 2502) {
                    result.put("code", policyCode);
                    return ok(result);
                }
                if (yyyyMM == null || yyyyMM.length() != 6) return error(INVALID_ARGUMENT, "invalid policy data");
                Calendar now = Calendar.getInstance();
                int months = (now.get(Calendar.YEAR) - Integer.parseInt(yyyyMM.substring(0, 4))) * 12
                        + now.get(Calendar.MONTH) + 1 - Integer.parseInt(yyyyMM.substring(4));
                result.put("code", months < 20 * 12 ? 2503 : 2504);
                return ok(result);
            }
            case "CreateMGToken": {
                Account account = sessionAccount(body);
                if (account == null) return error(INVALID_TOKEN, "invalid npToken");
                String mgToken = code(16);
                migrationCodes.put(mgToken, account.npsn);
                result.put("mgToken", mgToken);
                return ok(result);
            }
            default:
                return null;
        }
    }

    private Map<String, Object> signIn(Account account, int isNewUser) {
        String npToken = code(32);
        tokens.put(npToken, account.npsn);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("npSN", account.npsn);
        result.put("npToken", npToken);
        result.put("umKey", "um-" + account.npsn);
        result.put("isNewUser", isNewUser);
        result.put("loginResultType", 0);
        return result;
    }

    /** Whom a request speaks for: its account when its token is valid, else its device (uuid). */
    private String holder(JsonObject body) {
        Account account = sessionAccount(body);
        return account != null ? "npsn " + account.npsn : "uuid " + str(body, "uuid");
    }

    private Account sessionAccount(JsonObject body) {
        Long npsn = tokens.get(String.valueOf(str(body, "npToken")));
        return npsn == null ? null : accountOf(npsn);
    }

    private Account accountOf(long npsn) {
        for (Account account : accounts.values()) {
            if (account.npsn == npsn) return account;
        }
        return null;
    }

    private static Map<String, Object> ok(Map<String, Object> result) {
        Map<String, Object> answer = error(OK, "");
        answer.put("result", result);
        return answer;
    }

    private static Map<String, Object> error(int errorCode, String errorText) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("errorCode", errorCode);
        answer.put("errorText", errorText);
        answer.put("errorDetail", errorText);
        return answer;
    }

    private static Map<String, Object> item(String code, String title) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("code", code);
        item.put("title", title);
        item.put("meta", new LinkedHashMap<>());
        return item;
    }

    private static Map<String, Object> policyTerm(int termID, String title, String contents) {
        Map<String, Object> term = new LinkedHashMap<>();
        term.put("termID", termID);
        term.put("title", title);
        term.put("contents", contents);
        return term;
    }

    private static Map<String, Object> csItem(String code, String title, String type, String meta) {
        Map<String, Object> item = new LinkedHashMap<>();
        item.put("code", code);
        item.put("title", title);
        item.put("type", type);
        item.put("meta", meta);
        return item;
    }

    private String code(int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < length; i++) {
            sb.append(CODE_CHARS[random.nextInt(CODE_CHARS.length)]);
        }
        return sb.toString();
    }

    private static String str(JsonObject body, String key) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? null : value.getAsString();
    }

    private static int integer(JsonObject body, String key, int absent) {
        JsonElement value = body.get(key);
        return value == null || value.isJsonNull() ? absent : value.getAsInt();
    }

    // ---- the pages ----

    private void handlePage(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String title = null;
        String text = null;
        int status = 200;
        if (path.startsWith("/page/term/")) {
            String id = path.substring(path.lastIndexOf('/') + 1);
            List<Map<String, Object>> known = new ArrayList<>(terms);
            for (Map<String, Object> policy : policies) {
                known.addAll((List<Map<String, Object>>) policy.get("terms"));
            }
            for (Map<String, Object> term : known) {
                if (String.valueOf(term.get("termID")).equals(id)) {
                    title = (String) term.get("title");
                    text = (String) term.get("contents");
                }
            }
        } else if (path.equals("/page/auth")) {
            // The page server signs the player in with the token, then opens the page asked for.
            Map<String, String> query = query(exchange);
            Long npsn = tokens.get(String.valueOf(query.get("np_token")));
            if (npsn != null && String.valueOf(npsn).equals(query.get("npsn")) && query.get("redirect_uri") != null) {
                exchange.getResponseHeaders().set("Location", "/page" + query.get("redirect_uri"));
                send(exchange, 302, "text/plain", "signed in");
                return;
            }
            title = "Sign-in failed";
            text = "The sign-in token is not valid.";
            status = 401;
        } else if (path.equals("/page/cc")) {
            title = "Customer center";
            text = "Write to us and we answer within a day.";
        } else if (path.equals("/page/notice") || path.equals("/page/faq")) {
            title = path.endsWith("notice") ? "Notice" : "FAQ";
            text = "Nothing new today.";
        } else if (path.startsWith("/page/forum/")) {
            title = path.substring("/page/".length());
            text = "Welcome.";
        } else if (path.startsWith("/page/promotion/")) {
            title = promotions.get(path.substring("/page/promotion/".length()));
            text = "Welcome.";
        } else if (path.equals("/shop")) {
            title = "Shop";
            text = "Nothing on sale today.";
        }
        if (title == null) {
            send(exchange, 404, "text/plain", "not found");
            return;
        }
        send(exchange, status, "text/html; charset=utf-8",
                "<html><head><title>" + title + "</title></head><body><h1>" + title + "</h1><p>" + text + "</p></body></html>");
    }

    private static Map<String, String> query(HttpExchange exchange) {
        Map<String, String> query = new LinkedHashMap<>();
        String raw = exchange.getRequestURI().getRawQuery();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                query.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8), URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return query;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void send(HttpExchange exchange, int status, String contentType, String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

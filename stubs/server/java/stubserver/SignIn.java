/*
 * Stand-in server: the sign-in services outside the broker's gateway — the r2fas 2FA service
 * (https://<server2FA>/r2fas/public/api/v1/*), the vendor FIDO gateway (nnlgateway/nnl/reg and
 * nnl/auth), the UAF trusted-facets list and the vendor error-report page. It issues FIDO UAF 1.0
 * request messages with fresh challenges and accepts a response only when it answers a challenge
 * it issued and its assertions hold: a registration's key is kept, an authentication's signature
 * must verify against the key registered. Registrations are kept per user.
 */
package stubserver;

import stubserver.Http.Answer;
import stubserver.Http.Req;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.ECGenParameterSpec;
import java.security.spec.ECParameterSpec;
import java.security.spec.ECPoint;
import java.security.spec.ECPublicKeySpec;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

final class SignIn {
    /** The app's embedded authenticators the 2FA service asks for: silent, and fingerprint. */
    private static final String SILENT = "D409#0602", FINGERPRINT = "D409#0102";
    private final Data data;
    private final State state;
    /** r2fas server user ids registered for the user */
    private final Set<String> srvUserIds = new LinkedHashSet<>();
    /** the user a verifyUser's jwt, and a startReg's server user id, were given for */
    private final Map<String, String> users = new LinkedHashMap<>();
    /** web logins of the user approved from a bound device (r2fas second login flow, operation ids) */
    private final Set<Long> approvedWebLogins = new LinkedHashSet<>();
    /** challenges issued and not yet answered */
    private final Set<String> challenges = new LinkedHashSet<>();
    /** vendor gateway sessions: sessionKey -> user name */
    private final Map<String, String> gatewaySessions = new LinkedHashMap<>();
    /** vendor gateway registrations: handle -> user name */
    private final Map<String, String> gatewayRegistrations = new LinkedHashMap<>();

    SignIn(Data data, State state) {
        this.data = data;
        this.state = state;
        // devices of the user bound earlier (user.properties user.srvUserIds, comma list)
        for (String id : data.user("user.srvUserIds").split(",")) {
            if (!id.isBlank()) srvUserIds.add(id.trim());
            if (!id.isBlank()) state.credentials.put(id.trim(), data.user("user.id"));
        }
    }

    /** The key of the securities service the r2fas bindings belong to (the app's SharedPreferencesHelper reads it). */
    private String serviceKey() {
        return data.setting("fido.serviceKey", "2D99E55D-1852-4B97-8710-45EBBA88322F");
    }

    /** The requested server user ids this service has registered. */
    private List<String> known(Object requested) {
        List<String> ids = new ArrayList<>();
        if (requested instanceof List<?> list) {
            for (Object o : list) if (o != null && srvUserIds.contains(o.toString())) ids.add(o.toString());
        }
        return ids;
    }

    /**
     * The vendor error report: a report naming a server user id this service does not know (a
     * binding removed here or never finished) answers the action "erase_<id>", which tells the
     * device to drop that binding; otherwise no action.
     */
    private synchronized Answer errorReport(Req r) {
        // the JSON report comes as the body, or as the one form field "noKey" (the app's volley copy)
        Map<String, Object> in = Json.parseObject(r.params.containsKey("noKey") ? r.p("noKey") : r.body);
        String id = String.valueOf(in.getOrDefault("srvuserid", "")).trim();
        String action = !id.isEmpty() && !srvUserIds.contains(id) ? "erase_" + id : "";
        return Answer.json(Json.obj("action", action, "popUpMsg", ""));
    }

    /** Logins on the broker's web site waiting for approval on the user's bound device (user.webLogins), not yet approved. */
    private List<Long> pendingWebLogins() {
        List<Long> ids = new ArrayList<>();
        for (String id : data.user("user.webLogins").split(",")) {
            if (!id.isBlank() && !approvedWebLogins.contains(Long.parseLong(id.trim()))) ids.add(Long.parseLong(id.trim()));
        }
        return ids;
    }

    void register(Http.Router r) {
        r.prefix("/r2fas/public/api/v1/", this::r2fas);
        r.path("/tenant/webapps/nnlgateway/nnl/reg", this::gateway);
        r.path("/tenant/webapps/nnlgateway/nnl/auth", this::gateway);
        r.name(this::facets, "facets", "facets.json", "trustedFacets");
        r.name(this::errorReport, "MobileExceptionLog.aspx", "DaonErrorReport.aspx");
    }

    private synchronized String challenge() {
        String c = Base64.getUrlEncoder().withoutPadding().encodeToString(UUID.randomUUID().toString().getBytes(StandardCharsets.US_ASCII));
        challenges.add(c);
        return c;
    }

    /**
     * A FIDO UAF 1.0 request array (as JSON text) for op "Reg" or "Auth", under the 2FA service's
     * facets, that only the app's embedded authenticator [aaid] meets (D409#0602, silent, for the
     * registration and the silent and quick login steps; D409#0102, fingerprint, for the second
     * login step).
     */
    private String r2fasRequest(String op, String user, String aaid) {
        String facets = "https://" + data.setting("server.2fa", "2fauatwin.broker.example:443").replace(":443", "") + "/facets";
        return uafRequest(op, user, facets, Json.obj("aaid", List.of(aaid)));
    }

    /** The same with the given appID ("" = the calling app's own facet, as UAF allows), for any fingerprint authenticator. */
    private String uafRequest(String op, String user, String appId) {
        // any authenticator verifying a fingerprint that signs with a UAF 1.0 algorithm (1..9) in
        // the UAFV1TLV scheme (match criteria without AAIDs must name both lists)
        return uafRequest(op, user, appId, Json.obj("userVerification", 2,
                "authenticationAlgorithms", List.of(1, 2, 3, 4, 5, 6, 7, 8, 9), "assertionSchemes", List.of("UAFV1TLV")));
    }

    private String uafRequest(String op, String user, String appId, Map<String, Object> accepted) {
        Map<String, Object> header = Json.obj("upv", Json.obj("major", 1, "minor", 0), "op", op,
                "appID", appId, "serverData", UUID.randomUUID().toString());
        Map<String, Object> policy = Json.obj("accepted", List.of(List.of(accepted)));
        Map<String, Object> req = Json.obj("header", header, "challenge", challenge(), "policy", policy);
        if (op.equals("Reg")) req.put("username", user);
        return Json.write(List.of(req));
    }

    /** True when a UAF response (JSON text, the finalChallenge base64url inside fcParams) answers a challenge we issued. */
    private synchronized boolean answered(Object resp) {
        String text = resp == null ? "" : resp.toString();
        for (String c : new ArrayList<>(challenges)) {
            if (text.contains(c) || decodedFcParams(text).contains(c)) {
                challenges.remove(c);
                return signed(text);
            }
        }
        return false;
    }

    /** Public keys of the authenticators registered here, by their base64url key id. */
    private final Map<String, PublicKey> keys = new LinkedHashMap<>();

    /**
     * The UAFV1TLV assertions of a response (tags: 0x3E01 registration, 0x3E02 authentication,
     * 0x3E03 key registration data, 0x3E04 signed data, 0x2E09 key id, 0x2E0C public key, 0x2E06
     * signature): a registration's public key is kept under its key id; an authentication's
     * signature over its signed data must verify against the key registered under its key id.
     * A response with no assertion, an unknown key id or a bad signature fails.
     */
    private boolean signed(String response) {
        Matcher m = Pattern.compile("\"assertion\"\\s*:\\s*\"([A-Za-z0-9_=-]+)\"").matcher(response);
        boolean any = false;
        while (m.find()) {
            any = true;
            byte[] a = Base64.getUrlDecoder().decode(m.group(1).replace("=", ""));
            try {
                byte[] krd = tlv(tlv(a, 0x3E01, false), 0x3E03, false);
                if (krd != null) {
                    keys.put(Base64.getUrlEncoder().withoutPadding().encodeToString(tlv(krd, 0x2E09, false)), publicKey(tlv(krd, 0x2E0C, false)));
                    continue;
                }
                byte[] auth = tlv(a, 0x3E02, false);
                byte[] signedData = tlv(auth, 0x3E04, true);
                PublicKey key = keys.get(Base64.getUrlEncoder().withoutPadding().encodeToString(tlv(tlv(auth, 0x3E04, false), 0x2E09, false)));
                byte[] signature = tlv(auth, 0x2E06, false);
                if (key == null || signature == null) return false;
                // ECDSA P-256 SHA-256 (UAF algorithm 1: raw r|s, 2: DER)
                Signature verifier = Signature.getInstance(
                        signature.length == 64 ? "SHA256withECDSAinP1363Format" : "SHA256withECDSA");
                verifier.initVerify(key);
                verifier.update(signedData);
                if (!verifier.verify(signature)) return false;
            } catch (RuntimeException | GeneralSecurityException bad) {
                return false;
            }
        }
        return any;
    }

    /** The value of the first TLV with [tag] in [data] (little-endian 2-byte tag and length), or with its header. */
    private static byte[] tlv(byte[] data, int tag, boolean withHeader) {
        for (int i = 0; data != null && i + 4 <= data.length; ) {
            int t = (data[i] & 0xFF) | (data[i + 1] & 0xFF) << 8, len = (data[i + 2] & 0xFF) | (data[i + 3] & 0xFF) << 8;
            if (t == tag) return Arrays.copyOfRange(data, withHeader ? i : i + 4, i + 4 + len);
            i += 4 + len;
        }
        return null;
    }

    /** A P-256 public key, DER (SubjectPublicKeyInfo) or raw X9.62 uncompressed point (0x04|x|y). */
    private static PublicKey publicKey(byte[] encoded) throws GeneralSecurityException {
        KeyFactory ec = KeyFactory.getInstance("EC");
        if (encoded[0] == 0x30) return ec.generatePublic(new X509EncodedKeySpec(encoded));
        AlgorithmParameters p256 = AlgorithmParameters.getInstance("EC");
        p256.init(new ECGenParameterSpec("secp256r1"));
        ECPoint point = new ECPoint(new BigInteger(1, Arrays.copyOfRange(encoded, 1, 33)),
                new BigInteger(1, Arrays.copyOfRange(encoded, 33, 65)));
        return ec.generatePublic(new ECPublicKeySpec(point, p256.getParameterSpec(ECParameterSpec.class)));
    }

    private static String decodedFcParams(String text) {
        StringBuilder out = new StringBuilder();
        int i = 0;
        while ((i = text.indexOf("fcParams", i)) >= 0) {
            int q1 = text.indexOf('"', text.indexOf(':', i) + 1), q2 = q1 < 0 ? -1 : text.indexOf('"', q1 + 1);
            if (q1 < 0 || q2 < 0) break;
            try {
                out.append(new String(Base64.getUrlDecoder().decode(text.substring(q1 + 1, q2).replace("=", "")), StandardCharsets.UTF_8));
            } catch (IllegalArgumentException ignored) {
                // not base64url: left as it is
            }
            i = q2;
        }
        return out.toString();
    }

    Answer r2fas(Req r) {
        Map<String, Object> in = Json.parseObject(r.body);
        String user = data.user("user.id");
        String jwt = UUID.randomUUID().toString();
        synchronized (this) {
            switch (r.name()) {
                case "verifyUser" -> {
                    // the user named (the account number names the same user); an empty or unknown name is refused
                    String usr = String.valueOf(in.getOrDefault("usr", ""));
                    if (!usr.equalsIgnoreCase(user) && !usr.equals(data.user("user.accountId"))) return fail("USER_NOT_FOUND", "Unknown user");
                    users.put(jwt, user);
                    return ok("jwt", jwt);
                }
                case "startReg" -> {
                    // for the user its jwt (verifyUser's) was given for
                    String named = users.get(String.valueOf(in.get("jwt")));
                    if (named == null) return fail("USER_NOT_FOUND", "Unknown user");
                    String id = "SU" + UUID.randomUUID().toString().substring(0, 8);
                    users.put(id, named);
                    return ok("srvUserId", id, "regChalHref", "/r2fas/reg/" + id, "regChalHrefSil", "/r2fas/reg/" + id,
                            "fidoRegReqMsgSil", r2fasRequest("Reg", named, SILENT));
                }
                case "contReg" -> {
                    String id = String.valueOf(in.getOrDefault("srvUserId", ""));
                    if (!users.containsKey(id) || !answered(in.get("fidoRegRespMsgSil"))) return ok("fidoRespCodeSil", 1498, "fidoRespMsgSil", "Rejected");
                    srvUserIds.add(id);
                    state.credentials.put(id, users.get(id));
                    return ok("fidoRegRespMsgSil", "", "fidoRespCodeSil", 1200, "fidoRespMsgSil", "OK", "srvKey", serviceKey(),
                            "srvUserId", id);
                }
                case "startLogin" -> {
                    // a web login waiting for the device takes the second login flow
                    return ok("jwt", jwt, "authReqHrefSil", "/r2fas/auth/" + jwt, "fidoAuthReqMsgSil", r2fasRequest("Auth", user, SILENT),
                            "srvUserIds", known(in.get("srvUserIds")), "srvKey", pendingWebLogins().isEmpty() ? "" : "secondLoginFlow");
                }
                case "startQuickLogin" -> {
                    return ok("jwt", jwt, "authReqHref", "/r2fas/auth/" + jwt, "fidoAuthReqMsg", r2fasRequest("Auth", user, SILENT),
                            "srvUserIds", known(in.get("srvUserIds")));
                }
                case "contLogin" -> {
                    boolean good = answered(in.get("fidoAuthRespMsgSil"));
                    return ok("fidoAuthRespMsgSil", "", "fidoRespCodeSil", good ? 1200 : 1498, "fidoRespMsgSil", good ? "OK" : "Rejected",
                            "authReqHref", "/r2fas/auth2/" + jwt, "fidoAuthReqMsg", r2fasRequest("Auth", user, FINGERPRINT));
                }
                case "contLogin2", "contQuickLogin" -> {
                    boolean good = answered(in.containsKey("fidoAuthRespMsg") ? in.get("fidoAuthRespMsg") : r.body);
                    return ok("fidoAuthRespMsg", "", "fidoRespCode", good ? 1200 : 1498, "fidoRespMsg", good ? "OK" : "Rejected",
                            "result", good ? "SUCCESS" : "FAILED", "jwt", jwt);
                }
                case "contSecondLogin" -> {
                    // the web logins waiting for the user of a device the service registered
                    boolean ours = in.get("subAppUserId") instanceof List<?> names && names.stream().anyMatch(n -> user.equalsIgnoreCase(String.valueOf(n)));
                    List<Long> ids = ours && !known(in.get("userId")).isEmpty() ? pendingWebLogins() : List.of();
                    return ok("id", ids, "serviceKey", Collections.nCopies(ids.size(), serviceKey()),
                            "subscriberApplicationUserId", Collections.nCopies(ids.size(), user));
                }
                case "contSecondLogin2" -> {
                    Object op = in.get("operationId");
                    if (op == null || !pendingWebLogins().contains(((Number) op).longValue())) return fail("NO_PENDING_LOGIN", "No login pending");
                    approvedWebLogins.add(((Number) op).longValue());
                    return ok("fidoAuthRespMsg", "", "fidoRespCode", 1200, "fidoRespMsg", "OK", "result", "SUCCESS");
                }
                default -> {
                    return fail("NOT_FOUND", "No such service " + r.name());
                }
            }
        }
    }

    static Answer ok(Object... kv) {
        Map<String, Object> m = Json.obj("error", false);
        m.putAll(Json.obj(kv));
        return Answer.json(m);
    }

    static Answer fail(String code, String message) {
        return Answer.json(Json.obj("error", true, "errorCode", code, "errorMessage", message));
    }

    /**
     * Vendor gateway nnl/reg and nnl/auth: {operation, userName, ..., sessionData, optionsData}.
     * Its REST status codes are the gateway's own (4000 success, 4403 verification error), not
     * UAF's. An operation starting with "INIT"/"START" (or none) gets a UAF request; "FINISH"/"VERIFY"
     * with a response answering it succeeds; "DELETE" drops the user.
     */
    Answer gateway(Req r) {
        Map<String, Object> in = Json.parseObject(r.body);
        String op = String.valueOf(in.getOrDefault("operation", "")).toUpperCase();
        Object session = in.get("sessionData");
        Object named = in.containsKey("userName") ? in.get("userName")
                : session instanceof Map<?, ?> m && m.get("userName") != null ? m.get("userName") : data.user("user.id");
        // the user signs in under the login id or the account number
        String user = String.valueOf(named).equals(data.user("user.accountId")) ? data.user("user.id") : String.valueOf(named);
        boolean reg = r.path.endsWith("/reg");
        synchronized (this) {
            if (op.contains("DELETE") || op.contains("DEREG")) {
                gatewaySessions.values().remove(user);
                gatewayRegistrations.values().removeIf(user::equals);
                return Answer.json(Json.obj("statusCode", "4000", "message", ""));
            }
            if (ADAPTIVE.contains(op)) return adaptive(op, in, user);
            if (op.isEmpty() || op.startsWith("INIT") || op.startsWith("START") || op.contains("GET")) {
                String key = UUID.randomUUID().toString();
                gatewaySessions.put(key, user);
                // the SDK's message, base64url JSON: the vendor envelope {version, operation, protocol,
                // protocolMessage} around a UAF request for this app; for INIT_OOB_* (the device that
                // scanned a web page's QR code) with the QR's web session (oobRefId) in it; for the
                // other OOB operations {oobRefId}
                Object ref = in.getOrDefault("oobRefId", key);
                Object body = op.startsWith("INIT_OOB") ? Json.obj("version", "1.0", "operation", reg ? "INIT_REG" : "INIT_AUTH",
                        "protocol", "uaf_1.0", "protocolMessage", uafRequest(reg ? "Reg" : "Auth", user, ""), "oobRefId", ref)
                        : op.contains("OOB") ? Json.obj("oobRefId", key)
                        : Json.obj("version", "1.0", "operation", reg ? "INIT_REG" : "INIT_AUTH", "protocol", "uaf_1.0",
                                "protocolMessage", uafRequest(reg ? "Reg" : "Auth", user, ""));
                String message = Base64.getUrlEncoder().withoutPadding().encodeToString(Json.write(body).getBytes(StandardCharsets.UTF_8));
                return Answer.json(Json.obj("statusCode", "4000", "message", message,
                        "additionalInfo", Json.obj("authenticators", List.of(Json.obj("aaid", "STUB#0001", "title", "Device biometrics")),
                                "oobRefId", key),
                        "sessionData", Json.obj("sessionKey", key)));
            }
            boolean good = answered(in.containsKey("uafResponse") ? in.get("uafResponse")
                    : in.get("message") instanceof String m && !m.isEmpty() ? envelopeResponse(m) : r.body);
            // a finished OOB operation answers with the SDK envelope of its operation, naming the
            // user the web session was for
            String message = good && op.contains("OOB") ? Base64.getUrlEncoder().withoutPadding().encodeToString(Json.write(
                    Json.obj("version", "1.0", "operation", op, "protocol", "uaf_1.0", "userName", user)).getBytes(StandardCharsets.UTF_8)) : "";
            Map<String, Object> answer = Json.obj("statusCode", good ? "4000" : "4403", "message", message,
                    "sessionData", in.getOrDefault("sessionData", Json.obj()));
            if (good && reg) {
                // a finished registration is kept under a handle of its own, which the answer names
                String handle = UUID.randomUUID().toString();
                gatewayRegistrations.put(handle, user);
                answer.put("additionalInfo", Json.obj("authenticatorsResult", List.of(Json.obj("handle", handle))));
            }
            return Answer.json(answer);
        }
    }

    /** The UAF response in the SDK's base64url envelope {version, protocol, protocolMessage} (a message not in it: as sent). */
    private static String envelopeResponse(String message) {
        try {
            Map<String, Object> envelope = Json.parseObject(new String(Base64.getUrlDecoder().decode(message.replace("=", "")), StandardCharsets.UTF_8));
            return String.valueOf(envelope.getOrDefault("protocolMessage", message));
        } catch (RuntimeException notAnEnvelope) {
            return message;
        }
    }

    /** The adaptive sign-in's operations (nnl/auth): start, method start, method answer, cancel. */
    private static final Set<String> ADAPTIVE = Set.of("INIT_ADAPTIVE", "INIT_VERIFY", "VERIFY", "CANCEL_VERIFY");

    /** The base64url SDK envelope around a fresh UAF Auth request for this app. */
    private String authMessage(String user) {
        Object body = Json.obj("version", "1.0", "operation", "INIT_AUTH", "protocol", "uaf_1.0",
                "protocolMessage", uafRequest("Auth", user, ""));
        return Base64.getUrlEncoder().withoutPadding().encodeToString(Json.write(body).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Adaptive sign-in with the one method this gateway offers, "FIDO Auth" (status codes: 4005
     * incomplete, 4000 success, 4400 no registration, 4403 verification error): INIT_ADAPTIVE
     * offers it while the user holds a registration; INIT_VERIFY hands the method a fresh UAF
     * request; VERIFY takes the method's UAF response and, when it answers a challenge issued,
     * ends the sign-in with a new session key.
     */
    private Answer adaptive(String op, Map<String, Object> in, String user) {
        Object id = in.getOrDefault("id", UUID.randomUUID().toString());
        if (op.equals("CANCEL_VERIFY")) return Answer.json(Json.obj("id", id, "statusCode", 4000));
        if (!gatewayRegistrations.containsValue(user)) return Answer.json(Json.obj("id", id, "statusCode", 4400));
        if (op.equals("VERIFY")) {
            Object data = in.get("method") instanceof Map<?, ?> m ? m.get("data") : null;
            Object message = data instanceof Map<?, ?> d ? d.get("message") : null;
            if (!answered(message == null ? "" : envelopeResponse(message.toString()))) {
                return Answer.json(Json.obj("id", id, "statusCode", 4403, "method", Json.obj("type", "FIDO Auth", "name", "FIDO", "state", "FAILED")));
            }
            Map<String, Object> done = Json.obj("type", "FIDO Auth", "name", "FIDO", "state", "SUCCEEDED");
            String key = UUID.randomUUID().toString();
            gatewaySessions.put(key, user);
            return Answer.json(Json.obj("id", id, "statusCode", 4000, "method", done, "completedMethods", List.of(done),
                    "sessionData", Json.obj("sessionKey", key)));
        }
        Map<String, Object> method = Json.obj("type", "FIDO Auth", "name", "FIDO", "state", "PENDING", "data", Json.obj("message", authMessage(user)));
        return Answer.json(op.equals("INIT_VERIFY") ? Json.obj("id", id, "statusCode", 4005, "method", method)
                : Json.obj("id", id, "statusCode", 4005, "authSequences", Json.obj(UUID.randomUUID().toString(), Json.obj("methods", List.of(method)))));
    }

    /** UAF trusted facets: any Android app id is trusted (the stand-in does not pin apk keys). */
    Answer facets(Req r) {
        return Answer.json(Json.obj("trustedFacets", List.of(Json.obj("version", Json.obj("major", 1, "minor", 0),
                "ids", List.of("android:apk-key-hash:" + data.setting("fido.apkKeyHash", "stub"))))));
    }
}

/*
 * Stand-in for WeChat's sign-in (OAuth) server, api.weixin.qq.com: the three calls the sign-in
 * tasks make (sns/oauth2/access_token, sns/oauth2/refresh_token, sns/userinfo). Not WeChat's
 * server: it issues tokens for any app id whose request is complete, takes each auth code once,
 * and answers WeChat's errcode/errmsg JSON when a request is wrong.
 * Run (after mvn test-compile): java -cp target/test-classes wx.WxSignInServer [port], then point
 * the app at it with -DuzWx.apiHost=http://localhost:<port>.
 */
package wx;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public class WxSignInServer {

    /** access or refresh token -> {appid, openid} */
    private final Map<String, String[]> accessTokens = new ConcurrentHashMap<>();
    private final Map<String, String[]> refreshTokens = new ConcurrentHashMap<>();
    private final Set<String> usedCodes = ConcurrentHashMap.newKeySet();
    private final HttpServer server;

    public WxSignInServer(int port) throws IOException {
        this(port, "/sns/");
    }

    /** Serves path with handle on localhost:port (0: a free port). */
    WxSignInServer(int port, String path) throws IOException {
        server = HttpServer.create(new InetSocketAddress("localhost", port), 0);
        server.createContext(path, this::handle);
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        WxSignInServer s = new WxSignInServer(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("WeChat sign-in stand-in on http://localhost:" + s.getPort());
    }

    void handle(HttpExchange ex) throws IOException {
        Map<String, String> q = query(ex.getRequestURI().getRawQuery());
        String path = ex.getRequestURI().getPath();
        String body;
        if (path.equals("/sns/oauth2/access_token")) {
            body = accessToken(q);
        } else if (path.equals("/sns/oauth2/refresh_token")) {
            body = refreshToken(q);
        } else if (path.equals("/sns/userinfo")) {
            body = userInfo(q);
        } else {
            body = error(40066, "invalid url");
        }
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private String accessToken(Map<String, String> q) {
        String appId = q.get("appid"), code = q.get("code");
        if (isEmpty(appId)) return error(41002, "appid missing");
        // Any non-empty secret and any code string get through here, whereas WeChat accepts only
        // the app's real secret and codes it issued itself.
        if (isEmpty(q.get("secret"))) return error(41004, "appsecret missing");
        if (isEmpty(code)) return error(41008, "missing code");
        if (!"authorization_code".equals(q.get("grant_type"))) return error(40002, "invalid grant_type");
        if (!usedCodes.add(appId + ":" + code)) return error(40163, "code been used");
        String openId = "o" + Integer.toHexString((appId + ":" + code).hashCode());
        String refresh = "R" + UUID.randomUUID().toString().replace("-", "");
        refreshTokens.put(refresh, new String[]{appId, openId});
        return issue(appId, openId, refresh);
    }

    private String refreshToken(Map<String, String> q) {
        String[] owner = refreshTokens.get(String.valueOf(q.get("refresh_token")));
        if (!"refresh_token".equals(q.get("grant_type"))) return error(40002, "invalid grant_type");
        if (owner == null || !owner[0].equals(q.get("appid"))) return error(40030, "invalid refresh_token");
        return issue(owner[0], owner[1], q.get("refresh_token"));
    }

    private String issue(String appId, String openId, String refresh) {
        String access = "A" + UUID.randomUUID().toString().replace("-", "");
        // Access tokens stay valid until the server stops, since the stub never removes them even
        // though it reports expires_in 7200, whereas WeChat's access tokens lapse after that many
        // seconds.
        accessTokens.put(access, new String[]{appId, openId});
        return "{\"access_token\":\"" + access + "\",\"expires_in\":7200,\"refresh_token\":\"" + refresh
                + "\",\"openid\":\"" + openId + "\",\"scope\":\"snsapi_userinfo\"}";
    }

    private String userInfo(Map<String, String> q) {
        String[] owner = accessTokens.get(String.valueOf(q.get("access_token")));
        if (owner == null) return error(40001, "invalid credential, access_token is invalid or not latest");
        if (!owner[1].equals(q.get("openid"))) return error(40003, "invalid openid");
        String lang = q.getOrDefault("lang", "zh_CN").replaceAll("[^A-Za-z_]", "");
        return "{\"openid\":\"" + owner[1] + "\",\"nickname\":\"user-" + owner[1].substring(1)
                + "\",\"sex\":0,\"language\":\"" + lang + "\",\"city\":\"\",\"province\":\"\",\"country\":\"\","
                + "\"headimgurl\":\"\",\"privilege\":[],\"unionid\":\"u" + owner[0] + owner[1] + "\"}";
    }

    private static String error(int code, String msg) {
        return "{\"errcode\":" + code + ",\"errmsg\":\"" + msg + "\"}";
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw == null) return map;
        for (String pair : raw.split("&")) {
            int i = pair.indexOf('=');
            if (i > 0) {
                map.put(URLDecoder.decode(pair.substring(0, i), StandardCharsets.UTF_8),
                        URLDecoder.decode(pair.substring(i + 1), StandardCharsets.UTF_8));
            }
        }
        return map;
    }
}

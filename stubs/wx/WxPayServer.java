/*
 * Stand-in for WeChat Pay's merchant server, api.mch.weixin.qq.com: the one call the pay code
 * makes, pay/unifiedorder (order XML in, reply XML out). Not WeChat Pay: it checks the order's
 * fields and its MD5 sign against the merchant key it is started with, and keeps every order
 * unpaid; only a test's own markPaid call marks one paid (a paid order is then refused as
 * ORDERPAID). No money moves.
 * Run (after mvn test-compile): java -cp target/test-classes wx.WxPayServer [port] [merchantKey],
 * then point the app at it with -DuzWxPay.apiHost=http://localhost:<port>.
 */
package wx;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WxPayServer extends WxSignInServer {

    private static final Pattern FIELD = Pattern.compile("<(\\w+)>(?:<!\\[CDATA\\[(.*?)]]>|([^<]*))</\\1>", Pattern.DOTALL);
    private static final String[] REQUIRED = {"appid", "mch_id", "nonce_str", "sign", "body", "out_trade_no",
            "total_fee", "spbill_create_ip", "notify_url", "trade_type"};
    private static final Set<String> TRADE_TYPES = Set.of("APP", "JSAPI", "NATIVE", "MWEB");

    private final String merchantKey;
    /** out_trade_no -> prepay_id of the unpaid orders */
    private final Map<String, String> orders = new ConcurrentHashMap<>();
    private final Set<String> paid = ConcurrentHashMap.newKeySet();

    public WxPayServer(int port, String merchantKey) throws IOException {
        super(port, "/pay/unifiedorder");
        this.merchantKey = merchantKey;
    }

    /** The only way an order becomes paid: a test's own call. */
    public void markPaid(String outTradeNo) {
        paid.add(outTradeNo);
    }

    public static void main(String[] args) throws IOException {
        WxPayServer s = new WxPayServer(args.length > 0 ? Integer.parseInt(args[0]) : 8082,
                args.length > 1 ? args[1] : "merchant-key");
        System.out.println("WeChat Pay stand-in on http://localhost:" + s.getPort());
    }

    @Override
    void handle(HttpExchange ex) throws IOException {
        String xml = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
        byte[] bytes = toXml(unifiedOrder(parse(xml))).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=UTF-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private Map<String, String> unifiedOrder(Map<String, String> req) {
        Map<String, String> reply = new LinkedHashMap<>();
        for (String key : REQUIRED) {
            if (req.getOrDefault(key, "").isEmpty()) {
                return fail(reply, "missing parameter: " + key);
            }
        }
        if (!sign(req, merchantKey).equals(req.get("sign"))) {
            return fail(reply, "sign error");
        }
        reply.put("return_code", "SUCCESS");
        reply.put("return_msg", "OK");
        reply.put("appid", req.get("appid"));
        reply.put("mch_id", req.get("mch_id"));
        if (req.containsKey("device_info")) {
            reply.put("device_info", req.get("device_info"));
        }
        reply.put("nonce_str", UUID.randomUUID().toString().replace("-", ""));
        String no = req.get("out_trade_no"), type = req.get("trade_type");
        if (!TRADE_TYPES.contains(type) || !req.get("total_fee").matches("[1-9][0-9]*")) {
            reply.put("result_code", "FAIL");
            reply.put("err_code", "PARAM_ERROR");
            reply.put("err_code_des", "invalid trade_type or total_fee");
        } else if (paid.contains(no)) {
            reply.put("result_code", "FAIL");
            reply.put("err_code", "ORDERPAID");
            reply.put("err_code_des", "order paid");
        } else {
            reply.put("result_code", "SUCCESS");
            reply.put("trade_type", type);
            reply.put("prepay_id", orders.computeIfAbsent(no, k -> "wx" + UUID.randomUUID().toString().replace("-", "")));
            if (type.equals("NATIVE")) {
                reply.put("code_url", "weixin://wxpay/bizpayurl?pr=" + reply.get("prepay_id").substring(2, 9));
            }
        }
        reply.put("sign", sign(reply, merchantKey));
        return reply;
    }

    private static Map<String, String> fail(Map<String, String> reply, String msg) {
        reply.put("return_code", "FAIL");
        reply.put("return_msg", msg);
        return reply;
    }

    /** WeChat Pay's MD5 sign: non-empty fields but sign, sorted, k=v joined by &, then &key=. */
    public static String sign(Map<String, String> fields, String key) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(fields).entrySet()) {
            if (!e.getKey().equals("sign") && !e.getValue().isEmpty()) {
                sb.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        sb.append("key=").append(key);
        try {
            byte[] md5 = MessageDigest.getInstance("MD5").digest(sb.toString().getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : md5) {
                hex.append(String.format("%02X", b));
            }
            return hex.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static Map<String, String> parse(String xml) {
        Map<String, String> map = new LinkedHashMap<>();
        Matcher m = FIELD.matcher(xml);
        while (m.find()) {
            map.put(m.group(1), m.group(2) != null ? m.group(2) : m.group(3));
        }
        return map;
    }

    public static String toXml(Map<String, String> fields) {
        StringBuilder sb = new StringBuilder("<xml>");
        for (Map.Entry<String, String> e : fields.entrySet()) {
            sb.append('<').append(e.getKey()).append("><![CDATA[").append(e.getValue())
                    .append("]]></").append(e.getKey()).append('>');
        }
        return sb.append("</xml>").toString();
    }
}

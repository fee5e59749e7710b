package com.wan.stub;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

import javax.imageio.ImageIO;

/**
 * Stand-in for the shop (not the real service): the shop methods of the app API (app.example:
 * getShops, create_order, card_active) and the shop server (shop.example: queryShops, queryVipSend,
 * the order query, QR codes and icons). Products come from shop/shop.json. Billing answers unpaid:
 * only a test's own call of {@link #markPaid} pays an order. Activation codes are always refused.
 */
public final class ShopRoutes {
    static final class Order {
        final String id, uid;
        final JSONObject product;
        final boolean extra;
        volatile String card; // set once paid

        Order(String id, String uid, JSONObject product, boolean extra) {
            this.id = id;
            this.uid = uid;
            this.product = product;
            this.extra = extra;
        }
    }

    private static final Map<String, Order> ORDERS = new ConcurrentHashMap<>();
    private static final AtomicInteger SEQ = new AtomicInteger();
    private static final SecureRandom RANDOM = new SecureRandom();

    private ShopRoutes() {
    }

    /** A test's payment: marks the order paid (an extra product's order gets its card). */
    public static void markPaid(String orderId) {
        Order o = ORDERS.get(orderId);
        StringBuilder card = new StringBuilder();
        for (int i = 0; i < 16; i++) card.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
        o.card = card.toString();
    }

    /** The ids of the orders created so far, oldest first. */
    public static List<String> orders() {
        List<String> ids = new ArrayList<>(ORDERS.keySet());
        ids.sort((a, b) -> Integer.compare(Integer.parseInt(a.substring(a.indexOf('-') + 1)), Integer.parseInt(b.substring(b.indexOf('-') + 1))));
        return ids;
    }

    public static void register(StubServer s) {
        s.route("app.example", "/api/getShops", req -> {
            JSONObject data = data();
            data.remove("extra");
            data.put("code", 200);
            return StubServer.Resp.json(data.toJSONString());
        });
        s.route("app.example", "/api/create_order", ShopRoutes::createOrder);
        s.route("app.example", "/api/card_active", req -> answer(400, "激活码无效或已被使用", null));
        s.route("shop.example", "/proxy/queryShops", req -> {
            JSONArray extra = data().getJSONArray("extra");
            for (int i = 0; i < extra.size(); i++) {
                JSONObject p = extra.getJSONObject(i);
                p.put("icon", "https://shop.example/files/icon/" + p.getString("vipId") + ".png");
            }
            return answer(200, "ok", extra);
        });
        s.route("shop.example", "/proxy/queryVipSend", ShopRoutes::queryVipSend);
        s.route("shop.example", "/pay/query", req -> {
            Order o = ORDERS.get(String.valueOf(req.param("order")));
            if (o == null) return answer(404, "订单不存在", null);
            return o.card != null ? answer(200, "已支付", o.id) : answer(201, "未支付", o.id);
        });
        s.route("shop.example", "/pay/qrcode", req -> {
            Order o = ORDERS.get(String.valueOf(req.param("order")));
            return o == null ? StubServer.Resp.status(404, "no order") : png(new QRCodeWriter().encode("weixin://wxpay/bizpayurl?pr=" + o.id, BarcodeFormat.QR_CODE, 240, 240), 0x000000);
        });
        s.route("shop.example", "/files/icon/", req -> {
            BitMatrix m = new BitMatrix(48, 48);
            m.setRegion(0, 0, 48, 48);
            return png(m, 0xFF9800);
        });
    }

    private static JSONObject data() {
        return JSON.parseObject(new String(StubServer.data("shop/shop.json"), StandardCharsets.UTF_8));
    }

    private static StubServer.Resp answer(int code, String msg, Object data) {
        JSONObject r = new JSONObject();
        r.put("code", code);
        r.put("msg", msg);
        r.put("data", data);
        return StubServer.Resp.json(r.toJSONString());
    }

    private static JSONObject find(JSONArray list, String key, String id) {
        for (int i = 0; i < list.size(); i++) {
            if (list.getJSONObject(i).getString(key).equals(id)) return list.getJSONObject(i);
        }
        return null;
    }

    private static StubServer.Resp createOrder(StubServer.Req req) {
        String uid = req.header("uid"), shopId = req.param("shopId"), payId = req.param("payId"), channel = req.param("channel");
        JSONObject data = data();
        JSONObject product = find(data.getJSONArray("shops"), "id", String.valueOf(shopId));
        boolean extra = product == null;
        if (extra) product = find(data.getJSONArray("extra"), "vipId", String.valueOf(shopId));
        if (product == null) return answer(404, "商品不存在", null);
        JSONObject mode = find(data.getJSONArray("payMode"), "id", String.valueOf(payId));
        List<?> channels = mode == null ? null : mode.getJSONArray("channels") == null ? List.of(payId) : mode.getJSONArray("channels");
        if (channels == null || !channels.contains(channel)) return answer(400, "不支持的支付方式", null);
        if (uid == null || uid.isEmpty()) return answer(401, "请先登录", null);

        String id = "O" + System.currentTimeMillis() + "-" + SEQ.incrementAndGet();
        ORDERS.put(id, new Order(id, uid, product, extra));
        String amount = extra ? product.getString("price") : product.getString("money");
        String pay;
        if ("wechat".equals(channel)) {
            Map<String, String> p = new TreeMap<>();
            p.put("appid", "YOUR_WECHAT_APP_ID");
            p.put("partnerid", "1900000109");
            p.put("prepayid", "wx" + id);
            p.put("package", "Sign=WXPay");
            p.put("noncestr", Long.toHexString(RANDOM.nextLong()));
            p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            // Unlike WeChat Pay's app payment parameters, these carry no sign field.
            pay = JSON.toJSONString(p);
        } else if ("alipay".equals(channel)) {
            JSONObject biz = new JSONObject();
            biz.put("out_trade_no", id);
            biz.put("total_amount", amount);
            biz.put("subject", product.getString("name"));
            biz.put("product_code", "QUICK_MSECURITY_PAY");
            Map<String, String> p = new TreeMap<>();
            p.put("app_id", "2021000000000000");
            p.put("biz_content", biz.toJSONString());
            p.put("charset", "utf-8");
            p.put("method", "alipay.trade.app.pay");
            p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
            p.put("version", "1.0");
            StringBuilder order = new StringBuilder();
            p.forEach((k, v) -> order.append(order.length() == 0 ? "" : "&").append(k).append('=').append(URLEncoder.encode(v, StandardCharsets.UTF_8)));
            // Unlike an Alipay app order string, this one has no sign or sign_type parameter.
            pay = order.toString();
        } else {
            pay = "https://shop.example/pay/qrcode?order=" + id;
        }
        JSONObject info = new JSONObject();
        info.put("pay", pay);
        info.put("query_url", "https://shop.example/pay/query?order=" + id);
        return answer(200, "ok", info);
    }

    /** data = Base64 of the JSON {"app", "uid"}: the cards of that user's paid extra orders. */
    private static StubServer.Resp queryVipSend(StubServer.Req req) {
        JSONObject q = JSON.parseObject(new String(Base64.getDecoder().decode(req.param("data")), StandardCharsets.UTF_8));
        String uid = q.getString("uid");
        JSONArray cards = new JSONArray();
        for (String id : orders()) {
            Order o = ORDERS.get(id);
            if (!o.extra || o.card == null || !o.uid.equals(uid)) continue;
            JSONObject c = new JSONObject();
            c.put("app", o.product.getString("app"));
            c.put("shop", o.product.getString("shop"));
            c.put("card", o.card);
            c.put("icon", "https://shop.example/files/icon/" + o.product.getString("vipId") + ".png");
            c.put("apk", o.product.getString("apk"));
            cards.add(c);
        }
        return cards.isEmpty() ? answer(201, "暂无卡密", null) : answer(200, "ok", cards);
    }

    private static StubServer.Resp png(BitMatrix m, int color) throws Exception {
        BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < m.getWidth(); x++) {
            for (int y = 0; y < m.getHeight(); y++) img.setRGB(x, y, m.get(x, y) ? color : 0xFFFFFF);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StubServer.Resp(200, "image/png", out.toByteArray());
    }
}

package com.dorrevik.server;

import com.google.gson.JsonObject;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * The stand-in server's pay pages: the pay page makes an order (seqId) from the game's order and
 * offers the channels; each channel's URL answers what the web page screen's routing expects; the
 * order result page shows how the payment ended. UnionPay's QR link and cashier (outside hosts,
 * reached through this server when it is set as the HTTP proxy) answer the cashier's URL and the
 * order's tn. The Alipay page sends the page on to Alipay's own (https) host, which nothing here serves.
 */
final class PayApi {

    static void register(final SdkServer s) {
        final Map<String, Map<String, String>> orders = new HashMap<String, Map<String, String>>();
        s.route("/pay/page.do", request -> {
            if (isEmpty(request.param("oa_at"))) {
                return page("支付", "<p>请先登录</p>");
            }
            String seqId = String.valueOf(100000 + orders.size() + 1);
            orders.put(seqId, request.params);
            String base = "http://" + s.host() + "/pay/page/";
            return page("支付", "<p>" + request.param("goods_desc") + " ￥" + request.param("money") + "</p><p>"
                    + request.param("role_name") + " @ " + request.param("server_name") + "</p>"
                    + "<a href=\"" + base + "wechat.do?seqId=" + seqId + "\">微信支付</a><br>"
                    + "<a href=\"" + base + "unionpay.do?seqId=" + seqId + "\">银联支付</a><br>"
                    + "<a href=\"" + base + "alipay.do?seqId=" + seqId + "\">支付宝</a><br>"
                    + "<a href=\"http://qr.95516.com/qr/pay.do?seqId=" + seqId + "\">银联扫码</a><br>"
                    + "<button onclick=\"android.closeDialog()\">关闭</button>");
        });
        s.route("/pay/page/wechat.do", request -> {
            Map<String, String> order = orders.get(request.param("seqId"));
            if (order == null) {
                return null;
            }
            JsonObject pay = new JsonObject();
            pay.addProperty("seqId", request.param("seqId"));
            pay.addProperty("money", order.get("money"));
            pay.addProperty("goods", order.get("goods_name"));
            return URLEncoder.encode(pay.toString(), "UTF-8");
        });
        s.route("/pay/page/unionpay.do", request -> orders.containsKey(request.param("seqId"))
                ? page("银联支付", "<script>location.href='http://ewallet.95516.com/s/wl/Cashier.do?seqId="
                        + request.param("seqId") + "'</script>") : null);
        s.route("/pay/page/alipay.do", request -> orders.containsKey(request.param("seqId"))
                ? page("支付宝", "<script>location.href='https://h5.m.taobao.com/cashier/pay.htm?seqId="
                        + request.param("seqId") + "'</script>") : null);
        s.route("/qr/pay.do", request -> orders.containsKey(request.param("seqId"))
                ? "http://ewallet.95516.com/s/wl/Cashier.do?seqId=" + request.param("seqId") : null);
        // WeChat pay's result step: the order result page's URL (the screen decodes it); nothing here pays an order
        s.route("/pay/page/wepaySeqId.do", request -> orders.containsKey(request.param("seqId"))
                ? "http://" + s.host() + "/order/getResult.do?seqId=" + request.param("seqId") + "&code=-1&msg="
                        + URLEncoder.encode(URLEncoder.encode("支付失败", "UTF-8"), "UTF-8") : null);
        s.route("/s/wl/Cashier.do", request -> orders.containsKey(request.param("seqId"))
                ? "tn" + request.param("seqId") : null);
        s.route("/order/getResult.do", request -> {
            Map<String, String> order = orders.get(request.param("seqId"));
            return page("支付结果", "<p>" + request.param("msg") + "</p><p>"
                    + (order == null ? "" : order.get("goods_desc") + " ￥" + order.get("money")) + "</p>"
                    + "<button onclick=\"android.closeDialog()\">关闭</button>");
        });
    }

    static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static String page(String title, String body) {
        return "<html><head><meta charset=\"utf-8\"><title>" + title + "</title></head><body>" + body
                + "</body></html>";
    }
}

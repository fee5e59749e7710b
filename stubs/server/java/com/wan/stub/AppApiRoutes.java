package com.wan.stub;

import com.google.gson.Gson;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Stand-in for the app API (host app.example, paths /api/...) and the SMS service (host sms.example):
 * accounts, login, codes sent by SMS and mail (printed, as the "SMS" and the "mail"), binding of phone,
 * email, QQ and WeChat. The caller is the user whose id is in the "uid" header. State in memory.
 */
public final class AppApiRoutes {
    static final class User {
        int id, vip;
        String user, pass, nick, avatar, phone, email, qqid, qq_nick, wxid, wx_nick;
    }

    private static final Gson GSON = new Gson();
    private static final SecureRandom RANDOM = new SecureRandom();
    /** The codes last sent to each phone or mail address (what the person would read). */
    private static final Map<String, String> SENT = new ConcurrentHashMap<>();

    private final Map<Integer, User> users = new ConcurrentHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    /** email check value -> {email, code} */
    private final Map<String, String[]> mailChecks = new ConcurrentHashMap<>();
    private final Set<String> usedWxCodes = ConcurrentHashMap.newKeySet();

    public static void register(StubServer s) {
        AppApiRoutes r = new AppApiRoutes();
        s.route("app.example", "/api/", r::api);
        s.route("sms.example", "/send", r::sms);
    }

    /** The code last sent to a phone or mail address. */
    public static String sent(String to) {
        return SENT.get(to);
    }

    private static String random(String chars, int len) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < len; i++) sb.append(chars.charAt(RANDOM.nextInt(chars.length())));
        return sb.toString();
    }

    private static StubServer.Resp answer(int code, String msg, Object data) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", code);
        m.put("msg", msg);
        m.put("data", data);
        return StubServer.Resp.json(GSON.toJson(m));
    }

    /** The user as UserInfo JSON (no password); pass tells whether it has one. */
    private static StubServer.Resp answer(User u) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("code", 200);
        m.put("msg", "ok");
        Map<String, Object> d = new LinkedHashMap<>();
        d.put("id", u.id);
        d.put("vip", u.vip);
        String[][] fields = {{"user", u.user}, {"nick", u.nick}, {"avatar", u.avatar}, {"phone", u.phone}, {"email", u.email},
                {"qqid", u.qqid}, {"qq_nick", u.qq_nick}, {"wxid", u.wxid}, {"wx_nick", u.wx_nick}};
        for (String[] f : fields) if (f[1] != null) d.put(f[0], f[1]);
        m.put("data", d);
        m.put("pass", u.pass != null);
        return StubServer.Resp.json(GSON.toJson(m));
    }

    private User find(java.util.function.Predicate<User> p) {
        return users.values().stream().filter(p).findFirst().orElse(null);
    }

    private User create(String name, String pass) {
        User u = new User();
        u.id = ids.incrementAndGet();
        u.user = name;
        u.nick = name.length() == 32 ? "用户" + u.id : name;
        u.pass = pass;
        users.put(u.id, u);
        return u;
    }

    /** A code sent to this phone that matches; a matching code is used up. */
    private static boolean smsCodeOk(String phone, String code) {
        return phone != null && code != null && code.equals(SENT.get(phone)) && SENT.remove(phone, code);
    }

    private StubServer.Resp sms(StubServer.Req req) {
        String phone = req.param("phone");
        if (phone == null || !phone.matches("\\d{11}")) return answer(400, "手机号格式错误", null);
        String code = random("0123456789", 6);
        // Unlike a real SMS service, which delivers the code to the phone, this one only prints it
        // and keeps it in SENT, where sent(phone) can read it back.
        SENT.put(phone, code);
        System.out.println("[SMS to " + phone + "] 您的验证码是 " + code);
        return answer(200, "验证码已发送", null);
    }

    private StubServer.Resp api(StubServer.Req req) throws Exception {
        String op = req.path.substring("/api/".length());
        String uid = req.header("uid");
        User me = uid != null && uid.matches("\\d+") ? users.get(Integer.parseInt(uid)) : null;
        switch (op) {
            case "register": {
                String name = req.param("user"), pass = req.param("pass");
                if (name == null || name.isEmpty() || pass == null || pass.isEmpty()) return answer(400, "用户名和密码不能为空", null);
                if (find(u -> name.equals(u.user)) != null) return answer(400, "用户名已存在", null);
                return answer(create(name, pass));
            }
            case "login": {
                User u = find(x -> x.user.equals(req.param("user")));
                if (u == null) return answer(404, "用户不存在", null);
                if (!req.param("pass").equals(u.pass)) return answer(400, "密码错误", null);
                return answer(u);
            }
            case "phoneLogin": {
                String phone = req.param("phone");
                if (!smsCodeOk(phone, req.param("code"))) return answer(400, "验证码错误", null);
                User u = find(x -> phone.equals(x.phone));
                if (u == null) {
                    u = create(phone, null);
                    u.phone = phone;
                }
                return answer(u);
            }
            case "randomRegister":
                return answer(200, "ok", create(random("abcdefghijklmnopqrstuvwxyz0123456789", 32), null).user);
            case "randomLogin": {
                String key = req.param("key");
                User u = key == null || key.length() != 32 ? null : find(x -> key.equals(x.user));
                return u == null ? answer(404, "秘钥错误", null) : answer(u);
            }
            case "forgetPassByEmailQuery":
                return find(x -> req.param("email").equals(x.email)) != null ? answer(200, "该邮箱已注册", null) : answer(404, "该邮箱未注册", null);
            case "forgetPassByPhoneQuery":
                return find(x -> req.param("phone").equals(x.phone)) != null ? answer(200, "该手机号已注册", null) : answer(404, "该手机号未注册", null);
            case "sendEmailCode": {
                String email = req.param("email");
                if (email == null || !email.contains("@")) return answer(400, "邮箱格式错误", null);
                String code = random("0123456789", 6), check = random("abcdefghijklmnopqrstuvwxyz0123456789", 16);
                mailChecks.put(check, new String[]{email, code});
                SENT.put(email, code);
                System.out.println("[mail to " + email + "] 您的验证码是 " + code);
                return answer(200, "验证码已发送", check);
            }
            case "getAccessToken": {
                String code = req.param("code");
                if (code == null || code.isEmpty() || !usedWxCodes.add(code)) return answer(400, "code无效", null);
                byte[] h = MessageDigest.getInstance("SHA-256").digest(code.getBytes(StandardCharsets.UTF_8));
                StringBuilder openid = new StringBuilder("o");
                for (int i = 0; i < 12; i++) openid.append(String.format("%02x", h[i]));
                return answer(200, "ok", Map.of("openid", openid.toString(), "nickname", "微信用户" + openid.substring(1, 5),
                        "avatar", "https://wx.example/avatar/" + openid));
            }
            default:
                break;
        }
        if (me == null) return answer(401, "请先登录", null);
        switch (op) {
            case "editNick":
                me.nick = req.param("newNick");
                return answer(me);
            case "editPass":
                me.pass = req.param("newPass");
                return answer(me);
            case "userDestroy":
                users.remove(me.id);
                return answer(200, "账号已注销", null);
            case "bindEmail": {
                String[] sent = mailChecks.get(String.valueOf(req.param("check")));
                if (sent == null || !sent[0].equals(req.param("email")) || !sent[1].equals(req.param("code"))) return answer(400, "验证码错误", null);
                mailChecks.remove(req.param("check"));
                me.email = sent[0];
                return answer(me);
            }
            case "bindPhone": {
                if (!smsCodeOk(req.param("phone"), req.param("code"))) return answer(400, "验证码错误", null);
                me.phone = req.param("phone");
                return answer(me);
            }
            case "bindApp": {
                String openId = req.param("openId"), type = req.param("type");
                boolean qq = "qq".equals(type);
                if (openId == null || !(qq || "wx".equals(type))) return answer(400, "参数错误", null);
                if (find(x -> x != me && openId.equals(qq ? x.qqid : x.wxid)) != null) return answer(400, "该账号已绑定其它用户", null);
                if (qq) {
                    me.qqid = openId;
                    me.qq_nick = req.param("nickname");
                } else {
                    me.wxid = openId;
                    me.wx_nick = req.param("nickname");
                }
                if (me.avatar == null) me.avatar = req.param("avatar");
                return answer(me);
            }
            default:
                return StubServer.Resp.status(404, "no such call: " + op);
        }
    }
}

package com.wan.stub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Stand-in routes for the home tab's media (not the real services): the horoscope sign list and one
 * page per sign built from the sign and the day, kuwo's playlist / song info / stream URL over the
 * catalogue media/catalogue.json, the wallpaper and avatar lists of the app's API, and the files
 * they point at (solid-colour PNGs and sine-tone WAVs made on request).
 */
public final class MediaRoutes {
    private MediaRoutes() {
    }

    public static void register(StubServer s) {
        JsonObject cat = JsonParser.parseString(new String(StubServer.data("media/catalogue.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject tracks = cat.getAsJsonObject("tracks");
        s.route("horoscope.example", "/tools/Horoscope.json", req -> {
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonElement e : cat.getAsJsonArray("signs")) {
                JsonArray sign = e.getAsJsonArray();
                list.add(Map.of("name", sign.get(1).getAsString(), "url", "https://m.xzw.com/fortune/" + sign.get(0).getAsString() + "/"));
            }
            return StubServer.Resp.json(new Gson().toJson(list));
        });
        s.route("m.xzw.com", "/fortune/", req -> {
            String key = req.path.substring("/fortune/".length()).replace("/", "");
            for (JsonElement e : cat.getAsJsonArray("signs")) {
                JsonArray sign = e.getAsJsonArray();
                if (sign.get(0).getAsString().equals(key)) return horoscope(cat, sign, LocalDate.now());
            }
            return StubServer.Resp.status(404, "no sign " + key);
        });
        s.route("m.xzw.com", "/static/", req -> {
            String key = req.path.substring("/static/".length()).replace(".png", "");
            for (JsonElement e : cat.getAsJsonArray("signs")) {
                JsonArray sign = e.getAsJsonArray();
                if (sign.get(0).getAsString().equals(key)) return png(sign.get(3).getAsString(), 48, 48);
            }
            return StubServer.Resp.status(404, "no image " + key);
        });
        s.route("nplserver.kuwo.cn", "/pl.svc", req -> {
            JsonObject pl = cat.getAsJsonObject("playlists").getAsJsonObject(String.valueOf(req.param("pid")));
            if (pl == null) return StubServer.Resp.json("{\"result\":\"error\",\"msg\":\"no playlist\"}");
            List<Map<String, String>> list = new ArrayList<>();
            for (JsonElement id : pl.getAsJsonArray("tracks")) {
                JsonObject t = tracks.getAsJsonObject(id.getAsString());
                list.add(Map.of("id", id.getAsString(), "name", t.get("name").getAsString(), "artist", t.get("artist").getAsString()));
            }
            Map<String, Object> out = new LinkedHashMap<>();
            out.put("result", "ok");
            out.put("title", pl.get("title").getAsString());
            out.put("musiclist", list);
            return StubServer.Resp.json(new Gson().toJson(out));
        });
        s.route("m.kuwo.cn", "/newh5/singles/songinfoandlrc", req -> {
            String id = String.valueOf(req.param("musicId"));
            JsonObject t = tracks.getAsJsonObject(id);
            if (t == null) return StubServer.Resp.json("{\"status\":404,\"msg\":\"no song\",\"data\":null}");
            Map<String, Object> info = new LinkedHashMap<>();
            info.put("id", id);
            info.put("songName", t.get("name").getAsString());
            info.put("artist", t.get("artist").getAsString());
            info.put("pic", s.base() + "/media/png/" + t.get("color").getAsString() + "-64x64.png");
            return StubServer.Resp.json(new Gson().toJson(Map.of("status", 200, "data", Map.of("songinfo", info))));
        });
        s.route("antiserver.kuwo.cn", "/anti.s", req -> {
            String rid = String.valueOf(req.param("rid"));
            String id = rid.startsWith("MUSIC_") ? rid.substring(6) : rid;
            if (!tracks.has(id)) return StubServer.Resp.json("{\"code\":-1,\"msg\":\"no resource\"}");
            // The URL a real music service returns plays the song itself, but this one points at
            // /media/audio/, which serves a short tone built from the track's hz and ms entries in
            // the catalogue.
            return StubServer.Resp.json(new Gson().toJson(Map.of("code", 200, "msg", "success", "url", s.base() + "/media/audio/" + id + ".wav")));
        });
        s.route("", "/media/audio/", req -> {
            JsonObject t = tracks.getAsJsonObject(req.path.substring("/media/audio/".length()).replace(".wav", ""));
            return t == null ? StubServer.Resp.status(404, "no audio") : new StubServer.Resp(200, "audio/wav", wav(t.get("hz").getAsInt(), t.get("ms").getAsInt()));
        });
        s.route("", "/media/png/", req -> {
            String[] p = req.path.substring("/media/png/".length()).replace(".png", "").split("[-x]");
            return png(p[0], Integer.parseInt(p[1]), Integer.parseInt(p[2]));
        });
        s.route("app.example", "/wallpaper.json", req -> images(s, cat, "wallpaper", 90, 160));
        s.route("app.example", "/avatar.json", req -> images(s, cat, "avatar", 64, 64));
    }

    /** The sign's page for the day: image, title, text and description where the app cuts them out. */
    static StubServer.Resp horoscope(JsonObject cat, JsonArray sign, LocalDate day) {
        String name = sign.get(1).getAsString();
        StringBuilder desc = new StringBuilder(name + day.getYear() + "年" + day.getMonthValue() + "月" + day.getDayOfMonth() + "日运势：");
        JsonArray words = cat.getAsJsonArray("words");
        int i = 0;
        for (JsonElement aspect : cat.getAsJsonArray("aspects")) {
            int h = Math.abs((sign.get(0).getAsString() + day + aspect.getAsString()).hashCode());
            int stars = 1 + h % 5;
            desc.append(i++ > 0 ? "，" : "").append(aspect.getAsString()).append("★★★★★".substring(0, stars))
                    .append("☆☆☆☆☆".substring(stars)).append(words.get(h / 5 % words.size()).getAsString());
        }
        String html = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + name + "运势</title>"
                + "<meta name=\"description\" content=\"" + desc + "\"></head><body><div class=\"head\">"
                + "<em><img src=\"/static/" + sign.get(0).getAsString() + ".png\" alt=\"" + name + "\"></em><h2>" + name + "<i></i></h2>"
                + "<h3><i></i>" + sign.get(2).getAsString() + " 今日运势 " + day + "<i></i></h3></div></body></html>";
        return StubServer.Resp.text("text/html", html);
    }

    private static StubServer.Resp images(StubServer s, JsonObject cat, String kind, int w, int h) {
        List<Map<String, String>> list = new ArrayList<>();
        for (JsonElement c : cat.getAsJsonArray(kind)) {
            list.add(Map.of("img", s.base() + "/media/png/" + c.getAsString() + "-" + w + "x" + h + ".png"));
        }
        return StubServer.Resp.json(new Gson().toJson(list));
    }

    static StubServer.Resp png(String rgb, int w, int h) throws Exception {
        BufferedImage img = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        int c = new Color(Integer.parseInt(rgb, 16)).getRGB();
        for (int y = 0; y < h; y++) for (int x = 0; x < w; x++) img.setRGB(x, y, c);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return new StubServer.Resp(200, "image/png", out.toByteArray());
    }

    /** 8 kHz, 8-bit mono PCM sine tone. */
    static byte[] wav(int hz, int ms) {
        int n = 8000 * ms / 1000;
        ByteBuffer b = ByteBuffer.allocate(44 + n).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RIFF".getBytes()).putInt(36 + n).put("WAVEfmt ".getBytes()).putInt(16).putShort((short) 1).putShort((short) 1)
                .putInt(8000).putInt(8000).putShort((short) 1).putShort((short) 8).put("data".getBytes()).putInt(n);
        for (int i = 0; i < n; i++) b.put((byte) (128 + 100 * Math.sin(2 * Math.PI * hz * i / 8000.0)));
        return b.array();
    }
}

package com.wan.stub;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Stand-in for the app's update/config server: https://app.example/update.json answers
 * {"data": Base64 of the UTF-8 JSON {update, config}} (the encoding SecurityJNI decodes), built
 * from update/update.json with the download page and the package pointing at this server. The
 * file names the installed version (so a run sees no update dialog) until a run sets another.
 */
public final class UpdateRoutes {
    /** The document in force: update/update.json until a run changes it with {@link #set}. */
    private static JsonObject doc = load();

    private UpdateRoutes() {
    }

    public static void register(StubServer s) {
        s.route("app.example", "/update.json", req -> {
            JsonObject body;
            synchronized (UpdateRoutes.class) {
                body = doc.deepCopy();
            }
            JsonObject update = body.getAsJsonObject("update");
            update.addProperty("downUrl", s.base() + "/update/page");
            update.addProperty("downUrl2", s.base() + "/update/app-" + update.get("versionName").getAsString() + ".apk");
            JsonObject out = new JsonObject();
            out.addProperty("data", Base64.getEncoder().encodeToString(body.toString().getBytes(StandardCharsets.UTF_8)));
            return StubServer.Resp.json(out.toString());
        });
        s.route("", "/update/page", req -> StubServer.Resp.text("text/html",
                "<html><body><a href=\"" + apkPath() + "\">万能下载器.apk</a></body></html>"));
        s.route("", "/update/app-", req -> req.path.equals(apkPath())
                ? new StubServer.Resp(200, "application/vnd.android.package-archive", apk())
                : StubServer.Resp.status(404, "no such version"));
    }

    /** Sets one value of the document's "update" or "config" object, e.g. set("update", "versionCode", 2). */
    public static synchronized void set(String object, String key, Object value) {
        doc.getAsJsonObject(object).add(key, new Gson().toJsonTree(value));
    }

    /** Back to update/update.json. */
    public static synchronized void reset() {
        doc = load();
    }

    private static synchronized String apkPath() {
        return "/update/app-" + doc.getAsJsonObject("update").get("versionName").getAsString() + ".apk";
    }

    /** The package of the version in force: a zip naming its version. */
    private static synchronized byte[] apk() throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            ZipEntry entry = new ZipEntry("version.json");
            entry.setTime(0); // the same bytes on every request
            zip.putNextEntry(entry);
            zip.write(doc.getAsJsonObject("update").toString().getBytes(StandardCharsets.UTF_8));
        }
        return bytes.toByteArray();
    }

    private static JsonObject load() {
        return new Gson().fromJson(new String(StubServer.data("update/update.json"), StandardCharsets.UTF_8), JsonObject.class);
    }
}

// Stand-in for the SMSSDK (cn.smssdk), not the SDK itself: asks the SMS service (https://sms.example/,
// the server stand-in in tests) to issue a code for the phone, then reports event 2 (code requested)
// to the handlers with result -1 (complete) and the service's message, or result 0 and the error.
package cn.smssdk;

import com.wan.tools.HostSetting;

import org.json.JSONObject;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1, RESULT_ERROR = 0;
    private static final List<EventHandler> handlers = new CopyOnWriteArrayList<>();

    public static void registerEventHandler(EventHandler handler) {
        handlers.add(handler);
    }

    public static void unregisterAllEventHandler() {
        handlers.clear();
    }

    public static void getVerificationCode(String tempCode, String country, String phone) {
        new Thread(() -> {
            int result;
            Object data;
            Request req = new Request.Builder().url("https://sms.example/send")
                    .post(new FormBody.Builder().add("template", tempCode).add("zone", country).add("phone", phone).build()).build();
            try (Response resp = HostSetting.client().build().newCall(req).execute()) {
                JSONObject json = new JSONObject(resp.body().string());
                result = json.optInt("code") == 200 ? RESULT_COMPLETE : RESULT_ERROR;
                data = json.optString("msg");
            } catch (Exception e) {
                result = RESULT_ERROR;
                data = e;
            }
            for (EventHandler h : handlers) h.afterEvent(EVENT_GET_VERIFICATION_CODE, result, data);
        }).start();
    }
}

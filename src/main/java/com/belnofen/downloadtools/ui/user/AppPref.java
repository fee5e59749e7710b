/*
 * Keeps app settings and the logged-in user in a private SharedPreferences file named "App",
 * reached through one lazily created shared instance. It stores a device udid, an avatar URL, a
 * boolean flag and the user record as Gson JSON. setUserInfo is the only method here that writes
 * the user record, and loginOut routes through it. When told to notify, it posts LoginEvent or
 * LoginOutEvent on the default EventBus after the write. The static isVip and getUid read that
 * same record back through get().
 */
package com.belnofen.downloadtools.ui.user;

import android.content.Context;
import android.content.SharedPreferences;

import com.blankj.utilcode.util.DeviceUtils;
import com.e4a.runtime.u4e0au4e0bu6587u64cdu4f5c;
import com.google.gson.Gson;
import com.belnofen.downloadtools.event.LoginEvent;
import com.belnofen.downloadtools.event.LoginOutEvent;
import com.belnofen.downloadtools.ui.user.m.UserInfo;
import com.belnofen.downloadtools.utils.StringU;

import org.greenrobot.eventbus.EventBus;

import timber.log.Timber;

public class AppPref {
    public static AppPref pref = null;

    /**
     * The first call builds the instance from the global context that the runtime call returns.
     * Later calls return whatever pref already holds.
     */
    public static AppPref get() {
        if (pref == null) {
            pref = new AppPref(u4e0au4e0bu6587u64cdu4f5c.取全局上下文().getSharedPreferences("App", Context.MODE_PRIVATE));
        }
        return pref;
    }
    private SharedPreferences sharedPreferences;
    public AppPref(SharedPreferences sharedPreferences) {
        this.sharedPreferences = sharedPreferences;
    }

    public interface Listener {
        void listener();
    }

    public SharedPreferences getSharedPreferences() {
        return sharedPreferences;
    }

    public String getUdid() {
        if (sharedPreferences.contains("udid")) {
            return sharedPreferences.getString("udid", "");
        } else {
            // Only the first call finds no key. It makes a 32-character string and commits it
            // synchronously, so every later call returns that same value.
            String udid = StringU.generateString(32);
            sharedPreferences.edit().putString("udid", udid).commit();
            return udid;
        }
    }

    public String getUserAvatar() {
        if (sharedPreferences.contains("avatar")) {
            return sharedPreferences.getString("avatar", null);
        }
        return null;
    }

    /**
     * After a logout the key holds Gson's JSON for null, the text null, and fromJson turns that
     * back into null. So this returns null both before any login and after a logout.
     */
    public UserInfo getUserInfo() {
        if (sharedPreferences.contains("userInfo")) {
            return new Gson().fromJson(sharedPreferences.getString("userInfo", ""), UserInfo.class);
        }
        return null;
    }

    /**
     * 是否为会员
     */
    public static boolean isVip() {
        if (get().getUserInfo() == null) {
            return false;
        }
        // Only vip codes 11, 12 and 13 return true. Any other value, including 0, returns false.
        int vip = get().getUserInfo().getVip();
        if (vip == 11 || vip == 12 || vip == 13) {
            return true;
        }
        return false;
    }

    /**
     * 请提供一个唯一id，包括用户uid和设备id,已登录传用户id,未登录传设备id
     */
    public static String getUid() {
        if (get().getUserInfo() == null) {
            return DeviceUtils.getUniqueDeviceId();
        }
        // For a logged-in user this is the id as decimal text, so id 42 gives "42". Otherwise it
        // is the DeviceUtils device id.
        return get().getUserInfo().getId() + "";
    }

    public void loginOut(boolean notify, int id) {
        Timber.d("loginOut id "+id);
        // The id argument only goes to the log. The user record is cleared with caller code 2.
        setUserInfo(null, notify, 2);
    }

    public void requestAndroidData(boolean flag) {

        sharedPreferences.edit().putBoolean("requestAndroidData", flag).commit();
    }

    public boolean requestAndroidData() {
        return sharedPreferences.getBoolean("requestAndroidData", false);
    }

    public void setUserAvatar(String url) {
        sharedPreferences.edit().putString("avatar", url).commit();
    }

    public void setUserInfo(UserInfo info, int id) {
        Timber.d("setUserInfo info "+info+" id "+id);
        setUserInfo(info, true, id);
    }

    public void setUserInfo(UserInfo info, boolean notify, int id) {
        Timber.d("setUserInfo info "+info+" isNotify "+notify+" id "+id);
        // commit() finishes the write before any event is posted, so subscribers that call
        // getUserInfo see the new value.
        sharedPreferences.edit().putString("userInfo", new Gson().toJson(info)).commit();
        if (notify) {
            if (info == null) {
                EventBus.getDefault().post(new LoginOutEvent());
                // A logout posts two events: the LoginOutEvent object and the plain string
                // loginStateChanged, which reaches only subscribers that accept String.
                EventBus.getDefault().post("loginStateChanged");
            } else {
                EventBus.getDefault().post(new LoginEvent());
            }
        }
    }
}

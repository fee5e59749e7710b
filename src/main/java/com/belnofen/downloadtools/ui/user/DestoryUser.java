/*
 * A bottom sheet that confirms account deletion. Close and cancel just dismiss it, while submit
 * calls the userDestroy API. On code 200 it clears the stored user with notification, opens
 * HomeActivity, then runs the caller's runnable. Any other code toasts the server message, and a
 * request error toasts the error text; both leave the sheet open.
 */
package com.belnofen.downloadtools.ui.user;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lxj.xpopup.core.BottomPopupView;
import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.http.HttpClient;
import com.belnofen.downloadtools.ui.activity.HomeActivity;
import com.belnofen.downloadtools.utils.ViewHelper;

public class DestoryUser extends BottomPopupView {
    /**
     * This runs only after a successful deletion. It must be non-null, since it is called without
     * a check.
     */
    Runnable runnable;
    public DestoryUser(Context context, Runnable runnable) {
        super(context);
        this.runnable = runnable;
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_destory_user;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        ViewHelper.from(this)
                .setOnClick(R.id.close, v->dismiss())
                .setOnClick(R.id.cancel, v->dismiss())
                .setOnClick(R.id.submit, v-> {
                    HttpClient.getApi().userDestroy()
                            .compose(RxPlugin.fromNewToMainThread())
                            .subscribe(response -> {
                                if (response.getCode() == 200) {
                                    // notify is true here, so the null branch of setUserInfo
                                    // posts "loginStateChanged".
                                    AppPref.get().setUserInfo(null,3);
                                    // The HomeActivity start is requested before the runnable
                                    // runs, so whatever the runnable does comes after navigation
                                    // has begun.
                                    getContext().startActivity(new Intent(getContext(), HomeActivity.class));
                                    runnable.run();
                                }else {
                                    Toast.makeText(getContext(),response.getMsg(),Toast.LENGTH_LONG).show();
                                }
                            },err->{
                                Toast.makeText(getContext(),err.toString(),Toast.LENGTH_LONG).show();
                            });

                });
    }
}

/*
 * Shows an email dialog and hands control back through two callbacks. Send-code passes a wrapper
 * to xCall once the email field is non-empty. Submit passes one to xconfirm once the email and
 * code are both non-empty. Each wrapper reads the live fields of the shared view, keeps a check
 * value in the view's tag and can run a 60-second resend countdown. Neither callback closes the
 * dialog; callers do that through getAlertDialog.
 */
package com.belnofen.downloadtools.ui.user;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.utils.ViewHelper;
import com.promisex.PromiseX;

public class EditEmail {
    AlertDialog alertDialog;
    View view;
    String check;
    public EditEmail(AlertDialog alertDialog, View view) {
        this.alertDialog = alertDialog;
        this.view = view;
    }

    public static void apply(Context context, String title, PromiseX<EditEmail> xCall, PromiseX<EditEmail> xconfirm) {
        View view = View.inflate(context, R.layout.alert_email, null);
        AlertDialog alertDialog = new MaterialAlertDialogBuilder(context)
                .setView(view)
                .show();
        ViewHelper.from(view)
                .setText(R.id.title, title)
                .setOnClick(R.id.button, v->{
                    alertDialog.dismiss();
        }).setOnClick(R.id.btnAllDownload,v->{
                    String account = ((TextView)view.findViewById(R.id.edit1)).getText().toString().trim();
                    if (account.length() == 0 ) {
                        Toast.makeText(context, "请填写完整", Toast.LENGTH_LONG).show();
                        return;
                    }
                    // Each click makes a fresh wrapper, so each send gets its own timer starting
                    // at 60. All wrappers share one view and therefore one tag.
                    xCall.then(new EditEmail(alertDialog, view));
        }).setOnClick(R.id.button2, v->{
                   String account = ((TextView)view.findViewById(R.id.edit1)).getText().toString().trim();
                    String code = ((TextView)view.findViewById(R.id.edit2)).getText().toString().trim();
                    if (account.length() == 0 || code.length() == 0) {
                        Toast.makeText(context, "请填写完整", Toast.LENGTH_LONG).show();
                        return;
                    }
                    xconfirm.then(new EditEmail(alertDialog, view));
        });
    }

    public AlertDialog getAlertDialog() {
        return alertDialog;
    }

    public String getCheck() {
        // The value lives in the view tag, not in a field, so a value set through the send-code
        // wrapper is visible from the later submit wrapper. It is null if setCheck was never
        // called.
        return (String) view.getTag();
    }
    public String getCode() {
        return ((TextView)view.findViewById(R.id.edit2)).getText().toString().trim();
    }

    public String getEmail() {
        return  ((TextView)view.findViewById(R.id.edit1)).getText().toString().trim();
    }

    public void setCheck(String check) {
        view.setTag(check);
    }
    private int timer = 60;

    /**
     * Ticks once a second through the view's handler, showing 60, 59 down to 0. At -1 it
     * re-enables the button with resend text, about 61 seconds after the first call. The counter
     * is never reset, so calling this again after it ends re-enables at once.
     */
    public void startTimer() {
        if (timer < 0) {
            this.view.findViewById(R.id.btnAllDownload).setEnabled(true);
            ((TextView)this.view.findViewById(R.id.btnAllDownload)).setText("重新发送");
            return;
        }
        this.view.findViewById(R.id.btnAllDownload).setEnabled(false);
        ((TextView)this.view.findViewById(R.id.btnAllDownload)).setText(timer+"");
        this.view.postDelayed(()->{
            timer= timer - 1;
            this.startTimer();
        }, 1000);
    }
}

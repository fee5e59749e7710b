/*
 * Shows a change-password dialog with a new-password field and a confirm field. It validates both
 * fields locally and sends only the new password to editPass. Any emitted response closes the
 * dialog and shows a success toast. A request error toasts the error text and leaves the dialog
 * open.
 */
package com.belnofen.downloadtools.ui.user;

import android.content.Context;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.http.HttpClient;
import com.belnofen.downloadtools.utils.ViewHelper;

import java.util.HashMap;

public class EditPassword {
    public static void apply(Context context) {
        View view = View.inflate(context, R.layout.alert_edit_pass, null);
        AlertDialog alertDialog = new MaterialAlertDialogBuilder(context)
                .setView(view)
                .show();
        ViewHelper.from(view).setOnClick(R.id.button, v->{
            alertDialog.dismiss();
        }).setOnClick(R.id.button2, v->{
            String newPass = ((TextView)view.findViewById(R.id.edit1)).getText().toString().trim();
            String confirmPass = ((TextView)view.findViewById(R.id.edit2)).getText().toString().trim();
            if (newPass.length() == 0 || confirmPass.length() == 0) {
                Toast.makeText(context, "请填写完整", Toast.LENGTH_LONG).show();
                return;
            }
            // The comparison runs on trimmed text, so " abc " and "abc" match, and "abc" is what
            // gets sent.
            if (!newPass.equals(confirmPass)) {
                Toast.makeText(context, "两次密码输入不一致", Toast.LENGTH_LONG).show();
                return;
            }
            HashMap<String, String> map = new HashMap<>();
            // The confirm field stays local; the request carries newPass only.
            map.put("newPass", newPass);
            HttpClient.getApi().editPass(map)
                    .compose(RxPlugin.fromNewToMainThread())
                    .subscribe(response-> {
                        alertDialog.dismiss();
                        Toast.makeText(context, "修改成功，下次登录需要使用新密码", Toast.LENGTH_LONG).show();
                    }, error->{
                        Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                    });
        });
    }
}

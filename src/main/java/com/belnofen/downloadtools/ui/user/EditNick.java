/*
 * Shows a nickname dialog whose submit sends the trimmed text as newNick to editNick. On any
 * emitted response it closes the dialog and passes the new name to xCall. The response content is
 * not checked, so any response that arrives counts as done. A request error only toasts and keeps
 * the dialog open for another try.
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
import com.promisex.PromiseX;

import java.util.HashMap;

public class EditNick {
    public static void apply(Context context, PromiseX<String> xCall) {
        View view = View.inflate(context, R.layout.alert_edit_nick, null);
        AlertDialog alertDialog = new MaterialAlertDialogBuilder(context)
                .setView(view)
                .show();
        ViewHelper.from(view).setOnClick(R.id.button, v->{
                    alertDialog.dismiss();
        }).setOnClick(R.id.button2, v->{
                    String account = ((TextView)view.findViewById(R.id.edit1)).getText().toString().trim();
                    // Input of only spaces trims to empty and is rejected here before any request
                    // is made.
                    if (account.length() == 0) {
                        Toast.makeText(context, "请填写完整", Toast.LENGTH_LONG).show();
                        return;
                    }
                    HashMap<String, String> map = new HashMap<>();
                    map.put("newNick", account);
                    HttpClient.getApi().editNick(map)
                            .compose(RxPlugin.fromNewToMainThread())
                            .subscribe(response-> {
                                alertDialog.dismiss();
                                xCall.then(account);
                            }, error->{
                                Toast.makeText(context, error.toString(), Toast.LENGTH_LONG).show();
                            });
        });
    }
}

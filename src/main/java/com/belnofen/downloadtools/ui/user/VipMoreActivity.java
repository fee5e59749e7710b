/*
 * Shows an entry passed in the launching Intent's string extras (name, card text and icon URL). It
 * offers two actions: copying the card text to the clipboard and opening the download URL in an
 * external viewer.
 */
package com.belnofen.downloadtools.ui.user;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.app.AppActivity;
import com.belnofen.hostpoll.util.ToastUtils;

public class VipMoreActivity  extends AppActivity  {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip_more;
    }

    @Override
    protected void initView() {

    }

    @Override
    protected void initData() {
        Intent extras = getIntent();
        ((TextView)findViewById(R.id.app_name)).setText(extras.getStringExtra("name"));
        ((TextView)findViewById(R.id.app_card)).setText(extras.getStringExtra("card"));
        // The icon is loaded from the "icon" extra and cropped to a circle.
        Glide.with(getContext()).load(extras.getStringExtra("icon")).circleCrop().into((ImageView)findViewById(R.id.app_icon));
        findViewById(R.id.copy).setOnClickListener(v -> {
            ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
            // Copies the "card" extra again at click time, not the text shown in the view.
            cmb.setPrimaryClip(ClipData.newPlainText("", extras.getStringExtra("card")));
            ToastUtils.toast("已复制到剪贴板，请妥善保管尽快使用！");
        });
        findViewById(R.id.down).setOnClickListener(v -> {
            // Any exception while parsing the "download" extra or starting the view intent shows a
            // toast asking the user to contact support. Examples are a null extra or no app to
            // open the URI.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri data = Uri.parse(extras.getStringExtra("download"));
                intent.setData(data);
                startActivity(intent);
            }catch (Exception exception){
                ToastUtils.toast("下载失败，请联系客服下载");
            }
        });
    }
}

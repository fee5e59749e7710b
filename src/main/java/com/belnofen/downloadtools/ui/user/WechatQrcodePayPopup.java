/*
 * A bottom popup that loads a QR code image from a URL and offers a button to save it. The static
 * show method builds a draggable popup and runs an optional callback when it is dismissed.
 * onCreate calls initView, which binds the views, sets a partly rounded background and starts the
 * image load.
 */
package com.belnofen.downloadtools.ui.user;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatImageView;

import com.bumptech.glide.Glide;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.interfaces.SimpleCallback;
import com.lxj.xpopup.util.XPopupUtils;
import com.belnofen.downloadtools.R;

public class WechatQrcodePayPopup extends BottomPopupView {

    AppCompatImageView icon;
    /**
     * The same URL is used both to load the image and to save it.
     */
    private String mQrcodeUrl;

    public WechatQrcodePayPopup(Context context, String qrCodeUrl) {
        super(context);
        mQrcodeUrl = qrCodeUrl;
    }

    private void initView() {
        icon = findViewById(R.id.icon);
        findViewById(R.id.saveBtn).setOnClickListener(v -> save());
        View root = findViewById(R.id.root);
        // The background uses XPopup's light color with two radii of 30 and two of 0, so only one
        // edge gets rounded corners.
        root.setBackground(XPopupUtils.createDrawable(getResources().getColor(com.lxj.xpopup.R.color._xpopup_light_color),
                30.0f, 30.0f, 0f, 0f));
        Glide.with(getContext()).load(mQrcodeUrl).into(icon);
    }

    /**
     * dismissRunnable may be null; when given, it runs from the popup's onDismiss callback.
     */
    public static void show(Context context, String qrcodeUrl, Runnable dismissRunnable) {
        XPopup.Builder dialog = new XPopup.Builder(context)
                .setPopupCallback(new SimpleCallback() {
                    @Override
                    public void onDismiss(BasePopupView popupView) {
                        if (dismissRunnable != null) {
                            dismissRunnable.run();
                        }
                    }
                })
                .enableDrag(true);
        WechatQrcodePayPopup wechatQrcodePayPopup = new WechatQrcodePayPopup(context, qrcodeUrl);
        dialog.asCustom(wechatQrcodePayPopup).show();
    }

    @Override
    protected int getImplLayoutId() {
        return R.layout.popup_wechat_qrcode_pay;
    }

    @Override
    protected void onCreate() {
        super.onCreate();
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public void save() {
        // Saving goes through GlideManager with the original URL, not the image already shown in
        // the view.
        GlideManager.getInstance().saveImgToLocal(getContext(), mQrcodeUrl);
    }
}

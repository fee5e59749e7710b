/*
 * Sells membership plans: it fills two rows of products from separate server calls, lets the user
 * pick a plan and a payment method, creates an order and hands it to WeChat, Alipay, a QR popup or
 * an external card-shop link, then checks the payment when the screen resumes. initData starts
 * three background requests. The shop-list response fills shops and pays, which pay() and
 * PayDialog read, so buying is refused with a toast until that response arrives. A successful
 * order stores payInfo, and onResume polls its query URL until a 200 code clears it. queryMoreVip
 * fetches redeem cards for bundled products and shows them in a popup that stays open until one
 * card is opened.
 */
package com.belnofen.downloadtools.ui.user;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alipay.sdk.app.PayTask;
import com.blankj.utilcode.util.SizeUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.lxj.xpopup.XPopup;
import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.core.BottomPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.app.AppActivity;
import com.belnofen.downloadtools.http.HttpClient;
import com.belnofen.downloadtools.ui.activity.LoginActivity;
import com.belnofen.downloadtools.ui.popup.VipMarkupPopup;
import com.belnofen.downloadtools.ui.user.m.PayInfo;
import com.belnofen.downloadtools.ui.user.m.PayItem;
import com.belnofen.downloadtools.ui.user.m.PayMode;
import com.belnofen.downloadtools.ui.user.m.Shop;
import com.belnofen.hostpoll.util.ToastUtils;
import com.belnofen.security.Security;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import okhttp3.MediaType;

public class VipActivity extends AppActivity {
    /**
     * Plan list from getShops; it is null until that response arrives, which pay() checks before
     * indexing it.
     */
    private List<Shop> shops;
    /**
     * Payment options flattened from the pay modes: one entry per listed channel, or one entry
     * whose channel equals the mode id when the mode lists no channels.
     */
    private List<PayItem> pays = new ArrayList<>();
    /**
     * Index into shops of the highlighted plan; it starts at 0, so the first plan is preselected
     * when the rows are built.
     */
    private int selectShop = 0;
    private int selectPay = 0;
    /**
     * Order data from the last successful create_order; while it is non-null, every onResume
     * queries its result URL.
     */
    private PayInfo payInfo;
    /**
     * True when the current order came from a bundled-product row, so a confirmed payment re-runs
     * queryMoreVip to show the new cards; pay() resets it.
     */
    private boolean isMoreVip;
    /**
     * Set on the first back press of a logged-in non-member, so the upsell popup appears once and
     * later presses leave normally.
     */
    private boolean isBackTips = false;
    public static boolean fromHere = false;

    /**
     * Adds one bundled-product row from a queryShops entry. Prices are read as doubles, so a
     * "price" of 10 reads "10.0" and a "price-a" of 19.9 reads "￥19.9" with a strikethrough.
     * Tapping the row opens PayDialog with the entry's vipId and HTML description but no card-shop
     * link.
     */
    private void addMoreShop(JSONObject jsonObject) {
        View item = getLayoutInflater().inflate(R.layout.vip_more_shop_item, null);
        ImageView icon = item.findViewById(R.id.icon);
        TextView price = item.findViewById(R.id.price);
        TextView price_a = item.findViewById(R.id.price_a);
        price.setText(String.valueOf(jsonObject.getDoubleValue("price")));
        SpannableString sp = new SpannableString("￥"+jsonObject.getDoubleValue("price-a"));
        StrikethroughSpan ssp = new StrikethroughSpan(); //设置中划线并加清除线样式
        sp.setSpan(ssp, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        price_a.setText(sp);
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.leftMargin = SizeUtils.dp2px(5);
        layoutParams.rightMargin = SizeUtils.dp2px(5);
        // Each call appends, so rows appear in the order the Observable emits the entries.
        ViewGroup shops = findViewById(R.id.moreShops);
        shops.addView(item, layoutParams);
        Glide.with(this).load(jsonObject.getString("icon")).fitCenter().into(icon);
        item.setOnClickListener(v -> {
            // Set before the dialog shows, so onResume knows the coming order belongs to a bundled
            // product.
            isMoreVip = true;
            new XPopup.Builder(this)
                    .asCustom(new PayDialog(this, jsonObject.getString("price"), jsonObject.getString("name"), jsonObject.getString("vipId"), jsonObject.getString("description"), false)).show();

        });
    }

    /**
     * Adds one plan row to the shops container. index must match the row's child position, because
     * the click handler compares selectShop against child indices when it repaints.
     */
    private void addShop(int index, Shop shop) {
        View item = getLayoutInflater().inflate(R.layout.vip_shop_item, null);
        TextView name = item.findViewById(R.id.name);
        TextView description = item.findViewById(R.id.description);
        TextView price = item.findViewById(R.id.price);
        TextView discount_price = item.findViewById(R.id.discount_price);
        name.setText(shop.getName());
        description.setText(shop.getDescription());
        price.setText("" + shop.getMoney());

        // The discount price is divided by 100 with float math, so a value of 1990 displays as
        // "￥19.9".
        SpannableString sp = new SpannableString("￥" + shop.getDiscount_price() / 100f);
        StrikethroughSpan ssp = new StrikethroughSpan(); //设置中划线并加清除线样式
        sp.setSpan(ssp, 0, sp.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        discount_price.setText(sp);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.weight = 1;
        layoutParams.leftMargin = SizeUtils.dp2px(5);
        layoutParams.rightMargin = SizeUtils.dp2px(5);
        ViewGroup shopGroup = findViewById(R.id.shops);
        shopGroup.addView(item, layoutParams);

        // Identity check against the selected plan; with selectShop at 0, this highlights the
        // first row and fills the total price label during the first build.
        if (shop == shops.get(selectShop)) {
            item.setBackgroundResource(R.drawable.vip_shop_bg_on);
            TextView priceFinal = findViewById(R.id.money);
            priceFinal.setText("￥" + shop.getMoney());
        }
        // Repaints every row: the tapped one gets the active background and updates the total, and
        // all others revert to the plain background.
        item.setOnClickListener(v -> {
            selectShop = index;
            ViewGroup view = findViewById(R.id.shops);
            for (int i = 0; i < view.getChildCount(); i++) {
                if (selectShop == i) {
                    view.getChildAt(i).setBackgroundResource(R.drawable.vip_shop_bg_on);
                    TextView priceFinal = findViewById(R.id.money);
                    priceFinal.setText("￥" + shops.get(selectShop).getMoney());
                } else {
                    view.getChildAt(i).setBackgroundResource(R.drawable.vip_shop_bg);
                }
            }
        });
    }

    /**
     * 支付宝支付业务
     */
    private void payAlipay(String info) {
        // payV2 blocks until the Alipay flow ends, so it runs off the UI thread. Its return value
        // is not read here; the outcome is checked through payInfo in onResume.
        Runnable payRunnable = () -> {
            PayTask alipay = new PayTask(VipActivity.this);
            alipay.payV2(info, true);
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    private void payWechat(String info) {
        // info is the order's pay string parsed as JSON; its lowercase keys map onto the PayReq
        // fields that sendReq passes to the WeChat SDK.
        JSONObject jsonObject = JSON.parseObject(info);
        PayReq req = new PayReq();
        req.appId = "YOUR_WECHAT_APP_ID";
        req.partnerId = jsonObject.getString("partnerid");
        req.prepayId = jsonObject.getString("prepayid");
        req.packageValue = jsonObject.getString("package");
        req.nonceStr = jsonObject.getString("noncestr");
        req.timeStamp = jsonObject.getString("timestamp");
        req.sign = jsonObject.getString("sign");
        IWXAPI msgApi = WXAPIFactory.createWXAPI(VipActivity.this, "YOUR_WECHAT_APP_ID");
        // 将该app注册到微信
        msgApi.registerApp("YOUR_WECHAT_APP_ID");
        msgApi.sendReq(req);
    }

    /**
     * Replaces the default URL span in PayDialog descriptions, so a link opens through an
     * ACTION_VIEW intent and any exception becomes a toast instead of propagating.
     */
    private class MyURLSpan extends ClickableSpan {
        private String mUrl;

        MyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setData(Uri.parse(mUrl));
                startActivity(intent);
            } catch (Exception e) {
                ToastUtils.toast("下载失败，请联系客服下载");
            }
        }
    }


    private void queryMoreVip() {
        // Posts the encrypted app id and user id as one form field on a background thread; the uid
        // comes from AppPref user info, so this expects a logged-in user.
        new Thread(() -> {
            try {
                String ret = OkHttpUtils.postString()
                        .url("https://shop.example/proxy/queryVipSend")
                        .content("data=" + URLEncoder.encode(Security.getInstance().getEncrypt().encrypt("{\"app\":\"YOUR_APP_ID\",\"uid\":" + AppPref.get().getUserInfo().getId() + "}")))
                        .mediaType(MediaType.parse("application/x-www-form-urlencoded"))
                        .build()
                        .execute().body().string();

                // UI work returns to the main thread; only a 200 code shows the card popup, which
                // cannot be closed by back, an outside tap or a drag.
                runOnUiThread(() -> {
                            if (JSON.parseObject(ret).getIntValue("code") == 200) {


                                new XPopup.Builder(this)
                                        .dismissOnBackPressed(false)
                                        .dismissOnTouchOutside(false)
                                        .enableDrag(false)
                                        .asCustom(new VipCardDialog(this, JSON.parseObject(ret)))
                                        .show();
                            }
                        }
                );
            } catch (Exception e) {
                // Network and parse errors are only printed, so no popup appears.
                e.printStackTrace();
            }

        }).start();
    }

    public static void startSelf(Context context) {
        // Without stored user info the caller is sent to login instead of this screen.
        if (AppPref.get().getUserInfo() == null) {
            context.startActivity(new Intent(context, LoginActivity.class));
        } else {
            context.startActivity(new Intent(context, VipActivity.class));
        }
    }


    @Override
    protected int getLayoutId() {
        return R.layout.activity_vip;
    }


    @Override
    protected void initData() {
        // The three requests run in parallel and their completion order is not fixed, so each part
        // of the UI is filled on its own.
        queryMoreVip();


        HttpClient.getApi().getShops()
                .compose(RxPlugin.fromNewToMainThread())
                .subscribe(resp -> {
                    // pay() and the back-press popup both read shops, which is still null until
                    // this response arrives; until then pay() only shows a toast.
                    shops = resp.getShops();
                    // addShop reads shops.get(selectShop), so shops must be assigned before the
                    // rows are built.
                    for (int i = 0; i < shops.size(); i++) {
                        addShop(i, shops.get(i));
                    }
                    // For example, a mode "wechat" with channels ["wechat","wechat_scan"] yields
                    // two items, and a mode "alipay" with null channels yields one item
                    // ("alipay","alipay").
                    for (PayMode payMode : resp.getPayMode()) {
                        if (payMode.getChannels() != null) {
                            for (String channel : payMode.getChannels()) {
                                pays.add(new PayItem(payMode.getId(), channel));
                            }
                        } else {
                            pays.add(new PayItem(payMode.getId(), payMode.getId()));
                        }
                    }


                }, e -> ToastUtils.toast("获取商品信息失败：" + e.toString()));
        // Emits each element of the response's data array as its own item, so rows are added one
        // at a time on the main thread; failures are only printed.
        Observable.create((ObservableOnSubscribe<JSONObject>) emitter -> {
            String ret = OkHttpUtils.get()
                    .url("https://shop.example/proxy/queryShops?app=YOUR_APP_ID")
                    .build()
                    .execute().body().string();


            JSONArray arr = JSON.parseObject(ret).getJSONArray("data");
            for (int i = 0; i < arr.size(); i++) {
                emitter.onNext(arr.getJSONObject(i));
            }
            System.out.println("ret" + ret);

        }).compose(RxPlugin.fromNewToMainThread())
                .subscribe(jsonObject -> addMoreShop(jsonObject), Throwable::printStackTrace);


    }

    @Override
    protected void initView() {
        // The buttons are wired while initData's requests may still be loading, which is why pay()
        // and the dialog's pay button guard against missing data.
        findViewById(R.id.activeCode).setOnClickListener(v -> activeCode());
        findViewById(R.id.pay).setOnClickListener(v -> pay());

    }

    @Override
    public void onBackPressed() {
        // The upsell applies only to logged-in users who are not members, and only on the first
        // press. The popup's first action buys the selected plan and the second closes the screen.
        if (AppPref.get().getUserInfo() != null && !AppPref.isVip() && !isBackTips) {
            isBackTips = true;
            VipMarkupPopup.show(this, false, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    pay();
                    return null;
                }
            }, new Function0<Unit>() {
                @Override
                public Unit invoke() {
                    finish();
                    return null;
                }
            });
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Coming back from the WeChat or Alipay app triggers this. The wechat_scan flow also calls
        // it directly after its result popup.
        if (payInfo != null) {
            LoadingPopupView loadingPopupView = new XPopup.Builder(this).asLoading("正在查询支付结果");
            loadingPopupView.show();
            new Thread(() -> {
                try {
                    String ret = OkHttpUtils.get()
                            .url(payInfo.getQuery_url())
                            .build()
                            .execute().body().string();
                    runOnUiThread(() -> {
                        loadingPopupView.dismiss();
                        // A non-200 answer only dismisses the loader and leaves payInfo set, so
                        // the next resume queries again.
                        if (JSON.parseObject(ret).getIntValue("code") == 200) {
                            new MaterialAlertDialogBuilder(this)
                                    .setTitle("支付成功")
                                    .setMessage("恭喜您已成功支付")
                                    .setPositiveButton("确定", null)
                                    .show();
                            if (isMoreVip) {
                                queryMoreVip();
                            }
                            // Clearing payInfo stops further polling on later resumes.
                            payInfo = null;
                        }
                    }
                    );
                } catch (Exception e) {
                    // A failed request also keeps payInfo and shows the exception text in a
                    // dialog.
                    e.printStackTrace();
                    runOnUiThread(() -> {
                                loadingPopupView.dismiss();
                                new MaterialAlertDialogBuilder(this)
                                        .setTitle("查询失败")
                                        .setMessage(e.toString())
                                        .setPositiveButton("确定", null)
                                        .show();
                            }
                    );

                }

            }).start();

        }
    }


    /**
     * Sends the entered code to card_active. A 200 code shows a success dialog, any other code
     * toasts the server message, and a request error toasts a fixed failure text.
     */
    void activeCode() {
        new XPopup.Builder(this)
                .asInputConfirm("请输入激活码", "", new OnInputConfirmListener() {
                    @Override
                    public void onConfirm(String text) {
                        HttpClient.getApi()
                                .card_active(text)
                                .compose(RxPlugin.fromNewToMainThread())
                                .subscribe(r -> {
                                    if (r.getCode() == 200) {
                                        new MaterialAlertDialogBuilder(getContext())
                                                .setTitle("激活成功")
                                                .setMessage("恭喜您已成功激活会员")
                                                .setPositiveButton("确定", null)
                                                .show();
                                    } else {
                                        ToastUtils.shortShow(r.getMsg());
                                    }
                                }, e -> ToastUtils.shortShow("激活失败"));
                    }
                })
                .show();
    }


    /**
     * Bottom sheet that confirms one purchase: it lists every entry of pays, shows the name and
     * price, renders the HTML description with clickable links, and on pay acts on the selected
     * payment option.
     */
    class PayDialog extends BottomPopupView {
        private String price;
        private String name;
        private String shopId;
        /**
         * Card-shop link used only by the faka option; it stays null when the dialog comes from a
         * bundled-product row, so that option is refused there.
         */
        private String faka;
        /**
         * Defaults to empty, so Html.fromHtml still has input when the five-argument constructor
         * is used.
         */
        private String description = "";

        public PayDialog(@NonNull Context context) {
            super(context);
        }

        public PayDialog(@NonNull Context context, String price, String name, String shopId/*商品id*/, String faka) {
            super(context);
            this.price = price;
            this.name = name;
            this.shopId = shopId;
            this.faka = faka;
        }

        public PayDialog(@NonNull Context context, String price, String name, String shopId/*商品id*/, String description, boolean isMoreVip) {
            super(context);
            this.price = price;
            this.name = name;
            this.shopId = shopId;
            this.description = description;
        }

        @Override
        protected int getImplLayoutId() {
            return R.layout.pupop_confirm_pay;
        }

        @Override
        protected void onCreate() {
            super.onCreate();
            // Rows are rebuilt from the activity's pays list each time a dialog is created.
            // selectPay is an activity field, so the last choice carries over to the next dialog.
            for (int i = 0; i < pays.size(); i++) {
                addPay(i, pays.get(i));
            }
            TextView nameView = findViewById(R.id.name);
            nameView.setText(name);

            TextView moneyView = findViewById(R.id.money);
            moneyView.setText(price);

            TextView priceView = findViewById(R.id.price);
            priceView.setText(price);

            Spanned spanned = Html.fromHtml(description);
            SpannableStringBuilder builder = new SpannableStringBuilder(spanned);
            // Each original URLSpan is swapped for a MyURLSpan over the same range with the same
            // flags, then removed, so only the new span handles taps.
            URLSpan[] urlSpanArray = builder.getSpans(0, spanned.length(), URLSpan.class);
            for (URLSpan urlSpan : urlSpanArray) {
                MyURLSpan myURLSpan = new MyURLSpan(urlSpan.getURL());
                int start = builder.getSpanStart(urlSpan);
                int end = builder.getSpanEnd(urlSpan);
                int flags = builder.getSpanFlags(urlSpan);
                builder.setSpan(myURLSpan, start, end, flags);
                builder.removeSpan(urlSpan);
            }
            ((TextView) findViewById(R.id.description)).setText(builder);
            ((TextView) findViewById(R.id.description)).setMovementMethod(LinkMovementMethod.getInstance());

            findViewById(R.id.close).setOnClickListener(v -> {
                dismiss();
            });

            findViewById(R.id.pay).setOnClickListener(v -> {
                // pays stays empty until the shop list has arrived.
                if (selectPay >= pays.size()) {
                    ToastUtils.toast("商品信息未加载，请稍后重试");
                    return;
                }
                PayItem payItem = pays.get(selectPay);
                // The faka option skips order creation and opens the link in another app; the
                // dialog stays open if no app can handle it.
                if (payItem.getId().equals("faka")) {
                    if (faka == null) {
                        ToastUtils.toast("不支持该支付方式，请更换支付方式");
                        return;
                    }
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        intent.setData(Uri.parse(faka));
                        startActivity(intent);
                        dismiss();
                    } catch (ActivityNotFoundException anfe) {
                        ToastUtils.toast("支付失败");
                    }
                    return;
                }
                // The loader stays up until the order call ends, and every branch below dismisses
                // it.
                BasePopupView pv = new XPopup.Builder(VipActivity.this).asLoading().show();

                HttpClient.getApi()
                        .create_order(shopId, payItem.getId(), payItem.getChannel())
                        .compose(RxPlugin.fromNewToMainThread())
                        .subscribe(resp -> {
                            if (resp.getCode() == 200) {
                                System.out.println("payItem.getId() " + payItem.getId());
                                // Stored before dispatch, so onResume can query the result even
                                // when the payment app returns without a callback.
                                payInfo = resp.getData();
                                // The id is checked before the channel, so an item with id
                                // "wechat" and channel "wechat_scan" goes to the app SDK. The QR
                                // popup is reached only by items whose id is neither "wechat" nor
                                // "alipay".
                                if (payItem.getId().equals("wechat")) {
                                    payWechat(resp.getData().getPay());
                                    pv.dismiss();
                                    dismiss();
                                } else if (payItem.getId().equals("alipay")) {
                                    payAlipay(resp.getData().getPay());
                                    pv.dismiss();
                                    dismiss();
                                } else if (payItem.getChannel().equals("wechat_scan")) {
                                    pv.dismiss();
                                    // The QR popup's callback shows the result prompt, and that
                                    // prompt's callback re-runs onResume to poll payInfo.
                                    WechatQrcodePayPopup.show(VipActivity.this, payInfo.getPay(), new Runnable() {
                                        @Override
                                        public void run() {
                                            PopupHelper.showPayResult(VipActivity.this, new Runnable() {
                                                @Override
                                                public void run() {
                                                    VipActivity.this.onResume();
                                                }
                                            });
                                        }
                                    });
                                } else {
                                    pv.dismiss();
                                    ToastUtils.toast("不支持该支付方式，请更换支付方式");
                                }
                            } else {
                                pv.dismiss();
                                ToastUtils.toast("支付失败" + resp.getMsg());
                            }
                        }, e -> {
                            pv.dismiss();
                            ToastUtils.toast("支付失败" + e.toString());
                        });
            });
        }

        /**
         * Adds one payment row. The label and icon follow the channel, while order dispatch in
         * onCreate uses the id; an unknown channel gets the generic label with the card-shop icon.
         */
        private void addPay(int index, PayItem payItem) {
            View item = getLayoutInflater().inflate(R.layout.vip_pay_item, null);
            TextView name = item.findViewById(R.id.name);
            TextView description = item.findViewById(R.id.description);
            ImageView check = item.findViewById(R.id.check);
            ImageView icon = item.findViewById(R.id.icon);
            if (payItem.getChannel().equals("wechat")) {
                name.setText("微信支付");
                description.setText("官方在线支付，方便安全快捷");
                icon.setImageResource(R.drawable.pay_wechat);
            } else if (payItem.getChannel().equals("alipay")) {
                name.setText("支付宝支付");
                description.setText("在线支付，支持花呗");
                icon.setImageResource(R.drawable.pay_alipay);
            } else if (payItem.getChannel().equals("wechat_scan")) {
                name.setText("微信扫码");
                description.setText("打开微信使用扫一扫支付");
                icon.setImageResource(R.drawable.pay_wescan);
            } else if (payItem.getChannel().equals("faka")) {
                name.setText("发卡网支付");
                description.setText("方便手机里没有支付宝和微信的哦");
                icon.setImageResource(R.drawable.pay_faka);
            } else {
                name.setText("其它");
                description.setText("以上方式都没有，试试这个");
                icon.setImageResource(R.drawable.pay_faka);
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            ViewGroup shops = findViewById(R.id.pays);
            shops.addView(item, layoutParams);

            // Only the selected row gets the checked icon here; the others keep the layout's
            // default image.
            if (index == selectPay) {
                check.setImageResource(R.drawable.ic_baseline_radio_button_checked_24);
            }
            // As with plan rows, index must equal the row's child position, or repainting marks
            // the wrong row.
            item.setOnClickListener(v -> {
                selectPay = index;
                ViewGroup view = findViewById(R.id.pays);
                for (int i = 0; i < view.getChildCount(); i++) {
                    if (selectPay == i) {
                        ImageView imageView = view.getChildAt(i).findViewById(R.id.check);
                        imageView.setImageResource(R.drawable.ic_baseline_radio_button_checked_24);
                    } else {
                        ImageView imageView = view.getChildAt(i).findViewById(R.id.check);
                        imageView.setImageResource(R.drawable.ic_baseline_radio_button_unchecked_24);
                    }
                }
            });
        }

    }

    /**
     * 卡密弹窗
     */
    class VipCardDialog extends BottomPopupView {
        /**
         * Response from queryVipSend; its data array holds one card entry per bundled product.
         */
        private JSONObject jsonObject;
        /**
         * Becomes true once any card row is opened; until then the close button only shows a toast
         * and does not dismiss.
         */
        private boolean isCopy = false;

        public VipCardDialog(@NonNull Context context, JSONObject json) {
            super(context);
            this.jsonObject = json;
        }

        @Override
        protected int getImplLayoutId() {
            return R.layout.pupop_more_vip;
        }


        @Override
        protected void onCreate() {
            super.onCreate();
            findViewById(R.id.close).setOnClickListener(v -> {

                if (!isCopy) {
                    ToastUtils.toast("请先复制保存好卡密，避免丢失！！！");
                    return;
                }
                dismiss();
            });

            JSONArray jsonArray = jsonObject.getJSONArray("data");
            for (int i = 0; i < jsonArray.size(); i++) {
                // The loop variable shadows the field, so the click lambda below captures this
                // entry rather than the whole response.
                JSONObject jsonObject = jsonArray.getJSONObject(i);
                View item = getLayoutInflater().inflate(R.layout.vip_more_item, null);
                TextView name = item.findViewById(R.id.name);
                TextView description = item.findViewById(R.id.description);
                ImageView icon = item.findViewById(R.id.icon);
                Glide.with(getContext()).load(jsonObject.getString("icon")).circleCrop().into(icon);

                name.setText(jsonObject.getString("app") + " - " + jsonObject.getString("shop"));
                description.setText("点击查看/复制，卡密：" + jsonObject.getString("card"));

                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ViewGroup shops = findViewById(R.id.pays);
                shops.addView(item, layoutParams);
                // Opening a card passes the entry's icon, combined name, card and download link to
                // VipMoreActivity.
                item.setOnClickListener(h -> {
                    isCopy = true;
                    getContext().startActivity(new Intent(getContext(), VipMoreActivity.class)
                            .putExtra("icon", jsonObject.getString("icon"))
                            .putExtra("name", jsonObject.getString("app") + " - " + jsonObject.getString("shop"))
                            .putExtra("card", jsonObject.getString("card"))
                            .putExtra("download", jsonObject.getString("apk")));
                });
            }

            // Confirm opens the first card by simulating a tap on the first row, which also marks
            // the cards as seen.
            findViewById(R.id.confirm).setOnClickListener(v -> {
                isCopy = true;
                ViewGroup pays = findViewById(R.id.pays);
                pays.getChildAt(0).performClick();
            });

        }
    }

    /**
     * Opens PayDialog for the selected plan with its card-shop link. Resetting isMoreVip means a
     * confirmed payment from this path does not re-query bundled cards.
     */
    void pay() {
        if (shops == null || shops.isEmpty()) {
            ToastUtils.toast("商品信息未加载，请稍后重试");
            return;
        }
        Shop s = shops.get(selectShop);
        new XPopup.Builder(VipActivity.this).asCustom(new PayDialog(VipActivity.this, s.getMoney(), s.getName(), s.getId() + "", s.getFakaLink())).show();
        isMoreVip = false;
    }


}

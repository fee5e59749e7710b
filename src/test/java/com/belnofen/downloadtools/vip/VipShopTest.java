/*
 * Tests the purchase flow of VipActivity against the StubServer's ShopRoutes. It covers the shop
 * tiles and the total, each pay row, QR saving, order queries after returning to the app and the
 * faka row's link. It also covers failure when the shop list cannot load, activation codes and the
 * back-press offer. An order counts as paid only after ShopRoutes.markPaid, so tests check that
 * returning alone does not show success.
 */
package com.belnofen.downloadtools.vip;

import android.app.Dialog;
import android.os.Environment;
import android.text.Spanned;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.ui.user.AppPref;
import com.belnofen.downloadtools.ui.user.VipActivity;
import com.belnofen.downloadtools.ui.user.m.UserInfo;
import com.google.gson.Gson;
import com.wan.stub.ShopRoutes;
import com.wan.stub.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VipShopTest extends VipTestBase {
    /**
     * The newest order id. An empty list makes get throw.
     */
    static String lastOrder() {
        List<String> ids = ShopRoutes.orders();
        return ids.get(ids.size() - 1);
    }

    @Test
    public void shopsShowPricesAndTheTappedOneIsTheTotal() throws Exception {
        ViewGroup shops = activity.findViewById(R.id.shops);
        TextView money = activity.findViewById(R.id.money);
        // The first tile starts selected, so the total shows its price.
        View first = shops.getChildAt(0), second = shops.getChildAt(1);
        assertEquals("月度会员|9.9|￥19.9|30天全部功能|", texts(first));
        TextView was = first.findViewById(R.id.discount_price);
        assertEquals(1, ((Spanned) was.getText()).getSpans(0, was.length(), StrikethroughSpan.class).length);
        assertEquals(R.drawable.vip_shop_bg_on, drawableOf(first));
        assertEquals(R.drawable.vip_shop_bg, drawableOf(second));
        assertEquals("￥9.9", money.getText().toString());

        // Tapping the second tile moves the selected background and the total to it. The pay
        // dialog then names that tile.
        second.performClick();
        assertEquals(R.drawable.vip_shop_bg, drawableOf(first));
        assertEquals(R.drawable.vip_shop_bg_on, drawableOf(second));
        assertEquals("￥39.9", money.getText().toString());
        assertTrue(texts(payDialog().getWindow().getDecorView()).startsWith("年度会员|"));
    }

    @Test
    public void qrPaymentIsSavedQueriedAndPaidOnlyAfterMarkPaid() throws Exception {
        Dialog pay = payDialog();
        ViewGroup rows = pay.findViewById(R.id.pays);
        // Four rows in this order. payWith takes a zero-based row index, as the checked drawable
        // moving to row 2 shows.
        assertEquals("微信支付|官方在线支付，方便安全快捷|支付宝支付|在线支付，支持花呗|微信扫码|打开微信使用扫一扫支付|发卡网支付|方便手机里没有支付宝和微信的哦|", texts(rows));
        assertEquals(R.drawable.ic_baseline_radio_button_checked_24, drawableOf(rows.getChildAt(0).findViewById(R.id.check)));
        payWith(pay, 2);
        assertEquals(R.drawable.ic_baseline_radio_button_unchecked_24, drawableOf(rows.getChildAt(0).findViewById(R.id.check)));
        assertEquals(R.drawable.ic_baseline_radio_button_checked_24, drawableOf(rows.getChildAt(2).findViewById(R.id.check)));

        Dialog qr = shownWith("保存二维码");
        qr.findViewById(R.id.saveBtn).performClick();
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        // Waits for exactly one file larger than 100 bytes in the app's external pictures folder,
        // so an empty write does not pass.
        await(() -> dir.listFiles() != null && dir.listFiles().length == 1 && dir.listFiles()[0].length() > 100);
        qr.dismiss();
        // Claiming payment triggers a query, but without markPaid no success dialog appears.
        click(shownWith("是否支付完成？"), "已支付");
        queried();
        assertNull(showing("支付成功"));

        // Success shows only after markPaid and a return to the app.
        ShopRoutes.markPaid(lastOrder());
        comeBack();
        shownWith("恭喜您已成功支付");
    }

    @Test
    public void appPaymentsHandOffAndAreQueriedOnReturn() throws Exception {
        for (int row = 0; row < 2; row++) {
            Dialog pay = payDialog();
            // Order count before paying. Each of rows 0 and 1 must add exactly one order and close
            // the dialog.
            int orders = ShopRoutes.orders().size();
            payWith(pay, row);
            await(() -> !pay.isShowing() && ShopRoutes.orders().size() == orders + 1);
            comeBack();
            queried();
        }
        // Neither order was marked paid, so no success appears.
        assertNull(showing("支付成功"));
    }

    @Test
    public void fakaOpensTheShopsLinkOrToastsWithoutOne() throws Exception {
        payWith(payDialog(), 3);
        // The first tile's faka row opens its link. After the second tile is tapped, the same row
        // only shows a toast and starts nothing.
        assertEquals("https://faka.example/item/1", nextStarted().getDataString());
        ((ViewGroup) activity.findViewById(R.id.shops)).getChildAt(1).performClick();
        payWith(payDialog(), 3);
        toasted("不支持该支付方式");
        assertNull(nextStarted());
    }

    @Test
    public void withoutTheShopListPayingOnlyToasts() throws Exception {
        // getShops answers 500 before the activity is built, so the shop list never loads.
        server.route("app.example", "/api/getShops", req -> StubServer.Resp.status(500, "down"));
        activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        toasted("获取商品信息失败");
        // The main pay button, the back offer and an extra shop item all end in the same toast.
        activity.findViewById(R.id.pay).performClick();
        toasted("商品信息未加载");
        // Reset, so each toasted call must see a new toast.
        ShadowToast.reset();
        activity.onBackPressed();
        click(shownWith("开通会员"), "立即开通");
        toasted("商品信息未加载");
        ShadowToast.reset();
        ViewGroup extra = activity.findViewById(R.id.moreShops);
        // The extra shop list still loads even though getShops failed.
        await(() -> extra.getChildCount() == 2);
        extra.getChildAt(0).performClick();
        shownWith("合计").findViewById(R.id.pay).performClick();
        toasted("商品信息未加载");
    }

    @Test
    public void activationCodeShowsTheRefusal() throws Exception {
        activity.findViewById(R.id.activeCode).performClick();
        Dialog input = shownWith("请输入激活码");
        // An unknown code is refused, and no success dialog appears.
        find(input.getWindow().getDecorView(), EditText.class, null).setText("ABCD-1234");
        click(input, "确定");
        toasted("激活码无效");
        assertNull(showing("激活成功"));
    }

    @Test
    public void firstBackOffersVipSecondLeaves() throws Exception {
        // For a user who is not VIP, the first back press shows the offer. Accepting it opens the
        // pay dialog and keeps the activity.
        activity.onBackPressed();
        click(shownWith("开通会员"), "立即开通");
        shownWith("合计");
        assertFalse(activity.isFinishing());
        // The second back press leaves.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());

        activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        activity.onBackPressed();
        // Declining the offer leaves at once.
        click(shownWith("开通会员"), "残忍离开");
        assertTrue(activity.isFinishing());

        // A VIP user with vip 11 leaves on the first back press, with no offer shown.
        AppPref.get().setUserInfo(new Gson().fromJson("{\"id\":" + uid + ",\"vip\":11}", UserInfo.class), false, 0);
        activity = Robolectric.buildActivity(VipActivity.class).setup().get();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }
}

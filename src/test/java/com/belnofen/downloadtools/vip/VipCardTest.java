/*
 * Follows one purchase of an extra shop item on the VIP screen through to the card it yields. The
 * test checks the item's prices, the pay dialog and its help link, and payment with row 1. The
 * server then marks the order paid, and the test checks the card dialog. VipMoreActivity then
 * shows, copies and downloads the card.
 */
package com.belnofen.downloadtools.vip;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.text.style.StrikethroughSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belnofen.downloadtools.R;
import com.belnofen.downloadtools.ui.user.VipMoreActivity;
import com.wan.stub.ShopRoutes;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VipCardTest extends VipTestBase {
    @Test
    public void paidExtraShopGivesItsCardWhichOpensVipMore() throws Exception {
        ViewGroup more = activity.findViewById(R.id.moreShops);
        await(() -> more.getChildCount() == 2);
        View item = more.getChildAt(0);
        TextView was = item.findViewById(R.id.price_a);
        // The item shows the sale price and then the old price, which carries exactly one
        // strikethrough span.
        assertEquals("15.8|￥30.0|", texts(item));
        assertEquals(1, ((Spanned) was.getText()).getSpans(0, was.length(), StrikethroughSpan.class).length);
        await(() -> ((ImageView) item.findViewById(R.id.icon)).getDrawable() != null);

        item.performClick();
        Dialog pay = shownWith("影音会员月卡");
        TextView description = pay.findViewById(R.id.description);
        ((Spanned) description.getText()).getSpans(0, description.length(), ClickableSpan.class)[0].onClick(description);
        assertEquals("https://shop.example/help/m1", nextStarted().getDataString());
        payWith(pay, 1);
        await(() -> !pay.isShowing());
        comeBack();
        queried();
        // The newest order id belongs to the payment just made.
        String order = ShopRoutes.orders().get(ShopRoutes.orders().size() - 1);
        ShopRoutes.markPaid(order);
        // A return after markPaid lets the next check see the order as paid and show success.
        comeBack();
        shownWith("恭喜您已成功支付");

        Dialog cards = shownWith("影音 - 月卡");
        cards.findViewById(R.id.close).performClick();
        // Closing before confirming is refused with a toast, and the dialog stays up.
        toasted("请先复制保存好卡密");
        assertTrue(cards.isShowing());
        cards.findViewById(R.id.confirm).performClick();
        Intent open = nextStarted();
        assertEquals(VipMoreActivity.class.getName(), open.getComponent().getClassName());
        cards.findViewById(R.id.close).performClick();
        await(() -> !cards.isShowing());

        VipMoreActivity card = Robolectric.buildActivity(VipMoreActivity.class, open).setup().get();
        String code = ((TextView) card.findViewById(R.id.app_card)).getText().toString();
        // The card code is 16 characters.
        assertEquals(16, code.length());
        assertEquals("影音 - 月卡", ((TextView) card.findViewById(R.id.app_name)).getText().toString());
        card.findViewById(R.id.copy).performClick();
        ClipboardManager clip = (ClipboardManager) card.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clip.getPrimaryClip().getItemAt(0).getText().toString());
        card.findViewById(R.id.down).performClick();
        assertEquals("https://shop.example/files/apk/m1.apk", shadowOf(card).getNextStartedActivity().getDataString());

        // Without the download extra, the download button only shows a toast.
        open.removeExtra("download");
        card = Robolectric.buildActivity(VipMoreActivity.class, open).setup().get();
        card.findViewById(R.id.down).performClick();
        toasted("下载失败");
    }
}

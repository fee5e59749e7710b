package com.belnofen.downloadtools.http;

import com.belnofen.downloadtools.ui.user.m.PayMode;
import com.belnofen.downloadtools.ui.user.m.Shop;

import java.util.List;

/** The shop list answer: the shops and the pay modes. */
public class ShopResp extends Resp<Object> {
    private List<Shop> shops;
    private List<PayMode> payMode;

    public List<Shop> getShops() {
        return shops;
    }

    public List<PayMode> getPayMode() {
        return payMode;
    }
}

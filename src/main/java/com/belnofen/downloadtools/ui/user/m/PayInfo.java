package com.belnofen.downloadtools.ui.user.m;

/** An order's payment: the pay parameters and the address to query its state. */
public class PayInfo {
    private String pay;
    private String query_url;

    public String getPay() {
        return pay;
    }

    public String getQuery_url() {
        return query_url;
    }
}

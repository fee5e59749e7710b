package com.belnofen.downloadtools.ui.user.m;

/** One way to pay: a pay mode id and one of its channels. */
public class PayItem {
    private final String id;
    private final String channel;

    public PayItem(String id, String channel) {
        this.id = id;
        this.channel = channel;
    }

    public String getId() {
        return id;
    }

    public String getChannel() {
        return channel;
    }
}

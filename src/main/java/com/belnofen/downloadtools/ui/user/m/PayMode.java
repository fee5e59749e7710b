package com.belnofen.downloadtools.ui.user.m;

import java.util.List;

/** A pay mode with its channels (null: the id is the one channel). */
public class PayMode {
    private String id;
    private List<String> channels;

    public String getId() {
        return id;
    }

    public List<String> getChannels() {
        return channels;
    }
}

package com.ralverel.tools.utils;

import android.content.Context;

/** Hands the update/config document's listener (UpdateResponseListener) to other packages. */
public final class UpdateCheck {
    private UpdateCheck() {
    }

    /** Reads the document into Utils.config and shows the update dialog when another version exists. */
    public static RequestNetwork.RequestListener listener(Context context) {
        return new UpdateResponseListener(context);
    }
}

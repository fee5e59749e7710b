package com.ralverel.tools.media;

import android.app.Dialog;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.ralverel.tools.HomeLinkToolsTest;
import com.ralverel.tools.R;
import com.wan.stub.StubServer;

import org.robolectric.shadows.ShadowDialog;

import java.util.function.BooleanSupplier;

/** Starts the server stand-in, points the host setting at it, and waits on the main looper. */
final class Stub {
    static StubServer start() throws Exception {
        StubServer s = StubServer.start(0);
        System.setProperty("wan.host", s.base());
        return s;
    }

    static void waitFor(BooleanSupplier done) throws InterruptedException {
        HomeLinkToolsTest.waitFor("timed out", done);
    }

    /** The bottom sheet shown after the loading dialog, once it holds its list. */
    static Dialog sheet() throws InterruptedException {
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.recyclerView) != null);
        return ShadowDialog.getLatestDialog();
    }

    /** Taps row {@code i} of a list once it is bound. */
    static void tapRow(RecyclerView list, int i) throws InterruptedException {
        waitFor(() -> {
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.AT_MOST));
            list.layout(0, 0, 1080, list.getMeasuredHeight());
            return list.findViewHolderForAdapterPosition(i) != null;
        });
        list.findViewHolderForAdapterPosition(i).itemView.performClick();
    }
}

// Library replacement for XPopup (com.lxj.xpopup), not the library itself: the builder that sets a
// popup's options and makes the built-in confirm, input and loading popups.
package com.lxj.xpopup;

import android.content.Context;

import com.lxj.xpopup.core.BasePopupView;
import com.lxj.xpopup.impl.ConfirmPopupView;
import com.lxj.xpopup.impl.LoadingPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.interfaces.XPopupCallback;

public class XPopup {
    public static class Builder {
        private final Context context;
        private boolean backPressed = true, touchOutside = true;
        private XPopupCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder dismissOnBackPressed(boolean b) {
            backPressed = b;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean b) {
            touchOutside = b;
            return this;
        }

        /** Dragging a bottom popup away is not offered by this replacement. */
        public Builder enableDrag(boolean b) {
            return this;
        }

        /** A button always closes the popup (the app asks for nothing else). */
        public Builder autoDismiss(boolean b) {
            return this;
        }

        public Builder setPopupCallback(XPopupCallback callback) {
            this.callback = callback;
            return this;
        }

        public BasePopupView asCustom(BasePopupView popup) {
            popup.dismissOnBackPressed = backPressed;
            popup.dismissOnTouchOutside = touchOutside;
            popup.callback = callback;
            return popup;
        }

        public ConfirmPopupView asConfirm(CharSequence title, CharSequence content, CharSequence cancelText, CharSequence confirmText,
                                          OnConfirmListener confirm, OnCancelListener cancel, boolean isHideCancel) {
            ConfirmPopupView p = new ConfirmPopupView(context, title, content);
            p.setTexts(cancelText, confirmText); // the app never hides the cancel button
            p.setListener(confirm, cancel);
            asCustom(p);
            return p;
        }

        public ConfirmPopupView asInputConfirm(CharSequence title, CharSequence content, OnInputConfirmListener listener) {
            ConfirmPopupView p = new ConfirmPopupView(context, title, content);
            p.setInputListener(listener);
            asCustom(p);
            return p;
        }

        public LoadingPopupView asLoading() {
            return asLoading(null);
        }

        public LoadingPopupView asLoading(CharSequence title) {
            LoadingPopupView p = new LoadingPopupView(context, title);
            asCustom(p);
            return p;
        }
    }
}

// Library replacement for XPopup (com.lxj.xpopup), not the library itself: confirm-button callback.
package com.lxj.xpopup.interfaces;

public interface OnConfirmListener {
    void onConfirm();
}

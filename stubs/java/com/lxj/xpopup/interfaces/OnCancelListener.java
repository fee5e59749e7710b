// Library replacement for XPopup (com.lxj.xpopup), not the library itself: cancel-button callback.
package com.lxj.xpopup.interfaces;

public interface OnCancelListener {
    void onCancel();
}

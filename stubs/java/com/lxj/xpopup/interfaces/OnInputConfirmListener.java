// Library replacement for XPopup (com.lxj.xpopup), not the library itself: input-confirm callback.
package com.lxj.xpopup.interfaces;

public interface OnInputConfirmListener {
    void onConfirm(String text);
}

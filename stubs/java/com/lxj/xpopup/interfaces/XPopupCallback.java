// Library replacement for XPopup (com.lxj.xpopup), not the library itself: popup life callback.
package com.lxj.xpopup.interfaces;

import com.lxj.xpopup.core.BasePopupView;

public interface XPopupCallback {
    void onDismiss(BasePopupView popupView);
}

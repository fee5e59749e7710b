// Stand-in for the Tencent QQ SDK (com.tencent.tauth), not the SDK itself: an error answer.
package com.tencent.tauth;

public class UiError {
    public String errorMessage;

    public UiError(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}

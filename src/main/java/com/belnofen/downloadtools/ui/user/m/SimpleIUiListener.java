package com.belnofen.downloadtools.ui.user.m;

import com.blankj.utilcode.util.ToastUtils;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

/** A QQ listener that shows an error's message and ignores cancel and warnings. */
public abstract class SimpleIUiListener implements IUiListener {
    @Override
    public void onError(UiError uiError) {
        ToastUtils.showShort("登录失败：" + uiError.errorMessage);
    }

    @Override
    public void onCancel() {
    }

    @Override
    public void onWarning(int code) {
    }
}

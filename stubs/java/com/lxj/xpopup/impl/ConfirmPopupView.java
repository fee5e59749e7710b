// Library replacement for XPopup (com.lxj.xpopup), not the library itself: title, content, an
// optional text field, cancel and confirm buttons.
package com.lxj.xpopup.impl;

import android.content.Context;
import android.graphics.Color;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.lxj.xpopup.core.CenterPopupView;
import com.lxj.xpopup.interfaces.OnCancelListener;
import com.lxj.xpopup.interfaces.OnConfirmListener;
import com.lxj.xpopup.interfaces.OnInputConfirmListener;
import com.lxj.xpopup.util.XPopupUtils;

public class ConfirmPopupView extends CenterPopupView {
    CharSequence title, content, cancelText = "取消", confirmText = "确定";
    OnConfirmListener confirmListener;
    OnCancelListener cancelListener;
    OnInputConfirmListener inputListener;
    EditText editText;

    public ConfirmPopupView(@NonNull Context context, CharSequence title, CharSequence content) {
        super(context);
        this.title = title;
        this.content = content;
    }

    public void setListener(OnConfirmListener confirm, OnCancelListener cancel) {
        confirmListener = confirm;
        cancelListener = cancel;
    }

    public void setInputListener(OnInputConfirmListener listener) {
        inputListener = listener;
    }

    public void setTexts(CharSequence cancelText, CharSequence confirmText) {
        this.cancelText = cancelText;
        this.confirmText = confirmText;
    }

    @Override
    protected void onCreate() {
        LinearLayout box = new LinearLayout(getContext());
        box.setOrientation(LinearLayout.VERTICAL);
        box.setPadding(48, 48, 48, 24);
        box.setBackground(XPopupUtils.createDrawable(Color.WHITE, 24, 24, 24, 24));
        TextView t = new TextView(getContext());
        t.setText(title);
        t.setTextSize(18);
        box.addView(t);
        // This stub handles the input case in this class, while XPopup builds it as a separate
        // InputConfirmPopupView subclass.
        if (inputListener != null) {
            editText = new EditText(getContext());
            editText.setHint(content);
            box.addView(editText);
        } else if (content != null && content.length() > 0) {
            TextView c = new TextView(getContext());
            c.setText(content);
            box.addView(c);
        }
        // These buttons are built in code and always dismiss, while XPopup inflates its own layout
        // and honours autoDismiss.
        LinearLayout row = new LinearLayout(getContext());
        Button cancel = new Button(getContext());
        cancel.setText(cancelText);
        cancel.setOnClickListener(v -> {
            if (cancelListener != null) cancelListener.onCancel();
            dismiss();
        });
        Button confirm = new Button(getContext());
        confirm.setText(confirmText);
        confirm.setOnClickListener(v -> {
            if (confirmListener != null) confirmListener.onConfirm();
            if (inputListener != null) inputListener.onConfirm(editText.getText().toString());
            dismiss();
        });
        row.addView(cancel);
        row.addView(confirm);
        box.addView(row);
        addView(box);
    }
}

/*
 * Shows a confirm/cancel dialog assembled by the nested Builder, which collects the title,
 * message, button texts and listeners for the private constructor. The views are filled in
 * onCreate, which runs on the first show, so every value is fixed at build time. Empty texts keep
 * whatever the my_usual_dialog layout defines. Touching outside never closes the dialog. The
 * cancel button dismisses it unless a cancel listener is given, while confirm never dismisses on
 * its own.
 */
package com.selnodor.rc.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selnodor.rc.R;

public class UsualDialogger extends Dialog {
    private final String TITLE;
    private final String MESSAGE;
    private final String CONFIRMTEXT;
    private final String CANCELTEXT;
    private final onConfirmClickListener ONCONFIRMCLICKLISTENER;
    private final onCancelClickListener ONCANCELCLICKLISTENER;

    private UsualDialogger(Context context, String title, String message, String confirmText, String cancelText,
                           onConfirmClickListener onConfirmClickListener, onCancelClickListener onCancelClickListener) {
        super(context, R.style.MyUsualDialog);
        this.TITLE = title;
        this.MESSAGE = message;
        this.CONFIRMTEXT = confirmText;
        this.CANCELTEXT = cancelText;
        this.ONCONFIRMCLICKLISTENER = onConfirmClickListener;
        this.ONCANCELCLICKLISTENER = onCancelClickListener;
    }

    /**
     * A static factory named like the class, so callers can chain
     * UsualDialogger.Builder(context).setTitle(...).build().shown().
     */
    public static Builder Builder(Context context) {
        return new Builder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.my_usual_dialog);
        setCanceledOnTouchOutside(false);
        Button btn_confirm = findViewById(R.id.btn_confirm);
        Button btn_cancel = findViewById(R.id.btn_cancel);
        if (!TextUtils.isEmpty(TITLE)) {
            ((TextView) findViewById(R.id.tv_title)).setText(TITLE);
        }
        if (!TextUtils.isEmpty(MESSAGE)) {
            ((TextView) findViewById(R.id.tv_message)).setText(MESSAGE);
        }
        if (!TextUtils.isEmpty(CONFIRMTEXT)) {
            btn_confirm.setText(CONFIRMTEXT);
        }
        if (!TextUtils.isEmpty(CANCELTEXT)) {
            btn_cancel.setText(CANCELTEXT);
        }
        btn_confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Confirm does not dismiss the dialog, so the listener must call dismiss if the
                // dialog should close.
                if (ONCONFIRMCLICKLISTENER != null) {
                    ONCONFIRMCLICKLISTENER.onClick(v);
                }
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ONCANCELCLICKLISTENER != null) {
                    // A cancel listener replaces the default dismiss, so it has to close the
                    // dialog itself.
                    ONCANCELCLICKLISTENER.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }

    /**
     * Returns the dialog so one chained expression can both show it and keep a reference for a
     * later dismiss.
     */
    public UsualDialogger shown() {
        this.show();
        return this;
    }

    public static class Builder {
        private final Context mContext;
        private String mTitle;
        private String mMessage;
        private String mConfirmText;
        private String mCancelText;
        private onConfirmClickListener mOnConfirmClickListener;
        private onCancelClickListener mOnCancelClickListener;

        private Builder(Context context) {
            mContext = context;
        }

        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        /**
         * Text and listener are set together; a null or empty text keeps the layout's label but
         * still sets the listener.
         */
        public Builder setOnConfirmClickListener(String confirmText, onConfirmClickListener onConfirmClickListener) {
            this.mConfirmText = confirmText;
            this.mOnConfirmClickListener = onConfirmClickListener;
            return this;
        }

        public Builder setOnCancelClickListener(String cancelText, onCancelClickListener onCancelClickListener) {
            this.mCancelText = cancelText;
            this.mOnCancelClickListener = onCancelClickListener;
            return this;
        }

        public UsualDialogger build() {
            return new UsualDialogger(mContext, mTitle, mMessage, mConfirmText, mCancelText,
                    mOnConfirmClickListener, mOnCancelClickListener);
        }
    }

    public interface onConfirmClickListener {
        void onClick(View v);
    }

    public interface onCancelClickListener {
        void onClick(View v);
    }
}

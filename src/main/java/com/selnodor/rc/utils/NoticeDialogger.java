/*
 * A custom dialog with a title, a message, confirm and cancel buttons, and three tappable texts
 * (agree and two privacy items) joined by a fixed connector word. It is created through the static
 * Builder(context) factory: the setters store texts and listeners, build() copies them into final
 * fields, and show() or shown() displays the dialog. Views are looked up and wired in onCreate, so
 * values must be set on the Builder before build(). Empty texts keep the layout's own strings.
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

public class NoticeDialogger extends Dialog {
    /**
     * These fields are set once by the constructor from the Builder, and any of them may be null.
     */
    private final String TITLE;
    private final String MESSAGE;
    private final String AGREE;
    private final String PRIVACY;
    private final String PRIVACYTwo;
    private final String CONFIRMTEXT;
    private final String CANCELTEXT;
    /**
     * The confirm and cancel listeners are null-checked at click time; the other three listeners
     * are called without a check.
     */
    private final onConfirmClickListener ONCONFIRMCLICKLISTENER;
    private final onCancelClickListener ONCANCELCLICKLISTENER;
    private final onAgreeClickListener ONAGREECLICKLISTENER;
    private final onPrivacyClickListener ONPRIVACYCLICKLISTENER;
    private final onPrivacytwoClickListener ONPRIVACYCLICKLISTENERTWO;

    /**
     * dialog块初始化
     * @param context
     * @param title
     * @param message
     * @param confirmText
     * @param cancelText
     * @param onConfirmClickListener
     * @param onCancelClickListener
     */
    private NoticeDialogger(Context context,
                            String title,
                            String message,
                            String agree,
                            String privacy,
                            String privacyTwo,
                            String confirmText,
                            String cancelText,
                            onConfirmClickListener onConfirmClickListener,
                            onCancelClickListener onCancelClickListener,
                            onAgreeClickListener onAgreeClickListener,
                            onPrivacyClickListener onPrivacyClickListener,
                            onPrivacytwoClickListener onPrivacytwoClickListener) {

        // The constructor is private, so only Builder.build creates instances, all using the
        // MyUsualDialog theme.
        super(context, R.style.MyUsualDialog);
        this.TITLE = title;
        this.MESSAGE = message;
        this.AGREE = agree;
        this.PRIVACY = privacy;
        this.PRIVACYTwo = privacyTwo;
        this.CONFIRMTEXT = confirmText;
        this.CANCELTEXT = cancelText;
        this.ONCONFIRMCLICKLISTENER = onConfirmClickListener;
        this.ONCANCELCLICKLISTENER = onCancelClickListener;
        this.ONAGREECLICKLISTENER = onAgreeClickListener;
        this.ONPRIVACYCLICKLISTENER = onPrivacyClickListener;
        this.ONPRIVACYCLICKLISTENERTWO = onPrivacytwoClickListener;
    }

    /**
     * 创建builder
     * @return
     */
    public static Builder Builder(Context context) {
        // Static factory with the same name as the nested class; call it as
        // NoticeDialogger.Builder(context), because Builder's own constructor is private.
        return new Builder(context);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because findViewById searches this content view.
        setContentView(R.layout.my_notice_dialog);
        // Taps outside the dialog do not dismiss it.
        setCanceledOnTouchOutside(false);
        initView();
    }

    /**
     * 控件初始化
     */
    private void initView() {
        Button btn_confirm = findViewById(R.id.btn_confirm);
        Button btn_cancel = findViewById(R.id.btn_cancel);
        TextView tv_title = findViewById(R.id.tv_title);
        TextView tv_message = findViewById(R.id.tv_message);
        final TextView tv_agree = findViewById(R.id.tv_agree);
        final TextView tv_privacy = findViewById(R.id.tv_privacy);
        final TextView tv_privacyTwo = findViewById(R.id.privacytwo);
        TextView tv_link = findViewById(R.id.tv_link);
        // TextUtils.isEmpty treats null and "" the same way, so any value left unset on the
        // Builder keeps the layout's text.
        if (!TextUtils.isEmpty(TITLE)) {
            tv_title.setText(TITLE);
        }
        if (!TextUtils.isEmpty(MESSAGE)) {
            tv_message.setText(MESSAGE);
        }
        if (!TextUtils.isEmpty(CONFIRMTEXT)) {
            btn_confirm.setText(CONFIRMTEXT);
        }
        if (!TextUtils.isEmpty(CANCELTEXT)) {
            btn_cancel.setText(CANCELTEXT);
        }
        if (!TextUtils.isEmpty(AGREE)) {
            tv_agree.setText(AGREE);
        }
        if (!TextUtils.isEmpty(PRIVACY)) {
            tv_privacy.setText(PRIVACY);
        }
        if (!TextUtils.isEmpty(PRIVACYTwo)) {
            tv_privacyTwo.setText(PRIVACYTwo);
        }
        // Fixed connector text, the Chinese word for "and", shown between the two privacy items.
        tv_link.setText("和");
        // 控制器
        btn_confirm.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Neither button dismisses the dialog itself, so the listener has to call dismiss.
                // With no listener set, a tap throws NullPointerException.
                if (ONCONFIRMCLICKLISTENER != null) {
                    ONCONFIRMCLICKLISTENER.onClick(v);
                } else {
                    throw new NullPointerException("clicklistener is not null");
                }
            }
        });

        btn_cancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (ONCANCELCLICKLISTENER != null) {
                    ONCANCELCLICKLISTENER.onClick(v);
                } else {
                    throw new NullPointerException("clicklistener is not null");
                }
            }
        });
        tv_agree.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // There is no null check here: tapping the agree text with no agree listener set
                // throws NullPointerException.
                ONAGREECLICKLISTENER.onClick(v);
            }
        });
        tv_privacy.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likewise, this throws NullPointerException if no privacy listener was given.
                ONPRIVACYCLICKLISTENER.onClick(v);
            }
        });
        tv_privacyTwo.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Likewise, this throws NullPointerException if no second privacy listener was
                // given.
                ONPRIVACYCLICKLISTENERTWO.onClick(v);
            }
        });
    }

    /**
     * show出dialog
     * @return
     */
    public NoticeDialogger shown() {
        // Returns this so a chain can end in it, as in Builder(ctx).setTitle(t).build().shown().
        this.show();
        return this;
    }

    /**
     * 自定义dialog 外观
     */
    public static class Builder {
        /**
         * All Builder fields start as null, and any left unset are passed to the constructor as
         * null.
         */
        private String mTitle;// 标题
        private String mMessage;// 内容
        private String mConfirmText;// 确定文本
        private String mCancelText;// 取消文本
        private Context mContext;
        private onConfirmClickListener mOnConfirmClickListener;// 确定的点击回调
        private onCancelClickListener mOnCcancelClickListener;// 取消的点击回调
        private onAgreeClickListener mOnAgreeClickListener;
        private onPrivacyClickListener mOnPrivacyClickListener;
        private onPrivacytwoClickListener mOnPrivacytwoClickListener;
        private String mAgree;
        private String mPrivacy;
        private String mPrivacytwo;

        /**
         * 初始化dialog
         * @param context
         */

        private Builder(Context context) {
            // The context is kept only so build() can create the dialog.
            mContext = context;

        }

        /**
         * 设置标题
         * @param title
         * @return
         */
        public Builder setTitle(String title) {
            this.mTitle = title;
            return this;
        }

        /**
         * 设置提示信息
         * @return
         */
        public Builder setMessage(String message) {
            this.mMessage = message;
            return this;
        }

        /**
         * 设置确定按钮的点击事件
         * @param confirmText
         * @param onConfirmClickListener
         * @return
         */

        public Builder setOnConfirmClickListener(String confirmText, onConfirmClickListener onConfirmClickListener) {
            // Each setter pairs a text with its listener; passing null text while setting a
            // listener keeps the layout's button text.
            this.mConfirmText = confirmText;
            this.mOnConfirmClickListener = onConfirmClickListener;
            return this;
        }

        /**
         * 设置取消事件
         * @param cancelText
         * @param onCancelClickListener
         * @return
         */

        public Builder setOnCancelClickListener(String cancelText, onCancelClickListener onCancelClickListener) {
            this.mCancelText = cancelText;
            this.mOnCcancelClickListener = onCancelClickListener;
            return this;
        }

        /**
         * 设置同意事件
         * @param onAgreeClickListener
         * @return
         */

        public Builder setOnAgreeClickListener(String agree, onAgreeClickListener onAgreeClickListener) {
            this.mAgree = agree;
            this.mOnAgreeClickListener = onAgreeClickListener;
            return this;
        }

        public Builder setOnPrivacyClickListener(String privacy, onPrivacyClickListener onPrivacyClickListener) {
            this.mPrivacy = privacy;
            this.mOnPrivacyClickListener = onPrivacyClickListener;
            return this;
        }

        public Builder setOnPrivacytwoClickListener(String privacytwo,
                                                    onPrivacytwoClickListener onPrivacytwoClickListener) {
            this.mPrivacytwo = privacytwo;
            this.mOnPrivacytwoClickListener = onPrivacytwoClickListener;
            return this;
        }

        /**
         * 返回dialog
         * @return
         */
        public NoticeDialogger build() {
            // Each call creates a new dialog from the current field values, so one Builder can
            // produce several dialogs.
            return new NoticeDialogger(mContext,
                mTitle,
                mMessage,
                mAgree,
                mPrivacy,
                mPrivacytwo,
                mConfirmText,
                mCancelText,
                mOnConfirmClickListener,
                mOnCcancelClickListener,
                mOnAgreeClickListener,
                mOnPrivacyClickListener,
                mOnPrivacytwoClickListener);
        }

    }

    /**
     * 自定义dialog 点击回调事件
     */
    public interface onConfirmClickListener {
        /**
         * Each clickable slot has its own single-method interface, so a lambda fits each setter.
         */
        void onClick(View v);
    }

    public interface onCancelClickListener {
        void onClick(View v);
    }

    public interface onAgreeClickListener {
        void onClick(View v);
    }

    public interface onPrivacyClickListener {
        void onClick(View v);
    }

    public interface onPrivacytwoClickListener {
        void onClick(View v);
    }

}

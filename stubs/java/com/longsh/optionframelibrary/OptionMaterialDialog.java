/*
 * Stand-in for com.longsh.optionframelibrary's OptionMaterialDialog (not served by any registry): a plain AlertDialog
 * with title, message and two buttons, only the members the app calls.
 */
package com.longsh.optionframelibrary;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

public class OptionMaterialDialog {
    private final AlertDialog dialog;

    public OptionMaterialDialog(Context context) {
        dialog = new AlertDialog.Builder(context).create();
    }

    public OptionMaterialDialog setTitle(CharSequence title) {
        dialog.setTitle(title);
        return this;
    }

    public OptionMaterialDialog setMessage(CharSequence message) {
        dialog.setMessage(message);
        return this;
    }

    public OptionMaterialDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_POSITIVE, text, listener);
    }

    public OptionMaterialDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        return setButton(DialogInterface.BUTTON_NEGATIVE, text, listener);
    }

    private OptionMaterialDialog setButton(final int which, CharSequence text, final View.OnClickListener listener) {
        dialog.setButton(which, text, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface d, int w) {
                if (listener != null) {
                    listener.onClick(dialog.getButton(which));
                }
            }
        });
        return this;
    }

    public OptionMaterialDialog setCanceledOnTouchOutside(boolean cancel) {
        dialog.setCanceledOnTouchOutside(cancel);
        return this;
    }

    public OptionMaterialDialog setOnDismissListener(DialogInterface.OnDismissListener listener) {
        dialog.setOnDismissListener(listener);
        return this;
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}

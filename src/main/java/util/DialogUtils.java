/*
 * Builds confirm dialogs whose buttons always close the dialog before running the caller's
 * optional listener, plus a loading dialog; showDialogok is showDialog without a title.
 */
package util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

/**
 * 对话框工具：确认框与加载框
 */
public class DialogUtils {

    /** 带标题的确认框，点确定执行 ok，点取消执行 cancel（可为 null） */
    public static Dialog showDialog(Context context, String title, String message,
            final View.OnClickListener ok, final View.OnClickListener cancel) {
        // Buttons get null listeners here and real ones below, after show(), because getButton
        // only returns the buttons once the dialog has been shown.
        final AlertDialog dialog = new AlertDialog.Builder(context).setTitle(title).setMessage(message)
                .setPositiveButton("确定", null).setNegativeButton("取消", null).show();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means a listener that opens another dialog finds this one
                // already closed; a null listener just closes it.
                dialog.dismiss();
                if (ok != null) {
                    ok.onClick(v);
                }
            }
        });
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (cancel != null) {
                    cancel.onClick(v);
                }
            }
        });
        return dialog;
    }

    /** 无标题的确认框 */
    public static Dialog showDialogok(Context context, String message,
            View.OnClickListener ok, View.OnClickListener cancel) {
        return showDialog(context, null, message, ok, cancel);
    }

    /** 加载框，调用者负责 dismiss */
    public static Dialog showGzq(Context context) {
        return ProgressDialog.show(context, null, "加载中...");
    }
}

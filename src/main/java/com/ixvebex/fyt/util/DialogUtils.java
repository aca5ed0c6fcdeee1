/*
 * Shows toasts, a progress dialog, an OK-only message and a choice list, all attached to the
 * activity from AppUtils.getActivity(). A single static progressDialog field tracks the one
 * progress dialog in use. showProgressDialog closes any earlier one before showing a new one, and
 * closeDialog dismisses it and clears the field, so the two calls must pair up.
 */
package com.ixvebex.fyt.util;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.widget.Toast;

import com.ixvebex.fyt.listener.OnDialogItemListener;

/**
 * 提示框、进度框与选择框
 */
public class DialogUtils {
    /**
     * Shared by every caller; a dialog shown from one screen is still referenced here until
     * closeDialog runs.
     */
    private static ProgressDialog progressDialog = null;

    /**
     * 显示Toast
     */
    public static void showToast(String msg) {
        Toast.makeText(AppUtils.getActivity(), msg, Toast.LENGTH_SHORT).show();
    }

    /**
     * 显示进度框
     */
    public static void showProgressDialog() {
        // Prevents a second show from orphaning the first dialog, which would then never be
        // dismissed through this field.
        closeDialog();
        progressDialog = new ProgressDialog(AppUtils.getActivity());
        progressDialog.setMessage("请稍候...");
        // Cancelable, so the user can dismiss it with back; the field still holds it until
        // closeDialog, which checks isShowing before dismissing.
        progressDialog.setCancelable(true);
        progressDialog.show();
    }

    /**
     * 关闭进度框
     */
    public static void closeDialog() {
        if (progressDialog != null) {
            if (progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            // Clearing the field makes repeated closeDialog calls do nothing.
            progressDialog = null;
        }
    }

    /**
     * 显示提示框
     */
    public static void showDialog(String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getActivity());
        builder.setMessage(msg);
        // Not cancelable, so only the OK button closes the message.
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        builder.create().show();
    }

    /**
     * 显示选择框
     */
    public static void showChoseDialog(CharSequence[] items, final OnDialogItemListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(AppUtils.getActivity());
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The list closes before the listener runs, and the listener gets the zero-based
                // index of the tapped item.
                dialog.dismiss();
                listener.onDialogItem(which);
            }
        });
        builder.create().show();
    }
}

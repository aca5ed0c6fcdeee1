/*
 * Callback that receives the index of the dialog item the user chose.
 */
package com.ixvebex.fyt.listener;

public interface OnDialogItemListener {
    void onDialogItem(int which);//监听dialog的item按钮
}

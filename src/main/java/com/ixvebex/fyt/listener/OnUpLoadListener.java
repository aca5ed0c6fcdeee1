/*
 * Callback interface that hands a single image URL string to its implementer.
 */
package com.ixvebex.fyt.listener;

public interface OnUpLoadListener {
    void onUpLoad(String imgUrl);//监听图片upload
}

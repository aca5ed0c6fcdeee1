/*
 * Callback pair with one method for going ahead with an update and one for declining it.
 */
package com.ixvebex.fyt.listener;

public interface OnUpdateListener {

	/**
	 * 更新方法
	 */
	void onUpdate();

	/**
	 * 不更新方法
	 */
	void offUpdate();
}

package com.lanveria.entity.common;

/**
 * Work for ThreadTask: onThreadRun off the main thread, then onAfterUIRun on it. onUIBackPressed
 * runs if the user cancels the task's progress dialog with back.
 */
public interface OnThreadTask {
	void onThreadRun();

	void onAfterUIRun();

	void onUIBackPressed();
}

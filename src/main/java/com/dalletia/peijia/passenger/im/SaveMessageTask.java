/*
 * Runnable that captures a context, sender and receiver numbers and message content in its
 * constructor, for use when run is invoked on a thread.
 */
package com.dalletia.peijia.passenger.im;

import android.content.Context;

public class SaveMessageTask implements Runnable {
	Context mContext;
	String sendTel;
	String receiveTel;
	String content;

	public SaveMessageTask(Context context, String sendTel, String receiveTel,
			String content) {
		this.mContext = context;
		this.sendTel = sendTel;
		this.receiveTel = receiveTel;
		this.content = content;
	}

	@Override
	public void run() {
		if (!Thread.currentThread().isInterrupted()) {
		}
	}
}

/*
 * Runs an endless progress animation by posting message 0 to its own Handler. Each tick advances
 * the progress and schedules the next one, until stopLoop sets bStop.
 */
package net.torverex.android.library.guide.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * 无限循环进度条
 *
 */
public class LoopProgressBar extends ProgressBar {

	private int step = 10;
	private long stepTime = 300;
	private boolean bStop = false;
	
	public LoopProgressBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public LoopProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public LoopProgressBar(Context context) {
		super(context);
	}

	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0: // loop update
				updateProgress();
				break;

			default:
				super.handleMessage(msg);
				break;
			}
		}
		
	};
	
	private void updateProgress() {
		// Example with max 100 and step 10: 95 is clamped to 100, and the next tick restarts at 0,
		// then shows 10.
		if (getProgress() == getMax()) {
			setProgress(0);
		}
		
		int t = getProgress() + step;
		if (t > getMax())
			t = getMax();
		setProgress(t);
		
		// After stopLoop, at most the tick already queued runs once more and ends the chain.
		if (!bStop)
			mHandler.sendEmptyMessageDelayed(0, stepTime);
	}
	
	/** 启动循环更新进度条动画 */
	public void startLoop() {
		bStop = false;
		// A tick still queued is dropped first, so only one message chain runs.
		mHandler.removeMessages(0);
		mHandler.sendEmptyMessage(0);
	}
	
	/** 停止进度条循环更新动画*/
	public void stopLoop() {
		bStop = true;
	}
	
}

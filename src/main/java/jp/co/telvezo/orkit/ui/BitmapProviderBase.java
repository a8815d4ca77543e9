/*
 * Turns a one-shot draw request into a polled, asynchronous render. draw posts the canvas to a
 * handler on the main looper and returns false; the handler runs the subclass's onDraw under the
 * shared lock and records success or error; a later draw call reports that outcome once and
 * returns to idle. isDirty compares a stopwatch, reset after each render, with the interval.
 * getSize re-reads the display's real size into one shared Point on each call.
 */
package jp.co.telvezo.orkit.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.WindowManager;

import jp.co.telvezo.android.framebuffer.DisplayUtility;
import jp.co.telvezo.base.StopWatch;
import jp.co.telvezo.oda.inapp.IBitmapProvider;

public abstract class BitmapProviderBase implements IBitmapProvider  {
	private final Handler mHandler;
	
	/**
	 * Held by draw, setInterval and the main-thread handler while they read or change state.
	 */
	private final Object mLock = new Object();
	private final WindowManager mWindowManager;
	private final DisplayUtility mDisplayUtility;
	private final Point mSize = new Point(0,0);
	
	/**
	 * Cycle: IDLE becomes WORKING when draw queues a render, WORKING becomes DONE or ERROR in the
	 * handler, and DONE or ERROR returns to IDLE on the next draw call.
	 */
	private int mState = STATE_IDLE;
	private final StopWatch mStopWatch;
	private long mIntervalMillis;
	
	private static final int STATE_IDLE = 0;
	private static final int STATE_WORKING = 1;
	private static final int STATE_DONE = 2;
	private static final int STATE_ERROR = -1;

	public BitmapProviderBase(Context context, long intervalMillis) {
		if(context == null) {
			throw new IllegalArgumentException("context must be not null.");
		}
		
		mHandler = new MyHandler(context.getMainLooper());
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
    	mDisplayUtility = new DisplayUtility();
		updateSize();
		
		mStopWatch = new StopWatch();
		mIntervalMillis = intervalMillis;
	}

	public void setInterval(long intervalMillis) {
		synchronized (mLock) {
			mIntervalMillis = intervalMillis;
		}
	}
	
	@Override
	public Point getSize() {
		updateSize();
		// The same Point object is returned every time, so a caller that keeps it sees it change
		// on the next getSize call.
		return mSize;
	}

	/**
	 * Callers must poll. Example: on idle, draw queues a render and returns false; calls while it
	 * runs return false; after onDraw succeeds the next call returns true; the call after that
	 * returns false and queues another render.
	 */
	@Override
	public boolean draw(Canvas canvas) {
		synchronized(mLock) {
			switch(mState) {
			case STATE_WORKING:
				return false;
			case STATE_ERROR:
				mState = STATE_IDLE;
				return false;
			case STATE_DONE:
				mState = STATE_IDLE;
				return true;
			case STATE_IDLE: {
    				// start render.
				Message msg = Message.obtain();
				msg.obj = canvas;
				mHandler.sendMessage(msg);
				mState = STATE_WORKING;
				return false;
    			}
        		default:
        			break;
			}
			
			return false;
		}    	
	}
	
	@Override
	public boolean isDirty() {
		// A zero or negative interval means always dirty; otherwise the elapsed time must strictly
		// exceed it, e.g. with an interval of 100, an elapsed 100 gives false and 101 gives true.
		if(mIntervalMillis <= 0) {
			return true;
		} else if(mStopWatch.elapsed() > mIntervalMillis) {
			return true;
		} else {
			return false;
		}
	}
	
	protected abstract boolean onDraw(Canvas canvas);
	
    private class MyHandler extends Handler {
    	public MyHandler(Looper looper) {
    		super(looper);
    	}
    	
    	@Override
    	public void handleMessage(Message msg) {
    		if(msg.obj instanceof Canvas) {
    			synchronized(mLock) {    				
    				// onDraw runs while mLock is held, so a draw call from another thread blocks
    				// until the render finishes.
    				boolean ok = onDraw((Canvas) msg.obj);
    				mStopWatch.reset();
    				mState = ok ? STATE_DONE : STATE_ERROR;
    			}
    		}
    	}
    }

    private void updateSize() {
    	Point size = mDisplayUtility.getRealSize(mWindowManager.getDefaultDisplay());
    	mSize.x = size.x;
    	mSize.y = size.y;
    }
}

package com.selvilia.oteklibrary2;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.WebView;

/**
 * A WebView that reports horizontal swipes to the handler set with setSwipeHandler: a message with
 * arg1 1 for a swipe to the left (next), 2 for a swipe to the right (previous).
 */
public class GestureWebView extends WebView
{
	// in dp and dp per second, scaled by the screen density
	private static final float SWIPE_MIN_DISTANCE = 80;
	private static final float SWIPE_MIN_VELOCITY = 200;

	private Handler m_SwipeHandler;
	private float m_fDensity = 1;
	private GestureDetector m_GestureDetector;

	public GestureWebView(Context context)
	{
		super(context);
		init(context);
	}

	public GestureWebView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		init(context);
	}

	private void init(Context context)
	{
		m_GestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
			{
				if (m_SwipeHandler == null || e1 == null)
					return false;
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// only a mostly horizontal, long and fast enough move counts
				if (Math.abs(dx) < SWIPE_MIN_DISTANCE * m_fDensity || Math.abs(dx) < 2 * Math.abs(dy)
						|| Math.abs(velocityX) < SWIPE_MIN_VELOCITY * m_fDensity)
					return false;
				Message msg = m_SwipeHandler.obtainMessage();
				msg.arg1 = (dx < 0) ? 1 : 2;
				m_SwipeHandler.sendMessage(msg);
				return true;
			}
		});
	}

	public void setSwipeHandler(Handler handler, float density)
	{
		m_SwipeHandler = handler;
		m_fDensity = density;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		m_GestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}
}

package bys.customviews.candleflameview;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.widget.ImageView;

import bys.widgets.srihanuman.R;

/**
 * A diya with its flame. While the flame animation runs, the next flame frame is shown every
 * 100 ms, so the flame flickers.
 */
public class CandleFlameView extends ImageView {

	Handler handle=new Handler();
	
	Runnable m_taskFlameAnimation=null;
	
	int[] mintFlameFrames={R.drawable.diya_flame_1,R.drawable.diya_flame_2,R.drawable.diya_flame_3};
	int mintFrame=0;
	
	public CandleFlameView(Context context)
	{
		super(context);
	}
	
	/**
	 * Shows the first frame and creates the animation task; must run before StartFlameAnimation.
	 */
	public void Initialize(Context context)
	{
		setImageResource(mintFlameFrames[mintFrame]);
		m_taskFlameAnimation=new Runnable() {
			
			@Override
			public void run() {
				mintFrame=(mintFrame+1)%mintFlameFrames.length;
				setImageResource(mintFlameFrames[mintFrame]);
				handle.postAtTime(this, SystemClock.uptimeMillis() + 100);
			}
		};
	}
	
	public void StartFlameAnimation()
	{
		// Removing the pending run first keeps repeated starts from running two chains.
		handle.removeCallbacks(m_taskFlameAnimation);
		handle.postAtTime(m_taskFlameAnimation, SystemClock.uptimeMillis() + 100);
	}
	
	public void StopFlameAnimation()
	{
		handle.removeCallbacks(m_taskFlameAnimation);
	}
}

/*
 * Draws a diya on a stand; a tap on either one starts swinging the diya in a circle around a point
 * above the stand, and a second tap returns it to its rest spot. Callers set the stand height and
 * left margin before Initialize, which sizes both children, computes the circle's center and
 * creates the animation runnable that StartAartiAnimation posts. The radius is read on every tick,
 * so setAartiRadius can change it mid-swing. The flame animation inside CandleFlameView runs
 * separately: Initialize starts it, SuspendArtiView stops it and ResumeArtiView restarts it.
 */
package bys.customviews.aartiview;

import android.content.Context;
import android.os.Handler;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import bys.customviews.candleflameview.CandleFlameView;
import bys.widgets.srihanuman.R;

public class AartiView extends RelativeLayout {

	Handler handle=new Handler();
	
	Runnable m_taskAnimation =null;
	
	ImageView imgDiyaStand=null;
	CandleFlameView viewDiya=null;
	Context mContext=null;
	
	boolean mblnStopAnimation=true;
	int mintAartiCenterLeftMargin=0;
	int mintAartiCenterBottomMargin=0;
	int mintInitialBottomMargin=0;
	int mintDiyaWidth=0;
	int mintDiyaHeight=0;
	int mintAartiRadius=0;
	int mintInitialLeftMargin=0;
	int mintTheta=0;
	float fltCosTheta=0.0f;
	float fltSinTheta=0.0f;
	boolean mblnClockWise=true;
	int mintAartiCount=0;
	private int mintStandHeight=0;
	
	
	
	public AartiView(Context context)
	{
		super(context);
		createAartiView(context);
	}

	public AartiView(Context context, AttributeSet attrs) {
		super(context, attrs);
		createAartiView(context);
	}

	/**
	 * Converts dp to pixels by screen density, rounded: 85 dp at density 2.0 gives 170 px.
	 */
	private int getPixelFromDip(float dips)
	{
		 final float scale = mContext.getResources().getDisplayMetrics().density;
		return Math.round(dips*scale);
	}
	
	private void initializeParameters() {
		mintAartiCenterBottomMargin=getPixelFromDip(80);
		mintInitialBottomMargin=getPixelFromDip(mintStandHeight);
		mintDiyaWidth=getPixelFromDip(50);
		mintDiyaHeight=getPixelFromDip(85);
	}
	
	private void createAartiView(Context context) {
		mContext=context;
		viewDiya=new CandleFlameView(mContext);
		 imgDiyaStand =new ImageView(mContext);
		 imgDiyaStand.setBackgroundResource(R.drawable.dia_stand);
		 addView(imgDiyaStand);
		 addView(viewDiya);
		
		 viewDiya.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (mblnStopAnimation)
				{
					StartAartiAnimation();
				}
				else
				{
					StopAartiAnimation();
				}
				
			}
		});
		 imgDiyaStand.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if (mblnStopAnimation)
					{
						StartAartiAnimation();
					}
					else
					{
						StopAartiAnimation();
					}
					
				}
			});
		
	}

	public void setLeftMargin(int intMargin)
	{
		mintInitialLeftMargin=intMargin;
	}
	
	public void setStandHeight(int intHeight)
	{
		mintStandHeight= intHeight;
	}
	public void Initialize(Context context) {
		
		initializeParameters();
		
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		@SuppressWarnings("deprecation")
		int width = display.getWidth();
		
		// Centers the diya horizontally: a 1080 px wide screen and a 150 px diya give 465.
		mintAartiCenterLeftMargin=(width-mintDiyaWidth)/2;
		// The cast holds because children added without params get RelativeLayout.LayoutParams
		// from this layout.
		RelativeLayout.LayoutParams lparamsDiyaStand =(RelativeLayout.LayoutParams) imgDiyaStand.getLayoutParams();
		lparamsDiyaStand.height=getPixelFromDip(mintStandHeight);
	
		lparamsDiyaStand.width=getPixelFromDip(56);
		lparamsDiyaStand.leftMargin=mintInitialLeftMargin;
	
		
		lparamsDiyaStand.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgDiyaStand.setLayoutParams(lparamsDiyaStand);
		
		RelativeLayout.LayoutParams lparamsDiya =(RelativeLayout.LayoutParams) viewDiya.getLayoutParams();
		lparamsDiya.height=mintDiyaHeight;
		lparamsDiya.width=mintDiyaWidth;
		// The diya's resting bottom margin equals the stand height, so it sits on top of the
		// stand.
		lparamsDiya.bottomMargin=mintInitialBottomMargin;
		lparamsDiya.leftMargin=mintInitialLeftMargin;
		lparamsDiya.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		viewDiya.setLayoutParams(lparamsDiya);
		
		
		// Moves the diya along a circle around the aarti center, 6 degrees every 100 ms
		m_taskAnimation =new Runnable() {
			
			@Override
			public void run() {
			
				RelativeLayout.LayoutParams lparamsDiya=(RelativeLayout.LayoutParams) viewDiya.getLayoutParams();
				
				
				// Theta is in degrees converted to radians; starting from 180 the diya is at the
				// circle's left, then theta falls through 90 (top), 0 (right) and -90 (bottom), so
				// one full turn takes about 60 ticks or 6 seconds.
				fltCosTheta=(float) Math.cos(mintTheta * 3.14 / 180);
				fltSinTheta=(float) Math.sin(mintTheta * 3.14 / 180);
				lparamsDiya.leftMargin=mintAartiCenterLeftMargin+(int)(mintAartiRadius*fltCosTheta);
				lparamsDiya.bottomMargin=mintAartiCenterBottomMargin+(int)(mintAartiRadius*fltSinTheta);
				viewDiya.setLayoutParams(lparamsDiya);
				mintTheta-=6;
				if (mintTheta<-360)
				{
					mintTheta=0;
				}
				// Stopping only sets the flag, so the pending tick still runs once, then takes
				// this branch and returns the diya to its rest margins.
				if (!mblnStopAnimation)
				{
					handle.postAtTime(this, SystemClock.uptimeMillis() + 100);
					
				}
				else
				{
					lparamsDiya.leftMargin=mintInitialLeftMargin;
					lparamsDiya.bottomMargin=mintInitialBottomMargin;
					viewDiya.setLayoutParams(lparamsDiya);
				}
			}
		};	
		 viewDiya.Initialize(context);
		 viewDiya.StartFlameAnimation();
	}
	
	public void StartAartiAnimation() {
		mblnStopAnimation=false;
		if (handle!=null)
		{
		 mintTheta=180;	
		 // Removing any pending tick first keeps a restart from running two chains at once.
		 handle.removeCallbacks(m_taskAnimation);
		 handle.post(m_taskAnimation);
		}
		
	}
	
	public void StopAartiAnimation() {
		mblnStopAnimation=true;
	}
	
	public void SuspendArtiView()
	{
		StopAartiAnimation();
		
		viewDiya.StopFlameAnimation();
		
	}
	
	public void ResumeArtiView()
	{
		viewDiya.StartFlameAnimation();

	}
	
	public void setAartiRadius(int rad)
	{
		mintAartiRadius=rad;
	}
}

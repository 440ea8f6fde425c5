package bys.customviews.aartiview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.widget.RelativeLayout;

import bys.widgets.srihanuman.R;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AartiViewTest {

	private static final int[] FRAMES = {R.drawable.diya_flame_1, R.drawable.diya_flame_2, R.drawable.diya_flame_3};

	private AartiView aarti;

	@Before
	public void setUp() {
		Context context = RuntimeEnvironment.getApplication();
		aarti = new AartiView(context);
		aarti.setStandHeight(100);
		aarti.setLeftMargin(20);
		aarti.setAartiRadius(60);
		aarti.Initialize(context);
	}

	private RelativeLayout.LayoutParams diyaParams() {
		return (RelativeLayout.LayoutParams) aarti.viewDiya.getLayoutParams();
	}

	private static void tick() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
	}

	@Test
	public void tapStartsCirclingAroundTheCentreAndTapAgainReturnsToTheStand() {
		int density = (int) RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().density;
		int centreLeft = aarti.mintAartiCenterLeftMargin, centreBottom = 80 * density;
		for (View tapped : new View[] {aarti.viewDiya, aarti.imgDiyaStand}) {
			assertEquals(20, diyaParams().leftMargin);
			assertEquals(100 * density, diyaParams().bottomMargin);
			tapped.performClick();
			tick();
			int firstBottom = diyaParams().bottomMargin;
			for (int i = 0; i < 10; i++) {
				tick();
				int dx = diyaParams().leftMargin - centreLeft, dy = diyaParams().bottomMargin - centreBottom;
				assertEquals(60, Math.sqrt(dx * dx + dy * dy), 2);
			}
			assertTrue(Math.abs(diyaParams().bottomMargin - firstBottom) > 30);
			tapped.performClick();
			tick();
			tick();
			assertEquals(20, diyaParams().leftMargin);
			assertEquals(100 * density, diyaParams().bottomMargin);
		}
	}

	private int frame() {
		int resId = shadowOf(aarti.viewDiya.getDrawable()).getCreatedFromResId();
		for (int i = 0; i < FRAMES.length; i++) {
			if (FRAMES[i] == resId) {
				return i;
			}
		}
		throw new AssertionError("not a flame frame: " + resId);
	}

	@Test
	public void flameFlickersOneFrameATickStopsWhenSuspendedAndRunsAgainOnResume() {
		aarti.ResumeArtiView(); // the activity's onResume, after Initialize has started the flame
		for (int i = 0; i < 4; i++) {
			int before = frame();
			tick();
			assertEquals((before + 1) % FRAMES.length, frame());
		}
		aarti.SuspendArtiView();
		int suspended = frame();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		assertEquals(suspended, frame());
		aarti.ResumeArtiView();
		tick();
		assertEquals((suspended + 1) % FRAMES.length, frame());
		tick();
		assertEquals((suspended + 2) % FRAMES.length, frame());
	}
}

package bys.widgets.srihanuman;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.json.JSONArray;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubs.AudioServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	@Test
	public void startShowsTheStandInsListAndTappingAnEntryViewsAndLogsIt() throws Exception {
		String listFile = "bys.widgets.srihanuman.json";
		byte[] shippedBytes = Files.readAllBytes(new File("stubs/data", listFile).toPath());
		Files.write(new File(data.getRoot(), listFile).toPath(), shippedBytes);
		JSONArray shipped = new JSONArray(new String(shippedBytes, "UTF-8"));
		HttpServer server = AudioServer.start(data.getRoot(), AudioServer.PORT);
		try {
			MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
			ListView list = activity.findViewById(R.id.lvAudio);
			for (int i = 0; i < 100 && list.getAdapter() == null; i++) {
				Thread.sleep(50);
				shadowOf(Looper.getMainLooper()).idle();
			}
			assertEquals(shipped.length(), list.getAdapter().getCount());
			for (int i = 0; i < shipped.length(); i++) {
				assertEquals(shipped.getJSONObject(i).getString("title"), list.getAdapter().getItem(i));
			}

			String url = shipped.getJSONObject(1).getString("url");
			list.performItemClick(null, 1, 1);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, started.getAction());
			assertEquals(url, started.getDataString());
			File log = new File(data.getRoot(), "downloads.log");
			for (int i = 0; i < 100 && !log.exists(); i++) {
				Thread.sleep(50);
			}
			assertEquals(Arrays.asList("bys.widgets.srihanuman\t" + url.substring(url.lastIndexOf('/') + 1)),
					Files.readAllLines(log.toPath()));
		} finally {
			server.stop(0);
		}
	}
}

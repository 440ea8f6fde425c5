package bys.apps.components.audiodownloader;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.SharedPreferences;

import bys.widgets.srihanuman.R;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubs.AudioServer;

@RunWith(RobolectricTestRunner.class)
public class AudioListManagerTest {

	private static final String AUDIO = "http://localhost:8765/audio", LYRICS = "http://localhost:8765/lyrics";
	private static final String FOLDER = "bys.widgets.srihanuman";

	@Rule
	public TemporaryFolder data = new TemporaryFolder();

	private HttpServer server;
	private Context context;
	private SharedPreferences settings;
	private final BlockingQueue<String> events = new LinkedBlockingQueue<>();

	@Before
	public void setUp() throws IOException {
		context = RuntimeEnvironment.getApplication();
		settings = context.getSharedPreferences(context.getString(R.string.AppIdentifier), Context.MODE_PRIVATE);
		writeList("[{\"title\": \"A\", \"url\": \"http://x/a.mp3\", \"size\": \"1 MB\"},"
				+ " {\"title\": \"B\", \"url\": \"http://x/b.mp3\"},"
				+ " {\"title\": \"C\", \"url\": \"http://x/c.mp3\", \"size\": \"2 MB\"}]");
		server = AudioServer.start(data.getRoot(), AudioServer.PORT);
	}

	@After
	public void tearDown() {
		stopServer();
	}

	private void stopServer() {
		if (server != null) {
			server.stop(0);
			server = null;
		}
	}

	private void writeList(String json) throws IOException {
		Files.write(new File(data.getRoot(), FOLDER + ".json").toPath(), json.getBytes(UTF_8));
	}

	private AudioListManager checkForUpdates() {
		AudioListManager manager = new AudioListManager(context);
		manager.setInfcAudioListUpdateListeners(new AudioListUpdateListeners() {
			@Override
			public void onUpdateAvailable() {
				events.add("update");
			}

			@Override
			public void onSearchFailed() {
				events.add("failed");
			}
		});
		manager.CheckForUpdates();
		return manager;
	}

	private String nextEvent() throws InterruptedException {
		return events.poll(10, TimeUnit.SECONDS);
	}

	private static List<String> titles(AudioListManager manager) {
		List<String> titles = new ArrayList<>();
		for (String[] audioInfo : manager.getAudioInfoList()) {
			titles.add(audioInfo[0]);
		}
		return titles;
	}

	@Test
	public void serverUrlsComeFromTheRouterAndAreKept() {
		AudioServerManager manager = new AudioServerManager(context);
		assertEquals(LYRICS, manager.getLyricServerUrl());
		assertEquals(AUDIO, settings.getString("server_info", ""));
		settings.edit().clear().commit();
		assertEquals(AUDIO, manager.getAudioServerUrl());
		assertEquals(LYRICS, settings.getString("lyric_server_url", ""));

		stopServer();
		assertEquals(AUDIO, manager.getAudioServerUrl());
		settings.edit().putString("server_info", "").commit();
		assertNull(manager.getAudioServerUrl());
	}

	@Test
	public void listComesFromTheServerAndItsKeptCopyIsShownFirstNextTime() throws InterruptedException {
		AudioListManager first = checkForUpdates();
		assertEquals("update", nextEvent());
		assertEquals(Arrays.asList("A", "C"), titles(first));

		stopServer();
		AudioListManager second = checkForUpdates();
		// the kept copy, before any reply
		assertEquals("update", events.poll());
		assertEquals(Arrays.asList("A", "C"), titles(second));
		assertEquals("update", events.poll());
		// the server is gone: the empty reply is no JSON
		assertEquals("failed", nextEvent());
		assertEquals("", settings.getString("server_info", null));
	}

	@Test
	public void emptyListFailsAndEmptiesServerInfo() throws Exception {
		writeList("[]");
		checkForUpdates();
		assertEquals("failed", nextEvent());
		assertEquals(LYRICS, settings.getString("lyric_server_url", ""));
		assertEquals("", settings.getString("server_info", null));
	}

	@Test
	public void logDownloadIsRecordedUnlessTheSongNameIsEmpty() throws Exception {
		AudioListManager manager = checkForUpdates();
		assertEquals("update", nextEvent());
		File log = new File(data.getRoot(), "downloads.log");
		manager.LogDownload("a.mp3", FOLDER);
		for (int i = 0; i < 100 && !log.exists(); i++) {
			Thread.sleep(50);
		}
		assertEquals(Arrays.asList(FOLDER + "\ta.mp3"), Files.readAllLines(log.toPath()));

		manager.LogDownload("", FOLDER);
		Thread.sleep(500);
		assertEquals(1, Files.readAllLines(log.toPath()).size());
	}
}

/*
 * Drives the home screen's book shelf, a MainActivity opened through PageHost, against a
 * StubServer started on a free port for each test. The tests cover category rows with book mall
 * books and offline reopening, tap-to-download with pause and resume, and opening the unpacked
 * book. They also cover download-all, downloading again when files are gone, long-press delete,
 * the no-storage message and the new-version mark. The h1000dp qualifier gives a tall screen, so
 * more shelf rows lay out at once. Tests that swap the default ProxySelector rely on stop() to
 * restore the one captured when the class loaded.
 */
package com.zenvaria.app.readingpen.booyue.fragment;

import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.cell;
import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.confirm;
import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.download;
import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.open;
import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.showing;
import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.tap;
import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.unpacked;
import static com.zenvaria.app.readingpen.booyue.fragment.PageHost.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sysazo.lib.downloader.DownloadTask;
import com.sysazo.lib.downloader.dao.DownloadTaskDAO;
import com.zenvaria.app.readingpen.booyue.R;
import com.zenvaria.app.readingpen.booyue.activity.BookCategoryDetailActivity;
import com.zenvaria.app.readingpen.booyue.activity.BookcontentActivity;
import com.zenvaria.app.readingpen.booyue.activity.MainActivity;
import com.zenvaria.app.readingpen.booyue.bean.reading.ReadingBook;
import com.zenvaria.app.readingpen.booyue.db.ReadingBookDAO;
import com.zenvaria.app.readingpen.booyue.reading.BookDownloadManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h1000dp")
public class BabyStackFragmentTest {
	/**
	 * Captured once when the class loads, before any test replaces the default.
	 */
	private static final ProxySelector PROXIES = ProxySelector.getDefault();
	private final Context app = RuntimeEnvironment.getApplication();

	@Before
	public void start() throws Exception {
		// Port 0 lets the system choose a free port.
		PageHost.startApp(StubServer.start(0));
	}

	@After
	public void stop() throws Exception {
		ProxySelector.setDefault(PROXIES);
		PageHost.stopApp();
	}

	/**
	 * Gives the resource id behind the download-state icon's background, or 0 when the icon is
	 * hidden.
	 */
	private static int stateIcon(View cell) {
		ImageView iv = (ImageView) cell.findViewById(R.id.iv_download_state);
		return iv.getVisibility() == View.VISIBLE ? shadowOf(iv.getBackground()).getCreatedFromResId() : 0;
	}

	@Test
	public void listsTheServersCategoriesWithBookMallBooksThenTheCacheOfflineAndMoreOpensTheCategory() {
		// Two book mall books in category "1", each with a download task record of status 4.
		for (String code : new String[] { "52210", "52211" }) {
			ReadingBook b = new ReadingBook();
			b.setId("m" + code);
			b.setBookcode(code);
			b.setTitle("Mall " + code);
			b.setCategory_id("1");
			b.setFromBookMall(true);
			ReadingBookDAO.getInstance(app).insertIfNotExist(b);
			DownloadTask task = new DownloadTask();
			task.setId(code);
			task.setUrl("http://127.0.0.1/" + code + ".zip");
			task.setStatus(4);
			DownloadTaskDAO.getInstance(app).addDownloadTask(task);
		}
		View shelf = open().getWindow().getDecorView();
		// "Numbers" is the last category to appear, so waiting for it means the shelf is filled.
		waitFor(() -> showing(shelf, "Numbers") != null);
		// Downloaded books come first, three to a row.
		for (String t : new String[] { "Animals", "Mall 52210", "Mall 52211", "Cat", "One Two Three", "Animal Cards" }) {
			assertNotNull(t, showing(shelf, t));
		}
		// "Dog" is in the category detail below but not on the shelf, so the shelf shows only part
		// of a category.
		assertNull(showing(shelf, "Dog"));
		View more = cell(shelf, "Animals").findViewById(R.id.tv_more);
		assertEquals(View.VISIBLE, more.getVisibility());
		// Numbers shows no "more" link, unlike Animals.
		assertEquals(View.GONE, cell(shelf, "Numbers").findViewById(R.id.tv_more).getVisibility());
		more.performClick();
		// The detail activity is built from the intent that the "more" tap started.
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		View detail = Robolectric.buildActivity(BookCategoryDetailActivity.class, intent).setup().get().getWindow().getDecorView();
		PageHost.idle();
		for (String t : new String[] { "Animals", "Cat", "Dog", "Mall 52210", "Mall 52211" }) {
			assertNotNull(t, showing(detail, t));
		}
		assertNull(showing(detail, "One Two Three"));

		// With no active network and the server stopped, the reopened shelf must come from what is
		// stored on the phone.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		PageHost.server.stop();
		PageHost.close();
		View offline = open().getWindow().getDecorView();
		waitFor(() -> showing(offline, "Animal Cards") != null);
		assertNotNull(showing(offline, "Mall 52210"));
	}

	@Test
	public void aTappedBookDownloadsPausesResumesUnpacksAndOpensAndDownloadAllFetchesTheRest() {
		// The zip's connection waits at this gate, so the download is caught while it runs.
		CountDownLatch gate = new CountDownLatch(1);
		// select blocks the connection thread for 52200.zip on the gate until countDown, so the
		// download is still running when it is paused.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				if (uri.getPath().endsWith("52200.zip")) {
					try {
						gate.await();
					} catch (InterruptedException e) {
						throw new RuntimeException(e);
					}
				}
				return Collections.singletonList(Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		MainActivity host = open();
		View shelf = host.getWindow().getDecorView();
		waitFor(() -> showing(shelf, "Cat") != null);
		assertEquals(R.drawable.icon_download, stateIcon(cell(shelf, "Cat")));
		tap(cell(shelf, "Cat"));
		assertEquals("Download this book?", confirm());
		// The waiting icon shows while the connection is held at the gate.
		waitFor(() -> stateIcon(cell(shelf, "Cat")) == R.drawable.icon_download_wait);
		// Tapping a running download pauses it, and the plain download icon returns.
		tap(cell(shelf, "Cat"));
		assertEquals(R.drawable.icon_download, stateIcon(cell(shelf, "Cat")));
		gate.countDown();
		PageHost.settle(300);
		// After the gate opens, the paused download stays paused and does not resume by itself.
		assertEquals(R.drawable.icon_download, stateIcon(cell(shelf, "Cat")));
		// A further tap resumes the download, and the test then waits for the book to be unpacked.
		tap(cell(shelf, "Cat"));
		waitFor(() -> unpacked(shelf, "Cat"));

		// Tapping an unpacked book starts BookcontentActivity.
		tap(cell(shelf, "Cat"));
		Intent intent = shadowOf(host).getNextStartedActivity();
		assertEquals(BookcontentActivity.class.getName(), intent.getComponent().getClassName());
		BookcontentActivity reader = Robolectric.buildActivity(BookcontentActivity.class, intent).setup().get();
		String url = shadowOf((WebView) reader.findViewById(R.id.webview)).getLastLoadedUrl();
		assertTrue(url, url.startsWith("file://") && url.endsWith("/index.html"));
		assertTrue(new File(url.substring(7)).isFile());

		// The download-all button is looked up near Cat's cell.
		View all = PageHost.near(cell(shelf, "Cat"), R.id.iv_download_all);
		assertEquals(View.VISIBLE, all.getVisibility());
		all.performClick();
		waitFor(() -> unpacked(shelf, "Dog") && unpacked(shelf, "One Two Three") && unpacked(shelf, "Animal Cards"));
	}

	@Test
	public void aBookWhoseFilesAreGoneDownloadsAgainAndLongPressDeletesItsFilesAndRow() throws Exception {
		MainActivity host = open();
		View shelf = host.getWindow().getDecorView();
		waitFor(() -> showing(shelf, "Cat") != null);
		download(shelf, "Cat");
		String index = ReadingBookDAO.getInstance(app).queryByBookcode("52200").getDecompressFilePath();
		assertTrue(new File(index).isFile());

		try (java.util.stream.Stream<Path> s = Files.walk(new File(index).getParentFile().toPath())) {
			// Reverse order puts children before their parents, so each directory is empty by the
			// time it is deleted.
			s.sorted(Collections.reverseOrder()).forEach(p -> p.toFile().delete());
		}
		// With the unpacked files gone, a tap asks to download the book again.
		tap(cell(shelf, "Cat"));
		assertEquals("The book file is missing, please download it again", confirm());
		waitFor(() -> new File(index).isFile() && unpacked(shelf, "Cat"));

		PageHost.longPress(cell(shelf, "Cat"));
		// The long press opens a popup, and a click on its content view starts the delete.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().performClick();
		assertEquals("Delete this book?", confirm());
		waitFor(() -> stateIcon(cell(shelf, "Cat")) == R.drawable.icon_download);
		assertFalse(new File(index).exists());
		assertNull(ReadingBookDAO.getInstance(app).queryByBookcode("52200"));
		// The download manager no longer has info for the deleted book either.
		assertNull(BookDownloadManager.getInstance(app).getDownloadInfo("52200"));

		// With no storage, a fresh download manager has no path: the home screen says so once.
		PageHost.close();
		// Storage is unmounted, and the manager's private static instance is cleared so that the
		// next getInstance builds a manager without a path.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		java.lang.reflect.Field manager = BookDownloadManager.class.getDeclaredField("instance");
		manager.setAccessible(true);
		manager.set(null, null);
		View again = open().getWindow().getDecorView();
		waitFor(() -> showing(again, "Cat") != null);
		tap(cell(again, "Cat"));
		assertEquals("Download this book?", confirm());
		ViewGroup cards = (ViewGroup) again.findViewById(R.id.card_container);
		waitFor(() -> showing(cards, "请插入TF卡") != null);
		// A single card shows that the message appears once.
		assertEquals(1, cards.getChildCount());
		assertEquals(R.drawable.icon_download, stateIcon(cell(again, "Cat")));
	}

	@Test
	public void aNewerVersionOnTheServerShowsTheUpdateMarkAndConfirmingDownloadsIt() throws Exception {
		View shelf = open().getWindow().getDecorView();
		waitFor(() -> showing(shelf, "Cat") != null);
		download(shelf, "Cat");
		assertEquals(View.GONE, cell(shelf, "Cat").findViewById(R.id.iv_new_version).getVisibility());

		// The server now has version 2 of Cat.
		PageHost.close();
		// The app and server are stopped so a new server can start from a copy of the data with
		// Cat at version 2.
		PageHost.stopApp();
		Path data = Files.createTempDirectory("data");
		copy(new File("stubs/server/data").toPath(), data);
		JsonObject content = JsonParser.parseString(Files.readString(data.resolve("content.json"))).getAsJsonObject();
		for (JsonElement b : content.getAsJsonArray("books")) {
			if (b.getAsJsonObject().get("bookcode").getAsString().equals("52200")) {
				b.getAsJsonObject().addProperty("version", 2);
			}
		}
		Files.writeString(data.resolve("content.json"), content.toString());
		// The property points the new server at the edited copy and is cleared in finally, so
		// later servers read their default data.
		System.setProperty("stubserver.data", data.toString());
		try {
			PageHost.server = StubServer.start(0);
		} finally {
			System.clearProperty("stubserver.data");
		}
		// The new server has its own port, so the app is given its URL again.
		System.setProperty("booyue.server", PageHost.server.url());

		View updated = open().getWindow().getDecorView();
		waitFor(() -> showing(updated, "Cat") != null);
		View mark = cell(updated, "Cat").findViewById(R.id.iv_new_version);
		assertEquals(View.VISIBLE, mark.getVisibility());
		mark.performClick();
		assertEquals("A new version is out. Download it?", confirm());
		// The test waits until the database holds version 2 and the book is unpacked again.
		waitFor(() -> {
			ReadingBook cat = ReadingBookDAO.getInstance(app).queryByBookcode("52200");
			return cat != null && cat.getVersion() == 2 && unpacked(updated, "Cat");
		});
		assertEquals(View.GONE, cell(updated, "Cat").findViewById(R.id.iv_new_version).getVisibility());
	}

	@Test
	public void bookMallBooksWithoutADownloadRecordAllShowInTheirCategory() {
		// two books added from the book mall whose downloads left no record
		for (String code : new String[] { "52212", "52213" }) {
			// Unlike the first test, no download task is written for these books.
			ReadingBook b = new ReadingBook();
			b.setId("m" + code);
			b.setBookcode(code);
			b.setTitle("Mall " + code);
			b.setCategory_id("1");
			b.setFromBookMall(true);
			ReadingBookDAO.getInstance(app).insertIfNotExist(b);
		}
		View shelf = open().getWindow().getDecorView();
		waitFor(() -> showing(shelf, "Numbers") != null);
		cell(shelf, "Animals").findViewById(R.id.tv_more).performClick();
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		View detail = Robolectric.buildActivity(BookCategoryDetailActivity.class, intent).setup().get().getWindow().getDecorView();
		PageHost.idle();
		for (String t : new String[] { "Cat", "Dog", "Bird", "Fish", "Mall 52212", "Mall 52213" }) {
			assertNotNull(t, showing(detail, t));
		}
	}

	/**
	 * Files.walk visits each directory before its contents, so directories exist before files are
	 * copied into them. The relative path is resolved as a string so that it also works across
	 * file systems.
	 */
	private static void copy(Path from, Path to) throws IOException {
		try (java.util.stream.Stream<Path> s = Files.walk(from)) {
			for (Path p : (Iterable<Path>) s::iterator) {
				Path t = to.resolve(from.relativize(p).toString());
				if (Files.isDirectory(p)) {
					Files.createDirectories(t);
				} else {
					Files.copy(p, t);
				}
			}
		}
	}
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import Main.ThreadMainPcWord;
import Model.PostObject;
import Ulti.ReadDataFromUrl;
import Ulti.WPApi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import org.jsoup.HttpStatusException;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program's jobs against the stand-ins of stubs/, the news site reached as the proxy of
 * www.pcworld.com. Surefire runs in target/run, so the inputPCword/ files here are the tests' own.
 */
public class PcWordTest {

	static WordPress wp;
	static String strUrlWordpress;

	@BeforeClass
	public static void startStandIns() throws IOException {
		wp = WordPress.start(0);
		strUrlWordpress = "http://admin:pw@127.0.0.1:" + wp.server.getAddress().getPort();
		System.setProperty("http.proxyHost", "127.0.0.1");
		System.setProperty("http.proxyPort", "" + NewsSite.start(0, "site").getAddress().getPort());
		write("site/img.jpg", "jpg");
	}

	static void write(String strFile, String... lines) throws IOException {
		Path path = Paths.get(strFile);
		Files.createDirectories(path.getParent());
		Files.write(path, Arrays.asList(lines));
	}

	/** Writes the listing of a category, one post an article; a title starting with - has no summary. */
	static void site(String strCategory, String... titles) throws IOException {
		String strListing = "<div class=landing-listing>";
		for (String title : titles) {
			strListing += "<div><a href=/" + title + ".html><img src=http://www.pcworld.com/img.jpg></a>"
					+ (title.startsWith("-") ? "" : "<p class=crawl-summary>" + title + "</p>") + "</div>";
			write("site/" + title + ".html", "<title>" + title + " | PCWorld</title><div id=drr-container>Text of "
					+ title + "<div class=end-note>More</div></div>");
		}
		write("site/category/" + strCategory + "/index.html", strListing + "</div>");
	}

	/** Runs the job and returns what it printed. */
	static String printed(Callable<?> job) throws Exception {
		PrintStream out = System.out;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		System.setOut(new PrintStream(bytes, true));
		try {
			job.call();
		} finally {
			System.setOut(out);
		}
		return bytes.toString();
	}

	static List<String> markers() throws IOException {
		return Files.readAllLines(Paths.get("inputPCword/lastPostWP.txt"));
	}

	@Test
	public void passPostsWhatIsNew() throws Exception {
		write("inputPCword/config.properties", "strUrlWordpress=" + strUrlWordpress, "timeSleep=0");
		write("inputPCword/categoryWP.txt", "http://www.pcworld.com/category/news/|spilit|7");
		write("inputPCword/lastPostWP.txt");
		site("news", "Beta", "Alpha");
		ThreadMainPcWord.getProperties();
		ThreadMainPcWord.RunChirvePCWord();

		List<Integer> ids = new ArrayList<>(wp.posts.keySet());
		assertEquals(2, ids.size());
		Map<String, String> post = wp.posts.get(ids.get(0));
		assertEquals("Beta", post.get("title"));
		assertTrue(post.get("content").contains("Text of Beta"));
		assertFalse(post.get("content").contains("end-note"));
		assertEquals("7", post.get("categories"));
		assertEquals("" + (ids.get(0) - 1), post.get("featured_media"));
		assertEquals("publish", post.get("status"));
		assertEquals("Alpha", wp.posts.get(ids.get(1)).get("title"));
		assertEquals(Arrays.asList("Beta|spilit|7"), markers());

		site("news", "Gamma", "Beta", "Alpha");
		ThreadMainPcWord.RunChirvePCWord();
		assertEquals(3, wp.posts.size());
		assertEquals("Gamma", wp.posts.get(Collections.max(wp.posts.keySet())).get("title"));
		assertEquals(Arrays.asList("Gamma|spilit|7"), markers());

		ThreadMainPcWord.RunChirvePCWord();
		assertEquals(3, wp.posts.size());
		assertEquals(Arrays.asList("Gamma|spilit|7"), markers());

		site("news");
		ThreadMainPcWord.RunChirvePCWord();
		assertEquals(Arrays.asList("Gamma|spilit|7"), markers());
	}

	@Test
	public void listingYieldsCompletePostsInPageOrder() throws Exception {
		site("list", "One", "-Two", "Three");
		List<PostObject> lpo = new ReadDataFromUrl().readDataFromUrl("http://www.pcworld.com/category/list/", "9");
		assertEquals(2, lpo.size());
		assertEquals("One", lpo.get(0).getPostTitle());
		assertEquals("Three", lpo.get(1).getPostTitle());
		assertEquals("9", lpo.get(1).getPostCategory());
	}

	@Test
	public void refusedPostThrowsAndPostsNothing() throws Exception {
		PostObject po = new PostObject();
		po.setPostImageFeature("http://www.pcworld.com/img.jpg");
		int before = wp.posts.size();
		assertThrows(HttpStatusException.class,
				() -> new WPApi().createNewPostWP(po, strUrlWordpress.replace("admin:pw@", "")));
		assertEquals(before, wp.posts.size());
	}

	@Test
	public void categoryLineWithoutSeparatorEndsThePassAndKeepsTheMarkers() throws Exception {
		write("inputPCword/categoryWP.txt", "http://www.pcworld.com/category/news/");
		write("inputPCword/lastPostWP.txt", "Kept|spilit|7");
		assertThrows(ArrayIndexOutOfBoundsException.class, ThreadMainPcWord::RunChirvePCWord);
		assertEquals(Arrays.asList("Kept|spilit|7"), markers());

		// The program sleeps after the failed pass; the thread is left asleep for the rest of the run.
		write("inputPCword/config.properties", "strUrlWordpress=" + strUrlWordpress, "timeSleep=1");
		String strOut = printed(() -> {
			Thread main = new Thread(() -> {
				try {
					ThreadMainPcWord.main(new String[0]);
				} catch (Exception ex) {
				}
			});
			main.setDaemon(true);
			main.start();
			Thread.sleep(1000);
			return null;
		});
		assertEquals(1, strOut.split("ERROR !!!").length - 1);
		assertTrue(strOut.contains("PROCESS SLEEP TIME REMAINING: 1"));
	}

	@Test
	public void listingThatNeverAnswersIsTriedThreeTimes() throws Exception {
		String strOut = printed(() -> {
			String strUrl = "http://www.pcworld.com/category/none/";
			assertEquals(0, new ReadDataFromUrl().readDataFromUrl(strUrl, "9").size());
			return null;
		});
		assertEquals(3, strOut.split("ERROR GET POST").length - 1);
	}

	@Test
	public void settingsAreRead() throws Exception {
		write("inputPCword/config.properties", "strUrlWordpress=http://a:b@127.0.0.1:1", "timeSleep=5");
		String strOut = printed(() -> {
			ThreadMainPcWord.getProperties();
			return null;
		});
		assertTrue(strOut.contains("Your WP links : http://a:b@127.0.0.1:1"));
		assertTrue(strOut.contains("Time to sleep : 5"));

		write("inputPCword/config.properties", "strUrlWordpress=http://a:b@127.0.0.1:1");
		assertThrows(NumberFormatException.class, ThreadMainPcWord::getProperties);

		Files.delete(Paths.get("inputPCword/config.properties"));
		assertThrows(UncheckedIOException.class, ThreadMainPcWord::getProperties);
	}

}

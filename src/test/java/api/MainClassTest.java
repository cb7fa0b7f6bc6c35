/*
 * Starts MainClass.main once on a background thread, waits until the HTTP endpoint at
 * localhost:11111/api/print answers, and then drives it with plain HttpURLConnection requests.
 * Each test checks the HTTP status together with the status_code and status_text headers. The
 * printer.dir system property is JVM-wide, so the server sees whatever folder a test sets just
 * before its request.
 */
package api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MainClassTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@BeforeClass
	public static void startServer() throws Exception {
		// Running main on a daemon thread lets the JVM exit after the tests even if main never
		// returns.
		Thread server = new Thread(() -> {
			try {
				MainClass.main(new String[0]);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		server.setDaemon(true);
		server.start();
		// Polls up to 100 times, 100 ms apart (about 10 seconds). Any HTTP answer, even 405,
		// counts as ready, because only a failed connection throws; if the server never comes up,
		// the loop ends silently and the tests fail later.
		for (int i = 0; i < 100; i++) {
			try {
				request("GET", null);
				return;
			} catch (Exception e) {
				Thread.sleep(100);
			}
		}
	}

	static HttpURLConnection request(String method, byte[] body) throws Exception {
		HttpURLConnection c = (HttpURLConnection) new URL("http://localhost:11111/api/print").openConnection();
		c.setRequestMethod(method);
		if (body != null) {
			c.setDoOutput(true);
			c.getOutputStream().write(body);
		}
		// Forces the request to be sent and the response read, so callers can then read headers
		// straight away.
		c.getResponseCode();
		return c;
	}

	@Test
	public void getIsNotAllowedAndEmptyPostHasNoContent() throws Exception {
		HttpURLConnection get = request("GET", null);
		assertEquals(405, get.getResponseCode());
		assertEquals("405", get.getHeaderField("status_code"));
		assertEquals("METHOD_NOT_ALLOWED", get.getHeaderField("status_text"));

		HttpURLConnection post = request("POST", new byte[0]);
		assertEquals(204, post.getResponseCode());
		assertEquals("204", post.getHeaderField("status_code"));
		assertEquals("NO_CONTENT", post.getHeaderField("status_text"));
	}

	@Test
	public void postPrintsTheBodyToTheDefaultPrinter() throws Exception {
		System.setProperty("printer.dir", folder.getRoot().getPath());
		byte[] body = "hello printer".getBytes();
		assertEquals(200, request("POST", body).getResponseCode());
		File[] printed = folder.getRoot().listFiles();
		assertEquals(1, printed.length);
		assertArrayEquals(body, Files.readAllBytes(printed[0].toPath()));
	}

	@Test
	public void failedPrintAnswers500() throws Exception {
		// A folder that does not exist makes the temporary file creation fail, so printing fails.
		System.setProperty("printer.dir", new File(folder.getRoot(), "missing").getPath());
		HttpURLConnection post = request("POST", "hello printer".getBytes());
		assertEquals(500, post.getResponseCode());
		assertEquals("500", post.getHeaderField("status_code"));
		assertTrue(post.getHeaderField("status_text").startsWith("Failed to print to"));

		// With the property unset there is no default print service, which must also give 500.
		System.clearProperty("printer.dir");
		assertEquals("500", request("POST", "hello printer".getBytes()).getHeaderField("status_code"));
	}
}

/*
 * Tests the updater. One test runs the Updater main class in a child JVM against a local HTTP
 * server that returns a JSON version, then checks that the matching jar ended up at the install
 * path. The other test calls getJarToCopy directly on a folder that lacks a matching jar.
 */
package can.horizons.updater;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpServer;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class UpdaterTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void installsTheServedVersion() throws Exception {
		File updater = tmp.newFolder("game", "updater");
		File picked = new File(updater, "horizons-1.2.jar");
		Files.write(picked.toPath(), "new".getBytes());
		Files.write(new File(updater, "horizons-1.1.jar").toPath(), "old".getBytes());
		// Port 0 lets the system pick a free port, which is read back when building the URL.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] body = "{\"horizonsMD\": \"1.2\"}".getBytes();
			exchange.getResponseHeaders().add("Content-Type", "application/json");
			exchange.sendResponseHeaders(200, body.length);
			exchange.getResponseBody().write(body);
			exchange.close();
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/horizons/raw/horizonsUpdate";
			// The working directory is the updater folder, so the install path is checked under
			// its parent game folder. waitFor blocks until the child exits, before the server
			// stops.
			new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-Dhorizons.updateURL=" + url,
					"-cp", System.getProperty("java.class.path"), Updater.class.getName())
					.directory(updater).inheritIO().start().waitFor();
		} finally {
			server.stop(0);
		}
		File installed = new File(tmp.getRoot(), "game/versions/horizons/horizons.jar");
		assertArrayEquals("new".getBytes(), Files.readAllBytes(installed.toPath()));
		// The source jar no longer exists, so it was moved rather than copied.
		assertFalse(picked.exists());
	}

	@Test
	public void skipsUpdaterFilesAndFindsNothingWithoutTheVersion() throws Exception {
		tmp.newFile("updater-1.2.jar");
		tmp.newFile("horizons-1.1.jar");
		// Expects null even though updater-1.2.jar carries version 1.2.
		assertNull(Updater.getJarToCopy("1.2", tmp.getRoot()));
	}
}

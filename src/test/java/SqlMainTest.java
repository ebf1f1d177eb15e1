/*
 * Checks how SqlMain starts from the db.properties file in the working directory. A good start
 * opens the main window on a live database, and a bad driver or user setting makes the constructor
 * throw. main turns such a failure into an error dialog and exit status 255, and a missing file is
 * first written with SqlMain's defaults. Each test begins from freshly copied settings, so a test
 * may overwrite the file.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileReader;
import java.io.Reader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.sql.Connection;
import java.util.List;
import java.util.Properties;
import java.util.concurrent.TimeUnit;

import javax.swing.JFrame;
import javax.swing.JList;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class SqlMainTest {

	@BeforeEach
	void useStandIn() throws Exception {
		TestSupport.useStandIn();
	}

	@AfterEach
	void closeWindows() throws Exception {
		TestSupport.disposeWindows();
	}

	@Test
	void startOpensMainWindowAndF12ButtonListsTables() throws Exception {
		new SqlMain();
		// A second connection to the same in-memory database. The table is made after start, so it
		// can only be listed if the button reads the catalogue on each click.
		try (Connection c = TestSupport.database()) {
			c.createStatement().execute("CREATE TABLE IF NOT EXISTS STARTED (ID INT)");
		}
		JFrame main = TestSupport.mainFrame();
		JList list = TestSupport.find(main, JList.class, l -> true);

		TestSupport.onEdt(() -> TestSupport.button(main, "QUERY(F12)").doClick());

		List<Object> names = TestSupport.listed(list);
		assertTrue(names.contains("STARTED"), names.toString());
		assertTrue(names.contains("SYSOBJECTS"), names.toString());
	}

	@Test
	void failedStartThrowsAndMainExitsWith255() throws Exception {
		String settings = Files.readString(Path.of("db.properties"));

		Files.writeString(Path.of("db.properties"),
			settings.replace("org.h2.Driver", "no.such.Driver"));
		assertThrows(ClassNotFoundException.class, SqlMain::new);

		// With the driver line restored and the user line dropped, the constructor is expected to
		// fail with NullPointerException instead.
		Files.writeString(Path.of("db.properties"), settings.replace("user=sa", ""));
		assertThrows(NullPointerException.class, SqlMain::new);

		File output = new File("main.out");
		// main ends its JVM, so it runs in a child process with the same class path and
		// preferences root, reading the user-less file left by the step above.
		Process child = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java")
			.toString(), "-cp", System.getProperty("java.class.path"),
			"-Djava.util.prefs.userRoot=" + System.getProperty("java.util.prefs.userRoot"),
			"SqlMainTest").redirectErrorStream(true).redirectOutput(output).start();
		assertTrue(child.waitFor(30, TimeUnit.SECONDS));
		assertEquals(255, child.exitValue());
		assertTrue(Files.readString(output.toPath())
			.contains("dialog: java.lang.NullPointerException"));
	}

	/** Run in a child JVM by the test above: closes the error dialog of main and names it. */
	public static void main(String[] args) throws Exception {
		// The watcher is set up before main runs, so the modal error dialog gets closed and its
		// title printed for the parent to read.
		TestSupport.whenDialog(d -> {
			System.out.println("dialog: " + d.getTitle());
			d.dispose();
		});
		SqlMain.main(args);
	}

	@Test
	void firstStartWithoutSettingsWritesDefaultsAndTriesThem() throws Exception {
		Files.deleteIfExists(Path.of("db.properties"));

		// With no file, SqlMain is expected to write its defaults and then try them, failing when
		// it loads the driver class.
		assertThrows(ClassNotFoundException.class, SqlMain::new);

		Properties written = new Properties();
		try (Reader in = new FileReader("db.properties")) {
			written.load(in);
		}
		Properties defaults = new Properties();
		defaults.setProperty("user", SqlMain.user);
		defaults.setProperty("password", SqlMain.password);
		defaults.setProperty("databaseName", SqlMain.databaseName);
		defaults.setProperty("jdbc.driver", SqlMain.jdbcDriver);
		defaults.setProperty("jdbc.url", SqlMain.jdbcUrl);
		assertEquals(defaults, written);
	}
}

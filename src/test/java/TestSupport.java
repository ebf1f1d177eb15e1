import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

/**
 * Shared steps of the tests: the stand-in database in the working directory, and the windows that
 * the program opens.
 */
final class TestSupport {

	/** Copies the stand-in's settings and catalogue from stubs/ into the working directory. */
	static void useStandIn() throws IOException {
		for (String name : new String[] { "db.properties", "sqlserver.sql" }) {
			Files.copy(Path.of("../../stubs", name), Path.of(name),
				StandardCopyOption.REPLACE_EXISTING);
		}
	}

	/** A second connection to the in-memory database that the program has open. */
	static Connection database() throws SQLException {
		return DriverManager.getConnection("jdbc:h2:mem:sqlserver", "sa", "");
	}

	/** Runs action on the event thread; an unexpected modal dialog fails the test, not hangs it. */
	static void onEdt(Runnable action) throws Exception {
		FutureTask<Void> task = new FutureTask<>(action, null);
		SwingUtilities.invokeLater(task);
		task.get(10, TimeUnit.SECONDS);
	}

	static <T extends Component> T find(Container root, Class<T> type, Predicate<T> test) {
		for (Component c : root.getComponents()) {
			if (type.isInstance(c) && test.test(type.cast(c))) {
				return type.cast(c);
			}
			if (c instanceof Container) {
				T found = find((Container) c, type, test);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	static JButton button(Container root, String text) {
		return find(root, JButton.class, b -> text.equals(b.getText()));
	}

	static List<Object> listed(JList list) {
		List<Object> names = new ArrayList<>();
		for (int i = 0; i < list.getModel().getSize(); i++) {
			names.add(list.getModel().getElementAt(i));
		}
		return names;
	}

	static JFrame frame(Predicate<JFrame> test) {
		for (Window w : Window.getWindows()) {
			if (w instanceof JFrame && w.isShowing() && test.test((JFrame) w)) {
				return (JFrame) w;
			}
		}
		return null;
	}

	static JFrame frame(String title) {
		return frame(f -> title.equals(f.getTitle()));
	}

	/** The main window: the one frame that holds the split between table list and editor. */
	static JFrame mainFrame() {
		return frame(f -> find(f, JSplitPane.class, s -> true) != null);
	}

	/**
	 * Waits in another thread for the next modal dialog and hands it to action on the event
	 * thread, which then closes it.
	 */
	static CompletableFuture<JDialog> whenDialog(Consumer<JDialog> action) {
		return CompletableFuture.supplyAsync(() -> {
			try {
				while (true) {
					for (Window w : Window.getWindows()) {
						if (w instanceof JDialog && w.isShowing()) {
							onEdt(() -> action.accept((JDialog) w));
							return (JDialog) w;
						}
					}
					Thread.sleep(50);
				}
			}
			catch (Exception e) {
				throw new IllegalStateException(e);
			}
		});
	}

	static void disposeWindows() throws Exception {
		onEdt(() -> {
			for (Window w : Window.getWindows()) {
				w.dispose();
			}
		});
	}
}

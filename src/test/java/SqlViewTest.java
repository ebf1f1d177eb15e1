/*
 * Drives the SqlView windows through Swing calls on the event thread, after SqlMain has connected.
 * It covers the main window's keys and buttons, the table window opened by a double click, the
 * result window with its CSV export, and the query text kept in user preferences between views.
 * Every test uses the first list and text area of the main frame found at start, and all windows
 * are closed after each test.
 */
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.prefs.Preferences;

import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.TableModelEvent;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The jobs of the main window and its table and result windows, with SqlMain connected. */
class SqlViewTest {

	private JFrame main;

	private JList tableList;

	private JTextArea editor;

	@BeforeEach
	void start() throws Exception {
		TestSupport.useStandIn();
		new SqlMain();
		main = TestSupport.mainFrame();
		tableList = TestSupport.find(main, JList.class, l -> true);
		editor = TestSupport.find(main, JTextArea.class, a -> true);
	}

	@AfterEach
	void closeWindows() throws Exception {
		TestSupport.disposeWindows();
	}

	/**
	 * Dispatches the key press straight to the component, so its key handler runs without the
	 * component needing focus.
	 */
	private static void press(Component target, int keyCode) throws Exception {
		TestSupport.onEdt(() -> target.dispatchEvent(new KeyEvent(target, KeyEvent.KEY_PRESSED,
			System.currentTimeMillis(), 0, keyCode, KeyEvent.CHAR_UNDEFINED)));
	}

	private void runQuery(String query) throws Exception {
		// Setting the text and clicking in one event-thread task makes sure the button reads this
		// query.
		TestSupport.onEdt(() -> {
			editor.setText(query);
			TestSupport.button(main, "QUERY(F1)").doClick();
		});
	}

	/** The text that the table's renderer shows in a cell. */
	private static String shown(JTable table, int row, int col) throws Exception {
		// A one-element array carries the rendered text out of the lambda that runs on the event
		// thread.
		String[] text = new String[1];
		TestSupport.onEdt(() -> text[0] =
			((JLabel) table.prepareRenderer(table.getCellRenderer(row, col), row, col)).getText());
		return text[0];
	}

	@Test
	void f12KeyListsTablesAndF11EmptiesTheList() throws Exception {
		press(editor, KeyEvent.VK_F12);
		assertTrue(TestSupport.listed(tableList).contains("SYSOBJECTS"));

		// F11 is sent to the list itself, and the test expects its model to be emptied.
		press(tableList, KeyEvent.VK_F11);
		assertEquals(0, tableList.getModel().getSize());
	}

	@Test
	void doubleClickOpensTableWithAllRowsAndFixedWidthsPastFiveColumns() throws Exception {
		try (Connection c = TestSupport.database()) {
			c.createStatement().execute("DROP TABLE IF EXISTS WIDE");
			c.createStatement().execute(
				"CREATE TABLE WIDE (A INT, B VARCHAR(9), C INT, D INT, E INT, F INT)");
			PreparedStatement insert = c.prepareStatement("INSERT INTO WIDE (A, B) VALUES (?, ?)");
			for (int i = 1; i <= 2; i++) {
				insert.setInt(1, i);
				insert.setString(2, "b" + i);
				insert.executeUpdate();
			}
		}
		press(editor, KeyEvent.VK_F12);

		TestSupport.onEdt(() -> {
			tableList.setSelectedValue("WIDE", false);
			// A MOUSE_CLICKED event with click count 2 at (5,5) acts as a double click on the
			// selected name.
			tableList.dispatchEvent(new MouseEvent(tableList, MouseEvent.MOUSE_CLICKED,
				System.currentTimeMillis(), 0, 5, 5, 2, false));
		});

		JTable table = TestSupport.find(TestSupport.frame(" WIDE"), JTable.class, t -> true);
		assertEquals(6, table.getColumnCount());
		assertEquals("F", table.getColumnName(5));
		assertEquals(2, table.getRowCount());
		assertEquals("b2", shown(table, 1, 1));
		// Column C was never set, so its null is expected to render as an empty string.
		assertEquals("", shown(table, 1, 2));
		// With six columns, more than five, auto-resize is expected off, with every column 100
		// wide.
		assertEquals(JTable.AUTO_RESIZE_OFF, table.getAutoResizeMode());
		for (int j = 0; j < 6; j++) {
			assertEquals(100, table.getColumnModel().getColumn(j).getPreferredWidth());
		}

		List<TableModelEvent> updates = new ArrayList<>();
		TestSupport.onEdt(() -> {
			table.getModel().addTableModelListener(updates::add);
			assertTrue(table.editCellAt(0, 1));
			((JTextField) table.getEditorComponent()).setText("edited");
			table.getCellEditor().stopCellEditing();
		});
		assertEquals("edited", table.getValueAt(0, 1));
		// The single committed edit should fire exactly one model event.
		assertEquals(1, updates.size());
	}

	@Test
	void f1ButtonRunsQueryInResultWindow() throws Exception {
		runQuery("SELECT 1 AS ONE, 'x' AS TWO;");

		JTable result = TestSupport.find(TestSupport.frame(" result"), JTable.class, t -> true);
		assertEquals("ONE", result.getColumnName(0));
		assertEquals("TWO", result.getColumnName(1));
		assertEquals(1, result.getRowCount());
		assertEquals("x", shown(result, 0, 1));
	}

	@Test
	void f1KeyOnRejectedQueryShowsDriverMessageAndKeepsMainWindow() throws Exception {
		String[] titleAndMessage = new String[2];
		// The watcher must start before the key press. The modal dialog blocks press's
		// event-thread task until the watcher closes it from within the dialog's own event loop.
		var dialog = TestSupport.whenDialog(d -> {
			titleAndMessage[0] = d.getTitle();
			titleAndMessage[1] =
				(String) TestSupport.find(d, JOptionPane.class, p -> true).getMessage();
			d.dispose();
		});
		TestSupport.onEdt(() -> editor.setText(""));
		press(editor, KeyEvent.VK_F1);

		dialog.get(10, TimeUnit.SECONDS);
		// The H2 driver rejects the empty query. The dialog is expected to carry the exception
		// class name as its title and a message naming executeQuery.
		assertTrue(titleAndMessage[0].startsWith("org.h2.jdbc.JdbcSQL"), titleAndMessage[0]);
		assertTrue(titleAndMessage[1].contains("executeQuery"), titleAndMessage[1]);
		assertTrue(main.isShowing());
	}

	@Test
	void clearButtonAndF2KeyEmptyTheEditor() throws Exception {
		TestSupport.onEdt(() -> {
			editor.setText("SELECT 1");
			TestSupport.button(main, "CLEAR(F2)").doClick();
		});
		assertEquals("", editor.getText());

		TestSupport.onEdt(() -> editor.setText("SELECT 1"));
		press(editor, KeyEvent.VK_F2);
		assertEquals("", editor.getText());
	}

	@Test
	void csvButtonSavesHeaderAndRowsInChosenFile() throws Exception {
		// The header D,E and the value a,"b" need quoting: each is wrapped in quotes with inner
		// quotes doubled, giving "a,""b""". The NULL becomes an empty field.
		runQuery("SELECT 1 AS A, NULL AS B, 'x' AS C, 'a,\"b\"' AS \"D,E\"");
		JFrame result = TestSupport.frame(" result");
		// An absolute path gives a non-null parent, the working directory, where the chooser is
		// expected to open.
		File target = new File("out.csv").getAbsoluteFile();
		Files.deleteIfExists(target.toPath());
		File[] startedIn = new File[1];

		var saved = TestSupport.whenDialog(d -> {
			JFileChooser chooser = TestSupport.find(d, JFileChooser.class, c -> true);
			startedIn[0] = chooser.getCurrentDirectory();
			chooser.setSelectedFile(target);
			chooser.approveSelection();
		});
		// onEdt returns only after the click handler has finished, modal chooser included, so the
		// file is written before it is read.
		TestSupport.onEdt(() -> TestSupport.button(result, "CSV出力").doClick());
		saved.get(10, TimeUnit.SECONDS);

		assertEquals(target.getParentFile(), startedIn[0]);
		assertEquals(List.of("A,B,C,\"D,E\"", "1,,x,\"a,\"\"b\"\"\""),
			Files.readAllLines(target.toPath()));
	}

	@Test
	void storedQueryTextStartsTheNextView() throws Exception {
		// nanoTime makes the text unique, so a value left in the preferences by an earlier run
		// cannot pass the test.
		String query = "SELECT " + System.nanoTime();
		TestSupport.disposeWindows();
		SqlView view = new SqlView();
		JTextArea first = TestSupport.find(TestSupport.mainFrame(), JTextArea.class, a -> true);
		TestSupport.onEdt(() -> first.setText(query));
		// What the main window's closing handler calls before the program exits.
		view.storeQueryToken();
		TestSupport.disposeWindows();

		// The new view is expected to fill its editor from the QUERY key of this package's user
		// preferences node.
		new SqlView();

		assertEquals(query, Preferences.userNodeForPackage(SqlView.class).get("QUERY", null));
		assertEquals(query,
			TestSupport.find(TestSupport.mainFrame(), JTextArea.class, a -> true).getText());
	}
}

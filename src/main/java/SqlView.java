/*
 * Builds the main window and the result windows of a small SQL client on top of SqlMain's static
 * queries. The left side lists names from SYSOBJECTS, loaded by its button or F12, and a
 * double-click opens that table's rows in a new window. The right side holds query text that F1 or
 * its button runs, with the result shown in a new window. Each result window offers CSV export
 * through OpenFileChooserListener. One ExecuteKeyListener is shared by the frame, list, buttons
 * and text area. When the Java specification version is at least 1.4, the query text is kept in
 * user Preferences between runs. handleException shows errors in a dialog.
 */
import com.sun.java.swing.plaf.windows.WindowsLookAndFeel;

import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.util.Iterator;
import java.util.Vector;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.table.TableColumnModel;

class SqlView {

	private static final String TITLE = " SQL*PLUS for SQLServer2000 v0.14";

	private static final String CLEAR = "CLEAR";

	private static final String QUERY = "QUERY";

	private static final String TABLE_LIST = "テーブル一覧";

	private static final String QUERY_TOKEN = "QUERY文字列";

	private static final String SQL_GIF = "sql.gif";

	private static final String TABLE_GIF = "table.gif";

	private static final String EMPTY = "";

	private static final String HALF_SPACE = " ";

	private static final String RESULT = " result";

	private static final String CSV_OUTPUT = "CSV出力";

	private static final String COMMA = ",";

	private static final String QUOTE = "\"";

	private static final String PERIOD = ".";

	private static final String JAVA_SPEC_VER = "java.specification.version";

	/**
	 * Shown instead of the exception message for a NullPointerException, which is what the queries
	 * raise while no connection exists.
	 */
	private static final String OPEN_CONNECTION =
		"データベースへ接続できませんでした。\n設定を確認してください。";

	private static final String F1 = "(F1)";

	private static final String F2 = "(F2)";

	private static final String F12 = "(F12)";

	/**
	 * バージョン(Registry操作)
	 */
	private double version;

	/**
	 * Static so that the static handleException can use it as the dialog parent; it is null until
	 * the constructor sets it.
	 */
	private static JFrame mainFrame;

	JList tableList;

	private JTextArea queryArea;

	/**
	 * Reused for each result window and holds only the latest one's column model.
	 */
	private TableColumnModel tcm;

	private Image sqlIcon;

	private Image tableIcon;

	SqlView() {

		try {
			// 指定したLookAndFeelの読み込みに失敗した場合は、
			// デフォルトのLookAndFeelで動作させる
			UIManager.setLookAndFeel(new WindowsLookAndFeel());
		}
		catch (Exception e) {
			// After a failure the current look and feel stays in use.
			handleException(e);
		}

		try {
			// A value such as 1.8 parses to 1.8 and one such as 11 to 11.0; both pass the 1.4
			// check.
			version = Double.parseDouble(System.getProperties()
				.getProperty(JAVA_SPEC_VER));
		}
		catch (Exception e) {
			// javaのバージョンを取得できなければ、PreferenceAPI使用を封じる。
			version = 0.0;
		}

		// アイコン用 画像 設定ここから ***************************************

		Toolkit toolKit = Toolkit.getDefaultToolkit();

		// The icons are resolved relative to this class's package on the class path.
		sqlIcon = toolKit.createImage(getClass().getResource(SQL_GIF));

		tableIcon = toolKit.createImage(getClass().getResource(TABLE_GIF));

		// 画像 設定ここまで **************************************************

		// UIの動作設定ここから ***********************************************

		ExecuteKeyListener executeKeyListener = new ExecuteKeyListener();

		mainFrame = new JFrame(TITLE);

		mainFrame.addWindowListener(new WindowAdapter() {
			public void windowClosing(WindowEvent e) {
				// The query text is saved before exit, so closing the window keeps it for the next
				// start.
				storeQueryToken();
				System.exit(0);
			}
		});

		mainFrame.setIconImage(sqlIcon);
		// The same listener is added to every focusable part, so the function keys work wherever
		// the focus is.
		mainFrame.addKeyListener(executeKeyListener);

		tableList = new JList();
		tableList.addKeyListener(executeKeyListener);

		tableList.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				// Only a double click opens the table; a single click just selects it.
				if (e.getClickCount() == 2) {
					try {
						dispData((String) tableList.getSelectedValue());
					}
					catch (Exception ex) {
						handleException(ex);
					}
				}
			}
		});

		JButton JButton_QUERY_tableselect = new JButton(QUERY + F12);

		JButton_QUERY_tableselect.addKeyListener(executeKeyListener);

		JButton_QUERY_tableselect.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try {
					dispTableList();
				}
				catch (Exception ex) {
					ex.printStackTrace();
					handleException(ex);
				}
			}
		});

		JScrollPane scrollPane_QUERY = new JScrollPane(tableList);

		JLabel tableLabel = new JLabel(TABLE_LIST);

		JPanel panel1_QUERY = new JPanel();

		panel1_QUERY.setLayout(new GridLayout(1, 1));

		panel1_QUERY.add(tableLabel);

		JPanel panel_QUERY = new JPanel();

		// With shares of 5, 90 and 5 on Y_AXIS, a panel 460 pixels high gets a 23-pixel label
		// strip, a 414-pixel list and a 23-pixel button.
		panel_QUERY.setLayout(new RatioLayout(RatioLayout.Y_AXIS));

		panel_QUERY.add(panel1_QUERY, new Integer(5));
		panel_QUERY.add(scrollPane_QUERY, new Integer(90));
		panel_QUERY.add(JButton_QUERY_tableselect, new Integer(5));

		// Starts with the query saved at the last close, or empty.
		queryArea = new JTextArea(loadQueryToken());

		queryArea.addKeyListener(executeKeyListener);

		JButton JButton_CLEAR = new JButton(CLEAR + F2);

		JButton_CLEAR.addKeyListener(executeKeyListener);

		JButton_CLEAR.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				queryClear();
			}
		});

		JButton JButton_QUERY_query = new JButton(QUERY + F1);

		JButton_QUERY_query.addKeyListener(executeKeyListener);

		JButton_QUERY_query.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				select();
			}
		});

		JScrollPane scrollPane_SQL = new JScrollPane(queryArea);

		JLabel queryLabel = new JLabel(QUERY_TOKEN);

		JPanel panel1_SQL = new JPanel();

		panel1_SQL.setLayout(new GridLayout(1, 2));

		panel1_SQL.add(queryLabel);
		panel1_SQL.add(JButton_CLEAR);

		JPanel panel_SQL = new JPanel();

		panel_SQL.setLayout(new RatioLayout(RatioLayout.Y_AXIS));

		panel_SQL.add(panel1_SQL, new Integer(5));
		panel_SQL.add(scrollPane_SQL, new Integer(90));
		panel_SQL.add(JButton_QUERY_query, new Integer(5));

		// The left side holds the table list panel and the right side the query panel.
		JSplitPane splitPane = new JSplitPane(JSplitPane.HORIZONTAL_SPLIT);

		splitPane.add(panel_QUERY);
		splitPane.add(panel_SQL);

		mainFrame.getContentPane().add(splitPane);

		mainFrame.setSize(500, 500);
		mainFrame.setVisible(true);

		// Focus is requested after the frame is visible, so typing goes to the query text.
		queryArea.requestFocus();

		// UIの動作設定ここまで ***********************************************

	}

	// ListClear ========================================================= */

	private void listClear() {
		tableList.setListData(new Vector());
	}

	// QueryClear ====================================================== */

	private void queryClear() {
		queryArea.setText(EMPTY);
	}

	// dispTableList ===================================================== */

	private void dispTableList() {
		try {
			tableList.setListData(SqlMain.getTableList());
		}
		catch (Exception e) {
			handleException(e);
		}
	}

	// dispData ============================================================= */

	/*
	 * 該当データをテーブル形式で表示
	 */

	final void dispData(String tableName) throws Exception {

		// Two separate queries run, one for the column names and one for the rows.
		Vector columnName = SqlMain.getColumnName(tableName);
		Vector data = SqlMain.getData(tableName);

		// ==========================================
		// Frameの動作設定
		// ==========================================

		JFrame dataFrame = new JFrame();

		dataFrame.setTitle(HALF_SPACE + tableName);

		dataFrame.setIconImage(tableIcon);

		// ==========================================
		// Tableの動作設定
		// ==========================================

		JTable table =
			new JTable(new SqlViewTableModel(columnName, data));

		// カラム数が5を超えるならセル幅指定&水平スクロールバー表示
		if (table.getColumnCount() > 5) {
			// With auto-resize off each column keeps 100 pixels, so a wide table scrolls
			// horizontally.
			table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
			tcm = table.getColumnModel();
			for (int j = 0; j < table.getColumnCount(); j++) {
				tcm.getColumn(j).setPreferredWidth(100);
			}
		}

		JScrollPane scrollPane_TABLEDATA = new JScrollPane(table);

		// The export listener gets the same vectors as the table model, so cells edited in the
		// table are what the CSV contains.
		JButton JButton_OUTCSV = new JButton(CSV_OUTPUT);

		// CSV出力
		JButton_OUTCSV.addActionListener(new OpenFileChooserListener(dataFrame,
			columnName, data));

		JPanel panel_TABLEDATA = new JPanel();

		panel_TABLEDATA.setLayout(new RatioLayout(RatioLayout.Y_AXIS));

		panel_TABLEDATA.add(JButton_OUTCSV, new Integer(5));
		panel_TABLEDATA.add(scrollPane_TABLEDATA, new Integer(95));

		dataFrame.getContentPane().add(panel_TABLEDATA);

		dataFrame.setSize(500, 500);
		dataFrame.setVisible(true);

	}

	// select(query) ======================================================= */

	/**
	 * クエリの結果をテーブル形式で表示
	 */

	private void select(String query) {

		ResultSet rs = null;

		try {
			rs = SqlMain.getResult(query);
			ResultSetMetaData rsmd = rs.getMetaData();
			int colCount = rsmd.getColumnCount();
			Vector columnNames = new Vector();
			Vector data = new Vector();

			for (int k = 1; k < colCount + 1; k++) {
				columnNames.add(rsmd.getColumnName(k));
			}

			while (rs.next()) {
				Vector d = new Vector();
				for (int j = 1; j < colCount + 1; j++) {
					d.add(rs.getObject(j));
				}
				data.add(d);
			}

			// ==========================================
			// 結果を新規Frameに表示
			// ==========================================

			JFrame resultFrame = new JFrame();
			resultFrame.setTitle(RESULT);
			resultFrame.setIconImage(tableIcon);
			JTable result = new JTable(new SqlViewTableModel(columnNames, data));

			// カラム数が5を超えるならセル幅指定&水平スクロールバー表示
			if (result.getColumnCount() > 5) {
				tcm = result.getColumnModel();
				result.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
				for (int i = 0; i < result.getColumnCount(); i++) {
					tcm.getColumn(i).setPreferredWidth(100);
				}
			}

			// ==========================================
			// CSV出力
			// ==========================================

			JButton JButton_OUTCSV = new JButton(CSV_OUTPUT);

			JButton_OUTCSV.addActionListener(new OpenFileChooserListener(
				resultFrame, columnNames, data));

			JPanel panel_TABLEDATA = new JPanel();
			panel_TABLEDATA.setLayout(new RatioLayout(RatioLayout.Y_AXIS));

			panel_TABLEDATA.add(JButton_OUTCSV, new Integer(5));
			panel_TABLEDATA.add(new JScrollPane(result), new Integer(95));

			resultFrame.getContentPane().add(panel_TABLEDATA);

			resultFrame.setSize(500, 500);
			resultFrame.setVisible(true);
		}
		catch (Exception e) {
			handleException(e);
		}
		finally {
			// The result set is closed whether building the window worked or not.
			if (rs != null) {
				try {
					rs.close();
				}
				catch (Exception e) {
					handleException(e);
				}
			}
		}

	}

	// Select() ============================================================ */

	private void select() {
		String query = queryArea.getText();
		// 終端にセミコロンがついてる場合、これを取る。
		if (query.endsWith(";")) {
			// Only one trailing semicolon is removed: "SELECT 1;;" becomes "SELECT 1;", and
			// "SELECT 1; " with a trailing space passes unchanged.
			query = query.substring(0, query.length() - 1);
		}
		select(query);
	}

	/*
	 * 例外を出力し、メッセージダイアログを表示。
	 */
	static void handleException(Exception e) {
		e.printStackTrace();
		String errorMessage = null;
		if (e instanceof NullPointerException) {
			errorMessage = OPEN_CONNECTION;
		}
		else {
			errorMessage = e.getMessage();
		}
		// The dialog title is the exception's class name.
		JOptionPane.showMessageDialog(mainFrame, errorMessage, e.getClass()
			.getName(), JOptionPane.ERROR_MESSAGE);
	}

	// プログラム終了時に呼び出す
	final void storeQueryToken() {
		// Below version 1.4, or with an unknown version, nothing is stored.
		if (version >= 1.4) {
			try {
				// クエリトークンをPreferenceに記録。
				Preferences p = Preferences.userNodeForPackage(getClass());
				// The value goes to the user's own tree, which needs no admin rights. A failure
				// there is shown, but shutdown still continues.
				p.put(QUERY, queryArea.getText());
				p.flush();
			}
			catch (Exception e) {
				handleException(e);
			}
		}
	}

	// ロードする
	private String loadQueryToken() {
		// Returns empty when nothing is stored under QUERY.
		if (version >= 1.4) {
			return Preferences.userNodeForPackage(getClass())
				.get(QUERY, EMPTY);
		}
		return EMPTY;
	}

	/**
	 * キー共通動作(QUERY(F1), CLEAR(F2), F11, F12)
	 * 
	 */
	class ExecuteKeyListener implements KeyListener {

		/**
		 * Acts on key press; released and typed events are ignored.
		 */
		public void keyPressed(KeyEvent ke) {
			if (KeyEvent.VK_F1 == ke.getKeyCode()) {
				select();
			}
			else if (KeyEvent.VK_F2 == ke.getKeyCode()) {
				queryClear();
			}
			else if (KeyEvent.VK_F11 == ke.getKeyCode()) {
				listClear();
			}
			else if (KeyEvent.VK_F12 == ke.getKeyCode()) {
				dispTableList();
			}
		}

		public void keyReleased(KeyEvent event) {
			return;
		}

		public void keyTyped(KeyEvent event) {
			return;
		}

	}

	/**
	 * CSV出力動作適用クラス
	 * 
	 */
	class OpenFileChooserListener implements ActionListener {

		public OpenFileChooserListener(JFrame component, Vector columnNames,
			Vector data) {
			this.frame = component;
			this.columnNames = columnNames;
			this.data = data;
		}

		public void actionPerformed(ActionEvent e) {
			// The chooser opens in the working directory, and only an approved choice writes a
			// file.
			JFileChooser chooser = new JFileChooser(PERIOD);
			int result = chooser.showSaveDialog(frame);
			if (result == JFileChooser.APPROVE_OPTION) {
				File file = chooser.getSelectedFile();
				if (file != null) {
					PrintWriter writer = null;
					try {
						writer = new PrintWriter(new FileWriter(file));
						save(writer);
						// PrintWriter keeps write errors to itself until asked.
						if (writer.checkError()) {
							throw new IOException(file.getPath());
						}
					}
					catch (IOException ioe) {
						// actionPerformed cannot declare IOException, so a failure leaves as an
						// unchecked RuntimeException with the same message.
						throw new RuntimeException(ioe.getMessage());
					}
					finally {
						try {
							// Writer stays null when the file could not be opened.
							if (writer != null) {
								writer.close();
							}
						}
						catch (Exception ioe) {
							throw new RuntimeException(ioe.getMessage());
						}
					}
				}
			}
		}

		/**
		 * Writes a header line, then one line per row. Values are joined with commas as given by
		 * toString, quoted where needed.
		 */
		private void save(PrintWriter writer) {

			StringBuffer buff = new StringBuffer();
			int length = columnNames.size();
			// Commas go only between fields, never after the last one.
			for (int j = 0; j < length; j++) {
				buff.append(quote(columnNames.get(j)));
				if (j < length - 1) {
					buff.append(COMMA);
				}
			}

			writer.println(buff);

			for (Iterator row = data.iterator(); row.hasNext();) {
				Vector d = (Vector) row.next();
				buff = new StringBuffer();
				for (Iterator col = d.iterator(); col.hasNext();) {
					Object obj = col.next();
					// A null value becomes an empty field, with no quotes.
					if (obj == null) {
						buff.append(EMPTY);
					}
					else {
						buff.append(quote(obj));
					}
					if (col.hasNext()) {
						buff.append(COMMA);
					}
				}
				writer.println(buff);
			}

		}

		/**
		 * A value holding a comma, a double quote or a line break goes in double quotes, with its
		 * own double quotes doubled.
		 */
		private String quote(Object value) {
			String text = value.toString();
			if (text.indexOf(COMMA) < 0 && text.indexOf(QUOTE) < 0 && text.indexOf('\n') < 0
				&& text.indexOf('\r') < 0) {
				return text;
			}
			// Example: a,"b" is written as "a,""b""".
			return QUOTE + text.replace(QUOTE, QUOTE + QUOTE) + QUOTE;
		}

		/**
		 * These are the same vectors that the table model holds.
		 */
		private Vector columnNames;

		private Vector data;

		private JFrame frame;

	} // class OpenFileChooserListener END

	// /////////////////////////////////////////////////////////////////////

} // class SqlView END

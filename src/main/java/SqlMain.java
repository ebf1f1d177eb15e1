/*
 * Opens one database connection at start-up and offers static queries over it to the window class.
 * The constructor builds the window, then setDriverProperty reads db.properties from the working
 * directory and passes the user, password, driver and optional databaseName to connect. When the
 * file is missing, reconnect first writes the default values into a new db.properties and then
 * connects with them. The connection, statement, result set and table list are static fields
 * shared by getTableList, getColumnName, getData and getResult, so any of these called while no
 * connection exists throws NullPointerException. main shows any start-up failure in a dialog and
 * exits.
 */
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.Statement;
import java.util.Properties;
import java.util.Vector;

/**
 * 
 * SQL Main
 * 
 * <p>
 * SQLServer2000のユーザ、パスワード、サーバ、ドライバを文字列で設定し、接続します。
 * <br>
 * 
 */

class SqlMain {

  // プロパティ・キー。
  // ======================================================================

  private static final String DB_PROPERTIES = "db.properties";

  /**
   * Keys read from and written to db.properties; SERVER holds the key databaseName.
   */
  private static final String USER = "user";

  private static final String PASSWORD = "password";

  private static final String SERVER = "databaseName";

  private static final String JDBC_DRIVER = "jdbc.driver";

  private static final String JDBC_URL = "jdbc.url";

  // プロパティ・値(デフォルト)。
  // ======================================================================

  protected static String user = USER;

  /**
   * Defaults are used only when db.properties is missing; the user and password default to the key
   * names themselves.
   */
  protected static String password = PASSWORD;

  protected static String databaseName = SERVER;

  /**
   * The default driver class and URL are written into the new file on first run.
   */
  protected static String jdbcDriver = "com.microsoft.jdbc.sqlserver.SQLServerDriver";

  protected static String jdbcUrl = "jdbc:microsoft:sqlserver://192.168.0.1:1433";

  // プロパティ。
  // ======================================================================

  private static Connection con = null;

  /**
   * stm, rs and rsmd are overwritten by each query method.
   */
  private static Statement stm = null;

  private static ResultSet rs = null;

  private static ResultSetMetaData rsmd = null;

  /**
   * Holds the loaded file contents; connect always takes the driver class and the URL from here.
   */
  private Properties props;

  private Properties sqlProps = new Properties();

  private PrintWriter writer = null;

  /**
   * A single shared Vector that every getTableList call clears, refills and returns as the same
   * object.
   */
  private static Vector tableList = new Vector();

  // //////////////////////////////////////////////////////////////////////
  // コンストラクタ
  // ////////////////////////////////////////////////////////////////////*/

  SqlMain() throws Exception {
    // The window is built before connecting, so a connection failure is reported with the window
    // already present.
    new SqlView();
    this.props = new Properties();
    setDriverProperty();
  }

  // //////////////////////////////////////////////////////////////////////
  // DBプロパティ設定
  // Driverプロパティ設定
  // =====================================================================*/

  /**
   * 
	 * DBプロパティ設定<br>
   * Driverプロパティ設定
   * 
   */

  private void setDriverProperty() throws Exception {

    try {
      // The relative path resolves against the working directory.
      FileInputStream in = new FileInputStream(DB_PROPERTIES);
      this.props.load(in);
      in.close();

      Properties driverProps = new Properties();

      // DBプロパティファイルからユーザー、パスワード、サーバを取得
      driverProps.setProperty(USER, props.getProperty(USER));
      // Properties.setProperty throws NullPointerException for a null value. A missing user,
      // password or jdbc.driver key therefore ends start-up, and handleException shows this as the
      // connection message.
      driverProps.setProperty(PASSWORD, props.getProperty(PASSWORD));
      driverProps.setProperty(JDBC_DRIVER, props.getProperty(JDBC_DRIVER));

      String srvProp = props.getProperty(SERVER);

      // databaseName is optional; only a non-empty value is passed to the driver.
      if (srvProp != null) {
        if (srvProp.length() > 0) {
          driverProps.setProperty(SERVER, srvProp);
        }
      }

      // jdbc.url must be in the file as well, because connect reads it from props and not from
      // driverProps.
      connect(driverProps);

    } catch (FileNotFoundException fne) {
      // Only a missing file leads to the defaults; other load or connect errors propagate to main.
      reconnect(user, password, databaseName, jdbcDriver, jdbcUrl);
    }

  }

  // FileNotFound発生時に、HDDに設定を記録して、再接続します。
  // ======================================================================

  private void reconnect(String qUser, String qPassword, String qServer, String driver, String url)
    throws Exception {

    // Creates or overwrites db.properties in the working directory.
    writer = new PrintWriter(new FileWriter(DB_PROPERTIES));
    Properties prop = new Properties();
    prop.setProperty(USER, qUser);
    prop.setProperty(PASSWORD, qPassword);
    prop.setProperty(SERVER, qServer);
    prop.setProperty(JDBC_DRIVER, driver);
    prop.setProperty(JDBC_URL, url);
    prop.store(writer, null);
    writer.flush();
    writer.close();
    // connect reads the driver and the URL from this.props, which the missing file left empty.
    this.props = prop;
    connect(prop);

  }

  // //////////////////////////////////////////////////////////////////////
  //
  // Connection
  // ////////////////////////////////////////////////////////////////////*/

  private void connect(Properties prop) throws Exception {

    // Loading the driver class by name lets it register with DriverManager before getConnection is
    // called.
    Class.forName(this.props.getProperty(JDBC_DRIVER));

    // The given properties carry the user, password and databaseName to the driver.
    con =
        DriverManager.getConnection(this.props.getProperty(JDBC_URL), prop);

  }

  // //////////////////////////////////////////////////////////////////////
  //
  // getTableList
  // ////////////////////////////////////////////////////////////////////*/

  protected static Vector getTableList() throws Exception {

    // ==========================================
    // 生成されたテーブル一覧情報
    // ==========================================

    tableList.clear();

    // The statement and result set are kept in static fields, replaced on every call and closed
    // once read.
    stm = con.createStatement();

    // Each row's first column is one name from SYSOBJECTS.
    rs = stm.executeQuery("SELECT NAME FROM SYSOBJECTS");

    while (rs.next()) {
      String name = rs.getString(1);
      tableList.add(name);
    }
    stm.close();

    return tableList;
  }

  // //////////////////////////////////////////////////////////////////////
  //
  // getColumnName
  // ////////////////////////////////////////////////////////////////////*/

  protected static Vector getColumnName(String tableName) throws Exception {

    // ==========================================
    // カラム行
    // ==========================================

    Vector columnName = new Vector();

    stm = con.createStatement();

    // The query runs only so its column names can be read from the metadata.
    rs = stm.executeQuery("SELECT * FROM " + tableName);
    rsmd = rs.getMetaData();

    // JDBC columns count from 1, so j runs from 1 to the column count inclusive.
    for (int j = 1; j < rsmd.getColumnCount() + 1; j++) {
      columnName.add(rsmd.getColumnName(j));
    }
    stm.close();

    return columnName;

  }

  // //////////////////////////////////////////////////////////////////////
  //
  // getData
  // ////////////////////////////////////////////////////////////////////*/

  protected static Vector getData(String tableName) throws Exception {

    // ==========================================
    // データ
    // ==========================================

    Vector data = new Vector();

    stm = con.createStatement();

    rs = stm.executeQuery("SELECT * FROM " + tableName);
    rsmd = rs.getMetaData();

    int colCount = rsmd.getColumnCount();

    // Each row becomes a Vector of column values in order; an SQL NULL arrives as a null element.
    while (rs.next()) {
      Vector colData = new Vector();
      for (int j = 1; j < colCount + 1; j++) {
        colData.add(rs.getObject(j));
      }
      data.add(colData);
    }
    stm.close();

    return data;
  }

  // //////////////////////////////////////////////////////////////////////
  // getResult
  // ////////////////////////////////////////////////////////////////////*/

  protected static ResultSet getResult(String query) throws Exception {
    // The returned result set is read and closed by the caller.
    Statement statement = con.createStatement();
    return statement.executeQuery(query);
  }

  // //////////////////////////////////////////////////////////////////////
  // main
  // ////////////////////////////////////////////////////////////////////*/

  public static void main(String args[]) throws Exception {
    try {
      new SqlMain();
    } catch (Exception ne) {
    	// 例外でハンドル
    	SqlView.handleException(ne);
      // Status 255 marks a failed start-up.
      System.exit(255);
    }
  }

  // //////////////////////////////////////////////////////////////////////
} // class SqlMain END

/*
 * Serves the column names and row vectors built by SqlView to a JTable, reading row i, column j as
 * the j-th element of the i-th row Vector. Every cell is editable, and setValueAt changes the
 * shared row vector in place.
 */
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

class SqlViewTableModel extends AbstractTableModel {

	Vector columnNames;
	Vector data;

	SqlViewTableModel() {
		columnNames = new Vector();
		data = new Vector();
	}

	SqlViewTableModel(Vector columnNames, Vector data) {
		this.columnNames = columnNames;
		this.data = data;
	}

	public int getColumnCount() {
		return columnNames.size();
	}

	public int getRowCount() {
		return data.size();
	}

	public String getColumnName(int col) {
		return (String) columnNames.elementAt(col);
	}

	public Object getValueAt(int row, int col) {
		return ((Vector) data.elementAt(row)).elementAt(col);
	}

	/**
	 * Returns the class of the column's name, which is String for the names SqlView supplies.
	 */
	public Class getColumnClass(int c) {
		return columnNames.elementAt(c).getClass();
	}

	public boolean isCellEditable(int row, int col) {
		return true;
	}

	/**
	 * Removing and then reinserting at col keeps the row length unchanged.
	 */
	public void setValueAt(Object value, int row, int col) {
		((Vector) data.elementAt(row)).removeElementAt(col);
		((Vector) data.elementAt(row)).add(col, value);
		fireTableCellUpdated(row, col);
	}

}

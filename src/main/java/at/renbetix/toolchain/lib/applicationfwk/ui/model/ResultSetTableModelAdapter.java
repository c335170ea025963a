package at.renbetix.toolchain.lib.applicationfwk.ui.model;

import java.sql.ResultSet;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.util.Vector;

import javax.swing.table.AbstractTableModel;

/**
 * Table model that reads the data of a database result set and
 * buffers it internally.
 */
public class ResultSetTableModelAdapter extends AbstractTableModel {
   /**
    * ResultSet holding the data.
    */
   protected ResultSet mResultSet = null;

   /**
    * Buffers the data to enable random access.
    */
   protected Vector<Object[]> mData = null;

   /**
    * Column names.
    */
   protected Vector<String> mColumnNames = null;
   
   /**
    * Creates an empty result set adapter.
    */
   public ResultSetTableModelAdapter() { }
   
   /**
    * Creates the {@link ResultSetTableModelAdapter} initialised with 
    * given result set.
    */
   public ResultSetTableModelAdapter(ResultSet pResultSet) throws SQLException {
      // A null result set is rejected with an unchecked exception, not an SQLException.
      if (pResultSet == null)
         throw new RuntimeException("Result set cannot be NULL.");
      
      // Reads and closes the whole result set during construction.
      setResultSet(pResultSet);
   }
   
   /**
    * Sets the result set and fills the {@link #mData} vector for internal storage.
    * 
    * @param pResultSet
    *           java.sql.ResultSet object.
    */
   public void setResultSet(ResultSet pResultSet) throws SQLException {
      // The reference is kept after the result set is closed below, so getResultSet() returns a
      // closed result set.
      mResultSet = pResultSet;

      // Read data from result set and store it internally
      mData = new Vector<Object[]>();
      ResultSetMetaData vMetaData = mResultSet.getMetaData();
      
      mColumnNames = new Vector<String>();
      // JDBC column indices are 1-based, hence idx+1. Labels are used for the headers, so SQL
      // aliases show as column names.
      for (int idx = 0; idx < vMetaData.getColumnCount(); idx++)
         mColumnNames.add(vMetaData.getColumnLabel(idx+1));
      
      while (mResultSet.next()) {
         Object[] vCurrentRow = new Object[vMetaData.getColumnCount()];
         for (int idx = 0; idx < vMetaData.getColumnCount(); idx++)
            vCurrentRow[idx] = mResultSet.getObject(idx+1);
         mData.add(vCurrentRow);
      }

      // now the result set isn't needed anymore and can be closed.
      mResultSet.close();
      
      // finally all table components have to be updated.
      fireTableStructureChanged();
      // The structure event comes first so that views rebuild their columns before they repaint
      // the data.
      fireTableDataChanged();
   }
   
   /**
    * Returns the result set.
    * 
    * @return ResultSet
    */
   public ResultSet getResultSet() {
      return mResultSet;
   }

   /* 
    * (non-Javadoc)
    * 
    * @see javax.swing.table.TableModel#getRowCount()
    */
   public int getRowCount() {
      // Reports 0 rows while no result set has been set through the default constructor.
      return (mData == null ? 0 : mData.size());
   }

   /* 
    * (non-Javadoc)
    * 
    * @see javax.swing.table.TableModel#getColumnCount()
    */
   public int getColumnCount() {
      return (mColumnNames == null ? 0 : mColumnNames.size());
   }

   /* 
    * (non-Javadoc)
    * 
    * @see javax.swing.table.TableModel#getColumnName(int)
    */
   public String getColumnName(int pColumnIndex) {
      if (mColumnNames == null)
         return null;
      return mColumnNames.get(pColumnIndex);
   }

   /* 
    * (non-Javadoc)
    * 
    * @see javax.swing.table.TableModel#getColumnClass(int)
    */
   public Class<?> getColumnClass(int pColumnIndex) {
      if (mColumnNames == null)
         return null;
      // The column type is taken from the value in row 0, per call. Without rows or with a null
      // there it is Object, as in AbstractTableModel.
      Object vValue = (mData.isEmpty() ? null : getValueAt(0, pColumnIndex));
      if (vValue == null)
         return super.getColumnClass(pColumnIndex);
      return vValue.getClass();
   }
   
   /* 
    * (non-Javadoc)
    * 
    * @see javax.swing.table.TableModel#isCellEditable(int, int)
    */
   public boolean isCellEditable(int pRowIndex, int pColumnIndex) {
      // This model is read-only, which matches the empty setValueAt below.
      return false;
   }

   /* 
    * (non-Javadoc)
    * 
    * @see javax.swing.table.TableModel#getValueAt(int, int)
    */
   public Object getValueAt(int pRowIndex, int pColumnIndex) {
      if (mData.get(pRowIndex) == null)
         return null;
      
      return mData.get(pRowIndex)[pColumnIndex];
   }

   /* (non-Javadoc)
    * @see javax.swing.table.TableModel#setValueAt(java.lang.Object, int, int)
    */
   public void setValueAt(Object pValue, int pRowIndex, int pColumnIndex) { }
}

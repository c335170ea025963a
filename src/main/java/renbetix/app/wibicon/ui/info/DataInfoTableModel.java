/*
 * Exposes the entries of one DataInfo as a read-only table with four fixed columns. Every cell of
 * a row returns the same DataInfoStruct, and the renderer picks the field from the column index.
 * setDataInfo swaps the source and notifies attached tables.
 */
package renbetix.app.wibicon.ui.info;

import renbetix.app.wibicon.data.DataInfo;
import renbetix.app.wibicon.data.DataInfoStruct;

import javax.swing.table.AbstractTableModel;

/**
 * Dieses Model dient der Darstellung der DataInfo-Tabelle.
 */
public final class DataInfoTableModel extends AbstractTableModel
{
   private DataInfo mDataInfo = null;
   
   /**
    * Ermöglicht das setzen der anzuzeigenden Daten. 
    */
   public void setDataInfo(DataInfo pDataInfo)
   {
      this.mDataInfo = pDataInfo;
      // Makes attached tables fetch the row count and cell values again for the new source.
      this.fireTableDataChanged();
   }
   
   /**
    * Ermöglicht die Rückgabe der anzuzeigenden Daten. 
    */
   public DataInfo getDataInfo()
   {
      return this.mDataInfo;
   }

   public int getRowCount()
   {
      // Before any source is set, the table has no rows.
      if (mDataInfo == null)
         return 0;
      else
         return mDataInfo.getDataInfoList().size();
   }

   public int getColumnCount()
   {
      return 4;
   }

   public Object getValueAt(int pRowIdx, int pColIdx)
   {
      // The column index is ignored, so the whole row object goes to every column.
      return mDataInfo.getDataInfoList().get(pRowIdx);      
   }
   
   public Class getColumnClass(int pColIdx)
   {
      // Every column reports the same class, so one renderer registered for DataInfoStruct serves
      // all cells.
      return DataInfoStruct.class;
   }
        
   public String getColumnName(int pColIdx)
   {
      switch(pColIdx)
      {
         case 0: return "Datei";
         case 1: return "vorhanden";
         case 2: return "gültig";
         case 3: return "Interpretation";
         default: return "";
      }
   }
   
   public boolean isCellEditable(int pRowIdx, int pColIdx)
   {
      return false;
   }
}

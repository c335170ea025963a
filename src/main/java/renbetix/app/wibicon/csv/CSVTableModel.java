package renbetix.app.wibicon.csv;

import java.util.HashMap;
import java.util.Map;

import javax.swing.table.AbstractTableModel;

/**
 * Tabellen von CSV Daten (Implementation von AbstactTableModel)
 * 
 */
public class CSVTableModel extends AbstractTableModel{

    // CSV Daten (Tabellenmodell)
    protected CSV mCsv = null;
    
    // Definiert die Klassen einer Spalte (String, Integer, Date,...)
    protected Map<Integer, Class> mColumClassMap = null;
    
    // Legt fest ob die Zellen editierbar sind
    protected boolean mIsEditingEnabled = true;

    // Markerklasse fuer die Nummerierungsspalte (Spalte 0), siehe "getColumnClass"
    public class EnumInteger {
    }

    // Konstruktor
    public CSVTableModel(CSV pCsv){
        this.setCSV(pCsv);
        this.mColumClassMap = new HashMap<Integer, Class>();
    }

    // Hole den Spaltennamen
    @Override
    public String getColumnName(int pColIdx){
    	// Column 0 is the numbering column, so model column n is CSV column n - 1.
    	if(pColIdx == 0)
    		return "";
    	else if(this.mCsv.getColumnNames() != null)
            return this.mCsv.getColumnNames()[pColIdx - 1];
        else
            return "";
    }

    // Setze die Class einer Spalte
    public void setColumnClass(int pColIdx, Class pClass){
        this.mColumClassMap.put(pColIdx, pClass);
    }

    // Hole die Class einer Spalte
    @Override
    public Class getColumnClass(int pColIdx){
        // A class set through setColumnClass wins, even for column 0.
        if(this.mColumClassMap.containsKey(pColIdx))
            return this.mColumClassMap.get(pColIdx);
        else if(pColIdx == 0)
            return EnumInteger.class;
        else
            return String.class;
    }

    // Hole die Anzahl der Spalten
    @Override
    public int getColumnCount(){
        // One extra for the numbering column.
        return this.mCsv.getColumnCount() + 1;
    }

    // Hole die Anzahl der Zeilen
    @Override
    public int getRowCount(){
        return this.mCsv.getRowCount();
    }

    // Setze einen neuen Wert
    @Override
    public void setValueAt(Object pValue, int pRowIdx, int pColIdx){
        // Shifted past the numbering column; the whole table is reported changed.
        this.mCsv.setValueAt(pRowIdx, pColIdx - 1, pValue);
        this.fireTableDataChanged();
    }

    // Hole einen Wert
    @Override
    public Object getValueAt(int pRowIdx, int pColIdx){
    	if(pColIdx == 0)
    		return null;
    	else
    		return this.mCsv.getValueAt(pRowIdx, pColIdx - 1);
    }

    // Ist der Inhalt der Zelle editierbar?
    @Override
    public boolean isCellEditable(int pRowIdx, int pColIdx){
    	if(pColIdx == 0)
    		return false;
    	else
    		return this.mIsEditingEnabled;
    }
    
    public void setCellEditingEnabled(boolean pEnable){
        this.mIsEditingEnabled = pEnable;
    }
    
    public boolean isCellEditingEnabled(){
        return this.mIsEditingEnabled;
    }
    
    // Füge eine neue Zeile in die Tabelle ein.
    public void insertEmptyRow(int pRowIdx){
        this.mCsv.insertEmptyRow(pRowIdx);
        // The CSV changes first, so listeners see the new row count when the event fires.
        fireTableRowsInserted(pRowIdx, pRowIdx);
    }
    
    // Lösche die Tabellenzeile mit dem Index "pRowIdx".
    public void deleteRow(int pRowIdx){
        this.mCsv.deleteRow(pRowIdx);
        fireTableRowsDeleted(pRowIdx, pRowIdx);
    }

    // Setze die CSV
    public void setCSV(CSV pCsv){
        // A null argument becomes an empty CSV, so mCsv is never null.
        this.mCsv = pCsv == null ? new CSV() : pCsv;
        fireTableStructureChanged();
        fireTableDataChanged();
    }
    
    // Hole die CSV
    public CSV getCSV(){
        return this.mCsv;
    }

}

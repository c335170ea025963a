/*
 * Renders each cell of a four-column table in which every cell value is the DataInfoStruct of its
 * row. Column 0 shows the file name as left-aligned text, and columns 1 to 3 show a centred status
 * icon with no text. A single label instance is reused for every cell, so each call resets
 * colours, text, icon and alignment before returning itself.
 */
package renbetix.app.wibicon.ui.info;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;

import renbetix.app.wibicon.data.DataInfoStruct;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.TableCellRenderer;

/**
 * Diese Klasse dient der Darstellung der DataInfo-Tabelle.
 * 
 */
public class DataInfoTableCellRenderer extends JLabel implements TableCellRenderer
{
   /**
    * @param pTable      - {@link JTable} - Tabelle
    * @param pValue      - {@link Object} - der Wert selbst, ein DataInfoStruct
    * @param pIsSelected - {@link boolean}- selected
    * @param pHasFocus   - {@link boolean}- hat den Fokus
    * @param pRowIdx     - {@link int}    - Zeilenindex
    * @param pColIdx     - {@link int}    - Spaltenindex
    * @return {@link Component}
    */
   public Component getTableCellRendererComponent(JTable pTable, Object pValue, boolean pIsSelected, boolean pHasFocus, int pRowIdx, int pColIdx)
   {      
      // The non-selected branch must also set colours, because the shared label may still carry
      // selection colours from the cell painted before.
      if (pIsSelected) 
      {
         setBackground(pTable.getSelectionBackground());
         setForeground(pTable.getSelectionForeground());
      } 
      else 
      {
         setBackground(pTable.getBackground());
         setForeground(pTable.getForeground());
      }    
      
      // The cast is unchecked, so every cell of the model must supply a DataInfoStruct whatever
      // the column index.
      DataInfoStruct vCurrRowInfo = (DataInfoStruct)pValue;

      switch(pColIdx)
      {
         case 0:
            setText(vCurrRowInfo.getFilename());
            // Clears any icon a status column left on the shared label, so the file name column
            // shows text only.
            setIcon(null);
            setHorizontalAlignment(LEFT);
            break;
         case 1:
            setText(null);
            setHorizontalAlignment(CENTER);
            
            // The no-data check comes first, so a row without data shows not_supported even when
            // exists() would report true.
            if (vCurrRowInfo.hasNoData())
               setIcon(AppUtil.getIcon("not_supported"));
            else if (vCurrRowInfo.exists()) 
               setIcon(AppUtil.getIcon("ok"));
            else
               setIcon(AppUtil.getIcon("cancel"));
            break; 
         case 2:
            setText(null);
            setHorizontalAlignment(CENTER);
            
            if (vCurrRowInfo.hasNoData())
               setIcon(AppUtil.getIcon("not_supported"));
            else if (vCurrRowInfo.isValid()) 
               setIcon(AppUtil.getIcon("ok"));
            else
               setIcon(AppUtil.getIcon("cancel"));
            break;  
         // The order is reversed here: support is checked first, and only supported rows get ok or
         // cancel from existsInterpretation.
         case 3:
            setText(null);
            setHorizontalAlignment(CENTER);
            
            if (vCurrRowInfo.isInterpretationSupported())
            {
               if (vCurrRowInfo.existsInterpretation())
                  setIcon(AppUtil.getIcon("ok"));
               else
                  setIcon(AppUtil.getIcon("cancel"));
            }
            else
               setIcon(AppUtil.getIcon("not_supported"));
            break;
      }
            
      return this;
   }

   /**
    * Konstruktor.
    */
   public DataInfoTableCellRenderer()
   {
      // Without opaque painting a JLabel is transparent, and the per-cell background colours would
      // never appear.
      setOpaque(true); 
   }
}

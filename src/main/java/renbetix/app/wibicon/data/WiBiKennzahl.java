/*
 * Models a Kennzahl, a table of CSV rows plus an optional interpretation text, and renders it into
 * its XML template. toXML fills the %interpretation% placeholder with escaped text. It then
 * repeats the block between the data element tags once per matching CSV row, filling column
 * placeholders and recursively inserting child Kennzahlen filtered by the row's foreign-key value.
 * A static counter shared by all instances counts every rendered row, child rows included, until
 * resetProcessedRows clears it. isValid checks the loaded CSV against the column definitions, and
 * getRowCount totals its rows.
 */
package renbetix.app.wibicon.data;

import renbetix.app.wibicon.csv.CSV;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WiBiKennzahl
{

    /**
     * This placeholder must occur in the template whenever dataOnly is false; otherwise the
     * replace in toXML gets index -1 and throws.
     */
    private static final String              INTERPREATION_PLACEHOLDER = "%interpretation%";
    protected String                         mKurzbezeichnung          = null;
    protected String                         mName                     = null;
    protected File                           mBasePath                 = null;
    /**
     * Together with mInterpretationFlag this decides the mode: the data flag without the
     * interpretation flag is data-only, the reverse is interpretation-only, and both set (the
     * default) is neither.
     */
    protected boolean                        mDataFlag                 = true;
    protected boolean                        mInterpretationFlag       = true;
    protected boolean                        mIsMandatory              = true;
    protected List<WiBiColumnDef>            mColumnList               = null;
    protected CSV                            mCSV                      = null;
    protected WiBiKennzahlInterpretation     mInterpretation           = null;
    /**
     * Child Kennzahlen rendered inside each row of this one, filtered by that row's foreign-key
     * value.
     */
    protected List<WiBiKennzahl>             mKennzahlList             = null;
    protected String                         mForeignKeyName           = null;
    protected String                         mDataElementName          = null;
    protected boolean                        mExport                   = true;
    /**
     * Static, so one count is shared by every instance and every toXML call until
     * resetProcessedRows.
     */
    protected static int                     mProcessedRows            = 0;

    public WiBiKennzahl()
    {
        mColumnList = new ArrayList<WiBiColumnDef>();
        mKennzahlList = new ArrayList<WiBiKennzahl>();
    }

    public void setKurzbezeichnung(String pKurzbezeichnung)
    {
        mKurzbezeichnung = pKurzbezeichnung;
    }

    public String getKurzbezeichnung()
    {
        return mKurzbezeichnung;
    }

    public void setName(String pName)
    {
        mName = pName;
    }

    public String getName()
    {
        return mName;
    }

    public void setBasePath(File pBasePath)
    {
        mBasePath = pBasePath;
    }

    public void setDataFlag(boolean pDataFlag)
    {
        mDataFlag = pDataFlag;
    }

    public boolean dataOnly()
    {
        return mDataFlag && !mInterpretationFlag;
    }

    public void setInterpretationFlag(boolean pInterpretationFlag)
    {
        mInterpretationFlag = pInterpretationFlag;
    }

    public boolean interpretationOnly()
    {
        return mInterpretationFlag && !mDataFlag;
    }

    public void setIsMandatory(boolean pIsMandatory)
    {
        mIsMandatory = pIsMandatory;
    }

    public boolean isMandatory()
    {
        return mIsMandatory;
    }

    /**
     * E.g. Kurzbezeichnung K1 under base path B gives B/K1.csv, and getInterpretionFile gives
     * B/K1_inter.txt.
     */
    public File getFile()
    {
        return new File(mBasePath, mKurzbezeichnung + ".csv");
    }

    public File getInterpretionFile()
    {
        return new File(mBasePath, mKurzbezeichnung + "_inter.txt");
    }

    public String getTemplateFileName()
    {
        return mKurzbezeichnung + ".xml";
    }

    public List<WiBiColumnDef> getColumnList()
    {
        return mColumnList;
    }

    public void setCSV(CSV pCSV)
    {
        mCSV = pCSV;
    }

    public CSV getCSV()
    {
        return mCSV;
    }

    public void setInterpretation(WiBiKennzahlInterpretation pInterpretation)
    {
        mInterpretation = pInterpretation;
    }

    public WiBiKennzahlInterpretation getInterpretation()
    {
        return mInterpretation;
    }

    public List<WiBiKennzahl> getKennzahlList()
    {
        return mKennzahlList;
    }

    public void setForeignKeyName(String pForeignKeyName)
    {
        mForeignKeyName = pForeignKeyName;
    }

    public String getForeignKeyName()
    {
        return mForeignKeyName;
    }

    public void setDataElementName(String pDataElementName)
    {
        mDataElementName = pDataElementName;
    }

    public String getDataElementName()
    {
        return mDataElementName;
    }

    public boolean hasDataChanged()
    {
        // A missing CSV or interpretation counts as unchanged, and a change reported by either
        // part is enough.
        if (((mCSV != null) && mCSV.hasDataChanged()) || ((mInterpretation != null) && mInterpretation.hasDataChanged()))
        {
            return true;
        }

        return false;
    }

    public void markForExport(boolean pExport)
    {
        mExport = pExport;
    }

    public boolean isMarkedForExport()
    {
        return mExport;
    }

    @Override
    public String toString()
    {
        return mKurzbezeichnung;
    }

    public String toXML(File pTemplatePath) throws FileNotFoundException, IOException
    {
        // Passing no foreign key keeps every CSV row, which is how a top-level Kennzahl is
        // rendered; children receive a key from their parent row.
        return toXML(pTemplatePath, null);
    }

    public String toXML(File pTemplatePath, Object pForeignKey) throws FileNotFoundException, IOException
    {
        StringBuffer vXML = DataLayer.readTemplate(new File(pTemplatePath, getTemplateFileName()));

        // Data-only Kennzahlen leave the interpretation placeholder as it stands in the template.
        if (!dataOnly())
        {
            int vStartIdx = vXML.indexOf(INTERPREATION_PLACEHOLDER);
            int vEndIdx = vStartIdx + INTERPREATION_PLACEHOLDER.length();

            // Content, when present, is trimmed, which drops the separator read() adds after the
            // last line. It is then escaped with & first, so the later entities are not escaped
            // twice, and the b and u tags are restored, e.g. 'a <b>x</b> & y' becomes 'a <b>x</b>
            // &amp; y'.
            if ((getInterpretation() != null) && (getInterpretation().getContent() != null))
            {
                // escape XML special characters in interpretation-text
                String vContent = getInterpretation().getContent().trim().replaceAll("&", "&amp;").replaceAll("\"", "&quot;").replaceAll("'", "&apos;").replaceAll("<", "&lt;").replaceAll(">", "&gt;");

                // HTML specific replacements
                vContent = vContent.replaceAll("&lt;b&gt;", "<b>").replaceAll("&lt;/b&gt;", "</b>");
                vContent = vContent.replaceAll("&lt;u&gt;", "<u>").replaceAll("&lt;/u&gt;", "</u>");

                // Each remaining line break becomes <br/>; the separator is used as a regex, which
                // matches literally for \n and \r\n.
                vContent = vContent.replaceAll(System.getProperty("line.separator"), "<br/>");

                vXML.replace(vStartIdx, vEndIdx, vContent);
            }
            else
            {
                vXML.replace(vStartIdx, vEndIdx, "");
            }
        }

        String vDataElementStartTag = "<" + mDataElementName + ">";
        String vDataElementEndTag = "</" + mDataElementName + ">";

        // DOTALL makes "." also match line-termination characters
        Pattern vPattern = Pattern.compile(vDataElementStartTag + "(.*)" + vDataElementEndTag, Pattern.MULTILINE | Pattern.DOTALL);
        Matcher vMatcher = vPattern.matcher(vXML);

        if(vMatcher.find())
        {
            CSV csv = getCSV();
            int vStartIdx = vMatcher.start();
            int vEndIdx = vMatcher.end();

            // Prüfen, ob Daten vorliegen
            if((csv == null) || (csv.getRowCount() == 0))
            {
                // Without CSV rows the whole data element collapses to one empty xsi:nil element.
                vXML.replace(vStartIdx, vEndIdx, "<" + mDataElementName + " xsi:nil=\"true\" />");
            }
            else
            {
                // Templatedaten-Block holen
                String vDataBlock = vMatcher.group(vMatcher.groupCount());
                StringBuffer vData = new StringBuffer();

                // Über alle Daten-Zeilen iterieren
                for(int rowIdx=0; rowIdx < csv.getRowCount(); rowIdx++)
                {
                    // This row's value in the foreign-key column both filters this row and, below,
                    // is the key passed to child Kennzahlen.
                    Object vPK = csv.getValueAt(rowIdx, mForeignKeyName);

                    // A row is kept when no parent key was given, when its own key is null, or
                    // when it equals the parent key, e.g. parent key 7 keeps rows with key 7 or
                    // none and skips key 8.
                    if(((pForeignKey == null) || (vPK == null) || vPK.equals(pForeignKey)))
                    {
                        String vCurrDataBlock = vDataBlock;

                        // Platzhalter für Werte ersetzen

                        Iterator<WiBiColumnDef> vIt = getColumnList().iterator();
                        while(vIt.hasNext())
                        {
                            WiBiColumnDef vCurrCol = vIt.next();

                            Object vCurrValue = csv.getValueAt(rowIdx, vCurrCol.getKurzbezeichnung());
                            if(vCurrValue == null)
                            {
                                vCurrValue = "";
                            }

                            String vCurrStr = (String) vCurrValue; // Value explizit als String interpretieren
                            // Every comma in any column value becomes a point, e.g. 12,5 becomes
                            // 12.5.
                            if(vCurrStr.indexOf(",") != -1)
                            {
                                // Replace comma-decimal-separator with a point
                                vCurrStr = vCurrStr.replaceAll(",", ".");
                            }

                            // Escape XML special characters
                            vCurrStr = vCurrStr.replaceAll("&", "&amp;");
                            vCurrStr = vCurrStr.replaceAll("\"", "&quot;");
                            vCurrStr = vCurrStr.replaceAll("'", "&apos;");
                            vCurrStr = vCurrStr.replaceAll("<", "&lt;");
                            vCurrStr = vCurrStr.replaceAll(">", "&gt;");

                            // Dates are converted only when both formats are set and differ; a
                            // value that does not parse prints the message and keeps its escaped
                            // form.
                            if ((vCurrCol.getColumnType() == WiBiColumnDef.ColumnType.DATE) && (vCurrCol.getDateInputFormat() != null) && (vCurrCol.getDateOutputFormat() != null)
                                    && !vCurrCol.getDateInputFormat().equals(vCurrCol.getDateOutputFormat()))
                            {
                                try
                                {
                                    vCurrStr = new SimpleDateFormat(vCurrCol.getDateOutputFormat()).format(new SimpleDateFormat(vCurrCol.getDateInputFormat()).parse(vCurrStr));
                                }
                                catch(ParseException ex)
                                {
                                    System.out.println("Error: " + ex.getMessage());
                                }
                            }

                            // Wenn der Wert fehlt und die Spalte optional ist, das ganze Element löschen
                            if (!vCurrCol.isMandatory() && vCurrValue.equals(""))
                            {
                                vCurrDataBlock = vCurrDataBlock.replaceFirst("<" + vCurrCol.getKurzbezeichnung() + ">.*</" + vCurrCol.getKurzbezeichnung() + ">", "");
                            }

                            // quoteReplacement keeps $ and backslash in the value literal instead
                            // of reading them as group references.
                            vCurrDataBlock = vCurrDataBlock.replaceAll("%" + vCurrCol.getKurzbezeichnung() + "%", Matcher.quoteReplacement(vCurrStr));
                        }

                        // Platzhalter für Untertabellen ersetzen
                        if (mKennzahlList.size() > 0)
                        {
                            Iterator<WiBiKennzahl> vSubIt = mKennzahlList.iterator();
                            while(vSubIt.hasNext())
                            {
                                WiBiKennzahl vSubKennzahl = vSubIt.next();
                                String vPlaceholder = "%" + vSubKennzahl.getKurzbezeichnung() + "%";
                                // Each child renders its own template with this row's key, so its
                                // rows are filtered to this row; only the first placeholder
                                // occurrence in the row block is filled.
                                vCurrDataBlock = vCurrDataBlock.replaceFirst(vPlaceholder, Matcher.quoteReplacement(vSubKennzahl.toXML(pTemplatePath, vPK)));
                            }
                        }

                        vData.append(vCurrDataBlock);

                        // Counts each emitted row, at any nesting depth.
                        mProcessedRows++;
                    }
                }

                // The matched span, tags included, is replaced by one element holding all row
                // blocks in CSV order.
                vXML.replace(vStartIdx, vEndIdx, vDataElementStartTag + vData.toString() + vDataElementEndTag);
            }
        }

        return vXML.toString();
    }

    /**
     * Valid only when a CSV is loaded and its header names match the column definitions in number
     * and order, ignoring case; e.g. header names id, wert against definitions ID, WERT pass, but
     * the reversed order fails.
     */
    public boolean isValid()
    {
        if (this.mCSV == null)
        {
            return false;
        }

        String[] vDefinedCols = mCSV.getColumnNamesDefinedInFile();
        if (vDefinedCols == null)
        {
            return false;
        }
        else if (vDefinedCols.length == 0)
        {
            return false;
        }
        else if (vDefinedCols.length != mColumnList.size())
        {
            return false;
        }
        else
        {
            for (int colIdx = 0; colIdx < vDefinedCols.length; colIdx++)
            {
                if (!mColumnList.get(colIdx).getKurzbezeichnung().equalsIgnoreCase(vDefinedCols[colIdx]))
                {
                    return false;
                }
            }

            return true;
        }
    }

    public int getRowCount()
    {
        // Sums this CSV's rows, 0 without a CSV, with the totals of all children recursively, e.g.
        // 3 own rows plus children of 2 and 4 give 9.
        int vRowCount = mCSV == null ? 0 : mCSV.getRowCount();
        Iterator<WiBiKennzahl> vSubKennzahlIt = this.getKennzahlList().iterator();

        while (vSubKennzahlIt.hasNext())
        {
            vRowCount = vRowCount + vSubKennzahlIt.next().getRowCount();
        }

        return vRowCount;
    }

    public static int getProcessedRows()
    {
        return mProcessedRows;
    }

    public static void resetProcessedRows()
    {
        mProcessedRows = 0;
    }
}

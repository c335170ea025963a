/*
 * Models a chapter that owns sub-chapters and Kennzahlen and renders itself to XML by loading the
 * template named after its Kurzbezeichnung and filling %Kurzbezeichnung% placeholders. toXML first
 * fills the sub-chapter placeholders, deciding for each sub-chapter whether any of its Kennzahlen
 * carries exportable data, then fills its own Kennzahl placeholders. Each child renders its own
 * template from the same template directory. The chapter's selection type decides which Kennzahlen
 * count as exportable, both here and in the sub-chapters, which read it through their parent
 * reference.
 */
package renbetix.app.wibicon.data;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WiBiKapitel
{

    /**
     * Decides how the per-Kennzahl export mark is honoured: under NONE any Kennzahl may be
     * exported, under SEQUENCE or CHOICE only those marked for export.
     */
    public enum KennzahlenSelectionType
    {
        NONE,
        SEQUENCE,
        CHOICE
    }

    protected String                   mKurzbezeichnung = null;
    protected String                   mName            = null;
    protected boolean                  mExport          = true;

    protected List<WiBiSubKapitel>     mSubkapitelList  = null;
    protected List<WiBiKennzahl>       mKennzahlenList  = null;

    /**
     * Starts as null, and toXML treats null as neither NONE nor SEQUENCE/CHOICE, so until it is
     * set every Kennzahl placeholder is emptied and no sub-chapter Kennzahl counts as data.
     */
    protected KennzahlenSelectionType  mSelectionType   = null;

    public WiBiKapitel()
    {
        mKennzahlenList = new ArrayList<WiBiKennzahl>();
        mSubkapitelList = new ArrayList<WiBiSubKapitel>();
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

    /**
     * The template is looked up relative to the directory passed to toXML, e.g. Kurzbezeichnung K1
     * gives K1.xml.
     */
    public String getTemplateFileName()
    {
        return mKurzbezeichnung + ".xml";
    }

    public void markForExport(boolean pExport)
    {
        mExport = pExport;
    }

    public boolean isMarkedForExport()
    {
        return mExport;
    }

    public List<WiBiSubKapitel> getSubKapitelList()
    {
        return mSubkapitelList;
    }

    public List<WiBiKennzahl> getKennzahlenList()
    {
        return mKennzahlenList;
    }

    public void setKennzahlSelectionTypen(KennzahlenSelectionType type)
    {
        mSelectionType = type;
    }

    public KennzahlenSelectionType getKennzahlSelectionTypen()
    {
        return mSelectionType;
    }

    @Override
    public String toString()
    {
        return mKurzbezeichnung;
    }

    public String toXML(File pTemplatePath) throws FileNotFoundException, IOException
    {
        StringBuffer vXML = DataLayer.readTemplate(new File(pTemplatePath, getTemplateFileName()));

        // replace placeholders for subkapitel
        for (Iterator<WiBiSubKapitel> vSubkapitelIt = mSubkapitelList.iterator(); vSubkapitelIt.hasNext();)
        {
            WiBiSubKapitel vCurrSubKapitel = vSubkapitelIt.next();
            String vPlaceholder = "%" + vCurrSubKapitel.getKurzbezeichnung() + "%";

            // The position is looked up anew for each sub-chapter because earlier replacements
            // shift the buffer, and only the first occurrence is replaced; a template without the
            // placeholder gives -1 here, which makes replace throw
            // StringIndexOutOfBoundsException.
            int vStartIdx = vXML.indexOf(vPlaceholder);
            int vEndIdx = vStartIdx + vPlaceholder.length();

            boolean vExistsData = false;

            for (Iterator<WiBiKennzahl> vKennzahlIt = vCurrSubKapitel.getKennzahlenList().iterator(); vKennzahlIt.hasNext();)
            {
                WiBiKennzahl vCurrKennzahl = vKennzahlIt.next();

                // A Kennzahl counts as data when it has CSV rows or non-blank interpretation text,
                // and either the selection type is NONE or the Kennzahl is marked for export. A
                // missing CSV, interpretation or content counts as no data.
                if (((vCurrKennzahl.getCSV() != null && vCurrKennzahl.getCSV().getRowCount() > 0)
                        || (vCurrKennzahl.getInterpretation() != null && vCurrKennzahl.getInterpretation().getContent() != null && !vCurrKennzahl.getInterpretation().getContent().trim().equals("")))
                        && ((mSelectionType == KennzahlenSelectionType.NONE) || ((mSelectionType == KennzahlenSelectionType.SEQUENCE) || (mSelectionType == KennzahlenSelectionType.CHOICE))
                                && vCurrKennzahl.isMarkedForExport()))
                {
                    vExistsData = true;
                    break;
                }
            }

            // A mandatory sub-chapter is always rendered, and an optional one only when the scan
            // above found a Kennzahl with data; otherwise its placeholder is removed.
            if (vCurrSubKapitel.isMandatory() || !vCurrSubKapitel.isMandatory() && vExistsData)
                vXML.replace(vStartIdx, vEndIdx, vCurrSubKapitel.toXML(pTemplatePath).trim());
            else
                vXML.replace(vStartIdx, vEndIdx, "");
        }

        // replace placeholders for kennzahlen
        for (Iterator<WiBiKennzahl> vKennzahlIt = mKennzahlenList.iterator(); vKennzahlIt.hasNext();)
        {
            WiBiKennzahl vCurrKennzahl = vKennzahlIt.next();
            String vPlaceholder = "%" + vCurrKennzahl.getKurzbezeichnung() + "%";

            int vStartIdx = vXML.indexOf(vPlaceholder);
            int vEndIdx = vStartIdx + vPlaceholder.length();

            // The placeholder is emptied when the Kennzahl is optional, has no interpretation
            // content and is not a data-only Kennzahl with CSV rows, or when the selection type is
            // not NONE and is either null or the Kennzahl is not marked for export. Example: an
            // optional, data-only Kennzahl with 3 CSV rows, no interpretation and type NONE makes
            // both parts false, so it is rendered.
            if (!vCurrKennzahl.isMandatory()
                    && (vCurrKennzahl.getInterpretation() == null || vCurrKennzahl.getInterpretation().getContent() == null) && (!vCurrKennzahl.dataOnly() || vCurrKennzahl.getCSV() == null || vCurrKennzahl.getCSV().getRowCount() == 0)
                    || (mSelectionType != KennzahlenSelectionType.NONE) && (((mSelectionType != KennzahlenSelectionType.SEQUENCE) && (mSelectionType != KennzahlenSelectionType.CHOICE))
                    || !vCurrKennzahl.isMarkedForExport()))
                vXML.replace(vStartIdx, vEndIdx, "");
            else
                vXML.replace(vStartIdx, vEndIdx, vCurrKennzahl.toXML(pTemplatePath).trim());
        }

        return vXML.toString();
    }

}

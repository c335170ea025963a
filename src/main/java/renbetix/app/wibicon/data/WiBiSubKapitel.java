/*
 * Models a sub-chapter that belongs to a chapter and renders its Kennzahlen into its own template.
 * toXML replaces each %Kurzbezeichnung% placeholder with the Kennzahl's XML or with nothing, using
 * the parent chapter's selection type, so the parent passed to the constructor must be non-null
 * before toXML runs.
 */
package renbetix.app.wibicon.data;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WiBiSubKapitel
{

    protected WiBiKapitel          mKapitel         = null;
    protected String               mKurzbezeichnung = null;
    protected String               mName            = null;
    /**
     * Read by the parent chapter, which always renders a mandatory sub-chapter and renders an
     * optional one only when one of its Kennzahlen has data.
     */
    protected boolean              mIsMandatory     = true;
    protected List<WiBiKennzahl>   mKennzahlenList  = null;

    public WiBiSubKapitel(WiBiKapitel pKapitel)
    {
        mKennzahlenList = new ArrayList<WiBiKennzahl>();
        mKapitel = pKapitel;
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

    public String getTemplateFileName()
    {
        return mKurzbezeichnung + ".xml";
    }

    public void setIsMandatory(boolean pMandatory)
    {
        mIsMandatory = pMandatory;
    }

    public boolean isMandatory()
    {
        return mIsMandatory;
    }

    public List<WiBiKennzahl> getKennzahlenList()
    {
        return mKennzahlenList;
    }

    @Override
    public String toString()
    {
        return mKurzbezeichnung;
    }

    public String toXML(File pTemplatePath) throws FileNotFoundException, IOException
    {
        StringBuffer vXML = DataLayer.readTemplate(new File(pTemplatePath, getTemplateFileName()));

        // replace placeholders for kennzahlen
        for (Iterator<WiBiKennzahl> vIt = mKennzahlenList.iterator(); vIt.hasNext();)
        {
            WiBiKennzahl vCurrKennzahl = vIt.next();
            String vPlaceholder = "%" + vCurrKennzahl.getKurzbezeichnung() + "%";

            // Looked up for each Kennzahl since earlier replacements move text; a missing
            // placeholder gives -1 and makes replace throw.
            int vStartIdx = vXML.indexOf(vPlaceholder);
            int vEndIdx = vStartIdx + vPlaceholder.length();

            // Same rule as in the chapter: the placeholder is emptied when the Kennzahl is
            // optional, has no interpretation content and is not data-only with CSV rows, or when
            // the chapter's type is not NONE and is either null or the Kennzahl is unmarked.
            if (!vCurrKennzahl.isMandatory()
                    && ((vCurrKennzahl.getInterpretation() == null) || (vCurrKennzahl.getInterpretation().getContent() == null))
                    && (!vCurrKennzahl.dataOnly() || (vCurrKennzahl.getCSV() == null) || (vCurrKennzahl.getCSV().getRowCount() == 0))
                    || (mKapitel.getKennzahlSelectionTypen() != WiBiKapitel.KennzahlenSelectionType.NONE)
                    && (((mKapitel.getKennzahlSelectionTypen() != WiBiKapitel.KennzahlenSelectionType.SEQUENCE) && (mKapitel.getKennzahlSelectionTypen() != WiBiKapitel.KennzahlenSelectionType.CHOICE))
                            || !vCurrKennzahl.isMarkedForExport()))
            {
                vXML.replace(vStartIdx, vEndIdx, "");
            }
            else
            {
                vXML.replace(vStartIdx, vEndIdx, vCurrKennzahl.toXML(pTemplatePath).trim());
            }
        }

        return vXML.toString();
    }
}

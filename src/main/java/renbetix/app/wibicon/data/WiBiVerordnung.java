/*
 * Models a regulation, the top of the export tree, holding chapters, string attributes and a list
 * of Hinweise. toXML loads the template named after its Kurzbezeichnung and substitutes every
 * %key% attribute placeholder. It then replaces each chapter placeholder with that chapter's XML
 * or with nothing, depending on the chapter's export mark. Chapters in turn render their
 * sub-chapters and Kennzahlen from the same template directory.
 */
package renbetix.app.wibicon.data;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;

public class WiBiVerordnung
{

    public enum SelectionType
    {
        SINGLE, MULTIPLE
    }

    protected SelectionType               mSelectionType      = SelectionType.MULTIPLE;
    protected String                      mKurzbezeichnung    = null;
    protected String                      mName               = null;
    protected List<WiBiKapitel>           mKapitelList        = null;

    /**
     * Kept separately from mAttributeMap; toXML substitutes only values from the map.
     */
    protected List<WiBiAttribute>         mAttributeList      = null;
    /**
     * Filled by setAttribute, and a key set twice keeps the last value.
     */
    protected Map<String, String>         mAttributeMap       = null;

    protected String                      mRefName            = null;
    /**
     * Final list filled through addHinweis; toXML does not read it.
     */
    private final List<WiBiHinweis>       _hinweisList;

    public WiBiVerordnung()
    {
        mKapitelList = new ArrayList<WiBiKapitel>();

        mAttributeList = new ArrayList<WiBiAttribute>();
        mAttributeMap = new HashMap<String, String>();
        _hinweisList = new ArrayList<WiBiHinweis>();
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

    public void setSelectionType(SelectionType pSelectionType)
    {
        mSelectionType = pSelectionType;
    }

    public SelectionType getSelectionType()
    {
        return mSelectionType;
    }

    public List<WiBiKapitel> getKapitelList()
    {
        return mKapitelList;
    }

    public List<WiBiAttribute> getAttributeList()
    {
        return mAttributeList;
    }

    public void setReferenceName(String pName)
    {
        mRefName = pName;
    }

    public String getReferenceName()
    {
        return mRefName;
    }

    @Override
    public String toString()
    {
        return mName;
    }

    public String toXML(File pTemplatePath) throws FileNotFoundException, IOException
    {
        String vXMLTemplate = DataLayer.readTemplate(new File(pTemplatePath, mKurzbezeichnung + ".xml")).toString();

        // Attribute ersetzen - Achtung: StringBuffer unterstützt replaceAll nicht!
        for (Iterator<String> vAttrKeys = mAttributeMap.keySet().iterator(); vAttrKeys.hasNext();)
        {
            // Attributes are substituted before chapters, so placeholders appearing inside a
            // chapter's output are not touched by them. All occurrences of each key are replaced,
            // with the key acting as a regex, and quoteReplacement keeps $ and backslash in values
            // literal.
            String vKey = vAttrKeys.next();
            String vValue = mAttributeMap.get(vKey);

            // A key mapped to null empties its placeholder.
            if (vValue == null)
            {
                vValue = "";
            }

            vXMLTemplate = vXMLTemplate.replaceAll("%" + vKey + "%", Matcher.quoteReplacement(vValue));
        }

        StringBuffer vXML = new StringBuffer(vXMLTemplate);

        // replace placeholders for kapitel
        for (Iterator<WiBiKapitel> vIt = getKapitelList().iterator(); vIt.hasNext();)
        {
            WiBiKapitel vCurrKapitel = vIt.next();
            String vPlaceholder = "%" + vCurrKapitel.getKurzbezeichnung() + "%";

            // Only the first occurrence of a chapter placeholder is filled; a template without it
            // gives -1, and replace throws.
            int vStartIdx = vXML.indexOf(vPlaceholder);
            int vEndIdx = vStartIdx + vPlaceholder.length();

            // A chapter marked for export (the default) is rendered in full; otherwise its
            // placeholder is removed.
            if (vCurrKapitel.isMarkedForExport())
            {
                vXML.replace(vStartIdx, vEndIdx, vCurrKapitel.toXML(pTemplatePath).trim());
            }
            else
            {
                vXML.replace(vStartIdx, vEndIdx, "");
            }
        }

        return vXML.toString();
    }

    public void addHinweis(final WiBiHinweis hinweis)
    {
        _hinweisList.add(hinweis);
    }

    public List<WiBiHinweis> getHinweisList()
    {
        return _hinweisList;
    }

    public void setAttribute(String pKey, String pValue)
    {
        mAttributeMap.put(pKey, pValue);
    }

    public String getAttribute(String pKey)
    {
        return mAttributeMap.get(pKey);
    }

}

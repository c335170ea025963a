package renbetix.app.wibicon.data;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * SAX handler that builds a WiBiDefinition from the definition XML. Nesting is tracked in single
 * fields, not a stack, so document order matters. A chapter must be open before its subchapters,
 * and a Verordnung before its chapters and notes.
 */
public class WiBiDefXmlHandler extends DefaultHandler {

    /**
     * The innermost structural element open: definitionen, verordnung, kapitel, subkapitel or
     * hinweis. When one of them ends, it goes back to the element that encloses it. It decides
     * where attributes and indicators are attached.
     */
    protected String                mPreviousTag        = null;
    protected String                mCurrentTag         = null;
    protected WiBiDefinition        mDefinition         = null;
    protected WiBiAttribute         mCurrAttribute      = null;
    protected WiBiVerordnung        mCurrVerordnung     = null;
    protected WiBiKapitel           mCurrKapitel        = null;
    protected WiBiSubKapitel        mCurrSubkapitel     = null;
    protected WiBiKennzahl          mCurrKennzahl       = null;
    protected WiBiColumnDef         mCurrColumnDef      = null;
    protected WiBiKennzahl          mPrevKennzahl       = null;
    protected WiBiHinweis           mCurrHinweis        = null;

    /**
     * Method overwrites the parent class. This will be called if a new element starts.
     * @param pUri The uri namespace of the element name
     * @param pLocalName The local name of the element name
     * @param pQName The element name
     * @param pAttributes The attributes of this element
     */
    @Override
    public void startElement(String pUri,
                             String pLocalName,
                             String pQName,
                             Attributes pAttributes) {

        // Save the current tag name
        mCurrentTag = pQName;

        // Create the definition object if the root definitionen element begins.
        if (mCurrentTag.equals("definitionen")) {
            mPreviousTag = mCurrentTag;

            mDefinition = new WiBiDefinition();
        } else if (mCurrentTag.equals("attribute")) {
            // Optional settings are applied only when present, so absent ones keep the
            // WiBiAttribute defaults.
            mCurrAttribute = new WiBiAttribute(pAttributes.getValue("name"));
            // Check if values are optional but set
            if (pAttributes.getValue("lookup") != null) {
                mCurrAttribute.setLookupData(pAttributes.getValue("lookup"), pAttributes.getValue("keyColumn"), pAttributes.getValue("displayColumn"));
            }
            if (pAttributes.getValue("format") != null) {
                mCurrAttribute.setFormat(pAttributes.getValue("format"));
            }
            if (pAttributes.getValue("defaultValue") != null) {
                mCurrAttribute.setDefaultValue(pAttributes.getValue("defaultValue"));
            }
            if (pAttributes.getValue("store") != null) {
                mCurrAttribute.setStoreFlag(Boolean.valueOf(pAttributes.getValue("store")));
            }
        } else if (mCurrentTag.equals("verordnung")) {
            mPreviousTag = mCurrentTag;

            mCurrVerordnung = new WiBiVerordnung();
            mCurrVerordnung.setKurzbezeichnung(pAttributes.getValue("kurzbezeichnung"));
            mCurrVerordnung.setName(pAttributes.getValue("name"));
            // A missing selectionType throws NullPointerException and an unknown one
            // IllegalArgumentException, which aborts the parse. The same holds for
            // kennzahlenSelectionType below.
            mCurrVerordnung.setSelectionType(WiBiVerordnung.SelectionType.valueOf(
                    pAttributes.getValue("selectionType").toUpperCase()));
            mCurrVerordnung.setReferenceName(pAttributes.getValue("refName"));
        } else if (mCurrentTag.equals("kapitel")) {
            mPreviousTag = mCurrentTag;

            mCurrKapitel = new WiBiKapitel();
            mCurrKapitel.setKurzbezeichnung(pAttributes.getValue("kurzbezeichnung"));
            mCurrKapitel.setName(pAttributes.getValue("name"));
            mCurrKapitel.setKennzahlSelectionTypen(WiBiKapitel.KennzahlenSelectionType.valueOf(
                    pAttributes.getValue("kennzahlenSelectionType").toUpperCase()));
        } else if (mCurrentTag.equals("subkapitel")) {
            mPreviousTag = mCurrentTag;

            // The subchapter is bound to the chapter currently open, so it must be nested inside
            // one.
            mCurrSubkapitel = new WiBiSubKapitel(mCurrKapitel);
            mCurrSubkapitel.setKurzbezeichnung(pAttributes.getValue("kurzbezeichnung"));
            mCurrSubkapitel.setName(pAttributes.getValue("name"));
            // Boolean.valueOf gives false for a missing value or any value other than "true". The
            // same holds for the indicator flags below.
            mCurrSubkapitel.setIsMandatory(Boolean.valueOf(
                    pAttributes.getValue("mandatory")));
        } else if (mCurrentTag.equals("kennzahl")) {
            // For a kennzahl inside another kennzahl, the outer one is kept in mPrevKennzahl. It
            // is only stored there while that field is empty, so one level of nesting is tracked.
            if (mCurrKennzahl != null && mPrevKennzahl == null) {
                mPrevKennzahl = mCurrKennzahl;
            }

            mCurrKennzahl = new WiBiKennzahl();
            mCurrKennzahl.setKurzbezeichnung(pAttributes.getValue("kurzbezeichnung"));
            mCurrKennzahl.setName(pAttributes.getValue("name"));
            mCurrKennzahl.setDataFlag(Boolean.valueOf(pAttributes.getValue("daten")));
            mCurrKennzahl.setInterpretationFlag(Boolean.valueOf(pAttributes.getValue("interpretation")));
            mCurrKennzahl.setIsMandatory(Boolean.valueOf(pAttributes.getValue("mandatory")));
            mCurrKennzahl.setForeignKeyName(pAttributes.getValue("foreignKey"));
            mCurrKennzahl.setDataElementName(pAttributes.getValue("dataElementName"));
        } else if (mCurrentTag.equals("column")) {
            mCurrColumnDef = new WiBiColumnDef();

            mCurrColumnDef.setKurzbezeichnung(pAttributes.getValue("kurzbezeichnung"));
            mCurrColumnDef.setLookupName(pAttributes.getValue("lookup"));
            // Mandatory keeps its default of true when the attribute is missing.
            if (pAttributes.getValue("mandatory") != null) {
                mCurrColumnDef.setIsMandatory(Boolean.valueOf(pAttributes.getValue("mandatory")));
            }

            // Parse type of the column
            if (pAttributes.getValue("type") != null) {

                mCurrColumnDef.setColumnType(WiBiColumnDef.ColumnType.valueOf(
                        pAttributes.getValue("type").toUpperCase()));

                if (mCurrColumnDef.getColumnType() == WiBiColumnDef.ColumnType.DATE &&
                        pAttributes.getValue("inputFormat") != null &&
                        pAttributes.getValue("outputFormat") != null) {

                    mCurrColumnDef.setDateFormats(pAttributes.getValue("inputFormat"), pAttributes.getValue("outputFormat"));
                }
            }

            // Integer.valueOf throws NumberFormatException on a non-numeric length, which aborts
            // the parse.
            if (pAttributes.getValue("min-length") != null) {
                mCurrColumnDef.setMinLength(Integer.valueOf(pAttributes.getValue("min-length")));
            }

            if (pAttributes.getValue("max-length") != null) {
                mCurrColumnDef.setMaxLength(Integer.valueOf(pAttributes.getValue("max-length")));
            }
        } else if (mCurrentTag.equals("hinweis")) {
            mPreviousTag = mCurrentTag;

            mCurrHinweis = new WiBiHinweis();
            mCurrHinweis.setName(pAttributes.getValue("name"));
            mCurrHinweis.setFile(pAttributes.getValue("file"));
        }
    }

    /**
     * Method overwrites the parent class. This will be called if a new element ends.
     * @param pUri The uri namespace of the element name
     * @param pLocalName The local name of the element name
     * @param pQName The element name
     */
    @Override
    public void endElement(String pUri, String pLocalName, String pQName) {
        if (pQName.equals("column")) {
            mCurrKennzahl.getColumnList().add(mCurrColumnDef);
        } else if (pQName.equals("kennzahl")) {
            // A nested indicator goes into its parent's list, and the parent becomes current
            // again. A top-level indicator goes to the chapter or subchapter named by
            // mPreviousTag.
            if (mPrevKennzahl != null) {
                mPrevKennzahl.getKennzahlList().add(mCurrKennzahl);

                mCurrKennzahl = mPrevKennzahl;

                mPrevKennzahl = null;
            } else if (mPreviousTag.equals("kapitel")) {
                mCurrKapitel.getKennzahlenList().add(mCurrKennzahl);

                mCurrKennzahl = null;
            } else if (mPreviousTag.equals("subkapitel")) {
                mCurrSubkapitel.getKennzahlenList().add(mCurrKennzahl);

                mCurrKennzahl = null;
            }
        } else if (pQName.equals("subkapitel")) {
            mCurrKapitel.getSubKapitelList().add(mCurrSubkapitel);
            mPreviousTag = "kapitel";
        } else if (pQName.equals("kapitel")) {
            mCurrVerordnung.getKapitelList().add(mCurrKapitel);
            mPreviousTag = "verordnung";
        } else if (pQName.equals("verordnung")) {
            mDefinition.getVerordnungList().add(mCurrVerordnung);
            mPreviousTag = "definitionen";
        } else if (pQName.equals("attribute")) {
            // Attributes belong to the definition or to the Verordnung, depending on the innermost
            // structural element open. In any other case they are dropped.
            if (mPreviousTag.equals("definitionen")) {
                mDefinition.getAttributeList().add(mCurrAttribute);
            } else if (mPreviousTag.equals("verordnung")) {
                mCurrVerordnung.getAttributeList().add(mCurrAttribute);
            }
        } else if (pQName.equals("hinweis")) {
            mCurrVerordnung.addHinweis(mCurrHinweis);
            mCurrHinweis = null;
            mPreviousTag = "verordnung";
        }

        // Cleared so that whitespace between elements is not taken as text of the closed element.
        mCurrentTag = null;
    }

    /**
     * Method overwrites the parent class. This will be called if the element has values.
     * @param pChars Character array of the element value
     * @param pStart Start point of the element value
     * @param pLength Length of the element value
     */
    @Override
    public void characters(char[] pChars, int pStart, int pLength) {
        String vValue = new String(pChars, pStart, pLength);

        if (mCurrentTag == null || vValue == null) {
            return;
        }

        // Only the text of the version element is read; all other text is ignored.
        if (mCurrentTag.equals("version")) {
            mDefinition.setVersion(vValue);
        }
    }

    /**
     * Returns the definition object.
     * @return The definition object
     */
    public WiBiDefinition getDefinition() {
        return mDefinition;
    }
}

package renbetix.app.wibicon.data;

import java.util.ArrayList;
import java.util.List;

public class WiBiDefinition {

    /**
     * Static, so one version is shared by all definitions. setVersion on any instance changes what
     * getVersion returns everywhere, and the value stays set after that instance is gone.
     */
    protected static String             mVersion                = null;

    /**
     * The XML handler sets none of these, so they are null after parsing until set explicitly.
     */
    protected String                    mStichtagJahr           = null;
    protected String                    mKennzeichen            = null;
    protected String                    mUniCode                = null;
    protected String                    mUniName                = null;
    protected String                    mLieferdatum            = null;
    protected String                    mLieferzeit             = null;

    protected List<WiBiVerordnung>   mVerordnungList         = null;
    protected List<WiBiAttribute>    mAttributeList          = null;

    /**
     * Class initialization.
     */
    public WiBiDefinition() {
        // Both lists start empty and are returned live. The XML handler fills them by adding to
        // the returned lists.
        mVerordnungList = new ArrayList<WiBiVerordnung>();
        mAttributeList = new ArrayList<WiBiAttribute>();
    }

    /**
     * Sets the flat data version.
     * @param version The version of the flat data file
     */
    public void setVersion(String version) {
        // An instance setter that writes the static field, so the last call wins.
        mVersion = version;
    }

    /**
     * Returns the flat data file version.
     * @return the version
     */
    public static String getVersion() {
        // Null until some definition's version has been set.
        return mVersion;
    }

    /**
     * Set the due date year of the current data.
     * @param pStichtagJahr The year of due date.
     */
    public void setStichtagJahr(String pStichtagJahr) {
        mStichtagJahr = pStichtagJahr;
    }

    /**
     * Returns the year of due date.
     * @return the year as a string
     */
    public String getStichtagJahr() {
        return mStichtagJahr;
    }

    /**
     * Set the designation of the data.
     * @param pKennzeichen The designation
     */
    public void setKennzeichen(String pKennzeichen) {
        mKennzeichen = pKennzeichen;
    }

    /**
     * Return the designation of the current data.
     * @return the designation
     */
    public String getKennzeichen() {
        return mKennzeichen;
    }

    /**
     * Set the university code.
     * @param pUniCode The university code
     */
    public void setUniCode(String pUniCode) {
        mUniCode = pUniCode;
    }

    /**
     * Return the university code.
     * @return the university code
     */
    public String getUniCode() {
        return mUniCode;
    }

    /**
     * Set the university name.
     * @param pUniName The university name
     */
    public void setUniName(String pUniName) {
        mUniName = pUniName;
    }

    /**
     * Return the university name.
     * @return the university name
     */
    public String getUniName() {
        return mUniName;
    }

    /**
     * Set the date of the supply.
     * @param pLieferdatum The date of the supply
     */
    public void setLieferdatum(String pLieferdatum) {
        mLieferdatum = pLieferdatum;
    }

    /**
     * Return the date of the supply.
     * @return the date of the supply
     */
    public String getLieferdatum() {
        return mLieferdatum;
    }

    /**
     * Set the time of the supply.
     * @param pLieferzeit The time of the supply
     */
    public void setLieferzeit(String pLieferzeit) {
        mLieferzeit = pLieferzeit;
    }

    /**
     * Return the time of the supply.
     * @return the time of the supply
     */
    public String getLieferzeit() {
        return mLieferzeit;
    }

    /**
     * Return a list of verordnung.
     * @return the list of verordnung
     */
    public List<WiBiVerordnung> getVerordnungList() {
        return mVerordnungList;
    }

    /**
     * Return a list of attributes.
     * @return the list of attributes
     */
    public List<WiBiAttribute> getAttributeList() {
        return mAttributeList;
    }
}

package renbetix.app.wibicon.data;

/**
 * An attribute read from a definitionen or verordnung element of the definition XML. Fields left
 * unset stay null, and the store flag stays false.
 */
public class WiBiAttribute {

    protected String    mName               = null;
    protected String    mLookupName         = null;
    protected String    mLookupKeyCol       = null;
    protected String    mLookupDisplayCol   = null;
    protected String    mFormat             = null;
    protected String    mDefaultValue       = null;
    protected boolean   mStoreFlag          = false;

    /**
     * Class initialization.
     * @param pName The name of the attribute
     */
    public WiBiAttribute(String pName) {
        mName = pName;
    }

    /**
     * Returns the name of the attribute.
     * @return the name
     */
    public String getName() {
        return mName;
    }

    /**
     * Sets the lookup data.
     * @param pName The lookup name to get values for this attribute
     * @param pKeyColumn The name of the column which values are the keys for the lookup select list
     * @param pDisplayColumn The name of the column which values are shown for the lookup select list
     */
    public void setLookupData(String pName, String pKeyColumn, String pDisplayColumn) {
        // The parser only calls this when a lookup name is given. The key and display columns may
        // still be null.
        mLookupName = pName;
        mLookupKeyCol = pKeyColumn;
        mLookupDisplayCol = pDisplayColumn;
    }

    /**
     * Returns the lookup name
     */
    public String getLookupName() {
        return mLookupName;
    }

    /**
     * Returns the column name of the values used as keys
     */
    public String getLookupKeyColumn() {
        return mLookupKeyCol;
    }

    /**
     * Returns the column name of the values used as display values
     */
    public String getLookupDisplayColumn() {
        return mLookupDisplayCol;
    }

    /**
     * Returns if this attribute has a lookup definition.
     * @return <code>true</code> if this attribute has a lookup definition, <code>false</code> if not
     */
    public boolean hasLookup() {
        // This depends on the lookup name alone, not on the key or display column.
        return mLookupName != null;
    }

    /**
     * Sets the format for the value. If the Attribute type is a date type then the valid format is defined in the
     * SimpleDateFormat class of the java lib.
     * @param pFormat Eine Formatbezeichnung
     */
    public void setFormat(String pFormat) {
        // Null when no format was given.
        mFormat = pFormat;
    }

    /**
     * Returns the format for the value.
     * @return the format
     */
    public String getFormat() {
        return mFormat;
    }

    /**
     * Sets the default value.
     * @param pDefaultValue Default value
     */
    public void setDefaultValue(String pDefaultValue) {
        mDefaultValue = pDefaultValue;
    }

    /**
     * Returns the default value.
     * @return the default value
     */
    public String getDefaultValue() {
        return mDefaultValue;
    }

    /**
     * Sets the store flag. If this flag is set to <code>true</code> then this value is stored for later use.
     * @param pStoreFlag The value <code>true</code> if the stored value should be used by default or <code>false</code>
     */
    public void setStoreFlag(boolean pStoreFlag) {
        // The parser uses Boolean.valueOf, so any value other than "true" (ignoring case) gives
        // false.
        mStoreFlag = pStoreFlag;
    }

    /**
     * Checks if the store flag is set to <code>true</code>. If this flag is set to <code>true</code> then this value is
     * stored for later use.
     * @return the flag value <code>true</code> if the stored value should be used by default or <code>false</code>
     */
    public boolean isStoreFlagSet() {
        return mStoreFlag;
    }
}

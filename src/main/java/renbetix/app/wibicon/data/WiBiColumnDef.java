package renbetix.app.wibicon.data;

import renbetix.app.wibicon.csv.CSV;

/**
 * Definition of one CSV column of an indicator. Its abbreviation becomes the column name when the
 * data file is loaded.
 */
public class WiBiColumnDef {

    /**
     * Parsed from the upper-cased type attribute, so "date" and "Date" both give DATE. An unknown
     * name throws IllegalArgumentException.
     */
    public enum ColumnType {
                        INTEGER,
                        DOUBLE,
                        STRING,
                        DATE;
    }

    protected String                mKurzbezeichnung       = null;
    protected String                mLookupName            = null;
    protected CSV                   mLookupCSV             = null;
    /**
     * Defaults when the XML omits a value: mandatory, STRING type, and -1 for both lengths,
     * meaning no length is set.
     */
    protected boolean               mIsMandatory           = true;
    protected ColumnType            mColumnType            = ColumnType.STRING;
    protected String                mInputFormat           = null;
    protected String                mOutputFormat          = null;
    protected int                   mMinLength             = -1;
    protected int                   mMaxLength             = -1;

    /**
     * Set the abbreviation.
     * @param pKurzbezeichnung The abbreviation
     */
    public void setKurzbezeichnung(String pKurzbezeichnung) {
        mKurzbezeichnung = pKurzbezeichnung;
    }

    /**
     * Returns the abbreviation.
     * @return the abbreviation
     */
    public String getKurzbezeichnung() {
        return mKurzbezeichnung;
    }

    /**
     * Set the name of the lookup table
     * @param pLookupName The name of the lookup table
     */
    public void setLookupName(String pLookupName) {
        mLookupName = pLookupName;
    }

    /**
     * Returns the name of the lookup table
     * @return the name of the lookup table
     */
    public String getLookupName() {
        return mLookupName;
    }

    /**
     * Returns the flag if the column has a lookup table
     * @return the flag if the column has a lookup table
     */
    public boolean hasLookup() {
        // Based on the name only. The lookup CSV is set separately and can still be null when this
        // returns true.
        return mLookupName != null;
    }

    /**
     * Set the lookup as a CSV object.
     * @param pLookupCSV The lookup as a CSV object
     */
    public void setLookup(CSV pLookupCSV) {
        mLookupCSV = pLookupCSV;
    }

    /**
     * Returns the lookup as a CSV object.
     * @return the lookup as a CSV object
     */
    public CSV getLookup() {
        return mLookupCSV;
    }

    /**
     * Set the mandatory flag
     * @param pIsMandatory The mandatory flag
     */
    public void setIsMandatory(boolean pIsMandatory) {
        mIsMandatory = pIsMandatory;
    }

    /**
     * Returns the mandatory flag
     * @return the mandatory flag
     */
    public boolean isMandatory() {
        return mIsMandatory;
    }

    /**
     * Set the value for the column type.
     * @param pType The type of this column
     */
    public void setColumnType(ColumnType pType) {
        mColumnType = pType;
    }

    /**
     * Returns the value for the column type.
     * @return the type of this column
     */
    public ColumnType getColumnType() {
        return mColumnType;
    }

    /**
     * Set the date formats which are used to convert a date from one format to another during import and export of data.
     * The value set here is the format which is used to format the date before it is written to CSV or shown in the
     * data editor. The formats must match with the required format in the {@link java.text.SimpleDateFormat} class.
     * @param pInputFormat The date format which is used to parse a date from a external file format
     * @param pOutputFormat The date format which is used to write a date to a external file format
     */
    public void setDateFormats(String pInputFormat, String pOutputFormat) {
        // The parser only sets these for DATE columns and only when both formats are given.
        // Otherwise both stay null.
        mInputFormat = pInputFormat;
        mOutputFormat = pOutputFormat;
    }

    /**
     * Returns the date format of the external input file. With the value returned here, a date is parsed to a internal
     * date represented by the {@link java.util.Date} class.
     * @return external input date format
     */
    public String getDateInputFormat() {
        return mInputFormat;
    }

    /**
     * Returns the date format of the external output file. With the value returned here, a internal date represented by
     * the {@link java.util.Date} class is written to the external file.
     * @return external output date format
     */
    public String getDateOutputFormat() {
        return mOutputFormat;
    }

    /**
     * @return the minimum length of the string value
     *         Returns -1 if no length is set.
     */
    public int getMinLength() {
        return mMinLength;
    }

    /**
     * Sets the min. length of this value.
     * @param minLength A integer value which is the min. length
     */
    public void setMinLength(int minLength) {
        // Stored as given. The parser passes the XML value unchanged, and -1 keeps the length
        // unset.
        mMinLength = minLength;
    }

    /**
     * @return the maximum length of the string value
     *         Returns -1 if no length is set.
     */
    public int getMaxLength() {
        return mMaxLength;
    }

    /**
     * Sets the max. length of this value.
     * @param maxLength A integer value which is the max. length
     */
    public void setMaxLength(int maxLength) {
        mMaxLength = maxLength;
    }
}

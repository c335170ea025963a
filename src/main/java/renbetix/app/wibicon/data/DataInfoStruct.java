/*
 * Holds the status of one file as plain fields with setters and getters: its name, an indicator
 * abbreviation, and flags for existence, validity, missing data, and whether an interpretation is
 * supported and exists.
 */
package renbetix.app.wibicon.data;

public final class DataInfoStruct {

    /**
     * Strings start null and every flag starts false until set, so a new record reads as not
     * existing and not valid.
     */
    private String          mFilename                   = null;
    private String          mKennzahlKB                 = null;
    private boolean         mExists                     = false;
    private boolean         mIsValid                    = false;
    private boolean         mNoData                     = false;
    private boolean         mInterpretationExists       = false;
    private boolean         mInterpretationSupported    = false;

    public void setFilename(String pFilename) {
        mFilename = pFilename;
    }

    public String getFilename() {
        return mFilename;
    }

    public void setKennzahlKB(String pKennzahlKB) {
        mKennzahlKB = pKennzahlKB;
    }

    public String getKennzahlKB() {
        return mKennzahlKB;
    }

    public void setExists(boolean pExists) {
        mExists = pExists;
    }

    public boolean exists() {
        return mExists;
    }

    public void setIsValid(boolean pIsValid) {
        mIsValid = pIsValid;
    }

    public boolean isValid() {
        return mIsValid;
    }

    public void setNoData(boolean pNoData) {
        mNoData = pNoData;
    }

    /**
     * Stored apart from exists(), so nothing stops a record from being marked both existing and
     * without data.
     */
    public boolean hasNoData() {
        return mNoData;
    }

    public void setExistsInterpretation(boolean pExists) {
        mInterpretationExists = pExists;
    }

    public boolean existsInterpretation() {
        return mInterpretationExists;
    }

    /**
     * Kept apart from the existence flag, so one does not imply the other.
     */
    public void setIsInterpretationSupported(boolean pSupported) {
        mInterpretationSupported = pSupported;
    }

    public boolean isInterpretationSupported() {
        return mInterpretationSupported;
    }
}

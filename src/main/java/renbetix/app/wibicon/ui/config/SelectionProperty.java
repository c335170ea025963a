/*
 * Pairs a display name with a String value for combo box entries; char values become one-character
 * Strings.
 */
package renbetix.app.wibicon.ui.config;

/**
 * @brief ComboBox-Eintrag
 */
public class SelectionProperty {

  private String mName = null;
  private String mValue = null;

  public SelectionProperty(String pName, String pValue) {
    mName = pName;
    mValue = pValue;
  }

  public SelectionProperty(String pName, char pValue) {
    mName = pName;
    // A char is stored as a one-character String, which callers read back with charAt(0).
    mValue = String.valueOf(pValue);
  }

  /**
   * @return Returns the name.
   */
  public String getName() {
    return mName;
  }

  /**
   * @return Returns the value.
   */
  public String getValue() {
    return mValue;
  }

}

/*
 * Holds one component's grid placement: a cell range from (col1, row1) to (col2, row2), horizontal
 * and vertical alignments stored as 0..3, and size policies stored as 0..6. It can be built from
 * integers or by parsing a string such as "1, 2, 3, 4" or "2, 5, F, T, Pref, Exp". The char and
 * String constants are the letters and words that the parser accepts. toString writes coordinates
 * and never policies, and it writes alignments only for a single cell, so a range loses its
 * alignments when printed and parsed back.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.layout;

import java.util.NoSuchElementException;
import java.util.StringTokenizer;

public class Constraints {
  /** alignments */
  public final static char ALIGN_HORIZONTAL_LEFT = 'L';

  public final static char ALIGN_HORIZONTAL_RIGHT = 'R';
  public final static char ALIGN_HORIZONTAL_CENTER = 'C';
  public final static char ALIGN_HORIZONTAL_FILLED = 'F';
  public final static char ALIGN_VERTICAL_TOP = 'T';
  public final static char ALIGN_VERTICAL_BOTTOM = 'B';
  public final static char ALIGN_VERTICAL_CENTER = 'C';
  public final static char ALIGN_VERTICAL_FILLED = 'F';

  /** size policies */
  public final static String SIZE_POLICY_FIXED = "Fixed";

  public final static String SIZE_POLICY_MINIMUM = "Min";
  public final static String SIZE_POLICY_MAXIMUM = "Max";
  public final static String SIZE_POLICY_PREFERRED = "Pref";
  public final static String SIZE_POLICY_MINIMUM_EXPANDING = "MinExp";
  public final static String SIZE_POLICY_EXPANDING = "Exp";
  public final static String SIZE_POLICY_IGNORED = "Ign";
  /** minimum alignment value, used for checking */
  private static final int MIN_ALIGN = 0;
  /** maximum alignment value, used for checking */
  private static final int MAX_ALIGN = 3;
  /** minimum policy value, used for checking */
  private static final int MIN_POLICY = 0;
  /** maximum policy value, used for checking */
  private static final int MAX_POLICY = 6;
  /** first column */
  protected int col1;
  /** first row */
  protected int row1;
  /** last column */
  protected int col2;
  /** last row */
  protected int row2;
  /** horizontal alignment */
  protected int hAlign;
  /** vertical alignment */
  protected int vAlign;
  /** horizontal size policy */
  protected int horizontalPolicy;
  /** vertical size policy */
  protected int verticalPolicy;

  /**
   * Both alignments become 2, which is F (filled) in the parser's mapping. row2 and both policies
   * keep the int default 0, which means a single cell at 0,0 with policy Fixed.
   */
  public Constraints() {
    this.vAlign = (this.hAlign = 2);
    this.row1 = (this.col1 = (this.col2 = 0));
  }

  public Constraints(String constraints) {
    // Comma and space are both delimiters and empty tokens are skipped, so "1,2", "1 2" and "1, 2"
    // parse alike.
    StringTokenizer st = new StringTokenizer(constraints, ", ");

    this.row2 = (this.col1 = this.row1 = this.col2 = 0);
    this.vAlign = (this.hAlign = 2);
    String token = null;
    // Reads up to four integers. The first non-number throws NumberFormatException and is left in
    // token, to be read as an alignment. For "3, 4, F, T", col1 is 3 and row1 is 4; col2 and row2
    // keep the copies made right after each read; "F" fails to parse and stays in token.
    try {
      token = st.nextToken();
      this.col1 = new Integer(token).intValue();
      this.col2 = this.col1;
      token = st.nextToken();
      this.row1 = new Integer(token).intValue();
      this.row2 = this.row1;
      token = st.nextToken();
      this.col2 = new Integer(token).intValue();
      token = st.nextToken();
      this.row2 = new Integer(token).intValue();
      // A null token here means all four numbers were read, so the next section must fetch its own
      // token.
      token = null;
    } catch (NoSuchElementException ex) {
    } catch (NumberFormatException ex) {
    }
    // This section runs if a non-numeric token is pending or more tokens follow.
    if (token != null || st.hasMoreTokens()) {
      try {
        if (token == null) {
          token = st.nextToken();
        }
        // A word longer than one letter cannot be an alignment. The throw skips to the policy
        // section with the word still in token, so "0, 0, Pref, Exp" sets the policies and leaves
        // both alignments at 2.
        if (token.length() > 1) {
          throw new NoSuchElementException("no alignments here");
        }
        // An unknown single letter leaves hAlign at 2.
        if (token.equalsIgnoreCase("L"))
          this.hAlign = 0;
        else if (token.equalsIgnoreCase("C"))
          this.hAlign = 1;
        else if (token.equalsIgnoreCase("F"))
          this.hAlign = 2;
        else if (token.equalsIgnoreCase("R")) {
          this.hAlign = 3;
        }
        // If no vertical letter follows, nextToken throws and vAlign stays 2.
        token = st.nextToken();
        if (token.equalsIgnoreCase("T"))
          this.vAlign = 0;
        else if (token.equalsIgnoreCase("C"))
          this.vAlign = 1;
        else if (token.equalsIgnoreCase("F"))
          this.vAlign = 2;
        else if (token.equalsIgnoreCase("B")) {
          this.vAlign = 3;
        }
        // Clearing token makes the policy section fetch the next token and not reuse the vertical
        // letter.
        token = null;
      } catch (NoSuchElementException ex) {
      }
    }
    if (token != null || st.hasMoreTokens()) {
      try {
        if (token == null) {
          token = st.nextToken();
        }
        // An unmatched word leaves the policy at its default 0 (Fixed).
        if (token.equalsIgnoreCase("Fixed"))
          this.horizontalPolicy = 0;
        else if (token.equalsIgnoreCase("Min"))
          this.horizontalPolicy = 1;
        else if (token.equalsIgnoreCase("Max"))
          this.horizontalPolicy = 2;
        else if (token.equalsIgnoreCase("Pref"))
          this.horizontalPolicy = 3;
        else if (token.equalsIgnoreCase("MinExp"))
          this.horizontalPolicy = 4;
        else if (token.equalsIgnoreCase("Exp"))
          this.horizontalPolicy = 5;
        else if (token.equalsIgnoreCase("Ign")) {
          this.horizontalPolicy = 6;
        }
        token = st.nextToken();
        if (token.equalsIgnoreCase("Fixed"))
          this.verticalPolicy = 0;
        else if (token.equalsIgnoreCase("Min"))
          this.verticalPolicy = 1;
        else if (token.equalsIgnoreCase("Max"))
          this.verticalPolicy = 2;
        else if (token.equalsIgnoreCase("Pref"))
          this.verticalPolicy = 3;
        else if (token.equalsIgnoreCase("MinExp"))
          this.verticalPolicy = 4;
        else if (token.equalsIgnoreCase("Exp"))
          this.verticalPolicy = 5;
        else if (token.equalsIgnoreCase("Ign")) {
          this.verticalPolicy = 6;
        }
      }
      catch (NoSuchElementException ex) {
      }
    }
    // End coordinates are raised to at least the start. For "5, 5, 2, 7", col2 becomes 5 and row2
    // stays 7.
    if (this.row2 < this.row1) {
      this.row2 = this.row1;
    }
    if (this.col2 < this.col1)
      this.col2 = this.col1;
  }

  public Constraints(int x1, int y1, int x2, int y2, int horAlign, int verAlign) {
    // Both policies default to 4, which is MinExp in the string mapping.
    this(x1, y1, x2, y2, horAlign, verAlign, 4, 4);
  }

  /**
   * Unlike the string constructor, this one does not clamp col2 or row2 to the start. An
   * out-of-range alignment falls back to 2 (F), and an out-of-range policy falls back to 0
   * (Fixed).
   */
  public Constraints(int x1, int y1, int x2, int y2, int horAlign, int verAlign, int horSizePolicy, int verSizePolicy)
  {
    this.col1 = x1;
    this.row1 = y1;
    this.col2 = x2;
    this.row2 = y2;
    if ((horAlign >= MIN_ALIGN) && (horAlign <= MAX_ALIGN)) {
      this.hAlign = horAlign;
    }
    else this.hAlign = 2;

    if ((verAlign >= MIN_ALIGN) && (verAlign <= MAX_ALIGN)) {
      this.vAlign = verAlign;
    }
    else this.vAlign = 2;

    if ((horSizePolicy >= MIN_POLICY) && (horSizePolicy <= MAX_POLICY)) {
      this.horizontalPolicy = horSizePolicy;
    }
    else this.horizontalPolicy = 0;

    if ((verSizePolicy >= MIN_POLICY) && (verSizePolicy <= MAX_POLICY)) {
      this.verticalPolicy = verSizePolicy;
    }
    else this.verticalPolicy = 0;
  }

  public String toString() {
    StringBuffer buffer = new StringBuffer();
    buffer.append(this.col1);
    buffer.append(", ");
    buffer.append(this.row1);
    buffer.append(", ");
    // For a single cell with hAlign 2 and vAlign 0 at column 3, row 4, the output is "3, 4, F, T".
    // The h and v tables use the same index order as the parser.
    if ((this.row1 == this.row2) && (this.col1 == this.col2)) {
      char[] h = { 'L', 'C', 'F', 'R' };
      char[] v = { 'T', 'C', 'F', 'B' };
      buffer.append(h[this.hAlign]);
      buffer.append(", ");
      buffer.append(v[this.vAlign]);
    } else {
      buffer.append(this.col2);
      buffer.append(", ");
      buffer.append(this.row2);
    }
    return buffer.toString();
  }
}

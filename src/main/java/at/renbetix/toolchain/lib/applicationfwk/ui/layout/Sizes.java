/*
 * Keeps per-column widths and per-row heights for a grid. min and max merge another Sizes into
 * this one element by element. Totals saturate at Integer.MAX_VALUE, which toString prints as
 * "MAX". getXArray and getYArray return the live arrays, so writes through them are seen by every
 * getter and by the totals.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.layout;

public class Sizes {
  private int[] widthsOfColumns;
  private int[] heightOfRows;

  public Sizes(int x, int y) {
    this(x, y, 0);
  }

  public Sizes(int x, int y, int initial) {
    this.widthsOfColumns = new int[x];
    NaturalLayout.fillArray(this.widthsOfColumns, initial);
    this.heightOfRows = new int[y];
    NaturalLayout.fillArray(this.heightOfRows, initial);
  }

  public void setX(int index, int size) {
    this.widthsOfColumns[index] = size;
  }

  public void setY(int index, int size) {
    this.heightOfRows[index] = size;
  }

  public int getX(int index) {
    return this.widthsOfColumns[index];
  }

  public int getY(int index) {
    return this.heightOfRows[index];
  }

  public int[] getXArray() {
    return this.widthsOfColumns;
  }

  public int[] getYArray() {
    return this.heightOfRows;
  }

  public int totalX() {
    return total(this.widthsOfColumns);
  }

  public int totalY() {
    return total(this.heightOfRows);
  }

  public String toString() {
    // The initial capacity allows about five characters per entry.
    StringBuffer sb = new StringBuffer((this.widthsOfColumns.length + this.heightOfRows.length) * 5);

    sb.append("X = ");
    for (int i = 0; i < this.widthsOfColumns.length; i++) {
      if (i != 0) sb.append(", ");
      if (this.widthsOfColumns[i] == Integer.MAX_VALUE)
        sb.append("MAX");
      else {
        sb.append(String.valueOf(this.widthsOfColumns[i]));
      }
    }
    sb.append("  Y = ");
    for (int i = 0; i < this.heightOfRows.length; i++) {
      if (i != 0)
        sb.append(", ");
      if (this.heightOfRows[i] == Integer.MAX_VALUE)
        sb.append("MAX");
      else
        sb.append(String.valueOf(this.heightOfRows[i]));
    }
    return sb.toString();
  }

  /**
   * Works element by element in place. s must have at least as many columns and rows as this
   * object, or an ArrayIndexOutOfBoundsException is thrown. Extra entries in s are ignored.
   */
  public void min(Sizes s) {
    for (int i = getXArray().length - 1; i >= 0; i--) {
      setX(i, Math.min(getX(i), s.getX(i)));
    }
    for (int i = getYArray().length - 1; i >= 0; i--) {
      setY(i, Math.min(getY(i), s.getY(i)));
    }
  }

  public void max(Sizes s) {
    for (int i = getXArray().length - 1; i >= 0; i--) {
      setX(i, Math.max(getX(i), s.getX(i)));
    }
    for (int i = getYArray().length - 1; i >= 0; i--) {
      setY(i, Math.max(getY(i), s.getY(i)));
    }
  }

  private static int total(int[] array) {
    // Summing into a long avoids int wrap-around. With one entry at Integer.MAX_VALUE and another
    // at 10, the result is Integer.MAX_VALUE, not a negative number.
    long total = 0L;
    for (int x = array.length - 1; x >= 0; x--) {
      total += array[x];
    }
    if (total > Integer.MAX_VALUE) {
      return Integer.MAX_VALUE;
    }
    return (int)total;
  }
}

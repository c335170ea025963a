package at.renbetix.toolchain.lib.applicationfwk.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.HashMap;
import java.util.Map;

/**
 * Grid layout with a fixed number of columns and rows. Each component covers the cells of its
 * Constraints (or of the string form "col,row[,col2,row2][,H,V][,hPolicy,vPolicy]"); a component
 * added without constraints takes the next free cell, row by row.
 * <p>
 * Sizes of columns and rows: a positive value is a size in pixels; 0 is the minimum size of
 * the components in it; -1 (the default) is a variable size; -2 is the preferred size of the
 * components; -3 is the font height (platform dependent), or the preferred size when that is
 * larger. Variable columns and rows get their measured size plus an equal share of the space that
 * is left; without room for that, their minimum size plus a part of what is left in proportion to
 * what they lack of their measured size, and without room for their minimum sizes, at most a
 * common limit, so that the largest give way and the content fits. When none is variable, the
 * space left is shared by all.
 * A component with room for it is not laid out below a minimum size set on it.
 */
public class NaturalLayout implements LayoutManager2 {
  /** variable size: shares the space that is left */
  private static final double VARIABLE = -1.0;
  /** minimum size of the components */
  private static final double MINIMUM = 0.0;
  /** font height */
  private static final double FONT_HEIGHT = -3.0;

  private final double[] columns;
  private final double[] rows;
  private int margin;
  private int spacing;
  private final Map<Component, Constraints> constraints = new HashMap<Component, Constraints>();

  public NaturalLayout(int cols, int rows) {
    this(cols, rows, 0, 6);
  }

  public NaturalLayout(int cols, int rows, int margin, int spacing) {
    this.columns = new double[cols];
    this.rows = new double[rows];
    java.util.Arrays.fill(this.columns, VARIABLE);
    java.util.Arrays.fill(this.rows, VARIABLE);
    this.margin = margin;
    this.spacing = spacing;
  }

  public void setMargin(int margin) {
    this.margin = margin;
  }

  public void setSpacing(int spacing) {
    this.spacing = spacing;
  }

  public void setRow(int index, double size) {
    this.rows[index] = size;
  }

  public void setColumn(int index, double size) {
    this.columns[index] = size;
  }

  public int getNumColumns() {
    return this.columns.length;
  }

  public static void fillArray(int[] array, int value) {
    java.util.Arrays.fill(array, value);
  }

  @Override
  public void addLayoutComponent(Component comp, Object constr) {
    Constraints c;
    if (constr instanceof Constraints) {
      c = (Constraints) constr;
    } else if (constr instanceof String) {
      c = new Constraints((String) constr);
    } else {
      c = nextFreeCell();
    }
    this.constraints.put(comp, c);
  }

  @Override
  public void addLayoutComponent(String name, Component comp) {
    addLayoutComponent(comp, name);
  }

  @Override
  public void removeLayoutComponent(Component comp) {
    this.constraints.remove(comp);
  }

  /** erste Zelle (zeilenweise), die keine Komponente belegt */
  private Constraints nextFreeCell() {
    for (int row = 0; row < this.rows.length; row++) {
      for (int col = 0; col < this.columns.length; col++) {
        boolean free = true;
        for (Constraints c : this.constraints.values()) {
          if (col >= c.col1 && col <= c.col2 && row >= c.row1 && row <= c.row2) {
            free = false;
            break;
          }
        }
        if (free) {
          return new Constraints(col + "," + row);
        }
      }
    }
    return new Constraints(this.columns.length - 1 + "," + (this.rows.length - 1));
  }

  /**
   * Sizes the components ask for: for each column and row the largest size of the components in
   * it; a component over several cells adds what its cells lack to the last of them.
   */
  private Sizes measure(Container parent, boolean minimum) {
    Sizes sizes = new Sizes(this.columns.length, this.rows.length);
    int fontHeight = parent.getFontMetrics(parent.getFont() != null ? parent.getFont() : new java.awt.Font("Dialog", java.awt.Font.PLAIN, 12)).getHeight();
    for (int pass = 0; pass < 2; pass++) {
      for (Component comp : parent.getComponents()) {
        Constraints c = this.constraints.get(comp);
        if (c == null || !comp.isVisible()) continue;
        int col2 = Math.min(c.col2, this.columns.length - 1);
        int row2 = Math.min(c.row2, this.rows.length - 1);
        if (c.col1 > col2 || c.row1 > row2) continue;
        boolean single = (c.col1 == col2 && c.row1 == row2);
        if ((pass == 0) != single) continue;
        Dimension pref = preferred(comp);
        // ein Window liefert ohne gesetzte Mindestgröße null
        Dimension min = (comp.getMinimumSize() != null) ? comp.getMinimumSize() : pref;
        int w = want(this.columns[col2], pref.width, min.width, minimum);
        int h = want(this.rows[row2], pref.height, min.height, minimum);
        int haveW = this.spacing * (col2 - c.col1);
        for (int i = c.col1; i < col2; i++) haveW += sizes.getX(i);
        int haveH = this.spacing * (row2 - c.row1);
        for (int i = c.row1; i < row2; i++) haveH += sizes.getY(i);
        sizes.setX(col2, Math.max(sizes.getX(col2), w - haveW));
        sizes.setY(row2, Math.max(sizes.getY(row2), h - haveH));
      }
    }
    for (int i = 0; i < this.columns.length; i++) {
      sizes.setX(i, fixed(this.columns[i], sizes.getX(i), fontHeight));
    }
    for (int i = 0; i < this.rows.length; i++) {
      sizes.setY(i, fixed(this.rows[i], sizes.getY(i), fontHeight));
    }
    return sizes;
  }

  /** bevorzugte Größe, mindestens aber eine gesetzte Mindestgröße (z.B. eines leeren Textfelds) */
  private static Dimension preferred(Component comp) {
    Dimension pref = comp.getPreferredSize();
    Dimension min = comp.isMinimumSizeSet() ? comp.getMinimumSize() : null;
    return (min == null) ? pref : new Dimension(Math.max(pref.width, min.width), Math.max(pref.height, min.height));
  }

  private static int want(double size, int pref, int min, boolean minimum) {
    if (size == MINIMUM || (minimum && size == VARIABLE)) return min;
    return pref;
  }

  private static int fixed(double size, int measured, int fontHeight) {
    if (size > 0) return (int) size;
    if (size == FONT_HEIGHT) return Math.max(fontHeight, measured);
    return measured;
  }

  private Dimension layoutSize(Container parent, boolean minimum) {
    synchronized (parent.getTreeLock()) {
      Sizes sizes = measure(parent, minimum);
      Insets insets = parent.getInsets();
      int w = sizes.totalX() + 2 * this.margin + this.spacing * Math.max(0, this.columns.length - 1) + insets.left + insets.right;
      int h = sizes.totalY() + 2 * this.margin + this.spacing * Math.max(0, this.rows.length - 1) + insets.top + insets.bottom;
      return new Dimension(w, h);
    }
  }

  @Override
  public Dimension preferredLayoutSize(Container parent) {
    return layoutSize(parent, false);
  }

  @Override
  public Dimension minimumLayoutSize(Container parent) {
    return layoutSize(parent, true);
  }

  @Override
  public Dimension maximumLayoutSize(Container target) {
    return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
  }

  /** verteilt den verbleibenden Platz auf die variablen (sonst auf alle) Spalten bzw. Zeilen */
  private static int[] distribute(int[] measured, int[] minimum, double[] defs, int available) {
    int[] result = measured.clone();
    int used = 0;
    int variable = 0;
    int all = 0;
    for (int i = 0; i < defs.length; i++) {
      all += result[i];
      if (defs[i] == VARIABLE) {
        variable++;
      } else {
        used += result[i];
      }
    }
    // reicht der Platz, behalten variable ihre gemessene Größe und teilen sich den Überschuss
    if (variable > 0 && all <= available) {
      used = all;
    } else if (variable > 0) {
      // sonst bekommen variable ihre Mindestgröße und vom Rest so viel, wie ihnen im Verhältnis
      // zur gemessenen Größe fehlt; reicht der Platz nicht einmal dafür, bekommen sie höchstens
      // eine gemeinsame Obergrenze: die größten geben nach, bis alles in den Container passt
      long missing = 0;
      long minimums = 0;
      for (int i = 0; i < defs.length; i++) {
        if (defs[i] == VARIABLE) {
          minimums += minimum[i];
          missing += Math.max(0, measured[i] - minimum[i]);
        }
      }
      long left = available - used - minimums;
      long cap = Long.MAX_VALUE;
      if (left < 0) {
        int[] sorted = java.util.stream.IntStream.range(0, defs.length).filter(i -> defs[i] == VARIABLE).map(i -> minimum[i]).sorted().toArray();
        long space = Math.max(0, available - used);
        for (int n = 0; n < sorted.length; n++) {
          if ((long) sorted[n] * (sorted.length - n) > space) {
            cap = space / (sorted.length - n);
            break;
          }
          space -= sorted[n];
        }
      }
      for (int i = 0; i < defs.length; i++) {
        if (defs[i] == VARIABLE && left >= 0) {
          result[i] = minimum[i] + (int) ((missing == 0) ? 0 : left * Math.max(0, measured[i] - minimum[i]) / missing);
        } else if (defs[i] == VARIABLE) {
          result[i] = (int) Math.min(minimum[i], cap);
        }
      }
      return result;
    }
    int left = available - used;
    int share = (variable == 0) ? defs.length : variable;
    if (share == 0 || (variable == 0 && left <= 0)) return result;
    left = Math.max(0, left);
    int n = 0;
    for (int i = 0; i < defs.length; i++) {
      if (variable == 0 || defs[i] == VARIABLE) {
        // der Rest der Division geht an die letzte Spalte bzw. Zeile
        result[i] += (n == share - 1) ? left - (left / share) * n : left / share;
        n++;
      }
    }
    return result;
  }

  @Override
  public void layoutContainer(Container parent) {
    synchronized (parent.getTreeLock()) {
      Insets insets = parent.getInsets();
      Sizes sizes = measure(parent, false);
      Sizes minSizes = measure(parent, true);
      int width = parent.getWidth() - insets.left - insets.right - 2 * this.margin - this.spacing * Math.max(0, this.columns.length - 1);
      int height = parent.getHeight() - insets.top - insets.bottom - 2 * this.margin - this.spacing * Math.max(0, this.rows.length - 1);
      int[] colWidths = distribute(sizes.getXArray(), minSizes.getXArray(), this.columns, width);
      int[] rowHeights = distribute(sizes.getYArray(), minSizes.getYArray(), this.rows, height);
      int[] colX = new int[colWidths.length];
      int[] rowY = new int[rowHeights.length];
      int x = insets.left + this.margin;
      for (int i = 0; i < colWidths.length; i++) {
        colX[i] = x;
        x += colWidths[i] + this.spacing;
      }
      int y = insets.top + this.margin;
      for (int i = 0; i < rowHeights.length; i++) {
        rowY[i] = y;
        y += rowHeights[i] + this.spacing;
      }
      for (Component comp : parent.getComponents()) {
        Constraints c = this.constraints.get(comp);
        if (c == null) continue;
        int col2 = Math.min(c.col2, colWidths.length - 1);
        int row2 = Math.min(c.row2, rowHeights.length - 1);
        if (c.col1 > col2 || c.row1 > row2) {
          comp.setBounds(0, 0, 0, 0);
          continue;
        }
        int cellX = colX[c.col1];
        int cellY = rowY[c.row1];
        int cellW = colX[col2] + colWidths[col2] - cellX;
        int cellH = rowY[row2] + rowHeights[row2] - cellY;
        Dimension pref = preferred(comp);
        int w = (c.hAlign == 2) ? cellW : Math.min(cellW, pref.width);
        int h = (c.vAlign == 2) ? cellH : Math.min(cellH, pref.height);
        // Ausrichtung: 0 links/oben, 1 mittig, 2 gefüllt, 3 rechts/unten
        int dx = (c.hAlign == 1) ? (cellW - w) / 2 : (c.hAlign == 3) ? cellW - w : 0;
        int dy = (c.vAlign == 1) ? (cellH - h) / 2 : (c.vAlign == 3) ? cellH - h : 0;
        comp.setBounds(cellX + dx, cellY + dy, w, h);
      }
    }
  }

  @Override
  public float getLayoutAlignmentX(Container target) {
    return 0.5f;
  }

  @Override
  public float getLayoutAlignmentY(Container target) {
    return 0.5f;
  }

  @Override
  public void invalidateLayout(Container target) {
  }
}

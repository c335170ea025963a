package at.renbetix.toolchain.lib.applicationfwk.ui.widgets;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.util.ArrayList;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * A table header renderer-class.
 * It renders a header label with a sorting symbol, a triangle.  The triangle orientation
 * is responsible to indicate the sort order currently to be set.<br>
 * Additionally, the renderer is able to support <b>action icons</b> that map
 * several actions and its related callback methods to one column header
 * of the table.
 */
class SortableTableHeaderRenderer extends DefaultTableCellRenderer
{
    /** The shadow color of the triangle. */
    protected static final Color darkShadow = UIManager.getColor("controlDkShadow");

    /** The shadow color of the triangle. */
    protected static final Color shadow = darkShadow;

    /** The color for the shadow of the filled triangle. */
    protected static final Color highlight = darkShadow;

    /** Rotation of the icon to the upper direction. */
    public static final int UP = 0;

    /** Rotation of the icon to the lower direction. */
    public static final int DOWN = 1;

    /** The current order direction of the triangular sorting icon. */
    private int mDirection = -1;

    /** A list which holds the action icons. */
    private ArrayList<Icon> mIconList = null;



    public SortableTableHeaderRenderer()
    {
        setHorizontalAlignment(CENTER);
        mIconList = new ArrayList<Icon>();
    }


    /**
     * Sets the direction of the indicator.
     * @param pDirection direction to which the triangle should rotate
     * (ascending or descending). One of the values UP {@link #UP} and
     * DOWN {@link #DOWN} have to be selected.
     * @see #UP
     * @see #DOWN
     */
    public void setDirection(int pDirection)
    {
        mDirection = pDirection;
    }


    /**
     * Method allows the integration of an action icon to the currently selected header. The method
     * returns a rectangular object holding the dimension and location inside the header for
     * collision detection.
     * @param pIcon The icon to be added and rendered inside the table cell header object.
     * @return The rectangular object (x, y, width, height).
     */
    public Rectangle addActionIcon(Icon pIcon)
    {
        // An icon instance is stored only once, but a duplicate still gets a rectangle computed
        // from the current count.
        if (mIconList.contains(pIcon) == false)
        {
            mIconList.add(pIcon);
        }
        int vHeight = 16;
        // Must match paintIcons: each icon starts 5 px after the one before it. With 16 px icons:
        // first at 5, second at 26, third at 47.
        int x = 5;
        for (int idx = 0; idx < mIconList.size() - 1; idx++)
        {
            x += mIconList.get(idx).getIconWidth() + 5;
        }
        // Centers in a 16 px header height, while painting centers on the real height; a 12 px
        // icon gives y=2.
        int y = (vHeight - pIcon.getIconHeight()) / 2;
        int w = pIcon.getIconWidth();
        int h = pIcon.getIconHeight();
        return(new Rectangle(x, y, w, h));
    }


    /*
     * (non-Javadoc) @see
     * javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.
     * swing.JTable, java.lang.Object, boolean, boolean, int, int)
     */
    @Override
    public Component getTableCellRendererComponent(JTable pTable, Object pValue,
            boolean pIsSelected, boolean pHasFocus, int pRowIdx, int pColIdx)
    {
        JTableHeader vHeader = pTable.getTableHeader();
        if (vHeader != null)
        {
            setForeground(vHeader.getForeground());
            setBackground(vHeader.getBackground());
            setFont(vHeader.getFont());
        }
        String vText = (pValue == null ? "" : pValue.toString());
        for (int idx = 0; idx < mIconList.size(); idx++)
        {
            // Six spaces per icon push the label text right of the icons.
            vText = "      " + vText;
        }
        setText(vText);
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        return(this);
    }


    /*
     * (non-Javadoc) @see javax.swing.JLabel#paint(java.awt.Graphics)
     */
    @Override
    public void paint(Graphics pGraphics)
    {
        super.paint(pGraphics);
        // An 8 px triangle drawn 15 px from the right edge, roughly centered vertically.
        paintTriangle(pGraphics, getWidth() - 15, (getHeight() / 2) - 4, 8, mDirection, true);
        paintIcons(pGraphics);
    }

    
    protected void paintIcons( Graphics pGraphics)
    {
        int x = 5;
        for (int idx = 0; idx < mIconList.size(); idx++)
        {
            Icon vIcon = mIconList.get(idx);
            int y = (getHeight() / 2) - (vIcon.getIconHeight() / 2);
            vIcon.paintIcon(this, pGraphics, x, y);
            // The next icon starts 5 px after this one.
            x += vIcon.getIconWidth() + 5;
        }
    }


    /**
     * Paints the sorting triangle.
     * @param g the {@link Graphics} object to be used for rendering the
     * table header icon
     * @param x the icon's horizontal position
     * @param y the icon's vertical position
     * @param size the size of the icon
     * @param direction the direction, the icon is facing to etc.
     * @param isEnabled determines whether or not the icon is enabled
     */
    protected void paintTriangle(Graphics g, int x, int y, int size,
            int direction, boolean isEnabled)
    {
        // -1 is both the initial value and the reset value, and it means no triangle.
        if (direction == -1)
        {
            return;
        }

        Color oldColor = g.getColor();
        int j = 0;
        size = Math.max(size, 2);
        // For size 8, mid is 3; row i spans from mid-i to mid+i, so the shape is 15 px wide at its
        // base.
        int mid = (size / 2) - 1;

        g.translate(x, y);
        if (isEnabled == true)
        {
            g.setColor(darkShadow);
        }
        else
        {
            g.setColor(shadow);
        }

        switch (direction)
        {
        case UP:
            int i;
            for (i = 0; i < size; i++)
            {
                g.drawLine(mid - i, i, mid + i, i);
            }
            // paint always passes true, so this outline is drawn only by other callers.
            if (isEnabled == false)
            {
                g.setColor(highlight);
                g.drawLine(mid - i + 2, i, mid + i, i);
            }
            break;

        case DOWN:
            if (isEnabled == false)
            {
                g.translate(1, 1);
                g.setColor(highlight);
                for (i = size - 1; i >= 0; i--)
                {
                    g.drawLine(mid - i, j, mid + i, j);
                    j++;
                }
                g.translate(-1, -1);
                g.setColor(shadow);
            }

            j = 0;
            for (i = size - 1; i >= 0; i--)
            {
                g.drawLine(mid - i, j, mid + i, j);
                j++;
            }
            break;

        default:
            // Do nothing.
            break;
        }
        // Undoes the translation and color so later painting on the same Graphics is unaffected.
        g.translate(-x, -y);
        g.setColor(oldColor);
    }
}

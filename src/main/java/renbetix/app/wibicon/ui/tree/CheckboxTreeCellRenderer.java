/*
 * Renders the nodes of a structure tree whose DefaultMutableTreeNode user objects are domain
 * types. The node type sets the icon and the font style, and the tooltip shows the object's name
 * for four known types, otherwise its toString. One label instance is reused and reconfigured on
 * every call, so each branch sets only the properties it changes. The label text always comes from
 * the node itself.
 */
package renbetix.app.wibicon.ui.tree;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;

import renbetix.app.wibicon.data.WiBiHinweis;
import renbetix.app.wibicon.data.WiBiKapitel;
import renbetix.app.wibicon.data.WiBiKennzahl;
import renbetix.app.wibicon.data.WiBiSubKapitel;
import renbetix.app.wibicon.data.WiBiVerordnung;

import java.awt.Component;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JTree;
import javax.swing.UIManager;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeCellRenderer;

/**
 * Diese Klasse dient der Darstellung des Strukturbaums.
 */
public class CheckboxTreeCellRenderer extends JLabel implements TreeCellRenderer
{
   /**
    * Konstruktor.
    */
   public CheckboxTreeCellRenderer()
   {
      // A JLabel is transparent by default, so it must be opaque for the selection background to
      // be painted.
      setOpaque(true); 
   }

   /**
    * @param pTree       - {@link JTree}   - Baum
    * @param pValue      - {@link Object}  - der Wert selbst, ein DefaultMutableTreeNode
    * @param pSelected   - {@link boolean} - selected
    * @param pExpanded   - {@link boolean} - expanded (auf)
    * @param pLeaf       - {@link boolean} - leaf
    * @param pRow        - {@link int}     - Knoteneindex
    * @param pHasFocus   - {@link boolean} - hat den Fokus
    * @return {@link Component}
    */
   @Override
   public Component getTreeCellRendererComponent(JTree pTree, Object pValue, boolean pSelected, boolean pExpanded, boolean pLeaf, int pRow, boolean pHasFocus)
   {
      if (pSelected)
      {
         // Selection colours come from the look-and-feel defaults, while unselected colours come
         // from the tree itself.
         setBackground(UIManager.getColor("Tree.selectionBackground"));
         setForeground(UIManager.getColor("Tree.selectionForeground"));
      }
      else
      {
         setBackground(pTree.getBackground());
         setForeground(pTree.getForeground());
      }

      DefaultMutableTreeNode vCurrNode = (DefaultMutableTreeNode) pValue;
      
      if (vCurrNode.getUserObject() instanceof WiBiKennzahl)
      {
         WiBiKennzahl vKennzahl = (WiBiKennzahl) vCurrNode.getUserObject();
         
         // A changed Kennzahl is shown in italic and an unchanged one in bold. deriveFont(int)
         // replaces the style of the label's current font rather than adding to it.
         if(vKennzahl.hasDataChanged())
            setFont(this.getFont().deriveFont(Font.ITALIC));
         else
            setFont(this.getFont().deriveFont(Font.BOLD));
         
         setIcon(AppUtil.getIcon("mimetype_text"));
      }
      else if (vCurrNode.getUserObject() instanceof WiBiHinweis)
      {
         // This branch sets only the icon, so the font style is whatever the previous call left on
         // the shared label.
         setIcon(AppUtil.getIcon("info"));
      }
      else
      {
         // Every other user object is shown in bold, with a folder icon that appears open while
         // the node is expanded.
         setFont(this.getFont().deriveFont(Font.BOLD));

         if(pExpanded)
            setIcon(AppUtil.getIcon("folder_open"));
         else
            setIcon(AppUtil.getIcon("folder"));
      }
      
      // The four known types show their getName() as tooltip; any other user object falls back to
      // toString().
      if (vCurrNode.getUserObject() instanceof WiBiVerordnung)
         setToolTipText(((WiBiVerordnung)vCurrNode.getUserObject()).getName());
      else if (vCurrNode.getUserObject() instanceof WiBiKapitel)
         setToolTipText(((WiBiKapitel)vCurrNode.getUserObject()).getName());
      else if (vCurrNode.getUserObject() instanceof WiBiSubKapitel)
         setToolTipText(((WiBiSubKapitel)vCurrNode.getUserObject()).getName());
      else if (vCurrNode.getUserObject() instanceof WiBiKennzahl)
         setToolTipText(((WiBiKennzahl)vCurrNode.getUserObject()).getName());
      else
         setToolTipText(vCurrNode.getUserObject().toString());
      
      // DefaultMutableTreeNode.toString() yields its user object's toString(), so the visible text
      // can differ from the getName() tooltip.
      setText(pValue.toString());
      
      // The label appears greyed out whenever the whole tree is disabled.
      setEnabled(pTree.isEnabled());
      
      return this;
   }         
}

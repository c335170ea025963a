/*
 * Builds a fixed-size "about" window whose content comes from the running Application instance:
 * its name selects the icons and title text, and its version and year string fill the labels. The
 * constructor stacks three rows: a header panel with a large icon, name and version, the info
 * panel from renderInfo, and a close button. The dialog is then packed, locked against resizing
 * and positioned relative to the parent. Image resources that cannot be resolved leave empty slots
 * instead of aborting construction.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.dialog;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;
import at.renbetix.toolchain.lib.applicationfwk.Application;
import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;
import at.renbetix.toolchain.lib.util.Resource;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A simple "about" dialog displayed centered above its parent and fixed size. Displays the
 * application's name, version, copyright and the used libraries with their licenses.
 * 
 */
public final class AboutDialog extends Window {
    private static final long serialVersionUID = 1L;

    /**
     * Create a new about dialog. The dialog is displayed centered above the parent window.
     * 
     * @param pParent
     *            The creating parent window.
     */
    public AboutDialog(Window pParent) {
        super(pParent);
        
        // The icon key is the application name in lower case, so a name of "Editor" looks up
        // "editor"; a null name would throw here.
        setIcon(AppUtil.getIcon(Application.getInstance().getName().toLowerCase()));
        setTitle("Über " + Application.getInstance().getName());

        // main layout ...
        NaturalLayout vLayout = new NaturalLayout(1, 3, 0, 0);
        vLayout.setRow(0, -3.0);
        vLayout.setRow(2, -3.0);
        setLayout(vLayout);

        // top panel (icon, app. name, version) ...
        NaturalLayout vAppLayout = new NaturalLayout(2, 2, 11, 6);
        JPanel vAppPanel = new JPanel(vAppLayout);

        // Same lower-cased key as the window icon, with an extra size argument requesting the
        // 64x64 variant.
        vAppPanel.add(new JLabel(AppUtil.getIcon(Application.getInstance().getName().toLowerCase(), "64x64")),
                "0,0,0,1,L,C");
        JLabel vAppName = new JLabel("RenbeTix " + Application.getInstance().getName());
        // The first deriveFont call changes only the size to 14 points and the second changes only
        // the style, so the result is 14-point bold.
        vAppName.setFont(vAppName.getFont().deriveFont(14f).deriveFont(Font.BOLD));
        JLabel vVersion = new JLabel("Version " + Application.getInstance().getVersion());
        vVersion.setFont(vVersion.getFont().deriveFont(Font.PLAIN));
        vAppPanel.add(vAppName, "1,0,L,B");
        vAppPanel.add(vVersion, "1,1,L,T");

        add(vAppPanel, "0,0,L,T");

        // middle panel (copyright) ...
        add(renderInfo(), "0,1,F,F");

        // bottom panel (close button) ...
        JButton vCloseButton = new JButton("Schließen", AppUtil.getIcon("close"));
        // The listener only calls the inherited close(), so the button behaves like any other
        // close of this window.
        vCloseButton.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                close();
            }
        });

        add(vCloseButton, "0,2,R,C");

        // pack dialog ...
        pack();
        // pack() above sized the window to its contents, which is why every component is added
        // before it; disabling resizing afterwards keeps exactly that size.
        setResizable(false);
        // Positioning comes after pack() so the centering uses the final window size.
        setLocationRelativeTo(pParent);
    }

    @Override
    public void open() {
        // Only delegates to the superclass; opening needs no extra preparation.
        super.open();
    }

    private JPanel renderInfo() {
        NaturalLayout vLayout = new NaturalLayout(1, 7);
        vLayout.setMargin(11);
        vLayout.setSpacing(6);

        JLabel vCopyright1 = new JLabel("Copyright © " + Application.getInstance().getYearString() + " Example University");
        vCopyright1.setFont(vCopyright1.getFont().deriveFont(Font.PLAIN));
        JLabel vCopyright2 = new JLabel("RenbeTix");
        vCopyright2.setFont(vCopyright2.getFont().deriveFont(Font.PLAIN));
        JLabel vSpacer = new JLabel("");
        JLabel vPoweredBy = new JLabel("powered by");
        vPoweredBy.setFont(vPoweredBy.getFont().deriveFont(Font.BOLD));
        
        // the logo label is nested in a panel so that it can be centered by the layout
        JPanel vCoLogoPanel = new JPanel(new NaturalLayout(1, 1, 20, 20));
        URL vCoIconUrl = Resource.getAsUrl("icons/RenbeTix.png");
        // When the resource is not found, the panel stays empty but is still added, so row 5 and
        // the rows around it keep their positions.
        if (vCoIconUrl != null) {
            JLabel vCOLogo = new JLabel(new ImageIcon(vCoIconUrl));
         
            // will center the label within the panel
            vCoLogoPanel.add(vCOLogo, "0,0,C,C");
        }
        
        // university logo
        URL vTUGlogo = Resource.getAsUrl("icons/TUGraz.gif");
        // The label is created even without an image so row 3 always exists; it is simply blank
        // when the URL is null.
        JLabel vTUGlogoLabel = new JLabel();
        
        if (vTUGlogo != null) {
        	vTUGlogoLabel.setIcon(new ImageIcon(vTUGlogo));
        }

        JPanel vPanel = new JPanel(vLayout);
        vPanel.add(vCopyright1, "0,0,C,C");
        vPanel.add(vCopyright2, "0,1,C,C");
        vPanel.add(vSpacer, "0,2,C,C");
        vPanel.add(vTUGlogoLabel, "0,3,C,C");
        vPanel.add(vPoweredBy, "0,4,C,C");
        vPanel.add(vCoLogoPanel, "0,5,C,C");

        // One shared 10-point plain font keeps every cell of the library table the same size.
        Font vSmallFont = new Font("Dialog", Font.PLAIN, 10);

        // Three columns (name, version, license) and two rows, one per listed library.
        NaturalLayout vInfoLayout = new NaturalLayout(3, 2);
        vInfoLayout.setMargin(11);
        vInfoLayout.setSpacing(6);
        JPanel vInfoPanel = new JPanel(vInfoLayout);
        vInfoPanel.setBorder(BorderFactory.createTitledBorder("Verwendete Bibliotheken"));

        JLabel vLib1Name = new JLabel("KunststoffLookAndFeel (incors.org)");
        vLib1Name.setFont(vSmallFont);
        JLabel vLib1Version = new JLabel("v2.0.2");
        vLib1Version.setFont(vSmallFont);
        JLabel vLib1Licence = new JLabel("LGPL v2.1");
        vLib1Licence.setFont(vSmallFont);

        vInfoPanel.add(vLib1Name, "0,0,L,C");
        vInfoPanel.add(vLib1Version, "1,0,C,C");
        vInfoPanel.add(vLib1Licence, "2,0,R,C");

        JLabel vLib2Name = new JLabel("Nuvola (icon-king.com)");
        vLib2Name.setFont(vSmallFont);
        JLabel vLib2Version = new JLabel("v1.0  ");
        vLib2Version.setFont(vSmallFont);
        JLabel vLib2Licence = new JLabel("LGPL v2.1");
        vLib2Licence.setFont(vSmallFont);

        vInfoPanel.add(vLib2Name, "0,1,L,C");
        vInfoPanel.add(vLib2Version, "1,1,C,C");
        vInfoPanel.add(vLib2Licence, "2,1,R,C");

        // The library table fills the last of the seven rows.
        vPanel.add(vInfoPanel, "0,6,C,C");

        return vPanel;
    }
}

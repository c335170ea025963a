package renbetix.app.wibicon.ui;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;
import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;
import at.renbetix.toolchain.lib.util.Resource;

import renbetix.app.wibicon.data.WiBiDefinition;

import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

public final class AboutDialog extends Window {
    public AboutDialog(WiBiConUI pParent) {
	super(pParent);
	setIcon(AppUtil.getIcon("wibicon"));
	setTitle("Über WiBiCon");

	NaturalLayout vLayout = new NaturalLayout(2, 2);
	vLayout.setMargin(11);
	vLayout.setSpacing(6);
	setLayout(vLayout);

	// The larger icon variant, placed top-centre in the first cell.
	add(new JLabel(AppUtil.getIcon("wibicon", "64x64")), "0,0,C,T");
	add(renderInfo());

	JButton vCloseButton = new JButton("Schließen", AppUtil.getIcon("close"));
	vCloseButton.addActionListener(new ActionListener() {
	    @Override
	    public void actionPerformed(ActionEvent e) {
		close();
	    }
	});
	add(vCloseButton, "1,1,R,C");
	// pack runs after every component is added, so the window fits them. Resizing is then locked,
	// and positioning comes last so it uses the packed size.
	pack();
	setResizable(false);
	setLocationRelativeTo(pParent);
    }

    /**
     * Builds a new panel on each call; the constructor calls it once.
     */
    public JPanel renderInfo() {
	NaturalLayout vLayout = new NaturalLayout(1, 8);
	vLayout.setMargin(11);
	vLayout.setSpacing(6);

	JLabel vAppName = new JLabel("RenbeTix WiBiCon");
	vAppName.setFont(vAppName.getFont().deriveFont(Font.BOLD));

	JLabel vVersion = new JLabel("Version " + WiBiDefinition.getVersion());
	// Derived from the app-name font, so family and size match and only the weight returns to
	// plain.
	vVersion.setFont(vAppName.getFont().deriveFont(Font.PLAIN));

	JLabel vCopyright1 = new JLabel("Copyright © 2007 - 2026 Example University");
	vCopyright1.setFont(vAppName.getFont().deriveFont(Font.PLAIN));

	JLabel vEmail = new JLabel("contact@university.example");
	// Unlike the labels above, the contact label derives from its own font and is bold.
	vEmail.setFont(vEmail.getFont().deriveFont(Font.BOLD));

	JLabel vTULogo = new JLabel(new ImageIcon(Resource.getAsUrl("icons/TUGraz.gif")));

	JPanel vPanel = new JPanel(vLayout);
	vPanel.add(vAppName, "0,0,C,C");
	vPanel.add(vVersion, "0,1,C,C");
	vPanel.add(vCopyright1, "0,2,C,C");
	vPanel.add(vTULogo, "0,3,C,C");
	vPanel.add(vEmail, "0,4,C,C");

	// Smaller font shared by every cell of the library table.
	Font vSmallFont = new Font("Dialog", Font.PLAIN, 10);

	NaturalLayout vInfoLayout = new NaturalLayout(3, 2);
	vInfoLayout.setMargin(11);
	vInfoLayout.setSpacing(6);
	JPanel vInfoPanel = new JPanel(vInfoLayout);
	vInfoPanel.setBorder(BorderFactory.createTitledBorder("Verwendete externe Bibliotheken"));

	JLabel vLib1Name = new JLabel("TinyLAF (http://www.muntjak.de/hans/java/tinylaf)");
	vLib1Name.setFont(vSmallFont);
	JLabel vLib1Version = new JLabel("v1.4.0");
	vLib1Version.setFont(vSmallFont);
	JLabel vLib1Licence = new JLabel("LGPL v3");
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

	// The library box goes in the last row slot of the panel's eight.
	vPanel.add(vInfoPanel, "0,7,C,C");
	return vPanel;
    }
}

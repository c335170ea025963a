/*
 * Shows a document in its own resizable window, built around a MultiFormatViewerWidget. Both open
 * variants take the same steps in order: they put a wait cursor on the parent and build the
 * widget, either from a file or from text plus an extension derived from the type. They then give
 * it its four navigation icons, call init() and add it, and take the window title from the widget.
 * Last, they restore the default cursor and show the window through Window.open(). The parent must
 * be non-null, since its cursor is set before anything else.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.widgets;

import at.renbetix.toolchain.lib.applicationfwk.AppUtil;
import at.renbetix.toolchain.lib.applicationfwk.ui.Window;
import at.renbetix.toolchain.lib.applicationfwk.ui.layout.NaturalLayout;

import java.awt.Cursor;
import java.io.File;

public class DocumentViewer extends Window
{
	// =================================================================================
	// CLASS VARIABLES
	// =================================================================================
	public enum DocType
	{
		XML, TXT, DAW;
	}
	
	// =================================================================================
	// INSTANCE VARIABLES
	// =================================================================================
	protected 	 Window			mParent	 = null;
	
	private 	 MultiFormatViewerWidget mViewer;
	
	// =================================================================================
	// CONSTRUCTION PHASE
	// =================================================================================
	/**
	 * Documents have a default size of 660x740
	 * Documents are resizable.
	 */
	public DocumentViewer(Window pParent)
	{
		super(pParent);
	
		setSize(660, 740);
		setResizable(true);
		setLayout(new NaturalLayout(1, 1, 11, 6));
		
		// Kept separately because open() changes the parent's cursor, not this window's.
		mParent = pParent;
	}

	// =================================================================================
	// PUBLIC INSTANCE METHODS
	// =================================================================================
	public void open(File pFile)
	{
		mParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		mViewer = new MultiFormatViewerWidget(pFile);
		mViewer.setFirstIcon(AppUtil.getIcon("first"));
		mViewer.setPreviousIcon(AppUtil.getIcon("previous"));
		mViewer.setNextIcon(AppUtil.getIcon("next"));
		mViewer.setLastIcon(AppUtil.getIcon("last"));
		mViewer.init();
		add(mViewer);
		
		setTitle(mViewer.getViewerName());
		
		mParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		
		// The wait cursor is cleared before the window is shown, so it covers only building the
		// viewer.
		super.open();
	}
	
	public void open(String pContent, DocType pDocType)
	{
		mParent.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
		
		// The type is turned into an extension string first, e.g. DocType.XML becomes ".xml".
		mViewer = new MultiFormatViewerWidget(pContent, convertDocType(pDocType));
		mViewer.setFirstIcon(AppUtil.getIcon("first"));
		mViewer.setPreviousIcon(AppUtil.getIcon("previous"));
		mViewer.setNextIcon(AppUtil.getIcon("next"));
		mViewer.setLastIcon(AppUtil.getIcon("last"));
		mViewer.init();
		add(mViewer);
		
		setTitle(mViewer.getViewerName());
		
		mParent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
		super.open();
	}
	
	private String convertDocType(DocType pDocType)
	{
		if (pDocType == DocType.DAW)
			return ".daw";
		if (pDocType == DocType.TXT)
			return ".txt";
		if (pDocType == DocType.XML)
			return ".xml";
		
		// Reached only for a null type, since each of the three constants has its own branch
		// above.
		return null;
	}

} // End of class DocumentViewer

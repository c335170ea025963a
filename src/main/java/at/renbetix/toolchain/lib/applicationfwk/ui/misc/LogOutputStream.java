/*
 * A PrintStream whose write(byte[], int, int) appends each chunk to a JTextPane's document. Each
 * chunk is colored by the keyword it starts with, and the caret then moves to the end of the
 * document. The ByteArrayOutputStream given to super is the underlying stream, but bytes passing
 * through this override go to the pane instead. The style sets are static and shared by every
 * instance.
 */
package at.renbetix.toolchain.lib.applicationfwk.ui.misc;

import java.awt.Color;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import javax.swing.JTextPane;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;

/**
 * Klasse zur Umleitung der Systemausgaben auf eine Text-Area
 *
 */
public class LogOutputStream extends PrintStream
{
	private static final SimpleAttributeSet DEFAULT_TEXT = new SimpleAttributeSet();
	private static final SimpleAttributeSet ERROR_TEXT = new SimpleAttributeSet();
	private static final SimpleAttributeSet WARNING_TEXT = new SimpleAttributeSet();
	private static final SimpleAttributeSet INFO_TEXT = new SimpleAttributeSet();
	private static final SimpleAttributeSet SERVER_TEXT = new SimpleAttributeSet();
	private static final SimpleAttributeSet LOG_TEXT = new SimpleAttributeSet();
	private static final SimpleAttributeSet DEBUG_TEXT = new SimpleAttributeSet();

	private JTextPane _textPane = null;
	private SimpleAttributeSet _currStyle = new SimpleAttributeSet();

	//----------------------------------------------------------------------------
	public LogOutputStream(final JTextPane pTextPane)
	{
		super(new ByteArrayOutputStream());

		_textPane = pTextPane;

		// The colors are assigned again each time the constructor runs, which affects the shared
		// static sets of all existing instances.
		StyleConstants.setForeground(DEFAULT_TEXT, Color.black);
		StyleConstants.setForeground(ERROR_TEXT, Color.red);
		StyleConstants.setForeground(WARNING_TEXT, new Color(247, 150, 70)); //Orange
		StyleConstants.setForeground(INFO_TEXT, Color.blue);
		StyleConstants.setForeground(SERVER_TEXT, new Color(17, 104, 44)); //Grün
		StyleConstants.setForeground(LOG_TEXT, new Color(86, 114, 155));   //Blau
		StyleConstants.setForeground(DEBUG_TEXT, new Color(86, 114, 155));   //Blau
	}
  //----------------------------------------------------------------------------


	//----------------------------------------------------------------------------
  /**
   * @return Textpane des LogOutputStreams
   */
	public JTextPane getTextPane()
	{
		return _textPane;
	}
  //----------------------------------------------------------------------------


	//----------------------------------------------------------------------------
  /**
   * Schreibt den Text, je nach Präfix eingefärbt, in die Textpane.
   */
  @Override
  public void write(final byte[] buf, final int off, final int len)
	{
		// The bytes are decoded with the platform default charset. The whole chunk gets one style,
		// decided only by how it starts, so a line split over several calls can show several
		// colors.
		final String str = new String(buf, off, len);
		String strUpper = str.toUpperCase();

		// Dropping one leading "[" lets "[ERROR] x" and "ERROR x" match alike. The first matching
		// keyword wins, so "[Warning: low" gets WARNING_TEXT.
		if (strUpper.startsWith("["))
			strUpper = strUpper.substring(1);

		if (strUpper.startsWith("ERROR"))
			_currStyle = ERROR_TEXT;
		else if (strUpper.startsWith("WARNING"))
			_currStyle = WARNING_TEXT;
    else if (strUpper.startsWith("INFO") || str.toUpperCase().startsWith("--- "))
			_currStyle = INFO_TEXT;
    else if (strUpper.startsWith("SERVER"))
			_currStyle = SERVER_TEXT;
    else if (strUpper.startsWith("LOG"))
			_currStyle = LOG_TEXT;
    else if (strUpper.startsWith("DEBUG"))
      _currStyle = DEBUG_TEXT;
		else
			_currStyle = DEFAULT_TEXT;

		try
		{
			// With no pane, the text is discarded.
			if (_textPane != null)
			{
				final Document doc = _textPane.getDocument();
				doc.insertString(doc.getLength(), str, _currStyle);

				// Moving the caret to the end keeps the newest output in view.
				_textPane.setCaretPosition(doc.getLength());
			}
		}
		catch (final BadLocationException ex)
		{
			ex.printStackTrace();
		}
	}
  //----------------------------------------------------------------------------

} // end of class LogOutputStream

/*
 * Holds the interpretation text of a Kennzahl, loaded from and saved to one file, and tracks
 * whether it changed since it was loaded or last saved.
 */
package renbetix.app.wibicon.data;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

public class WiBiKennzahlInterpretation
{
    protected String  mContent        = "";
    protected boolean mHasDataChanged = false;
    protected File    mFile           = null;

    public WiBiKennzahlInterpretation(File pFile)
    {
        mFile = pFile;
    }

    public static WiBiKennzahlInterpretation read(File pFile) throws FileNotFoundException, IOException
    {
        WiBiKennzahlInterpretation vInterp = new WiBiKennzahlInterpretation(pFile);

        BufferedReader vReader = new BufferedReader(new FileReader(pFile));

        vInterp.mFile = pFile;
        vInterp.mContent = "";

        // Each line is stored followed by the platform line separator, so non-empty content ends
        // with a separator.
        while (vReader.ready())
        {
            vInterp.mContent = vInterp.mContent + vReader.readLine() + System.getProperty("line.separator");
        }

        vReader.close();

        return vInterp;
    }

    public void setContent(String pContent)
    {
        mContent = pContent;
        // Any call marks the text changed, even with identical content; read() sets the field
        // directly and so leaves the flag false.
        mHasDataChanged = true;
    }

    public String getContent()
    {
        return mContent;
    }

    public void save() throws IOException
    {
        // Nothing is written without a file or content, and the changed flag then keeps its value.
        if ((mFile == null) || (mContent == null))
        {
            return;
        }

        BufferedWriter vWriter = new BufferedWriter(new FileWriter(mFile));

        vWriter.write(mContent);

        vWriter.flush();
        vWriter.close();
        mHasDataChanged = false;
    }

    public boolean hasDataChanged()
    {
        return mHasDataChanged;
    }
}

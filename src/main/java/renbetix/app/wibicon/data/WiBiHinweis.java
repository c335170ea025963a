package renbetix.app.wibicon.data;

/**
 * Hinweis einer Verordnung: ein Name (Beschriftung im Baum) und eine Datei (Ressourcenpfad der
 * Seite, die als Info-Seite angezeigt wird).
 */
public class WiBiHinweis
{
    protected String mName = null;
    protected String mFile = null;

    public void setName(String pName)
    {
        mName = pName;
    }

    public void setFile(String pFile)
    {
        mFile = pFile;
    }

    public String getFile()
    {
        return mFile;
    }

    public String toString()
    {
        return mName;
    }
}

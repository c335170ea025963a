/*
 * Keeps one DataInfoStruct per file in the order added: addInfo builds a record from its seven
 * arguments and appends it, and setInfoAt swaps a record in place.
 */
package renbetix.app.wibicon.data;

import java.util.ArrayList;
import java.util.List;

public class DataInfo {

    protected List<DataInfoStruct>  mDataInfo     = null;

    public DataInfo() {
        mDataInfo = new ArrayList<DataInfoStruct>();
    }

    public void addInfo(String pFilename, String pKennzahlKB, boolean pExists,
                        boolean pIsValid, boolean pNoData, boolean pInterpretationSupported, boolean pInterpretationExists) {

        DataInfoStruct vInfo = new DataInfoStruct();

        vInfo.setFilename(pFilename);
        vInfo.setKennzahlKB(pKennzahlKB);
        vInfo.setExists(pExists);
        vInfo.setIsValid(pIsValid);
        vInfo.setNoData(pNoData);
        vInfo.setIsInterpretationSupported(pInterpretationSupported);
        vInfo.setExistsInterpretation(pInterpretationExists);

        mDataInfo.add(vInfo);
    }

    /**
     * An index outside 0 to size minus one throws IndexOutOfBoundsException, so a slot must first
     * be added with addInfo.
     */
    public void setInfoAt(int pIndex, DataInfoStruct pInfoStruct) {
        mDataInfo.set(pIndex, pInfoStruct);
    }

    /**
     * Returns the live list, not a copy, so callers' changes affect this object.
     */
    public List<DataInfoStruct> getDataInfoList() {
        return mDataInfo;
    }
}

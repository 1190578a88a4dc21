/*
 * Stores PriceEntry objects in a synchronized TreeMap, so keys iterate in ascending string order.
 * updateMap merges a new entry into the stored one for its key, changing the stored object in
 * place.
 */
package app.stock;

import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

public class PriceTable {

    final public Map<String, PriceEntry> m = Collections.synchronizedMap(new TreeMap<String, PriceEntry>());

    public void addToMap(String Key, PriceEntry Value)
    {
        m.put(Key, Value);
    }

    public Map< String, PriceEntry> getMap()
    {
        return m;
    }

    public PriceEntry getStruct(String Key)
    {
        return m.get(Key);
    }

    public boolean updateMap(String Key, PriceEntry NewInfo)
    {
        PriceEntry OldInfo = m.get(Key);
        // A new key stores NewInfo itself and always reports a change.
        if (OldInfo == null) {
            addToMap(Key, NewInfo);
            return true;
        }

        boolean flagLastEntryChanged = false;

        // fetch old entries
        Double _fHigh = OldInfo.getHigh();
        Double _fLow = OldInfo.getLow();
        Long _uVol = OldInfo.getVolume();
        Double _fOpen = OldInfo.getOpen();
        Double _fClose = OldInfo.getClose();
        long _uTransNo = OldInfo.getTransno();

        // fetch new entries
        Long _iTransNo = NewInfo.getTransno();
        Double _fOpenNew = NewInfo.getOpen();
        Double _fCloseNew = NewInfo.getClose();
        Double _fHighNew = NewInfo.getHigh();
        Double _fLowNew = NewInfo.getLow();
        Long _iVolNew = NewInfo.getVolume();

        // The transaction count only grows.
        if (_iTransNo > _uTransNo) {
            OldInfo.setTransno(_iTransNo);
        }

        // Prices merge only when volume rises or the new volume is 0. For example, with a stored
        // volume of 500, a new 400 leaves prices alone, while a new 0 merges prices but keeps 500.
        if ((_iVolNew > _uVol) || ((_iVolNew == 0))) {
            if (_iVolNew > _uVol) {
                OldInfo.setVolume(_iVolNew);
            }

            if (_fHigh < _fHighNew) {
                OldInfo.setHigh(_fHighNew);
            }

            // Values at or below 1e-7 count as absent. A stored low of 0 counts as unset, so the
            // first positive low replaces it.
            if (_fLowNew > 0.0000001) {
                if ((_fLow == 0) || (_fLow > _fLowNew)) {
                    OldInfo.setLow(_fLowNew);
                }
            }

            if (_fCloseNew > 0.0000001) {
                OldInfo.setClose(_fCloseNew);
            }

            // Outside the override below, open is set only once, while the stored open is still 0.
            if ((_fOpen == 0) && (_fOpenNew > 0.0000001)) {
                OldInfo.setOpen(_fOpenNew);
            }

        }

        if (NewInfo.isUpdateFromHS()) {
            if (_fOpenNew > 0.0000001) {
                OldInfo.setOpen(_fOpenNew);
            }
        }

        // Compares against the values read before merging, so a lower volume the merge ignored
        // still returns true. Changes to open or transno alone return false.
        if (!Objects.equals(_fCloseNew, _fClose) || !Objects.equals(_fHighNew, _fHigh) || !Objects.equals(_fLowNew, _fLow) || !Objects.equals(_iVolNew, _uVol)) {
            flagLastEntryChanged = true;
        }

        return flagLastEntryChanged;
    }

}

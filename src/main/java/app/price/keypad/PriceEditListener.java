/*
 * Callbacks by which the price popup and adapter report deletes, edits, data and loading.
 */
package app.price.keypad;

import java.util.List;
import java.util.Map;

public interface PriceEditListener {
    void delPasAtPosition(int position);

    void editSuccess();

    void setData(Map<String,Object> data, List<String> codes);

    void showLoading(boolean show);
}

/*
 * Supplies the other-bank spinner's rows by reading the owning box's other-bank option list on
 * every call.
 */
package com.talrotia.library.mq.bs.openacc.OpenedAccount.View;

import com.talrotia.library.mq.bs.openacc.Object.AccRegFormOptionObject;

import java.util.List;

class OtherBankOptionAdapter extends PersonalBankAccountInfoBox.OptionAdapter {
    private final PersonalBankAccountInfoBox box;

    OtherBankOptionAdapter(PersonalBankAccountInfoBox box) {
        // box.super() makes this adapter an inner instance of the given box, as OptionAdapter
        // requires.
        box.super();
        this.box = box;
    }

    @Override
    List<AccRegFormOptionObject> getOptions() {
        return PersonalBankAccountInfoBox.getOtherBankOptions(box);
    }
}

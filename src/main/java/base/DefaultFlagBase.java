/*
 * Concrete FlagBase subclass; its protected constructor passes false to FlagBase.
 */
package base;

import core.FlagBase;

public class DefaultFlagBase extends FlagBase {

    protected DefaultFlagBase() {
        super(false);
    }
}

/*
 * Holds the replaceable factory for selection UIs. By default it builds DefaultAsmSelectionUI, and
 * setInstance swaps in another factory for every later getInstance call.
 */
package com.dorrotro.android.uaf.framework.service;

public abstract class AsmSelectionUIFactory {
    abstract public AsmSelectionUI createAsmSelectionUIInstance();

    private static AsmSelectionUIFactory mInstance = new AsmSelectionUIFactory() {
        public AsmSelectionUI createAsmSelectionUIInstance() {
            return new DefaultAsmSelectionUI();
        }
    };

    public static AsmSelectionUIFactory getInstance() {
        return mInstance;
    }

    public static void setInstance(AsmSelectionUIFactory instance) {
        synchronized (AsmSelectionUIFactory.class) {
            mInstance = instance;
        }
    }
}

package com.dorrotro.android.client.utils;

/**
 * defaultFactory is public and not final, so assigning it changes what getInstance returns. The
 * built-in factory creates DefaultTransactionUI.
 */
public abstract class TransactionUIFactory {

    // Instance of TransactionUIFactory
    public static TransactionUIFactory defaultFactory = new TransactionUIFactory() {
        @Override
        public ITransactionUI createTransactionUIInstance() {
            return new DefaultTransactionUI();
        }
    };

    /**
     * Returns instance of the factory.
     * @return Instance of the factory.
     */
    public static TransactionUIFactory getInstance() {
        return defaultFactory;
    }

    /**
     * Creates TransactionUI instance to operate with.
     *
     * @return Instance of TransactionUI to operate with.
     */
    public abstract ITransactionUI createTransactionUIInstance();
}

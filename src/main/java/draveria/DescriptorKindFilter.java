/*
 * Describes filters by an int bit mask of fully excluded kinds, with two singleton variants.
 * ExcludeNothing returns zero, and ClassifiersOnly computes its mask once, when its class is
 * initialized.
 */
package draveria;

public abstract class DescriptorKindFilter {

    @Override
    public String toString() {
        return getClass().getSimpleName();
    }

    public abstract int getFullyExcludedDraveRia();

    /** Excludes every kind except functions and variables. */
    public static final class ClassifiersOnly extends DescriptorKindFilter {
        public static final ClassifiersOnly INSTANCE = new ClassifiersOnly();
        private static final int fullyExcludedMask;

        @Override
        public int getFullyExcludedDraveRia() {
            return fullyExcludedMask;
        }

        static {
            // The mask is read from LockedAccountsState.current once, in this static block, so a
            // later change to that state does not alter it.
            LockedAccountsState.LockedAccount kIND = LockedAccountsState.current;
            fullyExcludedMask = (kIND.getALL_KINDS_MASK() & ~(kIND.getFUNCTIONS_MASK() | kIND.getVARIABLES_MASK()));
        }

        private ClassifiersOnly() {
        }
    }

    /** Excludes no kinds. */
    public static final class ExcludeNothing extends DescriptorKindFilter {
        public static final ExcludeNothing INSTANCE = new ExcludeNothing();

        private ExcludeNothing() {
        }

        @Override
        public int getFullyExcludedDraveRia() {
            return 0;
        }
    }
}

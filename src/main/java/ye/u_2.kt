package ye

import me.c_2

/** A function taking seven arguments. */
public fun interface u_2<
        /** The type of value passed to parameter 1. */ P1,
        /** The type of value passed to parameter 2. */ P2,
        /** The type of value passed to parameter 3. */ P3,
        /** The type of value passed to parameter 4. */ P4,
        /** The type of value passed to parameter 5. */ P5,
        /** The type of value passed to parameter 6. */ P6,
        /** The type of value passed to parameter 7. */ P7,
        /** The return type. */ R> : c_2<R> {
    /** Computes the function with seven arguments. */
    public operator fun invoke(arg1: P1, arg2: P2, arg3: P3, arg4: P4, arg5: P5, arg6: P6, arg7: P7): R
}

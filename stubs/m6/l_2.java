/*
 * Stand-in for an obfuscated name of the Kotlin standard library's kotlin.jvm.internal.Intrinsics
 * (its real name cannot be had); hands on to the served kotlin-stdlib.
 */
package m6;

import kotlin.jvm.internal.Intrinsics;

public final class l_2 {
    /** checkNotNullParameter */
    public static void f(Object value, String name) {
        Intrinsics.checkNotNullParameter(value, name);
    }

    /** checkNotNull */
    public static void c(Object value) {
        Intrinsics.checkNotNull(value);
    }

    /** areEqual */
    public static boolean a(Object first, Object second) {
        return Intrinsics.areEqual(first, second);
    }
}

/*
 * Stand-in for an obfuscated name of the Kotlin standard library's kotlin.io.FilesKt (its real
 * name cannot be had); hands on to the served kotlin-stdlib.
 */
package j6;

import java.io.File;

import kotlin.io.FilesKt;

public final class b_2 {
    /** getExtension */
    public static String a(File file) {
        return FilesKt.getExtension(file);
    }

    /** getNameWithoutExtension */
    public static String b(File file) {
        return FilesKt.getNameWithoutExtension(file);
    }
}

/*
 * Stand-in for an obfuscated name of the Kotlin standard library's kotlin.jvm.functions.Function0
 * with a Unit result (its real name cannot be had); g() is invoke(). Hands on to kotlin-stdlib.
 */
package l6;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public interface a_2 extends Function0<Unit> {
    void g();

    @Override
    default Unit invoke() {
        g();
        return Unit.INSTANCE;
    }
}

/*
 * Builds a not-yet-started coroutine from a suspending block with a receiver, without
 * interception, and gets the intercepted form of a continuation. The completion is first passed to
 * probeCoroutineCreated. If the block is a compiled coroutine (a BaseContinuationImpl), its own
 * create builds the state machine. Otherwise the block is wrapped in a small two-state
 * continuation, and that continuation runs it on the first resume. The file-level Suppress is what
 * allows these internal kotlin.coroutines.jvm.internal types to be used.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package coroutines.intrinsics

import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.coroutines.jvm.internal.BaseContinuationImpl
import kotlin.coroutines.jvm.internal.ContinuationImpl
import kotlin.coroutines.jvm.internal.RestrictedContinuationImpl
import kotlin.coroutines.jvm.internal.probeCoroutineCreated

/**
 * Creates a coroutine for this block with the given [receiver] without intercepting it.
 *
 * @param completion [Continuation] for the result of this coroutine.
 */
fun <R, T> (suspend R.() -> T).createCoroutineUnintercepted(
    receiver: R,
    completion: Continuation<T>
): Continuation<Unit> {
    val probeCompletion = probeCoroutineCreated(completion)
    return if (this is BaseContinuationImpl)
        create(receiver, probeCompletion)
    else {
        // Wraps a block that is not a compiled coroutine; the first resume invokes it once
        val context = probeCompletion.context
        // An empty context gets a RestrictedContinuationImpl, which carries no context of its own.
        // Any other context needs a ContinuationImpl, which keeps the context so it can be
        // intercepted.
        if (context === EmptyCoroutineContext)
            object : RestrictedContinuationImpl(probeCompletion as Continuation<Any?>) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            // The label advances before the block runs. If the block suspends and
                            // is later resumed, state 1 receives that value.
                            label = 1
                            // A failure passed to the first resume is thrown here, so the block
                            // never runs.
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            // Hands the resumed value, or its exception, straight to completion.
                            // Any later resume hits the error branch.
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
        else
            object : ContinuationImpl(probeCompletion as Continuation<Any?>, context) {
                private var label = 0

                override fun invokeSuspend(result: Result<Any?>): Any? =
                    when (label) {
                        0 -> {
                            label = 1
                            result.getOrThrow()
                            (this@createCoroutineUnintercepted as Function2<R, Continuation<T>, Any?>).invoke(receiver, this)
                        }
                        1 -> {
                            label = 2
                            result.getOrThrow()
                        }
                        else -> error("This coroutine had already completed")
                    }
            }
    }
}

/**
 * Returns the intercepted continuation of a [ContinuationImpl], or this continuation itself.
 */
fun <T> Continuation<T>.intercepted(): Continuation<T> =
    (this as? ContinuationImpl)?.intercepted() ?: this

// ContinuationImpl is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package fr.elnobex.neoness.data.repository

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class PostSlotBookingContinuation(
        private val repository: GroupCourseRepositoryImpl,
        completion: Continuation<Any?>?
) : ContinuationImpl(completion) {

    /**
     * Records which suspension point to resume at; the top bit marks a resumption.
     */
    internal var label: Int = 0
    /**
     * These slots keep postSlotBooking's locals across a suspension.
     */
    @JvmField var `L$0`: Any? = null
    @JvmField var `L$1`: Any? = null
    @JvmField var `L$2`: Any? = null
    @JvmField var result: Any? = null

    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // Flags the call as a resumption of the suspended state machine
        label = label or Integer.MIN_VALUE
        // Re-enters the suspend function with this continuation, as its compiled form takes one.
        return (repository::postSlotBooking as (Int, Continuation<Any?>) -> Any?)(0, this)
    }
}

// ContinuationImpl is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package fr.elnobex.neoness.data.repository

import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.ContinuationImpl

internal class SendViewContinuation(private val repository: UserRepositoryImpl, completion: Continuation<Any?>?) :
    ContinuationImpl(completion) {
    var l0: Any? = null
    var result: Any? = null
    var label: Int = 0
    override fun invokeSuspend(result: Result<Any?>): Any? {
        this.result = result
        // The sign bit flags a resume, so sendView works from this object's saved fields, not its
        // placeholder arguments.
        label = label or Integer.MIN_VALUE
        // Re-enters the suspend function with this continuation, as its compiled form takes one.
        return (repository::sendView as (Int, String?, Continuation<Any?>) -> Any?)(0, null, this)
    }
}

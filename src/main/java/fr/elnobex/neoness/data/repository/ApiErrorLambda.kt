// SuspendLambda is internal to the standard library.
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "CANNOT_OVERRIDE_INVISIBLE_MEMBER")

package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.R
import fr.elnobex.neoness.data.network.common.NetworkEvent
import kotlin.Result
import kotlin.coroutines.Continuation
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.functions.Function2
import kotlinx.coroutines.CoroutineScope

/**
 * Holds one suspendable step, run with a CoroutineScope, that posts the generic API error message
 * to the repository's network state holder. It has no suspension point, so one call runs it to the
 * end.
 */
internal class ApiErrorLambda(
    private val repository: GroupCourseRepositoryImpl,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {

    /**
     * Resume point, starting at 0. invokeSuspend handles only 0 and throws IllegalStateException
     * for any other value.
     */
    internal var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                // A failed result is rethrown here, so no error event is posted for it.
                result.getOrThrow()
                repository._networkStates.postValue(
                    NetworkEvent.Error(R.string.api_error_generic_message)
                )
                return Unit
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    /**
     * Makes a new instance for the same repository, so each run starts again at label 0.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return ApiErrorLambda(repository, completion as Continuation<Any?>)
    }

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? =
        (create(scope, completion) as ApiErrorLambda).invokeSuspend(Result.success(Unit))
}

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
 * Works like ApiErrorLambda but posts R.string.network_error_message as the error. It never
 * suspends, so one call runs it to completion.
 */
internal class NetworkErrorLambda(
    private val repository: GroupCourseRepositoryImpl,
    completion: Continuation<Any?>?,
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {

    /**
     * Starts at 0. invokeSuspend accepts no other value and throws IllegalStateException for
     * anything else.
     */
    internal var label = 0

    override fun invokeSuspend(result: Result<Any?>): Any? {
        when (label) {
            0 -> {
                // A failed Result is rethrown before anything is posted.
                result.getOrThrow()
                repository._networkStates.postValue(
                    NetworkEvent.Error(R.string.network_error_message)
                );
                return Unit
            }

            else -> throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
        }
    }

    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        // The scope argument is ignored. Only the completion is passed on, together with the same
        // repository.
        return NetworkErrorLambda(repository, completion as Continuation<Any?>)
    }

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? {
        // Runs the new instance at once with a success result. Because that path has no
        // suspension, the call returns Unit directly.
        return (create(scope, completion) as NetworkErrorLambda).invokeSuspend(Result.success(Unit))
    }
}

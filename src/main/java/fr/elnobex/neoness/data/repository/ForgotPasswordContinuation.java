/*
 * Carries forgotPassword's suspended state between resumptions: result holds the value delivered
 * on resume, label marks progress, and invokeSuspend re-enters forgotPassword with this object as
 * its continuation.
 */
package fr.elnobex.neoness.data.repository;

import kotlin.coroutines.Continuation;
import kotlin.coroutines.jvm.internal.ContinuationImpl;

final class ForgotPasswordContinuation extends ContinuationImpl {
    Object savedState;
    int label;
    Object result;
    final UserRepositoryImpl repository;

    ForgotPasswordContinuation(UserRepositoryImpl repository, Continuation<?> completion) {
        super((Continuation<Object>) completion);
        this.repository = repository;
    }

    @Override
    public final Object invokeSuspend(Object result) {
        // Keeps the resumed value where forgotPassword can read it on re-entry.
        this.result = result;
        // Flags the call as a resumption of the suspended state machine
        label |= 0x80000000;
        return repository.forgotPassword(null, (Continuation) this);
    }
}

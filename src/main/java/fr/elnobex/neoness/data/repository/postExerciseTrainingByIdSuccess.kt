/*
 * Posts the argument-free NetworkEvent.Success onto _networkStates, signalling completion to
 * observers.
 */
package fr.elnobex.neoness.data.repository

import fr.elnobex.neoness.data.network.common.NetworkEvent

private fun ExerciseRepositoryImpl.postExerciseTrainingByIdSuccess() {
    _networkStates.postValue(NetworkEvent.Success)
}

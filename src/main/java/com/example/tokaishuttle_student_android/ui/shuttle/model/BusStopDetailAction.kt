/*
 * A closed set of actions: RequestStop and CancelRequest carry their BusStop, while Close and
 * NavigateToSignUp are data-free singletons.
 */
package com.example.tokaishuttle_student_android.ui.shuttle.model

sealed class BusStopDetailAction {
    data class RequestStop(val busStop: BusStop) : BusStopDetailAction()
    data class CancelRequest(val busStop: BusStop) : BusStopDetailAction()
    object Close : BusStopDetailAction()
    object NavigateToSignUp : BusStopDetailAction()
}

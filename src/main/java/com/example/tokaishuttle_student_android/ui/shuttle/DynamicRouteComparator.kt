/*
 * Sorts bus stops in ascending numericId order when passed to any call that takes a Comparator.
 */
package com.example.tokaishuttle_student_android.ui.shuttle

import com.example.tokaishuttle_student_android.ui.shuttle.model.BusStop

class DynamicRouteComparator : Comparator<BusStop> {
    override fun compare(o1: BusStop, o2: BusStop): Int {
        return compareValues(o1.numericId, o2.numericId)
    }
}

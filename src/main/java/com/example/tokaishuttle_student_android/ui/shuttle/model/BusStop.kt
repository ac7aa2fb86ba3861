/*
 * Holds a bus stop's identifiers, name, map coordinate, optional details and request flag, and
 * makes it Parcelable. writeToParcel writes the fields in a fixed order, and the Parcel
 * constructor reads them back in that same order, so the two must change together; CREATOR
 * rebuilds instances from a Parcel.
 */
package com.example.tokaishuttle_student_android.ui.shuttle.model

import android.os.Parcel
import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng

data class BusStop(
    val id: String,
    val numericId: Int,
    val name: String,
    val coordinate: LatLng,
    val address: String? = null,
    val description: String? = null,
    val hours: String? = null,
    val links: List<String>? = null,
    val isRequested: Boolean = false
) : Parcelable {

    /**
     * A null id or name reads back as an empty string, while the other strings stay null.
     */
    constructor(parcel: Parcel) : this(
        parcel.readString() ?: "",
        parcel.readInt(),
        parcel.readString() ?: "",
        LatLng(parcel.readDouble(), parcel.readDouble()),
        parcel.readString(),
        parcel.readString(),
        parcel.readString(),
        parcel.createStringArrayList(),
        parcel.readByte() != 0.toByte()
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeInt(numericId)
        parcel.writeString(name)
        parcel.writeDouble(coordinate.latitude)
        parcel.writeDouble(coordinate.longitude)
        parcel.writeString(address)
        parcel.writeString(description)
        parcel.writeString(hours)
        parcel.writeStringList(links)
        // Stored as one byte, 1 or 0; any nonzero byte reads back as true.
        parcel.writeByte(if (isRequested) 1 else 0)
    }

    override fun describeContents(): Int = 0

    companion object CREATOR : Parcelable.Creator<BusStop> {
        override fun createFromParcel(parcel: Parcel): BusStop = BusStop(parcel)
        override fun newArray(size: Int): Array<BusStop?> = arrayOfNulls(size)
    }
}

/*
 * Combines the Json and Android Parcelable contracts and adds a string key.
 */
package com.lanromex.petition.models;

import android.os.Parcelable;

public interface ParcelableData extends Json, Parcelable {
	String getKey();
}

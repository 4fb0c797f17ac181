/*
 * Rebuilds CallLogGroupInfo objects from a Parcel for the CREATOR field. The untyped Creator
 * methods delegate to the typed helpers.
 */
package com.zalrano.lion.calllog;

import android.os.Parcel;
import android.os.Parcelable;

class CallLogGroupInfoCreator implements Parcelable.Creator {
    public CallLogGroupInfo createGroupInfo(Parcel parcel){
        return new CallLogGroupInfo(parcel);
    }

    public CallLogGroupInfo[] newGroupInfoArray(int size){
        return new CallLogGroupInfo[size];
    }
    
    @Override
	public Object createFromParcel(Parcel parcel) {
		return this.createGroupInfo(parcel);
	}

	@Override
	public Object[] newArray(int size) {
		return this.newGroupInfoArray(size);
	}
}

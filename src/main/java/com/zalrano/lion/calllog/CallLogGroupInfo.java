/*
 * Holds one grouped history entry: a contact, the times of its calls, the route, direction, result
 * and the indices of its member records. Only callCount and callIds are written to a Parcel, so
 * after passing through an Intent every other field is left at its default. The Parcel constructor
 * must read values in the same order that writeToParcel writes them.
 */
package com.zalrano.lion.calllog;

import android.os.Parcel;
import android.os.Parcelable;

import com.belrino.tiger.api.CallType;
import com.belrino.tiger.api.IContactBase;

import java.util.ArrayList;

public class CallLogGroupInfo implements Parcelable {
    public static final Parcelable.Creator CREATOR = new CallLogGroupInfoCreator();
    public IContactBase contact;
    public int callCount;
    public long startTime;
    public long endTime;
    public CallType routeType;
    public long recordId;
    public String displayName;
    public boolean outgoing;
    public int result;
    /**
     * Indices into the engine's record list, read by CallLogLoadTask and shifted by
     * CallLogInfoActivity when a record is added.
     */
    public ArrayList callIds;

    public CallLogGroupInfo(){
        super();
        callCount = 0;
        callIds = new ArrayList<Integer>();
    }

    public CallLogGroupInfo(Parcel parcel){
        super();
        callCount = parcel.readInt();
        callIds =  new ArrayList<Integer>();
        parcel.readList(callIds, Integer.class.getClassLoader());
    }

    public int describeContents(){
        return 0;
    }

    public void writeToParcel(Parcel parcel, int flags){
        parcel.writeInt(callCount);
        parcel.writeList(callIds);
    }
}

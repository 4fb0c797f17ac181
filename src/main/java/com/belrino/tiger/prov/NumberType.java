/*
 * Phone number categories with integer codes. A code is looked up through a SparseArray built once
 * when the class loads, and the sort rank is a separate ordering used by ForwardPhone.
 */
package com.belrino.tiger.prov;

import android.util.SparseArray;

enum NumberType  {
    Unknown(0),
    Home(1),
    Mobile(2),
    Work(3);
    
    private int value;
    private static final SparseArray typesById;
    
    static {
        typesById = new SparseArray();
        NumberType[] values = NumberType.values();
        int length = values.length;

        for(int i = 0; i < length; ++i) {
            NumberType type = values[i];
            typesById.put(Integer.valueOf(type.getValue()), type);
        }
    }
    
    private NumberType(int value) {
        this.value = value;
    }    
    
    /**
     * Codes missing from the table give Unknown. Example: 7 is not in the table, so fromValue(7)
     * returns Unknown, and so does 0.
     */
    public static NumberType fromValue(int id) {
        NumberType result = (NumberType)typesById.get(Integer.valueOf(id).intValue());
        if(result == null) {
            result = Unknown;
        }

        return result;
    }
    
    public int getValue() {
        return this.value;
    }
    
    /**
     * Ranks are Mobile 3, Home 2, Work 1 and Unknown 0, independent of the codes, where Work is 3.
     */
    public int getSortRank() {
        byte result = 0;
        if(this == Mobile) {
            result = 3;
        } else if(this == Home) {
            result = 2;
        } else if(this == Work) {
            result = 1;
        }

        return result;
    }
}

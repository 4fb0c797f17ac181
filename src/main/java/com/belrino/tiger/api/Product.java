/*
 * Product variants with integer codes 1, 2 and 4. The static block indexes each constant by its
 * code into a SparseArray after all constants exist.
 */
package com.belrino.tiger.api;

import android.util.SparseArray;

public enum Product {
    HITALK(1),
    BELRINO(2),
    GVPHONE(4);

    private static final SparseArray<Product> valuesByCode = new SparseArray<Product>();
    private int code;

    private Product(int c) {
        this.code = c;
    }

    public int getCode() {
        return this.code;
    }

    static {
        for (Product prd : values()) {
            valuesByCode.put(prd.getCode(), prd);
        }
    }
}

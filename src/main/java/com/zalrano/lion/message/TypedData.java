/*
 * Plain mutable pair of an int type code and an untyped payload.
 */
package com.zalrano.lion.message;

public class TypedData {
	public int type;
	public Object data;
	
	public TypedData(int type, Object data) {
		this.type = type;
		this.data = data;
	}
}

/*
 * Mutable byte value paired with a flag marking it as not yet sent.
 */
package com.EV3.PadPlus;

public class SValue {

	public byte value = 0;
	/**
	 * The motor update loop sends value only while this is true, then clears it.
	 */
	public boolean state = false;
	
	public SValue(byte b,boolean s){
		value = b;
		state = s;
	}
}

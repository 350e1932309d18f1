/*
 * Holds a message posted on EventBus: an int type chooses how it is handled, and it carries either
 * an object payload or two int arguments. Fields the chosen constructor does not set stay null or
 * zero.
 */
package com.tl.tpms.event;

public class Event {
	private int type;
	private Object data;
	private int arg1;
	private int arg2;
	
	public Event(int type) {
		this.type = type;
	}
	
	public Event(int type, Object obj) {
		this.type = type;
		data = obj;
	}
	
	public Event(int type, int arg1, int arg2) {
		this.type = type;
		this.arg1 = arg1;
		this.arg2 = arg2;
	}
	
	public int getType() {
		return type;
	}
	
	public int getArg1(){
		return arg1;
	}
	
	public Object getData() {
		return data;
	}
}

/*
 * A plain mutable holder for one touch event. The no-arg constructor builds an event that isValid
 * rejects, with coordinate arrays of MAX_POINTERS zeros. The other constructor and the array
 * setters keep the caller's arrays as given, so their length may differ from MAX_POINTERS.
 */
package com.cylafen.emergencymobile.utility;

//******************************************************************************
// TouchEvent
//
// Zustand eines Touch-Ereignisses: Action-ID, Anzahl der Pointer und
// deren Koordinaten.
//******************************************************************************

public class TouchEvent {
	/**
	 * Not final: a new value only sizes the arrays of later no-arg instances.
	 */
	public static int MAX_POINTERS=4;
	
	private int actionid;

	public int getActionid() {
		return actionid;
	}

	public void setActionid(int actionid) {
		this.actionid = actionid;
	}

	public int getNumpointers() {
		return numpointers;
	}

	public void setNumpointers(int numpointers) {
		this.numpointers = numpointers;
	}

	public int[] getXvalues() {
		return xvalues;
	}

	public void setXvalues(int[] xvalues) {
		this.xvalues = xvalues;
	}

	public int[] getYvalues() {
		return yvalues;
	}

	public void setYvalues(int[] yvalues) {
		this.yvalues = yvalues;
	}

	private int numpointers;
	private int[] xvalues;
	private int[] yvalues;

	/**
	 * Both ids start at -1, so isValid stays false until they are set.
	 */
	public TouchEvent() {
		actionid = -1;
		numpointers = -1;
		xvalues = new int[MAX_POINTERS];
		yvalues = new int[MAX_POINTERS];
		
		for (int i = 0; i < MAX_POINTERS; i++) {
			xvalues[i] = 0;
			yvalues[i] = 0;
		}
	}

	/**
	 * Stores the given array references, so the caller and this event share them.
	 */
	public TouchEvent(int actionid, int numpointers, int[] xvalues,
			int[] yvalues) {
		this.actionid = actionid;
		this.numpointers = numpointers;
		this.xvalues = xvalues;
		this.yvalues = yvalues;
	}

	// Gültig nur mit nicht-negativer Action-ID und mindestens einem Pointer.
	public boolean isValid() {
		return (actionid >= 0 && numpointers >= 1);
		
	}

	@Override
	public String toString() {
		// Leaves out the coordinates.
		return "Actionid:" + actionid + " numpointers:" + numpointers;
	}

}

/*
 * Callback interface with one no-argument method, do_Fal, returning nothing.
 */
package com.evlelia.iloho.event;

public interface Event_Fal {
	
	public void do_Fal();
}

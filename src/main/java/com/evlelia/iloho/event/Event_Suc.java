/*
 * Callback interface with one no-argument method, do_Suc, returning nothing.
 */
package com.evlelia.iloho.event;

public interface Event_Suc {
	
	public void do_Suc();
}

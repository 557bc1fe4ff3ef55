/*
 * Event listener contract with one no-argument callback, setSpectralTypeValid, for implementers to
 * receive.
 */
package org.renvivel.paos.apes.orm;

import java.util.EventListener;

public interface InterfaceSpectralTypeListener extends EventListener {

	public void setSpectralTypeValid();
}

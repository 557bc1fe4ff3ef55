// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.mvc;

import java.util.ArrayList;
import java.util.UUID;

/** A model with listeners, fired synchronously on the calling thread. */
public abstract class MvcModelBasicAbstract {
	protected boolean fireValueEnabled = true;
	private boolean modelChanged = true;
	private boolean debug = false;
	private final ArrayList<InterfaceMvcListener> listeners = new ArrayList<InterfaceMvcListener>();

	public void addValueListener(InterfaceMvcListener listener) {
		listeners.add(listener);
	}

	public void setFireValueEnabled(boolean enabled) {
		fireValueEnabled = enabled;
	}

	public void fireValueChanged() {
		fire(-1, null);
	}

	public void fireValueChanged(UUID uuid) {
		fire(-1, uuid);
	}

	/** Sends the event to a snapshot of the listeners, then clears the changed flag. */
	protected void fire(int id, UUID uuid) {
		MvcChangeEvent event = new MvcChangeEvent(this, id, uuid, debug);
		for (InterfaceMvcListener listener : new ArrayList<InterfaceMvcListener>(listeners)) {
			listener.valueChanged(event);
		}
		modelChanged = false;
	}

	public boolean debug() {
		return debug;
	}

	public boolean isModelChanged() {
		return modelChanged;
	}

	public void setModelChanged(boolean changed) {
		modelChanged = changed;
	}

	/** Prints the project's frames of the current stack. */
	public void showTrace() {
		for (StackTraceElement element : Thread.currentThread().getStackTrace()) {
			if (element.toString().startsWith("org.renvivel.paos.apes")) {
				System.out.println("    " + element);
			}
		}
	}
}

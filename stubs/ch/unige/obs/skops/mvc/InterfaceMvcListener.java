// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.mvc;

import java.util.EventListener;

/** Receives the change events of a model. */
public interface InterfaceMvcListener extends EventListener {
	void valueChanged(MvcChangeEvent event);
}

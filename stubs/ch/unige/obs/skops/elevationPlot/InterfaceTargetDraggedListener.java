// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.elevationPlot;

import java.util.EventListener;

/** Told of the moment picked on the elevation plot. */
public interface InterfaceTargetDraggedListener extends EventListener {
	void targetDragged(TargetEvent event);
}

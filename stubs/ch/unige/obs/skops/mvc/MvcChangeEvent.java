// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.mvc;

import java.util.EventObject;
import java.util.UUID;

/** A model change: the key's ordinal (-1 for the whole model) and the propagation id. */
public class MvcChangeEvent extends EventObject {
	private static final long serialVersionUID = 1L;
	private final int id;
	private final UUID uuid;
	private final boolean debug;

	public MvcChangeEvent(Object source, int id, UUID uuid, boolean debug) {
		super(source);
		this.id = id;
		this.uuid = uuid;
		this.debug = debug;
	}

	public int getId() {
		return id;
	}

	public UUID getUUID() {
		return uuid;
	}

	public boolean getDebug() {
		return debug;
	}
}

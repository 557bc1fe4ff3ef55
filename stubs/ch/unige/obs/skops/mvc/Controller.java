// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.mvc;

/** Passes the edits of a view to its model. */
public class Controller<E extends Enum<E>> {
	private final MvcModelWithEnumAbstract<E> model;

	public Controller(MvcModelWithEnumAbstract<E> model) {
		this.model = model;
	}

	public MvcModelWithEnumAbstract<E> getModel() {
		return model;
	}

	public void addListenerToModel(InterfaceMvcListener listener) {
		model.addValueListener(listener);
	}

	public void notifyValueChanged(E key, Object value) {
		model.setValue(key, value);
	}
}

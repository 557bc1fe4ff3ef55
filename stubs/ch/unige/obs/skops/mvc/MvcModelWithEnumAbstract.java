// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.mvc;

import java.util.UUID;

/** A model whose values are stored by enum key; subclasses allocate and seed {@link #values}. */
public abstract class MvcModelWithEnumAbstract<E extends Enum<E>> extends MvcModelBasicAbstract {
	protected Object[] values;

	/** Stores, marks the model changed and, when enabled, fires with the key's ordinal and a new id. */
	public void setValue(E key, Object value) {
		values[key.ordinal()] = value;
		setModelChanged(true);
		if (fireValueEnabled) {
			fire(key.ordinal(), UUID.randomUUID());
		}
	}

	/** Stores without any event. */
	public void setValueRaw(E key, Object value) {
		values[key.ordinal()] = value;
	}

	/** Stores without firing, but marks the model changed. */
	public void setValueQuiet(E key, Object value) {
		values[key.ordinal()] = value;
		setModelChanged(true);
	}

	public void fireValueChanged(E key, UUID uuid) {
		fire(key == null ? -1 : key.ordinal(), uuid);
	}

	/** Fires only if something changed since the last fire. */
	public void fireValueChangedConditional(E key, UUID uuid) {
		if (isModelChanged()) {
			fireValueChanged(key, uuid);
		}
	}

	public Object getValue(E key) {
		return values[key.ordinal()];
	}

	public double getDoubleValue(E key) {
		return ((Number) values[key.ordinal()]).doubleValue();
	}

	public int getIntValue(E key) {
		return ((Number) values[key.ordinal()]).intValue();
	}

	public String getStringValue(E key) {
		Object value = values[key.ordinal()];
		return value == null ? null : value.toString();
	}

	public boolean getBooleanValue(E key) {
		return (Boolean) values[key.ordinal()];
	}

	public String modelToString() {
		StringBuilder text = new StringBuilder(getClass().getSimpleName()).append('\n');
		Enum<?>[] keys = keys();
		for (int i = 0; i < values.length; i++) {
			text.append("  ").append(keys == null ? String.valueOf(i) : keys[i].name()).append(" = ").append(values[i]).append('\n');
		}
		return text.toString();
	}

	/** The enum constants, from the subclass's type argument. */
	private Enum<?>[] keys() {
		java.lang.reflect.Type type = getClass().getGenericSuperclass();
		if (type instanceof java.lang.reflect.ParameterizedType) {
			java.lang.reflect.Type key = ((java.lang.reflect.ParameterizedType) type).getActualTypeArguments()[0];
			if (key instanceof Class && ((Class<?>) key).isEnum()) {
				return (Enum<?>[]) ((Class<?>) key).getEnumConstants();
			}
		}
		return null;
	}
}

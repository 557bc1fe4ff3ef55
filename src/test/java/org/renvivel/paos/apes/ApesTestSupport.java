package org.renvivel.paos.apes;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.MenuElement;

import org.renvivel.paos.apes.main.Apes;
import org.renvivel.paos.apes.uif.ApesUif;

/** Starts the program once per test run, as MainApplic does, and finds its components. */
public final class ApesTestSupport {
	private static boolean started;

	private ApesTestSupport() {
	}

	public static synchronized ApesUif startedProgram() {
		if (!started) {
			new Apes();
			started = true;
		}
		return ApesUif.getInstance();
	}

	/** The menu item reached by the texts of its menus, e.g. "Setup", "Set a date", "Day After". */
	public static JMenuItem menuItem(String... path) {
		MenuElement element = startedProgram().getJMenuBar();
		for (String text : path) {
			MenuElement next = null;
			for (MenuElement child : children(element)) {
				if (child instanceof JMenuItem && text.equals(((JMenuItem) child).getText())) {
					next = child;
				}
			}
			if (next == null) {
				throw new IllegalArgumentException("no menu item " + text);
			}
			element = next;
		}
		return (JMenuItem) element;
	}

	private static MenuElement[] children(MenuElement element) {
		if (element instanceof JMenu) {
			return ((JMenu) element).getPopupMenu().getSubElements();
		}
		return element instanceof JMenuBar ? element.getSubElements() : new MenuElement[0];
	}

	/** Every component of a type below a container. */
	public static <T> List<T> find(Container container, Class<T> type) {
		List<T> found = new ArrayList<T>();
		for (Component component : container.getComponents()) {
			if (type.isInstance(component)) {
				found.add(type.cast(component));
			}
			if (component instanceof Container) {
				found.addAll(find((Container) component, type));
			}
		}
		return found;
	}
}

// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.ioSwing;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.prefs.BackingStoreException;
import java.util.prefs.Preferences;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.WindowConstants;

import ch.unige.obs.skops.gui.LogMessagesFrame;
import ch.unige.obs.skops.ioCatalog.ColumnDescription;
import ch.unige.obs.skops.ioCatalog.InterfaceColumnNames;

/**
 * The editor of the column names: one tab per group, one text field per symbolic column. "Apply"
 * stores the names in the ColumnDescriptions and in the preferences (key = symbolic name); they are
 * used by the catalogs opened afterwards. The window is built only when first shown.
 */
public class NameTranslationEditorMap<E extends Enum<E> & InterfaceColumnNames> {
	private final Preferences preferences;
	private final Runnable resetToDefaults;
	private HashMap<E, ColumnDescription<E>> map;
	private ArrayList<String> tabNames = new ArrayList<String>();
	private JFrame frame;
	private final LinkedHashMap<E, JTextField> fields = new LinkedHashMap<E, JTextField>();

	/** resetToDefaults rebuilds the map after the stored names are removed (may be null). */
	public NameTranslationEditorMap(Preferences preferences, Runnable resetToDefaults) {
		this.preferences = preferences;
		this.resetToDefaults = resetToDefaults;
	}

	public void setHashMapSymbolicNameColumnDescription(HashMap<E, ColumnDescription<E>> map) {
		this.map = map;
		rebuild();
	}

	/** Tab titles; title i shows the columns of group i. */
	public void setTabName(ArrayList<String> tabNames) {
		this.tabNames = new ArrayList<String>(tabNames);
		rebuild();
	}

	public HashMap<E, ColumnDescription<E>> getHashMapSymbolicNameColumnDescription() {
		return map;
	}

	/** Shows the editor window with the current names. */
	public void showEditor() {
		if (frame == null) {
			frame = new JFrame("Catalog column names");
			frame.setDefaultCloseOperation(WindowConstants.HIDE_ON_CLOSE);
			rebuild();
		}
		frame.pack();
		frame.setVisible(true);
		frame.toFront();
	}

	private void rebuild() {
		if (frame == null) {
			return;
		}
		fields.clear();
		JTabbedPane tabs = new JTabbedPane();
		for (int group = 0; group < tabNames.size(); group++) {
			tabs.addTab(tabNames.get(group), new JScrollPane(groupPanel(group)));
		}
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton apply = new JButton("Apply");
		apply.addActionListener(e -> apply());
		JButton reset = new JButton("Reset to defaults");
		reset.addActionListener(e -> reset());
		JButton close = new JButton("Close");
		close.addActionListener(e -> frame.setVisible(false));
		buttons.add(new JLabel("Names apply to catalogs opened afterwards.   "));
		buttons.add(apply);
		buttons.add(reset);
		buttons.add(close);
		frame.getContentPane().removeAll();
		frame.getContentPane().add(tabs, BorderLayout.CENTER);
		frame.getContentPane().add(buttons, BorderLayout.SOUTH);
		frame.pack();
	}

	private JPanel groupPanel(int group) {
		JPanel panel = new JPanel(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();
		c.insets = new Insets(2, 4, 2, 4);
		c.anchor = GridBagConstraints.WEST;
		c.gridy = 0;
		String[] titles = { "Symbolic name", "Column name", "Description", "Default" };
		for (int x = 0; x < titles.length; x++) {
			c.gridx = x;
			panel.add(new JLabel("<html><b>" + titles[x] + "</b></html>"), c);
		}
		if (map == null) {
			return panel;
		}
		ArrayList<E> symbols = new ArrayList<E>(map.keySet());
		Collections.sort(symbols);
		for (E symbol : symbols) {
			ColumnDescription<E> description = map.get(symbol);
			if (description == null || description.getGroup() != group) {
				continue;
			}
			c.gridy++;
			c.gridx = 0;
			panel.add(new JLabel(symbol.name() + (description.isMandatory() ? " *" : "")), c);
			c.gridx = 1;
			JTextField field = new JTextField(description.getUserName(), 12);
			fields.put(symbol, field);
			panel.add(field, c);
			c.gridx = 2;
			panel.add(new JLabel(description.getDescription()), c);
			c.gridx = 3;
			panel.add(new JLabel(description.getDefaultContent()), c);
		}
		return panel;
	}

	/** Stores the edited names; an empty field or the default name removes the stored name. */
	private void apply() {
		for (Map.Entry<E, JTextField> entry : fields.entrySet()) {
			E symbol = entry.getKey();
			String name = entry.getValue().getText().trim();
			if (name.isEmpty()) {
				name = symbol.getUserName();
				entry.getValue().setText(name);
			}
			map.get(symbol).setUserName(name);
			if (preferences != null) {
				if (name.equals(symbol.getUserName())) {
					preferences.remove(symbol.name());
				} else {
					preferences.put(symbol.name(), name);
				}
			}
		}
		flush();
		LogMessagesFrame.getInstance().appendQuietDate(0, "Catalog column names saved");
	}

	private void reset() {
		if (preferences != null && map != null) {
			for (E symbol : map.keySet()) {
				preferences.remove(symbol.name());
			}
			flush();
		}
		if (resetToDefaults != null) {
			resetToDefaults.run();
		} else if (map != null) {
			for (ColumnDescription<E> description : map.values()) {
				description.setUserName(description.getSymbolicName().getUserName());
			}
		}
		rebuild();
	}

	private void flush() {
		if (preferences == null) {
			return;
		}
		try {
			preferences.flush();
		} catch (BackingStoreException e) {
			LogMessagesFrame.getInstance().appendQuietDate(1, "Catalog column names not saved: " + e);
		}
	}
}

// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.ioSwing;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.prefs.Preferences;

import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableCellRenderer;

import ch.unige.obs.skops.gui.LogMessagesFrame;
import ch.unige.obs.skops.ioCatalog.ColumnDescription;
import ch.unige.obs.skops.ioCatalog.InterfaceColumnNames;
import ch.unige.obs.skops.ioCatalog.NameTranslator;
import ch.unige.obs.skops.ioCatalog.RdbFile;
import ch.unige.obs.skops.ioCatalog.RdbFileSymbolic;

/**
 * Opens catalogs in windows and keeps the column names. The names are kept in the preferences node
 * of the subclass's package (key = symbolic name); the subclass fills the column map and gives the
 * editor tab titles, and receives each opened table to listen to its selection.
 */
public abstract class AbstractCatalogManagement<E extends Enum<E> & InterfaceColumnNames> {
	private static final Color GROUP_COLOUR = new Color(255, 250, 205);
	private final Preferences preferences = Preferences.userNodeForPackage(getClass());
	protected NameTranslationEditorMap<E> nameTranslationEditorMap = new NameTranslationEditorMap<E>(preferences,
			this::resetColumnNames);
	private final ArrayList<TargetSelectionToolFrame<E>> openedFrames = new ArrayList<TargetSelectionToolFrame<E>>();

	/** Fills the (cleared) map for every symbol and returns the editor tab titles. */
	public abstract ArrayList<String> initialiseHashMapSymbolicNameColumnDescription(Preferences preferences,
			HashMap<E, ColumnDescription<E>> map);

	/** Highlight the target and reference lines of the selected line. */
	public abstract boolean getGroupMode();

	/** Selections are handed to the subclass's listener as they happen. */
	public abstract boolean getSendMode();

	public abstract boolean getSingleSelectionMode();

	/** Show a check-box column marking the selected lines. */
	public abstract boolean useCheckBoxSelectionMode();

	/** Called once for each opened catalog table. */
	public abstract void addListSelectionListener(JTable jtableCatalog, RdbTableModel<E> rdbTableModel);

	protected Preferences getPreferences() {
		return preferences;
	}

	public ArrayList<TargetSelectionToolFrame<E>> getOpenedTargetSelectionToolFrameList() {
		return openedFrames;
	}

	void removeTargetSelectionToolFrame(TargetSelectionToolFrame<E> frame) {
		openedFrames.remove(frame);
	}

	void showNameTranslationEditor() {
		nameTranslationEditorMap.showEditor();
	}

	/** The stored names are gone: the subclass rebuilds the same map. */
	private void resetColumnNames() {
		HashMap<E, ColumnDescription<E>> map = nameTranslationEditorMap.getHashMapSymbolicNameColumnDescription();
		if (map != null) {
			ArrayList<String> titles = initialiseHashMapSymbolicNameColumnDescription(preferences, map);
			nameTranslationEditorMap.setHashMapSymbolicNameColumnDescription(map);
			nameTranslationEditorMap.setTabName(titles);
		}
	}

	/** Reads the catalog with the current column names and shows it in a new window. */
	public void openCatalogOnGui(JFrame parent, String fileName, ArrayList<E> columns, E kindOfLineColumn, E raColumn,
			E decColumn) {
		HashMap<E, ColumnDescription<E>> map = nameTranslationEditorMap.getHashMapSymbolicNameColumnDescription();
		if (map == null) {
			map = new HashMap<E, ColumnDescription<E>>();
			for (E symbol : kindOfLineColumn.getDeclaringClass().getEnumConstants()) {
				map.put(symbol, new ColumnDescription<E>(preferences, symbol));
			}
		}
		RdbFileSymbolic<E> rdb;
		try {
			rdb = new RdbFileSymbolic<E>(fileName, new NameTranslator<E>(map));
		} catch (RdbFile.RdbNotRdbFile e) {
			LogMessagesFrame.getInstance().appendBeepDate(2, "Catalog not opened: " + e.getMessage());
			JOptionPane.showMessageDialog(parent, "This file is not an rdb catalog:\n" + fileName + "\n\n" + e.getMessage(),
					"Catalog not opened", JOptionPane.ERROR_MESSAGE);
			return;
		}
		LogMessagesFrame.getInstance().appendQuietDate(0, "Catalog " + fileName + " opened, " + rdb.getNbLines() + " lines");
		StringBuilder missing = new StringBuilder();
		for (E symbol : columns) {
			ColumnDescription<E> description = map.get(symbol);
			String name = rdb.getNameTranslator().getUserNameFromSymbolicName(symbol);
			if ((symbol == kindOfLineColumn || description != null && description.isMandatory()) && !rdb.columnExists(name)) {
				missing.append(" ").append(name);
			}
		}
		if (missing.length() > 0) {
			LogMessagesFrame.getInstance().appendQuietDate(1, "Catalog " + fileName + " lacks the column(s):" + missing);
		}

		final RdbTableModel<E> model = new RdbTableModel<E>(rdb, columns, kindOfLineColumn, useCheckBoxSelectionMode());
		final JTable table = new JTable(model);
		table.setSelectionMode(getSingleSelectionMode() ? ListSelectionModel.SINGLE_SELECTION
				: ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
		table.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
		table.getTableHeader().setReorderingAllowed(false);
		table.setDefaultRenderer(String.class, new LineRenderer(model, getGroupMode()));
		table.getSelectionModel().addListSelectionListener(e -> {
			if (e.getValueIsAdjusting()) {
				return;
			}
			Set<Integer> selected = new HashSet<Integer>();
			for (int row : table.getSelectedRows()) {
				selected.add(row);
			}
			model.setMarkedLines(selected);
			table.repaint();
		});
		addListSelectionListener(table, model);

		TargetSelectionToolFrame<E> frame = new TargetSelectionToolFrame<E>(this, fileName, table, model, raColumn, decColumn);
		openedFrames.add(frame);
		frame.setLocationRelativeTo(parent);
		frame.setTargetSelectionToolVisible(true);
	}

	/** Target lines in bold; in group mode the lines of the selected target are highlighted. */
	private static class LineRenderer extends DefaultTableCellRenderer {
		private static final long serialVersionUID = 1L;
		private final RdbTableModel<?> model;
		private final boolean groupMode;

		LineRenderer(RdbTableModel<?> model, boolean groupMode) {
			this.model = model;
			this.groupMode = groupMode;
		}

		@Override
		public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus,
				int row, int column) {
			super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
			boolean reference = model.isReferenceLine(row);
			setFont(getFont().deriveFont(reference ? Font.PLAIN : Font.BOLD));
			if (!isSelected) {
				int selected = table.getSelectedRow();
				boolean inGroup = false;
				if (groupMode && selected >= 0) {
					int target = model.getTargetLineFromLine(selected);
					inGroup = row >= target && row <= target + model.getNbReferenceLineFromLine(selected);
				}
				setBackground(inGroup ? GROUP_COLOUR : table.getBackground());
			}
			return this;
		}
	}
}

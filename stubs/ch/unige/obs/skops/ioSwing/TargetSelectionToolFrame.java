// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.ioSwing;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.WindowConstants;

import ch.unige.obs.skops.ioCatalog.InterfaceColumnNames;
import ch.unige.obs.skops.ioCatalog.RdbFileSymbolic;

/** The window of one opened catalog: its table, a status line and a menu to edit the column names. */
public class TargetSelectionToolFrame<E extends Enum<E> & InterfaceColumnNames> extends JFrame {
	private static final long serialVersionUID = 1L;
	private final RdbTableModel<E> rdbTableModel;
	private final JLabel status = new JLabel(" ");

	public TargetSelectionToolFrame(final AbstractCatalogManagement<E> manager, String fileName, final JTable table,
			RdbTableModel<E> rdbTableModel, final E raColumn, final E decColumn) {
		super(new File(fileName).getName());
		this.rdbTableModel = rdbTableModel;
		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		JMenuBar bar = new JMenuBar();
		JMenu menu = new JMenu("Catalog");
		JMenuItem names = new JMenuItem("Column names...");
		names.addActionListener(e -> manager.showNameTranslationEditor());
		JMenuItem close = new JMenuItem("Close");
		close.addActionListener(e -> dispose());
		menu.add(names);
		menu.addSeparator();
		menu.add(close);
		bar.add(menu);
		setJMenuBar(bar);

		final RdbFileSymbolic<E> rdb = rdbTableModel.getRdbFile();
		status.setText(rdb.getNbLines() + " lines, " + fileName);
		table.getSelectionModel().addListSelectionListener(e -> {
			int row = table.getSelectedRow();
			if (row >= 0) {
				int target = this.rdbTableModel.getTargetLineFromLine(row);
				status.setText("line " + row + ": target line " + target + " with "
						+ this.rdbTableModel.getNbReferenceLineFromLine(row) + " reference line(s); RA "
						+ rdb.getContent(raColumn, row) + ", Dec " + rdb.getContent(decColumn, row));
			}
		});
		getContentPane().add(new JScrollPane(table), BorderLayout.CENTER);
		getContentPane().add(status, BorderLayout.SOUTH);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				manager.removeTargetSelectionToolFrame(TargetSelectionToolFrame.this);
			}
		});
		pack();
		Dimension size = getSize();
		setSize(Math.min(size.width, 1000), Math.min(size.height, 500));
	}

	/** Shows (normal state, in front) or hides the window. */
	public void setTargetSelectionToolVisible(boolean visible) {
		setVisible(visible);
		if (visible) {
			setExtendedState(Frame.NORMAL);
			toFront();
		}
	}

	public RdbFileSymbolic<E> getRdbFile() {
		return rdbTableModel.getRdbFile();
	}
}

/*
 * Shows a tutorial window that renders a bundled HTML page in a read-only editor inside a scroll
 * pane. One frame is created hidden on the first getInstance call and handed back on every later
 * call. The Dismiss menu item hides it without disposing it, and callers are responsible for
 * showing it.
 */
package org.renvivel.paos.apes.help;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.net.URL;

import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;

public class TutorialApesFrame extends JFrame {

	private static final long serialVersionUID = 8280241643768084301L;
	
	/** The instance of the TutorialApesFrame singleton. */
	private static TutorialApesFrame instance;

	/**
	 * @return the instance of the TutorialApesFrame singleton.
	 */
	public static TutorialApesFrame getInstance() {
		// Lazy creation means the tutorial page is read once, on the first call.
		if (null == instance) {
			instance = new TutorialApesFrame();
		}
		return instance;
	}


	/**
	 * Disallow external instantiation.
	 */
	private TutorialApesFrame() {
		super("Tutorial for APES");
		
		final JMenuBar menuBar = new JMenuBar();
		this.setJMenuBar(menuBar);
		
		JMenuItem menuItem = new JMenuItem("Dismiss");
		menuBar.add(menuItem);
		menuItem.addActionListener(new ActionListener() {
			public void actionPerformed(final ActionEvent arg0) {
				// Only hides the window, so the same instance and its loaded page stay available
				// for the next request.
				TutorialApesFrame.this.setVisible(false);
			}
		});
		
		// html editor
		final JEditorPane htmlEditor = new JEditorPane();
		htmlEditor.setContentType("text/html");
		htmlEditor.setEditable(false);
		// Looked up relative to this class's package, in its html subfolder.
		final URL url = TutorialApesFrame.class.getResource("html/TutorialApes.html");

		// A read failure is ignored, leaving the pane empty while the frame still opens.
		try {
			htmlEditor.setPage(url);
		} catch (final IOException ioex) {
			// do nothing
		}
		final JScrollPane scrollPane = new JScrollPane(htmlEditor);
		scrollPane.setPreferredSize(new Dimension(470, 540));

		final Container contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout());
		contentPane.add(scrollPane, BorderLayout.CENTER);

		this.pack();
		// The size comes from pack with the 470 by 540 scroll pane, then 100 is added to the width
		// and 50 to the height; a packed 490 by 600 ends as 590 by 650.
		this.setSize(this.getWidth() + 100, this.getHeight() + 50);
		// Created hidden; a caller has to make it visible.
		this.setVisible(false);
	}
	


}

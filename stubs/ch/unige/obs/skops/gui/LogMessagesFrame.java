// Stand-in for the skops library, written from the project's calls.
package ch.unige.obs.skops.gui;

import java.awt.Frame;
import java.awt.Toolkit;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/** The log window: hidden at first, it collects the messages. Levels: 0 info, 1 warning, 2 error, 4 continuation. */
public class LogMessagesFrame extends JFrame {
	private static final long serialVersionUID = 1L;
	private static final String[] LEVELS = { "INFO", "WARNING", "ERROR", "", "" };
	private static LogMessagesFrame instance;
	private final JTextArea text = new JTextArea(25, 80);

	public static synchronized LogMessagesFrame getInstance() {
		if (instance == null) {
			instance = new LogMessagesFrame();
		}
		return instance;
	}

	private LogMessagesFrame() {
		super("Log Messages");
		text.setEditable(false);
		getContentPane().add(new JScrollPane(text));
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		pack();
	}

	public void appendQuiet(int level, String message) {
		String prefix = level >= 0 && level < LEVELS.length && !LEVELS[level].isEmpty() ? LEVELS[level] + ": " : "    ";
		String line = prefix + message + (message.endsWith("\n") ? "" : "\n");
		System.out.print(line);
		text.append(line);
		text.setCaretPosition(text.getDocument().getLength());
	}

	public void appendQuietDate(int level, String message) {
		appendQuiet(level, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()) + " " + message);
	}

	public void appendBeepDate(int level, String message) {
		Toolkit.getDefaultToolkit().beep();
		appendQuietDate(level, message);
	}

	public void setLogMessagesVisible(boolean visible) {
		setVisible(visible);
		if (visible) {
			setExtendedState(Frame.NORMAL);
			toFront();
		}
	}
}

/*
 * Entry point. It sets the US locale and the system look and feel, then builds Apes, whose
 * constructor starts the whole tool.
 */
package org.renvivel.paos.apes.main;

import java.util.Locale;

import javax.swing.UIManager;

public class MainApplic {

	private MainApplic() {

		new Apes();
	}

	public static void main(String[] args) {

		Locale.setDefault(Locale.US);
		try {
			// Any failure is swallowed, leaving Swing's default look and feel.
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		}
		catch (Exception eslf) {}

		new MainApplic();
	}

	/**
	 * Prints only the stack frames whose text starts with the tool's package prefix.
	 */
	public void showTrace() {

		StackTraceElement[] stack = new Throwable().getStackTrace();
		System.out.println("+--------STACK------------------------------------------+");
		for (int i = 0; i < stack.length; i++) {
			if (stack[i].toString().startsWith("org.renvivel.paos.apes"))
				if (stack[i].toString().startsWith("org.renvivel.paos.apes"))
					System.out.println("| " + stack[i]);
		}
		System.out.println("+---END--STACK------------------------------------------+");
	}

}

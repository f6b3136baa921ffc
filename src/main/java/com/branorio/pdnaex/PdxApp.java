package com.branorio.pdnaex;

import javax.swing.SwingUtilities;

/**
 * Starts the program: shows the main window and runs its startup tasks on the event thread.
 */
public class PdxApp
{
	public static void main(String[] args)
	{
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				PdxMainFrame frame = new PdxMainFrame();
				frame.setVisible(true);
				frame.doStartupTasks();
			}
		});
	}
}

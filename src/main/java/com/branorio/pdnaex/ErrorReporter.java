/*
 * Builds error message texts and shows them in dialogs that share one title and the error icon,
 * with the main frame as parent. Each msgFor method wraps its text through GuiUtils.wrapText and
 * returns a string. Callers pass that string to show when on the event thread, or to showThreaded
 * from a worker thread.
 */
package com.branorio.pdnaex;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommand;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.ui.GuiUtils;

import java.lang.reflect.InvocationTargetException;
import java.net.InetAddress;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

public class ErrorReporter {

	/**
	 * Returned by getErrorDialogTitle, so dialogs built elsewhere, such as the report window's
	 * save and email errors, carry the same title.
	 */
	private static final String sWindowTitle = "Error - PowerDNA Explorer";

	public static String getErrorDialogTitle() {
		return sWindowTitle;
	}

	/**
	 * Shows an error dialog with standard title and error icon
	 * 
	 * @param innerMessage Detail message to show in dialog
	 */
	public static void show(String innerMessage) {
		// The modal dialog blocks its caller until dismissed and is meant for the event dispatch
		// thread; worker threads use showThreaded instead.
		JOptionPane.showMessageDialog(PdxMainFrame.getInstance(), innerMessage,
				getErrorDialogTitle(), JOptionPane.ERROR_MESSAGE);
	}

	/**
	 * Shows an error dialog from non-GUI thread
	 * 
	 * @param innerMessage Detail message to show in dialog
	 */
	public static void showThreaded(final String innerMessage) {
		try {
			// invokeAndWait holds the worker until the user closes the dialog, so errors raised in
			// a loop, such as the IOM reset thread, appear one at a time.
			SwingUtilities.invokeAndWait(new Runnable() {
				@Override
				public void run() {
					JOptionPane.showMessageDialog(PdxMainFrame.getInstance(),
							innerMessage, getErrorDialogTitle(),
							JOptionPane.ERROR_MESSAGE);
				}
			});
		} catch (InvocationTargetException e) {
			// If showing the dialog throws, the message is still written to standard error along
			// with the stack trace.
			System.err.println(innerMessage);
			e.printStackTrace();
		} catch (InterruptedException e) {
			System.err.println(innerMessage);
			// Restores the interrupt flag, which is cleared when InterruptedException is thrown,
			// so the calling thread can still see that it was interrupted.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * Message for when the host computer fails in its attempt to query an IOM
	 * 
	 * @param iomAddress Address of the IOM that failed to respond
	 * @param dataOfInterest Descriptive item to insert into message that is the data of interest
	 * @return Appropriate error message
	 */
	public static String msgForNoIomQueryResponse(InetAddress iomAddress,
			String dataOfInterest) {
		String txt;
		txt = GuiUtils.wrapText("The IO Module at "
				+ iomAddress.getHostAddress() + " failed to respond "
				+ "when querying its " + dataOfInterest + ".");
		// Each paragraph is wrapped on its own, so the blank line between them survives the
		// wrapping.
		txt += "\n\n";
		txt += GuiUtils
				.wrapText("If this problem occurs frequently, try increasing the "
						+ "\"PowerDNA Command Timeout\" value via the Preferences dialog.");
		return txt;
	}

	/**
	 * Every exception yields its wrapped message. A no-response exception gets a second paragraph:
	 * for a flash-update command it names the firmware update timeout in seconds, and for any
	 * other command it names the command timeout in milliseconds.
	 */
	public static String msgForDqCmdException(DqCmdException ex) {
		String msg = GuiUtils.wrapText(ex.getMessage());
		if (ex instanceof DqCmdNoResponseException) {
			msg += "\n\n";
			int timeoutMs;
			DqCommand cmd = ex.getCommand();
			if (cmd == DqCommand.DQCMD_UPDFLASH) {
				msg += GuiUtils
						.wrapText("If this problem occurs frequently, try increasing the "
								+ "\"Firmware Update"
								+ " Timeout\" value via the Preferences dialog to more than "
								+ PdxNetwork.getInstance()
										.getFirmwareUpdateTimeout()
								+ " seconds. "
								+ "Right-click to Reset IOM is recommended.");
			} else {
				// Read when the message is built, so the text quotes the timeout currently set on
				// the shared command sender.
				timeoutMs = PdxNetwork.getInstance().getCommandSender()
						.getTimeout();
				msg += GuiUtils
						.wrapText("If this problem occurs frequently, try increasing the "
								+ "\"PowerDNA Command"
								+ " Timeout\" value via the Preferences dialog to more than "
								+ timeoutMs + "ms.");
			}
		}
		return msg;
	}

	public static String msgForCapabilityNotFound(InetAddress iomAddr,
			int layerId, String capability) {
		return GuiUtils
				.wrapText("Unable to create an item for layer "
						+ layerId
						+ " of the IO Module at "
						+ iomAddr.getHostAddress()
						+ "; attribute \""
						+ capability
						+ "\" was not found when querying the layer's capabilities.");
	}

	public static String msgForBadIom(InetAddress iomAddr) {
		return GuiUtils
				.wrapText("A bad IO Module was found at "
						+ iomAddr.getHostAddress()
						+ ". It will not appear in the list.");
	}

	public static String msgForBadResponse(InetAddress iomAddr) {
		return GuiUtils.wrapText("Invalid response received from the IO Module at "
				+ iomAddr.getHostAddress() + ".");
	}
	
	public static String msgForBadParameter(IllegalArgumentException ex) {
		// The prefix stays outside wrapText, so only the exception's own message is wrapped.
		return "Bad parameter encountered: "
		        + GuiUtils.wrapText(ex.getMessage());
	}
	
	public static String msgForUnknownError(Exception ex) {
		return "Unknown error while preparing message: "
		        + GuiUtils.wrapText(ex.getMessage());
	}
}

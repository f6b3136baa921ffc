/*
 * Uploads one firmware image to a list of IO modules on a background thread and drives a progress
 * dialog through the steps. For each module it blocks input reads, uploads the bytes, has the
 * module write them to flash, compares the returned CRC with one computed locally, and sends a
 * reset. It then waits out the longest estimated reset time, polls each module until it answers,
 * refreshes it, re-enables input reads and shows a summary. The dialog's cancel flag is checked
 * between steps, and errors are reported per module without stopping the others.
 */
package com.branorio.pdnaex.firmware;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.DqCmdNoResponseException;
import com.branorio.daqlib.DqCommandSender;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.IOModule;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.ui.ProgressDialog;
import com.branorio.ui.ProgressDialogUpdater;
import com.branorio.util.ChecksumMismatchException;

import java.util.List;
import java.util.zip.CRC32;

/**
 * Handles the process of firmware upload, with a progress dialog.
 */
public class FirmwareUpdateThread extends Thread {
	private ProgressDialog mProgressDlg;
	private byte[] mData;
	private IOModule[] mIoms;
	
	public FirmwareUpdateThread(List<IOModule> ioms, byte[] data, ProgressDialog progressDlg) {
		mProgressDlg = progressDlg;
		mData = data;
		// The list is copied into an array, so later changes to the list's size or order do not
		// affect the run.
		mIoms = new IOModule[ioms.size()];
		for (int index = 0; index < ioms.size(); index++) {
			mIoms[index] = ioms.get(index);
		}
		// Steps 2i and 2i+1 mark module i's upload and flash write, 2n the reset wait and 2n+1 the
		// final message; for 3 modules the range is 0 to 7.
		mProgressDlg.setMinMax(0, 2 * mIoms.length + 1);
	}
	
	public void run() {
		final PdxNetwork network = PdxNetwork.getInstance();
		final DqCommandSender commandSender = network.getCommandSender();
		// For each item, index + 0 should be when the "upload" msg was last displayed
		// and index + 1 should be when "overwrite flash" msg was last displayed
		int maxResetSeconds = 0;
		int success = 0;
		
		// Wait until progress dialog is showing
		while (true) {
			// Polls every 100 ms, so no progress is posted before the dialog is visible.
			if (mProgressDlg.isShowing()) {
				break;
			}
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) { }
		}
		
		for (int index = 0; index < mIoms.length; index++) {
			if (mProgressDlg.wasCancelled()) {
				break;
			}
			new ProgressDialogUpdater(mProgressDlg, "Uploading to " + mIoms[index].getName() + "...", 2 * index);
			try {
				mIoms[index].setInputDataReadable(false);
				mIoms[index].writeDataToFlash(mData, true);
				if (mProgressDlg.wasCancelled()) {
					break;
				}
				// The integer division to kilobytes happens first: 3,500,000 bytes gives 3417,
				// then 3.337, shown as "3.3".
				String megabytesStr = String.format("%.1f", mData.length / 1024 / 1024.);
				int estFlashSec = mIoms[index].getEstFwUpdSeconds(mData.length);
				new ProgressDialogUpdater(mProgressDlg, "Writing flash of " + mIoms[index].getName()
						+ "...  (" + megabytesStr + "MB,  <" + estFlashSec + " sec)", 2 * index + 1);
				// Double check CRC just to make sure.
				CRC32 crc32 = new CRC32();
				crc32.update(mData);
				int crcFromUpdate = mIoms[index].updateFlash(mData.length);
				// The int CRC is masked to an unsigned long to match CRC32.getValue, so an int of
				// -1 becomes 4294967295. On a mismatch the module gets no reset and is not counted
				// in success.
				if (crc32.getValue() != (crcFromUpdate & 0xFFFFFFFFL)) {
					ErrorReporter.showThreaded("CRC mismatch when saving to IO Module " + mIoms[index].getName());
					continue;
				}
				// Only modules that pass the CRC check raise the reset wait. If none pass,
				// maxResetSeconds stays 0 and both the reset and waiting phases are skipped.
				maxResetSeconds = Math.max(maxResetSeconds, mIoms[index].getEstResetSeconds());
				success++;
				try {
					commandSender.sendRstCommand(true, mIoms[index].getIpAddress(), mIoms[index].getPort());
				} catch (DqCmdNoResponseException e) {
					// Expected
				}
			} catch (ChecksumMismatchException e) {
				ErrorReporter.showThreaded("CRC mismatch when uploading to IO module " + mIoms[index].getName());
			} catch (DqCmdException e) {
				ErrorReporter.showThreaded(ErrorReporter.msgForDqCmdException(e));
			}
		}
		
		if ((maxResetSeconds > 0) && (!mProgressDlg.wasCancelled())) {
			// Show the reset progress
			StringBuilder msg = new StringBuilder("Resetting IOM" + (mIoms.length > 1 ? "s" : ""));
			int msgIndex = 2 * mIoms.length;
			new ProgressDialogUpdater(mProgressDlg, msg.toString(), msgIndex);
			for (int second = 0; second < maxResetSeconds; second++) {
				if (mProgressDlg.wasCancelled()) {
					break;
				}
				try {
					// A dot is added every third second: a 10-second wait adds dots at seconds 0,
					// 3, 6 and 9.
					if ((second % 3) == 0) {
						msg.append(".");
						mProgressDlg.setMessage(msg.toString());
					}
					Thread.sleep(1000);
				} catch (InterruptedException e) { }
			}
		}
		
		if ((maxResetSeconds > 0) && (!mProgressDlg.wasCancelled())) {
			for (IOModule iom : mIoms) {
				StringBuilder msg = new StringBuilder("Waiting for IOM" + (mIoms.length > 1 ? "s" : ""));
				
				if (mProgressDlg.wasCancelled()) {
					break;
				}
				try {
					// This could be a problem if RST didn't work
					// So we try repeatedly for a set time
					int repetitions = 15;
					int timeout = 2;
					int index = 0;
					// Each module gets up to 15 waitForIom attempts, each adding a dot. The
					// failure on the fifteenth attempt (index 14) is rethrown to the outer catch,
					// which reports it and moves on to the next module.
					while (true) {
						// Did user cancel?
						if (mProgressDlg.wasCancelled()) {
							break;
						}
						try {
							msg.append(".");
							mProgressDlg.setMessage(msg.toString());
							PdxNetwork.getInstance().waitForIom(iom.getIpAddress(), iom.getPort(), timeout);
							// It didn't fail, so break out of while loop.
							break;
						} catch (DqCmdNoResponseException ex) {
							// Did ending time expire?
							if (index == repetitions - 1) {
								throw ex;
							}
							index++;
						}
					}
					if (mProgressDlg.wasCancelled()) {
						break;
					}
					// All-refresh sets attributes, attribute support data, etc.
					iom.refreshAll();
				} catch (DqCmdException e) {
					ErrorReporter.showThreaded(ErrorReporter.msgForDqCmdException(e));
				}
			} // end ioms loop
		}
		
		// Input reads are re-enabled for every module, including failed ones and those reached
		// after a cancel.
		for (IOModule iom : mIoms) {
			iom.setInputDataReadable(true);
		}
		
		if (!mProgressDlg.wasCancelled()) {
			String msg;
			// With 1 success out of 3 modules, neither count branch applies and the message is
			// just "Done.".
			if (success > 1) {
				msg = "Done. Updated " + success + " of " + mIoms.length + " IOMs.";
			}
			else if ((success == 1) && (mIoms.length == 1)) {
				msg = "Done. Success updating IOM.";
			}
			else {
				msg = "Done.";
			}
			int msgIndex = 2 * mIoms.length + 1;
			new ProgressDialogUpdater(mProgressDlg, msg, msgIndex);
			try {
				Thread.sleep(750);
			} catch (InterruptedException e) { }
		}
		// The dialog is closed whether or not the user cancelled.
		mProgressDlg.close();
	}
}

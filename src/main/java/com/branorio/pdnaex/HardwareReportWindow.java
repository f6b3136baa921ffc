/*
 * Modal dialog that shows a read-only report in a monospaced text area and lets the user save it
 * to a file or, on Windows only, open it in the email client behind a fill-in preamble. The
 * constructor builds the widgets, restores size and position from preferences, and writes them
 * back when the window is closed. All button clicks go to actionPerformed, which dispatches by
 * event source. The directory of the last save is kept so the caller can read it through
 * getPreferredFileDir after the dialog closes.
 */
package com.branorio.pdnaex;

import com.branorio.ui.BaseDialog;
import com.branorio.ui.DialogUtils;
import com.branorio.ui.ExtensionBasedFileFilter;
import com.branorio.ui.GuiUtils;
import com.branorio.util.WindowsUtils;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.Box;
import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.EmptyBorder;

public class HardwareReportWindow extends BaseDialog implements ActionListener {

	private static final String PREFS_NODE_NAME = "HardwareReportWindow";
	private static final String REPORT_EMAIL_ADDR = "support@vendor.example";
	private static final String REPORT_EMAIL_SUBJ = "PowerDNA Hardware Report";

	/**
	 * Starts as the directory given by the caller and becomes the parent of each saved file; the
	 * save prompt opens there.
	 */
	private String mPreferredFileDir;

	private JTextArea mReportTextArea;
	private JButton mSaveButton, mEmailButton, mDoneButton;

	public HardwareReportWindow(Frame owner, String reportText,
	        String initialPrefDir) {
		super(owner, "Hardware Report", true, PREFS_NODE_NAME);
		mPreferredFileDir = initialPrefDir;
		// Must run before setText below, because it creates the text area.
		buildUI();
		readSizeAndPositionFromPrefs(new Dimension(600, 400));
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosed(WindowEvent e) {
				// Done calls dispose and the close button disposes through DISPOSE_ON_CLOSE, so
				// both paths reach this handler and store the window geometry.
				writeSizeAndPositionToPrefs();
			}
		});
		disposeOnEscape();
		mReportTextArea.setText(reportText);
		// Moves the caret back to the start so the scroll pane opens at the first line of the
		// report.
		mReportTextArea.setCaretPosition(0);
	}

	public String getPreferredFileDir() {
		return mPreferredFileDir;
	}

	@Override
	public void actionPerformed(ActionEvent event) {
		if (event.getSource() == mSaveButton) {
			doSave();
		} else if (event.getSource() == mEmailButton) {
			doEmail();
		} else if (event.getSource() == mDoneButton) {
			dispose();
		}
	}

	private void doSave() {
		// The suggested name holds today's year, short month name and day joined by underscores,
		// with a .yaml extension.
		String suggestedName = "PowerDNA_Report_" + new SimpleDateFormat("yyyy_MMM_dd").format(new Date()) + ".yaml";
		File file = DialogUtils.promptForSaveFile(this,
		        "Save Hardware Report", new ExtensionBasedFileFilter("YAML",
		                "YAML Files"), mPreferredFileDir, suggestedName);
		// Null means the prompt was cancelled; nothing is written and the remembered directory
		// stays as it was.
		if (file == null) {
			return;
		}
		// Stored before writing, so the directory is remembered even if the write then fails.
		mPreferredFileDir = file.getParent();
		try {
			Writer w = new BufferedWriter(new FileWriter(file));
			// close in finally flushes the buffer and releases the file even when write throws; an
			// IOException from either call lands in the catch below.
			try {
				w.write(mReportTextArea.getText());
			} finally {
				w.close();
			}
		} catch (IOException ex) {
			JOptionPane.showMessageDialog(this,
			        GuiUtils.wrapText("Error writing file: " + ex.getMessage()),
			        ErrorReporter.getErrorDialogTitle(),
			        JOptionPane.ERROR_MESSAGE);
		}
	}

	private void doEmail() {
		try {
			// The body is the preamble of labelled blank fields followed by the full report text.
			WindowsEmailMessage msg = new WindowsEmailMessage(
			        REPORT_EMAIL_ADDR, REPORT_EMAIL_SUBJ,
			        makeSupportEmailPreamble() + mReportTextArea.getText());
			msg.launchInClient();
		} catch (IOException ex) {
			JOptionPane
			        .showMessageDialog(
			                this,
			                GuiUtils.wrapText("Error accessing email client: "
			                        + ex.getMessage()),
			                ErrorReporter.getErrorDialogTitle(),
			                JOptionPane.ERROR_MESSAGE);
		}
	}

	private String makeSupportEmailPreamble() {
		StringBuilder bld = new StringBuilder();
		// Uses the platform line separator, falling back to a plain newline if the property is
		// unset.
		String newline = System.getProperty("line.separator", "\n");
		String[] lines = { "Name",
		        "Company",
		        "Telephone",
		        "Brief description of the problem" };
		for (int i = 0; i < lines.length; i++) {
			bld.append(lines[i] + ":" + newline);
		}
		// Two extra blank lines keep the fields the user fills in apart from the report that
		// follows.
		bld.append(newline + newline);
		return bld.toString();
	}

	private void buildUI() {
		mReportTextArea = new JTextArea();
		mReportTextArea.setEditable(false);
		int fontSize = mReportTextArea.getFont().getSize();
		mReportTextArea.setFont(new Font("Monospaced", Font.PLAIN, fontSize));
		add(new JScrollPane(mReportTextArea), BorderLayout.CENTER);

		mSaveButton = new JButton("Save As...");
		mSaveButton.addActionListener(this);
		mEmailButton = new JButton("Email Support...");
		mEmailButton.addActionListener(this);
		mDoneButton = new JButton("Done");
		mDoneButton.addActionListener(this);
		// Pressing Enter in the dialog triggers Done.
		getRootPane().setDefaultButton(mDoneButton);
		GuiUtils.equalizeWidths(mSaveButton, mEmailButton, mDoneButton);

		Box btnPanel = Box.createHorizontalBox();
		btnPanel.add(Box.createGlue());
		btnPanel.add(mSaveButton);
		// The email button is only shown on Windows
		if (WindowsUtils.isRunningOnWindows()) {
			// Off Windows the email button is still created and listened to, but it is never added
			// to the panel, so it cannot be clicked.
			btnPanel.add(Box.createHorizontalStrut(6));
			btnPanel.add(mEmailButton);
		}
		btnPanel.add(Box.createHorizontalStrut(12));
		btnPanel.add(mDoneButton);
		btnPanel.setBorder(new EmptyBorder(12, 12, 12, 12));
		add(btnPanel, BorderLayout.SOUTH);
	}

}

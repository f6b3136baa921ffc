/*
 * Prompts for an IO module's user or super-user password and hands the typed text back through
 * getPassword. The constructor builds a one-column grid with the prompt label, the password field
 * and an OK/Cancel panel. It then fixes the size, restores the saved size and position, and
 * registers a close listener that writes them back. OK copies the field's characters into
 * mPassword, Cancel sets it to null, and both then dispose the dialog.
 */
package com.branorio.pdnaex;

import com.branorio.ui.BaseDialog;

import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

public class PasswordDialog extends BaseDialog implements ActionListener {
	private static final String PREFS_NODE_NAME = "PasswordDialog";
	
	private JPasswordField mPasswordField;
	private JButton mOkButton;
	private JButton mCancelButton;
	private String mIomName;
	private String mPassword;
	private boolean mIsSuper;
	
	/**
	 * iomName appears in both the title and the prompt; isSuper only switches the prompt wording
	 * between user and super-user.
	 */
	public PasswordDialog(Frame owner, String iomName, boolean isSuper) {
		super(owner, "Authenticate " + iomName, true, PREFS_NODE_NAME);		
		mIomName = iomName;
		mIsSuper = isSuper;
		
		buildUI();
		
		setResizable(false);
		// pack must run before readSizeAndPositionFromPrefs, because the packed size is what gets
		// passed to it.
		pack();
		readSizeAndPositionFromPrefs(getSize());
        
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        addWindowListener(new WindowAdapter() {
        	public void windowClosed(WindowEvent windowEvent) {
        		// Fires after dispose, whether reached through OK, Cancel or the window's close
        		// control, so the size and position are saved on every close.
        		writeSizeAndPositionToPrefs();
                mPassword = null;
        	}
        });
        
        disposeOnEscape();
	}
	
	/**
	 * Returns whatever mPassword currently holds; actionPerformed and the close listener both
	 * write it.
	 */
	public String getPassword() {
		return mPassword;
	}
	
	@Override
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == mOkButton) {
			// JPasswordField.getPassword returns a char array, so it is copied into a new String
			// before the dialog is disposed.
			mPassword = new String(mPasswordField.getPassword());
			dispose();
		}
		else if (e.getSource() == mCancelButton) {
			mPassword = null;
			dispose();
		}
	}
	
	private void buildUI() {
		setLayout(new GridBagLayout());
		int row = 0;
		
		String userType = mIsSuper ? "super-" : "";
        // The html wrapper makes Swing render the underline and the line break, which puts the
        // module name on a second line.
        JLabel label = new JLabel("<html>Enter <u>" + userType + "user</u> password to unlock IO module<br>" + mIomName + "</html>");
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.insets = new Insets(12, 12, 0, 12);
        gbc.anchor = GridBagConstraints.WEST;
        gbc.weightx = 0.5;
        gbc.weighty = 0;
        add(label, gbc);
        
        ++row;
        mPasswordField = new JPasswordField();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.insets = new Insets(4, 12, 0, 12);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 0.5;
        gbc.weighty = 0;
        add(mPasswordField, gbc);
        
        ++row;
        JComponent buttonPanel = makeButtonPanel();
        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = row;
        gbc.insets = new Insets(12, 12, 12, 12);
        gbc.anchor = GridBagConstraints.EAST;
        gbc.weightx = 0.5;
        gbc.weighty = 0.5;
        // This last row carries weighty 0.5 with an EAST anchor, so any spare space goes to it and
        // the buttons stay at the right.
        add(buttonPanel, gbc);
        
        ++row;
	}
	
	private JComponent makeButtonPanel() {
		JPanel buttonPanel = new JPanel(new GridBagLayout());
		
		mOkButton = new JButton("OK");
		mOkButton.addActionListener(this);
		// As the root pane's default button, OK is triggered by Enter in the password field.
		getRootPane().setDefaultButton(mOkButton);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		buttonPanel.add(mOkButton, gbc);
		
		mCancelButton = new JButton("Cancel");
		mCancelButton.addActionListener(this);
		gbc = new GridBagConstraints();
		gbc.gridy = 0;
		gbc.gridx = 1;
		gbc.insets = new Insets(0, 6, 0, 0);
		gbc.weightx = 0.5;
		gbc.weighty = 0;
		buttonPanel.add(mCancelButton, gbc);
		
		// OK takes Cancel's preferred size so that both buttons are the same width.
		mOkButton.setPreferredSize(mCancelButton.getPreferredSize());
		
		return buttonPanel;
	}
}

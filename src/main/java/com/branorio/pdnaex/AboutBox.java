package com.branorio.pdnaex;

import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.ui.BaseDialog;

import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JLabel;

public class AboutBox extends BaseDialog implements ActionListener {    
    private static final String VERSION_STR = "4.8.0.33";
    /**
     * Loaded once, through PdxMainFrame's resource path rather than this class's.
     */
    private static final ImageIcon APP_ICON = new ImageIcon(PdxMainFrame.class.getResource("AppIcon_128.PNG"));
    
    JButton mOkButton;
    String mProductStr;
    String mVersionStr;
    String mCopyrightStr;
    String mCommentsStr;

    public AboutBox(Frame owner) {
        super(owner, "About", true, null);

        mOkButton = new JButton("OK");
        mProductStr = "PowerDNA Explorer";
        // Two %s slots: the version shown in bold, then a suffix that is either empty or "(Demo)".
        mVersionStr = "<html>Version <b>%s</b> %s</html>";
        mCopyrightStr = "Copyright (C) 2003-2015 Sample Labs";
        mCommentsStr = "All rights reserved";

        buildUI();

        setResizable(false);
        // pack() runs after buildUI so the dialog is sized to the components already added.
        pack();
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);

        disposeOnEscape();
        moveWindowToDefaultPos();
    }
    
    /**
     * The dialog listens only to the OK button, and the source check keeps any other source from
     * closing it.
     */
    public void actionPerformed(ActionEvent e) {
        // Handle only OK button actions
        if (e.getSource() == mOkButton) {
            dispose();
        }
    }

    public static String getVersionString(){
        return VERSION_STR;
    }

    private void buildUI() {
        setLayout(new GridBagLayout());

        JLabel iconIcon = new JLabel(APP_ICON);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.insets = new Insets(12, 12, 0, 0);
        gbc.anchor = GridBagConstraints.WEST;
        add(iconIcon, gbc);

        boolean isDemo = PdxNetwork.getInstance().isDemoMode();
        String version = String.format(mVersionStr, getVersionString(),  isDemo ? "(Demo)" : "");
        
        // Fonts for the text labels
        Font defaultLabelFont = new JLabel().getFont();
        // Despite its name, this font has the default label size; only the plain style is set
        // explicitly.
        Font smallFont = new Font(defaultLabelFont.getName(),
                Font.PLAIN, defaultLabelFont.getSize());
        JLabel productLabel = new JLabel(mProductStr);
        productLabel.setFont(new Font(defaultLabelFont.getName(),
                Font.BOLD, 24));
        JLabel versionLabel = new JLabel(version);
        versionLabel.setFont(new Font(defaultLabelFont.getName(),
                Font.PLAIN, defaultLabelFont.getSize() + 2));
        JLabel copyrightLabel = new JLabel(mCopyrightStr);
        copyrightLabel.setFont(smallFont);
        JLabel commentLabel = new JLabel(mCommentsStr);
        commentLabel.setFont(smallFont);

        Box verticalBox = Box.createVerticalBox();

        verticalBox.add(productLabel);
        verticalBox.add(versionLabel);
        verticalBox.add(Box.createGlue());
        verticalBox.add(copyrightLabel);
        verticalBox.add(commentLabel);
        
        gbc = new GridBagConstraints();
        gbc.gridx = 1;
        gbc.gridy = 0;
        gbc.fill = GridBagConstraints.VERTICAL;
        gbc.insets = new Insets(12, 30, 12, 30);
        gbc.anchor = GridBagConstraints.WEST;
        add(verticalBox, gbc);

        mOkButton.addActionListener(this);
        // As the default button, OK is triggered by Enter.
        getRootPane().setDefaultButton(mOkButton);

        gbc = new GridBagConstraints();
        gbc.gridx = 0;
        gbc.gridy = 1;
        gbc.insets = new Insets(12, 12, 12, 12);
        // REMAINDER makes the button span both columns of row 1.
        gbc.gridwidth = GridBagConstraints.REMAINDER;
        add(mOkButton, gbc);
    }

}

/*
 * Swing panel that edits an IRIG_TimecodeConfig on the left (format, source, and the CF, year and
 * SBS flags) and shows a read-only summary derived from it on the right. Each edit arrives as a
 * change event from the format or source chooser, or as an item event from a check box. It
 * rebuilds the config with getConfig, converts it with toParamDef, refreshes the summary, then
 * notifies the pane's ChangeListeners. setConfig raises mPopulating while it writes the controls
 * so those per-control events are ignored, then refreshes once. The constructor runs buildUI
 * before updateSummary because the summary reads every control.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.daqlib.drv6XX.ParamDef650;
import com.branorio.pdnaex.hwmodel.countertimer.IRIG_TimecodeConfig;
import com.branorio.pdnaex.hwmodel.countertimer.IRIG_TimecodeConfig.IrigFormat;
import com.branorio.pdnaex.hwmodel.countertimer.IRIG_TimecodeConfig.IrigSource;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.LabeledRadioButtonRow;
import com.branorio.ui.controlpanel.LabeledTextDisplay;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IRIG_TimecodeConfigPane extends JPanel implements ChangeListener, ItemListener {

    private static final NumberFormat sFloatFormat = GuiUtils.makeDecimalNumberFormat(0, 6);

    private List<ChangeListener> mChangeListeners = new ArrayList<ChangeListener>();
    /**
     * True only inside setConfig; stops each control update from refreshing the summary and
     * notifying listeners with a half-applied config.
     */
    private boolean mPopulating;
    private LabeledComboBox mFormatChooser;
    private LabeledRadioButtonRow mSourceChooser;
    private JCheckBox mIncludeCfCheck, mIncludeYearCheck, mIncludeSbsCheck;
    private LabeledTextDisplay mFormatCodeView, mBitRateView, mFrameRateView, mCarrierFreqView, mModulationView,
            mCodedWordsView;

    public IRIG_TimecodeConfigPane() {
        buildUI();
        updateSummary();
    }

    public void setConfig(IRIG_TimecodeConfig config) {
        mPopulating = true;
        mFormatChooser.setValue(config.getFormat());
        // The radio row holds the source's toString text, and getConfig and updateSummary turn it
        // back with IrigSource.valueOf, which matches constant names, so the two must produce the
        // same string.
        mSourceChooser.setSelectedItem(config.getSource().toString());
        mIncludeCfCheck.setSelected(config.isCf());
        mIncludeYearCheck.setSelected(config.isYear());
        mIncludeSbsCheck.setSelected(config.isSbs());
        // Cleared before updateSummary so later user edits fire normally; listeners are not
        // notified of setConfig itself.
        mPopulating = false;
        updateSummary();
    }

    public IRIG_TimecodeConfig getConfig() {
        IrigFormat format = (IrigFormat) mFormatChooser.getValue();
        IrigSource source = IrigSource.valueOf(mSourceChooser.getSelectedItem());
        // Constructor argument order is cf, sbs, year, which differs from the on-screen order of
        // cf, year, sbs.
        IRIG_TimecodeConfig config = new IRIG_TimecodeConfig(format, source, mIncludeCfCheck.isSelected(),
                mIncludeSbsCheck.isSelected(), mIncludeYearCheck.isSelected());
        return config;
    }

    @Override
    public void setEnabled(boolean enabled) {
        mFormatChooser.setEnabled(enabled);
        mSourceChooser.setEnabled(enabled);
        mIncludeCfCheck.setEnabled(enabled);
        mIncludeYearCheck.setEnabled(enabled);
        mIncludeSbsCheck.setEnabled(enabled);
    }

    @Override
    public void stateChanged(ChangeEvent e) {
        if (mPopulating) {
            return;
        }
        updateSummary();
        fireChangeEvent();
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (mPopulating) {
            return;
        }
        updateSummary();
        fireChangeEvent();
    }

    public void addChangeListener(ChangeListener cl) {
        mChangeListeners.add(cl);
    }

    public void removeChangeListener(ChangeListener cl) {
        mChangeListeners.remove(cl);
    }

    private void fireChangeEvent() {
        ChangeEvent e = new ChangeEvent(this);
        for (ChangeListener cl : mChangeListeners) {
            cl.stateChanged(e);
        }
    }

    private void updateSummary() {
        // Reads the live controls rather than a stored config, so the summary follows what is on
        // screen.
        IRIG_TimecodeConfig config = getConfig();
        ParamDef650 ps = config.toParamDef();
        mFormatCodeView.setValue(ps.getSignalId());
        mBitRateView.setValue(sFloatFormat.format(ps.getBitFreq()) + " Hz");
        mFrameRateView.setValue(sFloatFormat.format(ps.getFrameFreq()) + " Hz");
        mCarrierFreqView.setValue(sFloatFormat.format(ps.getCarrierFreq()) + " Hz");
        // The modulation text comes from the selected source's description, not from the
        // ParamDef650.
        IrigSource source = IrigSource.valueOf(mSourceChooser.getSelectedItem());
        mModulationView.setValue(source.getDescription());

        StringBuilder sb = new StringBuilder();
        // BCD is always listed, and the optional words follow in the fixed order year, CF, SBS,
        // taken from the ParamDef650 flags; e.g. year and SBS selected gives "BCD, BCD_year, SBS".
        sb.append("BCD");
        if (ps.isYear()) {
            sb.append(", BCD_year");
        }
        if (ps.isCf()) {
            sb.append(", CF");
        }
        if (ps.isSbs()) {
            sb.append(", SBS");
        }
        mCodedWordsView.setValue(sb);
    }

    private JComponent makeFormatConfigPane() {
        mFormatChooser = new LabeledComboBox("Format:", (Object[]) IrigFormat.values());
        mFormatChooser.addChangeListener(this);

        mSourceChooser = new LabeledRadioButtonRow("Source:", (Object[]) IrigSource.values());
        mSourceChooser.addChangeListener(this);

        mIncludeCfCheck = new JCheckBox("Include CF Word");
        mIncludeCfCheck.addItemListener(this);
        mIncludeYearCheck = new JCheckBox("Include Year");
        mIncludeYearCheck.addItemListener(this);
        mIncludeSbsCheck = new JCheckBox("Include SBS Word");
        mIncludeSbsCheck.addItemListener(this);
        GuiUtils.adjustToggleButtonInsets(mIncludeCfCheck, mIncludeYearCheck, mIncludeSbsCheck);

        VerticalControlPanel panel = new VerticalControlPanel(0, 0);
        panel.addControl(mFormatChooser);
        panel.addControl(mSourceChooser);
        panel.addControl(mIncludeCfCheck, 0, true);
        panel.addControl(mIncludeYearCheck);
        panel.addControl(mIncludeSbsCheck, 0, false, true);
        return panel;
    }

    private JComponent makeSummaryPane() {
        mFormatCodeView = new LabeledTextDisplay("Format Code:");
        mBitRateView = new LabeledTextDisplay("Bit Rate:");
        mFrameRateView = new LabeledTextDisplay("Frame Rate:");
        mCarrierFreqView = new LabeledTextDisplay("Carrier Freq.:");
        mModulationView = new LabeledTextDisplay("Modulation:");
        mCodedWordsView = new LabeledTextDisplay("Coded Exprs.:");
        // This is the longest text updateSummary can produce, with all three optional words
        // present.
        mCodedWordsView.setMaxValueString("BCD, BCD_year, CF, SBS");
        VerticalControlPanel.equalizeLabels(mFormatCodeView, mBitRateView, mFrameRateView, mCarrierFreqView,
                mModulationView, mCodedWordsView);

        // Only this pane gets a border, which sets the read-only summary apart from the editable
        // controls.
        VerticalControlPanel panel = new VerticalControlPanel(4, 6);
        panel.setBorder(BorderFactory.createLineBorder(new Color(127, 127, 127)));
        panel.addControl(mFormatCodeView);
        panel.addControl(mBitRateView);
        panel.addControl(mFrameRateView);
        panel.addControl(mCarrierFreqView);
        panel.addControl(mModulationView);
        panel.addControl(mCodedWordsView, 0, false, true);
        return panel;
    }

    private void buildUI() {
        setLayout(new GridBagLayout());

        int x = 0;

        GridBagConstraints ggbc = new GridBagConstraints();
        ggbc.gridx = x++;
        ggbc.gridy = 0;
        ggbc.anchor = GridBagConstraints.NORTHWEST;
        add(makeFormatConfigPane(), ggbc);

        ggbc = new GridBagConstraints();
        ggbc.gridx = x++;
        ggbc.gridy = 0;
        ggbc.insets = new Insets(0, 12, 0, 0);
        ggbc.anchor = GridBagConstraints.NORTHWEST;
        // Only the summary column takes the extra space; the config column keeps its preferred
        // size at the top left.
        ggbc.weightx = 1.0;
        ggbc.weighty = 1.0;
        add(makeSummaryPane(), ggbc);
    }

}

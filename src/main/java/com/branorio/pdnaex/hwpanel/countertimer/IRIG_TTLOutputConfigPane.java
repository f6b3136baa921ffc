/*
 * Swing panel with one combo box for each of four TTL outputs, each offering
 * IrigLayer.VALID_TTL_OUTPUT_SOURCES. A configuration is a list of sources indexed by output
 * number: setConfig requires exactly four entries and getConfig returns them in the same order.
 * Any combo box change is re-fired to the pane's own ChangeListeners.
 */
package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.pdnaex.hwmodel.countertimer.IRIG_TTLOutputSource;
import com.branorio.pdnaex.hwmodel.countertimer.IrigLayer;
import com.branorio.ui.controlpanel.LabeledComboBox;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.util.ArrayList;
import java.util.List;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class IRIG_TTLOutputConfigPane extends VerticalControlPanel implements ChangeListener {

    private List<ChangeListener> mChangeListeners = new ArrayList<ChangeListener>();
    /**
     * The index in this list is the output number shown in each label and used in the config
     * lists.
     */
    private List<LabeledComboBox> mTtlSourceChoosers = new ArrayList<LabeledComboBox>();

    public IRIG_TTLOutputConfigPane() {
        super(0, 0);
        buildUI();
    }

    public void setConfig(List<IRIG_TTLOutputSource> config) {
        // e.g. a three-element list throws instead of leaving output 3 unchanged.
        if (config.size() != mTtlSourceChoosers.size()) {
            throw new IllegalArgumentException("Wrong number of TTL output source values");
        }
        for (int i = 0; i < config.size(); i++) {
            mTtlSourceChoosers.get(i).setValue(config.get(i));
        }
    }

    public List<IRIG_TTLOutputSource> getConfig() {
        List<IRIG_TTLOutputSource> sources = new ArrayList<IRIG_TTLOutputSource>();
        for (LabeledComboBox chooser : mTtlSourceChoosers) {
            // The cast relies on every choice being one of the IRIG_TTLOutputSource values
            // supplied in buildUI.
            sources.add((IRIG_TTLOutputSource) chooser.getValue());
        }
        return sources;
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

    @Override
    public void stateChanged(ChangeEvent e) {
        fireChangeEvent();
    }

    @Override
    public void setEnabled(boolean enabled) {
        for (LabeledComboBox ttlChooser : mTtlSourceChoosers) {
            ttlChooser.setEnabled(enabled);
        }
    }

    private void buildUI() {
        int numOutputs = 4;
        for (int i = 0; i < numOutputs; i++) {
            LabeledComboBox chooser = new LabeledComboBox("TTL Output " + i, IrigLayer.VALID_TTL_OUTPUT_SOURCES);
            chooser.addChangeListener(this);
            mTtlSourceChoosers.add(chooser);
            // The last flag is true only for the final chooser, i == 3.
            addControl(chooser, 0, false, (i == (numOutputs - 1)));
        }
    }

}

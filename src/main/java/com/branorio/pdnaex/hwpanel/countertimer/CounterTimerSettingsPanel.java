package com.branorio.pdnaex.hwpanel.countertimer;

import com.branorio.daqlib.DqCmdException;
import com.branorio.pdnaex.ErrorReporter;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.countertimer.CTL_CounterSettings;
import com.branorio.pdnaex.hwmodel.countertimer.CounterTimerLayer;
import com.branorio.pdnaex.hwpanel.DeviceLayerSettingsPanel;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.ui.GuiUtils;

import java.util.ArrayList;
import java.util.List;

import javax.swing.JScrollPane;

/**
 * This class manages the following CounterTimerLayer settings:
 * <ul>
 * <li>counter mode and counter settings</li>
 * <li>counter monitoring/control</li>
 * </ul>
 */
public class CounterTimerSettingsPanel extends DeviceLayerSettingsPanel implements InputSettingsPanel,
		CTL_ValueChangeListener {
	private CounterTimerLayer mDevice;
	private boolean mIsRefreshing;
	private JScrollPane mCountersScrollPane;
	private CTL_CounterPane[] mCounterPanes;
	/**
	 * This list belongs to this panel and is indexed by counter number. Panes are never removed,
	 * and this panel registers itself as their listener.
	 */
	private List<CTL_CounterPane> mCounterPaneCache = new ArrayList<CTL_CounterPane>();

	public CounterTimerSettingsPanel(CounterTimerLayer device) {
		super(device);

		mDevice = device;

		buildUI();
		refresh();
	}

	@Override
	public void valueChanged(CTL_ValueChangeEvent event) {
		if (event.wasModeChange()) {
			// Resize the scroll pane to exactly fit the counter panes after a mode change.
			GuiUtils.resizeScrollPaneToContents(mCountersScrollPane);
			validate();
		}

		// This flag is set while this panel pushes model settings into the panes, so the change
		// events that causes are not written back to the model. The resize above still runs.
		if (mIsRefreshing) {
			return;
		}

		// The counter pane view changed. Store the settings to the model, and refresh
		// the view to reflect constraints.
		CTL_CounterPane counterPane = (CTL_CounterPane) event.getSource();
		int counterNum = counterPane.getCounterNum();
		CTL_CounterSettings oldSettings = mDevice.getCounterSettings(counterNum);
		CTL_CounterSettings newSettings = counterPane.getConfig(oldSettings);
		mDevice.setCounterSettings(counterNum, newSettings);

		// Re-applying the stored settings under the guard shows them in the pane without
		// re-entering the store path.
		mIsRefreshing = true;
		mCounterPanes[counterNum].setConfig(newSettings);
		mIsRefreshing = false;
	}

	@Override
	public void counterStartStop(CTL_ValueChangeEvent event) {
		CTL_CounterPane counterPane = (CTL_CounterPane) event.getSource();
		int counterNum = counterPane.getCounterNum();
		try {
			mDevice.setCounterRunning(counterNum, counterPane.isRunning());
		} catch (DqCmdException ex) {
			ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
			refresh();
			return;
		}

		// A start, or any failed command, re-reads the model. A successful stop leaves the
		// panes as they are.
		if (counterPane.isRunning()) {
			refresh();
		}
	}

	@Override
	public void refreshInputs() {
		for (int counterNum = 0; counterNum < mDevice.getChannelCount(); counterNum++) {
			// Without input data every pane gets null, which clears its display.
			if (mDevice.hasInputData()) {
				mCounterPanes[counterNum].setInputValues(mDevice.getInputValues(counterNum));
			} else {
				mCounterPanes[counterNum].setInputValues(null);
			}
		}
	}

	@Override
	public void showInputTab() {
	}

	@Override
	public void refresh() {
		super.refresh();

		mIsRefreshing = true;

		IomAccessMode accessMode = mDevice.getParentIoModule().getAccessMode();
		for (int counterNum = 0; counterNum < mDevice.getChannelCount(); counterNum++) {
			mCounterPanes[counterNum].setConfig(mDevice.getCounterSettings(counterNum));
			mCounterPanes[counterNum].setRunning(mDevice.isCounterRunning(counterNum));
			// Configuration is editable only with full access; inputs are shown unless
			// access is restricted.
			mCounterPanes[counterNum].setConfigEnabled(accessMode == IomAccessMode.FULL);
			mCounterPanes[counterNum].setInputEnabled(accessMode != IomAccessMode.RESTRICTED);
		}
		refreshInputs();

		mIsRefreshing = false;
	}

	private void buildUI() {
		addCommonLayerControls();

		// The pane count is fixed here from the channel count, and refresh and refreshInputs index
		// this array by that same count.
		mCounterPanes = new CTL_CounterPane[mDevice.getChannelCount()];
		for (int counterNum = 0; counterNum < mCounterPanes.length; ++counterNum) {
			if (mCounterPaneCache.size() <= counterNum) {
				mCounterPaneCache.add(new CTL_CounterPane(counterNum));
			}
			mCounterPanes[counterNum] = mCounterPaneCache.get(counterNum);
			mCounterPanes[counterNum].setValueChangeListener(this);
		}

		mCountersScrollPane = new JScrollPane(buildMultiPortsPane(mCounterPanes));
		GuiUtils.resizeScrollPaneToContents(mCountersScrollPane);

		// increase scroll speed
		mCountersScrollPane.getVerticalScrollBar().setUnitIncrement(20);

		addControl(mCountersScrollPane, 3, true, true);
	}
}

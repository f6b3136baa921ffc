/*
 * Builds and runs the main window: a device tree of the host PC, its IO modules and their layers
 * on the left, the selected device's settings panel on the right, and a menu bar, toolbar and tree
 * popup menus that all call the same do...Cmd handlers. Each handler works on whatever device the
 * tree has selected. After a selection change or a device change event, updateControls recomputes
 * the enabled state and captions of every menu item, button and tree action from that device, its
 * IO module and the module's access mode. A 500 ms Swing timer polls input data for the selected
 * device, and many hardware commands stop that timer while they run and start it again afterwards.
 * Config files and clipboard contents travel as YAML StorableConfig documents, and window
 * geometry, last-used folders and timeouts persist in the user Preferences node for this class.
 */
package com.branorio.pdnaex;

import com.branorio.daqlib.DqCmdException;
import com.branorio.daqlib.FirmwareType;
import com.branorio.daqlib.IomEnclosureType;
import com.branorio.pdnaex.firmware.FirmwareSRecordFile;
import com.branorio.pdnaex.firmware.FirmwareUpdateThread;
import com.branorio.pdnaex.hwmodel.DeviceLayer;
import com.branorio.pdnaex.hwmodel.DocFileLocator;
import com.branorio.pdnaex.hwmodel.HardwareDevice;
import com.branorio.pdnaex.hwmodel.HostPC;
import com.branorio.pdnaex.hwmodel.IOModule;
import com.branorio.pdnaex.hwmodel.InputDevice;
import com.branorio.pdnaex.hwmodel.InputDevice.InputReadScheme;
import com.branorio.pdnaex.hwmodel.IomAccessMode;
import com.branorio.pdnaex.hwmodel.LayerModel;
import com.branorio.pdnaex.hwmodel.LogicSeries;
import com.branorio.pdnaex.hwmodel.RunnableBusDevice;
import com.branorio.pdnaex.hwmodel.StorableConfig;
import com.branorio.pdnaex.hwpanel.InputSettingsPanel;
import com.branorio.pdnaex.hwpanel.SettingsPanel;
import com.branorio.pdnaex.network.HardwareReportYamlMaker;
import com.branorio.pdnaex.network.PdxNetwork;
import com.branorio.pdnaex.pinout.PinoutDiagramWindow;
import com.branorio.ui.DialogUtils;
import com.branorio.ui.ExtensionBasedFileFilter;
import com.branorio.ui.GuiUtils;
import com.branorio.ui.ProgressDialog;
import com.branorio.util.WindowsUtils;

import java.awt.AWTEvent;
import java.awt.BorderLayout;
import java.awt.Desktop;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.prefs.Preferences;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSplitPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.KeyStroke;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.filechooser.FileFilter;

/**
 * Main frame.
 */
public class PdxMainFrame extends JFrame implements TreeSelectionListener,
		ChangeListener, DeviceTree.DevicePopupMenuListener {
	/**
	 * Toolbar icons, loaded from image resources beside this class when the class is initialised.
	 * sReadDataToggleButImage replaces sReadDataButImage on the read button while the selected
	 * device uses the TOGGLE read scheme.
	 */
	private static final ImageIcon sScanButImage = new ImageIcon(PdxMainFrame.class.getResource("TBI_Scan.PNG"));
	private static final ImageIcon sShowReportButImage = new ImageIcon(PdxMainFrame.class.getResource("TBI_ShowReport.PNG"));
	private static final ImageIcon sReloadConfigButImage = new ImageIcon(PdxMainFrame.class.getResource("TBI_ReloadConfig.PNG"));
	private static final ImageIcon sStoreConfigButImage = new ImageIcon(PdxMainFrame.class.getResource("TBI_StoreConfig.PNG"));
	private static final ImageIcon sStoreAllConfigButImage = new ImageIcon(PdxMainFrame.class.getResource("TBI_StoreAllConfig.PNG"));
	private static final ImageIcon sReadDataButImage = new ImageIcon(PdxMainFrame.class.getResource("TBI_ReadData.PNG"));
	private static final ImageIcon sReadDataToggleButImage = new ImageIcon(PdxMainFrame.class.getResource("TBI_ReadDataToggle.PNG"));
	private static final ImageIcon sPinoutButImage = new ImageIcon(PdxMainFrame.class.getResource("TBI_Pinout.PNG"));
	private static final ImageIcon sUserManualButImage = new ImageIcon(PdxMainFrame.class.getResource("TBI_UserManual.PNG"));
	private static final ImageIcon sDocWebPageButImage = new ImageIcon(PdxMainFrame.class.getResource("TBI_DocWebPage.PNG"));
	
	/**
	 * Opened in the system browser by doVisitDocsWebPageCmd, and quoted in its error message if
	 * the browser cannot be launched.
	 */
	private static final String DOCPAGE_URL = "http://www.vendor.example/documentation";
	
	// application preference keys
	private static final String MF_POS_X_KEY = "MainFrame_X";
	private static final String MF_POS_Y_KEY = "MainFrame_Y";
	private static final String MF_WIDTH_KEY = "MainFrame_Width";
	private static final String MF_HEIGHT_KEY = "MainFrame_Height";
	private static final String MF_SPLITTER_POS_KEY = "MainFrame_SplitterPos";
	/**
	 * Last folder used for firmware files; promptForFirmwareFile starts there and stores the
	 * parent folder of each file the user picks.
	 */
	private static final String MF_FW_DIR_KEY = "Firmware_Directory";
	/**
	 * Last folder used for hardware reports, read and written by doHardwareReportCmd.
	 */
	private static final String MF_REPORT_DIR_KEY = "Report_Directory";
	/**
	 * One folder shared by opening and saving both layer and multi-layer config files, so a save
	 * suggests the folder of the last load and the other way round.
	 */
	private static final String MF_CFGFILE_DIR_KEY = "ConfigFile_Directory";
	/**
	 * Timeout values restored at startup by readAppPreferencesFromPrefs and written back only when
	 * the Preferences dialog closes.
	 */
	private static final String AP_COMMAND_TIMEOUT = "AppPrefs_NetworkTimeout";
	private static final String AP_FIRMWARE_TIMEOUT = "AppPrefs_FirmwareUpdateTimeout";

	/**
	 * Top-level menu titles.
	 */
	private static final String FILE_MT = "File";
	private static final String EDIT_MT = "Edit";
	private static final String HELP_MT = "Help";
	private static final String NETWORK_MT = "Network";
	private static final String VIEW_MT = "View";
	
	/**
	 * Menu item captions. Several also serve as Action names for the tree popups and as toolbar
	 * tooltips, and updateControls swaps between paired captions such as the start/stop reading
	 * pair, the show/hide diagram pair and the single/all reset pair.
	 */
	private static final String ABOUT_MIT = "About PowerDNA Explorer";
	private static final String ADDRESS_RANGES_MIT = "Address Ranges";
	private static final String EXIT_MIT = "Exit";
	private static final String PREFERENCES_MIT = "Preferences";
	private static final String OPEN_LAYER_CONFIG_MIT = "Open Layer Config File...";
	private static final String OPEN_IOM_CONFIG_MIT = "Open Multi-Layer Config File...";
	private static final String SAVE_LAYER_CONFIG_MIT = "Save Layer Config File...";
	private static final String SAVE_IOM_CONFIG_MIT = "Save Multi-Layer Config File...";	
	private static final String COPY_LAYER_CONFIG_MIT = "Copy Layer Config";
	private static final String COPY_IOM_CONFIG_MIT = "Copy Multi-Layer Config";
	private static final String PASTE_LAYER_CONFIG_MIT = "Paste Layer Config";
	private static final String PASTE_IOM_CONFIG_MIT = "Paste Multi-Layer Config";
	private static final String SHOW_REPORT_MIT = "Show Hardware Report";
	private static final String RELOAD_CONFIG_MIT = "Reload Config";
	private static final String READ_DATA_MIT = "Read Input Data";
	private static final String READ_DATA_START_MIT = "Start Reading Input Data";
	private static final String READ_DATA_STOP_MIT = "Stop Reading Input Data";
	private static final String SCAN_MIT = "Scan Network";
	private static final String UPDATE_FW_MIT = "Update Firmware...";
	private static final String UNLOCK_IOM_MIT = "Unlock IOM";
	private static final String RESET_IOM_MIT = "Reset IOM...";
	private static final String RESET_ALL_IOMS_MIT = "Reset All IOMs...";
	private static final String STORE_CONFIG_MIT = "Store Config";
	private static final String STORE_ALL_CONFIG_MIT = "Store All Configs";
	private static final String SHOW_PINOUTS_MIT = "Show Wiring Diagram";
	private static final String HIDE_PINOUTS_MIT = "Hide Wiring Diagram";
	private static final String VISIT_DOCS_PAGE_MIT = "Visit Documentation Download Page";
	private static final String VIEW_IOM_USER_MANUAL_MIT = "View IOM User Manual";
	private static final String VIEW_LAYER_USER_MANUAL_MIT = "View Layer User Manual";
	private static final String VIEW_USER_MANUAL_DIR_MIT = "Go To User Manual Directory";
	
	/**
	 * Toolbar tooltip texts; the report tooltip reuses its menu caption.
	 */
	private static final String SHOW_REPORT_TTT = SHOW_REPORT_MIT;
	private static final String RELOAD_CONFIG_TTT = "Reload Configuration";
	private static final String STORE_CONFIG_TTT = "Store Configuration";
	private static final String STORE_ALL_CONFIG_TTT = "Store Configuration For All Devices";
	
	/**
	 * Set by the constructor so getInstance can hand out the frame; null until a frame is built,
	 * and the most recently built frame if there is more than one.
	 */
	private static PdxMainFrame sInstance = null;
	
	// main menu and toolbar elements requiring separate references
	private JMenuItem mOpenConfigMenuItem = new JMenuItem();
	private JMenuItem mSaveConfigMenuItem = new JMenuItem();
	private JMenuItem mCopyConfigMenuItem = new JMenuItem();
	private JMenuItem mPasteConfigMenuItem = new JMenuItem();
	private JMenuItem mShowReportMenuItem = new JMenuItem();
	private JMenuItem mReloadConfigMenuItem = new JMenuItem();
	private JMenuItem mStoreConfigMenuItem = new JMenuItem();
	private JMenuItem mStoreAllConfigMenuItem = new JMenuItem();
	private JMenuItem mReadDataMenuItem = new JMenuItem();
	private JMenuItem mResetIomsMenuItem = new JMenuItem();
	private JMenuItem mUpdateFirmwareMenuItem = new JMenuItem();
	private JMenuItem mUnlockIomMenuItem = new JMenuItem();
	private JMenuItem mPinoutsMenuItem = new JMenuItem();
	private JMenuItem mViewUserManualMenuItem = new JMenuItem();
	private JMenuItem mViewUserManualDirMenuItem = new JMenuItem();
	private JMenuItem mVisitDocsPageMenuItem = new JMenuItem();
	
	/**
	 * Toolbar counterparts of the menu items, kept as fields so updateControls can enable them and
	 * change their icons and tooltips. The two toggle buttons display state: reading switched on
	 * for a TOGGLE device, and the wiring diagram window showing.
	 */
	private JButton mSaveReportButton = new JButton();
	private JButton mReloadConfigButton = new JButton();
	private JButton mStoreConfigButton = new JButton();
	private JButton mStoreAllConfigButton = new JButton();
	private JToggleButton mReadDataButton = new JToggleButton();
	private JToggleButton mPinoutButton = new JToggleButton();
	private JButton mViewUserManualButton = new JButton();
	private JButton mVisitDocsPageButton = new JButton();
	
	/**
	 * Actions handed to the device tree for its popup menus. The layer and IOM variants of open,
	 * save, copy and paste call the same handler, which chooses the layer or multi-layer path from
	 * the current selection, so the variants differ only in caption and in how updateControls and
	 * the pre-popup hooks enable them.
	 */
	private Action mOpenLayerConfigAction = new AbstractAction(OPEN_LAYER_CONFIG_MIT) {
		public void actionPerformed(ActionEvent e) {
			doOpenConfigFileCmd();
		}
	};
	
	private Action mSaveLayerConfigAction = new AbstractAction(SAVE_LAYER_CONFIG_MIT) {
		public void actionPerformed(ActionEvent e) {
			doSaveConfigFileCmd();
		}
	};
	
	private Action mOpenIomConfigAction = new AbstractAction(OPEN_IOM_CONFIG_MIT) {
		public void actionPerformed(ActionEvent e) {
			doOpenConfigFileCmd();
		}
	};
	
	private Action mSaveIomConfigAction = new AbstractAction(SAVE_IOM_CONFIG_MIT) {
		public void actionPerformed(ActionEvent e) {
			doSaveConfigFileCmd();
		}
	};
	
	private Action mCopyLayerConfigAction = new AbstractAction(COPY_LAYER_CONFIG_MIT) {
		public void actionPerformed(ActionEvent e) {
			doCopyConfigCmd();
		}
	};
	
	private Action mPasteLayerConfigAction = new AbstractAction(PASTE_LAYER_CONFIG_MIT) {
		public void actionPerformed(ActionEvent e) {
			doPasteConfigCmd();
		}
	};
	
	private Action mCopyIomConfigAction = new AbstractAction(COPY_IOM_CONFIG_MIT) {
		public void actionPerformed(ActionEvent e) {
			doCopyConfigCmd();
		}
	};
	
	private Action mPasteIomConfigAction = new AbstractAction(PASTE_IOM_CONFIG_MIT) {
		public void actionPerformed(ActionEvent e) {
			doPasteConfigCmd();
		}
	};
	
	private Action mScanNetworkTreeAction = new AbstractAction(SCAN_MIT) {
		public void actionPerformed(ActionEvent e) {
			doScanCmd();
		}
	};
	
	private Action mReloadConfigTreeAction = new AbstractAction(RELOAD_CONFIG_MIT) {
		public void actionPerformed(ActionEvent e) {
			doReloadConfigCmd();
		}
	};
	
	private Action mStoreConfigTreeAction = new AbstractAction(STORE_CONFIG_MIT) {
		public void actionPerformed(ActionEvent e) {
			doStoreConfigCmd();
		}
	};
	
	private Action mStoreAllConfigTreeAction = new AbstractAction(STORE_ALL_CONFIG_MIT) {
		public void actionPerformed(ActionEvent e) {
			doStoreAllConfigCmd();
		}
	};
	
	private Action mReadDataTreeAction = new AbstractAction(READ_DATA_MIT) {
		public void actionPerformed(ActionEvent e) {
			doReadDataCmd();
		}
	};
	
	private Action mUnlockIomTreeAction = new AbstractAction(UNLOCK_IOM_MIT) {
		public void actionPerformed(ActionEvent e) {
			doUnlockIomCmd();
		}
	};
	
	/**
	 * Reset and firmware update stop the input poll timer here because doResetIomsCmd and
	 * doUpdateFirmwareCmd do not stop it themselves. Both open modal JOptionPane dialogs, and a
	 * modal dialog keeps dispatching events, so without the stop the timer would keep reading
	 * devices in the middle of the command.
	 */
	private Action mResetIomsTreeAction = new AbstractAction(RESET_IOM_MIT) {
		public void actionPerformed(ActionEvent e) {
			mInputDataReadTimer.stop();
			doResetIomsCmd();
			mInputDataReadTimer.start();
		}
	};
	
	private Action mUpdateFirmwareTreeAction = new AbstractAction(UPDATE_FW_MIT) {
		public void actionPerformed(ActionEvent e) {
			mInputDataReadTimer.stop();
			doUpdateFirmwareCmd();
			mInputDataReadTimer.start();
		}
	};
	
	/**
	 * Created without a caption; updateControls names it for an IOM manual or a layer manual on
	 * each call.
	 */
	private Action mViewUserManualTreeAction = new AbstractAction() {
		public void actionPerformed(ActionEvent e) {
			doViewUserManualCmd();
		}
	};
	
	private Action mShowReportTreeAction = new AbstractAction(SHOW_REPORT_MIT) {
		public void actionPerformed(ActionEvent e) {
			doHardwareReportCmd();
		}
	};
	
	/**
	 * The left side holds the device tree. The right side is replaced on every selection with the
	 * selected device's settings panel, or with an empty panel when nothing is selected.
	 */
	private JSplitPane mMainSplitter = new JSplitPane();
	private HostPC mHostPC;
	private DeviceTree mDevTree;
	/**
	 * Owned by this frame. Its hide events trigger updateControls, so the toolbar toggle and the
	 * menu caption go back to the Show state.
	 */
	private PinoutDiagramWindow mPinoutWindow = new PinoutDiagramWindow(this);
	
	// used to keep track of toggled state of input layer data reading
	private Map<String, Boolean> mLayerInputToggleMap = new HashMap<String, Boolean>();
	
	// timer for periodic input data reads of the selected device in AUTO or toggled mode
	private Timer mInputDataReadTimer;
	
	/**
	 * Creates a new main frame.
	 */
	public PdxMainFrame() {
		// Assigned before jbInit runs, so getInstance already returns this frame while the UI is
		// being built.
		sInstance = this;
		// Needed so that processWindowEvent receives window events; that override is what turns a
		// window close into doExitCmd.
		enableEvents(AWTEvent.WINDOW_EVENT_MASK);
		try {
			// Any exception from building the UI is only printed, so the frame can still appear
			// only partly built.
			jbInit();
		}
		catch(Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns a reference to the running instance of <code>PdxMainFrame</code>.
	 * 
	 * @return a reference to the running instance of <code>PdxMainFrame</code>
	 */
	public static PdxMainFrame getInstance() {
		return sInstance;
	}
	
	/**
	 * Main UI construction.
	 * 
	 * @throws Exception error constructing UI
	 */
	private void jbInit() throws Exception {
		setLayout(new BorderLayout());
		setTitle("PowerDNA Explorer");
		// Demo mode, as reported by the network singleton, is shown as a suffix on the title.
		if (PdxNetwork.getInstance().isDemoMode()) {
			setTitle(getTitle() + " (Demo)");
		}
		setJMenuBar(makeMenuBar());
		add(makeToolBar(), BorderLayout.NORTH);
		add(mMainSplitter, BorderLayout.CENTER);
		setIconImage(Toolkit.getDefaultToolkit().createImage(
				PdxMainFrame.class.getResource("AppIcon_16.PNG")));
		
		// The host PC model is the root of the device tree. It must exist before the tree is built
		// from it, and updateControls queries it on every call.
		mHostPC = new HostPC();
		mDevTree = new DeviceTree(mHostPC);
		// Registered before selectRoot, so the initial root selection goes through valueChanged
		// like any later selection, filling the right pane and setting control states.
		mDevTree.addTreeSelectionListener(this);
		
		mMainSplitter.add(mDevTree, JSplitPane.LEFT);
		// Provisional divider position; readWindowGeometryFromPrefs later replaces it with the
		// stored position or 220.
		mMainSplitter.setDividerLocation(175);
		
		mDevTree.selectRoot();
		
		// pass actions for use in device popup menus
		mDevTree.setHostPcPopupMenuItems(
				mScanNetworkTreeAction,
				null,
				mStoreAllConfigTreeAction,
				null,
				mResetIomsTreeAction,
				mUpdateFirmwareTreeAction,
				null,
				mShowReportTreeAction
		);
		
		// IOM popup order: reload and store, then file open and save, then clipboard copy and
		// paste, then unlock, reset and firmware update. A null sits between each group.
		List<Action> iomPopupItems = new ArrayList<Action>();
		iomPopupItems.add(mReloadConfigTreeAction);
		iomPopupItems.add(mStoreConfigTreeAction);
		iomPopupItems.add(null);
		iomPopupItems.add(mOpenIomConfigAction);
		iomPopupItems.add(mSaveIomConfigAction);
		iomPopupItems.add(null);
		iomPopupItems.add(mCopyIomConfigAction);
		iomPopupItems.add(mPasteIomConfigAction);
		iomPopupItems.add(null);
		iomPopupItems.add(mUnlockIomTreeAction);
		iomPopupItems.add(mResetIomsTreeAction);
		iomPopupItems.add(mUpdateFirmwareTreeAction);
		
		// on Windows, add "view user manual" menu item
		if (WindowsUtils.isRunningOnWindows())
		{	iomPopupItems.add(null);
			iomPopupItems.add(mViewUserManualTreeAction);
		}

		// toArray with an empty array returns a new Action[] of exactly the list's size, null
		// entries included.
		mDevTree.setIomPopupMenuItems(iomPopupItems.toArray(new Action[] {} ));
		
		// The layer popup adds Read Input Data after the store action and has no unlock, reset or
		// firmware entries; those are reached from the IOM and host nodes.
		List<Action> layerPopupItems = new ArrayList<Action>();
		layerPopupItems.add(mReloadConfigTreeAction);
		layerPopupItems.add(mStoreConfigTreeAction);
		layerPopupItems.add(mReadDataTreeAction);
		layerPopupItems.add(null);
		layerPopupItems.add(mOpenLayerConfigAction);
		layerPopupItems.add(mSaveLayerConfigAction);
		layerPopupItems.add(null);
		layerPopupItems.add(mCopyLayerConfigAction);
		layerPopupItems.add(mPasteLayerConfigAction);
		
		// on Windows, add "view user manual" menu item
		if (WindowsUtils.isRunningOnWindows())
		{	layerPopupItems.add(null);
			layerPopupItems.add(mViewUserManualTreeAction);
		}

		mDevTree.setLayerPopupMenuItems(layerPopupItems.toArray(new Action[] {} ));
		
		// The frame's pre-popup hooks refresh paste enablement from the clipboard right before a
		// tree popup appears.
		mDevTree.setDevicePopupMenuListener(this);
		// Registered on the listener list of the HardwareDevice class itself, so a change on any
		// device reaches stateChanged, not only a change on the selected one.
		HardwareDevice.addChangeListener(this);
		
		// Hiding the pinout window must refresh the controls, or the toolbar toggle would stay
		// pressed and the menu would keep the Hide caption.
		mPinoutWindow.addComponentListener(new ComponentAdapter() {

			@Override
			public void componentHidden(ComponentEvent e) {
				updateControls();
			}
		});
		
		// Sets size, position and divider from stored values, overriding the provisional divider
		// position set above.
		readWindowGeometryFromPrefs();
		
		// Saves geometry on close. processWindowEvent then also calls doExitCmd, which saves it
		// again and exits.
		addWindowListener(new WindowAdapter() {

			@Override
			public void windowClosing(WindowEvent e) {
				writeWindowGeometryToPrefs();
			}
		});
		
		// Applies the stored command and firmware timeouts to the network singleton before any
		// scan can run.
		readAppPreferencesFromPrefs();
		
		// create timer to perform input data reads on the selected device in AUTO or toggled mode
		mInputDataReadTimer = new Timer(500, new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				performInputDataReadTask();
			}
		});
		// Started last, once the tree and the right pane exist. A javax.swing.Timer fires on the
		// event dispatch thread, so each poll runs there every 500 ms and never overlaps another
		// UI handler.
		mInputDataReadTimer.start();
	}
	
	
	/**
	 * Creates main menu bar.
	 */
	private JMenuBar makeMenuBar()
	{
		// The platform's menu shortcut modifier, so every accelerator below uses the key the
		// platform normally uses for menu shortcuts.
		int platformKey = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		
		JMenu fileMenu = new JMenu();
		fileMenu.setMnemonic('F');
		fileMenu.setText(FILE_MT);
		
		JMenuItem preferencesItem = new JMenuItem();
		preferencesItem.setMnemonic('F');
		preferencesItem.setText(PREFERENCES_MIT);
		preferencesItem.addActionListener(new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				doPreferencesCmd();
			}
		});
		
		mOpenConfigMenuItem.setMnemonic('O');
		mOpenConfigMenuItem.setText(OPEN_LAYER_CONFIG_MIT);
		mOpenConfigMenuItem.setAccelerator(KeyStroke
				.getKeyStroke(KeyEvent.VK_O, platformKey));
		mOpenConfigMenuItem.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doOpenConfigFileCmd();
			}
		});
		
		mSaveConfigMenuItem.setMnemonic('S');
		mSaveConfigMenuItem.setText(SAVE_LAYER_CONFIG_MIT);
		mSaveConfigMenuItem.setAccelerator(KeyStroke
				.getKeyStroke(KeyEvent.VK_S, platformKey));
		mSaveConfigMenuItem.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doSaveConfigFileCmd();
			}
		});
		
		JMenuItem exitItem = new JMenuItem();
		exitItem.setMnemonic('X');
		exitItem.setText(EXIT_MIT);
		exitItem.addActionListener(new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				doExitCmd();
			}
		});
		
		fileMenu.add(mOpenConfigMenuItem);
		fileMenu.add(mSaveConfigMenuItem);
		fileMenu.addSeparator();
		fileMenu.add(preferencesItem);
		fileMenu.addSeparator();
		fileMenu.add(exitItem);

		JMenu editMenu = new JMenu();
		editMenu.setMnemonic('E');
		editMenu.setText(EDIT_MT);
		
		mCopyConfigMenuItem = new JMenuItem();
		mCopyConfigMenuItem.setMnemonic('C');
		mCopyConfigMenuItem.setText(COPY_LAYER_CONFIG_MIT);
		// Copy and paste config use Shift together with the platform key plus C or V, which leaves
		// the plain platform key plus C or V unassigned here.
		mCopyConfigMenuItem.setAccelerator(KeyStroke
				.getKeyStroke(KeyEvent.VK_C, KeyEvent.SHIFT_MASK | platformKey));
		mCopyConfigMenuItem.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doCopyConfigCmd();
			}
		});
		
		mPasteConfigMenuItem = new JMenuItem();
		mPasteConfigMenuItem.setMnemonic('P');
		mPasteConfigMenuItem.setText(PASTE_LAYER_CONFIG_MIT);
		mPasteConfigMenuItem.setAccelerator(KeyStroke
				.getKeyStroke(KeyEvent.VK_V, KeyEvent.SHIFT_MASK | platformKey));
		mPasteConfigMenuItem.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doPasteConfigCmd();
			}
		});
		
		editMenu.add(mCopyConfigMenuItem);
		editMenu.add(mPasteConfigMenuItem);
		// Paste enablement depends on what the system clipboard holds at that moment, so it is
		// recomputed each time the Edit menu opens rather than in updateControls.
		editMenu.addMenuListener(new MenuListener() {
			
			public void menuSelected(MenuEvent e) {
				updateCopyPasteConfigMenuItems();
			}
			
			public void menuDeselected(MenuEvent e) {}
			
			public void menuCanceled(MenuEvent e) {}
		});
		
		JMenu networkMenu = new JMenu();
		networkMenu.setMnemonic('N');
		networkMenu.setText(NETWORK_MT);
		
		JMenuItem addressRangesItem = new JMenuItem();
		addressRangesItem.setMnemonic('G');
		addressRangesItem.setText(ADDRESS_RANGES_MIT);
		addressRangesItem.addActionListener(new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				doAddressRangesCmd();
			}
		});
		
		JMenuItem scanItem = new JMenuItem();
		scanItem.setMnemonic('N');
		scanItem.setText(SCAN_MIT);
		scanItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_N, platformKey));
		scanItem.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doScanCmd();
			}	
		});
		
		mReloadConfigMenuItem.setMnemonic('R');
		mReloadConfigMenuItem.setText(RELOAD_CONFIG_MIT);
		mReloadConfigMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_R, platformKey));
		mReloadConfigMenuItem.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doReloadConfigCmd();
			}
		});
		
		mStoreConfigMenuItem.setMnemonic('S');
		mStoreConfigMenuItem.setText(STORE_CONFIG_MIT);
		mStoreConfigMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, platformKey));
		mStoreConfigMenuItem.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doStoreConfigCmd();
			}
		});
		
		mStoreAllConfigMenuItem.setMnemonic('A');
		mStoreAllConfigMenuItem.setText(STORE_ALL_CONFIG_MIT);
		mStoreAllConfigMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_W, KeyEvent.SHIFT_MASK | platformKey));
		mStoreAllConfigMenuItem.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doStoreAllConfigCmd();
			}
		});
		
		mReadDataMenuItem.setMnemonic('D');
		mReadDataMenuItem.setText(READ_DATA_MIT);
		mReadDataMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_D, platformKey));
		mReadDataMenuItem.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doReadDataCmd();
			}
		});
		
		mResetIomsMenuItem.setMnemonic('E');
		mResetIomsMenuItem.setText(RESET_ALL_IOMS_MIT);
		mResetIomsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_B, platformKey));
		mResetIomsMenuItem.addActionListener(new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				// The menu handler stops the timer around the command, as the tree action does.
				mInputDataReadTimer.stop();
				doResetIomsCmd();
				mInputDataReadTimer.start();
			}
		});
		
		mUpdateFirmwareMenuItem.setMnemonic('F');
		mUpdateFirmwareMenuItem.setText(UPDATE_FW_MIT);
		mUpdateFirmwareMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_F, platformKey));
		mUpdateFirmwareMenuItem.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				mInputDataReadTimer.stop();
				doUpdateFirmwareCmd();
				mInputDataReadTimer.start();
			}
		});
		
		mUnlockIomMenuItem.setMnemonic('U');
		mUnlockIomMenuItem.setText(UNLOCK_IOM_MIT);
		mUnlockIomMenuItem.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doUnlockIomCmd();
			}
		});
		
		networkMenu.add(addressRangesItem);
		networkMenu.add(scanItem);
		networkMenu.addSeparator();
		networkMenu.add(mReloadConfigMenuItem);
		networkMenu.add(mStoreConfigMenuItem);
		networkMenu.add(mStoreAllConfigMenuItem);
		networkMenu.add(mReadDataMenuItem);
		networkMenu.addSeparator();
		networkMenu.add(mUnlockIomMenuItem);
		networkMenu.add(mResetIomsMenuItem);
		networkMenu.add(mUpdateFirmwareMenuItem);

		JMenu viewMenu = new JMenu();
		viewMenu.setMnemonic('V');
		viewMenu.setText(VIEW_MT);
		
		mShowReportMenuItem.setMnemonic('H');
		mShowReportMenuItem.setText(SHOW_REPORT_MIT);
		mShowReportMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_H, platformKey));
		mShowReportMenuItem.addActionListener(new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				doHardwareReportCmd();
			}
		});
		
		mPinoutsMenuItem.setMnemonic('I');
		mPinoutsMenuItem.setText(SHOW_PINOUTS_MIT);
		mPinoutsMenuItem.setAccelerator(KeyStroke.getKeyStroke(KeyEvent.VK_I, platformKey));
		mPinoutsMenuItem.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doShowPinoutCmd();
			}
		});
		
		viewMenu.add(mShowReportMenuItem);
		viewMenu.add(mPinoutsMenuItem);
		
		JMenu helpMenu = new JMenu();
		helpMenu.setMnemonic('H');
		helpMenu.setText(HELP_MT);
		
		JMenuItem aboutItem = new JMenuItem();
		aboutItem.setMnemonic('A');
		aboutItem.setText(ABOUT_MIT);
		aboutItem.addActionListener(new AbstractAction() {

			public void actionPerformed(ActionEvent e) {
				doAboutCmd();
			}
		});
		
		mViewUserManualMenuItem.setMnemonic('M');
		mViewUserManualMenuItem.setText(VIEW_LAYER_USER_MANUAL_MIT);
		// Starts as the layer variant; updateControls sets its caption and enablement for each
		// selection.
		mViewUserManualMenuItem.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doViewUserManualCmd();
			}
		});
		
		mViewUserManualDirMenuItem.setMnemonic('D');
		mViewUserManualDirMenuItem.setText(VIEW_USER_MANUAL_DIR_MIT);
		mViewUserManualDirMenuItem.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doViewUserManualDirectoryCmd();
			}
		});
		
		mVisitDocsPageMenuItem.setMnemonic('P');
		mVisitDocsPageMenuItem.setText(VISIT_DOCS_PAGE_MIT);
		mVisitDocsPageMenuItem.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doVisitDocsWebPageCmd();
			}
		});
		
		helpMenu.add(aboutItem);
		
		// add manual and doc page menu items if this is Windows
		if (WindowsUtils.isRunningOnWindows())
		{	
			helpMenu.addSeparator();
			helpMenu.add(mViewUserManualMenuItem);
			helpMenu.add(mViewUserManualDirMenuItem);
			helpMenu.addSeparator();
			helpMenu.add(mVisitDocsPageMenuItem);
		}
		
		JMenuBar menuBar = new JMenuBar();
		menuBar.add(fileMenu);
		menuBar.add(editMenu);
		menuBar.add(networkMenu);
		menuBar.add(viewMenu);
		menuBar.add(helpMenu);
		
		return menuBar;
	}
	
	/**
	 * Creates main toolbar.
	 */
	private JToolBar makeToolBar()
	{
		// The scan button has no field because nothing ever disables it or changes it after
		// construction.
		JButton scanButton = new JButton();
		scanButton.setIcon(sScanButImage);
		scanButton.setToolTipText(SCAN_MIT);
		scanButton.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doScanCmd();
			}
		});
		
		mSaveReportButton.setIcon(sShowReportButImage);
		mSaveReportButton.setToolTipText(SHOW_REPORT_TTT);
		mSaveReportButton.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doHardwareReportCmd();
			}
		});
		
		mReloadConfigButton.setIcon(sReloadConfigButImage);
		mReloadConfigButton.setToolTipText(RELOAD_CONFIG_TTT);
		mReloadConfigButton.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doReloadConfigCmd();
			}
		});
		
		mStoreConfigButton.setIcon(sStoreConfigButImage);
		mStoreConfigButton.setToolTipText(STORE_CONFIG_TTT);
		mStoreConfigButton.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doStoreConfigCmd();
			}
		});
		
		mStoreAllConfigButton.setIcon(sStoreAllConfigButImage);
		mStoreAllConfigButton.setToolTipText(STORE_ALL_CONFIG_TTT);
		mStoreAllConfigButton.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doStoreAllConfigCmd();
			}
		});
		
		// Shares doReadDataCmd with the menu item. As a JToggleButton it flips its own pressed
		// state on every click, and doReadDataCmd and updateControls then overwrite that state to
		// match the read scheme and the toggle map.
		mReadDataButton.setIcon(sReadDataButImage);
		mReadDataButton.setToolTipText(READ_DATA_MIT);
		mReadDataButton.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doReadDataCmd();
			}
		});
		
		mViewUserManualButton.setIcon(sUserManualButImage);
		mViewUserManualButton.setToolTipText(VIEW_LAYER_USER_MANUAL_MIT);
		mViewUserManualButton.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doViewUserManualCmd();
			}
		});
		
		mVisitDocsPageButton.setIcon(sDocWebPageButImage);
		mVisitDocsPageButton.setToolTipText(VISIT_DOCS_PAGE_MIT);
		mVisitDocsPageButton.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doVisitDocsWebPageCmd();
			}
		});
		
		// Each click toggles the window; updateControls then sets the button's pressed state from
		// whether the window is showing.
		mPinoutButton.setIcon(sPinoutButImage);
		mPinoutButton.setToolTipText(SHOW_PINOUTS_MIT);
		mPinoutButton.addActionListener(new AbstractAction() {
			
			public void actionPerformed(ActionEvent e) {
				doShowPinoutCmd();
			}
		});
		
		JToolBar toolBar = new JToolBar();
		// Not floatable, so the toolbar stays fixed in the NORTH slot.
		toolBar.setFloatable(false);
		toolBar.add(scanButton);
		toolBar.add(mSaveReportButton);
		toolBar.addSeparator();
		toolBar.add(mReloadConfigButton);
		toolBar.add(mStoreConfigButton);
		toolBar.add(mStoreAllConfigButton);
		toolBar.add(mReadDataButton);		
		
		// add manual view and doc page buttons if this is Windows
		if (WindowsUtils.isRunningOnWindows())
		{	
			toolBar.addSeparator();
			toolBar.add(mViewUserManualButton);
			toolBar.add(mVisitDocsPageButton);
		}
		
		toolBar.addSeparator();
		toolBar.add(mPinoutButton);
		
		return toolBar;
	}
	

	/**
	 * Schedules the tasks to run at application startup.
	 */
	public void doStartupTasks()
	{
		// initiate scan after event processing is started
		SwingUtilities.invokeLater(new Runnable() {
			
			public void run() {
				doScanCmd();
			}
		});
	}
	
	/**
	 * Processes "Exit" menu command.
	 */
	void doExitCmd()
	{
		// Polling stops first so that no timer tick touches devices while they are being disposed.
		// Geometry is saved before the process ends, and both the host model and the network
		// singleton are disposed before System.exit.
		mInputDataReadTimer.stop();
		writeWindowGeometryToPrefs();
		mHostPC.dispose();
		PdxNetwork.getInstance().dispose();
		System.exit(0);
	}

	/**
	 * Processes "About" menu command.
	 */
	void doAboutCmd() {
		AboutBox dlg = new AboutBox(this);
		dlg.setVisible(true);
	}
		
	@Override
	protected void processWindowEvent(WindowEvent e) {
		// The super call dispatches to registered WindowListeners first, so the windowClosing
		// geometry save runs before doExitCmd.
		super.processWindowEvent(e);
		if (e.getID() == WindowEvent.WINDOW_CLOSING) {
			doExitCmd();
		}
	}

	/**
	 * Implementation of <code>TreeSelectionListener</code> interface.
	 */
	public void valueChanged(TreeSelectionEvent e) {
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		
		if (selItem != null) {
			// read config when device is first selected
			if (!selItem.wasConfigRead()) {
				// Config is read lazily, once per device, on its first selection. A failed read is
				// reported, and the settings panel is still shown.
				try {
					selItem.readConfig();
				}
				catch (DqCmdException ex) {
					ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
				}
			}
			
			// preserve the splitter position
			int sp = mMainSplitter.getDividerLocation();
			// Adding at RIGHT replaces the split pane's current right component. The divider
			// position is captured before the swap and applied again afterwards.
			SettingsPanel configPanel = selItem.getSettingsPanel();
			mMainSplitter.add(configPanel, JSplitPane.RIGHT);
			mMainSplitter.setDividerLocation(sp);
			
			if (mPinoutWindow.isShowing()) {
				updatePinouts();
			}
		}
		else {
			int sp = mMainSplitter.getDividerLocation();
			// With no selection the right side becomes an empty panel, so no stale settings panel
			// stays visible.
			mMainSplitter.add(new JPanel(), JSplitPane.RIGHT);
			mMainSplitter.setDividerLocation(sp);
		}
		
		// Runs for both branches, so the controls always match the new selection.
		updateControls();
	}
	
	/**
	 * Keeps an open wiring diagram in step with the selection. A layer sends its model name, pin
	 * names, slot number and its IOM's enclosure type; any other selection clears the diagram.
	 */
	private void updatePinouts() {
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		if (selItem instanceof DeviceLayer) {
			DeviceLayer layer = (DeviceLayer)selItem;
			IomEnclosureType enc = layer.getIOModule().getModelInfo().getEnclosureType();
			mPinoutWindow.setDeviceModel(layer.getModelName(), layer.getPinNames(), layer.getSlotNumber(), enc);
		}
		else {
			mPinoutWindow.clearDevice();
		}
	}
	
	/**
	 * @return <code>true</code> if the selected device/layer is readable for input data, <code>false</code> if not
	 */
	private boolean selectedDeviceCanReadInputData()
	{
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		if (selItem == null) return false;
		
		// True only for an InputDevice that reports it can read, that is not a disabled layer, and
		// whose IOM, if it has one, is not RESTRICTED. These are the same tests updateControls
		// applies to the read controls, used here by the poll timer.
		if (selItem instanceof InputDevice && ((InputDevice)selItem).canReadInputData())
		{
			if (selItem instanceof DeviceLayer && ((DeviceLayer)selItem).getEnabled() == false) return false;
			
			IOModule iom = selItem.getIOModule();
			if (iom != null && iom.getAccessMode() == IomAccessMode.RESTRICTED) return false;
		}
		else
		{
			return false;
		}
		
		return true;
	}
	
	/**
	 * Updates controls for current context.
	 */
	private void updateControls() {
		// Every enablement below is derived from the selected device, its IOM and the IOM's access
		// mode. iom and accessMode are null when nothing is selected or the device has no IOM, and
		// a null mode never equals RESTRICTED or FULL in the tests below.
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		IOModule iom = (selItem == null) ? null : selItem.getIOModule();
		IomAccessMode accessMode = (iom == null) ? null : iom.getAccessMode();
		
		// A layer whose enabled flag is false blocks reload, store and input reads for that layer.
		boolean selControlsDisabled = selItem instanceof DeviceLayer
				&& ((DeviceLayer)selItem).getEnabled() == false;

		// "Show Report" menu item
		mShowReportMenuItem.setEnabled(mHostPC.hasIOModules());
		mSaveReportButton.setEnabled(mHostPC.hasIOModules());
		mShowReportTreeAction.setEnabled(mHostPC.hasIOModules());
		
		// "Reload Config" menu item
		boolean canReloadConfig = !selControlsDisabled &&
				selItem != null
				&& !(selItem instanceof HostPC);
		// Reload is allowed on any selected device except the host PC node, unless it is a
		// disabled layer.
		mReloadConfigMenuItem.setEnabled(canReloadConfig);
		mReloadConfigButton.setEnabled(canReloadConfig);
		mReloadConfigTreeAction.setEnabled(canReloadConfig);
		
		// "Store Config" menu item
		boolean canStoreConfig = !selControlsDisabled &&
				selItem != null
				&& selItem.isModified()
				&& accessMode != IomAccessMode.RESTRICTED;
		// Store needs unsaved modifications on the selected device and an IOM access mode other
		// than RESTRICTED.
		mStoreConfigMenuItem.setEnabled(canStoreConfig);
		mStoreConfigButton.setEnabled(canStoreConfig);
		mStoreConfigTreeAction.setEnabled(canStoreConfig);

		// "Store all devices" state
		boolean canStoreAllConfigs = mHostPC.hasWritableDevices();
		// Store-all depends on the whole host, not on the selection.
		mStoreAllConfigMenuItem.setEnabled(canStoreAllConfigs);
		mStoreAllConfigButton.setEnabled(canStoreAllConfigs);
		mStoreAllConfigTreeAction.setEnabled(canStoreAllConfigs);
		
		// "Read Data" menu item/toolbar button
		if (selItem instanceof InputDevice && ((InputDevice)selItem).getInputReadScheme() == InputReadScheme.TOGGLE) {
			// A TOGGLE device takes its caption from the toggle map: no entry or false gives
			// Start, true gives Stop. It also gets the toggle icon. Every other scheme uses the
			// plain Read caption and icon.
			String text = selItem.getUniqueIdentifier();
			String newCaption = READ_DATA_START_MIT;
			if (mLayerInputToggleMap.containsKey(text) && mLayerInputToggleMap.get(text)) {
				newCaption = READ_DATA_STOP_MIT;
			}
			mReadDataMenuItem.setText(newCaption);
			mReadDataButton.setToolTipText(newCaption);
			mReadDataButton.setIcon(sReadDataToggleButImage);
			mReadDataTreeAction.putValue(Action.NAME, newCaption);
		}
		else {
			mReadDataMenuItem.setText(READ_DATA_MIT);
			mReadDataButton.setToolTipText(READ_DATA_MIT);
			mReadDataButton.setIcon(sReadDataButImage);
			mReadDataTreeAction.putValue(Action.NAME, READ_DATA_MIT);
		}
		
		boolean canReadInputData = !selControlsDisabled && selItem instanceof InputDevice
				&& ((InputDevice)selItem).canReadInputData()
				&& accessMode != IomAccessMode.RESTRICTED;

		// AUTO devices are read by the timer, so their manual read controls are disabled while the
		// button still shows the device's toggle state. For example, a TOGGLE layer whose map
		// entry is true gets enabled controls and a pressed button.
		if (canReadInputData) {
			InputReadScheme irMode = ((InputDevice)selItem).getInputReadScheme();
			
			boolean isInputReadToggled = false;
			String id = selItem.getUniqueIdentifier();
			if (mLayerInputToggleMap.containsKey(id)) {
				isInputReadToggled = mLayerInputToggleMap.get(id); 
			}
			
			mReadDataMenuItem.setEnabled(irMode != InputReadScheme.AUTO);
			mReadDataButton.setEnabled(irMode != InputReadScheme.AUTO);
			mReadDataButton.setSelected(isInputReadToggled);
			mReadDataTreeAction.setEnabled(irMode != InputReadScheme.AUTO);
		}
		else {
			mReadDataMenuItem.setEnabled(false);
			mReadDataButton.setEnabled(false);
			mReadDataButton.setSelected(false);
			mReadDataTreeAction.setEnabled(false);
		}
		
		// "View Wiring Diagram" menu item/toolbar button
		boolean canShowPinouts = selItem instanceof DeviceLayer;
		// The pinout controls stay enabled while the window is showing, even after the selection
		// stops being a layer, so the window can still be hidden.
		mPinoutButton.setEnabled(canShowPinouts || mPinoutWindow.isShowing());
		mPinoutsMenuItem.setEnabled(canShowPinouts || mPinoutWindow.isShowing());
		
		if (mPinoutWindow.isShowing()) {
			mPinoutButton.setSelected(true);
			mPinoutButton.setToolTipText(HIDE_PINOUTS_MIT);
			mPinoutsMenuItem.setText(HIDE_PINOUTS_MIT);
		}
		else {
			mPinoutButton.setSelected(false);
			mPinoutButton.setToolTipText(SHOW_PINOUTS_MIT);
			mPinoutsMenuItem.setText(SHOW_PINOUTS_MIT);
		}

		// determine if selected device is part of a running bus
		boolean devOnRunningBus = selItem instanceof IOModule
				&& ((IOModule)selItem).hasRunningBusDevices();
		// The |= keeps the IOM result: the flag is set if a selected IOM has running bus devices
		// or if the selected device is itself on a running bus.
		devOnRunningBus |= selItem instanceof RunnableBusDevice
				&& ((RunnableBusDevice)selItem).isBusRunning();
		
		// Loading a config needs an IOM with FULL access and nothing running on its bus, while
		// saving only needs an IOM to be present.
		boolean openConfigEnabled = iom != null
				&& accessMode == IomAccessMode.FULL
				&& !devOnRunningBus;
		mOpenConfigMenuItem.setEnabled(openConfigEnabled);
		mSaveConfigMenuItem.setEnabled(iom != null);
		
		// fix IOM/layer menu item text
		if (selItem instanceof IOModule) {
			mOpenConfigMenuItem.setText(OPEN_IOM_CONFIG_MIT);
			mSaveConfigMenuItem.setText(SAVE_IOM_CONFIG_MIT);
		}
		else {
			mOpenConfigMenuItem.setText(OPEN_LAYER_CONFIG_MIT);
			mSaveConfigMenuItem.setText(SAVE_LAYER_CONFIG_MIT);
		}
		
		// IOM-specific actions
		mOpenIomConfigAction.setEnabled(openConfigEnabled);
		// Both popup open actions follow the same rule as the File menu item.
		mOpenLayerConfigAction.setEnabled(openConfigEnabled);
	
		// Firmware update needs updatable firmware, FULL access and an IOM that is not
		// Linux-based. On the host node one qualifying IOM is enough; for a layer, its parent IOM
		// is checked.
		boolean updateFirmwareEnabled = false;
		
		if (selItem != null) {
			boolean isFirmwareUpdatable = false;
			IOModule targIOM = null;
			
			if (selItem instanceof HostPC) {
				for (IOModule m : ((HostPC)selItem).getIOModules()) {
					isFirmwareUpdatable = m.hasUpdatableFirmware() && m.getAccessMode() == IomAccessMode.FULL && !m.isLinuxBased();
					if (isFirmwareUpdatable) break;
				}
			}
			else {
				if (selItem instanceof IOModule) {
					targIOM = (IOModule)selItem;
				}
				else if (selItem instanceof DeviceLayer) {
					targIOM = ((DeviceLayer)selItem).getParentIoModule();
				}
				
				isFirmwareUpdatable = (targIOM != null) && targIOM.hasUpdatableFirmware() && targIOM.getAccessMode() == IomAccessMode.FULL && !targIOM.isLinuxBased();
			}
			updateFirmwareEnabled = isFirmwareUpdatable;
		}
		
		mUpdateFirmwareMenuItem.setEnabled(updateFirmwareEnabled);
		mUpdateFirmwareTreeAction.setEnabled(updateFirmwareEnabled);

		// "Unlock IOM" menu item state
		mUnlockIomMenuItem.setEnabled(iom == null ? false : iom.isLocked());
		mUnlockIomTreeAction.setEnabled(iom == null ? false : iom.isLocked());
		
		// Reset IOM(s) menu item state
		if (iom == null) {
			// With no IOM involved, which covers the host node and an empty selection, the command
			// shows the Reset All caption. With nothing selected it stays disabled.
			mResetIomsMenuItem.setText(RESET_ALL_IOMS_MIT);
			mResetIomsTreeAction.putValue(Action.NAME, RESET_ALL_IOMS_MIT);
			
			// enable if at least one non-Linux IOM is full access and supports reset
			boolean resetAllowed = false;
			if (selItem instanceof HostPC && mHostPC.hasIOModules()) {
				for (IOModule m : mHostPC.getIOModules()) {
					if (m.getAccessMode() == IomAccessMode.FULL && !m.isLinuxBased()) {
						resetAllowed = true;
						break;
					}
				}
			}
			
			mResetIomsMenuItem.setEnabled(resetAllowed);
			mResetIomsTreeAction.setEnabled(resetAllowed);
		}
		else {
			// For an IOM or a layer the single-IOM caption is used, and that module itself must be
			// FULL access and not Linux-based.
			mResetIomsMenuItem.setText(RESET_IOM_MIT);
			mResetIomsTreeAction.putValue(Action.NAME, RESET_IOM_MIT);

			boolean resetAllowed = (iom.getAccessMode() == IomAccessMode.FULL) && !iom.isLinuxBased();
			mResetIomsMenuItem.setEnabled(resetAllowed);
			mResetIomsTreeAction.setEnabled(resetAllowed);
		}
		
		// The manual lookups are repeated on every call, so enablement follows the current result
		// from DocFileLocator.
		if (WindowsUtils.isRunningOnWindows())
		{
			// determine if there is a manual to view for selected device
			String manualFilePath = null;
			if (selItem != null) {
				if (selItem instanceof IOModule) {
					manualFilePath = DocFileLocator.getManualPathForIom(((IOModule) selItem).getModelInfo());
				}
				else if (selItem instanceof DeviceLayer) {
					manualFilePath = DocFileLocator.getManualPathForLayer(((DeviceLayer) selItem).getModel());
				}
			}
			
			// "view user manual" UI element
			mViewUserManualMenuItem.setEnabled(manualFilePath != null);
			mViewUserManualButton.setEnabled(manualFilePath != null);
			mViewUserManualTreeAction.setEnabled(manualFilePath != null);
			
			// adjust context menu item text
			mViewUserManualMenuItem.setText((selItem instanceof IOModule) ? VIEW_IOM_USER_MANUAL_MIT : VIEW_LAYER_USER_MANUAL_MIT);
			mViewUserManualButton.setToolTipText((selItem instanceof IOModule) ? VIEW_IOM_USER_MANUAL_MIT : VIEW_LAYER_USER_MANUAL_MIT);
			mViewUserManualTreeAction.putValue(Action.NAME, (selItem instanceof IOModule) ? VIEW_IOM_USER_MANUAL_MIT : VIEW_LAYER_USER_MANUAL_MIT);
			
			// determine if user manual directory exists, update context menu item
			String manualDirPath = DocFileLocator.getManualDirectory();
			mViewUserManualDirMenuItem.setEnabled(manualDirPath != null);
		}
	}
	
	/**
	 * Updates "Copy Config" and "Paste Config" menu items depending on
	 * context.
	 */
	private void updateCopyPasteConfigMenuItems()
	{
		// Copy is enabled for any IOM or layer. Paste is enabled only when the clipboard parses
		// into a config that fits the selection: multi-layer YAML for an IOM, or a layer document
		// of the same model for a layer.
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		
		// fix text for IOM/layer menu items
		if (selItem instanceof IOModule) {
			mCopyConfigMenuItem.setText(COPY_IOM_CONFIG_MIT);
			mPasteConfigMenuItem.setText(PASTE_IOM_CONFIG_MIT);
		}
		else {
			mCopyConfigMenuItem.setText(COPY_LAYER_CONFIG_MIT);
			mPasteConfigMenuItem.setText(PASTE_LAYER_CONFIG_MIT);
		}
		
		// "Copy Config" menu item
		mCopyConfigMenuItem.setEnabled(selItem instanceof IOModule || selItem instanceof DeviceLayer);

		// "Paste Config" menu item
		boolean canPaste = false;
		if (selItem instanceof IOModule) {
			canPaste = getMultiLayerConfigFromClipboard() != null;
		}
		else if (selItem instanceof DeviceLayer) {
			canPaste = getLayerConfigFromClipboard(((DeviceLayer)selItem).getModel()) != null;
		}
		
		mPasteConfigMenuItem.setEnabled(canPaste);
	}
	
	/**
	 * The host node popup has no clipboard-dependent entries, so nothing is refreshed before it
	 * opens.
	 */
	public void preHostPcPopup() {}
	
	/**
	 * Called by the tree before it shows an IOM popup, so the paste action reflects the clipboard
	 * at that moment.
	 */
	public void preIomPopup() {
		// update "paste all" menu item
		boolean canPaste = false;
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		if (selItem instanceof IOModule) {
			canPaste = getMultiLayerConfigFromClipboard() != null;
		}
		mPasteIomConfigAction.setEnabled(canPaste);
	}
	
	/**
	 * The layer counterpart of preIomPopup; paste is enabled only for a layer document whose model
	 * matches the selected layer.
	 */
	public void preDeviceLayerPopup()
	{
		boolean canPaste = false;
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		if (selItem instanceof DeviceLayer) {
			canPaste = getLayerConfigFromClipboard(((DeviceLayer)selItem).getModel()) != null;
		}
		mPasteLayerConfigAction.setEnabled(canPaste);
	}
	
	/* (non-Javadoc)
	 * @see javax.swing.event.ChangeListener#stateChanged(javax.swing.event.ChangeEvent)
	 */
	public void stateChanged(ChangeEvent e) {
		// HostPC is tested before the general HardwareDevice case. A host event rebuilds the tree,
		// while any other device event only repaints it and refreshes the controls and the open
		// diagram.
		if (e.getSource() instanceof HostPC) {
			mDevTree.repopulate();
		}
		else if (e.getSource() instanceof HardwareDevice) {
			mDevTree.repaint();
			updateControls();
			if (mPinoutWindow.isShowing()) {
				updatePinouts();
			}
		}
	}
	
	/**
	 * Processes "Scan" command.
	 */
	void doScanCmd() {
		// Polling stops during the scan. The finally block restores the cursor and restarts the
		// timer even if the scan throws.
		mInputDataReadTimer.stop();
		
		setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
		try {
			mHostPC.scan(
					PdxNetwork.getInstance().getAddressRanges());
		}
		finally {
			setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
			mInputDataReadTimer.start();
		}
	}
	
	
	/**
	 * Processes "Save Config File..." menu command.
	 */
	private void doSaveConfigFileCmd() {
		// Dispatches by selection: an IOM saves a multi-layer file, a layer saves a single-layer
		// file, and anything else does nothing.
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		
		if (selItem instanceof IOModule) {
			saveMultiLayerConfigFile((IOModule)selItem);
		}
		else if (selItem instanceof DeviceLayer) {
			saveLayerConfigFile((DeviceLayer)selItem);
		}
	}
	
	/**
	 * Asks for a YAML target, starting in the last config folder and proposing the layer's model
	 * name followed by " Config.yaml". Cancelling returns before anything is stored. The chosen
	 * folder is saved before writing, so it is remembered even if the write fails.
	 */
	private void saveLayerConfigFile(DeviceLayer layer) {
		Preferences p = Preferences.userNodeForPackage(this.getClass());
		String initialDir = p.get(MF_CFGFILE_DIR_KEY, null);
		File f = DialogUtils.promptForSaveFile(this, "Save Layer Configuration File", new ExtensionBasedFileFilter("YAML", "Layer Configuration Files"), initialDir, layer.getModelName() + " Config.yaml");
		if (f == null) return;
		p.put(MF_CFGFILE_DIR_KEY, f.getParent());
		
		try {
			StorableConfig cfg = layer.makeStorableConfig();
			cfg.writeToYamlFile(f);
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, GuiUtils.wrapText("Error writing file: " + e.getMessage()), ErrorReporter.getErrorDialogTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Writes one YAML file holding the IOM's own config followed by one document per layer, in
	 * getDeviceLayers order. Layers never read from the device are read first, so saving can send
	 * device commands and can fail with a DqCmdException.
	 */
	private void saveMultiLayerConfigFile(IOModule iom) {
		Preferences p = Preferences.userNodeForPackage(this.getClass());
		String initialDir = p.get(MF_CFGFILE_DIR_KEY, null);
		File f = DialogUtils.promptForSaveFile(this, "Save Multi-Layer Configuration File", new ExtensionBasedFileFilter("YAML", "Multi-Layer Configuration Files"), initialDir, iom.getName() + " Config.yaml");
		if (f == null) return;
		p.put(MF_CFGFILE_DIR_KEY, f.getParent());
		
		try {
			List<StorableConfig> cfgList = new ArrayList<StorableConfig>();
			cfgList.add(iom.getStorableConfig());
			for (DeviceLayer layer : iom.getDeviceLayers()) {
				if (!layer.wasConfigRead()) {
					layer.readConfig();
				}
				cfgList.add(layer.makeStorableConfig());
			}
			StorableConfig.writeAllToYamlFile(cfgList, f);			
		} catch (IOException e) {
			JOptionPane.showMessageDialog(this, GuiUtils.wrapText("Error writing file: " + e.getMessage()), ErrorReporter.getErrorDialogTitle(), JOptionPane.ERROR_MESSAGE);
		} catch (DqCmdException ex) {
			ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
		}
	}
	
	/**
	 * Processes "Open Config File..." menu command.
	 */
	private void doOpenConfigFileCmd() {
		// refreshSettingsPanel runs after the load attempt whether it succeeded, failed or was
		// cancelled, so the right pane always shows the device's current values.
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		if (selItem instanceof IOModule) {
			loadMultiLayerConfigFile((IOModule)selItem);
			refreshSettingsPanel();
		}
		else if (selItem instanceof DeviceLayer) {
			loadLayerConfigFile((DeviceLayer)selItem);
			refreshSettingsPanel();
		}
	}
	
	/**
	 * Any exception from parsing or applying the file, not only an I/O error, is shown in one
	 * error dialog with its message.
	 */
	private void loadLayerConfigFile(DeviceLayer layer) {
		Preferences p = Preferences.userNodeForPackage(this.getClass());
		String initialDir = p.get(MF_CFGFILE_DIR_KEY, null);
		// prompt for file to load
		File f = DialogUtils.promptForLoadFile(this, "Open Layer Configuration File", null, new ExtensionBasedFileFilter("YAML", "Layer Configuration Files"), initialDir, null);
		if (f == null) return;
		p.put(MF_CFGFILE_DIR_KEY, f.getParent());
		
		try {
			StorableConfig cfg = StorableConfig.newFromYamlFile(f);
			layer.loadStorableConfig(cfg);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, GuiUtils.wrapText("Error loading configuration: " + e.getMessage()), ErrorReporter.getErrorDialogTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	private void loadMultiLayerConfigFile(IOModule iom) {
		Preferences p = Preferences.userNodeForPackage(this.getClass());
		String initialDir = p.get(MF_CFGFILE_DIR_KEY, null);
		// prompt for file to load
		File f = DialogUtils.promptForLoadFile(this, "Open Multi-Layer Configuration File", null, new ExtensionBasedFileFilter("YAML", "Multi-Layer Configuration Files"), initialDir, null);
		if (f == null) return;
		p.put(MF_CFGFILE_DIR_KEY, f.getParent());
		
		// Placeholder so the variable is definitely assigned; it is used only after a successful
		// read.
		List<StorableConfig> cfgList = Collections.emptyList();
		
		// read configs from file
		try {
			// If reading fails, the error is shown and nothing is applied.
			cfgList = StorableConfig.newFromMultiYamlFile(f);
		} catch (Exception e) {
			JOptionPane.showMessageDialog(this, GuiUtils.wrapText("Error loading configuration: " + e.getMessage()), ErrorReporter.getErrorDialogTitle(), JOptionPane.ERROR_MESSAGE);
			return;
		}
		
		
		// Apply errors are split three ways: device command failures go through ErrorReporter, a
		// NullPointerException is shown as an incomplete or corrupt layer config, and anything
		// else is shown with its own message.
		try {
			// try to apply loaded layer config
			applyMultiLayerConfigToIom(cfgList, iom);
		} catch (DqCmdException ex) {
			ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
		} catch (NullPointerException ex) {
			JOptionPane.showMessageDialog(this, GuiUtils.wrapText("Error loading configuration: Incomplete/corrupt layer config"), ErrorReporter.getErrorDialogTitle(), JOptionPane.ERROR_MESSAGE);
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, GuiUtils.wrapText("Error loading configuration: " + ex.getMessage()), ErrorReporter.getErrorDialogTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	/**
	 * Mutates cfgList: IOM documents are dropped and each applied layer document is removed. The
	 * list counts as compatible when it holds as many layer documents as the IOM has layers and
	 * their LayerModel values match the layers in the same order.
	 */
	private void applyMultiLayerConfigToIom(List<StorableConfig> cfgList, IOModule iom) throws DqCmdException {
		// delete any IOM configs from list
		for (int i = cfgList.size() - 1; i >= 0; --i) {
			// Iterates from the end so that removing an element does not shift any index still to
			// be visited.
			if (cfgList.get(i).getDocType().equals("PDNA-Explorer-IOM-Configuration")) {
				cfgList.remove(i);
			}
		}
		
		// compare number and types of layers read to cfg file
		DeviceLayer[] layers = iom.getDeviceLayers();
		// For example, layers [A, B] with documents [A, C] fail at index 1, and documents [B, A]
		// fail at index 0 even though the same models are present.
		boolean isConfigCompatible = layers.length == cfgList.size();
		if (isConfigCompatible) {
			for (int i = 0; i < layers.length && isConfigCompatible; ++i) {
				if (!layers[i].getModelName().equals(cfgList.get(i).getString("LayerModel"))) {
					isConfigCompatible = false;
				}
			}
		}
		
		// if config file is incompatible, prompt user to determine if it should be applied anyway
		if (!isConfigCompatible) {
			String[] buttons = { "Apply", "Cancel" };
			// Only shown on a mismatch; a matching list is applied without asking.
			int choice = JOptionPane.showOptionDialog(this, 
					GuiUtils.wrapText("The selected file is from an IOM with a different set of layers. Would you like to apply as many layer configurations as possible based on matching layer types?", 80), 
					"Confirm Configuration Loading", 
					JOptionPane.YES_NO_OPTION, 
					JOptionPane.QUESTION_MESSAGE, 
					null, 
					buttons, 
					null);
			// Index 0 is "Apply" in the buttons array. Any other result, including closing the
			// dialog, returns without applying.
			if (choice != 0) { return; }
		}

		// apply configs in cfgList to layers
		for (int i = 0; i < layers.length && !cfgList.isEmpty(); ++i) {
			if (!layers[i].wasConfigRead()) {
				layers[i].readConfig();	// read layer config before applying the stored one
			}
			// Each layer takes the first remaining document with its model, and that document is
			// then removed, so repeated models pair up in order. For layers [A, A, B] with
			// documents [A, B], layer 0 gets A, layer 1 finds none and keeps its settings, and
			// layer 2 gets B. The outer loop ends early once every document is used.
			for (int j = 0; j < cfgList.size(); ++j) {
				String layerModelName = layers[i].getModelName();
				if (cfgList.get(j).getString("LayerModel").equals(layerModelName)) {
					layers[i].loadStorableConfig(cfgList.get(j));
					cfgList.remove(j);
					break;
				}
			}
		}
	}
	
	/**
	 * Processes "Copy Config" menu command.
	 */
	private void doCopyConfigCmd() {
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		
		if (selItem instanceof IOModule) {
			copyMultiLayerConfig((IOModule)selItem);
		}
		else if (selItem instanceof DeviceLayer) {
			copyLayerConfig((DeviceLayer)selItem);
		}
	}
	
	/**
	 * Copies the layer's current in-memory settings as one YAML document. Unlike the multi-layer
	 * copy, it does not read the layer from the device first.
	 */
	private void copyLayerConfig(DeviceLayer layer) {
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		String yamlStr = layer.makeStorableConfig().toYamlStr();
		clip.setContents(new StringSelection(yamlStr), null);
	}
	
	/**
	 * Produces the same document set as saveMultiLayerConfigFile, IOM config first, but as a
	 * string on the system clipboard. A failed layer read stops the copy and leaves the clipboard
	 * unchanged.
	 */
	private void copyMultiLayerConfig(IOModule iom) {
		try {
			List<StorableConfig> cfgList = new ArrayList<StorableConfig>();
			cfgList.add(iom.getStorableConfig());
			for (DeviceLayer layer : iom.getDeviceLayers()) {
				if (!layer.wasConfigRead()) {
					layer.readConfig();
				}
				cfgList.add(layer.makeStorableConfig());
			}
			Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
			String yamlStr = StorableConfig.writeAllToYamlStr(cfgList);
			clip.setContents(new StringSelection(yamlStr), null);
		} catch (DqCmdException ex) {
			ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
		}
	}
	
	/**
	 * Processes "Paste Config" menu command.
	 */
	private void doPasteConfigCmd() {
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		
		if (selItem instanceof IOModule) {
			pasteMultiLayerConfig((IOModule)selItem);
			refreshSettingsPanel();
		}
		else if (selItem instanceof DeviceLayer) {
			pasteLayerConfig((DeviceLayer)selItem);
			refreshSettingsPanel();
		}
	}
	
	/**
	 * The clipboard is parsed again here rather than relying on the check made when the menu
	 * opened. Nothing happens if it no longer holds a layer document of this model.
	 */
	private void pasteLayerConfig(DeviceLayer layer) {
		StorableConfig cfg = getLayerConfigFromClipboard(layer.getModel());
		if (cfg != null) {
			try {
				layer.loadStorableConfig(cfg);
			} catch (Exception ex) {
				JOptionPane.showMessageDialog(this, "Error: Incomplete/corrupt " + layer.getModel() + " configuration", ErrorReporter.getErrorDialogTitle(), JOptionPane.ERROR_MESSAGE);
			}
		}
	}
	
	/**
	 * A multi-layer paste goes through the same compatibility check and confirmation prompt as
	 * loading a file.
	 */
	private void pasteMultiLayerConfig(IOModule iom) {
		List<StorableConfig> cfgList = getMultiLayerConfigFromClipboard();
		if (cfgList == null) return;
		
		try {
			applyMultiLayerConfigToIom(cfgList, iom);
		} catch (DqCmdException ex) {
			ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
		} catch (Exception ex) {
			JOptionPane.showMessageDialog(this, "Error: Incomplete/corrupt configuration", ErrorReporter.getErrorDialogTitle(), JOptionPane.ERROR_MESSAGE);
		}
	}
	
	// attempts to get a valid layer configuration from the clipboard
	private StorableConfig getLayerConfigFromClipboard(LayerModel model) {
		// Returns null instead of throwing in every failure case: no text on the clipboard,
		// unparsable YAML, a different document type, or a LayerModel other than model.toString().
		// Callers can therefore use it directly as an enablement test.
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		if (!clip.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
			return null;
		}
		
		try {
			StorableConfig cfg = StorableConfig.newFromYamlStr((String)clip.getData(DataFlavor.stringFlavor));
			if (!cfg.getDocType().equals("PDNA-Explorer-Layer-Configuration") || !cfg.getString("LayerModel").equals(model.toString())) return null;
			return cfg;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Accepts a non-empty list whose documents are all IOM or layer configuration types; a single
	 * other document rejects the whole list. Layer models are not compared here, because
	 * applyMultiLayerConfigToIom does that when the list is applied.
	 */
	private List<StorableConfig> getMultiLayerConfigFromClipboard() {
		Clipboard clip = Toolkit.getDefaultToolkit().getSystemClipboard();
		if (!clip.isDataFlavorAvailable(DataFlavor.stringFlavor)) {
			return null;
		}
		
		try {
			List<StorableConfig> cfgList = StorableConfig.newFromMultiYamlStr((String)clip.getData(DataFlavor.stringFlavor));
			
			if (cfgList == null || cfgList.size() == 0) return null;
			
			for (int i = 0; i < cfgList.size(); ++i) {
				if (!cfgList.get(i).getDocType().equals("PDNA-Explorer-IOM-Configuration") && !cfgList.get(i).getDocType().equals("PDNA-Explorer-Layer-Configuration")) {
					return null;
				}
			}
			
			return cfgList;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Attempts to read input data for the selected device, if it supports it.  Should be called when the user presses the "Read Data" button/menu item.
	 */
	void doReadDataCmd() {
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		if (!(selItem instanceof InputDevice)) return;
		
		// Assumes the settings panel that valueChanged placed on the right for this InputDevice is
		// an InputSettingsPanel; any other panel type would make this cast throw.
		InputSettingsPanel inputUiPanel = (InputSettingsPanel)mMainSplitter.getRightComponent();

		// AUTO has no case. Such devices are read by the timer, and updateControls keeps their
		// manual read controls disabled.
		switch(((InputDevice)selItem).getInputReadScheme()) {
		
		// for single reads, read input data and then refresh the UI with the new data
		case SINGLE:
			// Brings the input tab forward before the read so that the refreshed values are in
			// view.
			inputUiPanel.showInputTab();
			
			try {
				InputDevice inputDevice = (InputDevice)selItem;
				inputDevice.readInputData();
				
				// TODO: move this detection and retry logic into readInputData() call?
				// if this is first read since configuring channels, might have invalid data
				if (inputDevice.isFirstReadInvalid()) {
					// wait a short time before retrying read
					try {
						// Only one retry is made: after the pause, the second read is shown
						// without checking the invalid flag again. The sleep holds the event
						// thread for those 50 ms.
						Thread.sleep(50);
					} catch (InterruptedException ie) { }
					
					inputDevice.readInputData();	// re-read input data
				}
				
				inputUiPanel.refreshInputs();	// update UI
			}
			catch (DqCmdException ex) {
				ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
			}
			catch (Exception ex) {
				// Any other exception is reported as a bad response from the IP address of the
				// device's IOM.
				ErrorReporter.show(ErrorReporter.msgForBadResponse(selItem.getIOModule().getIpAddress()));
			}
			
			// reset "Read Data" button if it was toggled
			mReadDataButton.setSelected(false);
			break;
			
		// toggle state of layerInputToggleMap for id and display/hide the Input tab depending on the new state.
		// still need to read input data after state change
		case TOGGLE:
			// A device with no entry counts as off, so the first press switches reading on and
			// each later press flips the stored value. Caption, tooltip, action name and pressed
			// state are set here directly, and the reads themselves are left to the timer's next
			// tick.
			String id = selItem.getUniqueIdentifier();
			
			boolean newToggleState = true;
			if (mLayerInputToggleMap.containsKey(id)) {
				newToggleState = !mLayerInputToggleMap.get(id);
			}
			
			mLayerInputToggleMap.put(id, newToggleState);
			mReadDataButton.setSelected(newToggleState);
			
			String newCaption = newToggleState ? READ_DATA_STOP_MIT : READ_DATA_START_MIT;
			mReadDataMenuItem.setText(newCaption);
			mReadDataButton.setToolTipText(newCaption);
			mReadDataTreeAction.putValue(Action.NAME, newCaption);

			if (newToggleState) inputUiPanel.showInputTab();
			break;
		}
	}
	
	/**
	 * Reads input data for the selected device if it is in AUTO mode or toggled on, and updates its UI.  To be run periodically by internal Timer.
	 */
	private void performInputDataReadTask()
	{
		// Runs every 500 ms on the event thread. AUTO devices are read on every tick, TOGGLE
		// devices only while their map entry is true, and SINGLE devices never.
		if (!selectedDeviceCanReadInputData()) return;
		
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		String id = selItem.getUniqueIdentifier();
		InputReadScheme irScheme = ((InputDevice)selItem).getInputReadScheme();
		
		if (irScheme == InputReadScheme.AUTO || (irScheme == InputReadScheme.TOGGLE && mLayerInputToggleMap.containsKey(id) && mLayerInputToggleMap.get(id))) {
			// Failures are dropped without any dialog, and the next tick simply tries again.
			try {
				((InputDevice)selItem).readInputData();	// read input data
				
				InputSettingsPanel inputUiPanel = (InputSettingsPanel)mMainSplitter.getRightComponent();
				inputUiPanel.refreshInputs();	// update UI
			}
			catch (DqCmdException ex) {
				
			}
			catch (Exception ex) {
				
			}
		}
	}
	
	/**
	 * Calls refresh() on <code>SettingsPanel</code>.
	 */
	private void refreshSettingsPanel()
	{
		// Redraws the shown settings panel after a command changed the device's config. A missing
		// right component is skipped.
		SettingsPanel panel = (SettingsPanel)mMainSplitter.getRightComponent();
		if (panel != null) panel.refresh();
	}
	
	/**
	 * Processes "Store Config" menu command.
	 */
	void doStoreConfigCmd() {
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		// With no selection the method returns before touching the timer.
		if (selItem == null) return;
		
		// stop periodic input data reads while the command runs
		mInputDataReadTimer.stop();
		
		try {
			// prompt for IOM password if necessary
			if (selItem instanceof IOModule) {
				// Only a selected IOM asks for authentication here; a layer is written without a
				// prompt. A false result returns through finally, which restarts the timer, and
				// the wait cursor has not been set yet at that point.
				IOModule i = (IOModule)selItem;
				IOModuleAuthenticator auth = new IOModuleAuthenticator(this, i);
				if (!auth.authenticate(false)) {
					return;
				}
			}
			
			this.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
			selItem.writeConfig();
			
			// make sure the changes are reflected in the UI by refreshing the settings panel
			refreshSettingsPanel();
		}
		catch (IllegalArgumentException ex) {
			// The specific IllegalArgumentException, NullPointerException and DqCmdException
			// handlers are placed before the general one, which reports a bad response from the
			// IOM's address.
			ErrorReporter.show(ErrorReporter.msgForBadParameter(ex));
		}
		catch (NullPointerException ex) {
			ErrorReporter.show(ErrorReporter.msgForUnknownError(ex));
		}
		catch (DqCmdException ex) {
			ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
		}
		catch (Exception ex) {
			ErrorReporter.show(ErrorReporter.msgForBadResponse(selItem.getIOModule().getIpAddress()));
		}
		finally {
			mInputDataReadTimer.start();
		}
		
		this.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
	}
	
	/**
	 * Toggles visibility of PinoutWindow.
	 */
	void doShowPinoutCmd()
	{
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		
		// Acts as a toggle. A showing window is hidden; otherwise the window is filled for the
		// selected layer and shown, and with no layer selected nothing opens.
		if (mPinoutWindow.isShowing()) {
			mPinoutWindow.setVisible(false);
		}
		else {
			if (selItem != null && selItem instanceof DeviceLayer) {
				DeviceLayer layer = (DeviceLayer)selItem;
				IomEnclosureType enc = layer.getIOModule().getModelInfo().getEnclosureType();
				mPinoutWindow.setDeviceModel(layer.getModelName(), layer.getPinNames(), layer.getSlotNumber(), enc);
				mPinoutWindow.setVisible(true);
			}
		}
		
		updateControls(); // to update caption of WindowPinout
	}
	
	/**
	 * Processes "Store All Config" menu command.
	 */
	void doStoreAllConfigCmd() {
		// stop periodic input data reads while the command runs
		mInputDataReadTimer.stop();
		
		// authenticate if necessary
		for (IOModule i : mHostPC.getIOModules()) {
			// Only modified IOMs are authenticated, and all of them before anything is written, so
			// a refusal at any prompt aborts the whole store with nothing sent. The timer is
			// restarted on that early return.
			if (i.isModified()) {
				IOModuleAuthenticator auth = new IOModuleAuthenticator(this, i);
				if (!auth.authenticate(false)) {
					mInputDataReadTimer.start();
					return;
				}
			}
		}
		
		this.setCursor(new java.awt.Cursor(java.awt.Cursor.WAIT_CURSOR));
		
		// write host PC config then propagate to all devices
		mHostPC.writeConfig();
		try {
			// The host PC's own writeConfig sits outside the try. Only writeAllDevices failures
			// are caught and reported here, and the panel refresh and timer restart still follow.
			mHostPC.writeAllDevices();
		}
		catch (DqCmdException ex) {
			ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
		}
		
		// make sure the changes are reflected in the UI by refreshing the settings panel
		refreshSettingsPanel();
		
		this.setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		
		mInputDataReadTimer.start();
	}
	
	/**
	 * Processes "Reload Config" menu command.
	 */
	void doReloadConfigCmd() {

		// stop periodic input data reads while the command runs
		mInputDataReadTimer.stop();
		
		// Unlike the lazy read in valueChanged, this reads from the device again even when the
		// config was already read.
		HardwareDevice selItem = mDevTree.getSelectedDevice();

		if (selItem != null) {
			try {
				selItem.readConfig();
			} catch (DqCmdException ex) {
				ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
			}
			// The panel and the diagram are refreshed even when the read failed.
			refreshSettingsPanel();
			if (mPinoutWindow.isShowing()) {
				updatePinouts();
			}
		}
		
		mInputDataReadTimer.start();
	}
	
	/**
	 * Processes "Address Ranges" menu command.
	 */
	void doAddressRangesCmd() {
		// The dialog edits the address ranges held by the network singleton, which doScanCmd
		// passes to every scan.
		PdxNetwork.getInstance().showRangesDialog(this);
	}
	
	
	/**
	 * Processes "Preferences" menu command.
	 */
	void doPreferencesCmd() {
		// stop periodic input data reads while the command runs
		mInputDataReadTimer.stop();
		
		PdxNetwork net = PdxNetwork.getInstance();
		PreferencesDialog dlg = new PreferencesDialog(this);
		// The dialog is seeded with the current live values. Whatever it returns after closing is
		// applied to the network singleton and persisted, even if nothing changed.
		dlg.setGeneralTimeoutValue(net.getCommandSender().getTimeout());
		dlg.setFirmwareTimeoutValue(net.getFirmwareUpdateTimeout());
		dlg.setVisible(true);
		net.getCommandSender().setTimeout(dlg.getGeneralTimeoutValue());
		net.setFirmwareUpdateTimeout(dlg.getFirmwareTimeoutValue());
		writeAppPreferencesToPrefs();
		
		mInputDataReadTimer.start();
	}
	
	/**
	 * Processes "Unlock IOM" menu command.
	 */
	void doUnlockIomCmd() {
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		// Works on the IOM of the selected device, so a layer selection unlocks its parent module.
		// With no IOM the method returns before stopping the timer.
		IOModule iom = selItem.getIOModule();
		if (iom == null) return;
		
		// stop periodic input data reads while the command runs
		mInputDataReadTimer.stop();
		
		try {
			IOModuleAuthenticator auth = new IOModuleAuthenticator(this, iom);
			// unlock is sent only after authentication succeeds.
			if (auth.authenticate(false)) {
				iom.unlock();
			}
		}
		catch (DqCmdException ex) {
			ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
		}
		catch (Exception ex) {
			ErrorReporter.show(ErrorReporter.msgForBadResponse(iom.getIpAddress()));
		}
		finally {
			mInputDataReadTimer.start();
		}
	}
	
	/**
	 * Processes "Reset IOM(s)" menu command.
	 */
	void doResetIomsCmd()
	{
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		if (selItem == null) return;
		
		List<IOModule> fullAccessList = new ArrayList<IOModule>();
		List<IOModule> restrictedList = new ArrayList<IOModule>();
		List<IOModule> linuxIomList = new ArrayList<IOModule>();
		
		// determine which IOM(s) should be targeted, organize by access mode
		if (selItem instanceof HostPC) {
			// For the host node, modules are sorted: non-FULL access goes to restrictedList, FULL
			// Linux-based modules to linuxIomList, and the rest are reset. Any other selection
			// targets its own IOM without these checks here; updateControls applies them to the
			// enablement instead.
			for (IOModule m : ((HostPC)selItem).getIOModules()) {
				if (m.getAccessMode() != IomAccessMode.FULL) {
					restrictedList.add(m);
				}
				else {
					if (!m.isLinuxBased()) {
						fullAccessList.add(m);
					}
					else {
						linuxIomList.add(m);
					}
				}
			}
		}
		else {
			fullAccessList.add(selItem.getIOModule());
		}
		
		// confirm the reset with the user
		if (fullAccessList.size() + restrictedList.size() > 1) {
			// Restricted modules count toward choosing the multi-IOM prompt: one FULL and one
			// restricted module get the all-IOMs question, while a lone restricted module gets no
			// question and only the report below. Linux modules are not counted.
			if (JOptionPane.showConfirmDialog(
					this,
					GuiUtils.wrapText("Are you sure you want to reset all connected IO modules?"),
					"Confirm Reset Multiple IOMs",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
		}
		else if (fullAccessList.size() == 1) {
			IOModule iom = fullAccessList.get(0);
			if (JOptionPane.showConfirmDialog(
					this,
					GuiUtils.wrapText("Are you sure you want to reset IO module \"" + iom.getName() + "\"?"),
					"Confirm Reset IO Module",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
		}
		
		// reset the IOMs let the user know about failed operations
		if (fullAccessList.size() > 0) {
			// stop any running bus devices for all fullAccessList IOMs and broadcast change event
			for (IOModule m : fullAccessList) {
				// Bus devices are stopped on every target before the reset thread starts. One
				// failure reports the error and abandons the whole reset, though modules handled
				// earlier in the loop stay stopped.
				try {
					m.stopAllRunningBusDevices();		// stops all layers on the bus of iom
					refreshSettingsPanel();
				}
				catch (DqCmdException ex) {
					ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
					return;
				}
			}
			
			ProgressDialog dlg = new ProgressDialog(this, "IOM Reset Progress");
			dlg.setSize(300, dlg.getHeight());
			// The reset thread is started before the progress dialog is shown, so the work is
			// already running when setVisible is called.
			new IomResetThread(fullAccessList, dlg).start();
			dlg.setVisible(true);
		}
		
		if (restrictedList.size() > 0) {
			// Skipped modules are reported after any reset, with one warning per reason. For two
			// restricted modules the warning reads "The following IOMs could not be reset because
			// their access is limited." followed by their names.
			reportFailedIomOperation(restrictedList, "reset", (restrictedList.size() == 1 ? "its" : "their") + " access is limited.");
		}
		
		if (linuxIomList.size() > 0) {
			reportFailedIomOperation(linuxIomList, "reset", (linuxIomList.size() == 1 ? "its" : "their") + " model type does not support remote resetting.");
		}
	}
	
	/**
	 * Processes "Update Firmware" menu command.
	 */
	void doUpdateFirmwareCmd() {
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		if (selItem == null) return;
		
		// Stays null unless a CF_5272 file is checked. badLogicSeriesList is filled only after it
		// is set to a known series, so the warning that uses it always has a value.
		LogicSeries fwLogic = null;
		
		List<IOModule> fullAccessList = new ArrayList<IOModule>();
		List<IOModule> noUpdateList = new ArrayList<IOModule>();
		List<IOModule> badLogicSeriesList = new ArrayList<IOModule>();
		List<IOModule> mixedLogicList = new ArrayList<IOModule>();
		List<IOModule> incompatFwTypeList = new ArrayList<IOModule>();
		List<IOModule> restrictedList = new ArrayList<IOModule>();
		List<IOModule> nvWriteProtectedList = new ArrayList<IOModule>();
		
		List<IOModule> linuxIomList = new ArrayList<IOModule>();
		
		// determine which IOM(s) should be targeted, organize by access mode
		if (selItem instanceof IOModule) {
			// A selected IOM, or a selected layer's parent IOM, is targeted directly, and its NV
			// write protection is checked in the single-IOM prompt below. The host node sorts
			// modules in order of precedence: no updatable firmware, then non-FULL access, then
			// write-protected memory, then Linux-based. Only modules that pass all four tests
			// become targets.
			fullAccessList.add((IOModule)selItem);
		}
		else if (selItem instanceof DeviceLayer) {
			fullAccessList.add(((DeviceLayer)selItem).getParentIoModule());
		}
		else if (selItem instanceof HostPC) {
			for (IOModule m : ((HostPC)selItem).getIOModules()) {
				if (!m.hasUpdatableFirmware()) {
					noUpdateList.add(m);
				}
				else {
					if (m.getAccessMode() != IomAccessMode.FULL) {
						restrictedList.add(m);
					}
					else if (!m.isNVMemoryWritable()) {
						nvWriteProtectedList.add(m);
					}
					else if (!m.isLinuxBased()) {
						fullAccessList.add(m);
					}
					else {
						linuxIomList.add(m);
					}
				}
			}
		}
		
		// Targets plus no-update and restricted modules above one trigger the multi-IOM question.
		// Write-protected and Linux modules are not counted, so a host with one target and three
		// Linux modules gets the single-IOM prompt instead.
		if (fullAccessList.size() + noUpdateList.size() + restrictedList.size() > 1) {
			if (JOptionPane.showConfirmDialog(
					this,
					GuiUtils.wrapText("Are you sure you want to update firmware on all connected IO modules?") + "\n\n" +
					GuiUtils.wrapText("Note: IO modules will be reset automatically after being updated."),
					"Confirm Update Multiple IOMs",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
		}
		else if (fullAccessList.size() == 1) {
			IOModule iom = fullAccessList.get(0);
			
			if (!iom.isNVMemoryWritable()) {
				JOptionPane.showMessageDialog(
						this,
						GuiUtils.wrapText("The firmware on IO module \"" + iom.getName() + "\"" +
								" cannot be updated because the device's non-volatile" +
								" memory is write-protected."),
						"Cannot Update Firmware",
						JOptionPane.INFORMATION_MESSAGE);
				return;
			}
			
			if (JOptionPane.showConfirmDialog(
					this,
					GuiUtils.wrapText("Are you sure you want to update firmware on IO module \"" + iom.getName() + "\"?") + "\n\n" +
					GuiUtils.wrapText("Note: IO module will be reset automatically after being updated."),
					"Confirm Update IO Module",
					JOptionPane.YES_NO_OPTION) != JOptionPane.YES_OPTION) {
				return;
			}
		}
		
		FirmwareSRecordFile firmware = null;
		
		// only select/qualify firmware if there is at least one IOM that can be updated
		if (fullAccessList.size() > 0) {
			// The first target's firmware type decides the pre-selected filter: CF_5272 passes
			// false and pre-selects S19, while any other type passes true and pre-selects MOT.
			// Cancelling the file dialog ends the command without any reports.
			File firmwareFile = promptForFirmwareFile(fullAccessList.get(0).getModelInfo().getFirmwareType() != FirmwareType.CF_5272);
			if (firmwareFile == null) return;
			
			try {
				firmware = new FirmwareSRecordFile(firmwareFile);
			}
			catch (IOException ex) {
				ErrorReporter.show("Error reading firmware file");
				return;
			}
			
			// remove targeted IOMs if their type does not match that of the file
			for (int i = fullAccessList.size() - 1; i >= 0; --i) {
				// Walking backwards keeps indexes valid while removing, and inserting at 0 keeps
				// rejected modules in their original order: targets [A, B, C] with B and C
				// mismatched give incompatFwTypeList [B, C].
				IOModule iom = fullAccessList.get(i);
				if (iom.getModelInfo().getFirmwareType() != firmware.getFirmwareType()) {
					incompatFwTypeList.add(0, iom);
					fullAccessList.remove(i);
				}
			}
			
				// The logic-series test applies only to CF_5272 files with a known series. Each
				// remaining target is authenticated, and a refusal ends the command; it is then
				// excluded when its layers are MIXED or report a known series different from the
				// file's. A module whose layers give UNKNOWN stays a target.
				if (firmware.getFirmwareType() == FirmwareType.CF_5272) {
				// determine which logic series this firmware supports
				fwLogic = firmware.getProperLogicSeries();
				if (fwLogic != LogicSeries.UNKNOWN) {
					for (int i = fullAccessList.size() - 1; i >= 0; --i) {
						IOModule iom = fullAccessList.get(i);
						
						if (!new IOModuleAuthenticator(this, iom).authenticate(false)) {
							return;
						}
						
						// determine the logic series of all installed layers
						try {
							LogicSeries seriesFound = iom.getAggregateLogicSeries();
							if (seriesFound == LogicSeries.MIXED) {
								// if the layers have a mixed series, the selected
								// firmware cannot be used to update
								mixedLogicList.add(0, iom);
								fullAccessList.remove(i);
							}
							else if (seriesFound != LogicSeries.UNKNOWN && seriesFound != fwLogic) {
								// if the layers' series does not match that of the firmware's then fail
								badLogicSeriesList.add(0, iom);
								fullAccessList.remove(i);
							}
						}
						catch (DqCmdException ex) {
							ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
							return;
						}
					}
				}
			}
			
			if (fullAccessList.size() > 0) {
				// check for firmware download timeout value,
				// prompt to increase if firmware size is large and configured timeout value is low
				int fwSizeInBytes = firmware.getData().length;
				// The recommended timeout comes from the first remaining target only, and it is
				// compared with the current firmware timeout in seconds.
				int recommTimeoutInSecs = fullAccessList.get(0).getEstFwUpdSeconds(fwSizeInBytes);
				if (PdxNetwork.getInstance().getFirmwareUpdateTimeout() < recommTimeoutInSecs) {
					PdxNetwork net = PdxNetwork.getInstance();
					
					int choice = JOptionPane.showConfirmDialog(
							this,
							GuiUtils.wrapText("Firmware Update Timeout is currently " + net.getFirmwareUpdateTimeout() + " seconds. "
									+ " The recommended value for firmware size of "
									+ String.format("%.1f", fwSizeInBytes / 1024 / 1024.0)
									+ "MB is " + recommTimeoutInSecs
									+ " seconds; increase to " + recommTimeoutInSecs + " now to avoid errors?")
									+ "\n\n" +
									GuiUtils.wrapText("You may also manually change this setting using File > Preferences > Firmware Update Timeout."),
									"Firmware Update Timeout too low",
									JOptionPane.YES_NO_CANCEL_OPTION);
					
					// Cancel ends the command, Yes raises the timeout to the recommendation
					// without writing it to Preferences, and No continues unchanged. Closing the
					// dialog returns CLOSED_OPTION, which also continues unchanged.
					if (choice == JOptionPane.CANCEL_OPTION)
						return; // user chose to stop fw update
					if (choice == JOptionPane.YES_OPTION)
					{
						net.setFirmwareUpdateTimeout(recommTimeoutInSecs); // update to recommended fw timeout value
					}
					// else: user chose to continue w/o changing timeout value
				}
			}
			
			// ensure that the user has access to all remaining targeted IOMs, one by one
			if (fullAccessList.size() > 0) {
				// A second authentication pass, now with true, covers every target, including
				// CF_5272 targets already checked with false. Any refusal ends the command before
				// any bus is stopped.
				for (IOModule iom : fullAccessList) {
					if (!new IOModuleAuthenticator(this, iom).authenticate(true)) {
						return;
					}
				}
				
				// stop any running bus devices for all fullAccessList IOMs and broadcast change event
				for (IOModule m : fullAccessList) {
					try {
						m.stopAllRunningBusDevices();		// stops all layers on the bus of iom
						refreshSettingsPanel();
					}
					catch (DqCmdException ex) {
						ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
						return;
					}
				}
				
				// perform firmware updates on the basis of the list above
				ProgressDialog dlg = new ProgressDialog(this, "Firmware Update Progress");
				dlg.setSize(300, dlg.getHeight());
				// The update thread gets the remaining targets and the file's data, and it starts
				// before the progress dialog is shown.
				new FirmwareUpdateThread(fullAccessList, firmware.getData(), dlg).start();
				dlg.setVisible(true);
			}
		}
		
		// Every path that reaches this point, including one where no module was updated, goes on
		// to the failure reports below.
		if (selItem instanceof IOModule) {
			refreshSettingsPanel();
		}
		
		// report failed operations based on the (non-)criteria established above
		final String action = "updated";
		
		if (noUpdateList.size() > 0) {
			reportFailedIomOperation(noUpdateList, action, (noUpdateList.size() == 1 ? "it is" : "they are") + " running older firmware that doesn't support update via ethernet.");
		}
		
		if (badLogicSeriesList.size() > 0) {
			reportFailedIomOperation(badLogicSeriesList, action, "this firmware is for IO modules with " + fwLogic.toString().toLowerCase() + " logic layers.");
		}
		
		if (mixedLogicList.size() > 0) {
			reportFailedIomOperation(mixedLogicList, action, (mixedLogicList.size() == 1 ? "its" : "their") + " device layers have mixed logic revisions.");
		}
		
		if (incompatFwTypeList.size() > 0) {
			IOModule iom = incompatFwTypeList.get(0);
			// The reason names the firmware type of the chosen file, not the type of the rejected
			// modules.
			reportFailedIomOperation(incompatFwTypeList, action, "the selected firmware file is for " + firmware.getFirmwareType() + " IOMs.");
		}

		if (restrictedList.size() > 0) {
			reportFailedIomOperation(restrictedList, action, (restrictedList.size() == 1 ? "its" : "their") + " access is limited.");
		}
		if (nvWriteProtectedList.size() > 0) {
			reportFailedIomOperation(nvWriteProtectedList, action, (nvWriteProtectedList.size() == 1 ? "its" : "their") + " non-volatile memory is write-protected.");
		}
		
		if (linuxIomList.size() > 0) {
			reportFailedIomOperation(linuxIomList, action, (linuxIomList.size() == 1 ? "its" : "their") + " model type does not support remote firmware update.");
		}
	}
	
	/**
	 * Builds one warning. A single module is named in the sentence; several are listed after it.
	 * For example, action "updated" and reason "its access is limited." for a module named X give:
	 * IO module "X" could not be updated because its access is limited.
	 */
	private void reportFailedIomOperation(List<IOModule> targList, String action, String reason) {
		if (targList.size() > 0) {
			StringBuilder msg = new StringBuilder();
			
			if (targList.size() == 1) {
				msg.append("IO module \"" + targList.get(0).getName() + "\"");
			}
			else {
				msg.append("The following IOMs");
			}
			
			msg.append(" could not be ");
			msg.append(action);
			msg.append(" because ");
			msg.append(reason);
			
			// The sentence is wrapped before the list is added, so each module name stays on its
			// own bullet line and is not re-flowed.
			msg = new StringBuilder(GuiUtils.wrapText(msg.toString()));
			
			if (targList.size() > 1) {
				msg.append("\n");
				for (int i = 0; i < targList.size(); ++i) {
					msg.append("\n\u2022 " + targList.get(i).getName());
				}
			}
			
			JOptionPane.showMessageDialog(this, msg, "Warning - PowerDNA Explorer", JOptionPane.WARNING_MESSAGE);
		}
	}
	
	/**
	 * Offers both the S19 and MOT filters and pre-selects one. The chosen file's folder is
	 * remembered only when a file is actually picked.
	 */
	private File promptForFirmwareFile(boolean isCMFirmwareFile) {
		Preferences p = Preferences.userNodeForPackage(this.getClass());
		// Falls back to a fixed install folder when no firmware folder has been stored yet.
		String initialDir = p.get(MF_FW_DIR_KEY, "C:/Program Files/UEI/PowerDNA/Firmware");
		
		ExtensionBasedFileFilter s19Filter = new ExtensionBasedFileFilter("S19", "DNA-CM Firmware Files");
		ExtensionBasedFileFilter motFilter = new ExtensionBasedFileFilter("MOT", "DNA-PPC Firmware Files");
		List<FileFilter> allFilters = new ArrayList<FileFilter>();
		allFilters.add(s19Filter);
		allFilters.add(motFilter);
		
		ExtensionBasedFileFilter preSelect = isCMFirmwareFile ? motFilter : s19Filter;
		
		File f = DialogUtils.promptForLoadFile(this, "Choose Firmware File", allFilters, preSelect, initialDir, "Choose");
		if (f != null) {
			p.put(MF_FW_DIR_KEY, f.getParent());
		}
		
		return f;
	}
	
	/**
	 * Processes "Show Hardware Report" menu command.
	 */
	void doHardwareReportCmd() {
		// stop periodic input data reads while the command runs
		mInputDataReadTimer.stop();
		
		// The report is built from the host PC model first, which can fail with a DqCmdException
		// before any window appears. The folder the window reports as preferred is saved for the
		// next report.
		try {
			HardwareReportYamlMaker hwRepMaker = new HardwareReportYamlMaker(this, mHostPC);
			String yamlReport = hwRepMaker.toString();
			Preferences p = Preferences.userNodeForPackage(this.getClass());
			String initialDir = p.get(MF_REPORT_DIR_KEY, null);
			HardwareReportWindow reporter = new HardwareReportWindow(this, yamlReport, initialDir);
			reporter.setVisible(true);
			if (reporter.getPreferredFileDir() != null) {
				p.put(MF_REPORT_DIR_KEY, reporter.getPreferredFileDir());
			}
		}
		catch (DqCmdException ex) {
			ErrorReporter.show(ErrorReporter.msgForDqCmdException(ex));
		}
		finally {
			mInputDataReadTimer.start();
		}
	}
	
	void doViewUserManualCmd()
	{
		// Uses the same DocFileLocator lookups as updateControls. The host node, or a device
		// without a manual, returns without any message.
		HardwareDevice selItem = mDevTree.getSelectedDevice();
		if (selItem == null) return;
		
		String manualFilePath = null;
		if (selItem instanceof IOModule) {
			manualFilePath = DocFileLocator.getManualPathForIom(((IOModule) selItem).getModelInfo());
		}
		else if (selItem instanceof DeviceLayer) {
			manualFilePath = DocFileLocator.getManualPathForLayer(((DeviceLayer) selItem).getModel());
		}
		
		if (manualFilePath == null) return;
		
		try {
			// Every control that calls this method, and the manual directory command below, is
			// added only when running on Windows.
			WindowsUtils.openFileInDefaultApp(manualFilePath);
		} catch (IOException e) {
			ErrorReporter.show(GuiUtils.wrapText("Error opening file " + manualFilePath + ":") + "\n\n" + GuiUtils.wrapText(e.getMessage()));
		}
	}
	
	void doViewUserManualDirectoryCmd()
	{
		String manualDirPath = DocFileLocator.getManualDirectory();
		if (manualDirPath == null) return;
		
		try {
			WindowsUtils.openExplorerInDirectory(manualDirPath);
		} catch (IOException e) {
			ErrorReporter.show(GuiUtils.wrapText("Error opening directory \"" + manualDirPath + "\":") + "\n\n" + GuiUtils.wrapText(e.getMessage()));
		}
	}
	
	void doVisitDocsWebPageCmd()
	{
		try {
			// Uses java.awt.Desktop. A failure to open the browser is reported with the address
			// and the exception message.
			Desktop.getDesktop().browse(URI.create(DOCPAGE_URL));
		} catch (IOException e) {
			ErrorReporter.show(GuiUtils.wrapText("Error opening URL " + DOCPAGE_URL + ":") + "\n\n" + GuiUtils.wrapText(e.getMessage()));
		}
	}
	
	
	/**
	 * Saves window width, height, and position in Preferences area.
	 */
	private void writeWindowGeometryToPrefs() {
		// Stores the frame's current size and location plus the divider location. Called from both
		// the window close listener and doExitCmd.
		Preferences p = Preferences.userNodeForPackage(this.getClass());
		Dimension s = getSize();
		p.putInt(MF_WIDTH_KEY, s.width);
		p.putInt(MF_HEIGHT_KEY, s.height);
		Point pos = getLocation();
		p.putInt(MF_POS_X_KEY, pos.x);
		p.putInt(MF_POS_Y_KEY, pos.y);
		p.putInt(MF_SPLITTER_POS_KEY, mMainSplitter.getDividerLocation());
	}

	/**
	 * Restores window width, height, and position from Preferences area.  If position
	 * is not available, center the window on the screen.
	 */
	private void readWindowGeometryFromPrefs() {
		Preferences p = Preferences.userNodeForPackage(this.getClass());
		Dimension size = new Dimension();
		// Defaults are 800 by 600, and -1 marks a position that was never stored.
		size.width = p.getInt(MF_WIDTH_KEY, 800);
		size.height = p.getInt(MF_HEIGHT_KEY, 600);
		setSize(size);
		
		Point pos = new Point();
		pos.x = p.getInt(MF_POS_X_KEY, -1);
		pos.y = p.getInt(MF_POS_Y_KEY, -1);
		
		// If either coordinate is missing, the frame is centred: for a 1920 by 1080 screen and the
		// default size, (1920-800)/2 = 560 and (1080-600)/2 = 240.
		if (pos.x != -1 && pos.y != -1) {
			setLocation(pos);
		}
		else {
			Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
			Dimension frameSize = getSize();
			setLocation(
					(screenSize.width - frameSize.width) / 2,
					(screenSize.height - frameSize.height) / 2);
		}
		
		// The divider defaults to 220, replacing the 175 set in jbInit.
		mMainSplitter.setDividerLocation(p.getInt(MF_SPLITTER_POS_KEY, 220));
	}
	
	/**
	 * Persists the two live timeouts. Only doPreferencesCmd calls this, so a timeout raised from
	 * the firmware prompt is not stored.
	 */
	private void writeAppPreferencesToPrefs() {
		PdxNetwork net = PdxNetwork.getInstance();
		Preferences p = Preferences.userNodeForPackage(this.getClass());
		p.putInt(AP_COMMAND_TIMEOUT, net.getCommandSender().getTimeout());
		p.putInt(AP_FIRMWARE_TIMEOUT, net.getFirmwareUpdateTimeout());
	}
	
	private void readAppPreferencesFromPrefs() {
		PdxNetwork net = PdxNetwork.getInstance();
		Preferences p = Preferences.userNodeForPackage(this.getClass());
		// Defaults are 100 for the command timeout and 120 seconds for firmware updates.
		net.getCommandSender().setTimeout(p.getInt(AP_COMMAND_TIMEOUT, 100));
		net.setFirmwareUpdateTimeout(p.getInt(AP_FIRMWARE_TIMEOUT, 120));
	}

}

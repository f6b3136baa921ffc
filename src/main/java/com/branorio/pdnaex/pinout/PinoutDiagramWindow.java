package com.branorio.pdnaex.pinout;

import com.branorio.daqlib.IomEnclosureType;
import com.branorio.ui.BaseDialog;

import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.DefaultTableModel;

/**
 * \brief The modeless dialog that is used to show a device pinout diagram.
 * 
 *
 */
@SuppressWarnings("serial")
public class PinoutDiagramWindow extends BaseDialog
{
	// Constants
	private static final String PREFS_NODE_NAME = "PinoutDiagramWindow";
	private static final String CONN_37_TEXT = " (37-pin D-sub)";
	private static final String CONN_62_TEXT = " (62-pin D-sub)";
	private static final String CONN_128_TEXT = " (128-pin D38999)";
	/**
	 * The images are loaded once, at class initialisation, from resources in this class's package.
	 */
	private static final ImageIcon CONN_37_IMAGE	= new ImageIcon(PinoutDiagramWindow.class.getResource("CI_37PinFemale.PNG"));
	private static final ImageIcon CONN_62_IMAGE	= new ImageIcon(PinoutDiagramWindow.class.getResource("CI_62PinFemale.PNG"));

	private static final ImageIcon CONN_128_IMAGE_LEFT		= new ImageIcon(PinoutDiagramWindow.class.getResource("CI_128PinFemaleLeft.PNG"));
	private static final ImageIcon CONN_128_IMAGE_RIGHT		= new ImageIcon(PinoutDiagramWindow.class.getResource("CI_128PinFemaleRight.PNG"));
	private static final ImageIcon CONN_128_IMAGE_TOP		= new ImageIcon(PinoutDiagramWindow.class.getResource("CI_128PinFemaleTop.PNG"));
	private static final ImageIcon CONN_128_IMAGE_BOTTOM		= new ImageIcon(PinoutDiagramWindow.class.getResource("CI_128PinFemaleBottom.PNG"));
	
	/**
	 * This fixed size is used whenever the table is empty, because pack() is not called on those
	 * paths.
	 */
	private static final Dimension EMPTY_SIZE = new Dimension(180, 380);
	
	// Instance data members
	JLabel mLayerLabel;
	JLabel mConnectorImageLabel;
	JTable mPinoutTable;
	
	// ******************* Constructor *******************
	/**
	 * \brief Initialize a new instance of the PinoutDiagramWindow class.
	 * 
	 * @param owner	The parent window.
	 */
	public PinoutDiagramWindow(Frame owner)
	{
		// The "non-modal" flag makes this a modeless dialog.
		super(owner, "Wiring Diagram", false, PREFS_NODE_NAME);
		
		buildUI();
		setResizable(false);
		// This runs after buildUI(), so the components already exist when the saved size and
		// position are applied.
		readSizeAndPositionFromPrefs(getSize());
		
		addComponentListener(new ComponentAdapter()
		{
			@Override
			public void componentMoved(ComponentEvent e)
			{
				// Only moves are saved. The dialog is not resizable, so there are no size changes
				// to track.
				writeSizeAndPositionToPrefs();
			}
		});
	}
	
	// ********************* public interface *********************
	/**
	 * \brief Set the device model and take care of the connector details.
	 * 
	 * @param layerName	The name of the layer.
	 * @param labels The array of pin labels to display. Can be null.
	 * @param address  The layer address.
	 * @param type  The enclosure type, used to show the D38999 
	 * connector images only for the MILRACK and MILCUBE enclosure types.
	 * All other enclosure types use the DB-37 and DB-62 images.
	 */
	public void setDeviceModel(String layerName, String[] labels, int address, IomEnclosureType type)
	{
		// Set the appropriate image and label businness according to the connector type.
		if(labels == null || (type != IomEnclosureType.MILRACK  && type != IomEnclosureType.MILCUBE))
		{
			// Some DB37 and some DB62
			if( labels == null )
			{
				// The null check comes first, so null labels show "(unknown)" even for MILRACK and
				// MILCUBE.
				mLayerLabel.setText(layerName + " (unknown)");
				mPinoutTable.setModel(new DefaultTableModel(0, 0));
				mConnectorImageLabel.setIcon(null);
				this.setSize(EMPTY_SIZE);
				return;
			}
			
			// More than 37 labels selects the 62-pin layout, and 37 or fewer selects the 37-pin
			// layout.
			if(labels.length > 37)
			{
				mLayerLabel.setText(layerName + CONN_62_TEXT);
				mConnectorImageLabel.setIcon(CONN_62_IMAGE);
				Connector62TableModel model = new Connector62TableModel(labels);
				mPinoutTable.setModel(model);
				// setupTable() must follow setModel(), because by default JTable rebuilds its
				// columns when the model changes, and setupTable() configures those new columns.
				model.setupTable(mPinoutTable);
			}
			else
			{
				mLayerLabel.setText(layerName + CONN_37_TEXT);
				mConnectorImageLabel.setIcon(CONN_37_IMAGE);
				Connector37TableModel model = new Connector37TableModel(labels);
				mPinoutTable.setModel(model);
				model.setupTable(mPinoutTable);
			}
			
		}
		// It got here because the enclosure type is MILRACK or MILCUBE.
		else
		{
			// Determine which connector half based on the address (odd/even)
			boolean swap = (address % 2) == 0;
			
			// An even address selects pins 1 to 64 with the top or left image, and an odd address
			// selects pins 65 to 128 with the bottom or right image.
			mLayerLabel.setText(layerName + CONN_128_TEXT);
			if( type == IomEnclosureType.MILCUBE )
			{
				mConnectorImageLabel.setIcon(swap ? CONN_128_IMAGE_TOP : CONN_128_IMAGE_BOTTOM);
			}
			else // MILRACK
			{
				mConnectorImageLabel.setIcon(swap ? CONN_128_IMAGE_LEFT : CONN_128_IMAGE_RIGHT);
			}
			Connector128TableModel model = new Connector128TableModel(labels, swap);
			mPinoutTable.setModel(model);
			model.setupTable(mPinoutTable);			
		}
		
		// pack() fits the dialog to the new table. The null-labels path returns earlier and uses
		// EMPTY_SIZE instead.
		this.pack();
	}
	
	/**
	 * \brief Clear the current content, such as on a new selection or when the
	 * selected device has been removed.
	 */
	public void clearDevice()
	{
		mLayerLabel.setText("<No device>");
		mPinoutTable.setModel(new DefaultTableModel(0, 0));
		mConnectorImageLabel.setIcon(null);
		this.setSize(EMPTY_SIZE);
	}

	// ********************* private (helper) interface *********************
	private void buildUI()
	{
		setLayout(new GridBagLayout());
		// Each component takes the next grid row, which stacks the label, the image and the table
		// vertically.
		int row = 0;

		// Set up a label to contain the layer type and address. We don't know yet
		// and will just use the empty data for now, it'll be set up later.
		mLayerLabel = new JLabel();
		mLayerLabel.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.insets = new Insets(12, 12, 0, 12);
		gbc.anchor = GridBagConstraints.CENTER;
		add(mLayerLabel, gbc);
		
		// Also placeholder at this point
		mConnectorImageLabel = new JLabel();
		
		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.insets = new Insets(4, 12, 0, 12);
		gbc.anchor = GridBagConstraints.CENTER;
		add(mConnectorImageLabel, gbc);
		
		// Pinout table.
		mPinoutTable = new JTable();

		gbc = new GridBagConstraints();
		gbc.gridx = 0;
		gbc.gridy = row++;
		gbc.insets = new Insets(4, 12, 12, 12);
		gbc.anchor = GridBagConstraints.CENTER;
		// Only the table gets vertical weight, so it takes any extra height.
		gbc.weighty = 0.5;
		add(mPinoutTable, gbc);
	}
}

/*
 * A Swing panel that shows per-bus network counters and device details as read-only text rows in
 * three columns. The constructor builds every display row and the column layout, then installs
 * empty maps and calls refresh. refresh reads each counter by string key and writes it as text,
 * mostly in the form "busA / busB". Callers push new data with setStatistics and setDeviceInfo;
 * each one replaces a stored map reference and re-renders every row. The pane is also a
 * ChangeListener and ItemListener: a notification re-renders the rows and is relayed as a
 * ChangeEvent from this pane to its own listeners, unless mPopulating is set.
 */
package com.branorio.pdnaex.hwpanel.arinc664;

import com.branorio.ui.controlpanel.LabeledTextDisplay;
import com.branorio.ui.controlpanel.VerticalControlPanel;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Arinc664StatisticsPane extends JPanel implements ChangeListener, ItemListener {
	/**
	 * Listeners that fireChangeEvent notifies in the order they were added; duplicates are kept,
	 * so a listener added twice is called twice.
	 */
	private List<ChangeListener> mChangeListeners = new ArrayList<ChangeListener>();
	/**
	 * True only while setStatistics or setDeviceInfo assigns new maps; both listener callbacks
	 * return early while it is set, so they neither refresh nor relay an event.
	 */
	private boolean mPopulating;
	/**
	 * Bus A counters keyed by counter name such as "pkts_rcv"; refresh reads it for every row, and
	 * it alone supplies the CPU load and the single-value rows. The map passed in is held by
	 * reference as is.
	 */
	Map<String, Integer> mStatisticsBusA;
	/**
	 * Bus B counters; their values form the right-hand side of each "A / B" row.
	 */
	Map<String, Integer> mStatisticsBusB;
	/**
	 * Device details; refresh reads only the "afdx_fw_ver" and "afdx_fw_date" keys.
	 */
	Map<String, String> mDeviceInfo;

	private LabeledTextDisplay afdx_fw_ver;

	/**
	 * Section headings: they are created with a label and placed in the columns, but refresh never
	 * sets a value on them.
	 */
	private LabeledTextDisplay lblCounts;
	private LabeledTextDisplay lblDropped;
	private LabeledTextDisplay lblStorage;
	private LabeledTextDisplay lblTxSched;
	private LabeledTextDisplay lblRxAEvents;
	private LabeledTextDisplay lblInternal;

	private LabeledTextDisplay timestamp;
	private LabeledTextDisplay iom_cpu_use;
	private LabeledTextDisplay afdx_cpu_use;

	private LabeledTextDisplay bytes_rcv;
	private LabeledTextDisplay bytes_snd;
	private LabeledTextDisplay pkts_rcv;
	private LabeledTextDisplay pkts_rcv_s;
	private LabeledTextDisplay msgs_rcv_q;
	private LabeledTextDisplay msgs_rcv_sap;
	private LabeledTextDisplay msgs_icmp;
	private LabeledTextDisplay pkts_snd;
	private LabeledTextDisplay pkts_snd_p;
	private LabeledTextDisplay pkts_snd_s;
	private LabeledTextDisplay pkts_snd_q;
	private LabeledTextDisplay pkts_snd_sap;
	private LabeledTextDisplay msgs_snd_s;
	private LabeledTextDisplay msgs_snd_q;
	private LabeledTextDisplay msgs_snd_sap;

	private LabeledTextDisplay eth_hdr_err;
	private LabeledTextDisplay eth_addr_err;
	private LabeledTextDisplay bus_not_match;
	private LabeledTextDisplay bus_dis;
	private LabeledTextDisplay vl_dis;
	private LabeledTextDisplay vl_lmax_exceed;
	private LabeledTextDisplay ip_hdr_err;
	private LabeledTextDisplay ip_addr_err;
	private LabeledTextDisplay ip_chksum;
	private LabeledTextDisplay ip_too_big;
	private LabeledTextDisplay ip_frag_timeout;
	private LabeledTextDisplay ip_frag_nomatch;
	private LabeledTextDisplay ip_frag_nomem;
	private LabeledTextDisplay ip_frag_err;
	private LabeledTextDisplay udp_chksum;
	private LabeledTextDisplay addr_not_ours;
	private LabeledTextDisplay port_dis;
	
	private LabeledTextDisplay ic_reset;
	private LabeledTextDisplay ic_drop;
	private LabeledTextDisplay rm_skewmax;
	private LabeledTextDisplay rm_drop;

	private LabeledTextDisplay buf_rcv_ovwr;
	private LabeledTextDisplay buf_rcv_ovf;
	private LabeledTextDisplay buf_snd_ovwr;
	private LabeledTextDisplay buf_snd_ovf;

	private LabeledTextDisplay tx_sch_err;
	private LabeledTextDisplay tx_sch_p_bsy;
	private LabeledTextDisplay tx_sch_jitter;
	
	private LabeledTextDisplay ede_crc_err;
	private LabeledTextDisplay ede_ord_err;
	private LabeledTextDisplay ede_age_err;
	
	private LabeledTextDisplay ae_proc_req;
	private LabeledTextDisplay ae_proc_ok;
	private LabeledTextDisplay ae_proc_ovf;
	private LabeledTextDisplay ae_proc_err;
	private LabeledTextDisplay ae_emit_req;
	private LabeledTextDisplay ae_emit_ok;
	private LabeledTextDisplay ae_emit_retried;
	private LabeledTextDisplay ae_emit_timeout;
	private LabeledTextDisplay ae_emit_err;
	
	private LabeledTextDisplay mem_err;
	private LabeledTextDisplay pkt_err;

	/**
	 * Order matters here: buildUI creates the display fields that refresh writes to, and the maps
	 * must be assigned before refresh reads them, or it throws NullPointerException. The maps are
	 * still empty, so each get returns null and the first render shows "null / null" in pair rows,
	 * "null" in single rows and "null%  (max null%)" for CPU load.
	 */
	public Arinc664StatisticsPane() {
		buildUI();

		mStatisticsBusA = new HashMap<String, Integer>();
		mStatisticsBusB = new HashMap<String, Integer>();
		mDeviceInfo = new HashMap<String, String>();

		refresh();
	}

	/**
	 * Takes bus A counters from index 0 and bus B from index 1. The array needs at least two
	 * entries and neither may be null, or this method or refresh throws. A null array keeps the
	 * current maps but still re-renders them. Missing keys show as "null" rather than failing.
	 */
	public void setStatistics(HashMap<String, Integer>[] stats) {
		mPopulating = true;
		if(stats!=null) {
			mStatisticsBusA = stats[0];
			mStatisticsBusB = stats[1];
		}
		mPopulating = false;

		// Re-renders without notifying change listeners, because fireChangeEvent is called only
		// from the two listener callbacks.
		refresh();
	}

	/**
	 * Replaces the device-info map, which only the firmware row uses; a null argument keeps the
	 * previous map. As in setStatistics, every row is re-rendered, not just the firmware line.
	 */
	public void setDeviceInfo(HashMap<String, String> devInfo) {
		mPopulating = true;
		if(devInfo!=null) {
			// Stored by reference, so later edits to this map appear on the next refresh.
			mDeviceInfo = devInfo;
		}
		mPopulating = false;

		refresh();
	}

	/**
	 * Overridden with an empty body and super is not called, so enabling or disabling this pane
	 * does nothing: the JPanel enabled flag stays unchanged and the displays are untouched.
	 */
	@Override
	public void setEnabled(boolean enabled) {
	}

	/**
	 * Re-reads the stored maps, so changes made to those same map objects since the last render
	 * become visible, then relays a ChangeEvent whose source is this pane.
	 */
	@Override
	public void stateChanged(ChangeEvent e) {
		if (mPopulating) {
			return;
		}
		refresh();
		fireChangeEvent();
	}

	/**
	 * Takes the same path as stateChanged; the ItemEvent itself is not examined.
	 */
	@Override
	public void itemStateChanged(ItemEvent e) {
		if (mPopulating) {
			return;
		}
		refresh();
		fireChangeEvent();
	}

	/**
	 * No duplicate check; the same listener can be added more than once.
	 */
	public void addChangeListener(ChangeListener listener) {
		mChangeListeners.add(listener);
	}

	/**
	 * ArrayList.remove drops only the first matching entry, so a listener added twice stays
	 * registered once.
	 */
	public void removeChangeListener(ChangeListener listener) {
		mChangeListeners.remove(listener);
	}

	/**
	 * Builds a single event with this pane as the source and passes it to each listener in
	 * registration order. A listener that adds or removes listeners inside its callback changes
	 * the list during iteration, and the ArrayList iterator then throws
	 * ConcurrentModificationException.
	 */
	private void fireChangeEvent() {
		ChangeEvent event = new ChangeEvent(this);

		for (ChangeListener listener : mChangeListeners) {
			listener.stateChanged(event);
		}
	}

	/**
	 * Refresh display of statistics
	 */
	private void refresh() {
		// Each row is built by string concatenation, which turns the null for a missing key into
		// the text "null"; the Integers are neither formatted nor combined. The firmware row joins
		// version and date with one space.
		afdx_fw_ver .setValue(mDeviceInfo.get("afdx_fw_ver") + " " + mDeviceInfo.get("afdx_fw_date"));
		// The timestamp is shown per bus in "A / B" form.
		timestamp   .setValue(mStatisticsBusA.get("timestamp") + " / " + mStatisticsBusB.get("timestamp"));
		// CPU load comes from bus A only: now=12 and max=40 render as "12%  (max 40%)".
		afdx_cpu_use.setValue(mStatisticsBusA.get("afdx_cpu_use_now") + "%  (max " + mStatisticsBusA.get("afdx_cpu_use_max") + "%)");
		iom_cpu_use .setValue(mStatisticsBusA.get("iom_cpu_use_now") + "%  (max " + mStatisticsBusA.get("iom_cpu_use_max") + "%)");

		// rxtx
		bytes_rcv.setValue(mStatisticsBusA.get("bytes_rcv") + " / " + mStatisticsBusB.get("bytes_rcv"));
		// Pair rows put bus A first: bytes_snd with A=1500 and B=1498 renders as "1500 / 1498".
		bytes_snd.setValue(mStatisticsBusA.get("bytes_snd") + " / " + mStatisticsBusB.get("bytes_snd"));
		pkts_rcv .setValue(mStatisticsBusA.get("pkts_rcv")  + " / " + mStatisticsBusB.get("pkts_rcv"));
		pkts_rcv_s .setValue(mStatisticsBusA.get("pkts_rcv_s") + " / " + mStatisticsBusB.get("pkts_rcv_s"));
		msgs_rcv_q .setValue(mStatisticsBusA.get("msgs_rcv_q") + " / " + mStatisticsBusB.get("msgs_rcv_q"));
		msgs_rcv_sap .setValue(mStatisticsBusA.get("msgs_rcv_sap") + " / " + mStatisticsBusB.get("msgs_rcv_sap"));
		msgs_icmp .setValue(mStatisticsBusA.get("msgs_icmp") + " / " + mStatisticsBusB.get("msgs_icmp"));
		pkts_snd   .setValue(mStatisticsBusA.get("pkts_snd")  + " / " + mStatisticsBusB.get("pkts_snd"));
		pkts_snd_p   .setValue(mStatisticsBusA.get("pkts_snd_p")  + " / " + mStatisticsBusB.get("pkts_snd_p"));
		pkts_snd_s   .setValue(mStatisticsBusA.get("pkts_snd_s") + " / " + mStatisticsBusB.get("pkts_snd_s"));
		pkts_snd_q   .setValue(mStatisticsBusA.get("pkts_snd_q") + " / " + mStatisticsBusB.get("pkts_snd_q"));
		pkts_snd_sap .setValue(mStatisticsBusA.get("pkts_snd_sap") + " / " + mStatisticsBusB.get("pkts_snd_sap"));
		msgs_snd_q .setValue(mStatisticsBusA.get("msgs_snd_q") + " / " + mStatisticsBusB.get("msgs_snd_q"));
		msgs_snd_sap  .setValue(mStatisticsBusA.get("msgs_snd_sap") + " / " + mStatisticsBusB.get("msgs_snd_sap"));

		// invalid datagram sent to network interface, not AFDX
		eth_hdr_err  .setValue(mStatisticsBusA.get("eth_hdr_err") + " / " + mStatisticsBusB.get("eth_hdr_err"));
		eth_addr_err .setValue(mStatisticsBusA.get("eth_addr_err") + " / " + mStatisticsBusB.get("eth_addr_err"));
		// AFDX datagram but for VLs on the other interface
		bus_not_match .setValue(mStatisticsBusA.get("bus_not_match") + " / " + mStatisticsBusB.get("bus_not_match"));
		// datagram for the other interface when the interface is turned off
		bus_dis      .setValue(mStatisticsBusA.get("bus_dis") + " / " + mStatisticsBusB.get("bus_dis"));
		// datagram for VL disabled by device config
		vl_dis       .setValue(mStatisticsBusA.get("vl_dis") + " / " + mStatisticsBusB.get("vl_dis"));
		// sent frame length exceeds VL's LMax
		vl_lmax_exceed .setValue(mStatisticsBusA.get("vl_lmax_exceed") + " / " + mStatisticsBusB.get("vl_lmax_exceed"));

		// IP and UDP drop counters, shown per bus like the Ethernet ones above.
		ip_hdr_err  .setValue(mStatisticsBusA.get("ip_hdr_err") + " / " + mStatisticsBusB.get("ip_hdr_err"));
		ip_addr_err .setValue(mStatisticsBusA.get("ip_addr_err") + " / " + mStatisticsBusB.get("ip_addr_err"));
		ip_chksum   .setValue(mStatisticsBusA.get("ip_chksum") + " / " + mStatisticsBusB.get("ip_chksum"));
		ip_too_big  .setValue(mStatisticsBusA.get("ip_too_big") + " / " + mStatisticsBusB.get("ip_too_big"));
		ip_frag_timeout .setValue(mStatisticsBusA.get("ip_frag_timeout") + " / " + mStatisticsBusB.get("ip_frag_timeout"));
		ip_frag_nomatch .setValue(mStatisticsBusA.get("ip_frag_nomatch") + " / " + mStatisticsBusB.get("ip_frag_nomatch"));
		ip_frag_nomem   .setValue(mStatisticsBusA.get("ip_frag_nomem") + " / " + mStatisticsBusB.get("ip_frag_nomem"));
		ip_frag_err     .setValue(mStatisticsBusA.get("ip_frag_err") + " / " + mStatisticsBusB.get("ip_frag_err"));
		udp_chksum  .setValue(mStatisticsBusA.get("udp_chksum") + " / " + mStatisticsBusB.get("udp_chksum"));
		addr_not_ours .setValue(mStatisticsBusA.get("addr_not_ours") + " / " + mStatisticsBusB.get("addr_not_ours"));
		port_dis     .setValue(mStatisticsBusA.get("port_dis") + " / " + mStatisticsBusB.get("port_dis"));

		// Integrity-check and redundancy-management counters, in A / B form.
		ic_reset .setValue(mStatisticsBusA.get("ic_reset") + " / " + mStatisticsBusB.get("ic_reset"));
		ic_drop .setValue(mStatisticsBusA.get("ic_drop") + " / " + mStatisticsBusB.get("ic_drop"));
		rm_skewmax  .setValue(mStatisticsBusA.get("rm_skewmax") + " / " + mStatisticsBusB.get("rm_skewmax"));
		rm_drop .setValue(mStatisticsBusA.get("rm_drop") + " / " + mStatisticsBusB.get("rm_drop"));

		// Receive and send buffer overflow and overwrite counters, per bus.
		buf_rcv_ovf     .setValue(mStatisticsBusA.get("buf_rcv_ovf") + " / " + mStatisticsBusB.get("buf_rcv_ovf"));
		buf_rcv_ovwr   .setValue(mStatisticsBusA.get("buf_rcv_ovwr") + " / " + mStatisticsBusB.get("buf_rcv_ovwr"));
		buf_snd_ovf    .setValue(mStatisticsBusA.get("buf_snd_ovf") + " / " + mStatisticsBusB.get("buf_snd_ovf"));
		buf_snd_ovwr .setValue(mStatisticsBusA.get("buf_snd_ovwr") + " / " + mStatisticsBusB.get("buf_snd_ovwr"));
		
		// The transmit-scheduler rows read bus A only; appending "" turns the Integer into a
		// string, and a missing key gives "null".
		tx_sch_err .setValue(mStatisticsBusA.get("tx_sch_err") + "");
		tx_sch_p_bsy    .setValue(mStatisticsBusA.get("tx_sch_p_bsy") + "");
		tx_sch_jitter   .setValue(mStatisticsBusA.get("tx_sch_jitter") + "");

		buf_snd_ovwr  .setValue(mStatisticsBusA.get("buf_snd_ovwr") + " / " + mStatisticsBusB.get("buf_snd_ovwr"));

		// Counts for received asynchronous-event processing are shown per bus.
		ae_proc_req  .setValue(mStatisticsBusA.get("ae_proc_req") + " / " + mStatisticsBusB.get("ae_proc_req"));
		ae_proc_ok  .setValue(mStatisticsBusA.get("ae_proc_ok") + " / " + mStatisticsBusB.get("ae_proc_ok"));
		ae_proc_ovf  .setValue(mStatisticsBusA.get("ae_proc_ovf") + " / " + mStatisticsBusB.get("ae_proc_ovf"));
		ae_proc_err  .setValue(mStatisticsBusA.get("ae_proc_err") + " / " + mStatisticsBusB.get("ae_proc_err"));
		// Emit counters read bus A only and show a single value per row.
		ae_emit_req  .setValue(mStatisticsBusA.get("ae_emit_req") + "");
		ae_emit_ok  .setValue(mStatisticsBusA.get("ae_emit_ok") + "");
		ae_emit_retried .setValue(mStatisticsBusA.get("ae_emit_retried") + "");
		ae_emit_timeout  .setValue(mStatisticsBusA.get("ae_emit_timeout") + "");
		ae_emit_err  .setValue(mStatisticsBusA.get("ae_emit_err") + "");

		// Internal fault counters, per bus.
		mem_err  .setValue(mStatisticsBusA.get("mem_err") + " / " + mStatisticsBusB.get("mem_err"));
		pkt_err  .setValue(mStatisticsBusA.get("pkt_err") + " / " + mStatisticsBusB.get("pkt_err"));
	}

	/**
	 * Creates every display with its label text. It must run before the column builders, because
	 * they add these fields and would otherwise pass null.
	 */
	private void makeLabeledTextDisplays() {
		afdx_fw_ver = new LabeledTextDisplay("AFDX-664 Version");

		timestamp = new LabeledTextDisplay("Timestamp");

		iom_cpu_use  = new LabeledTextDisplay("IOM CPU Load");
		afdx_cpu_use = new LabeledTextDisplay("AFDX CPU Load");

		lblCounts  = new LabeledTextDisplay("Packet Statistics:");
		bytes_rcv  = new LabeledTextDisplay("Valid Bytes Rx"); /* Valid bytes received (including Eth IFG) */
		bytes_snd  = new LabeledTextDisplay("Total Bytes Tx");
		pkts_rcv   = new LabeledTextDisplay("Total packets Rx"); /* Packets received */
		pkts_rcv_s = new LabeledTextDisplay("Smp messages Rx");  /* Sampling packets received */
		msgs_rcv_q = new LabeledTextDisplay("Que messages Rx");  /* Queuing messages received */
		msgs_rcv_sap = new LabeledTextDisplay("SAP messages Rx");  /* Service Access Point rx */
		msgs_icmp = new LabeledTextDisplay("ICMP Echo messages");  /* ICMP Echo received */

		pkts_snd   = new LabeledTextDisplay("Total packets Tx");        /* Packets transmitted */
		pkts_snd_s = new LabeledTextDisplay("Smp packets Tx");         /* Sampling packets transmitted */
		pkts_snd_p = new LabeledTextDisplay("P-Smp packets Tx");           /* Partition Sampling packets transmitted */
		pkts_snd_q = new LabeledTextDisplay("Que packets Tx");          /* Queueing packets */
		pkts_snd_sap = new LabeledTextDisplay("SAP packets Tx");          /* Service Access Point packets */
		msgs_snd_s = new LabeledTextDisplay("Smp messages Tx"); /* not displayed */
		msgs_snd_q = new LabeledTextDisplay("Que messages Tx");
		msgs_snd_sap = new LabeledTextDisplay("SAP messages Tx");

		lblDropped = new LabeledTextDisplay("Packets dropped due to:");
		eth_hdr_err = new LabeledTextDisplay("Non-AFDX Frame Header");   /* Datagram received not 0x800, broadcast address */
		eth_addr_err = new LabeledTextDisplay("Non-AFDX MAC Address"); /* invalid datagram sent to network interface, not AFDX */
		bus_not_match = new LabeledTextDisplay("VL Bus & MAC Mismatch");    /* AFDX datagram but for VLs on the other interface */
		bus_dis       = new LabeledTextDisplay("AFDX Bus Disabled");        /* datagram for the other interface when the interface is turned off */
		vl_dis        = new LabeledTextDisplay("AFDX VL Disabled");         /* datagram for VL disabled by device config */
		vl_lmax_exceed= new LabeledTextDisplay("Frame exceeds LMax"); /* sent frame length exceeds VL's LMax */
		ip_hdr_err    = new LabeledTextDisplay("Non-AFDX IP Header");      /* Datagram received datagram not UDP */
		ip_addr_err   = new LabeledTextDisplay("Non-AFDX IP Address");    /* Datagram received source IP address invalid */
		ip_chksum     = new LabeledTextDisplay("Invalid IP checksum");      /* IP header checksum error */
		ip_too_big    = new LabeledTextDisplay("Unfrag packet too big");     /* IP packet for rx exceeds 'max payload length' */
		ip_frag_timeout = new LabeledTextDisplay("Frag reasmbly timeout");   /* 'Reassembly timeout' IP fragment discarded */
		ip_frag_nomatch = new LabeledTextDisplay("Fragment ID not found");      /* 'Unmatched' IP fragment discarded */
		ip_frag_nomem   = new LabeledTextDisplay("Frag out of buffers");        /* 'Out of memory' IP fragment discarded */
		ip_frag_err     = new LabeledTextDisplay("Fragmentation error"); 			/* 'IP fragment error/wrong len/exceed max chunk' IP fragment discarded */
		udp_chksum    = new LabeledTextDisplay("Invalid UDP checksum");      /* UDP checksum error */
		addr_not_ours = new LabeledTextDisplay("Address Off/Not Ours");    /* disabled, udp packet destined to different IP */
		port_dis      = new LabeledTextDisplay("AFDX Port Disabled");       /* disabled, datagram for closed UDP port */

		ic_reset = new LabeledTextDisplay("IC SN Reset (allow)");     /* Number of times IC number has been reset to 0 */
		ic_drop   = new LabeledTextDisplay("IC SN invalid (drop)");         /* Number of drops due to IC invalid */
		rm_skewmax  = new LabeledTextDisplay("RM SkewMax (allow)");       /* Number of times redundancy manager SkewMax has been increased */
		rm_drop  = new LabeledTextDisplay("RM duplicate (drop)");         /* Number of times redundancy manager invalid duplicate/ out of order */

		ede_crc_err  = new LabeledTextDisplay("EDE CRC Error");         /* End to end datalink (EDE) CRC error */
		ede_ord_err    = new LabeledTextDisplay("EDE Ord Error");           /* End to end datalink (EDE) order error */
		ede_age_err  = new LabeledTextDisplay("EDE Age Error");         /* End to end datalink (EDE) age error */

		
		lblStorage = new LabeledTextDisplay("Storage Errors:");
		buf_rcv_ovwr = new LabeledTextDisplay("Smp Overwrite Rx");  /* Sampling writer overwriting data */
		buf_rcv_ovf = new LabeledTextDisplay("Que/SAP Overflow Rx");   /* Queuing reciever buffer overflow */
		buf_snd_ovwr = new LabeledTextDisplay("Smp Overwrite Tx");  /* Sampling writer process tries to overwrite unread data, received via loopback */
		buf_snd_ovf  = new LabeledTextDisplay("Que/SAP Overflow Tx");   /* Queuing send buffer overflow, received via loopback */

		
		lblTxSched  = new LabeledTextDisplay("Transmit Scheduler:");
		tx_sch_err  = new LabeledTextDisplay("Tx Scheduler Error");      /* Tx scheduler sequencing error, increments if there's an error in 1pps or Redundancy counter overflow or QoS start count above 48 */
		tx_sch_p_bsy  = new LabeledTextDisplay("Tx Scheduler Busy");      /* Tx scheduler pending frame, increments every time when there is a frame pending already and another frame needs to be sent for this VL */
		tx_sch_jitter  = new LabeledTextDisplay("Tx Scheduler Jitter");    /* Tx scheduler frame jitter up, increments when a frame is too slow when sending or no End/Start in between */
		
		lblRxAEvents  = new LabeledTextDisplay("Asynchronous Event:");
		ae_proc_req  = new LabeledTextDisplay("aE Processing Start");  /* Rx, asynchronous event processing started or (through VM IO) */
		ae_proc_ok    = new LabeledTextDisplay("aE Processing Done");      /* Rx, asynchronous event processing finished or (through VM IO) */
		ae_proc_ovf  = new LabeledTextDisplay("aE Proc. Overflow");  /* Rx, asynchronous event overflow or missing script descriptor or full queue */
		ae_proc_err  = new LabeledTextDisplay("aE Processing Error");  /* Rx, asynchronous event receiving internal error */
		ae_emit_req  = new LabeledTextDisplay("aEvent Emit Request");  /* Tx, asynchronous event sending scheduled */
		ae_emit_ok    = new LabeledTextDisplay("aEvent Emit Finished");    /* Tx, asynchronous event sending finished */
		ae_emit_retried  = new LabeledTextDisplay("aEvent Emit Retried");  /* Tx, asynchronous event rescheduled for sending */
		ae_emit_timeout  = new LabeledTextDisplay("aEvent Emit Timeout");  /* Tx, asynchronous event sending timeout */
		ae_emit_err  = new LabeledTextDisplay("aEvent Emit Error(s)");  /* Tx, asynchronous event internal error */
		
		lblInternal  = new LabeledTextDisplay("Internal Errors:");
		mem_err = new LabeledTextDisplay("Memory Faults"); /* Dynamic memory internal error or invalid index (Sampling or Queuing) */
		pkt_err  = new LabeledTextDisplay("Packet Processing"); /* IOM Packet processing internal error */

		// All displays placed in the three columns, headings included, are handed to
		// equalizeLabels in one call; the blank spacer rows that the column builders create are
		// not in this list.
		VerticalControlPanel.equalizeLabels(
			lblCounts, 
			lblDropped, 
			lblStorage, 
			lblTxSched, 
			lblRxAEvents, 
			lblInternal,
			timestamp,
			iom_cpu_use,
			afdx_cpu_use,
			bytes_rcv,
			bytes_snd,
			pkts_rcv,
			pkts_rcv_s,
			msgs_rcv_q,
			msgs_rcv_sap,
			msgs_icmp,
			pkts_snd,
			pkts_snd_p,
			pkts_snd_s,
			pkts_snd_q,
			pkts_snd_sap,
			msgs_snd_q,
			msgs_snd_sap,
			eth_hdr_err,
			eth_addr_err,
			bus_not_match,
			bus_dis,
			vl_dis,
			vl_lmax_exceed,
			ip_hdr_err,
			ip_addr_err,
			ip_chksum,
			ip_too_big,
			ip_frag_timeout,
			ip_frag_nomatch,
			ip_frag_nomem,
			ip_frag_err,
			udp_chksum,
			addr_not_ours,
			port_dis,
			ic_reset,
			ic_drop,
			rm_skewmax,
			rm_drop,
			buf_rcv_ovwr,
			buf_rcv_ovf,
			buf_snd_ovwr,
			buf_snd_ovf,
			tx_sch_err,
			tx_sch_p_bsy,
			tx_sch_jitter,
			ede_crc_err,
			ede_ord_err,
			ede_age_err,
			ae_proc_req,
			ae_proc_ok,
			ae_proc_ovf,
			ae_proc_err,
			ae_emit_req,
			ae_emit_ok,
			ae_emit_retried,
			ae_emit_timeout,
			ae_emit_err,
			mem_err,
			pkt_err,
			afdx_fw_ver
		);
	}

	/**
	 * Left column: timestamp, a spacer, receive counters then transmit counters, another spacer
	 * and the storage rows. Row order here affects only layout, because refresh updates each
	 * display through its field, not its position.
	 */
	private JComponent makeStatisticsPaneLeft() {
		VerticalControlPanel controlPanelAll = new VerticalControlPanel(4, 6);
		
		controlPanelAll.addControl(timestamp);
		// A fresh display with a single-space label serves as an empty spacer row; refresh never
		// updates it.
		controlPanelAll.addControl(new LabeledTextDisplay(" "));
		controlPanelAll.addControl(lblCounts);
		
		controlPanelAll.addControl(bytes_rcv);
		controlPanelAll.addControl(pkts_rcv);
		controlPanelAll.addControl(pkts_rcv_s);
		controlPanelAll.addControl(msgs_rcv_q);
		controlPanelAll.addControl(msgs_rcv_sap);
		controlPanelAll.addControl(msgs_icmp);

		controlPanelAll.addControl(bytes_snd);
		controlPanelAll.addControl(pkts_snd);
		controlPanelAll.addControl(pkts_snd_p);
		controlPanelAll.addControl(pkts_snd_s);
		controlPanelAll.addControl(pkts_snd_q);
		controlPanelAll.addControl(pkts_snd_sap);
		controlPanelAll.addControl(msgs_snd_q);
		controlPanelAll.addControl(msgs_snd_sap);

		controlPanelAll.addControl(new LabeledTextDisplay(" "));
		controlPanelAll.addControl(lblStorage);
		controlPanelAll.addControl(buf_rcv_ovwr);
		controlPanelAll.addControl(buf_rcv_ovf);
		controlPanelAll.addControl(buf_snd_ovwr);
		controlPanelAll.addControl(buf_snd_ovf);

		return controlPanelAll;
	}

	/**
	 * Middle column: drop-cause counters in an order that differs from the field and refresh
	 * order, then, after a spacer, the integrity and redundancy drop counters before the allowed
	 * resets.
	 */
	private JComponent makeStatisticsPaneMiddle() {
		VerticalControlPanel controlPanelAll = new VerticalControlPanel(4, 6);

		controlPanelAll.addControl(lblDropped);
		controlPanelAll.addControl(eth_hdr_err);
		controlPanelAll.addControl(eth_addr_err);
		controlPanelAll.addControl(bus_not_match);
 		controlPanelAll.addControl(vl_lmax_exceed);
		controlPanelAll.addControl(bus_dis);
		controlPanelAll.addControl(vl_dis);
		controlPanelAll.addControl(port_dis);
 		controlPanelAll.addControl(ip_hdr_err);
		controlPanelAll.addControl(ip_addr_err);
		controlPanelAll.addControl(ip_chksum);
 		controlPanelAll.addControl(ip_frag_nomatch);
 		controlPanelAll.addControl(ip_frag_timeout);
 		controlPanelAll.addControl(ip_frag_nomem);
 		controlPanelAll.addControl(ip_frag_err);
		controlPanelAll.addControl(ip_too_big);
		controlPanelAll.addControl(udp_chksum);
		controlPanelAll.addControl(addr_not_ours);

		controlPanelAll.addControl(new LabeledTextDisplay(" "));
		controlPanelAll.addControl(ic_drop);
		controlPanelAll.addControl(rm_drop);
		controlPanelAll.addControl(ic_reset);
		controlPanelAll.addControl(rm_skewmax);

		return controlPanelAll;
	}

	/**
	 * Right column: scheduler, asynchronous-event and internal-error sections separated by
	 * spacers, ending with CPU load and firmware version.
	 */
	private JComponent makeStatisticsPaneRight() {
		VerticalControlPanel controlPanelAll = new VerticalControlPanel(4, 6);

		controlPanelAll.addControl(lblTxSched);
		controlPanelAll.addControl(tx_sch_err);
		controlPanelAll.addControl(tx_sch_p_bsy);
		controlPanelAll.addControl(tx_sch_jitter);

		controlPanelAll.addControl(new LabeledTextDisplay(" "));
		controlPanelAll.addControl(lblRxAEvents);
		controlPanelAll.addControl(ae_proc_req);
		controlPanelAll.addControl(ae_proc_ok);
		controlPanelAll.addControl(ae_proc_ovf);
		controlPanelAll.addControl(ae_proc_err);
		
		controlPanelAll.addControl(ae_emit_req);
		controlPanelAll.addControl(ae_emit_ok);
		controlPanelAll.addControl(ae_emit_retried);
		controlPanelAll.addControl(ae_emit_timeout);
		controlPanelAll.addControl(ae_emit_err);
		
		controlPanelAll.addControl(new LabeledTextDisplay(" "));
		controlPanelAll.addControl(lblInternal);
		controlPanelAll.addControl(mem_err);
		controlPanelAll.addControl(pkt_err);

		controlPanelAll.addControl(new LabeledTextDisplay(" "));
		controlPanelAll.addControl(afdx_cpu_use);
		controlPanelAll.addControl(iom_cpu_use);
		controlPanelAll.addControl(afdx_fw_ver);

		return controlPanelAll;
	}

	/**
	 * Lays the three column panels side by side in a single GridBagLayout row at gridy 0.
	 */
	private void buildUI() {
		setLayout(new GridBagLayout());

		// Column index used for gridx, incremented after each column is added.
		short col = 0;

		// Must come before the column builders, which add the display fields created here.
		makeLabeledTextDisplays();

		/* * * Left Column * * */
		GridBagConstraints gbc = new GridBagConstraints();

		// The left column sits at cell (0,0) with no inset, anchored top-left.
		gbc.gridx  = col;
		gbc.gridy  = 0;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		add(makeStatisticsPaneLeft(), gbc);

		col++;

		/* * * Middle Column * * */
		gbc = new GridBagConstraints();

		gbc.gridx   = col;
		gbc.gridy   = 0;
		// A 12-pixel left inset separates the middle column from the left one; the right column
		// uses the same gap.
		gbc.insets  = new Insets(0, 12, 0, 0);
		gbc.anchor  = GridBagConstraints.NORTHWEST;
		add(makeStatisticsPaneMiddle(), gbc);

		col++;

		/* * * Right Column * * */
		gbc = new GridBagConstraints();

		gbc.gridx   = col;
		gbc.gridy   = 0;
		gbc.insets  = new Insets(0, 12, 0, 0);
		gbc.anchor  = GridBagConstraints.NORTHWEST;
		// Only this cell has weights, so GridBagLayout gives all spare width and height to the
		// rightmost cell. With NORTHWEST anchors the three columns stay packed at the top-left
		// instead of being centred, as they would be if every weight were zero.
		gbc.weightx = 1.0;
		gbc.weighty = 1.0;
		add(makeStatisticsPaneRight(), gbc);

		col++;
	}
}

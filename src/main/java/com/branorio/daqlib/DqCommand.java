/*
 * Maps each IOM command to the integer code it is sent as, which toInt returns. All codes are
 * multiples of 4 except GETPRM at 0x0171 and IOCTLD at 0x019A, which sit just above SETPRM and
 * IOCTL.
 */
package com.branorio.daqlib;

// DAQ IOM software retained command enumeration
public enum DqCommand
{
	DQCMD_ECHO( 0x0104 ),
	DQCMD_RST( 0x0110 ),
	DQCMD_WRVAL( 0x0114 ),
	DQCMD_RDVAL( 0x0118 ),
	DQCMD_WRVALM( 0x011C ),
	DQCMD_RDVALM( 0x0120 ),
	DQCMD_SETCFG( 0x0124 ),
	DQCMD_RDSTS( 0x0128 ),
	DQCMD_WRCHNL( 0x012C ),
	DQCMD_RDCHNL( 0x0130 ),
	DQCMD_SETCLK( 0x0134 ),
	DQCMD_START( 0x0138 ),
	DQCMD_SETCL( 0x013C ),
	DQCMD_SETTRL( 0x0140 ),
	DQCMD_WRFIFO( 0x0150 ),
	DQCMD_RDFIFO( 0x0154 ),
	DQCMD_WRRDFIFO( 0x0158 ),
	DQCMD_WRFLASH( 0x015C ),
	DQCMD_UPDFLASH( 0x0160 ),
	DQCMD_SETCOMM( 0x0164 ),
	DQCMD_SETNAME( 0x0168 ),
	DQCMD_RDNAME( 0x016C ),
	DQCMD_SETPRM( 0x0170 ),
	DQCMD_GETPRM( 0x0171 ),
	DQCMD_SETCAL( 0x0174 ),
	DQCMD_SAVEPRM( 0x0178 ),
	DQCMD_SETMD( 0x017C ),
	DQCMD_SETRPLMAX( 0x0180 ),
	DQCMD_SETPASS( 0x0184 ),
	DQCMD_GETCRC( 0x0188 ),
	DQCMD_GETCAPS( 0x0190 ),
	DQCMD_INITIOM( 0x0194 ),
	DQCMD_IOCTL( 0x0198 ),
	DQCMD_IOCTLD( 0x019A ),
	DQCMD_SETLOCK( 0x01C0 );

	/**
	 * Each constant's code is fixed here, while toString still returns the constant name, which is
	 * the text that exception messages show.
	 */
	DqCommand( int commandValue )
	{
		mValue = commandValue;
	}

	public int toInt()
	{
		return mValue;
	}

	private final int mValue;
}

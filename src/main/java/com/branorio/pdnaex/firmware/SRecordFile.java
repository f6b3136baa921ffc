package com.branorio.pdnaex.firmware;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * A Motorola S-record file read into the memory image that its data records (S1, S2, S3) hold.
 * The image starts at the lowest address of the data; gaps between records read as 0xFF, the
 * value of erased flash. A file that is not a valid S-record file raises an IOException.
 */
public class SRecordFile {
	private byte[] mData;
	
	public SRecordFile(File file) throws FileNotFoundException, IOException {
		List<MotorolaSRecord> dataRecords = new ArrayList<MotorolaSRecord>();
		long lowest = Long.MAX_VALUE;
		long highest = 0;
		
		try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
			int lineNum = 0;
			String line;
			while ((line = reader.readLine()) != null) {
				lineNum++;
				line = line.trim();
				if (line.isEmpty()) {
					continue;
				}
				
				MotorolaSRecord record;
				try {
					if (line.charAt(0) != 'S') {
						throw new IllegalArgumentException("Record does not start with 'S'");
					}
					record = new MotorolaSRecord(line);
				}
				catch (RuntimeException ex) {
					throw new IOException("Invalid S-record at line " + lineNum + ": " + ex.getMessage(), ex);
				}
				
				int type = record.getType();
				if (type == MotorolaSRecord.S1 || type == MotorolaSRecord.S2 || type == MotorolaSRecord.S3) {
					dataRecords.add(record);
					lowest = Math.min(lowest, record.getAddress());
					highest = Math.max(highest, record.getAddress() + record.getData().length);
				}
			}
		}
		
		if (dataRecords.isEmpty()) {
			throw new IOException("No data records in " + file.getName());
		}
		if (highest - lowest > Integer.MAX_VALUE) {
			throw new IOException("Image in " + file.getName() + " is too large");
		}
		
		mData = new byte[(int) (highest - lowest)];
		Arrays.fill(mData, (byte) 0xFF);
		for (MotorolaSRecord record : dataRecords) {
			byte[] data = record.getData();
			System.arraycopy(data, 0, mData, (int) (record.getAddress() - lowest), data.length);
		}
	}
	
	/**
	 * Returns the image that the data records hold.
	 */
	public byte[] getData() {
		return mData;
	}
}

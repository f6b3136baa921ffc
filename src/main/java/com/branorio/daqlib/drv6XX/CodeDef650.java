/*
 * Defines timecode frame layouts as a name plus an ordered table of ValidTable650 entries, and
 * packs each layout into one byte block. Callers build a definition by listing factory-made
 * entries in frame order, because an entry's list index is its position in the encoded table. The
 * static initializer creates six shared definitions once, when the class is initialized.
 * toByteArray writes the name, the entry count and each entry's 8-byte form into a single buffer.
 * The constructor's 128-entry cap keeps that buffer no longer than MAX_RAW_SIZE.
 */
package com.branorio.daqlib.drv6XX;

import com.branorio.util.ByteConverter;
import com.branorio.util.StringUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * No method in this class adds, removes or reorders entries after construction, and callers only
 * get a read-only view of the list, so a definition's table keeps its original order.
 */
public final class CodeDef650
{
   /**
    * Each constant is declared without an initializer and assigned exactly once in the static
    * block at the end of the class, as a final static field requires. IRIG_A_DEF, IRIG_B_DEF,
    * IRIG_E_DEF and IRIG_G_DEF hold 100 entries each; IRIG_D_DEF and IRIG_H_DEF hold 60.
    */
   public static final CodeDef650 IRIG_A_DEF;
   public static final CodeDef650 IRIG_B_DEF;
   public static final CodeDef650 IRIG_D_DEF;
   public static final CodeDef650 IRIG_E_DEF;
   public static final CodeDef650 IRIG_G_DEF;
   public static final CodeDef650 IRIG_H_DEF;

   /**
    * 1060 = 32 name bytes + 128 entries × 8 bytes + 4 count bytes, which is the length toByteArray
    * returns for a table at the constructor's limit. If that limit is raised without changing this
    * value, toByteArray can return more than MAX_RAW_SIZE bytes.
    */
   public static final int MAX_RAW_SIZE = 1060;

   /**
    * Stored exactly as passed in. toByteArray encodes it as ASCII and keeps at most its first 31
    * bytes.
    */
   private final String mTimecodeName;
   /**
    * Index i in this list becomes entry i in the encoded table, so the order of the constructor
    * arguments is significant.
    */
   private final List<ValidTable650> mValTable;

   /**
    * Entries are passed as varargs in frame order. If a caller passes an explicit null array
    * instead, valTable.length throws NullPointerException before the list is built.
    */
   public CodeDef650( String timecodeName, ValidTable650... valTable )
   {
      super();
      this.mTimecodeName = timecodeName;
      // 128 entries are accepted and 129 are rejected. The name field is already assigned at this
      // point, but the half-built object never reaches the caller because the constructor throws.
      if( valTable.length > 128 )
         throw new IllegalArgumentException( "Number of validation table entries must not exceed 128" );
      // Copies the array's references into a new list, so later writes to the caller's array do
      // not change this table. The entry objects themselves are shared with the caller, not
      // copied.
      this.mValTable = new ArrayList<>( Arrays.asList( valTable ) );
   }

   /**
    * Returns the unencoded name. toByteArray may shorten it to 31 bytes.
    */
   public String getTimecodeName()
   {
      return this.mTimecodeName;
   }

   /**
    * This is the value that toByteArray writes into the count field after the name.
    */
   public int getValTableSize()
   {
      return this.mValTable.size();
   }

   /**
    * Gives a read-only view of the live list. Any add, remove or set call on it throws
    * UnsupportedOperationException. The entries it yields are the same objects that toByteArray
    * encodes.
    */
   public List<ValidTable650> getValTableEntries()
   {
      return Collections.unmodifiableList( this.mValTable );
   }

   // Layout: 32-byte null-terminated name, entry count, then 8 bytes per entry
   public byte[] toByteArray()
   {
      int curPos = 0;
      // The size is 32 bytes for the name field, 8 per entry and 4 for the count. That gives 32 +
      // 100×8 + 4 = 836 bytes for IRIG_A_DEF and 32 + 60×8 + 4 = 516 for IRIG_D_DEF; an empty
      // table gives 36. A new Java array starts all zero, so name bytes that are not written stay
      // 0.
      byte[] rawBuf = new byte[32 + this.mValTable.size() * 8 + 4];
      // The name is turned into bytes before truncation, so the 31-byte cap below counts encoded
      // bytes, not characters.
      byte[] nameBytes = StringUtils.stringToAsciiBytes( mTimecodeName );
      // Caps the copy at 31 bytes so the 32-byte field always keeps room for a terminator. For
      // example, "IRIG A" is 6 bytes: it is copied to offsets 0–5 and the 0 goes at offset 6. A
      // 40-byte name keeps only its first 31 bytes and ends with the 0 at offset 31.
      int lenToWrite = (nameBytes.length > 31) ? 31 : nameBytes.length;
      for( int i = 0; i < lenToWrite; i++ )
         rawBuf[curPos + i] = nameBytes[i];
      // The terminator goes straight after the copied bytes, at offset 31 at most, so it never
      // reaches the count field that starts at offset 32.
      rawBuf[curPos + lenToWrite] = 0;
      // Always advances by the full 32-byte field, whatever the name's length, so the count is
      // written at the same offset for every definition.
      curPos += 32;

      // intToBytes writes the count at curPos and returns the next free position. The buffer sets
      // aside exactly 4 bytes for this field, between the name field and the first entry.
      curPos = ByteConverter.intToBytes( mValTable.size(), rawBuf, curPos );
      // A separate cursor walks the entry area. Entries are written back to back from the position
      // intToBytes returned, in list order.
      int curValTablePos = curPos;
      byte[] valTableEntryBytes;
      for( ValidTable650 valEntry : mValTable )
      {
         valTableEntryBytes = valEntry.toByteArray();
         // Copies exactly the first 8 bytes of each entry's encoding. System.arraycopy throws
         // IndexOutOfBoundsException if an entry's array is shorter than 8 bytes, and any bytes
         // past 8 are not copied.
         System.arraycopy( valTableEntryBytes, 0, rawBuf, curValTablePos, 8 );
         curValTablePos += 8;
      }

      // With every entry written, the count field and entries end exactly at the buffer's end, so
      // the returned array has no unused tail.
      return rawBuf;
   }

   /**
    * Builds the six shared definitions when the class is initialized. In every table a position-id
    * entry opens each group of ten, at indices 0, 10, 20 and so on, with one extra at index 1. The
    * Bcd, Cf and Sbs factory families give each entry its section. Where a field spans several
    * positions, its factory takes a bit index that counts up across every group the field covers.
    */
   static
   {
      // 100 entries. Seconds bits 0–3 and 4–6 sit at indices 2–5 and 7–9, on either side of a
      // no-op at 6. Minutes, hours and days use the same split in the groups at 10, 20 and 30, and
      // days bits 8 and 9 continue at 41–42. SecTenths bits 0–3 take 46–49 and year bits 0–7 fill
      // the group at 50, followed by all-no-op Cf groups at 60 and 70. SecsOfDay bits 0–8 and 9–16
      // occupy 81–89 and 91–98, on either side of the Sbs position id at 90.
      IRIG_A_DEF = new CodeDef650( "IRIG A",
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdSecondsBit( 0 ),
         ValidTable650.createBcdSecondsBit( 1 ),
         ValidTable650.createBcdSecondsBit( 2 ),
         ValidTable650.createBcdSecondsBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdSecondsBit( 4 ),
         ValidTable650.createBcdSecondsBit( 5 ),
         ValidTable650.createBcdSecondsBit( 6 ),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdMinutesBit( 0 ),
         ValidTable650.createBcdMinutesBit( 1 ),
         ValidTable650.createBcdMinutesBit( 2 ),
         ValidTable650.createBcdMinutesBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdMinutesBit( 4 ),
         ValidTable650.createBcdMinutesBit( 5 ),
         ValidTable650.createBcdMinutesBit( 6 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdHoursBit( 0 ),
         ValidTable650.createBcdHoursBit( 1 ),
         ValidTable650.createBcdHoursBit( 2 ),
         ValidTable650.createBcdHoursBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdHoursBit( 4 ),
         ValidTable650.createBcdHoursBit( 5 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdDaysBit( 0 ),
         ValidTable650.createBcdDaysBit( 1 ),
         ValidTable650.createBcdDaysBit( 2 ),
         ValidTable650.createBcdDaysBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdDaysBit( 4 ),
         ValidTable650.createBcdDaysBit( 5 ),
         ValidTable650.createBcdDaysBit( 6 ),
         ValidTable650.createBcdDaysBit( 7 ),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdDaysBit( 8 ),
         ValidTable650.createBcdDaysBit( 9 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdSecTenthsBit( 0 ),
         ValidTable650.createBcdSecTenthsBit( 1 ),
         ValidTable650.createBcdSecTenthsBit( 2 ),
         ValidTable650.createBcdSecTenthsBit( 3 ),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createCfYearBit( 0 ),
         ValidTable650.createCfYearBit( 1 ),
         ValidTable650.createCfYearBit( 2 ),
         ValidTable650.createCfYearBit( 3 ),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfYearBit( 4 ),
         ValidTable650.createCfYearBit( 5 ),
         ValidTable650.createCfYearBit( 6 ),
         ValidTable650.createCfYearBit( 7 ),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createSbsSecsOfDayBit( 0 ),
         ValidTable650.createSbsSecsOfDayBit( 1 ),
         ValidTable650.createSbsSecsOfDayBit( 2 ),
         ValidTable650.createSbsSecsOfDayBit( 3 ),
         ValidTable650.createSbsSecsOfDayBit( 4 ),
         ValidTable650.createSbsSecsOfDayBit( 5 ),
         ValidTable650.createSbsSecsOfDayBit( 6 ),
         ValidTable650.createSbsSecsOfDayBit( 7 ),
         ValidTable650.createSbsSecsOfDayBit( 8 ),
         ValidTable650.createSbsPosIdBit(),
         ValidTable650.createSbsSecsOfDayBit( 9 ),
         ValidTable650.createSbsSecsOfDayBit( 10 ),
         ValidTable650.createSbsSecsOfDayBit( 11 ),
         ValidTable650.createSbsSecsOfDayBit( 12 ),
         ValidTable650.createSbsSecsOfDayBit( 13 ),
         ValidTable650.createSbsSecsOfDayBit( 14 ),
         ValidTable650.createSbsSecsOfDayBit( 15 ),
         ValidTable650.createSbsSecsOfDayBit( 16 ),
         ValidTable650.createSbsNopBit() );

      // Same 100-entry layout as IRIG_A_DEF, except that indices 46–49 are Bcd no-ops instead of
      // SecTenths bits. All other entries sit at the same indices as in IRIG_A_DEF.
      IRIG_B_DEF = new CodeDef650( "IRIG B",
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdSecondsBit( 0 ),
         ValidTable650.createBcdSecondsBit( 1 ),
         ValidTable650.createBcdSecondsBit( 2 ),
         ValidTable650.createBcdSecondsBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdSecondsBit( 4 ),
         ValidTable650.createBcdSecondsBit( 5 ),
         ValidTable650.createBcdSecondsBit( 6 ),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdMinutesBit( 0 ),
         ValidTable650.createBcdMinutesBit( 1 ),
         ValidTable650.createBcdMinutesBit( 2 ),
         ValidTable650.createBcdMinutesBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdMinutesBit( 4 ),
         ValidTable650.createBcdMinutesBit( 5 ),
         ValidTable650.createBcdMinutesBit( 6 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdHoursBit( 0 ),
         ValidTable650.createBcdHoursBit( 1 ),
         ValidTable650.createBcdHoursBit( 2 ),
         ValidTable650.createBcdHoursBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdHoursBit( 4 ),
         ValidTable650.createBcdHoursBit( 5 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdDaysBit( 0 ),
         ValidTable650.createBcdDaysBit( 1 ),
         ValidTable650.createBcdDaysBit( 2 ),
         ValidTable650.createBcdDaysBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdDaysBit( 4 ),
         ValidTable650.createBcdDaysBit( 5 ),
         ValidTable650.createBcdDaysBit( 6 ),
         ValidTable650.createBcdDaysBit( 7 ),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdDaysBit( 8 ),
         ValidTable650.createBcdDaysBit( 9 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createCfYearBit( 0 ),
         ValidTable650.createCfYearBit( 1 ),
         ValidTable650.createCfYearBit( 2 ),
         ValidTable650.createCfYearBit( 3 ),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfYearBit( 4 ),
         ValidTable650.createCfYearBit( 5 ),
         ValidTable650.createCfYearBit( 6 ),
         ValidTable650.createCfYearBit( 7 ),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createSbsSecsOfDayBit( 0 ),
         ValidTable650.createSbsSecsOfDayBit( 1 ),
         ValidTable650.createSbsSecsOfDayBit( 2 ),
         ValidTable650.createSbsSecsOfDayBit( 3 ),
         ValidTable650.createSbsSecsOfDayBit( 4 ),
         ValidTable650.createSbsSecsOfDayBit( 5 ),
         ValidTable650.createSbsSecsOfDayBit( 6 ),
         ValidTable650.createSbsSecsOfDayBit( 7 ),
         ValidTable650.createSbsSecsOfDayBit( 8 ),
         ValidTable650.createSbsPosIdBit(),
         ValidTable650.createSbsSecsOfDayBit( 9 ),
         ValidTable650.createSbsSecsOfDayBit( 10 ),
         ValidTable650.createSbsSecsOfDayBit( 11 ),
         ValidTable650.createSbsSecsOfDayBit( 12 ),
         ValidTable650.createSbsSecsOfDayBit( 13 ),
         ValidTable650.createSbsSecsOfDayBit( 14 ),
         ValidTable650.createSbsSecsOfDayBit( 15 ),
         ValidTable650.createSbsSecsOfDayBit( 16 ),
         ValidTable650.createSbsNopBit() );

      // 60 entries, ending with the Cf group at 50; there are no year or SecsOfDay entries.
      // Indices 2–9 and 11–19, which carry seconds and minutes bits in IRIG_A_DEF, are Cf no-op
      // entries here. Hours and days bits keep IRIG_A_DEF's indices, and 43–49 are Bcd no-ops.
      IRIG_D_DEF = new CodeDef650( "IRIG D",
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdHoursBit( 0 ),
         ValidTable650.createBcdHoursBit( 1 ),
         ValidTable650.createBcdHoursBit( 2 ),
         ValidTable650.createBcdHoursBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdHoursBit( 4 ),
         ValidTable650.createBcdHoursBit( 5 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdDaysBit( 0 ),
         ValidTable650.createBcdDaysBit( 1 ),
         ValidTable650.createBcdDaysBit( 2 ),
         ValidTable650.createBcdDaysBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdDaysBit( 4 ),
         ValidTable650.createBcdDaysBit( 5 ),
         ValidTable650.createBcdDaysBit( 6 ),
         ValidTable650.createBcdDaysBit( 7 ),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdDaysBit( 8 ),
         ValidTable650.createBcdDaysBit( 9 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit() );

      // Matches IRIG_B_DEF entry for entry, except that seconds bits 0–3 at indices 2–5 are
      // replaced by Bcd no-ops. Seconds bits 4–6 stay at 7–9, so the table still has 100 entries.
      IRIG_E_DEF = new CodeDef650( "IRIG E",
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdSecondsBit( 4 ),
         ValidTable650.createBcdSecondsBit( 5 ),
         ValidTable650.createBcdSecondsBit( 6 ),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdMinutesBit( 0 ),
         ValidTable650.createBcdMinutesBit( 1 ),
         ValidTable650.createBcdMinutesBit( 2 ),
         ValidTable650.createBcdMinutesBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdMinutesBit( 4 ),
         ValidTable650.createBcdMinutesBit( 5 ),
         ValidTable650.createBcdMinutesBit( 6 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdHoursBit( 0 ),
         ValidTable650.createBcdHoursBit( 1 ),
         ValidTable650.createBcdHoursBit( 2 ),
         ValidTable650.createBcdHoursBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdHoursBit( 4 ),
         ValidTable650.createBcdHoursBit( 5 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdDaysBit( 0 ),
         ValidTable650.createBcdDaysBit( 1 ),
         ValidTable650.createBcdDaysBit( 2 ),
         ValidTable650.createBcdDaysBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdDaysBit( 4 ),
         ValidTable650.createBcdDaysBit( 5 ),
         ValidTable650.createBcdDaysBit( 6 ),
         ValidTable650.createBcdDaysBit( 7 ),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdDaysBit( 8 ),
         ValidTable650.createBcdDaysBit( 9 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createCfYearBit( 0 ),
         ValidTable650.createCfYearBit( 1 ),
         ValidTable650.createCfYearBit( 2 ),
         ValidTable650.createCfYearBit( 3 ),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfYearBit( 4 ),
         ValidTable650.createCfYearBit( 5 ),
         ValidTable650.createCfYearBit( 6 ),
         ValidTable650.createCfYearBit( 7 ),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createSbsSecsOfDayBit( 0 ),
         ValidTable650.createSbsSecsOfDayBit( 1 ),
         ValidTable650.createSbsSecsOfDayBit( 2 ),
         ValidTable650.createSbsSecsOfDayBit( 3 ),
         ValidTable650.createSbsSecsOfDayBit( 4 ),
         ValidTable650.createSbsSecsOfDayBit( 5 ),
         ValidTable650.createSbsSecsOfDayBit( 6 ),
         ValidTable650.createSbsSecsOfDayBit( 7 ),
         ValidTable650.createSbsSecsOfDayBit( 8 ),
         ValidTable650.createSbsPosIdBit(),
         ValidTable650.createSbsSecsOfDayBit( 9 ),
         ValidTable650.createSbsSecsOfDayBit( 10 ),
         ValidTable650.createSbsSecsOfDayBit( 11 ),
         ValidTable650.createSbsSecsOfDayBit( 12 ),
         ValidTable650.createSbsSecsOfDayBit( 13 ),
         ValidTable650.createSbsSecsOfDayBit( 14 ),
         ValidTable650.createSbsSecsOfDayBit( 15 ),
         ValidTable650.createSbsSecsOfDayBit( 16 ),
         ValidTable650.createSbsNopBit() );

      // Follows IRIG_A_DEF through index 49, SecTenths bits at 46–49 included, then puts SecHunds
      // bits 0–3 at 51–54 followed by five Cf no-ops. That moves the year group to 60–69 and
      // leaves one all-no-op Cf group at 70. The Cf position id at 80 and the SecsOfDay bits
      // therefore land at the same indices as in IRIG_A_DEF, and the total stays 100.
      IRIG_G_DEF = new CodeDef650( "IRIG G",
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdSecondsBit( 0 ),
         ValidTable650.createBcdSecondsBit( 1 ),
         ValidTable650.createBcdSecondsBit( 2 ),
         ValidTable650.createBcdSecondsBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdSecondsBit( 4 ),
         ValidTable650.createBcdSecondsBit( 5 ),
         ValidTable650.createBcdSecondsBit( 6 ),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdMinutesBit( 0 ),
         ValidTable650.createBcdMinutesBit( 1 ),
         ValidTable650.createBcdMinutesBit( 2 ),
         ValidTable650.createBcdMinutesBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdMinutesBit( 4 ),
         ValidTable650.createBcdMinutesBit( 5 ),
         ValidTable650.createBcdMinutesBit( 6 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdHoursBit( 0 ),
         ValidTable650.createBcdHoursBit( 1 ),
         ValidTable650.createBcdHoursBit( 2 ),
         ValidTable650.createBcdHoursBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdHoursBit( 4 ),
         ValidTable650.createBcdHoursBit( 5 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdDaysBit( 0 ),
         ValidTable650.createBcdDaysBit( 1 ),
         ValidTable650.createBcdDaysBit( 2 ),
         ValidTable650.createBcdDaysBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdDaysBit( 4 ),
         ValidTable650.createBcdDaysBit( 5 ),
         ValidTable650.createBcdDaysBit( 6 ),
         ValidTable650.createBcdDaysBit( 7 ),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdDaysBit( 8 ),
         ValidTable650.createBcdDaysBit( 9 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdSecTenthsBit( 0 ),
         ValidTable650.createBcdSecTenthsBit( 1 ),
         ValidTable650.createBcdSecTenthsBit( 2 ),
         ValidTable650.createBcdSecTenthsBit( 3 ),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createBcdSecHundsBit( 0 ),
         ValidTable650.createBcdSecHundsBit( 1 ),
         ValidTable650.createBcdSecHundsBit( 2 ),
         ValidTable650.createBcdSecHundsBit( 3 ),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createCfYearBit( 0 ),
         ValidTable650.createCfYearBit( 1 ),
         ValidTable650.createCfYearBit( 2 ),
         ValidTable650.createCfYearBit( 3 ),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfYearBit( 4 ),
         ValidTable650.createCfYearBit( 5 ),
         ValidTable650.createCfYearBit( 6 ),
         ValidTable650.createCfYearBit( 7 ),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createSbsSecsOfDayBit( 0 ),
         ValidTable650.createSbsSecsOfDayBit( 1 ),
         ValidTable650.createSbsSecsOfDayBit( 2 ),
         ValidTable650.createSbsSecsOfDayBit( 3 ),
         ValidTable650.createSbsSecsOfDayBit( 4 ),
         ValidTable650.createSbsSecsOfDayBit( 5 ),
         ValidTable650.createSbsSecsOfDayBit( 6 ),
         ValidTable650.createSbsSecsOfDayBit( 7 ),
         ValidTable650.createSbsSecsOfDayBit( 8 ),
         ValidTable650.createSbsPosIdBit(),
         ValidTable650.createSbsSecsOfDayBit( 9 ),
         ValidTable650.createSbsSecsOfDayBit( 10 ),
         ValidTable650.createSbsSecsOfDayBit( 11 ),
         ValidTable650.createSbsSecsOfDayBit( 12 ),
         ValidTable650.createSbsSecsOfDayBit( 13 ),
         ValidTable650.createSbsSecsOfDayBit( 14 ),
         ValidTable650.createSbsSecsOfDayBit( 15 ),
         ValidTable650.createSbsSecsOfDayBit( 16 ),
         ValidTable650.createSbsNopBit() );

      // Same 60-entry shape as IRIG_D_DEF, except that the group at 10 carries minutes bits 0–3
      // and 4–6 at indices 11–14 and 16–18, with Bcd no-ops at 15 and 19. Indices 2–9 remain Cf
      // no-ops, so this table has no seconds bits.
      IRIG_H_DEF = new CodeDef650( "IRIG H",
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdMinutesBit( 0 ),
         ValidTable650.createBcdMinutesBit( 1 ),
         ValidTable650.createBcdMinutesBit( 2 ),
         ValidTable650.createBcdMinutesBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdMinutesBit( 4 ),
         ValidTable650.createBcdMinutesBit( 5 ),
         ValidTable650.createBcdMinutesBit( 6 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdHoursBit( 0 ),
         ValidTable650.createBcdHoursBit( 1 ),
         ValidTable650.createBcdHoursBit( 2 ),
         ValidTable650.createBcdHoursBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdHoursBit( 4 ),
         ValidTable650.createBcdHoursBit( 5 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdDaysBit( 0 ),
         ValidTable650.createBcdDaysBit( 1 ),
         ValidTable650.createBcdDaysBit( 2 ),
         ValidTable650.createBcdDaysBit( 3 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdDaysBit( 4 ),
         ValidTable650.createBcdDaysBit( 5 ),
         ValidTable650.createBcdDaysBit( 6 ),
         ValidTable650.createBcdDaysBit( 7 ),
         ValidTable650.createBcdPosIdBit(),
         ValidTable650.createBcdDaysBit( 8 ),
         ValidTable650.createBcdDaysBit( 9 ),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createBcdNopBit(),
         ValidTable650.createCfPosIdBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit(),
         ValidTable650.createCfNopBit() );
   }
}

/*
 * A panel that edits a date and time through a month combo, day and year spinners and an HH:MM:SS
 * text field, all backed by one GregorianCalendar. Each control edit writes its field into the
 * calendar and clamps the year into the min to max range. It then rewrites every control from the
 * calendar and notifies the registered ChangeListeners. The mPopulating flag marks that rewrite,
 * so the listener callbacks it triggers return early instead of looping. setDateTime and
 * getDateTime write and read the same calendar.
 */
package com.branorio.ui;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;

import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.text.MaskFormatter;

public class DateTimeEditor extends JPanel implements ActionListener, ChangeListener, PropertyChangeListener
{
   private static final String[] sMonthStrs = new String[] {"January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December"};
   /**
    * The mask is for 24-hour times, with '0' filling any digit not entered, and the stored value
    * keeps its colons.
    */
   private static final MaskFormatter sTimeFormat;

   static
   {
      MaskFormatter maskFormToSave = null;
      try
      {
         maskFormToSave = new MaskFormatter("##:##:##");
         maskFormToSave.setPlaceholderCharacter('0');
         maskFormToSave.setValueContainsLiteralCharacters(true);
      }
      catch (ParseException e)
      {
      }
      sTimeFormat = maskFormToSave;
   }
   
   private List<ChangeListener> mChangeListeners = new ArrayList<ChangeListener>();
   
   private JComboBox mMonthCombo;
   private JSpinner mMonthDaySpin;
   private JSpinner mYearSpin;
   private JFormattedTextField mTimeField;
   
   private int mMinYear;
   private int mMaxYear;

   /**
    * This calendar holds the value. It is lenient by default, so day or month values out of range
    * roll into neighbouring dates when the fields are next computed.
    */
   private GregorianCalendar mValueCal;
   
   /**
    * This is true only while refreshControls writes to the controls.
    */
   private boolean mPopulating;
   
   public DateTimeEditor(int minYear, int maxYear)
   {
      if(minYear < 1) {throw new IllegalArgumentException("minYear must be at least 1");}
      if(maxYear < minYear) { throw new IllegalArgumentException("maxYear must be at least minYear");}
      mMinYear = minYear;
      mMaxYear = maxYear;
      
      mMonthCombo = new JComboBox(sMonthStrs);
      mMonthCombo.addActionListener(this);
      
      // The 0 to 32 range lets the day step one past either end of a month. The lenient calendar
      // turns 32 into the 1st of the next month and 0 into the last day of the previous month, and
      // the refresh then shows the result.
      mMonthDaySpin = new JSpinner(new SpinnerNumberModel(1, 0, 32, 1));
      mMonthDaySpin.addChangeListener(this);
      
      // The spinner itself cannot leave the year range, and validateDateYear covers setDateTime
      // and date rollovers.
      mYearSpin = new JSpinner(new SpinnerNumberModel(mMinYear, mMinYear, mMaxYear, 1));
      GuiUtils.setSpinnerEditor(mYearSpin, new JSpinner.NumberEditor(mYearSpin, "#"));
      mYearSpin.addChangeListener(this);
      
      mTimeField = new JFormattedTextField(sTimeFormat);
      mTimeField.setHorizontalAlignment(SwingConstants.TRAILING);
      GuiUtils.setTextFieldMaxString(mTimeField, "00:00:00");
      // Only the committed "value" property is watched, so typing changes the date only once the
      // field commits.
      mTimeField.addPropertyChangeListener("value", this);
      GuiUtils.selectContentsOnFocus(mTimeField);
      
      mValueCal = new GregorianCalendar();
      
      layoutUI();
      
      // This clamps the current date into the year range before the first refresh, e.g. a maxYear
      // in the past moves today to 31 December of maxYear.
      validateDateYear();
      refreshControls();
   }
   
   public void setDateTime(Date date)
   {
      mValueCal.setTime(date);
      validateDateYear();
      refreshControls();
   }
   
   public Date getDateTime()
   {
      return mValueCal.getTime();
   }
   
   private void validateDateYear()
   {
      // Only the year is checked, and the time of day is kept when the date is clamped.
      int year = mValueCal.get(GregorianCalendar.YEAR);
      
      if(year < mMinYear)
      {
         // if the year is too low, set the date to the first day of the min year
         mValueCal.set(GregorianCalendar.MONTH, GregorianCalendar.JANUARY);
         mValueCal.set(GregorianCalendar.DATE, 1);
         mValueCal.set(GregorianCalendar.YEAR, mMinYear);
      }
      else if(year > mMaxYear)
      {
         // if the year is too high, set the date to the last day of the max year
         mValueCal.set(GregorianCalendar.MONTH, GregorianCalendar.DECEMBER);
         mValueCal.set(GregorianCalendar.DATE, 31);
         mValueCal.set(GregorianCalendar.YEAR, mMaxYear);
      }
   }

   private void refreshControls()
   {
      mPopulating = true;
      
      // MONTH is zero-based, which matches the index order of sMonthStrs in the combo.
      mMonthCombo.setSelectedIndex(mValueCal.get(GregorianCalendar.MONTH));
      mMonthDaySpin.setValue(mValueCal.get(GregorianCalendar.DATE));
      mYearSpin.setValue(mValueCal.get(GregorianCalendar.YEAR));
      mTimeField.setValue(getCalendarTimeString());
      
      mPopulating = false;
   }

   private String getCalendarTimeString()
   {
      // Have to adjust to a 24 hour value. GregorianCalendar uses 12 hour and AM/PM
      int hr = mValueCal.get(GregorianCalendar.HOUR);
      // HOUR runs from 0 to 11, so the hr < 12 test always holds; e.g. 3 PM reads HOUR 3 and
      // becomes 15, and midnight stays 0.
      if((mValueCal.get(GregorianCalendar.AM_PM) == GregorianCalendar.PM) && (hr < 12))
      {
         hr += 12;
      }
      
      return String.format("%02d:%02d:%02d", hr, mValueCal.get(GregorianCalendar.MINUTE), mValueCal.get(GregorianCalendar.SECOND));
   }

   private void setCalendarTimeFromString(String value)
   {
      // Have to adjust from a 24 hour value. GregorianCalendar uses 12 hour and AM/PM
      String[] components = value.split(":");
      int hr = Integer.parseInt(components[0]);
      int min = Integer.parseInt(components[1]);
      int sec = Integer.parseInt(components[2]);
      int chkPeriod = 0;
      // Hours 12 to 23 become PM through hr % 12, e.g. 15 becomes 3 PM and 12 becomes 0 PM, which
      // is noon, while 0 to 11 stay AM.
      if(hr > 11)
      {
         hr %= 12;
         chkPeriod = 1;
      }
      
      mValueCal.set(GregorianCalendar.HOUR, hr);
      mValueCal.set(GregorianCalendar.MINUTE, min);
      mValueCal.set(GregorianCalendar.SECOND, sec);
      mValueCal.set(GregorianCalendar.AM_PM, chkPeriod);
   }

   public void addChangeListener(ChangeListener l)
   {
      mChangeListeners.add(l);
   }
   
   public void removeChangeListener(ChangeListener l)
   {
      mChangeListeners.remove(l);
   }

   private void fireChangeEvent()
   {
      ChangeEvent evt = new ChangeEvent(this);
      
      // Listeners run in the order they were added, and a listener added twice is notified twice.
      for(ChangeListener l : mChangeListeners)
      {
         l.stateChanged(evt);
      }
   }

   @Override
   public void actionPerformed(ActionEvent e)
   {
      if(mPopulating) { return; }
      
      if(e.getSource() == mMonthCombo)
      {
         // setting the month can roll the date into the next month when the day-of-month is past the end of the
         // selected month, so set the month, force the calendar to recompute its fields, then set the month again
         mValueCal.set(GregorianCalendar.MONTH, mMonthCombo.getSelectedIndex());
         mValueCal.getTime();
         mValueCal.set(GregorianCalendar.MONTH, mMonthCombo.getSelectedIndex());

         // after changing the month, validate that the current date(day) is valid for the new month
         int maxDay = mValueCal.getActualMaximum(GregorianCalendar.DATE);
         // Trace for 31 January with February picked: the first set gives 31 February, getTime
         // normalises it to early March, and the second set brings it back to February with a
         // small day. The spinner, not yet refreshed, still reads 31, which exceeds February's
         // maximum, so the day becomes the last day of February.
         int curDay = ((Number)mMonthDaySpin.getValue()).intValue();
         if(curDay > maxDay)
         {
            mValueCal.set(GregorianCalendar.DATE, maxDay);
         }
      }
      
      validateDateYear();
      refreshControls();
      
      fireChangeEvent();
   }

   @Override
   public void propertyChange(PropertyChangeEvent evt)
   {
      if(mPopulating) { return; }
      
      if(evt.getSource() == mTimeField)
      {
         // The field's value keeps its colons, so splitting on ':' yields the hour, minute and
         // second.
         setCalendarTimeFromString(mTimeField.getValue().toString());
      }
      
      validateDateYear();
      refreshControls();
      
      fireChangeEvent();
   }

   @Override
   public void stateChanged(ChangeEvent e)
   {
      if(mPopulating) { return; }
      
      if(e.getSource() == mMonthDaySpin)
      {
         int dayToSet = ((Number)mMonthDaySpin.getValue()).intValue();
         mValueCal.set(GregorianCalendar.DATE, dayToSet);
      }
      else if(e.getSource() == mYearSpin)
      {
         int yearToSet = ((Number)mYearSpin.getValue()).intValue();
         // e.g. 29 February 2024 with the year stepped to 2023 becomes 1 March 2023 through
         // leniency.
         mValueCal.set(GregorianCalendar.YEAR, yearToSet);
      }
      
      // A day rollover can cross a year boundary, e.g. 31 December of maxYear stepped to day 32
      // becomes 1 January of the next year, which validateDateYear pulls back to 31 December of
      // maxYear.
      validateDateYear();
      refreshControls();

      fireChangeEvent();
   }

   private void layoutUI()
   {
      // All five parts sit in row 0, anchored left, in the order month, day, comma, year, time,
      // and the left insets space them 6, 2, 6 and 12 pixels apart.
      int curCol = 0;
      
      setLayout(new GridBagLayout());
      
      GridBagConstraints moConst = new GridBagConstraints();
      moConst.gridy = 0;
      moConst.gridx = curCol;
      moConst.anchor = GridBagConstraints.WEST;
      add(mMonthCombo, moConst);
      curCol++;
      
      GridBagConstraints dayConst = new GridBagConstraints();
      dayConst.gridy = 0;
      dayConst.gridx = curCol;
      dayConst.insets = new Insets(0, 6, 0, 0);
      dayConst.anchor = GridBagConstraints.WEST;
      add(mMonthDaySpin, dayConst);
      curCol++;

      GridBagConstraints commaConst = new GridBagConstraints();
      commaConst.gridy = 0;
      commaConst.gridx = curCol;
      commaConst.insets = new Insets(0, 2, 0, 0);
      commaConst.anchor = GridBagConstraints.WEST;
      add(new JLabel(","), commaConst);
      curCol++;

      GridBagConstraints yearConst = new GridBagConstraints();
      yearConst.gridy = 0;
      yearConst.gridx = curCol;
      yearConst.insets = new Insets(0, 6, 0, 0);
      yearConst.anchor = GridBagConstraints.WEST;
      add(mYearSpin, yearConst);
      curCol++;
      
      GridBagConstraints timeConst = new GridBagConstraints();
      timeConst.gridy = 0;
      timeConst.gridx = curCol;
      timeConst.insets = new Insets(0, 12, 0, 0);
      timeConst.anchor = GridBagConstraints.WEST;
      add(mTimeField, timeConst);
      curCol++;
   }
}

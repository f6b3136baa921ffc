/*
 * Holds one AI222 channel's mode, two-wire lead resistance, RTD unit, RTD type and R0 value, with
 * mux and gain read through the mode. It also tracks whether the mode has been fetched for
 * configuration. getConfiguration sets a flag that isConfigured reports, while getMode returns the
 * same mode without setting it.
 */
package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.drv2XX.RtdConverter;
import com.branorio.daqlib.drv2XX.adv.AI222_Mode;

public final class AI222_ChannelSettings {
  private AI222_Mode mMode;
  private double mTwoWireLeadResistance;
  private RtdConverter.RtdUnit mUnit;
  private RtdConverter.RtdType mType;
  private double mR0Value;
  /**
   * Starts false and is only set to true, by getConfiguration; equals and hashCode ignore it, so
   * two settings can be equal while their configured state differs.
   */
  private boolean mChannelConfigured = false;

  public AI222_ChannelSettings(
          AI222_Mode mode,
          double twoWireLeadResistance,
          RtdConverter.RtdUnit unit,
          RtdConverter.RtdType type,
          double R0Value) {
    mMode = mode;
    mTwoWireLeadResistance = twoWireLeadResistance;
    mUnit = unit;
    mType = type;
    mR0Value = R0Value;
  }

  public double getR0Value() {
    return mR0Value;
  }

  public RtdConverter.RtdUnit getRtdUnit() {
    return mUnit;
  }

  public RtdConverter.RtdType getRtdType() {
    return mType;
  }

  public AI222_Mode getMode() {
    return mMode;
  }

  /**
   * Delegates to the mode, so a null mode makes this and getGain throw.
   */
  public int getMux() {
    return mMode.getMux();
  }

  public int getGain() {
    return mMode.getGain();
  }

  public double getTwoWireLeadResistance() {
    return mTwoWireLeadResistance;
  }

  /**
   * Unlike getMode, this call changes state by setting mChannelConfigured, so read-only code
   * should use getMode instead.
   */
  public AI222_Mode getConfiguration() {
    mChannelConfigured = true;
    return mMode;
  }

  public boolean isConfigured() {
    return mChannelConfigured;
  }

  @Override
  public boolean equals(Object obj) {

    if (!(obj instanceof AI222_ChannelSettings)) {
      return false;
    }

    AI222_ChannelSettings that = (AI222_ChannelSettings) obj;

    // Mode, unit and type are compared by reference and the two doubles with ==, which fits
    // hashCode hashing the same five fields.
    return ((that.mMode == this.mMode)
               && (that.mTwoWireLeadResistance == this.mTwoWireLeadResistance)
               && (that.mUnit == this.mUnit)
               && (that.mType == this.mType)
                && (that.mR0Value == this.mR0Value));
  }

  @Override
  public int hashCode() {
    int hash = 5;
    hash = 29 * hash + (this.mMode != null ? this.mMode.hashCode() : 0);
    // Folds the 64-bit pattern of each double into an int; null references hash as 0.
    hash = 29 * hash + (int) (Double.doubleToLongBits(this.mTwoWireLeadResistance) ^ (Double.doubleToLongBits(this.mTwoWireLeadResistance) >>> 32));
    hash = 29 * hash + (this.mUnit != null ? this.mUnit.hashCode() : 0);
    hash = 29 * hash + (this.mType != null ? this.mType.hashCode() : 0);
    hash = 29 * hash + (int) (Double.doubleToLongBits(this.mR0Value) ^ (Double.doubleToLongBits(this.mR0Value) >>> 32));
    return hash;
  }
}

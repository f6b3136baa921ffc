/*
 * Holds an immutable drive current and coupling for one AI211 channel. The current is validated at
 * construction and converted to a raw integer through one converter shared by all instances.
 */
package com.branorio.pdnaex.hwmodel.analog;

import com.branorio.daqlib.AnalogValueRange;
import com.branorio.daqlib.DqDataConverter;

public final class AI211_ChannelSettings {

  public AI211_ChannelSettings(float driveCurrent, Coupling coupling) {

    // Both bounds, 0.0 and 1.0, are accepted; a value below zero or above one throws before any
    // field is set.
    if ((driveCurrent < 0) || (driveCurrent > 1.0)) {
      throw new IllegalArgumentException("Drive current value must be between 0.0 and 1.0 inclusive.");
    }

    mDriveCurrent = driveCurrent;
    mCoupling = coupling;
  }

  public Coupling getCoupling() {
    return mCoupling;
  }

  public float getDriveCurrent() {
    return mDriveCurrent;
  }

  /**
   * Returns drive current value converted to an int.
   */
  public int getDriveCurrentRawValue() {
    // Scaling is done by the static converter below, which is built with 8, the 0.0 to 1.0 range
    // and false, so the raw value depends only on mDriveCurrent.
    return sDriveCurrentConverter.floatToHex(mDriveCurrent);
  }

  @Override
  public boolean equals(Object obj) {

    if (!(obj instanceof AI211_ChannelSettings)) {
      return false;
    }

    AI211_ChannelSettings that = (AI211_ChannelSettings) obj;

    // Coupling is an enum, so comparing by reference is exact; drive current is compared with ==.
    return ((that.mDriveCurrent == this.mDriveCurrent)
               && (that.mCoupling == this.mCoupling));
  }

  @Override
  public int hashCode() {
    int hash = 17;
    hash = 31 * hash + Float.floatToIntBits(this.mDriveCurrent);
    hash = 31 * hash + this.mCoupling.hashCode();
    return hash;
  }

  /**
   * Created once for the class and used by every instance's getDriveCurrentRawValue.
   */
  private static final DqDataConverter sDriveCurrentConverter =
     new DqDataConverter(8, new AnalogValueRange(0.0f, 1.0f), false);

  private float mDriveCurrent;
  private Coupling mCoupling;

  public enum Coupling { DC, AC }
}

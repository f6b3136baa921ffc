package com.branorio.pdnaex.hwmodel.analog;

/**
 * Each instance of this class stores values read from a single AI211 channel.
 */
public final class AI211_ChannelInputValues {

  /**
   * Creates a new instance of AI211_ChannelInputValues.
   */
  public AI211_ChannelInputValues(float inputValue, boolean isOpen, boolean isShort) {
    // Values are stored without checks. With no setters, an instance keeps these values. Open and
    // short are separate flags, and nothing stops both from being true.
    mInputValue = inputValue;
    mIsOpen = isOpen;
    mIsShort = isShort;
  }

  /**
   * Returns voltage value read from AI211 channel.
   */
  public float getInputValue() {
    return mInputValue;
  }

  /**
   * Returns {@code true} if open was detected in an AI211 channel, or {@code false} otherwise
   */
  public boolean isOpen() {
    return mIsOpen;
  }

  /**
   * Returns {@code true} if short was detected in an AI211 channel, or {@code false} otherwise
   */
  public boolean isShort() {
    return mIsShort;
  }

  /**
   * Tells whether an open condition is detected for the input channel.
   */
  private boolean mIsOpen;

  /**
   * Tells whether a short condition is detected for the input channel.
   */
  private boolean mIsShort;

  /**
   * Stores current input value read from the channel.
   */
  private float mInputValue;
}

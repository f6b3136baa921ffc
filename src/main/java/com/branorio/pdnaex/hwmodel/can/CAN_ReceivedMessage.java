/*
 * Pairs a received CAN_Message with its port's extended-identifier mode as read by the receiver.
 * It renders the frame for display as the identifier in binary followed by the data bytes in hex.
 */
package com.branorio.pdnaex.hwmodel.can;

public class CAN_ReceivedMessage
{
    private final CAN_Message mMessage;
    private final boolean mIsExtended;
    private String mDisplayStr;
    
    public CAN_ReceivedMessage(CAN_Message message, boolean isExtended) {
        mMessage = message;
        mIsExtended = isExtended;
    }
    
    public CAN_Message getMessage() {
        return mMessage;
    }
    
    public boolean isExtended() {
        return mIsExtended;
    }
    
    @Override
    public String toString() {
        // The text is built once and cached. Both fields are final and CAN_Message has no setters,
        // so the cache can't go stale.
        if (mDisplayStr == null) {
            StringBuilder builder = new StringBuilder();
            
            // Example: standard id 0x123 with data 0A FF gives "ID: 00100100011  Data: 0A FF".
            // Identifier bits above the width are not shown.
            int nbIdBits = mIsExtended ? 29 : 11;
            int id = mMessage.getID();
            
            builder.append("ID: ");
            
            for (int i = nbIdBits - 1; i >= 0; i--) {
                builder.append((id >>> i) & 1);
            }
            
            builder.append("  Data:");
            
            byte brr[] = mMessage.getData();
            
            for (int i = 0; i < brr.length; i++) {
                builder.append(String.format(" %02X", brr[i]));
            }
            
            mDisplayStr = builder.toString();
        }
        
        return mDisplayStr;
    }
}

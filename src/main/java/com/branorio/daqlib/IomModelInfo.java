/*
 * Decodes a numeric model code into enclosure, firmware and network types and builds a product
 * name from them. The constructor derives all three at once. The low byte picks the enclosure, and
 * bit 0x0200 turns some enclosures into their MIL forms. The 0xF000 nibble picks the firmware, and
 * the 0x0F00 nibble picks the network unless the firmware already fixes it. The model is also kept
 * as a hex string whose characters past the first two give the layer slot count, and
 * getProductDescription chooses a naming scheme by whether the FWCT reports a Linux-based run
 * type.
 */
package com.branorio.daqlib;

public class IomModelInfo
{
    private String mModelStr;
    private int mModelInt;

    private IomEnclosureType mEnclosureType;
    private FirmwareType mFirmwareType;
    private IomNetworkType mNetworkType;
    private FWCT mFwct;

    public IomModelInfo (int modelInt, FWCT fwct)
    {
        mModelInt = modelInt;
        // toHexString adds no leading zeros, so 0x1103 becomes "1103".
        mModelStr = Integer.toHexString(modelInt);

        mFwct = fwct;

        switch (mModelInt & 0xFF)
        {
            case 0x03:
            case 0x05:
            case 0x08:
            case 0x09:
                mEnclosureType = IomEnclosureType.CUBE;
                break;

            // Low byte 0x04 becomes a MIL cube when bit 0x0200 is set and a flat rack otherwise.
            case 0x04:
                if ((mModelInt & 0x0200) == 0x0200)
                {
                    mEnclosureType = IomEnclosureType.MILCUBE;
                }
                else
                {
                    mEnclosureType = IomEnclosureType.FLATRACK;
                }
                break;

            case 0x06:
            case 0x07:
            case 0x12:
                if ((mModelInt & 0x0200) == 0x0200)
                {
                    mEnclosureType = IomEnclosureType.MILRACK;
                }
                else
                {
                    mEnclosureType = IomEnclosureType.RACK;
                }
                break;

            // Any low byte not listed, like 0x06, 0x07 or 0x12 without the MIL bit, ends as a
            // plain rack.
            default:
                mEnclosureType = IomEnclosureType.RACK;
                break;
        }

        switch (mModelInt & 0xF000)
        {
            case 0x1000:
                mFirmwareType = FirmwareType.CF_5272;
                break;

            case 0x2000:
                mFirmwareType = FirmwareType.PPC_5200;
                break;

            case 0x3000:
                mFirmwareType = FirmwareType.PPC_8347;
                break;

            // An unknown firmware nibble is treated as PPC_8347.
            default:
                mFirmwareType = FirmwareType.PPC_8347;
                break;
        }

        // PPC_8347 always reports gigabit networking, whatever the 0x0F00 nibble holds.
        if (mFirmwareType == FirmwareType.PPC_8347)
        {
            mNetworkType = IomNetworkType.GIGABIT_E;
        }
        else
        {
            // Example: 0x1103 has enclosure byte 0x03 (a cube), firmware nibble 0x1000 and network
            // nibble 0x0100 (fiber optic).
            switch (mModelInt & 0x0F00)
            {
                case 0x0000:
                    mNetworkType = IomNetworkType.N100_BASE_T;
                    break;

                case 0x0100:
                    mNetworkType = IomNetworkType.FIBER_OPTIC;
                    break;

                default:
                    mNetworkType = IomNetworkType.GIGABIT_E;
                    break;
            }
        }

        return;
    }

    public String getModelStr() { return mModelStr; }
    public int getModelInt() { return mModelInt; }
    public IomEnclosureType getEnclosureType() { return mEnclosureType; }
    public FirmwareType getFirmwareType() { return mFirmwareType; }
    public IomNetworkType getNetworkType() { return mNetworkType; }
    public FWCT getFwct() { return mFwct; }

    /*
     * Layer slot count is read from the model string past its first two digits;
     * cubes count two fewer.
     */
    public int getLayerSlotCount()
    {
        // The remaining characters are parsed as decimal: "3012" gives 12, and the same digits on
        // a cube would give 10.
        int layerCount = Integer.parseInt(mModelStr.substring(2));
        if (mEnclosureType == IomEnclosureType.CUBE)
            layerCount = layerCount - 2;
        return layerCount;
    }

    private String getPowerDNAProductDescription()
    {
        StringBuilder productDescriptionBuilder = new StringBuilder();

        // Special-case to exclude this iom from the DNA naming convention.
        if (mModelInt == (12288+3))
        {
            productDescriptionBuilder.append("UEINet");
            return (productDescriptionBuilder.toString());
        }

        switch (mEnclosureType)
        {
            case CUBE:
                productDescriptionBuilder.append("DNA-");
                break;
            case MILCUBE:
                productDescriptionBuilder.append("DNA-MIL-");
                break;
            case RACK:
                productDescriptionBuilder.append("DNR-");
                break;
            case MILRACK:
                productDescriptionBuilder.append("DNR-MIL-");
                break;
            case FLATRACK:
                productDescriptionBuilder.append("DNF-");
                break;
            default:
                productDescriptionBuilder.append("DNR-");
                break;
        }

        // Fiber networking adds "F"; non-gigabit models then name their firmware as "CM" or "PPC".
        if (mNetworkType == IomNetworkType.FIBER_OPTIC)
            productDescriptionBuilder.append("F");

        if (mNetworkType != IomNetworkType.GIGABIT_E)
            productDescriptionBuilder.append(mFirmwareType == FirmwareType.CF_5272 ? "CM" : "PPC");

        // Example: 0x1103 produces "DNA-" + "F" + "CM" + 3 = "DNA-FCM3", and 0x3012 produces
        // "DNR-12-1G".
        productDescriptionBuilder.append(Integer.parseInt(mModelStr.substring(2)));


        if (mNetworkType == IomNetworkType.GIGABIT_E)
            productDescriptionBuilder.append("-1G");

        return (productDescriptionBuilder.toString());
    }

    private String getLinuxIomProductDescription()
    {
        StringBuilder productDescriptionBuilder = new StringBuilder();
        productDescriptionBuilder.append(mFwct.getProductLine());
        productDescriptionBuilder.append("-");
        // The slot count is scaled by 100, so 12 slots give "-1200".
        productDescriptionBuilder.append(100 * getLayerSlotCount());

        // A rack gets an "R" suffix and never "-1G"; other enclosures get "-1G" only when gigabit.
        if (mEnclosureType == IomEnclosureType.RACK)
        {
            productDescriptionBuilder.append("R");
        }
        else if (mNetworkType == IomNetworkType.GIGABIT_E)
        {
            productDescriptionBuilder.append("-1G");
        }

        return (productDescriptionBuilder.toString());
    }

    public String getProductDescription ()
    {
        return mFwct.isLinuxBased() ? getLinuxIomProductDescription() : getPowerDNAProductDescription();
    }
}

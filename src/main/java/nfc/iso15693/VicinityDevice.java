package nfc.iso15693;

/**
 * An ISO 15693 (vicinity) tag as the app knows it: what Iso15693Reader.readTagInfo found out
 * about it, and the radio settings its requests use.
 */
public class VicinityDevice {
    private String uid = "";
    private String manufacturer = "";
    private String technology = "";
    private String productName = "";
    private boolean protocolExtension = false;
    private boolean addressed = false;
    private boolean dualSubcarrier = false;
    private boolean highDataRate = false;

    public String getUid() { return uid; }
    public void setUid(String uid) { this.uid = uid; }

    public String getManufacturer() { return manufacturer; }
    public void setManufacturer(String manufacturer) { this.manufacturer = manufacturer; }

    public String getTechnology() { return technology; }
    public void setTechnology(String technology) { this.technology = technology; }

    public String getProductName() { return productName; }
    public void setProductName(String productName) { this.productName = productName; }

    public boolean usesProtocolExtension() { return protocolExtension; }
    public void setProtocolExtension(boolean protocolExtension) { this.protocolExtension = protocolExtension; }

    public boolean isAddressed() { return addressed; }

    public boolean isDualSubcarrier() { return dualSubcarrier; }

    public boolean isHighDataRate() { return highDataRate; }

    /**
     * Takes a Get System Info reply (flags, info flags, 8-byte UID least significant byte first,
     * then the optional fields) into the device: its UID, written as readTagInfo writes it.
     * Returns false for a missing, short or error reply, which leaves the device as it was.
     */
    public boolean writeBytes(byte[] systemInfo) {
        if (systemInfo == null || systemInfo.length < 10 || systemInfo[0] != 0x00)
            return false;
        String hex = "";
        for (int i = 9; i >= 2; i--)
            hex += HexUtils.byteToHex(systemInfo[i]);
        uid = hex;
        return true;
    }
}

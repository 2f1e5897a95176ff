/*
 * Talks to an ISO 15693 tag through Android's NfcV class. readTagInfo sends a first command and
 * decodes the identity bytes of the reply into the VicinityDevice. It then sends a second command
 * whose flag byte depends on whether the detected product uses the protocol extension. readBlocks
 * reads a range of 4-byte blocks one block at a time through readSingleBlock. Each transceive runs
 * on its own close, connect, send, close cycle. Replies are raw byte arrays whose first byte is a
 * status, with 0 meaning success; the start values 0xAA and 0x0A are returned when no reply
 * replaces them.
 */
package nfc.iso15693;

import android.nfc.Tag;
import android.nfc.tech.NfcV;

public class Iso15693Reader  extends TagReader{
    /**
     * Must be non-null before readTagInfo is called, because readTagInfo calls contains on it.
     */
    String productName = null;

    public Iso15693Reader(String productName) {
        this.productName=productName;
    }

    /**
     * Retrieve information of a tag : manufacturer and techno name
     */
    public byte[] readTagInfo(Tag nfcTag, VicinityDevice currentTag) {
        boolean freshlyDetectedTag=false;
        byte[] tabResult={(byte) 0xAA};
        byte[] cmd;
        int nbRetry=1;
        // Resetting these fields first means a failed detection keeps no values from an earlier
        // tag.
        currentTag.setProtocolExtension(false);
        currentTag.setTechnology("");
        currentTag.setManufacturer("");

        if (productName.contains("DV")) {
            cmd=new byte[] {(byte) 0x26, (byte) 0x01, 0};
            tabResult = new byte[] {(byte) 0xAA};
        } else {
            cmd=new byte[] {(byte) 0x26, (byte) 0x01, 0};
            tabResult = new byte[] {(byte) 0xAA};
        }

        // manufacturer and techno name
        do	{
            // Closing before connecting makes every attempt start from a closed connection. A
            // reply starting with 0x00 or 0x01 ends the loop; any other reply or a thrown
            // exception advances nbRetry.
            try {
                NfcV nfcvTag = NfcV.get(nfcTag);
                nfcvTag.close();
                nfcvTag.connect();
                tabResult=nfcvTag.transceive(cmd);
                nfcvTag.close();
                if((tabResult[0]==0x00) || (tabResult[0]==0x01)) {
                    break;
                }
                nbRetry++;
            } catch(Exception e) { nbRetry++; }
        } while(nbRetry<5);
        // After four failed attempts the placeholder or last reply is returned, and currentTag
        // keeps only the reset values set above.
        if (nbRetry>=5) {
            return tabResult;
        }

        // Identity bytes are decoded only when the reply has at least 10 bytes and byte 9 is 0xE0.
        // Bytes 2..9 hold the UID with the least significant byte first, and the loop reverses
        // them: i=1 copies tabResult[9] into uid[0], and i=8 copies tabResult[2] into uid[7]. The
        // stored string therefore starts with "e0 ".
        if (tabResult.length > 9 && (tabResult[9]&0xFF)==0xE0) {
            freshlyDetectedTag=true;
            currentTag.setTechnology("ISO 15693");
            byte[] uid = new byte[8];
            String uidHex = "";
            for (int i=1; i<=8; i++) {
                uid[i-1]=tabResult[10-i];
                uidHex+= HexUtils.byteToHex(uid[i-1]);
            }
            currentTag.setUid(uidHex);
            // Byte 8 selects the manufacturer, and for code 2, byte 7 selects the product by
            // range. Bytes are signed, so 0xF8..0xFB arrive as -8..-5. The extension flag set here
            // decides which command form the second phase sends.
            if (tabResult[8]==2) {		// Manufacturer code=2 --> ST
                currentTag.setManufacturer("STMicroelectronics");
                if (tabResult[7]>=4 && tabResult[7]<=7) {
                    currentTag.setProductName("LRI512");
                    currentTag.setProtocolExtension(false);
                }
                else if (tabResult[7]>=20 && tabResult[7]<=23) {
                    currentTag.setProductName("LRI64");
                    currentTag.setProtocolExtension(false);
                }
                else if (tabResult[7]>=32 && tabResult[7]<=35) {
                    currentTag.setProductName("LRI2K");
                    currentTag.setProtocolExtension(false);
                }
                else if (tabResult[7]>=40 && tabResult[7]<=43) {
                    currentTag.setProductName("LRIS2K");
                    currentTag.setProtocolExtension(false);
                }
                else if (tabResult[7]>=44 && tabResult[7]<=47) {
                    currentTag.setProductName("M24LR64");
                    currentTag.setProtocolExtension(true);
                }
                else if (tabResult[7]>=64 && tabResult[7]<=67) {
                    currentTag.setProductName("LRI1K");
                    currentTag.setProtocolExtension(false);
                }
                else if (tabResult[7]>=68 && tabResult[7]<=71) {
                    currentTag.setProductName("LRIS64K");
                    currentTag.setProtocolExtension(true);
                } else if (tabResult[7]>=72 && tabResult[7]<=75) {
                    currentTag.setProductName("M24LR01E");
                    currentTag.setProtocolExtension(false);

                }
                else if (tabResult[7]>=76 && tabResult[7]<=79) {
                    currentTag.setProductName("M24LR16E");
                    currentTag.setProtocolExtension(true);
                }
                else if (tabResult[7]>=80 && tabResult[7]<=83) {
                    currentTag.setProductName("M24LR02E");
                    currentTag.setProtocolExtension(false);
                }
                else if (tabResult[7]>=84 && tabResult[7]<=87) {
                    currentTag.setProductName("M24LR32E");
                    currentTag.setProtocolExtension(true);
                }
                else if (tabResult[7]>=88 && tabResult[7]<=91) {
                    currentTag.setProductName("M24LR04E");
                    currentTag.setProtocolExtension(false);
                }
                else if (tabResult[7]>=92 && tabResult[7]<=95) {
                    currentTag.setProductName("M24LR64E");
                    currentTag.setProtocolExtension(true);
                }
                else if (tabResult[7]>=96 && tabResult[7]<=99) {
                    currentTag.setProductName("M24LR08E");
                    currentTag.setProtocolExtension(false);
                }
                else if (tabResult[7]>=100 && tabResult[7]<=103) {
                    currentTag.setProductName("M24LR128E");
                    currentTag.setProtocolExtension(true);
                }
                else if (tabResult[7]>=108 && tabResult[7]<=111) {
                    currentTag.setProductName("M24LR256E");
                    currentTag.setProtocolExtension(true);
                }
                else if (tabResult[7]>=-8 && tabResult[7]<=-5) {
                    currentTag.setProductName("detected product");
                    currentTag.setProtocolExtension(true);
                }
                else if (tabResult[7]==38) {
                    currentTag.setProductName("ST25DV64E");
                    currentTag.setProtocolExtension(true);
                }
                else {
                    currentTag.setProtocolExtension(true);
                    freshlyDetectedTag=false;
                }
            }
            else {
                // Every manufacturer other than code 2 is marked as not using the protocol
                // extension.
                switch (tabResult[8]) {
                    case 1: currentTag.setManufacturer("Motorola"); break;
                    case 3: currentTag.setManufacturer("Hitachi"); break;
                    case 4: currentTag.setManufacturer("NXP"); break;
                    case 5: currentTag.setManufacturer("Infineon"); break;
                    case 6: currentTag.setManufacturer("Cylinc"); break;
                    case 7: currentTag.setManufacturer("Texas Instruments"); break;
                    case 8: currentTag.setManufacturer("Fujitsu"); break;
                    case 9: currentTag.setManufacturer("Matsushita"); break;
                    case 10: currentTag.setManufacturer("NEC"); break;
                    case 11: currentTag.setManufacturer("Oki"); break;
                    case 12: currentTag.setManufacturer("Toshiba"); break;
                    case 13: currentTag.setManufacturer("Mitsubishi"); break;
                    case 14: currentTag.setManufacturer("Samsung"); break;
                    case 15: currentTag.setManufacturer("Hyundai"); break;
                    case 16: currentTag.setManufacturer("LG"); break;
                    default: currentTag.setManufacturer("Unknown manufacturer");
                }
                currentTag.setProtocolExtension(false);
            }
        }
        else {
            // A reply without the 0xE0 byte also leads to probing both command forms below.
            currentTag.setManufacturer("Unknown techno");
            freshlyDetectedTag=false;
        }

        // Resetting tabResult lets the second phase's loop conditions, which test for 0xAA, start
        // fresh.
        tabResult=new byte[] {(byte) 0xAA};
        byte[] cmd2;
        byte[] cmd3;

        // addressed commands carry the tag UID in bytes 2..9
        if (currentTag.isAddressed()) {
            // cmd2 carries flag byte 0x0A or 0x2A and is sent when the protocol extension is on.
            // cmd3 carries 0x02 or 0x22 and is sent when it is off. Both use command byte 0x2B.
            cmd2=new byte[] {(byte) 0x2A, (byte) 0x2B, 0,0,0,0,0,0,0,0};
            cmd3=new byte[] {(byte) 0x22, (byte) 0x2B, 0,0,0,0,0,0,0,0};

        } else {
            cmd2=new byte[] {(byte) 0x0A, (byte) 0x2B};
            cmd3=new byte[] {0x02, (byte) 0x2B};
        }
        if (freshlyDetectedTag==true) {
            NfcV nfcvTag;
            // For a recognised product, only the form chosen by usesProtocolExtension is sent, and
            // a status 0 reply is returned at once. The loop repeats only while tabResult still
            // starts with 0xAA, so any other non-zero reply ends it. A second exception or a sixth
            // attempt also ends it.
            nbRetry=0;
            int nbAttempts=0;
            do {
                nbAttempts++;
                try {
                    nfcvTag = NfcV.get(nfcTag);
                    if (!currentTag.isAddressed()) cmd = cmd2;
                    else {
                        // cmd and cmd2 are the same array, so writing the UID through cmd fills
                        // cmd2. cmd3 is filled separately because the transceive below may send it
                        // instead.
                        cmd=cmd2;
                        cmd[2]=nfcTag.getId()[0];
                        cmd[3]=nfcTag.getId()[1];
                        cmd[4]=nfcTag.getId()[2];
                        cmd[5]=nfcTag.getId()[3];
                        cmd[6]=nfcTag.getId()[4];
                        cmd[7]=nfcTag.getId()[5];
                        cmd[8]=nfcTag.getId()[6];
                        cmd[9]=nfcTag.getId()[7];
                        cmd3[2]=nfcTag.getId()[0];
                        cmd3[3]=nfcTag.getId()[1];
                        cmd3[4]=nfcTag.getId()[2];
                        cmd3[5]=nfcTag.getId()[3];
                        cmd3[6]=nfcTag.getId()[4];
                        cmd3[7]=nfcTag.getId()[5];
                        cmd3[8]=nfcTag.getId()[6];
                        cmd3[9]=nfcTag.getId()[7];
                    }

                    nfcvTag.close();
                    nfcvTag.connect();
                    if (currentTag.usesProtocolExtension())	tabResult=nfcvTag.transceive(cmd);
                    else tabResult=nfcvTag.transceive(cmd3);
                    nfcvTag.close();
                    if (tabResult[0]==0) return tabResult;
                } catch(Exception e) {
                    nbRetry++;
                    // Turning the extension off after an exception makes the next attempt send
                    // cmd3.
                    currentTag.setProtocolExtension(false);
                    continue; }
            } while((tabResult==null || (tabResult!=null && tabResult[0]==(byte)0xAA)) && nbRetry<=1 && nbAttempts<=5);
        }

        else {
            tabResult=new byte[] {(byte) 0xAA};
            // For an unknown product, cmd2 with the extension flag is tried first, and cmd3
            // without it only if no status 0 reply arrives. The form that gets status 0 decides
            // the stored extension flag.
            currentTag.setProtocolExtension(true);
            NfcV nfcvTag;
            if (!currentTag.isAddressed()) cmd2=new byte[] {0x0A, (byte)0x2B};
            else cmd2= new byte[] {(byte)0x2A, (byte)0x2B, 0,0,0,0,0,0,0,0};

            nbRetry=0;
            // first try with the protocol extension flag
            do {
                try	{
                    nfcvTag = NfcV.get(nfcTag);
                    if (!currentTag.isAddressed()) cmd = cmd2;
                    else {
                        cmd=cmd2;
                        cmd[2]=nfcTag.getId()[0];
                        cmd[3]=nfcTag.getId()[1];
                        cmd[4]=nfcTag.getId()[2];
                        cmd[5]=nfcTag.getId()[3];
                        cmd[6]=nfcTag.getId()[4];
                        cmd[7]=nfcTag.getId()[5];
                        cmd[8]=nfcTag.getId()[6];
                        cmd[9]=nfcTag.getId()[7];
                    }

                    nfcvTag.close();
                    nfcvTag.connect();
                    tabResult=nfcvTag.transceive(cmd);
                    nfcvTag.close();
                    if (tabResult[0]==0) {
                        currentTag.setProtocolExtension(true);
                        return tabResult;
                    }
                }	catch(Exception e)	{
                    nbRetry++;
                    continue;		// retry on error
                }
            } while((tabResult==null || (tabResult!=null && tabResult[0]==(byte)0xAA)) && nbRetry<=1);

            // second try without it
            if (!currentTag.isAddressed())    cmd3=new byte[] {(byte)0x02, (byte)0x2B};
            else cmd3=new byte[] {(byte)0x22, (byte)0x2B, 0,0,0,0,0,0,0,0};

            nbRetry=0;
            // The first pass has returned any reply with status 0, so this one starts from the
            // 0xAA placeholder after an error reply too.
            tabResult=new byte[] {(byte) 0xAA};
            while((tabResult==null || (tabResult!=null && tabResult[0]==(byte)0xAA)) && nbRetry<=1) {
                try	{
                    nfcvTag = NfcV.get(nfcTag);

                    if (!currentTag.isAddressed()) cmd = cmd3;
                    else {
                        cmd=cmd3;
                        cmd[2]=nfcTag.getId()[0];
                        cmd[3]=nfcTag.getId()[1];
                        cmd[4]=nfcTag.getId()[2];
                        cmd[5]=nfcTag.getId()[3];
                        cmd[6]=nfcTag.getId()[4];
                        cmd[7]=nfcTag.getId()[5];
                        cmd[8]=nfcTag.getId()[6];
                        cmd[9]=nfcTag.getId()[7];
                    }

                    nfcvTag.close();
                    nfcvTag.connect();
                    tabResult=nfcvTag.transceive(cmd);
                    nfcvTag.close();
                    if (tabResult[0]==0) {
                        currentTag.setProtocolExtension(false);
                        return tabResult;
                    }
                }	catch(Exception e)	{
                    nbRetry++;
                    continue;		// retry on error
                }
            }
        }

        // Reached when no form produced status 0. The last reply or the 0xAA start value is
        // returned, and the extension flag keeps its last setting.
        return tabResult;
    }

    /**
     * Read a block at a given address in a NFCV tag.
     * blockNo holds the high byte at index 0 and the low byte at index 1.
     */
    public byte[] readSingleBlock(Tag nfcTag, byte[] blockNo, boolean flagshortAddressMode, boolean isBlocksAddressed) {
        byte[] tabResult={(byte) 0x0A};
        byte[] cmd;
        int nbRetry=1;

        // The block number is sent low byte first. With flagshortAddressMode the flag byte is 0x0A
        // or 0x2A and both address bytes are sent. Otherwise the flag byte is 0x02 or 0x22 and
        // only blockNo[1] is sent.
        if (isBlocksAddressed)  {
            if (flagshortAddressMode)
                cmd=new byte[] {(byte) 0x2A, (byte) 0x20, 0,0,0,0,0,0,0,0, blockNo[1], blockNo[0]};
            else cmd=new byte[] {(byte) 0x22, (byte) 0x20, 0,0,0,0,0,0,0,0, blockNo[1] };
        } else {
            if (flagshortAddressMode) cmd=new byte[] {(byte) 0x0A, (byte) 0x20, blockNo[1],blockNo[0]};
            else cmd=new byte[] {(byte) 0x02, (byte) 0x20, blockNo[1]};
        }

        // nbRetry starts at 1 and the loop stops when it reaches 2. One thrown exception or a
        // reply with another status therefore ends it, and the 0x0A placeholder or the last reply
        // is returned.
        do {
            try {
                NfcV nfcvTag = NfcV.get(nfcTag);

                if (isBlocksAddressed) {
                    // The UID bytes fill positions 2..9 of the command in the order getId returns
                    // them.
                    cmd[2]=nfcTag.getId()[0];
                    cmd[3]=nfcTag.getId()[1];
                    cmd[4]=nfcTag.getId()[2];
                    cmd[5]=nfcTag.getId()[3];
                    cmd[6]=nfcTag.getId()[4];
                    cmd[7]=nfcTag.getId()[5];
                    cmd[8]=nfcTag.getId()[6];
                    cmd[9]=nfcTag.getId()[7];
                }

                nfcvTag.close();
                nfcvTag.connect();

                tabResult=nfcvTag.transceive(cmd);
                nfcvTag.close();
                if((tabResult[0]==0x00) || (tabResult[0]==0x01)) break;
                nbRetry++;
            } catch (Exception e) {
                nbRetry++;
            }
        } while (nbRetry<2);

        return tabResult;
    }

    public byte[] readBlocks(Tag nfcTag, byte[] blockAddress, byte[] blockCount, boolean flagshortAddressMode, boolean selectedMode) {

        // blockCount is read as a high-byte-first word and divided by 4, so {0x00, 0x08} gives 2
        // blocks. The buffer holds one status byte plus 4 bytes per block, which is 9 bytes here.
        int nbBlocks=Math.max(HexUtils.readWord(blockCount)/4, 0);
        byte[] tabResult={(byte) 0x0A};
        byte[] requestedData=new byte[4*nbBlocks+1];
        boolean messageFailed=false;
        int blockNumber=HexUtils.readWord(blockAddress);

        int j=0;
        while (j<nbBlocks) {
            byte[] blockNo = HexUtils.toWordBytes(blockNumber);
            // A status 1 reply is retried, up to six calls in all.
            byte nbRetry = 0;

            do {
                tabResult=readSingleBlock(nfcTag, new byte[]{blockNo[0], blockNo[1]}, flagshortAddressMode, selectedMode);
                nbRetry++;
            } while ((tabResult == null) || ((tabResult.length > 0 && tabResult[0] == 1) && nbRetry <= 5));
            // A block counts as read only when the status is 0 and the reply has at least 5 bytes.
            boolean blockRead = tabResult.length > 4 && tabResult[0]==0;
            if(!blockRead) messageFailed=true;
            if (blockRead) {
                // The first block also copies its status byte into requestedData[0]. Later blocks
                // copy only their four data bytes, so block j lands at 4j+1..4j+4. A failed block
                // gets 0xFF in the same positions.
                if (j==0) {
                    for (int i=0; i<=4; i++) requestedData[i]=tabResult[i];
                } else {
                    for (int i=1; i<=4; i++) requestedData[4*j+i]=tabResult[i];
                }
            } else {
                if (j==0) {
                    for (int i=0; i<=4; i++) requestedData[i]=(byte)0xFF;
                } else {
                    for  (int i=1; i<=4; i++) requestedData[4*j+i]=(byte)0xFF;
                }
            }
            blockNumber++;
            j++;
        }
        // 0xAF in the first byte marks that at least one block failed
        if (messageFailed) requestedData[0] = (byte) 0xAF;
        return requestedData;
    }
}

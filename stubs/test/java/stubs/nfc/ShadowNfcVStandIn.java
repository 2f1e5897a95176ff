/*
 * Part of the NFC tag stand-ins: Robolectric shadow of NfcV that sends each frame to the chip
 * placed in the TagField under the tag's id (registered for every test in robolectric.properties).
 */
package stubs.nfc;

import android.nfc.tech.NfcV;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

@Implements(NfcV.class)
public class ShadowNfcVStandIn extends ShadowBasicTagTechnology {
    @RealObject
    private NfcV realObject;

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!isConnected())
            throw new IllegalStateException("Call connect() first!");
        return TagField.transceive(realObject.getTag(), data);
    }
}

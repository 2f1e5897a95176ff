/*
 * Part of the NFC tag stand-ins: Robolectric shadow of NfcA that sends each frame to the chip
 * placed in the TagField under the tag's id (registered for every test in robolectric.properties).
 */
package stubs.nfc;

import android.nfc.tech.NfcA;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

@Implements(NfcA.class)
public class ShadowNfcAStandIn extends ShadowBasicTagTechnology {
    @RealObject
    private NfcA realObject;

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!isConnected())
            throw new IllegalStateException("Call connect() first!");
        return TagField.transceive(realObject.getTag(), data);
    }
}

/*
 * Part of the NFC tag stand-ins: Robolectric shadow of IsoDep that sends each APDU to the chip
 * placed in the TagField under the tag's id (registered for every test in robolectric.properties).
 */
package stubs.nfc;

import android.nfc.tech.IsoDep;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

import java.io.IOException;

@Implements(IsoDep.class)
public class ShadowIsoDepStandIn extends ShadowBasicTagTechnology {
    @RealObject
    private IsoDep realObject;
    private int timeout;

    @Implementation
    protected byte[] transceive(byte[] data) throws IOException {
        if (!isConnected())
            throw new IllegalStateException("Call connect() first!");
        return TagField.transceive(realObject.getTag(), data);
    }

    @Implementation
    protected void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    @Implementation
    protected int getTimeout() {
        return timeout;
    }
}

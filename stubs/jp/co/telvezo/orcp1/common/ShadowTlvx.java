// Stand-in for the native library's Tlvx natives (jp.co.telvezo.orcp1.common.Tlvx): a TLV the app sends
// goes to the host engine stand-in (jp.co.telvezo.ore1.host.ShadowHost), which hands it to the operator
// console and reports onSend from progress.
package jp.co.telvezo.orcp1.common;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import jp.co.telvezo.ore1.host.ShadowHost;

@Implements(Tlvx.class)
public class ShadowTlvx {

    @Implementation
    protected static long send(long objectId, int type, byte[] value) {
        ShadowHost.Engine e = ShadowHost.engine(objectId);
        return e == null ? 0 : e.tlv(type, value);
    }
}

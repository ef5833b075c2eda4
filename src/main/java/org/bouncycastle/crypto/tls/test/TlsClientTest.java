package org.bouncycastle.crypto.tls.test;

import cdot.onem2m.platform.security.params.PSKIdMasterSecretMap;

import java.io.IOException;
import java.net.Socket;
import java.security.SecureRandom;

import org.bouncycastle.crypto.tls.BasicTlsPSKIdentity;
import org.bouncycastle.crypto.tls.PSKTlsClient;
import org.bouncycastle.crypto.tls.TlsClientContext;
import org.bouncycastle.crypto.tls.TlsClientProtocol;
import org.bouncycastle.util.Arrays;

/**
 * PSK-TLS client side of the MEF and the SAEF.
 */
public class TlsClientTest
{
    protected PSKClient pskTlsClient;

    /**
     * Connects to host:port, completes the PSK-TLS handshake and returns the connected protocol.
     */
    public TlsClientProtocol getTlsClientProtocol(String host, int port, String pskIdentity, byte[] psk) throws IOException
    {
        Socket socket = new Socket(host, port);
        TlsClientProtocol protocol = new TlsClientProtocol(socket.getInputStream(), socket.getOutputStream(), new SecureRandom());
        pskTlsClient = new PSKClient(new BasicTlsPSKIdentity(pskIdentity, psk));
        protocol.connect(pskTlsClient);
        return protocol;
    }

    public static class PSKClient extends PSKTlsClient
    {
        PSKClient(BasicTlsPSKIdentity pskIdentity)
        {
            super(pskIdentity);
        }

        public TlsClientContext getContext()
        {
            return context;
        }

        /**
         * Bouncy Castle clears the master secret once the handshake is complete: a copy is kept,
         * keyed by the PSK identity array of the security parameters.
         */
        @Override
        public void notifyHandshakeComplete() throws IOException
        {
            super.notifyHandshakeComplete();
            PSKIdMasterSecretMap.getPskMasterSecretMap().put(context.getSecurityParameters().getPSKIdentity(),
                    Arrays.clone(context.getSecurityParameters().getMasterSecret()));
        }
    }
}

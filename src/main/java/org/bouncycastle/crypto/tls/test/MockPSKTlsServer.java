package org.bouncycastle.crypto.tls.test;

import cdot.onem2m.platform.security.common.dto.EnroleePreconfiguredCredentialDTO;
import cdot.onem2m.platform.security.db.business.PreConfiguredManager;
import cdot.onem2m.platform.security.db.business.SaefDbManager;
import cdot.onem2m.platform.security.params.PSKIdMasterSecretMap;
import cdot.onem2m.platform.security.params.SecConnectionType;
import cdot.onem2m.platform.security.saef.dto.SACredentialDTO;
import cdot.onem2m.platform.security.utils.Utils;

import java.io.IOException;

import org.bouncycastle.crypto.tls.PSKTlsServer;
import org.bouncycastle.crypto.tls.TlsPSKIdentityManager;
import org.bouncycastle.crypto.tls.TlsServerContext;
import org.bouncycastle.util.Arrays;
import org.bouncycastle.util.Strings;

/**
 * PSK-TLS server whose PSK for an identity comes from the database: for the MEF the
 * PRE_MASTER_KEY of the enrolee, for the SAEF the KPSA of the SA credential.
 */
public class MockPSKTlsServer extends PSKTlsServer
{
    public MockPSKTlsServer()
    {
        super(new DbPSKIdentityManager());
    }

    public TlsServerContext getContext()
    {
        return context;
    }

    /**
     * Bouncy Castle clears the master secret once the handshake is complete: the MEF keeps a copy,
     * keyed by the PSK identity array of the security parameters.
     */
    @Override
    public void notifyHandshakeComplete() throws IOException
    {
        super.notifyHandshakeComplete();
        if (SecConnectionType.getConnectionType() == SecConnectionType.MEF)
        {
            PSKIdMasterSecretMap.getPskMasterSecretMap().put(context.getSecurityParameters().getPSKIdentity(),
                    Arrays.clone(context.getSecurityParameters().getMasterSecret()));
        }
    }

    static class DbPSKIdentityManager implements TlsPSKIdentityManager
    {
        public byte[] getHint()
        {
            return null;
        }

        public byte[] getPSK(byte[] identity)
        {
            String pskIdentity = Strings.fromUTF8ByteArray(identity);
            System.out.println("MockPSKTlsServer.getPSK() PSK Identity ==> " + pskIdentity);
            try
            {
                if (SecConnectionType.getConnectionType() == SecConnectionType.MEF)
                {
                    EnroleePreconfiguredCredentialDTO enroleePreConfCredDto = PreConfiguredManager.getPreConfiguredDataFromPreMasterId(pskIdentity);
                    return enroleePreConfCredDto.getPreMasterKey() == null ? null : Utils.hexStringToByteArray(enroleePreConfCredDto.getPreMasterKey());
                }
                SACredentialDTO saCredDto = SaefDbManager.getSACredentialsForKpsaId(pskIdentity);
                return saCredDto == null ? null : Utils.hexStringToByteArray(saCredDto.getKpsa());
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return null;
            }
        }
    }
}

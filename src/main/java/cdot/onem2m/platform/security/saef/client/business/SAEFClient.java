/*
 * Subclasses the BouncyCastle TLS client test class and adds no members of its own.
 */
package cdot.onem2m.platform.security.saef.client.business;

import org.bouncycastle.crypto.tls.test.TlsClientTest;

public class SAEFClient extends TlsClientTest
{
}

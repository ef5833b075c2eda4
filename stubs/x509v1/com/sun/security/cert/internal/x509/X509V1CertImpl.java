/*
 * Parses the encoding once into a java.security.cert.X509Certificate and forwards each method to
 * it. This stub has only a byte[] constructor, whereas the JDK class also had one taking an
 * InputStream. So javax.security.cert.X509Certificate.getInstance(InputStream) cannot build this
 * stub, while getInstance(byte[]) can.
 */
package com.sun.security.cert.internal.x509;

import java.io.ByteArrayInputStream;
import java.math.BigInteger;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.Principal;
import java.security.PublicKey;
import java.security.SignatureException;
import java.security.cert.CertificateFactory;
import java.util.Date;

import javax.security.cert.CertificateEncodingException;
import javax.security.cert.CertificateException;
import javax.security.cert.CertificateExpiredException;
import javax.security.cert.CertificateNotYetValidException;
import javax.security.cert.X509Certificate;

/*
 * STAND-IN for the JDK class of this name, which Java 17 no longer has: javax.security.cert.X509Certificate.getInstance
 * still loads it by this name, from the boot class path, so SSLSession.getPeerCertificateChain() (which
 * CertificateBasedSaefServer calls) fails without it. It wraps the java.security.cert.X509Certificate of the
 * same encoding. Built into target/x509v1 and put on the JVM with -Xbootclasspath/a:target/x509v1.
 */
public class X509V1CertImpl extends X509Certificate
{
    private final java.security.cert.X509Certificate certificate;

    public X509V1CertImpl(byte[] encoded) throws CertificateException
    {
        try
        {
            certificate = (java.security.cert.X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(encoded));
        }
        catch (java.security.cert.CertificateException e)
        {
            throw new CertificateException(e.toString());
        }
    }

    public byte[] getEncoded() throws CertificateEncodingException
    {
        try
        {
            return certificate.getEncoded();
        }
        catch (java.security.cert.CertificateEncodingException e)
        {
            throw new CertificateEncodingException(e.toString());
        }
    }

    public void verify(PublicKey key) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
    {
        verify(key, null);
    }

    public void verify(PublicKey key, String sigProvider) throws CertificateException, NoSuchAlgorithmException, InvalidKeyException, NoSuchProviderException, SignatureException
    {
        try
        {
            certificate.verify(key, sigProvider);
        }
        catch (java.security.cert.CertificateException e)
        {
            throw new CertificateException(e.toString());
        }
    }

    public String toString()
    {
        return certificate.toString();
    }

    public PublicKey getPublicKey()
    {
        return certificate.getPublicKey();
    }

    public void checkValidity() throws CertificateExpiredException, CertificateNotYetValidException
    {
        checkValidity(new Date());
    }

    public void checkValidity(Date date) throws CertificateExpiredException, CertificateNotYetValidException
    {
        try
        {
            certificate.checkValidity(date);
        }
        catch (java.security.cert.CertificateExpiredException e)
        {
            throw new CertificateExpiredException(e.toString());
        }
        catch (java.security.cert.CertificateNotYetValidException e)
        {
            throw new CertificateNotYetValidException(e.toString());
        }
    }

    public int getVersion()
    {
        return certificate.getVersion() - 1;
    }

    public BigInteger getSerialNumber()
    {
        return certificate.getSerialNumber();
    }

    public Principal getIssuerDN()
    {
        return certificate.getIssuerX500Principal();
    }

    public Principal getSubjectDN()
    {
        return certificate.getSubjectX500Principal();
    }

    public Date getNotBefore()
    {
        return certificate.getNotBefore();
    }

    public Date getNotAfter()
    {
        return certificate.getNotAfter();
    }

    public String getSigAlgName()
    {
        return certificate.getSigAlgName();
    }

    public String getSigAlgOID()
    {
        return certificate.getSigAlgOID();
    }

    public byte[] getSigAlgParams()
    {
        return certificate.getSigAlgParams();
    }
}

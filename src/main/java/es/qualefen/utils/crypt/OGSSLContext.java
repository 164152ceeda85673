/*
 * Builds an SSLContext from a keystore prepared by KeystoreRegister. getSSLContext picks the
 * server or client properties file by keystore name and reads the keystore type, manager
 * algorithm, protocol and encrypted password from it. It decrypts the password with
 * KeystoreRegister.decrypt. The same keystore and password feed both the key managers and the
 * trust managers, so the CA imported under ALIAS_CA acts as trust anchor. getSecurityStream
 * locates both the properties file and the keystore through OpenGateResourceFinder.
 */
package es.qualefen.utils.crypt;

import es.qualefen.opengate.logging.OGLogger;
import es.qualefen.utils.finder.OpenGateResourceFinder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.InvalidKeyException;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;

public class OGSSLContext {


    /**
     * Holds the most recent context; each call builds a new one and overwrites it.
     */
    private static SSLContext m_context = null;

    private static final OGLogger m_logger = OGLogger.getLogger(OGSSLContext.class);



    public static SSLContext getSSLContext(String _keyStoreName)throws NoSuchAlgorithmException,IOException,
                                                                 KeyStoreException,CertificateException,
                                                                 UnrecoverableKeyException,KeyManagementException,
                                                                 InvalidKeyException,NoSuchPaddingException,
                                                                 IllegalStateException,IllegalBlockSizeException,
                                                                 BadPaddingException {

        Properties securityProperties = null;

        // Only an exact match on KEYSTORE_SERVER selects the server properties; any other name,
        // including null, selects the client file.
        if (KeystoreRegister.KEYSTORE_SERVER.equals(_keyStoreName)) {
            if (m_logger.isDebugEnabled()) {
                m_logger.debug("Setting up SSL context for server");
            }
            securityProperties = getSecurityProperties(KeystoreRegister.SERVER_SECURITY_PROPS);
        } else  {
            if (m_logger.isDebugEnabled()) {
                m_logger.debug("Setting up SSL context for client");
            }
            securityProperties = getSecurityProperties(KeystoreRegister.CLIENT_SECURITY_PROPS);
        }

        String keyStoreType = securityProperties.getProperty(KeystoreRegister.KEYSTORE_TYPE);

        String keyStoreAlgorithm = securityProperties.getProperty(KeystoreRegister.KEYSTORE_ALGORITHM);

        String sslContextType = securityProperties.getProperty(KeystoreRegister.CONTEXT_TYPE);

        String passwordEncrypted  = securityProperties.getProperty(KeystoreRegister.KEYSTORE_PASSWORD);
        // Decryption hashes the same keystore file, so it must be unchanged since updatePasswords
        // wrote the properties.
        String keyPassword = KeystoreRegister.decrypt(passwordEncrypted,_keyStoreName);

        KeyStore keyStore = KeyStore.getInstance(keyStoreType);
        InputStream keyStoreStream = getSecurityStream(_keyStoreName);
        try {
            // The decrypted password opens both the store and its private key, because
            // updatePasswords set both to the same value.
            keyStore.load(keyStoreStream, keyPassword.toCharArray());
        } finally {
            keyStoreStream.close();
        }

        KeyManagerFactory keyManagerFactory =
            KeyManagerFactory.getInstance(keyStoreAlgorithm);

        keyManagerFactory.init(keyStore, keyPassword.toCharArray());

        KeyManager[] keyManagers = keyManagerFactory.getKeyManagers();

        TrustManagerFactory trustManagerFactory =
                TrustManagerFactory.getInstance(keyStoreAlgorithm);

        trustManagerFactory.init(keyStore);
        TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();

        m_context = SSLContext.getInstance(sslContextType);
        // A null SecureRandom lets the context use the default randomness source.
        m_context.init(keyManagers, trustManagers, null);
        return m_context;
    }

    /**
     * Throws FileNotFoundException when the located file does not exist; the "...done!" message is
     * logged only when it does.
     */
    private static InputStream getSecurityStream(String _securityResource) throws IOException {
        if (m_logger.isDebugEnabled()) {
            m_logger.debug("Getting security stream " + _securityResource +"...");
            m_logger.debug("...try for '../conf' ...");
        }
        File file = OpenGateResourceFinder.findResourceAsFile(_securityResource);
        if (file.exists() && m_logger.isDebugEnabled()) {
            m_logger.debug("...done!");
        }
        return new FileInputStream (file);
    }


    private static Properties getSecurityProperties (String _securityProperties) throws IOException {
        if (m_logger.isDebugEnabled()) {
            m_logger.debug("Getting security properties " + _securityProperties);
        }
        Properties properties = new Properties();
        InputStream propertiesStream = getSecurityStream(_securityProperties);
        try {
            properties.load(propertiesStream);
        } finally {
            propertiesStream.close();
        }
        return properties;
    }

}

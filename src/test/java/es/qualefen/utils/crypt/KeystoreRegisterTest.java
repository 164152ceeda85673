/*
 * Drives a KeystoreRegister window from end to end by clicking its buttons and reading its text
 * area, with every file written in the working folder. The tests share one window, its text area
 * and the decrypted keystore password through static fields. NAME_ASCENDING ordering runs test1 to
 * test8 in sequence, and each test relies on files left by earlier ones: the CSR from test1 is
 * signed in test3, whose keystore test4 re-protects and later tests read. Output is checked by
 * polling the text area, because it can fill after a click returns.
 */
package es.qualefen.utils.crypt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.cert.Certificate;
import java.util.Base64;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.net.ssl.SSLContext;
import javax.swing.AbstractButton;
import javax.swing.JTextArea;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * Runs the server steps [1]..[4] and [*] in order through the window, in surefire's scratch working folder.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class KeystoreRegisterTest {

    /**
     * Every file the run creates. setUp deletes them first, so a keystore, CSR or properties file
     * left by an earlier run cannot change what the steps see.
     */
    private static final String[] WRITTEN = { "ogserver.keystore", "ogclient.keystore", "ogcertificatereq.csr",
            "ogserver_security.properties", "ogclient_security.properties", "ca.p12", "cert files/ca.pem", "cert files/signed.pem" };

    private static KeystoreRegister m_frame;

    private static JTextArea m_text;

    /**
     * Plaintext keystore password recovered in test4. test8 compares it against a decryption done
     * with the client keystore name.
     */
    private static String m_password;

    @BeforeClass
    public static void setUp() {
        for (String name : WRITTEN) {
            new File(name).delete();
        }
        m_frame = new KeystoreRegister();
        // A null prefix accepts the first JTextArea found by a depth-first walk of the content
        // pane.
        m_text = find(m_frame.getContentPane(), JTextArea.class, null);
    }

    @Test
    public void test1CreateCsr() throws Exception {
        // Clearing the text first means waitFor can only match output from this step.
        click("[1]");
        waitFor("CSR created in");
        assertTrue(new File("ogserver.keystore").isFile());
        String csr = new String(Files.readAllBytes(Paths.get("ogcertificatereq.csr")), "US-ASCII");
        assertTrue(csr, csr.startsWith("-----BEGIN NEW CERTIFICATE REQUEST-----"));
    }

    @Test
    public void test2ViewWithoutPropertiesFile() throws Exception {
        click("[*]");
        waitFor("FileNotFoundException");
        // The extra second lets late output arrive, so the absence check cannot pass just because
        // the listing has not printed yet.
        Thread.sleep(1000);
        assertFalse(m_text.getText(), m_text.getText().contains(KeystoreRegister.ALIAS_OG_SERVER));
    }

    @Test
    public void test3StoreCertificates() throws Exception {
        // A throwaway CA is created: bc:c marks it as a CA, its certificate is exported as PEM,
        // and it signs the CSR from test1, so the signed certificate chains to ca.pem.
        new File("cert files").mkdir();
        keytool("-genkeypair", "-alias", "ca", "-dname", "CN=testca", "-ext", "bc:c", "-keyalg", "RSA",
                "-keystore", "ca.p12", "-storepass", "capasswd");
        keytool("-exportcert", "-rfc", "-alias", "ca", "-keystore", "ca.p12", "-storepass", "capasswd", "-file", "cert files/ca.pem");
        keytool("-gencert", "-rfc", "-alias", "ca", "-keystore", "ca.p12", "-storepass", "capasswd",
                "-infile", "ogcertificatereq.csr", "-outfile", "cert files/signed.pem");
        // The CA certificate is stored before the signed one, and the assertions below expect the
        // server entry's chain to be the signed certificate followed by the CA.
        store("storeCACertificate", "cert files/ca.pem");
        store("storeOGCertificate", "cert files/signed.pem");

        // Until test4 runs, the keystore still opens with the default password opengatepwd.
        KeyStore keyStore = load("opengatepwd");
        assertTrue(keyStore.isCertificateEntry(KeystoreRegister.ALIAS_CA));
        assertTrue(keyStore.isKeyEntry(KeystoreRegister.ALIAS_OG_SERVER));
        Certificate[] chain = keyStore.getCertificateChain(KeystoreRegister.ALIAS_OG_SERVER);
        assertEquals(2, chain.length);
        assertEquals(keyStore.getCertificate(KeystoreRegister.ALIAS_CA), chain[1]);
    }

    @Test
    public void test4CreatePropertiesFile() throws Exception {
        // The bytes are read before [4] runs, because the expected new password is the Base64
        // SHA-1 digest of the keystore as it was then. A 20-byte digest gives 28 Base64
        // characters, ending in one '='.
        byte[] before = Files.readAllBytes(Paths.get("ogserver.keystore"));
        click("[4]");
        waitFor("Properties file created in");
        Properties properties = properties("ogserver_security.properties");
        assertEquals("TLS", properties.getProperty(KeystoreRegister.CONTEXT_TYPE));
        assertEquals("SunX509", properties.getProperty(KeystoreRegister.KEYSTORE_ALGORITHM));
        assertEquals("JKS", properties.getProperty(KeystoreRegister.KEYSTORE_TYPE));

        // decrypt takes the keystore file name as its second argument. test8 checks that another
        // name does not give the same plaintext.
        m_password = KeystoreRegister.decrypt(properties.getProperty(KeystoreRegister.KEYSTORE_PASSWORD), "ogserver.keystore");
        assertEquals(Base64.getEncoder().encodeToString(MessageDigest.getInstance("SHA-1").digest(before)), m_password);
        load(m_password);
        // A JKS load with the wrong password throws IOException, so reaching fail means [4] left
        // the old password in place.
        try {
            load("opengatepwd");
            fail("the default password still opens the keystore");
        } catch (IOException expected) {
        }
    }

    @Test
    public void test5ViewKeystore() throws Exception {
        click("[*]");
        waitFor(KeystoreRegister.ALIAS_OG_SERVER);
        waitFor(KeystoreRegister.ALIAS_CA);
    }

    @Test
    public void test6SslContext() throws Exception {
        // Builds the context from the keystore and properties written earlier. Port 0 lets the
        // system pick any free port, so the check does not need a fixed one.
        SSLContext context = OGSSLContext.getSSLContext("ogserver.keystore");
        assertEquals("TLS", context.getProtocol());
        context.getServerSocketFactory().createServerSocket(0).close();
    }

    @Test
    public void test7ClientKeystore() throws Exception {
        // Selecting the client option before [1] is expected to make the same step write
        // ogclient.keystore instead of the server file.
        find(m_frame.getContentPane(), AbstractButton.class, KeystoreRegister.ALIAS_OG_CLIENT).doClick();
        click("[1]");
        waitFor("CSR created in");
        assertTrue(new File("ogclient.keystore").isFile());
    }

    @Test
    public void test8OtherKeystore() throws Exception {
        String encrypted = properties("ogserver_security.properties").getProperty(KeystoreRegister.KEYSTORE_PASSWORD);
        // With the wrong keystore name, decryption must either yield a different string or fail
        // padding; either outcome passes.
        try {
            assertNotEquals(m_password, KeystoreRegister.decrypt(encrypted, "ogclient.keystore"));
        } catch (BadPaddingException expected) {
        }
        try {
            // No ogclient_security.properties exists, so building a context for the client
            // keystore must throw FileNotFoundException.
            OGSSLContext.getSSLContext("ogclient.keystore");
            fail("no ogclient_security.properties");
        } catch (FileNotFoundException expected) {
        }
    }

    private static void click(String _prefix) {
        m_text.setText("");
        find(m_frame.getContentPane(), AbstractButton.class, _prefix).doClick();
    }

    // keytool's output reaches the text area from the pipe threads, possibly after the command ended
    private static void waitFor(String _text) throws InterruptedException {
        // Polls at most 100 times, 100 ms apart, for about ten seconds. The assert then shows the
        // whole text on failure.
        for (int i = 0; i < 100 && !m_text.getText().contains(_text); i++) {
            Thread.sleep(100);
        }
        assertTrue(m_text.getText(), m_text.getText().contains(_text));
    }

    private static <T extends Component> T find(Container _container, Class<T> _type, String _prefix) {
        for (Component component : _container.getComponents()) {
            // When a prefix is given, the cast to AbstractButton requires the searched type to be
            // a button type.
            if (_type.isInstance(component)
                    && (_prefix == null || ((AbstractButton) component).getText().startsWith(_prefix))) {
                return _type.cast(component);
            }
            if (component instanceof Container) {
                T found = find((Container) component, _type, _prefix);
                if (found != null) {
                    return found;
                }
            }
        }
        // Returns null when nothing matches, and click then throws NullPointerException.
        return null;
    }

    private static void store(String _method, String _path) throws Exception {
        // The store methods are private and take a path string. setAccessible lets the test call
        // them directly with an absolute path.
        Method method = KeystoreRegister.class.getDeclaredMethod(_method, String.class);
        method.setAccessible(true);
        method.invoke(m_frame, new File(_path).getAbsolutePath());
    }

    private static void keytool(String... _args) throws Exception {
        String[] command = new String[_args.length + 1];
        command[0] = "keytool";
        System.arraycopy(_args, 0, command, 1, _args.length);
        // Runs keytool from the PATH with stderr merged into stdout; only an exit code of 0 is
        // checked.
        assertEquals(0, new ProcessBuilder(command).redirectErrorStream(true).start().waitFor());
    }

    private static KeyStore load(String _password) throws Exception {
        // Always opens ogserver.keystore as JKS, the type test4 expects in the properties file.
        KeyStore keyStore = KeyStore.getInstance("JKS");
        try (FileInputStream input = new FileInputStream("ogserver.keystore")) {
            keyStore.load(input, _password.toCharArray());
        }
        return keyStore;
    }

    private static Properties properties(String _name) throws IOException {
        Properties properties = new Properties();
        try (FileInputStream input = new FileInputStream(_name)) {
            properties.load(input);
        }
        return properties;
    }
}

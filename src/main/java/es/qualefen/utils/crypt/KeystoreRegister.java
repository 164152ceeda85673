/*
 * Swing tool that drives the JDK keytool command to build a keystore, get it signed and then lock
 * it with a derived password. The numbered buttons call createCSR, storeCACertificate,
 * storeOGCertificate and updatePasswords in that order. Each runs keytool through runCommand
 * against the keystore file and alias chosen by setType. Steps one to three authenticate with
 * DEFAULT_PASSWORD; step four replaces both passwords with a SHA-1 digest of the keystore and
 * stores that digest, AES-encrypted with a key from an MD5 of the keystore, in a properties file
 * that viewKeystore and OGSSLContext decrypt later. Standard output and error are redirected into
 * the window's text area, so logs, stack traces and keytool output all appear there.
 */
package es.qualefen.utils.crypt;

import es.qualefen.opengate.lang.SerialVersionuidGenerator;
import es.qualefen.utils.finder.OpenGateResourceFinder;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Properties;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.WindowConstants;

import org.apache.commons.lang.StringUtils;

/**
 * KeystoreRegister: Gestiona el proceso de registro de KeyStore.
 */
public class KeystoreRegister extends JFrame {

    private static final long serialVersionUID = SerialVersionuidGenerator
            .fromCVSVersion("$Revision: 1.1 $",
                    "$Date: 2010/01/21 10:44:34 $");

    /**
     * Stream over the text area that the constructor installs as both System.out and System.err,
     * so it stays in use for the life of the process.
     */
    private PrintStream  m_out      = null;

    private static final int     WIDTH      = 900;

    private static final int     HEIGHT     = 430;

    /**
     * Key-pair aliases; each also serves as a radio button label and as the value setType matches
     * to choose the keystore and properties file.
     */
    public static final String   ALIAS_OG_CLIENT     = "secureogclient";
    public static final String   ALIAS_OG_SERVER     = "secureogserver";

    /**
     * Alias under which storeCACertificate imports the signing CA, kept apart from the key-pair
     * alias so the signed reply can be chained to it.
     */
    public static final String   ALIAS_CA     = "secureca";

    /**
     * Keystore file names passed to keytool as -keystore; OGSSLContext compares its argument
     * against KEYSTORE_SERVER to pick the server properties.
     */
    public static final String   KEYSTORE_CLIENT = "ogclient.keystore";
    public static final String   KEYSTORE_SERVER = "ogserver.keystore";

    /**
     * SHA-1 makes the keystore password, MD5 makes the AES key that protects it, and rsa is the
     * -keyalg for the key pair.
     */
    public static final String   CYPHER_SHA  = "SHA-1";
    public static final String   CYPHER_MD5  = "MD5";
    public static final String   CYPHER_AES  = "AES";
    public static final String   CYPHER_RSA  = "rsa";

    /**
     * Distinguished-name answers that createCSR feeds to keytool's prompts, in prompt order.
     */
    private static final String  ISSUER_NAME = "opengate";
    private static final String  ISSUER_UNIT = "product";
    private static final String  ISSUER_ORGANIZATION = "amplia";
    private static final String  ISSUER_LOCATION = "madrid";
    private static final String  ISSUER_STATE = "madrid";
    private static final String  ISSUER_CODE = "es";


    /**
     * Certificate validity in days, passed to keytool -validity.
     */
    private static final String  TIME_VALIDITY = "365";

    /**
     * Store and key password for every keytool call until updatePasswords replaces it, so steps
     * one to three must run before step four.
     */
    private static final String  DEFAULT_PASSWORD = "opengatepwd";

    /**
     * Property keys written by updatePasswords and read by OGSSLContext.getSSLContext; renaming
     * one side alone breaks the other.
     */
    public static final String   CONTEXT_TYPE     = "sslContextType";
    public static final String   KEYSTORE_ALGORITHM = "keyStoreAlgorithm";
    public static final String   KEYSTORE_TYPE      = "keyStoreType";
    public static final String   KEYSTORE_PASSWORD  = "keyStorePassword";


    /**
     * Properties file names, written to the working directory by updatePasswords.
     */
    public static final String   CLIENT_SECURITY_PROPS = "ogclient_security.properties";
    public static final String   SERVER_SECURITY_PROPS = "ogserver_security.properties";

    /**
     * Current target, always set together by setType so the three fields refer to the same client
     * or server side.
     */
    private String               m_securityProperties;
    private String               m_keystore;
    private String               m_alias;



    /**
     * Starts the tool; closing the window ends the process.
     */
    public static void main (String[] args) {
        KeystoreRegister frame = new KeystoreRegister();
        frame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
        frame.setVisible(true);
    }

    public KeystoreRegister () {
        this.setTitle("KeystoreRegister");

        this.setSize(WIDTH, HEIGHT);

        // create the buttons
        JPanel panelButtons = new JPanel();
        JButton csrButton = new JButton("[1] Create CSR");
        csrButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent _e) {
                KeystoreRegister.this.createCSR();
            }
        });

        JButton storeACButton = new JButton("[2] Store CA Certificate");
        storeACButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent _e) {
                // loadFile returns a path, or null on cancel; the path is passed on, not the file
                // contents.
                String certificate = KeystoreRegister.this.loadFile();
                if (certificate != null) {
                   KeystoreRegister.this.storeCACertificate(certificate);
                }
            }
        });

        JButton storeOGButton = new JButton("[3] Store OG Signed Certificate");
        storeOGButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent _e) {
                String certificate = KeystoreRegister.this.loadFile();
                if (certificate != null) {
                   KeystoreRegister.this.storeOGCertificate(certificate);
                }
            }
        });

        JButton propertiesButton = new JButton("[4] Create Properties File");
        propertiesButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent _e) {
                // Step four also writes the properties file that viewKeystore later reads.
                KeystoreRegister.this.updatePasswords();
            }
        });


        JButton viewButton = new JButton("[*] View KeyStore");
        viewButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent _e) {
                KeystoreRegister.this.viewKeystore();
            }
        });



        panelButtons.add(csrButton);
        panelButtons.add(storeACButton);
        panelButtons.add(storeOGButton);
        panelButtons.add(propertiesButton);
        panelButtons.add(viewButton);

        // create the menu
        JMenuBar menuBar = new JMenuBar();
        JMenu menu = new JMenu("Menu");
        JMenuItem exit = new JMenuItem("Exit");
        exit.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent event) {
                System.exit(0);
            }
        });
        menu.add(exit);

        // create the radio button choice
        JPanel panelType = new JPanel();

        ButtonGroup group = new ButtonGroup();

        pushRadioButton(panelType,ALIAS_OG_SERVER, group);
        pushRadioButton(panelType,ALIAS_OG_CLIENT, group);


        // Matches the server radio button, which starts selected because pushRadioButton adds it
        // to the empty group first, so fields and selection agree before any click.
        setType(ALIAS_OG_SERVER);

        // create the output panel
        JPanel panelConsole = new JPanel();
        // The banner is 37 characters, longer than the width 20, so StringUtils.center returns it
        // unpadded; the area is 20 rows by 70 columns.
        JTextArea textArea = new JTextArea(StringUtils.center("- OpenGate Keystore Generation Tool -",20)+"\n\n",
                                           20,70);
        JScrollPane panel = new JScrollPane(textArea);
        panel
                .setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);

        // From here on all System.out and System.err output, including keytool output copied by
        // SyncPipe, lands in the text area.
        m_out = new PrintStream(new TextAreaOutput(textArea));
        System.setOut(m_out);
        System.setErr(m_out);
        panelConsole.add(panel);

        // Add panels
        getContentPane().add(panelButtons, BorderLayout.NORTH);
        getContentPane().add(panelType, BorderLayout.CENTER);
        getContentPane().add(panelConsole, BorderLayout.SOUTH);

        // Add MenuBar
        menuBar.add(menu);
        this.setJMenuBar(menuBar);

    }


    /**
     * Step one: creates the RSA key pair in the selected keystore, then a signing request for it.
     */
    private void createCSR() {

        try {
            log("Creating initial keystore with private key..");
            String[] command = { "keytool", "-genkey", "-keyalg", CYPHER_RSA,
                                 "-alias", m_alias,
                                 "-validity", TIME_VALIDITY,
                                 "-keystore", m_keystore,
                                 "-keypass", DEFAULT_PASSWORD,
                                 "-storepass", DEFAULT_PASSWORD };

            // Lines written to keytool's standard input, answering its name, unit, organization,
            // locality, state and country prompts in order; the last line answers the confirmation
            // prompt.
            String[] args =  { ISSUER_NAME,
                               ISSUER_UNIT,
                               ISSUER_ORGANIZATION,
                               ISSUER_LOCATION,
                               ISSUER_STATE,
                               ISSUER_CODE,
                               "si"
                              };
            // The request is only generated when key generation exited with status 0.
            boolean result = this.runCommand(command,args);
            if (result) {
                log("Initial keystore created succesfully.");
                log("Creating Certificate Signing Request (CSR)..");
                // Generates CSR for this KeyStore
                File csrFile = new File("ogcertificatereq.csr");

                command = new String[] { "keytool", "-certreq", "-alias", m_alias, "-file", csrFile.getName(),
                          "-keystore", m_keystore, "-keypass", DEFAULT_PASSWORD,
                          "-storepass", DEFAULT_PASSWORD };
                result = this.runCommand(command, null);

                if (result) {
                    log("CSR created in: "+csrFile.getAbsolutePath());
                }
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (InterruptedException ie) {
            ie.printStackTrace();
        }
    }


    /**
     * Lists the keystore after step four. The password comes from decrypting the properties entry
     * with a key derived from the current keystore bytes, so this works only while the file is
     * unchanged since updatePasswords encrypted it.
     */
    private void viewKeystore() {
        try {
            // Read from the working directory, where updatePasswords wrote it.
            File file = new File("./" + m_securityProperties);
            Properties properties = new Properties();

            FileInputStream fileInputStream = new FileInputStream(file);
            try {
                properties.load(fileInputStream);
            } finally {
                fileInputStream.close();
            }

            String passwordEncrypted = properties.getProperty(KEYSTORE_PASSWORD);

            String password = KeystoreRegister.decrypt(passwordEncrypted, m_keystore );

            String[] command = { "keytool", "-list", "-storepass", password, "-keystore", m_keystore };

            this.runCommand(command, null);


        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

    }



    /**
     * Step four: derives a new password from the keystore's own contents, sets it as both key
     * password and store password, then records it encrypted in the properties file.
     */
    private void updatePasswords() {
        try {
            log("Updating passwords..");
            String keystore = OpenGateResourceFinder.findResource(m_keystore);
            byte [] bs = KeystoreRegister.loadBytes(keystore);
            // The digest is taken before either password changes, from the file
            // OpenGateResourceFinder locates.
            String password = this.computeDigest(bs);

            // The key password is changed first because both commands authenticate with
            // DEFAULT_PASSWORD as -storepass, which keytool no longer accepts once -storepasswd
            // has run.
            String[] command = { "keytool", "-keypasswd",
                                 "-alias", m_alias,
                                 "-keypass", DEFAULT_PASSWORD,
                                 "-new", password,
                                 "-keystore", m_keystore, "-storepass", DEFAULT_PASSWORD };
            this.runCommand(command, null);

            command = new String[] { "keytool", "-storepasswd", "-new", password, "-keystore", m_keystore, "-storepass", DEFAULT_PASSWORD };

            // Only this second exit code decides success; the first command's result is not
            // checked.
            boolean result = this.runCommand(command, null);

            if (result) {
                log ("Updated succesfully.");
                File file = new File("./" + m_securityProperties);
                Properties properties = new Properties();
                // Values for OGSSLContext: the SSLContext protocol, the algorithm for both key and
                // trust manager factories, and the KeyStore type.
                properties.setProperty(CONTEXT_TYPE, "TLS"); // TLS, TSLv1, TLSv1.1, SSL, SSLv2, SSLv3
                properties.setProperty(KEYSTORE_ALGORITHM, "SunX509"); // SunX509, IbmX509
                properties.setProperty(KEYSTORE_TYPE, "JKS"); // JKS, JCEKS
                // encrypt runs after -storepasswd has rewritten the keystore, so its AES key comes
                // from the final file bytes, the same bytes decrypt hashes later.
                properties.setProperty(KEYSTORE_PASSWORD, encrypt(password,m_keystore));

                FileOutputStream fileOutputStream = new FileOutputStream(file);
                try {
                    properties.store(fileOutputStream, "OpenGate Certified");
                } finally {
                    fileOutputStream.close();
                }

                log("Properties file created in: "+file.getAbsolutePath());
            }

        } catch (IOException ioe) {
            ioe.printStackTrace();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }


    }



    /**
     * Step three: imports the CA-signed reply under the key-pair alias, replacing the self-signed
     * certificate from step one; the listing runs only if the import exited with status 0.
     */
    private void storeOGCertificate(String _path) {
        if (_path != null) {
            try {
                log("Import OpenGate Certificate Signed..");

                // -noprompt keeps keytool from waiting for an answer, since runCommand writes
                // nothing to the child's input when no arguments are given.
                String[] command = { "keytool", "-import", "-noprompt", "-alias", m_alias, "-keypass", DEFAULT_PASSWORD,
                                     "-file", _path, "-storepass", DEFAULT_PASSWORD,
                                     "-keystore", m_keystore };

                boolean result = this.runCommand(command, null);
                if (result) {
                    command = new String[] { "keytool", "-list", "-storepass", DEFAULT_PASSWORD, "-keystore", m_keystore };
                    result = this.runCommand(command,null);
                    if (result) {
                    }
                }

            } catch (IOException ioe) {
                System.err.println("IOError");
                ioe.printStackTrace();
            } catch (InterruptedException ie) {
                System.err.println("InterruptedException");
                ie.printStackTrace();
            } catch (IllegalStateException ise) {
                System.err.println("IllegalStateException");
                ise.printStackTrace();
            }
        }
    }



    /**
     * Step two: imports the signing CA under ALIAS_CA as a trusted entry, which lets keytool link
     * the reply imported in step three to it. The listing runs whatever the import's exit status.
     */
    private void storeCACertificate(String _path) {
        if (_path != null) {
            try {
                log("Import CA Certificate ..");
                String[] command = { "keytool", "-import", "-trustcacerts", "-noprompt", "-alias", ALIAS_CA, "-file", _path, "-storepass",
                                     DEFAULT_PASSWORD, "-keystore", m_keystore };

                this.runCommand(command, null);

                command = new String[] { "keytool", "-list", "-storepass", DEFAULT_PASSWORD, "-keystore", m_keystore };
                this.runCommand(command,null);
            } catch (IOException ioe) {
                System.err.println("IOError");
                ioe.printStackTrace();
            } catch (InterruptedException ie) {
                System.err.println("InterruptedException");
                ie.printStackTrace();
            } catch (IllegalStateException ise) {
                System.err.println("IllegalStateException");
                ise.printStackTrace();
            }
        }
    }

    /**
     * Runs a command and waits for it, returning true only for exit status 0. Two SyncPipe threads
     * copy the child's error and output to System.err and System.out while it runs, so it cannot
     * stall on a full pipe. With _args, each element is written as a UTF-8 line and echoed, then
     * the input is closed so the child sees end of input; with null the input stays open.
     */
    public boolean runCommand (String[] _command, String[] _args) throws IOException,InterruptedException {
        Runtime rt = Runtime.getRuntime();
        // The array form starts keytool without a shell, each element being one argument.
        Process pr = rt.exec(_command);
        new Thread(new SyncPipe(pr.getErrorStream(), System.err)).start();
        new Thread(new SyncPipe(pr.getInputStream(), System.out)).start();
        if (_args != null) {
            System.out.print ("Input->[");
            OutputStream ostrm = pr.getOutputStream ();
            for (int i=0;i<_args.length;i++) {
                System.out.print (_args[i]+",");
                ostrm.write (_args [i].getBytes ("utf-8"));
                ostrm.write ('\n');
                ostrm.flush ();
            }
            ostrm.close ();
            System.out.print ("]\n");
        }
        // Only the process is awaited; the pipe threads are not joined, so trailing output may
        // appear after this returns.
        int returnCode = pr.waitFor();
        if (returnCode != 0) {
            System.out.println("Error: " + returnCode);
            return false;
        } else {
            return true;
        }
    }


    /**
     * Adds a radio button labelled with an alias; the first button added to an empty group starts
     * selected, and clicking any button passes its label to setType.
     */
    public void pushRadioButton(Container _c, final String _nombre, ButtonGroup _g) {
        ActionListener listener = new ActionListener() {
            public void actionPerformed(ActionEvent _event) {
                setType(_nombre);
            }
        };
        JRadioButton button = new JRadioButton(_nombre,
                _g.getButtonCount() == 0);
        _c.add(button);
        _g.add(button);
        button.addActionListener(listener);
    }

    /**
     * Case-insensitive match on the client alias; any other value selects the server alias,
     * keystore and properties file.
     */
    public void setType(String _alias) {
        if (_alias.equalsIgnoreCase(ALIAS_OG_CLIENT)) {
            m_alias =  ALIAS_OG_CLIENT;
            m_keystore = KEYSTORE_CLIENT;
            m_securityProperties = KeystoreRegister.CLIENT_SECURITY_PROPS;
        } else {
            m_alias =  ALIAS_OG_SERVER;
            m_keystore =  KEYSTORE_SERVER;
            m_securityProperties = KeystoreRegister.SERVER_SECURITY_PROPS;
        }
    }

    /**
     * Opens a chooser in the working directory and returns the chosen file's absolute path, or
     * null when the dialog is cancelled or closed.
     */
    public String loadFile() {
        // load a file
        JFileChooser chooser = new JFileChooser();
        chooser.setCurrentDirectory(new File("."));
        String path = null;
        int result = chooser.showOpenDialog(this);
        if (result == JFileChooser.APPROVE_OPTION) {
            path = chooser.getSelectedFile().getAbsolutePath();
        }
        return path;
    }


    /**
     * Reads the whole file into memory one byte at a time, closing the stream even when reading
     * fails; an empty file gives an empty array.
     */
    public static byte[] loadBytes(String _name) throws IOException {
        FileInputStream inputStream = new FileInputStream(_name);
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            int ch;
            while ((ch = inputStream.read()) != -1) {
                stream.write(ch);
            }
            return stream.toByteArray();
        } finally {
            inputStream.close();
        }
    }


    /**
     * SHA-1 over all input bytes gives 20 bytes, returned as Base64.encodeBytes text;
     * updatePasswords sets that text as the keystore password.
     */
    public String computeDigest(byte input[]) throws NoSuchAlgorithmException {
        MessageDigest algorithm = MessageDigest.getInstance(CYPHER_SHA);
        algorithm.reset();
        algorithm.update(input);

        byte[] hash = algorithm.digest();
        return convertByteToString(hash);
    }

    private static String convertByteToString(byte[] _input) {
        return Base64.encodeBytes(_input);
    }

    /**
     * Inverse of convertByteToString; encrypt applies it to its input, so the clear text must be
     * Base64 text like computeDigest returns.
     */
    private static byte[] convertStringToByte(String _input) {
        return Base64.decode (_input.getBytes());
    }




    /**
     * Derives the AES key from the keystore file located by OpenGateResourceFinder: the MD5 of its
     * bytes gives 16 bytes, an AES-128 key. Any change to the file changes the key, so encrypt and
     * decrypt agree only while the file is unchanged.
     */
    private static SecretKeySpec getSecretKey(String _keystore) throws IOException, NoSuchAlgorithmException {

        // Encontramos el KeyStore
        String keystoreFile = OpenGateResourceFinder.findResource(_keystore);
        byte [] keystoreBytes = KeystoreRegister.loadBytes(keystoreFile);

        MessageDigest messagedigest = MessageDigest.getInstance(CYPHER_MD5);
        messagedigest.update(keystoreBytes);
        byte [] secretKey = messagedigest.digest();
        return new SecretKeySpec(secretKey, CYPHER_AES);
    }

    /**
     * Decodes the Base64 clear text to raw bytes, encrypts them with the keystore-derived key and
     * returns Base64 ciphertext. Cipher.getInstance("AES") uses the provider's default mode and
     * padding; under the JDK default PKCS5 padding the 20 digest bytes become 32 bytes.
     */
    public static String encrypt(String _clearText,String _keystore)  throws IOException, NoSuchAlgorithmException , NoSuchPaddingException,
                                                                      InvalidKeyException, IllegalStateException, IllegalBlockSizeException,
                                                                      BadPaddingException {
        // get an AES cipher
        Cipher cipher = Cipher.getInstance(CYPHER_AES);

        // encrypt the text
        cipher.init(Cipher.ENCRYPT_MODE, getSecretKey(_keystore));
        byte [] encrypted = cipher.doFinal(KeystoreRegister.convertStringToByte(_clearText));
        String encryptedText = convertByteToString(encrypted);

        return encryptedText;
    }

    /**
     * Mirror of encrypt: decodes the Base64 ciphertext, decrypts it and Base64-encodes the plain
     * bytes, which reproduces the original text when that text was produced by encodeBytes. A key
     * from a changed keystore usually surfaces as BadPaddingException.
     */
    public static String decrypt(String _encryptedText,String _keystore)  throws IOException, NoSuchAlgorithmException , NoSuchPaddingException,
                                                                      InvalidKeyException, IllegalStateException, IllegalBlockSizeException,
                                                                      BadPaddingException {

        // get an AES cipher
        Cipher cipher = Cipher.getInstance(CYPHER_AES);

        // decrypt the text
        cipher.init(Cipher.DECRYPT_MODE, getSecretKey(_keystore));
        byte [] decrypted = cipher.doFinal(KeystoreRegister.convertStringToByte(_encryptedText));
        String decryptedText = convertByteToString(decrypted);
        return decryptedText;
    }

    /**
     * The prefix sets the tool's own messages apart from keytool output in the console.
     */
    private void log (String _text) {
        System.out.println("*****:: "+_text);
    }

    /**
     * OutputStream that appends to the text area; write(int) decodes one byte as ISO-8859-1, while
     * the bulk write uses the platform default charset.
     */
    private class TextAreaOutput extends OutputStream {
        private JTextArea m_textControl;

        public TextAreaOutput(JTextArea _area) {
            this.m_textControl = _area;
        }

        @Override
        public void write(int _input) throws IOException {
            String text = new String(new byte[] { (byte) _input }, "ISO-8859-1");
            m_textControl.append(text);
        }

        @Override
        public void write(byte[] _input, int _offset, int _length) throws IOException {
            m_textControl.append(new String(_input, _offset, _length));
        }
    }

    /**
     * Copies an input stream to an output stream in 8192-byte chunks until end of stream, so
     * runCommand can drain both child streams at once. An exception is printed and ends the copy;
     * neither stream is closed here.
     */
    private class SyncPipe implements Runnable {
        private OutputStream m_output = null;
        private InputStream  m_input     = null;

        public SyncPipe (InputStream _input, OutputStream _output) {
            m_input = _input;
            m_output = _output;
        }

        public void run () {
            try {
                final byte[] buffer = new byte[8192];
                int numberRead = 0;
                while ((numberRead = m_input.read(buffer)) != -1) {
                    m_output.write(buffer, 0, numberRead);
                }
            } catch (final Exception e) {
                e.printStackTrace();
            }
        }
    }
}

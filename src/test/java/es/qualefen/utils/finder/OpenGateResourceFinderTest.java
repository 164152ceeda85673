/*
 * Tests how OpenGateResourceFinder resolves a resource name against a root folder, using a JUnit
 * TemporaryFolder so each test gets fresh directories. The cases cover which folder wins when a
 * name exists in several places, the opengate.confdir system property naming an extra subfolder of
 * root, the FileNotFoundException message when nothing matches, and the URL form of a file found
 * in the working folder.
 */
package es.qualefen.utils.finder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class OpenGateResourceFinderTest {

    @Rule
    public TemporaryFolder m_folder = new TemporaryFolder();

    @Test
    public void searchesRootParentAndConfFolders() throws IOException {
        File root = m_folder.newFolder("root");
        File rootFile = new File(root, "both.properties");
        rootFile.createNewFile();
        m_folder.newFolder("root", "conf");
        new File(root, "conf" + File.separator + "both.properties").createNewFile();
        File parentFile = m_folder.newFile("parent.properties");
        m_folder.newFolder("root", "settings");
        File settingsFile = new File(root, "settings" + File.separator + "own.properties");
        settingsFile.createNewFile();

        // both.properties exists in both root and root/conf. The root copy is expected, so root is
        // searched before conf.
        assertEquals(rootFile.getCanonicalPath(), canonical("both.properties", root));
        // parent.properties exists only in the temporary folder above root.
        assertEquals(parentFile.getCanonicalPath(), canonical("parent.properties", root));
        // The property names settings, and the file is expected under root/settings. It is cleared
        // in finally so other tests see the default search.
        System.setProperty("opengate.confdir", "settings");
        try {
            assertEquals(settingsFile.getCanonicalPath(), canonical("own.properties", root));
        } finally {
            System.clearProperty("opengate.confdir");
        }
    }

    @Test
    public void missingResourceNamesTheFolders() throws IOException {
        File root = m_folder.newFolder("root");
        File conf = m_folder.newFolder("root", "conf");
        try {
            OpenGateResourceFinder.findResource("missing.properties", root.getPath());
            fail("found a missing resource");
        } catch (FileNotFoundException e) {
            // The message must name the resource and both root and root/conf as searched folders.
            assertTrue(e.getMessage(), e.getMessage().contains("missing.properties"));
            assertTrue(e.getMessage(), e.getMessage().contains(root.getPath()));
            assertTrue(e.getMessage(), e.getMessage().contains(conf.getPath()));
        }
    }

    @Test
    public void urlStringFromWorkingFolder() throws IOException {
        // The file is created in the working folder with no root given, and deleted in finally.
        // The result must equal the file URL of its absolute path.
        File file = new File("finder-url.properties");
        file.createNewFile();
        try {
            assertEquals(file.getAbsoluteFile().toURI().toURL().toString(),
                    OpenGateResourceFinder.findResourceAsUrlString("finder-url.properties"));
        } finally {
            file.delete();
        }
    }

    /**
     * Canonical paths make the comparison independent of how the returned path is spelled, such as
     * relative parts or links within the temporary folder.
     */
    private static String canonical(String _resource, File _root) throws IOException {
        return new File(OpenGateResourceFinder.findResource(_resource, _root.getPath())).getCanonicalPath();
    }
}

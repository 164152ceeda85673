/*
 * Finds a named resource file by checking an ordered list of candidate directories and returning
 * the absolute path of the first match. The one-argument overloads start from the working
 * directory. The File, URI and URL variants all wrap that path lookup. ConfigFileFilter decides
 * which entries of the root and its parent are also searched.
 */
package es.qualefen.utils.finder;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FilenameFilter;
import java.io.IOException;
import java.net.URI;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.lang.StringUtils;

public class OpenGateResourceFinder {

	public static String findResource(String _resource) throws IOException {
		String rootDir = System.getProperty("user.dir");
		return findResource(_resource, rootDir);
	}

	// Looks in the root dir, its parent, and any entries of both whose names contain "conf" or the opengate.confdir property
	public static String findResource(String _resource, String _rootDir) throws IOException {

		// This is null when the property is unset; StringUtils.contains returns false for a null
		// search string, so only "conf" then matches.
		String systemProperty = System.getProperty("opengate.confdir");
		String path = null;

		ConfigFileFilter filterConf = new ConfigFileFilter(new String[] { "conf", systemProperty });
		File rootDirectory = new File(_rootDir + File.separator);
		// listFiles returns null when the directory is missing or unreadable, which is why both
		// results are null-checked below.
		File[] listDirectoriesRootFilter = rootDirectory.listFiles(filterConf);
		File parentDirectory = new File(_rootDir + File.separator + ".." + File.separator);
		File[] listDirectoriesParentFilter = parentDirectory.listFiles(filterConf);

		List<File> listDirectories = new ArrayList<>();

		// Insertion order sets precedence: root, parent, matching root entries, then matching
		// parent entries. A resource present in both root and root/conf resolves to the root copy.
		listDirectories.add(rootDirectory);
		listDirectories.add(parentDirectory);
		if (listDirectoriesRootFilter != null) {
			listDirectories.addAll(Arrays.asList(listDirectoriesRootFilter));
		}
		if (listDirectoriesParentFilter != null) {
			listDirectories.addAll(Arrays.asList(listDirectoriesParentFilter));
		}

		for (File directory : listDirectories) {
			// Matched entries may be plain files rather than directories, in which case this
			// candidate path simply does not exist.
			File resourceFile = new File(directory + File.separator + _resource);
			if (resourceFile.exists()) {
				path = resourceFile.getAbsolutePath();
				break;
			}
		}

		if (path == null) {
			// The message lists each searched directory on its own line.
			String foldersString = listDirectories.isEmpty() ? "\n" + rootDirectory.getCanonicalPath() + "\n" + parentDirectory.getCanonicalPath()
					: StringUtils.join(listDirectories.iterator(), '\n');

			throw new FileNotFoundException("Can't find\n " + _resource + " in any of these folders:" + foldersString);
		}

		return path;
	}

	public static File findResourceAsFile(String _resource) throws IOException {
		String path = findResource(_resource);
		return new File(path);
	}

	public static URL findResourceAsUrl(String _resource) throws IOException {
		return findResourceAsUri(_resource).toURL();
	}

	public static String findResourceAsUrlString(String _resource) throws IOException {
		return findResourceAsUrl(_resource).toString();
	}

	/**
	 * Private; both the URL and URI-string lookups go through this File-to-URI conversion.
	 */
	private static URI findResourceAsUri(String _resource) throws IOException {
		return findResourceAsFile(_resource).toURI();
	}

	public static String findResourceAsUriString(String _resource) throws IOException {
		return findResourceAsUri(_resource).toString();
	}

	public static class ConfigFileFilter implements FilenameFilter {

		private String m_filter = null;

		private String[] m_filters = null;

		public ConfigFileFilter(String _filter) {
			m_filter = _filter;
		}

		public ConfigFileFilter(String[] _filters) {
			m_filters = _filters;
		}

		@Override
		public boolean accept(File _dir, String _name) {

			// The single-filter form is checked first; the array form accepts a name containing
			// any element.
			if (m_filter != null) {
				return StringUtils.contains(_name, m_filter);
			}
			else {
				for (String filter : m_filters) {
					if (StringUtils.contains(_name, filter)) {
						return true;
					}
				}
				return false;
			}
		}

	}

}

/*
 * Lists a directory's entries sorted by pathname and splits them into subdirectories and all other
 * entries, using two predicates passed to TechneCollections.filter.
 */
package techne;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import techne.library.Predicate;
import techne.library.TechneCollections;

public class FileLib {

	public static List<File> getDirs(File dir) {

		return TechneCollections.filter(getEntries(dir), filterDir);
	}

	public static List<File> getFiles(File dir) {

		return TechneCollections.filter(getEntries(dir), filterFile);
	}

	private static File[] getEntries(File dir) {

		// A missing path gives an empty array, so both listings come back empty; an existing path
		// that is not a directory throws IllegalArgumentException.
		if (!dir.exists()) {
			return new File[0];
		}
		if (!dir.isDirectory()) {
			throw new IllegalArgumentException();
		}

		File[] files = dir.listFiles();

		// Sorts by File's natural ordering, which compares pathnames.
		Arrays.sort(files);

		return files;
	}

	// FILTER: ONLY DIRECTORIES

	private static Predicate<File> filterDir = new Predicate<File>() {

		@Override
		public boolean apply(File f) {

			return f.isDirectory();
		}
	};

	// FILTER: ONLY NON-DIRECTORIES

	private static Predicate<File> filterFile = new Predicate<File>() {

		@Override
		public boolean apply(File f) {

			return !f.isDirectory();
		}
	};

}

/*
 * Supplies comparators that order File lists by path, last-modified time or extension, each
 * ascending or descending. Every comparator first puts directories before plain files, and it
 * compares two entries of the same kind by the chosen key. The public factory methods return new
 * instances of raw-typed inner comparators that cast both arguments to File, so any other element
 * type throws ClassCastException. Each comparison queries the file system through isDirectory, and
 * lastModified for time order, so results can shift if files change during a sort.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.util.Comparator;

public class FileSorter {
	public FileSorter() {
	}

	/**
	 * Compares paths case-insensitively, character by character; for example "/b/A.txt" sorts
	 * before "/b/a2.txt" because '.' is lower than '2' once 'A' and 'a' match.
	 */
	class PathAscComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			return compareFiles((File) o1, (File) o2);
		}

		public int compareFiles(File of1, File of2) {
			boolean isDir1 = of1.isDirectory();
			boolean isDir2 = of2.isDirectory();
			if (isDir1 && !isDir2)
				return -1;
			if (!isDir1 && isDir2) {
				return 1;
			} else {
				return of1.getPath().compareToIgnoreCase(of2.getPath());
			}
		}
	}

	/**
	 * Keeps the same directory-first rule as the ascending comparator and swaps only the path
	 * operands, so directories stay on top and are not moved to the bottom.
	 */
	class PathDescComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			return compareFiles((File) o1, (File) o2);
		}

		public int compareFiles(File of1, File of2) {
			boolean isDir1 = of1.isDirectory();
			boolean isDir2 = of2.isDirectory();
			if (isDir1 && !isDir2)
				return -1;
			if (!isDir1 && isDir2) {
				return 1;
			} else {
				return of2.getPath().compareToIgnoreCase(of1.getPath());
			}
		}
	}

	public Comparator<File> pathAscComparator() {
		return new PathAscComparator();
	}

	public Comparator<File> pathDescComparator() {
		return new PathDescComparator();
	}

	/**
	 * Entries of the same kind are ordered by lastModified, smaller first; File.lastModified
	 * returns 0 for a missing file, so such entries sort as oldest.
	 */
	class ModifiedOldestFirst implements Comparator {

		public int compare(Object o1, Object o2) {
			return compareFiles((File) o1, (File) o2);
		}

		public int compareFiles(File of1, File of2) {
			try {
				boolean isDir1 = of1.isDirectory();
				boolean isDir2 = of2.isDirectory();
				if (isDir1 && !isDir2)
					return -1;
				if (!isDir1 && isDir2) {
					return 1;
				}
				if (of1.lastModified() > of2.lastModified())
					return 1;
				return of1.lastModified() >= of2.lastModified() ? 0 : -1;
			} catch (Exception ex) {
				// Any exception from the file queries is printed and the pair is then treated as
				// equal.
				ex.printStackTrace();
			}
			return 0;
		}
	}

	/**
	 * Reverses the timestamp order of the oldest-first comparator while keeping directories first;
	 * equal timestamps fall through to return 0.
	 */
	class ModifiedNewestFirst implements Comparator {

		public int compare(Object o1, Object o2) {
			return compareFiles((File) o1, (File) o2);
		}

		public int compareFiles(File of1, File of2) {
			try {
				boolean isDir1 = of1.isDirectory();
				boolean isDir2 = of2.isDirectory();
				if (isDir1 && !isDir2)
					return -1;
				if (!isDir1 && isDir2) {
					return 1;
				}
				if (of1.lastModified() > of2.lastModified()) {
					return -1;
				}
				if (of1.lastModified() < of2.lastModified())
					return 1;
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			return 0;
		}
	}

	public Comparator<File> modifiedOldestFirst() {
		return new ModifiedOldestFirst();
	}

	public Comparator<File> modifiedNewestFirst() {
		return new ModifiedNewestFirst();
	}

	/**
	 * Directories are ordered among themselves by File.compareTo on their paths; plain files are
	 * ordered by the extension from ImportFileUtils.getExtension.
	 */
	class ExtensionAscComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			return compareFiles((File) o1, (File) o2);
		}

		public int compareFiles(File of1, File of2) {
			boolean isDir1 = of1.isDirectory();
			boolean isDir2 = of2.isDirectory();
			if (isDir1 && !isDir2)
				return -1;
			if (!isDir1 && isDir2) {
				return 1;
			} else if (isDir1) {
				return of1.compareTo(of2);
			}
			String ext1 = ImportFileUtils.getExtension(of1.getName());
			String ext2 = ImportFileUtils.getExtension(of2.getName());
			// A file without an extension sorts before others; two such files compare equal.
			if (ext1 == null)
				return ext2 == null ? 0 : -1;
			if (ext2 == null) {
				return 1;
			} else {
				// String.compareTo is case-sensitive, so for example "PDF" sorts before "epub"
				// because uppercase letters have lower codes.
				return ext1.compareTo(ext2);
			}
		}
	}

	/**
	 * Directory order and the rule that files without an extension come first are the same as in
	 * the ascending comparator; only the order between two extensions is reversed.
	 */
	class ExtensionDescComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			return compareFiles((File) o1, (File) o2);
		}

		public int compareFiles(File of1, File of2) {
			boolean isDir1 = of1.isDirectory();
			boolean isDir2 = of2.isDirectory();
			if (isDir1 && !isDir2)
				return -1;
			if (!isDir1 && isDir2) {
				return 1;
			} else if (isDir1) {
				return of1.compareTo(of2);
			}
			String ext1 = ImportFileUtils.getExtension(of1.getName());
			String ext2 = ImportFileUtils.getExtension(of2.getName());
			if (ext1 == null)
				return ext2 == null ? 0 : -1;
			if (ext2 == null) {
				return 1;
			}
			// Descending order desired
			return ext2.compareTo(ext1);
		}
	}

	public Comparator<File> extensionAscComparator() {
		return new ExtensionAscComparator();
	}

	public Comparator<File> extensionDescComparator() {
		return new ExtensionDescComparator();
	}
}

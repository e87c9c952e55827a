/*
 * Decides which entries of a folder scan count as importable books: every directory passes so the
 * scan can descend, and plain files pass by extension, with .txt files also needing a minimum
 * size. The static helpers test the lower-cased absolute path's suffix, so matching ignores case,
 * and countPdgFiles counts .pdg page files lying directly inside a folder.
 */
package com.elnoren.bookshelf.imports;

import java.io.File;
import java.io.FileFilter;

class BookFileFilter implements FileFilter {
    @Override
    public boolean accept(File pathname) {
        if (pathname.isFile()) {
            if (isPdz(pathname)) {
                return true;
            } else if (isEpub(pathname)) {
                return true;
            } else if (isPdf(pathname)) {
                return true;
            } else if (isTxt(pathname)) {
                // 只接受大于50KB的txt文件
                if (pathname.length() > 50 * 1024) {
                    return true;
                }
            } else if(isPdzx(pathname)){
            	return true;
            }
        } else if (pathname.isDirectory()) {
            return true;
        }

        return false;
    }
    
    
    public static boolean isEpub(File pathname) {
        return pathname.getAbsolutePath().toLowerCase().endsWith(".epub");
    }
    public static boolean isTxt(File pathname) {
        return pathname.getAbsolutePath().toLowerCase().endsWith(".txt");
    }

    public static boolean isPdz(File pathname) {
        return pathname.getAbsolutePath().toLowerCase().endsWith(".pdz");
    }
    public static boolean isPdzx(File pathname) {
        return pathname.getAbsolutePath().toLowerCase().endsWith(".pdzx");
    }
    
    public static boolean isPdf(File pathname) {
        return pathname.getAbsolutePath().toLowerCase().endsWith(".pdf");
    }

    public static boolean hasPdgPages(File directory) {
        return countPdgFiles(directory) > 0;
    }
    
    public static int countPdgFiles(File directory) {
        File[] pdgs = directory.listFiles(new FileFilter() {
            @Override
            public boolean accept(File pathname) {
                if (pathname.isFile() && pathname.getAbsolutePath().toLowerCase().endsWith(".pdg")) {
                    return true;
                }
                return false;
            }
        });

        // listFiles returns null when the path is not a directory or cannot be read, and that case
        // is reported as zero.
        return pdgs == null ? 0 : pdgs.length;
    }
}

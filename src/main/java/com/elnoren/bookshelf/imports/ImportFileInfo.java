package com.elnoren.bookshelf.imports;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * A file found by the import scan, or a folder grouping such files (childs). Equal to any File
 * with the same path. imported tells that the file is already on the shelf; childCount is the
 * number of entries a scanned folder holds.
 */
public class ImportFileInfo extends File {

    private static final long serialVersionUID = 1L;

    private boolean imported;
    private int childCount;
    private final ArrayList<ImportFileInfo> childs = new ArrayList<ImportFileInfo>();

    public ImportFileInfo(String path) {
        super(path);
    }

    public boolean isImported() {
        return imported;
    }

    public void setImported(boolean imported) {
        this.imported = imported;
    }

    public void setChildCount(int childCount) {
        this.childCount = childCount;
    }

    public void addChild(ImportFileInfo child) {
        childs.add(child);
    }

    public List<ImportFileInfo> getChilds() {
        return childs;
    }
}

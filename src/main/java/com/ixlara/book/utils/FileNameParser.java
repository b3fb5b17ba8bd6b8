package com.ixlara.book.utils;

/** Splits a full file path. */
public class FileNameParser {
    private final String iFullPath;

    public FileNameParser(String aFullPath) {
        iFullPath = aFullPath;
    }

    /** The directory with its trailing separator ("" when the path has none). */
    public String Path() {
        return iFullPath.substring(0, iFullPath.lastIndexOf('/') + 1);
    }
}

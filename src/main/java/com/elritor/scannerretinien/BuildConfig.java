package com.elritor.scannerretinien;

public final class BuildConfig {
    public final static boolean DEBUG = Boolean.parseBoolean(null);
}

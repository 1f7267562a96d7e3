/*
 * Immutable holder of one file path, set once at construction.
 */
package com.belribex.pins;

public final class FileModel {
    public final String path;

    public FileModel(String path) {
        this.path = path;
    }
}

/*
 * Value holder for a media-store photo whose equality depends on the file path alone.
 */
package com.belribex.commons.entity;

/**
 * A photo of the media store (id and file path).
 */
public class Photo {

    private int id;
    private String path;

    public Photo(int id, String path) {
        this.id = id;
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    /**
     * id is ignored: two Photos with the same path but different ids are equal, and two null paths
     * also match; hashCode follows the same rule.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Photo)) {
            return false;
        }
        Photo photo = (Photo) o;
        return path != null ? path.equals(photo.path) : photo.path == null;
    }

    @Override
    public int hashCode() {
        return path != null ? path.hashCode() : 0;
    }
}

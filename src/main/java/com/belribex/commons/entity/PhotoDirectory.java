/*
 * Models an album with its bucket id, name, cover, date and a growing list of Photo entries;
 * equality uses id and name.
 */
package com.belribex.commons.entity;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * An album (media store bucket) and its photos.
 */
public class PhotoDirectory {

    private String id;
    private String coverPath;
    private String name;
    private long dateAdded;
    /**
     * Created empty, so getPhotos and addPhoto never meet null; getPhotos hands out the live list.
     */
    private List<Photo> photos = new ArrayList<>();

    public PhotoDirectory() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setCoverPath(String coverPath) {
        this.coverPath = coverPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDateAdded(long dateAdded) {
        this.dateAdded = dateAdded;
    }

    public List<Photo> getPhotos() {
        return photos;
    }

    public List<String> getPhotoPaths() {
        // Paths come in insertion order in a list sized up front to the photo count; an empty
        // album gives an empty list.
        List<String> paths = new ArrayList<>(photos.size());
        for (Photo photo : photos) {
            paths.add(photo.getPath());
        }
        return paths;
    }

    public void addPhoto(int id, String path) {
        photos.add(new Photo(id, path));
    }

    /**
     * Same bucket id and name.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof PhotoDirectory)) {
            return false;
        }
        PhotoDirectory directory = (PhotoDirectory) o;
        // TextUtils.equals treats two nulls as equal; cover, date and photos play no part.
        return TextUtils.equals(id, directory.id) && TextUtils.equals(name, directory.name);
    }

    @Override
    public int hashCode() {
        // Combines id and name as equals does; with both null the hash is 0.
        int result = id != null ? id.hashCode() : 0;
        return 31 * result + (name != null ? name.hashCode() : 0);
    }
}

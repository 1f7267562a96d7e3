/*
 * Glide model loader that turns a FileModel into an ImageFileFetcher and ignores the requested
 * width and height.
 */
package com.belribex.pins;

import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.stream.StreamModelLoader;

import java.io.InputStream;

public final class ImageFileLoader implements StreamModelLoader<FileModel> {

	private final ModelCache<FileModel, FileModel> cache;

	private ImageFileLoader(byte none) {
		this.cache = null;
	}

	@Override
	public final DataFetcher<InputStream> getResourceFetcher(FileModel model, int width, int height) {
		return createFetcher(model);
	}

	/**
	 * With a cache, equal models collapse to the first instance stored; the public constructor
	 * leaves cache null, so the model passes through unchanged.
	 */
	private DataFetcher<InputStream> createFetcher(FileModel model) {
		if (cache != null) {
			FileModel cachedModel = cache.get(model, 0, 0);
			if (cachedModel == null) {
				cache.put(model, 0, 0, model);
			} else {
				model = cachedModel;
			}
		}
		return new ImageFileFetcher(model);
	}

	public ImageFileLoader() {
		this((byte) 0);
	}
}

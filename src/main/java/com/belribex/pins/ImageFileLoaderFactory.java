package com.belribex.pins;

import java.io.InputStream;

public final class ImageFileLoaderFactory implements ModelLoaderFactory<FileModel, InputStream> {

	private final ModelCache<FileModel, FileModel> cache;

	private ImageFileLoaderFactory(byte none) {
		this.cache = null;
	}

	@Override
	public final DataFetcher<InputStream> buildLoadData(FileModel model, int width, int height) {
		return createFetcher(model);
	}

	private DataFetcher<InputStream> createFetcher(FileModel model) {
		if (cache != null) {
			FileModel cachedUri = cache.get(model);
			if (cachedUri == null) {
				cache.put(model, model);
			} else {
				model = cachedUri;
			}
		}
		return new ImageFileFetcher(model);
	}

	public ImageFileLoaderFactory() {
		this((byte) 0);
	}
}

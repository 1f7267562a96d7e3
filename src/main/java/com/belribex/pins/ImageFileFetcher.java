/*
 * Opens an image file for Glide as a buffered stream and reads its header for an EXIF orientation.
 * When that orientation is anything other than -1, the stream is wrapped so the orientation gets
 * applied. loadData opens the stream and cleanup closes it. getId returns the file path, so
 * requests for the same path share an id.
 */
package com.belribex.pins;

import com.bumptech.glide.Priority;
import com.bumptech.glide.load.data.DataFetcher;
import com.bumptech.glide.load.data.ExifOrientationStream;
import com.bumptech.glide.load.resource.bitmap.ImageHeaderParser;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class ImageFileFetcher implements DataFetcher<InputStream> {

	private final FileModel fileModel;
	/**
	 * Null until loadData has run; cleanup skips the close in that case.
	 */
	private InputStream inputStream;

	public ImageFileFetcher(FileModel fileModel) {
		this.fileModel = fileModel;
	}

	@Override
	public final InputStream loadData(Priority priority) throws Exception {
		return openStream();
	}

	@Override
	public final void cleanup() {
		if (inputStream != null) {
			try {
				inputStream.close();
			} catch (IOException e) {
			}
		}
	}

	@Override
	public final String getId() {
		return fileModel.path;
	}

	@Override
	public final void cancel() {

	}

	private InputStream openStream() throws Exception {
		File file = new File(fileModel.path);

		inputStream = new BufferedInputStream(new FileInputStream(file));

		// The mark lets reset rewind over the header bytes that the parser consumed, so the
		// decoder sees the whole file; the limit bounds how far the parser may read.
		inputStream.mark(81920);
		ImageHeaderParser headerParser = new ImageHeaderParser(inputStream);

		int orientation = headerParser.getOrientation();

		inputStream.reset();

		if (orientation != -1) {
			return new ExifOrientationStream(inputStream, orientation);
		} else {
			return inputStream;
		}
	}
}

/*
 * Wraps an activity's LoaderManager. Every standard method forwards unchanged to the wrapped
 * manager, and an extra initLoader takes the app's Callbacks, which need no id or Bundle. That
 * overload always uses loader id 0 and adapts Callbacks to LoaderCallbacks. It therefore shares id
 * 0 with any loader started through the standard methods.
 */
package com.belribex.pins;

import android.app.LoaderManager;
import android.content.Loader;
import android.os.Bundle;

import java.io.FileDescriptor;
import java.io.PrintWriter;

/**
 * An activity's LoaderManager, with initLoader taking the app's id-less callbacks.
 */
public class LoaderController extends LoaderManager {

    public interface Callbacks {
        Loader onCreateLoader();

        void onLoadFinished(Loader loader, Object data);
    }

    private final LoaderManager loaderManager;

    public LoaderController(LoaderManager loaderManager) {
        this.loaderManager = loaderManager;
    }

    /**
     * The cast is unchecked because Callbacks returns a raw Loader, which is handed back as
     * Loader<Object>.
     */
    @SuppressWarnings("unchecked")
    public Loader initLoader(final Callbacks callbacks) {
        // Uses id 0 and no arguments. If a loader already exists under id 0, LoaderManager reuses
        // it instead of calling onCreateLoader.
        return loaderManager.initLoader(0, null, new LoaderManager.LoaderCallbacks<Object>() {
            @Override
            public Loader<Object> onCreateLoader(int id, Bundle args) {
                return callbacks.onCreateLoader();
            }

            @Override
            public void onLoadFinished(Loader<Object> loader, Object data) {
                callbacks.onLoadFinished(loader, data);
            }

            // Reset is not passed on, since Callbacks has no method for it, so the holder of the
            // old data gets no notice.
            @Override
            public void onLoaderReset(Loader<Object> loader) {
            }
        });
    }

    @Override
    public <D> Loader<D> initLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<D> callback) {
        return loaderManager.initLoader(id, args, callback);
    }

    @Override
    public <D> Loader<D> restartLoader(int id, Bundle args, LoaderManager.LoaderCallbacks<D> callback) {
        return loaderManager.restartLoader(id, args, callback);
    }

    @Override
    public void destroyLoader(int id) {
        loaderManager.destroyLoader(id);
    }

    @Override
    public <D> Loader<D> getLoader(int id) {
        return loaderManager.getLoader(id);
    }

    @Override
    public void dump(String prefix, FileDescriptor fd, PrintWriter writer, String[] args) {
        loaderManager.dump(prefix, fd, writer, args);
    }
}

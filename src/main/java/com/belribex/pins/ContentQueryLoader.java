/*
 * Lets a CursorLoader subclass describe its content query by assigning plain fields. Each time
 * loading starts, those fields are copied into the CursorLoader setters before the base class runs
 * the query.
 */
package com.belribex.pins;

import android.content.Context;
import android.content.CursorLoader;
import android.net.Uri;

/**
 * CursorLoader whose query is written by subclasses into its fields.
 */
public class ContentQueryLoader extends CursorLoader {

    protected Uri uri;
    protected String[] projection;
    protected String selection;
    protected String[] selectionArgs;
    protected String sortOrder;

    public ContentQueryLoader(Context context) {
        super(context);
    }

    @Override
    protected void onStartLoading() {
        // The copy happens here rather than in the constructor, so values a subclass assigns after
        // construction still reach the query.
        setUri(uri);
        setProjection(projection);
        setSelection(selection);
        setSelectionArgs(selectionArgs);
        setSortOrder(sortOrder);
        super.onStartLoading();
    }
}

/*
 * Holds the content URIs that the app's provider serves: one authority with an event path for
 * countdown rows and a widget_new path for widget links. The withId helpers append a numeric id,
 * for example withId(5) on the event URI gives .../event/5. CONTENT_URI and getContentUriWithId
 * are aliases of contentUri and withId.
 */
package com.cyritro.countdown.data;

import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class CountdownContract {

    public static final Uri baseUri = Uri.parse("content://com.cyritro.countdown.app");

    public static final class WidgetContract implements BaseColumns {
        public static final Uri contentUri = baseUri.buildUpon().appendPath("widget_new").build();

        public static Uri withId(long id) {
            return ContentUris.withAppendedId(contentUri, id);
        }
        public static final Uri CONTENT_URI = contentUri;
        public static Uri getContentUriWithId(long id) { return withId(id); }
    }

    public static final class EventContract implements BaseColumns {
        public static final Uri contentUri = baseUri.buildUpon().appendPath("event").build();

        public static Uri withId(long id) {
            return ContentUris.withAppendedId(contentUri, id);
        }
        public static final Uri CONTENT_URI = contentUri;
        public static Uri getContentUriWithId(long id) { return withId(id); }
    }

}

package com.pridevio.velocity.HomeWorkReply;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;

public class DisplayNameReader
{
    /**
     * Get the display name of the document behind this Uri.
     *
     * @param context The context.
     * @param uri     The Uri to query.
     * @return The display name, or null when it can't be read.
     */
    public static String getDisplayName(Context context, Uri uri)
    {
        Cursor cursor = null;
        final String column = OpenableColumns.DISPLAY_NAME;
        // Only DISPLAY_NAME is projected. If a provider leaves that column out,
        // getColumnIndexOrThrow throws instead of returning null.
        final String[] projection = new String[]{OpenableColumns.DISPLAY_NAME};
        try
        {
            cursor = context.getContentResolver().query(uri, projection, null, null,null);
            if (cursor != null && cursor.moveToFirst())
            {

                final int columnIndex = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(columnIndex);
            }
        }
        finally
        {
            if (cursor != null)
                cursor.close();
        }
        // Reached when the query gives no cursor or an empty one.
        return null;
    }
}

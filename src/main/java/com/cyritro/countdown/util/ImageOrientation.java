/*
 * Rewrites a picture so its stored pixels follow its EXIF orientation tag. fixImageOrientation
 * reads the tag, loads the bitmap through the content resolver and passes both to rotateBitmap.
 * When a different, non-null bitmap comes back, saveBitmap writes it over the same URI as JPEG.
 * IOExceptions are printed and swallowed, so callers get no sign of failure.
 */
package com.cyritro.countdown.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.Closeable;
import java.io.IOException;
import java.io.OutputStream;

public class ImageOrientation {
    /**
     * Swallows any Throwable from close, so a cleanup step in a finally block cannot throw.
     */
    private static void closeQuietly(Closeable closeable) {
        if (closeable == null) {
            return;
        }
        try {
            closeable.close();
        } catch (Throwable t) {
            // Do nothing.
        }
    }

    public static void fixImageOrientation(Context context, Uri imageUri) {
        try {
            // Get rotation data.
            String imagePath = imageUri.getPath();

            // The tag is read from the file at the URI's path, while the pixels below come through
            // the content resolver.
            ExifInterface exif = new ExifInterface(imagePath);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);

            Bitmap bitmap = MediaStore.Images.Media.getBitmap(context.getContentResolver(), imageUri);

            Bitmap rotatedBitmap = rotateBitmap(bitmap, orientation);

            // Don't bother saving the image if the rotation didn't change anything, or ran out of
            // memory (null).
            if (rotatedBitmap != null && !bitmap.equals(rotatedBitmap)) {
                // Saves the result to the image URI.
                saveBitmap(context, rotatedBitmap, imageUri);
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * NORMAL, UNDEFINED and any unlisted code return the input object itself, which tells the
     * caller to skip saving; the other cases return a new transformed bitmap or null.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int orientation) {
        Matrix transformationMatrix = new Matrix();

        switch (orientation) {
            case ExifInterface.ORIENTATION_NORMAL:
                return bitmap;
            case ExifInterface.ORIENTATION_FLIP_HORIZONTAL:
                transformationMatrix.setScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                transformationMatrix.setRotate(180);
                break;
            case ExifInterface.ORIENTATION_FLIP_VERTICAL:
                // A 180° turn followed by a horizontal mirror is a vertical flip; transpose and
                // transverse likewise pair a ±90° turn with that mirror.
                transformationMatrix.setRotate(180);
                transformationMatrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_TRANSPOSE:
                transformationMatrix.setRotate(90);
                transformationMatrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                transformationMatrix.setRotate(90);
                break;
            case ExifInterface.ORIENTATION_TRANSVERSE:
                transformationMatrix.setRotate(-90);
                transformationMatrix.postScale(-1, 1);
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                transformationMatrix.setRotate(-90);
                break;
            default:
                return bitmap;
        }

        Bitmap rotatedImage = null;
        try {
            // createBitmap filters while transforming and sizes the result to the transformed
            // bounds, so the 90° cases swap width and height.
            rotatedImage = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), transformationMatrix, true);
            // The source is recycled only once the copy exists; on OutOfMemoryError it stays
            // usable and null is returned.
            bitmap.recycle();
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return rotatedImage;
    }

    /**
     * With a non-null URI, the bitmap is written as JPEG at quality 90 and then recycled even if
     * opening or writing fails, so callers must not reuse it.
     */
    private static void saveBitmap(Context context, Bitmap bitmap, Uri uri) {
        if (uri != null) {
            OutputStream fileOutputStream = null;
            try {
                fileOutputStream = context.getContentResolver().openOutputStream(uri);
                if (fileOutputStream != null) {
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 90, fileOutputStream);
                }
            } catch (IOException exc) {
                exc.printStackTrace();
            } finally {
                closeQuietly(fileOutputStream);
                bitmap.recycle();
            }
        }
    }
}

/*
 * Static helpers that read a video's duration and its first sync frame through
 * MediaMetadataRetriever, and that sort a path into a media category by its extension. In both
 * video methods, playType picks the data source call: 1 uses the overload that takes an empty
 * header map, 0 uses the plain path overload. The File overloads check that the file exists, then
 * pass its absolute path with playType 0. Every retriever is released in a finally block once it
 * has been used.
 */
package com.galdevex.unit;

import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;

import java.io.File;
import java.util.HashMap;

/**
 * 媒体操作
 *
 */
public class MediaUnit {


    /**
     * Returns the duration metadata converted by ConvertUnit.toLong, or -1 when setting the source
     * or extracting throws; any playType other than 0 or 1 sets no source before extracting.
     */
    public static long getVideoLength(String videoUrl, int playType) {
        long length = -1;
        MediaMetadataRetriever retr = new MediaMetadataRetriever();
        try {

            if (playType == 1)
                retr.setDataSource(videoUrl, new HashMap());
            else if (playType == 0) {
                retr.setDataSource(videoUrl);
            }
            String timeStr = retr
                    .extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            // Returning inside the try still runs the finally block, so the retriever is released
            // on success too.
            return ConvertUnit.toLong(timeStr);

        } catch (Exception e) {

        } finally {
            try {
                // Release runs on every path, and its own exceptions are ignored so that they
                // cannot replace the result.
                retr.release();
            } catch (Exception e) {
            }
        }
        // Reached only after an exception was caught, so callers see -1.
        return length;
    }


    /**
     * 获取视频缩略图
     *
     * @param videoPath 视频路径
     * @param playType 途径
     */
    public static Bitmap getVideoThumbnail(String videoPath, int playType) {
        Bitmap bitmap = null;
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (playType == 1)
                retriever.setDataSource(videoPath, new HashMap());
            else if (playType == 0) {
                retriever.setDataSource(videoPath);
            }
            // Time 0 with OPTION_NEXT_SYNC asks for the first sync frame at or after the start;
            // only IllegalArgumentException is caught, so other exceptions propagate after the
            // release below.
            bitmap = retriever.getFrameAtTime(0, MediaMetadataRetriever.OPTION_NEXT_SYNC);
        } catch (IllegalArgumentException ex) {
            // Assume this is a corrupt video file
        } finally {
            try {
                retriever.release();
            } catch (Exception ex) {
                // Ignore failures while cleaning up
            }
        }
        return bitmap;
    }

    /**
     * A missing or null file gives null without creating a retriever.
     */
    public static Bitmap getVideoThumbnail(File file) {
        if (file == null || !file.exists())
            return null;
        return getVideoThumbnail(file.getAbsolutePath(), 0);
    }

    /**
     * A missing file gives -1, the same value the path overload returns on failure.
     */
    public static Long getVideoLength(File file) {
        if (file == null || !file.exists())
            return -1L;
        return getVideoLength(file.getAbsolutePath(), 0);
    }

    /**
     * A missing file gives an empty string, while an existing file with an unknown extension gives
     * "UNKNOWN".
     */
    public static String getFileType(File file) {
        if (file == null || !file.exists())
            return "";
        return getFileType(file.getPath());
    }

    /**
     * The path must be non-null, because getExtension calls lastIndexOf on it; for example
     * "clip.mp4" gives "MP4" and so "VIDEO", and "notes" gives "" and so "UNKNOWN".
     */
    public static String getFileType(String path) {
        String format = "UNKNOWN";
        String extension = getExtension(path);
        switch (extension) {
            case "JPG":
            case "JPEG":
            case "GIF":
            case "PNG":
            case "BMP":
            case "WBMP":
                format = "IMAGE";
                break;

            case "MID":
            case "XMF":
            case "RTTTL":
            case "SMF":
            case "IMY":
                format = "MIDI";
                break;

            case "MP3":
            case "M4A":
            case "WAV":
            case "AMR":
            case "AWB":
            case "WMA":
            case "OGG":
                format = "SOUND";
                break;

            case "MP4":
            case "M4V":
            case "3GP":
            case "3GPP":
            case "3G2":
            case "3GPP2":
            case "WMV":
                format = "VIDEO";
                break;
        }
        return format;
    }

    public static String getExtension(String name) {
        String extension = "";
        // index > 0 means a name whose only dot is its first character, such as ".mp4", gets an
        // empty extension; "a.jpg" gives index 1 and "JPG".
        int index = name.lastIndexOf(".");
        if (index > 0) {
            extension = name.substring(index + 1);
        }
        return extension.toUpperCase();
    }
}

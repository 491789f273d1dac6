/*
 * Keeps the ordered frame list of one sequence and a bounded map of decoded thumbnails keyed by
 * thumbnail path. addFrame writes any missing thumbnail files, appends a FrameRecord and may seed
 * the map. getBitmap and getFrameBitmap prefer the record's preview and otherwise decode through
 * the map, evicting the entry with the oldest access stamp when the map is full. removeFrame and
 * its range variants delete files and shift later frame numbers down. Only clear and
 * releaseBitmaps are synchronized.
 */
package com.seltania.photosequence;

import android.graphics.Bitmap;

import com.seltania.camera.CameraManager;
import com.seltania.utils.DebugManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

final class BitmapCache
{

    /**
     * Maps thumbnail path to FrameBitmap; the size is capped at maxCacheSize entries.
     */
    private HashMap bitmapCache;
    /**
     * Stamp given to each FrameBitmap on insert or hit; a lower stamp means the entry was used
     * less recently.
     */
    private int accessCounter;
    /**
     * One FrameRecord per frame in sequence order; the list position is the frame number every
     * lookup uses.
     */
    private ArrayList frames;
    /**
     * Counts entries, not bytes.
     */
    private int maxCacheSize;
    private String sequenceName;

    public BitmapCache(String seqName)
    {
        sequenceName = null;
        frames = null;
        maxCacheSize = 0;
        bitmapCache = null;
        accessCounter = 0;
        sequenceName = seqName;
        frames = new ArrayList();
        // Half the heap limit in megabytes, used as an entry count: a 64 MB limit gives 67108864 /
        // 2 / 1048576 = 32 bitmaps. Dividing by a float makes the quotient a float, and the cast
        // then truncates it.
        maxCacheSize = (int)(Runtime.getRuntime().maxMemory() / 2L / 1048576F);
        DebugManager.logDebug("Sequence", "BitmapCacheSize is " + maxCacheSize);
        // This is only the initial capacity; the eviction in decodeAndCache enforces the limit.
        bitmapCache = new HashMap(maxCacheSize);
        accessCounter = 0;
    }

    public final String getSequenceName()
    {
        return sequenceName;
    }

    /**
     * Full teardown: recycles every frame record and every cached bitmap, then empties both, so
     * size() returns zero afterwards.
     */
    public final synchronized void clear()
    {
        FrameRecord framerecord;
        Iterator iterator;
        for(Iterator iterator1 = frames.iterator(); iterator1.hasNext(); framerecord.recycle())
            framerecord = (FrameRecord)iterator1.next();

        frames.clear();
        FrameBitmap framebitmap;
        for(iterator = bitmapCache.values().iterator(); iterator.hasNext(); framebitmap.recycleBitmap())
            framebitmap = (FrameBitmap)iterator.next();

        bitmapCache.clear();
        // Stamps restart from zero along with the empty map.
        accessCounter = 0;
    }

    /**
     * Drops the decoded bitmaps through releaseBitmap but keeps the frame list, so the frames stay
     * addressable and are decoded again on the next access.
     */
    public final synchronized void releaseBitmaps()
    {
        FrameBitmap framebitmap;
        for(Iterator iterator = bitmapCache.values().iterator(); iterator.hasNext(); framebitmap.releaseBitmap())
            framebitmap = (FrameBitmap)iterator.next();

        bitmapCache.clear();
        accessCounter = 0;
    }

    /**
     * Same as getFrameBitmap; both go through loadBitmap.
     */
    public final Bitmap getBitmap(int frameNum)
    {
        return loadBitmap(frameNum);
    }

    /**
     * Decodes the original frame file on every call without using the cache. An out-of-range index
     * returns null.
     */
    public final Bitmap getOriginalBitmap(int frameNum)
    {
        Bitmap result = null;
        if(frameNum >= frames.size() || frameNum < 0)
            return result;
        else
        	return AndroidUtils.decodeRotatedBitmap(((FrameRecord)frames.get(frameNum)).getFramePath());
    }

    /**
     * Decodes the micro-thumbnail file from disk on every call, whereas getFallbackBitmap returns
     * the copy held in the record; an out-of-range index gives null.
     */
    public final Bitmap getMicroThumbnail(int frameNum)
    {
        Bitmap result = null;
        if(frameNum >= frames.size() || frameNum < 0)
            return result;
        else
        	return AndroidUtils.decodeRotatedBitmap(((FrameRecord)frames.get(frameNum)).getMicroThumbnailPath());
    }

    public final Bitmap getFrameBitmap(int frameNum)
    {
        return loadBitmap(frameNum);
    }

    /**
     * Returns null for an out-of-range index. Otherwise it returns the record's preview if there
     * is one, and falls back to the cached or freshly decoded thumbnail.
     */
    private Bitmap loadBitmap(int frameNum)
    {
        Bitmap result = null;
        if(frameNum >= frames.size() || frameNum < 0)
            result = null;
        else
        {
        	result = ((FrameRecord)frames.get(frameNum)).getPreview();
        	if(result == null)
        		result = decodeAndCache(frameNum);
        }
        
        return result;
    }

    /**
     * Returns the micro-thumbnail kept in the record without decoding anything; an out-of-range
     * index gives null.
     */
    public final Bitmap getFallbackBitmap(int frameNum)
    {
        Bitmap result = null;
        if(frameNum >= frames.size() || frameNum < 0)
            result = null;
        else
        	result = ((FrameRecord)frames.get(frameNum)).getMicroThumbnail();
        return result;
    }

    /**
     * The caller must pass an index already checked against frames.
     */
    private Bitmap decodeAndCache(int frameNum)
    {
        Bitmap bitmap = null;
        FrameBitmap frameBitmap = null;
        String framePath = null;
        
        framePath = ((FrameRecord)frames.get(frameNum)).getThumbnailPath();
        frameBitmap = (FrameBitmap)bitmapCache.get(framePath);
        if(frameBitmap != null)
        {
            // A hit refreshes the stamp, so this entry becomes the newest.
            frameBitmap.setIndex(accessCounter++);
            bitmap = frameBitmap.getBitmap();
        } else
        {

            // Cache full: evict the least recently used bitmap
            if(bitmapCache.size() >= maxCacheSize)
            {
                String targetKey = null;
                // Starting at the current counter means any stored stamp is lower, so a victim is
                // found whenever the map is non-empty. targetKey stays null only for an empty map,
                // which can be full only when maxCacheSize is 0.
                int minimumIndex = accessCounter;
                FrameBitmap ref = null;
                for(Iterator iterator = bitmapCache.keySet().iterator(); iterator.hasNext(); ref = null)
                {
                    String key = (String)iterator.next();
                    ref = (FrameBitmap)bitmapCache.get(key);
                    if(ref.getIndex() < minimumIndex)
                    {
                        minimumIndex = ref.getIndex();
                        targetKey = key;
                    }
                }

                if(targetKey != null)
                {
                    ref = (FrameBitmap)bitmapCache.get(targetKey);
                    ref.recycleBitmap();
                    bitmapCache.remove(targetKey);
                } else
                {
                    DebugManager.reportError("Sequence", "Cannot find a valid item to delete in bitmapcache");
                }
            }
            try
            {
                // framePath holds the thumbnail path read above, so the thumbnail file is decoded
                // here, not the original.
                bitmap = AndroidUtils.decodeRotatedBitmap(framePath);
            }
            catch(OutOfMemoryError e)
            {
                DebugManager.reportExceptionWithMessage(e, "Sequence", "Catching OOM exception when decoding image [" + framePath + "]");
                // On out-of-memory, the micro-thumbnail is returned and nothing is cached; an
                // eviction already done above stays done.
                return ((FrameRecord)frames.get(frameNum)).getMicroThumbnail();
            }
            // The new entry takes the newest stamp.
            frameBitmap = new FrameBitmap(accessCounter++, bitmap);
            bitmapCache.put(framePath, frameBitmap);
        }
        return bitmap;
    }

    /**
     * Throws for an out-of-range index, unlike the bitmap getters.
     */
    public final String getFramePath(int frameNum)
    {
        return ((FrameRecord)frames.get(frameNum)).getFramePath();
    }

    /**
     * Writes each of a JPEG thumbnail and micro-thumbnail at quality 85, only if that file is
     * missing, and decodes the original at most once. The thumbnail divisor comes from
     * CameraManager.thumbnailScaler, and the micro-thumbnail uses four times that divisor: if the
     * scaler returns 2 for a 2560x1440 original, the files are 1280x720 and 320x180. Returns early
     * if the original cannot be decoded.
     */
    public static void createThumbnails(File file, String thumbnailFilePath, String microthumbnailFilePath, int maxWidth, int maxHeight)
    {
        Bitmap bitmap = null;
        Bitmap image = null;
        File thumbnailFile = new File(thumbnailFilePath);
        if(!thumbnailFile.exists())
        {
            DebugManager.logDebug("Sequence", "Original file is " + file.toString());
            image = AndroidUtils.decodeRotatedBitmap(file.toString());
            if(image == null)
            {
                DebugManager.reportError("Sequence", "Unable to open original bitmap to create (missing) thumbnail");
                return;
            }
    		int scale = CameraManager.thumbnailScaler(image.getWidth(), image.getHeight(), maxWidth, maxHeight);
            bitmap = Bitmap.createScaledBitmap(image, image.getWidth() / scale, image.getHeight() / scale, true);
            try
            {
                FileOutputStream fos = new FileOutputStream(thumbnailFilePath);
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, fos);
                DebugManager.logDebug("Sequence", "Creating thumbnail " + thumbnailFilePath);
                fos.close();
            }
            catch(IOException ioe)
            {
            	DebugManager.reportExceptionWithMessage(ioe, "Sequence", "Error saving thumbnail file");
                ioe.printStackTrace();
            }
        }
        // createScaledBitmap can return the source itself when no resize is needed, so the
        // thumbnail is recycled only when it is a separate bitmap.
        if(bitmap != null && bitmap != image)
        {
            bitmap.recycle();
            bitmap = null;
        }
        File microthumbnailFile = new File(microthumbnailFilePath);
        if(!microthumbnailFile.exists())
        {
            // The original is only decoded above when the thumbnail was missing
            if(image == null)
                image = AndroidUtils.decodeRotatedBitmap(file.toString());
            if(image == null)
            {
                DebugManager.reportError("Sequence", "Unable to open original bitmap to create (missing) micro thumbnail");
                return;
            }
        	int microScale = 4 * CameraManager.thumbnailScaler(image.getWidth(), image.getHeight(), maxWidth, maxHeight);
            bitmap = Bitmap.createScaledBitmap(image, image.getWidth() / microScale, image.getHeight() / microScale, true);
            try
            {
                FileOutputStream fos = new FileOutputStream(microthumbnailFilePath);
                bitmap.compress(android.graphics.Bitmap.CompressFormat.JPEG, 85, fos);
                DebugManager.logDebug("Sequence", "Creating micro-thumbnail " + thumbnailFilePath);
                fos.close();
            }
            catch(IOException ioe)
            {
            	DebugManager.reportExceptionWithMessage(ioe, "Sequence", "Error saving micro thumbnail file");
                ioe.printStackTrace();
            }
        }
        // The original is recycled last because the micro-thumbnail step may still need it.
        if(image != null)
        {
            image.recycle();
            image = null;
        }
        System.gc();
    }

    /**
     * The thumbnail path is sessionDirectory/filename and the micro-thumbnail path is
     * sessionDirectory/suffix, with a 1280x720 limit. Returns true only on the foreground path
     * when the thumbnail decoded, so a background call always returns false. The record is
     * appended in every case, even when decoding failed.
     */
    public final boolean addFrame(File sessionDirectory, File file, String microthumbnailFileNameSuffix, boolean backgroundThread)
    {
        boolean returnCode = false;
        String thumbnailFile = sessionDirectory.toString() + "/" + file.getName();
        String microthumbnailFile = sessionDirectory.toString() + "/" + microthumbnailFileNameSuffix;

        createThumbnails(file, thumbnailFile, microthumbnailFile, 1280, 720);
        Bitmap thumbnail = AndroidUtils.decodeRotatedBitmap(thumbnailFile);
        String logmsg;
        Bitmap microthumbnail = AndroidUtils.decodeRotatedBitmap(microthumbnailFile);

        if(!backgroundThread)
        {
            // Added only below capacity and only when it decoded; nothing is evicted here.
            if(thumbnail != null && bitmapCache.size() < maxCacheSize)
            {
                FrameBitmap frameBitmap = new FrameBitmap(accessCounter++, thumbnail);
                bitmapCache.put(thumbnailFile, frameBitmap);
            }
            if(thumbnail == null)
            {
                logmsg = "Unable to load the thumbnail for " + thumbnailFile;
                DebugManager.logDebug("Sequence", logmsg);
            } else
            {
                returnCode = true;
                logmsg = "Loading thumbnail: " + thumbnailFile;
                DebugManager.logDebug("Sequence", logmsg);
            }
        }
        // The decoded micro-thumbnail stays in the record, and getFallbackBitmap serves it from
        // there.
        FrameRecord tmpRec = new FrameRecord(file.toString(), thumbnailFile, microthumbnailFile, microthumbnail);
        frames.add(tmpRec);
        return returnCode;
    }

    /**
     * Deletes the frame file, a thumbnail at parent/thumbnails/name and the stored micro-thumbnail
     * path. The record is then removed whatever the delete results were, so each later frame
     * shifts down by one.
     */
    public final void removeFrame(int frameNum)
    {
        String frameFileName = ((FrameRecord)frames.get(frameNum)).getFramePath();
        File frameFileToDelete = new File(frameFileName);
        DebugManager.logDebug("Sequence", "Deleting frame + thumbnail + microthumbnail: " + frameFileName + " for index " + frameNum);
        deleteFile(frameFileToDelete);
        if(frameFileToDelete.getParent() != null)
        {
            File thumbnailFileToDelete = new File(frameFileToDelete.getParent() + "/thumbnails/" + frameFileToDelete.getName());
            File microthumbnailFileToDelete = new File(((FrameRecord)frames.get(frameNum)).getMicroThumbnailPath());
            deleteFile(thumbnailFileToDelete);
            deleteFile(microthumbnailFileToDelete);
        } else
        {
            DebugManager.reportError("Sequence", "Unable to delete file with invalid parent directory: " + frameFileName);
        }
        
        frames.remove(frameNum);
    }

    /**
     * A directory is only logged, never deleted; a failed file delete is reported but not thrown.
     */
    private static void deleteFile(File file)
    {
        DebugManager.logDebug("Sequence", "Deleting file: " + file.toString());
        if(!file.isDirectory())
        {
            if(!file.delete())
            {
                DebugManager.reportError("Sequence", "File delete failed: " + file.toString());
                return;
            }
        } else
        {
            DebugManager.logDebug("Sequence", "Trying to delete a directory instead of a file: " + file.toString());
        }
    }

    /**
     * Removing index 0 repeatedly drops the first frameNum frames: with frameNum 3, old frames 0,
     * 1 and 2 go, and old frame 3 becomes frame 0.
     */
    public final void removeFramesBefore(int frameNum)
    {
        for(long count = 0L; count < frameNum; count++)
        {
            removeFrame(0);
         }
    }

    public final void removeFramesAfter(int frameNum)
    {
        // This is the number of frames past frameNum: with 10 frames and frameNum 6 it is 3, and
        // each one is removed at index 7 as the list shrinks.
        int lastIdx = frames.size() - (frameNum + 1);
        for(long count = 0L; count < lastIdx; count++)
        {
        	removeFrame(frameNum + 1);
        }
    }

    public final int size()
    {
        return frames.size();
    }
}

/*
 * Runs one save: it opens a FileOutputStream at the task's path, then hands itself to the
 * handler's success callback. That callback is expected to write through saveString, saveBytes or
 * getRawStream while the stream is open. When the callback returns, the stream is closed and valid
 * is cleared. An open error, an exception thrown by the callback, or a write failure that clears
 * valid sends the task to the handler's failure callback instead. getPercentStatus reads the
 * channel position to report progress.
 */
package com.lanlevel.nxsignal.storage;

import com.lanlevel.nxsignal.logging.NxLogger;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

public class NxStorageSaveTask extends NxStorageTask{
    
    private static final String TAG = "NxStorageSaveTask";
    /**
     * True only while the success callback runs and no write has failed; outside that window it is
     * false.
     */
    private boolean valid = false;
    private File fileHandle;
    private FileOutputStream rawStream;
    private FileChannel fileInfo;
    private float percentSaved = 0;
    private long lastUpdate = 0;
    /**
     * Starts at 1 so that a progress read before any write divides by a nonzero size. It holds the
     * length of the most recent buffer only, so after several writes the fraction can exceed 1.
     */
    private long finalSaveSize = 1;
    private NxStorageSaveTaskHandler handler=null;
    
    NxStorageSaveTask(String key, String path,NxStorageSaveTaskHandler handler) {
        super(NxStorageTask.StorageTaskType.SAVE,key,path);
        this.handler = handler;
    }
    
    @Override
    public void run() {
        forceOneRunOnObjectAtATime();
    }
    
    /**
     * Synchronized, so two threads running the same task object take turns instead of sharing the
     * stream fields.
     */
    private synchronized void forceOneRunOnObjectAtATime() {
        // With no handler, the method opens no file and reports nothing.
        if (this.handler != null) {
            try {
                // Create the file handle to write too
                fileHandle = new File(getPath());
                // Open the file for writing
                rawStream = new FileOutputStream(fileHandle);
                
                // Grab the file info (size, position in file, etc)
                fileInfo = rawStream.getChannel();
                
                valid = true;
                // All writing must happen inside this callback, because the finally block closes
                // the stream as soon as it returns.
                this.handler.handleSuccessfulSaveTaskCallback(this);
                // saveBytes clears valid when a write throws, so a failure is reported even though
                // the success callback has already run.
                if (!valid) {
                    notifyFailed();
                }
            } catch(FileNotFoundException e) {
                valid = false;
                NxLogger.error(TAG, "[forceOneRunOnObjectAtATime] " + e.getMessage());
                notifyFailed();
            } catch(Exception e) {
                valid = false;
                NxLogger.error(TAG, "[forceOneRunOnObjectAtATime] " + e.getMessage());
                notifyFailed();
            } finally {
                // Cleared on every path, so isValid reads false once run has finished.
                valid = false;
                // close everything
                if(rawStream != null) {
                    try {
                        // Close the file
                        rawStream.close();
                    } catch(IOException e) {
                        NxLogger.error(TAG, "[forceOneRunOnObjectAtATime] " + e.getMessage());
                    }
                }
            }
        }
    }
    
    /**
     * An exception from the failure handler is logged and not rethrown, so run still reaches its
     * cleanup.
     */
    private void notifyFailed() {
        try {
            this.handler.handleFailedSaveTaskCallback(this);
        } catch(Exception e) {
            NxLogger.error(TAG, "[notifyFailed] " + e.getMessage());
        }
    }
    
    @Override
    public float getPercentStatus() {
        
        long now = System.currentTimeMillis();
        
        // Recomputed at most once per second; between updates the cached value is returned.
        // Example: channel position 500 with finalSaveSize 2000 gives 0.25. Before the task has
        // opened its file, 0 is returned.
        if (fileInfo != null && (now - lastUpdate) > 1000) {
            try {
                percentSaved = (float) (((double) fileInfo.position() / (double) finalSaveSize));
            } catch(IOException e) {
                NxLogger.error(TAG, "[getPercentStatus] " + e.getMessage());
            }
            
            lastUpdate = System.currentTimeMillis();
        }
        
        return percentSaved;
    }
    
    public void saveString(String strToWrite) {
        if (strToWrite != null) {
            try {
                // "UTF8" is an alias Java accepts for the UTF-8 charset.
                saveBytes(strToWrite.getBytes("UTF8"));
            } catch(UnsupportedEncodingException e) {
                NxLogger.error(TAG, "[saveString] " + e.getMessage());
            }
        }
    }
    
    /**
     * rawStream is only open during run, so this must be called from the success callback. A null
     * array is ignored.
     */
    public void saveBytes(byte[] bytesToWrite) {
        if (bytesToWrite != null) {
            // Example: writing 2000 bytes sets this to 2000; a channel position of 2000 then reads
            // as 1.0.
            finalSaveSize = bytesToWrite.length;
            
            try {
                rawStream.write(bytesToWrite);
            } catch(IOException e) {
                valid = false;
                NxLogger.error(TAG, "[saveBytes] " + e.getMessage());
            }
        }
        
    }
    
    public OutputStream getRawStream() {return rawStream;}
    
    public boolean isValid() {return valid;}
}

package com.lanlevel.nxsignal.storage;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.nio.channels.FileChannel;

/**
 * Allows us to have quick access to the contents of a file that needs
 * to be loaded from storage.
 */
public class NxStorageLoadTask extends NxStorageTask {
    private static final String TAG = "NxStorageLoadTask";
    private FileInputStream rawStream; // stores the opened file stream so that the application can access it
    private FileChannel fileInfo; // stores the file info to estimate the percentage progress made on the load task
    private File fileHandle; // stores the file being loaded
    private boolean valid = false; // stores if they can use this file stream
    private String value = null; // stores the string value when it is requested and generated
    private float percentRead = 0; // stores the percent value completed so that we do not try to read it each time
    private long lastUpdate = 0; // stores the last millis() time value that we updated the percentRead variable


    private NxStorageLoadTaskHandler handler;
    private Object companionData;

    NxStorageLoadTask(String storagePath, String storageFileName, NxStorageLoadTaskHandler handler, Object companionData) {
        super(StorageTaskType.LOAD, storagePath, storageFileName);
        this.companionData = companionData;
        this.handler = handler;
    }

    @Override
    public void run() {
        forceOneRunOnObjectAtATime();
    }

    /**
     * Need to ensure that this object is only run once at a time.
     */
    synchronized private void forceOneRunOnObjectAtATime() {
        // Without a handler nothing is opened and no callback is made.
        if (handler != null) {
            try {

                NxLogger.verbose(TAG, "----------------------------------------" + this.getPath());
                fileHandle = new File(this.getPath());
                rawStream = new FileInputStream(fileHandle);
                fileInfo = rawStream.getChannel();
                valid = true;
                // The stream is only open during this callback. The finally block closes it and
                // clears valid as soon as the callback returns, so getInputStream and the first
                // getStringValue call must be made inside it.
                handler.handleSuccessfulLoadTaskCallback(this);

            } catch (FileNotFoundException e) {
                valid = false;
                NxLogger.warn(TAG, "[forceOneRunOnObjectAtATime] " + e.getMessage());
                this.notifyFailed();
            } catch (Exception e) {
                valid = false;
                NxLogger.warn(TAG, "[forceOneRunOnObjectAtATime] " + e.getMessage());
                this.notifyFailed();
            } finally {
                try {
                    if (rawStream != null) {
                        rawStream.close();
                        valid = false;
                    }
                } catch (IOException e) {
                    NxLogger.warn(TAG, "[forceOneRunOnObjectAtATime] " + e.getMessage());
                }
            }
        }
    }

    private void notifyFailed() {
        try {
            // Exceptions from the failure callback are logged and swallowed so they do not escape
            // run().
            handler.handleFailedLoadTaskCallback(this);
        } catch (Exception e) {
            NxLogger.error(TAG, "[notifyFailed] " + NxUtils.getStackTraceAsString(e));
        }

    }

    /**
     * Calculates how much of the file is completed, refreshed at most once a second.
     *
     * @return the read position divided by the file size.
     */
    @Override
    public float getPercentStatus() {
        // Position and size are read at most once every 1000 ms; calls in between return the
        // cached percentRead, and 0 is returned before the task has opened its file.
        if (fileInfo != null && System.currentTimeMillis() - lastUpdate > 1000) {
            try {
                percentRead = fileInfo.size() > 0 ? (float) fileInfo.position() / fileInfo.size() : 0;
            } catch (IOException e) {
                NxLogger.error(TAG, "[getPercentStatus] " + NxUtils.getStackTraceAsString(e));
            }
            lastUpdate = System.currentTimeMillis();
        }
        return percentRead;
    }

    /**
     * Attempts to get the string value for the file, a process that might take some time
     * unless it has already been determined.
     *
     * @return the value stored in the file (line by line concatenated without line breaks)
     */
    public String getStringValue(String encoding) {
        // The first result is cached whatever encoding produced it, so later calls ignore their
        // encoding argument. A failed read leaves value null, and the next call tries again.
        if (value == null) {
            value = getStringFromFile(encoding);
        }
        return value;
    }

    /**
     * Allows us to access the raw file stream.
     *
     * @return the input FileStream object that accesses the data for this load task.
     */
    public InputStream getInputStream() {
        return rawStream;
    }


    /**
     * Loads a string from the file stream, if the file can be read.
     * Else, null is returned.
     *
     * @return String, containing the file info.
     */
    private String getStringFromFile(String encoding) {
        // Reads from the stream's current position and never closes the reader; the finally block
        // in the run path closes the stream.
        String saveString = null;
        InputStreamReader rawReaderStream = null;
        BufferedReader rawBufferReader = null;

        try {
            if (encoding == null) {
                rawReaderStream = new InputStreamReader(rawStream);
            } else {
                rawReaderStream = new InputStreamReader(rawStream, encoding);
            }
            rawBufferReader = new BufferedReader(rawReaderStream);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so lines are joined with nothing between them.
            while ((line = rawBufferReader.readLine()) != null) {
                sb.append(line);
            }
            saveString = sb.toString();
        } catch (UnsupportedEncodingException e) {
            NxLogger.error(TAG, "[getStringFromFile] " + e.getMessage());
        } catch (FileNotFoundException e) {
            NxLogger.error(TAG, "[getStringFromFile] " + e.getMessage());
        } catch (IOException e) {
            NxLogger.error(TAG, "[getStringFromFile] " + e.getMessage());
        }

        return saveString;
    }


    /**
     * Determines if the file stream can be used as a resource locator.
     *
     * @return if the fileStream is in a valid state.
     */
    public boolean isValid() {
        return valid;
    }


    /**
     * Returns the companion data object that was set up in initialization.
     *
     * @return the companion data object.
     */
    public Object getCompanionData() {
        return companionData;
    }
}

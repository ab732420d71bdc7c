package com.lanlevel.nxsignal.storage;

import android.app.Activity;
import android.content.Context;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.networking.NxHttpService;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.queue.NxTaskStatus;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

/**
 * Allows us to handle the storage information in the system.  This
 * will let us asynchronously write to permanent storage the settings
 * for the NxSignal framework.
 * <p>
 * All files are stored next to a single root storage path.
 */

public class NxStorage {
    private static final String TAG = "NxStorage";
    public static final String STORAGE_FILE_PATH = "NxStorage";

    /**
     * Stores the singleton pointer.  All access to it should be made through the
     * getInstance() function.
     */
    private static NxStorage sharedInstance = null;

    /**
     * Sets the storage queue name that we want to be able to access.
     */
    private static final String DISPATCH_QUEUE_NAME = "io.Nexon.Storage.Queue";

    /**
     * Stores the dispatch queue that handles our storage tasks.
     */
    private DispatchQueue internalQueue;

    /**
     * Stores the absolute path to the file that we store the info in.
     */
    private String pathOfStorageFile;

    /**
     * Stores if we have successfully initialized the storage path.
     */
    private boolean isSetup;

    /**
     * Returns our singleton pointer to the only NxStorage object.
     *
     * @return the pointer to the only saved NxStorage object
     */
    static public synchronized NxStorage getInstance() {
        if (sharedInstance == null) {
            sharedInstance = new NxStorage();
        }

        return sharedInstance;
    }

    /**
     * Performs the task of combining two paths.
     *
     * @param first  the first root path.
     * @param second the second dir or file path
     * @return the combined path "first/second"
     */
    static public String appendPathComponent(String first, String second) {
        return first + "/" + second;
    }


    /**
     * Constructor that initializes the isSetup BOOL to be false, then
     * constructs and saves the storage queue.
     */
    private NxStorage() {
        isSetup = false;
        // The queue is requested with a serial drain strategy and unpaused, so saves and loads can
        // start as soon as they are added.
        internalQueue = DispatchQueue.getQueueWithKey(DISPATCH_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);
        internalQueue.setPauseState(false);
    }


    /**
     * Sets up the internal storage directory information when possible.  If
     * not possible, no work is done.
     * <p>
     * This function CAN be called from multiple threads, therefore it needs to be thread-safe.
     */
    synchronized public boolean setup(Activity vc) {
        // Once set up, later calls keep the first path and return true. A failure, including a
        // null Activity, leaves isSetup false so a later call can retry.
        if (!isSetup) {
            try {
                Context appContext = vc.getApplicationContext();
                if (appContext != null) {
                    // The root is the name "NxStorage" inside the app's private files directory;
                    // it is only used as a prefix by getStorageFilePath.
                    pathOfStorageFile = NxStorage.appendPathComponent(appContext.getFilesDir().getPath(), STORAGE_FILE_PATH);
                    isSetup = true;
                }
            } catch (Exception e) {
                NxLogger.error(TAG, "[setup] Failed to setup storage: %s", e.getMessage());
                isSetup = false;
            }
        }
        return isSetup;
    }


    /**
     * Queues a save task for the given file name, based off the current
     * base path of our system.
     *
     * @param saveObject the name of the file to save to.
     * @param handler    specifies a handler to be notified of the progress of the task.
     * @return an instance of our dispatch write object that handles the save operation.
     */
    public NxTaskStatus saveToFile(String saveObject, NxStorageSaveTaskHandler handler) {
        // The task captures pathOfStorageFile when it is created, so setup() must have run first;
        // before that the path is null. The work runs later on the internal queue, and the
        // returned status tracks it.
        NxStorageSaveTask storageWriteTask = new NxStorageSaveTask(pathOfStorageFile, saveObject, handler);
        internalQueue.add(storageWriteTask);
        return storageWriteTask;
    }


    /**
     * Attempts to load JSON string from a given file specified by <storageFile>.
     *
     * @param storageFile the name of the file to load information from.
     * @param handler     specifies a handler to be notified of the start, completion and failure of the task.
     */
    public NxTaskStatus loadFromFile(String storageFile, NxStorageLoadTaskHandler handler, Object companionData) {
        NxStorageLoadTask loadTask = new NxStorageLoadTask(pathOfStorageFile, storageFile, handler, companionData);
        internalQueue.add(loadTask);
        return loadTask;
    }


    /**
     * Gives the streamer a save task for its save path on our file system.
     *
     * @param saveObject that needs to be saved to a file
     */
    public void streamFile(NxHttpService.FileStreamer saveObject) {
        // This only hands the streamer its task; nothing is added to the internal queue here, so
        // running it is left to the streamer.
        saveObject.setStorageTask(new NxStorageSaveTask(pathOfStorageFile, saveObject.getSavePath(), saveObject));
    }


    /**
     * Builds the full path and filename for the given file name by joining
     * the root storage path and the file name with a ".".
     *
     * @param storageFile the name of the file without the path info
     * @return the full path and filename joined together
     */
    public String getStorageFilePath(String storageFile) {
        // Names are joined with "." instead of "/", so files sit next to the root path, not inside
        // a directory. With a files directory of <files>, the name "events" becomes
        // "<files>/NxStorage.events".
        return pathOfStorageFile + "." + storageFile;
    }

    /**
     * Determines if the given file name exists.
     *
     * @param fileName that we want to check to see if exists
     * @return if we think the file exists or not.
     */
    public boolean fileExists(String fileName) {
        String fullPath = getStorageFilePath(fileName);
        File fileInfo = new File(fullPath);
        return fileInfo.exists();
    }

    /**
     * Attempts to synchronously load a string from the given file.
     *
     * @param fileName name of the file that we want to load information from
     * @param encoding the charset to read with, or null for the default one
     * @return the lines of the file joined without line breaks, or null on failure.
     */
    public String loadStringFromFile(String fileName, String encoding) {
        String rawData = null;

        String fullPath = getStorageFilePath(fileName);
        File fileInfo = new File(fullPath);

        FileInputStream rawFileStream = null;
        try {
            rawFileStream = new FileInputStream(fileInfo);
            InputStreamReader rawStreamReader;
            if (encoding == null) {
                rawStreamReader = new InputStreamReader(rawFileStream);
            } else {
                rawStreamReader = new InputStreamReader(rawFileStream, encoding);
            }
            BufferedReader rawBufferReader = new BufferedReader(rawStreamReader);
            StringBuilder sb = new StringBuilder();
            String line;
            // readLine drops line terminators, so a file holding "a\nb\n" comes back as "ab". A
            // null encoding uses the platform default charset.
            while ((line = rawBufferReader.readLine()) != null) {
                sb.append(line);
            }
            rawData = sb.toString();

        } catch (FileNotFoundException e) {
            // Every failure is only logged and leaves rawData null, so null means the file could
            // not be read, while an empty file gives an empty string.
            NxLogger.warn(TAG, "[loadJSONObjectFromFile] " + e.getMessage());
        } catch (UnsupportedEncodingException e) {
            NxLogger.error(TAG, "[loadJSONObjectFromFile] " + e.getMessage());
        } catch (Exception e) {
            NxLogger.warn(TAG, "[loadJSONObjectFromFile] " + e.getMessage());
        } finally {
            // close the stream
            try {
                if (rawFileStream != null) {
                    rawFileStream.close();
                }
            } catch (IOException e) {
                NxLogger.warn(TAG, "[loadJSONObjectFromFile] " + e.getMessage());
            }
        }
        return rawData;
    }

    /**
     * Deletes the file with the given file name.
     *
     * @param fileName the name of the file that needs to be deleted.
     * @return if we believe the file was successfully deleted.
     */
    public boolean deleteFile(String fileName) {
        boolean successfullyDeleted = false;
        String fileNameEc = getStorageFilePath(fileName);
        NxLogger.info(TAG, "[deleteFile] Attempting to delete file: %s", fileNameEc);

        String fullPath = getStorageFilePath(fileName);
        File fileInfo = new File(fullPath);
        // File.delete() also returns false when the file does not exist, so a missing file is
        // logged as an error and reported as false.
        successfullyDeleted = fileInfo.delete();
        if (successfullyDeleted) {
            NxLogger.info(TAG, "[deleteFile] File %s succesfully deleted.", fileNameEc);
        } else {
            NxLogger.error(TAG, "[deleteFile] File %s could not be deleted.", fileNameEc);
        }
        return successfullyDeleted;
    }
}

package com.lanlevel.nxsignal.networking;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.queue.DispatchQueue;
import com.lanlevel.nxsignal.storage.NxStorage;
import com.lanlevel.nxsignal.storage.NxStorageLoadTaskHandler;
import com.lanlevel.nxsignal.storage.NxStorageSaveTask;
import com.lanlevel.nxsignal.storage.NxStorageSaveTaskHandler;
import com.lanlevel.nxsignal.storage.NxStorageTask;

import java.io.BufferedOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;

/**
 * Singleton. Every request goes through one serial queue, so requests run one at a time in the
 * order added.
 */
public class NxHttpService
{
	// Declare an Android Log-style tag that can be used to filter the logs based on this class
	private static final String TAG = "NxHttpService";

	// Private constants
	private static final String STORAGE_FILE_NAME = "NxStorage";
	private static final String DISPATCH_QUEUE_NAME = "io.Nexon.HttpService.Queue";

	// Sharedinstance to keep the reference
	private static NxHttpService sharedInstance = null;

	// Queue for http requests
	private DispatchQueue internalQueue;

	/**
	 * Provides thread-safe access to NxHttpService.
	 *
	 * @return NxHttpService a NxHttpService instance that is used as the thread-safe accessor.
     */
	public static synchronized NxHttpService getInstance()
	{
		if (sharedInstance == null )
			sharedInstance = new NxHttpService();
		return sharedInstance;
	}

	/**
	 * Obtains the serial dispatch queue used for queueing http requests
	 *
	 */
	private NxHttpService()
	{
		// SERIAL means a task starts only after the previous one has finished.
		internalQueue = DispatchQueue.getQueueWithKey(DISPATCH_QUEUE_NAME, DispatchQueue.DrainStrategy.SERIAL);

		// Setting the internal queue state to resume
		internalQueue.setPauseState(false);
	}

	/**
	 * Creates a new NxHttpTask with the specified URL, payload, and handler.
	 * You can also keep supplemental, application-specific info with the companionData param
     */
	public NxHttpTask sendPostJson(String pUri, String pPayload, NxHttpTaskHandler pHandler, Object pCompanionData)
	{
		NxHttpTask task = null;

		// With a null handler nothing is queued and null is returned, so callers must check the
		// result.
		if ( pHandler != null)
		{
			task = new NxHttpTask(NxHttpTask.RequestType.POST, pUri, null, pPayload, pHandler, pCompanionData);
			internalQueue.add(task);
		}

		return task;
	}

	/**
	 * Creates a new NxHttpTask with the specified URL, handler, and any URL parameters.
	 * You can also keep supplemental, application-specific info with the companionData param
     */
	public NxHttpTask sendGet(String pUri, Map<String, String> pUrlParams, NxHttpTaskHandler pHandler, Object pCompanionData)
	{
		NxHttpTask task = null;

		if (pHandler != null)
		{
			task = new NxHttpTask(NxHttpTask.RequestType.GET, pUri, pUrlParams, null, pHandler, pCompanionData);
			internalQueue.add(task);
		}
		return task;
	}

	/**
	 * Creates a new NxHttpTask with the specified URL, handler, file path, and any URL parameters.
	 * You can also keep supplemental, application-specific info with the companionData param
	 */
	public NxHttpTask streamToFile(String pUrl, Map<String, String> pUrlParams, NxStorageLoadTaskHandler pHandler, String pSavePath, Object pCompanionData)
	{
		NxHttpTask task = null;
		if (pHandler != null)
		{
			FileStreamer streamer = this.new FileStreamer(pSavePath, pHandler);
			task = new NxHttpTask(NxHttpTask.RequestType.GET, pUrl, pUrlParams, null, streamer, pCompanionData);
			// fileSaver is assigned only through setStorageTask. It must be set before the http
			// callbacks run, because both callbacks use it.
			NxStorage.getInstance().streamFile(streamer);
			internalQueue.add(task);
		}

		return task;
	}

	/**
	 * Stores the data retrieved from the http request at savePath
	 */
	public class FileStreamer implements NxHttpTaskHandler, NxStorageSaveTaskHandler
	{
		private NxStorageLoadTaskHandler originalRequestor;
		private NxHttpTask httpTask;
		private NxStorageTask fileSaver;
		private String savePath;

		private FileStreamer(String pSavePath, NxStorageLoadTaskHandler pOriginalRequester) 
		{
			originalRequestor = pOriginalRequester;
			savePath = pSavePath;
		}

		public String getSavePath()
		{
			return savePath;
		}
		public void setStorageTask(NxStorageTask pSaver)
		{
			fileSaver = pSaver;
		}

		/**
		 *	When the http request returns 200, the file saver is run; any other status
		 *  is handled as a failed save
		 */
		@Override
		public void handleSuccessfulHttpTaskCallback(NxHttpTask pTask) 
		{
			httpTask = pTask;
			NxLogger.verbose( TAG, "[handleSuccessfulHttpTaskCallback] Http success with status code: %d",
						   httpTask.getStatusCode());

			// NxHttpTask reports every answered request here, including 204 and error statuses. So
			// only 200 starts the save, and anything else takes the failed-save path.
			if (httpTask.getStatusCode() == 200)
			{
				fileSaver.run();
			}
			else
			{
				// Assumes the storage task given to setStorageTask is an NxStorageSaveTask.
				handleFailedSaveTaskCallback((NxStorageSaveTask)fileSaver);
			}
		}

		@Override
		public void handleFailedHttpTaskCallback(NxHttpTask pTask) 
		{
			httpTask = pTask;
			NxLogger.verbose(TAG, "[handleFailedHttpTaskCallback] Http response with status code: %d",
						   httpTask.getStatusCode());
			handleFailedSaveTaskCallback((NxStorageSaveTask)fileSaver);
		}

		@Override
		public void handleSuccessfulSaveTaskCallback( NxStorageSaveTask pSavTask ) 
		{
			InputStream input = httpTask.getStream();
			OutputStream output = pSavTask.getRawStream();
			httpTask.fileInfo = ((FileOutputStream) output).getChannel();
			BufferedOutputStream bufferedOut = new BufferedOutputStream(output);
			int length = 0;
			// Copies in chunks of 0x8000 = 32768 bytes. A null input stream skips the loop, so
			// nothing is written.
			byte[] buffer = new byte[0x8000];

			try
			{
				while( (input != null) && ( (length = input.read(buffer)) != -1 ) )
				{
					bufferedOut.write(buffer, 0, length);
				}
				bufferedOut.flush();
			}
			catch (IOException ioe)
			{
				// After a read or write error, the save is handled as failed.
				NxLogger.error( TAG, ioe.getMessage() );
				handleFailedSaveTaskCallback(pSavTask);
				return;
			}
			NxStorage.getInstance().loadFromFile(savePath, originalRequestor, httpTask.getCompanionData());
		}

		@Override
		public void handleFailedSaveTaskCallback( NxStorageSaveTask pSavTask ) 
		{
			// Even on failure the requester gets a load of savePath, but with null companion data
			// instead of the task's.
			NxStorage.getInstance().loadFromFile(savePath, originalRequestor, null);
		}
	}
}

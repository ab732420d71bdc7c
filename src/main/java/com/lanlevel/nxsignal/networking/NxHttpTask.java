package com.lanlevel.nxsignal.networking;

import com.lanlevel.nxsignal.logging.NxLogger;
import com.lanlevel.nxsignal.queue.NxTaskStatus;
import com.lanlevel.nxsignal.utils.NxUtils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.channels.FileChannel;
import java.util.Map;

/**
 *	NxHttpTask keeps all the information related to the http request we are making
 */
public class NxHttpTask implements NxTaskStatus, Runnable
{
	// Declare an Android Log-style tag that can be used to filter the logs based on this class
	private static final String TAG = "NxHttpTask";

	private boolean running = false;
	private boolean valid = false;

	/**
	 * The type of HTTP request
	 * The HTTP method specifies the type of method to be performed on the resource of interest
	 * GET is for retrieving the whatever information is identified by the URI
	 * POST is for posting an entity as in posting a comment. Post submits data to be processed
	 * DELETE deletes the resource identified by the URI
	 */
	RequestType reqType;

	/**
	 * HttpType contains two members for identifying whether to transfer data over https
	 * or http
	 */
	private HttpType httpRequestType;

	/**
	 * The string that defines the task Url
	 */
	private String taskUrl;

	/**
	 * The application-specific information that is saved with the NxHttpTask data
	 */
	private Object	companionData;

	/**
	 * The NxHttpTaskHandler passed in when creating the NxHttpTask
	 */
	private NxHttpTaskHandler handler;

	/**
	 * The request body written for POST requests
	 */
	private String payload;

	/**
	 * The URL parameters as key-value pairs sent in with the NxHttpTask
	 */
	private Map<String, String> urlParams;

	/**
	 * Assigned when a task is completed containing all data that is returned
	 * from the request
	 */
	private InputStream stream;

	private float percentDownloaded;
	private long lastUpdate;

	private int statusCode;
	private String message;
	private int contentSize;
	private int streamSize;
	FileChannel fileInfo;

	/**
	 * Also sets the retry limit: up to MAX_CONNECTIONS + 1 attempts, so 6 with the default 5. A
	 * non-numeric http.maxConnections makes parseInt throw during class initialization.
	 */
	private static int MAX_CONNECTIONS = 5;
	static
	{
		if (System.getProperty("http.maxConnections") != null)
		{
			MAX_CONNECTIONS = Integer.parseInt(System.getProperty("http.maxConnections"));
		}
	}

	/**
	 * The HttpType maps a URL's protocol specifier to an int value
	 */
	public enum HttpType
	{
		HTTPS("https://", 1),
		HTTP("http://", 2);

		private String strValue;
		private int intValue;

		private HttpType(String str, int val){
			this.intValue = val;
			this.strValue = str;
		}

		public static HttpType getType(String type) {
			// The match ignores case. A null url throws NullPointerException here.
			if(type.toLowerCase().startsWith(HTTP.toString()))
			{
				return HTTP;
			}
			else if(type.toLowerCase().startsWith(HTTPS.toString()))
			{
				return HTTPS;
			}else
			{
				throw new IllegalArgumentException("Url should start with https:// or http://");
			}
		}

		@Override
		public final String toString(){
			return strValue;
		}

		public final int toInt(){
			return intValue;
		}
	}

	/**
	 * Identifies the type of request we are sending
	 */
	public enum RequestType
	{
		/**
		 * HTTP GET should have no side effects, so no need for a body
		 * It indicates that a client "wishes to retrieve data from the server"
		 */
		GET,

		/**
		 * HTTP POST has side effects
		 */
		POST,

		PUT,
		DELETE
	}

	NxHttpTask(	RequestType pReq,
				String pUri,
				Map<String, String> pUrlParams,
				String pPayload,
				NxHttpTaskHandler pHandler,
				Object pCompanionData )
	{
		taskUrl = pUri;
		handler = pHandler;
		httpRequestType = HttpType.getType(taskUrl);
		companionData = pCompanionData;
		payload = pPayload;
		reqType = pReq;
		urlParams = pUrlParams;
		percentDownloaded = 0f;
		lastUpdate = 0;
	}

	@Override
	public void run()
	{
		// running is set when a run begins and never cleared, so calling run() again after that
		// does nothing.
		if (!running)
		{
			forceOneRunOnObjectAtATime();
		}
	}

	private void reset()
	{
		// Called between retries so the next attempt starts without the previous attempt's stream.
		streamSize = 1;
		if ( stream != null )
		{
			try
			{
				stream.close();
			}
			catch ( IOException e )
			{
				NxLogger.error( TAG, e.getMessage() );
			}
		}
	}

	private void handleFailedCase()
	{
		// 0 means no response was received; 503 gives handlers a failure status to read.
		if (statusCode <= 0)
		{
			statusCode = 503;
		}

		try
		{
			handler.handleFailedHttpTaskCallback(this);
		}
		catch (Exception e )
		{
			NxLogger.error( TAG, e.getMessage());
		}
	}

	private synchronized void forceOneRunOnObjectAtATime()
	{
		running = true;
		if ( handler != null )
		{
			HttpURLConnection connection = null;
			boolean success = false;
			int retries = 0;
			// Only EOFException leads to another attempt. Any other IOException or Exception
			// reports failure once and ends the run.
			for ( int tries = 0; tries < (MAX_CONNECTIONS + 1) && !success; ++tries )
			{
				try
				{
					// add the close header after the first try
					boolean shouldCloseConnection = retries > 0 && retries <= MAX_CONNECTIONS;
					connection = createConnection(shouldCloseConnection);
					if ( connection != null )
					{
						NxLogger.verbose(TAG, "[forceOneRunOnObjectAtATime] Sending payload.");
						connection.connect();

						statusCode = connection.getResponseCode();
						// Defaults to 1 when the header is missing, so getPercentStatus divides by
						// a nonzero size.
						contentSize = connection.getHeaderFieldInt("Content-Length", 1);
								
						// Cleared first because getStringBody returns message instead of reading
						// the stream whenever it is non-null.
						message = null;
						if ( statusCode == HttpURLConnection.HTTP_OK )
						{
							stream = connection.getInputStream();
						}
						else if ( statusCode == HttpURLConnection.HTTP_NO_CONTENT ) 
						{
							// No content: there is no body to read
						}
						else
						{
							stream = connection.getErrorStream();
							String errMessage = stream != null ? getStringBody() : "";
							message = connection.getResponseMessage() + "\n" + errMessage;
						}

						valid = true;
						// Every answered request, including 4xx and 5xx, reaches the success
						// callback; handlers must check getStatusCode.
						handler.handleSuccessfulHttpTaskCallback(this);
						success = true;
					}
				}
				catch(EOFException eofe)
				{
					NxLogger.error(TAG, "[forceOneRunOnObjectAtATime] EOFException occurred with HTTP request " + reqType +  taskUrl + " " + eofe.getMessage());
					++retries;
					if (retries <= MAX_CONNECTIONS) {
						disconnect(connection);
						connection = null;
						reset();
					}
					else {
						// With MAX_CONNECTIONS 5, the sixth EOF makes retries 6, which exceeds the
						// limit, so failure is reported.
						valid = false;
						handleFailedCase();
					}
				}
				catch(IOException ioe)
				{
					valid = false;
					NxLogger.error(TAG, "[forceOneRunOnObjectAtATime] IOException occurred with HTTP request " + reqType +  taskUrl +  " " + ioe.getLocalizedMessage());
					handleFailedCase();
					return;
				}
				catch(Exception e)
				{
					valid = false;
					NxLogger.error(TAG, "[forceOneRunOnObjectAtATime] " + e.getClass().getName() + " occurred with HTTP request " + taskUrl + " " + NxUtils.getStackTraceAsString(e));
					handleFailedCase();
					return;
				}
				finally
				{
					// Runs after the handler callback returns and sets valid to false. The handler
					// must therefore use the stream and isValid inside the callback.
					disconnect(connection);
				}
			}
		}
		else
		{
			NxLogger.error(TAG, "[forceOneRunOnObjectAtATime] No handler assigned. Unable to run NxHttpTask." );
		}
	}

	public InputStream getStream()
	{
		return stream;
	}

	private HttpURLConnection createConnection(boolean pCloseConnection) throws IOException
	{
		HttpURLConnection connection = null;

		try
		{
			// create url
			String urlString = taskUrl;

			// add url params
			if ( urlParams != null && !urlParams.isEmpty() )
			{
				// The parameters follow a "?", so taskUrl must not already carry a query string.
				urlString = urlString + "?" + NxUtils.urlEncodeUTF8( urlParams );
			}

			URL url = new URL(urlString);

			connection = (HttpURLConnection) url.openConnection();

			if ( pCloseConnection )
			{
				connection.setRequestProperty("Connection", "close");
			}

			switch (reqType)
			{
				case GET:

					break;

				case POST:
					connection.setRequestMethod("POST");
					connection.setDoInput(true);
					connection.setDoOutput(true);

					// For POST the body is written here, before connect(). The payload must be
					// non-null.
					OutputStream os = connection.getOutputStream();
					try
					{
						BufferedWriter writer = new BufferedWriter(
								new OutputStreamWriter(os, "UTF-8"));
						writer.write(payload);
						writer.flush();
						writer.close();
					}
					finally
					{
						os.close();
					}

					break;

				// PUT and DELETE set only the method and send no body.
				case PUT:
					connection.setRequestMethod("PUT");
					break;

				case DELETE:
					connection.setRequestMethod("DELETE");
					break;
			}

		}catch(MalformedURLException e) {
			valid = false;
			NxLogger.error( TAG, "[createConnection] MalformedURLException: " +  e.getMessage());
			throw e;
		}catch(IOException e)
		{
			valid = false;
			NxLogger.error(TAG, "[createConnection] IOException" + e.getMessage());
			disconnect(connection);
			throw e;
		}

		return connection;
	}

	private void disconnect(HttpURLConnection connection)
	{
		if (connection != null)
		{
			connection.disconnect();
		}

		valid = false;
	}

	public String getStringBody()
	{
		String returnString = null;
		// A statusCode of 0 means no response has been read yet, so null is returned.
		if (statusCode != 0)
		{
			returnString = message;
			if ( message == null )
			{
				// Needs stream to be non-null. readLine drops line breaks, so "a\nb" comes back as
				// "ab".
				BufferedReader bufferedReader = new BufferedReader( new InputStreamReader( stream ) );

				StringBuilder responseBuilder = new StringBuilder();
				String nextLine;

				try
				{
					while ( (nextLine = bufferedReader.readLine()) != null )
						responseBuilder.append(nextLine);
				}
				catch ( IOException e )
				{
					NxLogger.error( TAG, "[getStringBody] " + e.getMessage() );
				}

				returnString = responseBuilder.toString();
			}
		}

		return returnString;
	}

	@Override
	public float getPercentStatus()
	{
		// Recomputed at most once per second. For example, 512 of 1024 bytes gives 0.5. Only a
		// task streamed to a file has a channel to measure; any other stays at 0.
		if ( fileInfo != null && System.currentTimeMillis() - lastUpdate > 1000L )
		{
			try
			{
				percentDownloaded = (float) fileInfo.position() / (float) contentSize;
			}
			catch ( IOException e )
			{
				NxLogger.error( TAG, "[getPercentStatus] " + e.getMessage() );
			}
			lastUpdate = System.currentTimeMillis();
		}

		return percentDownloaded;
	}

	public int getStatusCode()
	{
		return statusCode;
	}

	public int getContentSize()
	{
		return contentSize;
	}

	public Object getCompanionData()
	{
		return companionData;
	}

	public boolean isValid()
	{
		return valid;
	}

	public String getTaskUrl()
	{
		return taskUrl;
	}
}

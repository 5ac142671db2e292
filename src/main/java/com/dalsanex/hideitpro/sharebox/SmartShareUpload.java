/*
 * Uploads one file as a multipart HTTP POST to a fixed URL on a background thread, and reports
 * progress, the response body, errors or cancellation through an UploadListener. The constructor
 * builds the client, the multipart entity with its smartShareId text part, and the POST. doUpload
 * then adds the file part, which may be a JPEG-recompressed copy, records the entity's length and
 * executes the request. Progress comes from wrapping the entity's output stream in a
 * CountingOutputStream whose listener turns byte counts into percentages of contentLength.
 * cancelUpload aborts the shared HttpPost, and the worker thread turns the resulting failure into
 * onCancelled.
 */
package com.dalsanex.hideitpro.sharebox;

import android.graphics.Bitmap;

import com.dalsanex.countingstreams.CountingOutputStream;
import com.dalsanex.imageutils.MediaFile;
import com.dalsanex.imageutils.MyThumbUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.ResponseHandler;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.CoreProtocolPNames;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

public class SmartShareUpload {
	private static final String URL = "https://share.example/upload";
	private HttpClient mHttpClient;
	private HttpPost httppost;
	private MultipartEntity multipartEntity;
	private CountingOutputStream.ProgressListener listener;
	private long contentLength;
	private UploadListener uploadListener;
	/**
	 * Compressed copies go to the temporary folder, which Android sets to the app's cache folder.
	 */
	private String MMSPicsDir = System.getProperty("java.io.tmpdir");
	private File file;
	private boolean doCompress;
	private int orientation;
	/**
	 * Applied only to establishing the connection, in milliseconds; no read timeout is set here.
	 */
	private static final int TIMEOUT = 1000;
	/**
	 * Passed to MyThumbUtil.scaleImage as the size limit when a compressed copy is made.
	 */
	private static final int MAX_LENGTH = 1024;

	public SmartShareUpload(File file, String smartShareId,
			UploadListener uploadListener, boolean doCompress) {
		this.file = file;
		this.uploadListener = uploadListener;
		this.doCompress = doCompress;
		HttpParams params = new BasicHttpParams();
		params.setParameter(CoreProtocolPNames.PROTOCOL_VERSION,
				HttpVersion.HTTP_1_1);

		// Set the timeout in milliseconds until a connection is established.
		// The default value is zero, that means the timeout is not used.
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);

		mHttpClient = new DefaultHttpClient(params);

		// Turns the byte count into a whole percentage of contentLength, so 512000 of 2048000
		// bytes gives (512000 * 100) / 2048000 = 25; it runs on the upload thread.
		listener = new CountingOutputStream.ProgressListener() {
			
			@Override
			public void bytesWritten(long count) {
				uploadListener.onPercentUpload((int) ((count * 100) / contentLength));
			}
		};

		// Wraps the stream only when the body is written, so the progress listener sees the bytes
		// as the client actually sends them.
		multipartEntity = new MultipartEntity() {
			public void writeTo(OutputStream outstream) throws IOException {
				super.writeTo(new CountingOutputStream(outstream,
						SmartShareUpload.this.listener, 30000));
			}
		};
		try {
			multipartEntity
					.addPart("smartShareId", new StringBody(smartShareId));
		} catch (Exception e1) {
		}
		httppost = new HttpPost(URL);
	}

	public void doUpload() {

		// Each call starts a new thread, so every listener callback arrives off the caller's
		// thread.
		new Thread() {
			public void run() {

				try {
					String mimetype = MediaFile.getFileType(file.getName()).mimeType;
					// When compressing, the image is scaled by MyThumbUtil and rewritten as JPEG
					// at quality 85 into a file of the same name in the temp folder.
					if (doCompress) {
						Bitmap bit = MyThumbUtil
								.scaleImage(file.getAbsolutePath(),
										MAX_LENGTH, orientation);
						File compressed = new File(MMSPicsDir, file.getName());
						compressed.getParentFile().mkdirs();
						FileOutputStream out = new FileOutputStream(compressed);
						bit.compress(Bitmap.CompressFormat.JPEG, 85, out);
						out.close();
						bit.recycle();

						// Falls back to the original file if the compressed copy is not on disk.
						if (compressed.exists()) {
							multipartEntity.addPart("files", new FileBody(
									compressed, mimetype));
						} else {
							multipartEntity.addPart("files", new FileBody(file,
									mimetype));
						}
					} else {
						multipartEntity.addPart("files", new FileBody(file,
								mimetype));
					}
					httppost.setEntity(multipartEntity);
					// Must be read before execute, because the progress listener divides by this
					// value while the entity is being written.
					contentLength = multipartEntity.getContentLength();
					// Blocks this thread until the response arrives; the handler reads the whole
					// response body into a string, which is passed to onResult.
					String toReturn = mHttpClient.execute(httppost,
							new ResponseHandler<String>() {

								@Override
								public String handleResponse(
										HttpResponse response)
										throws ClientProtocolException,
										IOException {
									HttpEntity r_entity = response.getEntity();
									return EntityUtils.toString(r_entity);
								}
							});
					uploadListener.onResult(toReturn);
				} catch (Exception e) {
					// Failures are sorted by their message text: messages mentioning abort,
					// shutdown or a closed socket, as cancelUpload can cause, count as a
					// cancellation. Anything else, including a null message, counts as an error.
					String msg = e.getMessage();
					if (msg != null && (msg.contains("abort") || msg.contains("shutdown")
							|| msg.contains("Socket closed"))) {
						uploadListener.onCancelled();
					} else {
						uploadListener.onError();
					}

					e.printStackTrace();
				}
			}
		}.start();
	}

	/**
	 * Can be called from any thread; the execute call blocked on the upload thread then throws,
	 * and its catch block chooses between onCancelled and onError.
	 */
	public void cancelUpload() {
		httppost.abort();
	}

	/**
	 * Receives progress, result, error and cancellation callbacks from the upload thread.
	 */
	private static interface UploadListener {
		public void uploadStarted();

		public void onPercentUpload(int percentage);

		public void onResult(String result);

		public void onError();

		public void onCancelled();
	}

	/**
	 * Integer codes for the state of an upload.
	 */
	public static class Status {
		public static final int PENDING = 1;
		public static final int DONE = 2;
		public static final int PARTIAL = 3;
		public static final int FAILED = 4;
	}
}

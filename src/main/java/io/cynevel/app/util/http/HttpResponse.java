package io.cynevel.app.util.http;

import okhttp3.Response;
import okhttp3.ResponseBody;

import io.cynevel.app.util.AppLog;

import java.io.IOException;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A response wraps either a received reply or an Error, never both. With an Error, the code is 0
 * and isSuccessful is false.
 */
public class HttpResponse {
	private Response response;
	private ResponseBody body;
	private Error error;

	/**
	 * Creates new response object, wrapping OkHttp response
	 * @param response OkHttp response
	 */
	public HttpResponse(Response response) {
		this.response = response;
		if (response != null) {
			// The body is kept so getJson and getBodyString can read it later.
			body = this.response.body();

			// Long headers can cause OOM exception
			try {
				AppLog.info("HttpResponse",
						String.format("Received response for %s, code: %d, headers: %s",
								response.request().url(), response.code(), response.headers()));
			} catch (OutOfMemoryError e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Creates new response object with error
	 * @param error Error
	 */
	public HttpResponse(Error error){
		this.error = error;
	}

	/**
	 * Returns result body as JSON object
	 * @return JSON object or empty JSON object if error occurred
	 */
	public JSONObject getJson() {
		JSONObject object;
		try {
			long startTime = new Date().getTime();
			// The body of an unsuccessful response is never read, so its error payload is not
			// returned here.
			if (!isSuccessful()) {
				object = new JSONObject();
			} else {
				object = new JSONObject(body.string());
				long endTime = new Date().getTime();
				AppLog.info("HttpResponse", "data: done " + object.length() +
						", download: " + (endTime - startTime) + "ms");
			}
		} catch (JSONException | IOException e) {
			e.printStackTrace();
			object = new JSONObject();
		}
		return object;
	}

	/**
	 * Returns HTTP result code
	 * @return HTTP result code
	 */
	public int getCode() {
		return this.response != null ? this.response.code() : 0;
	}

	/**
	 * Returns result body as string
	 * @return string or empty string if error occurred
	 */
	public String getBodyString() {
		String body = "";
		try {
			body = this.body != null ? this.body.string() : "";
		} catch (IOException ignored) {
		}
		return body;
	}

	/**
	 * Returns error
	 * @return Error if HTTP request failed or error occurred, otherwise new error with message "Unknown"
	 */
	public Error getError() {
		// An HTTP failure without a transport error still returns a new Error with message
		// "Unknown".
		return hasError() ? this.error : new Error("Unknown");
	}

	/**
	 * Checks error state
	 * @return true if response has error
	 */
	public boolean hasError() {
		return this.error != null;
	}

	/**
	 * Check status code, called {@link Response#isSuccessful()}
	 * @return true if status code was successfull
	 */
	public boolean isSuccessful() {
		return this.response != null && this.response.isSuccessful();
	}
}

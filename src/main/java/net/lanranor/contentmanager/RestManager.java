/*
 * Builds the Retrofit client for RalfRequest on top of OkHttp, with an optional server override
 * taken from a system property and a Gson converter that accepts loosely formed JSON.
 */
package net.lanranor.contentmanager;

import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import com.squareup.okhttp.OkHttpClient;

import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.reflect.Type;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.ConversionException;
import retrofit.converter.GsonConverter;
import retrofit.mime.TypedInput;

public class RestManager {

	public static class LenientGsonConverter extends GsonConverter {
		private Gson mGson;
		private String mEncoding;

		public LenientGsonConverter(Gson gson) {
			super(gson);
			this.mGson = gson;
			this.mEncoding = "UTF-8";
		}

		public LenientGsonConverter(Gson gson, String encoding) {
			super(gson, encoding);
			this.mGson = gson;
			this.mEncoding = encoding;
		}

		@Override
		public Object fromBody(TypedInput body, Type type) throws ConversionException {
			try {
				JsonReader jsonReader = new JsonReader(new InputStreamReader(body.in(), mEncoding));
				// Lenient mode lets Gson accept input strict JSON rejects, such as unquoted names
				// or single-quoted strings.
				jsonReader.setLenient(true);

				Object result = mGson.fromJson(jsonReader, type);
				// The body stream is closed here only after a successful parse.
				closeStream(body);
				return result;
			} catch (IOException e) {
				e.printStackTrace();

				// On a read error the same body is handed to the standard, strict GsonConverter.
				return super.fromBody(body, type);
			}
		}

		private void closeStream(TypedInput body) {
			try {
				body.in().close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * The "ralf.server" setting points every host at one server, e.g. a local one; unset, the URL stays.
	 */
	public static String serverUrl(String url) {
		String server = System.getProperty("ralf.server");
		return server == null ? url : url.replaceFirst("^https?://[^/]+", server);
	}

	public static RalfRequest createRalfClient(String url, int timeOut) {

		OkHttpClient okClient = new OkHttpClient();
		// Both timeouts are given in seconds.
		okClient.setReadTimeout(timeOut, TimeUnit.SECONDS);
	  	okClient.setConnectTimeout(timeOut, TimeUnit.SECONDS);
	  	
	  	// Turns off HTTP keep-alive for the whole process, not just this client.
	  	System.setProperty("http.keepAlive", "false");
		ExecutorService executors = Executors.newCachedThreadPool();
	
	  	
		// One cached pool serves as both the HTTP executor and the callback executor, so callbacks
		// run on pool threads rather than Android's main thread.
		RestAdapter restAdapter = new RestAdapter.Builder()
										  	 	.setClient(new OkClient(okClient))
										  	 	.setConverter(new LenientGsonConverter(new Gson()))
										  		.setEndpoint(serverUrl(url))
										  		.setExecutors(executors, executors)
	                                            .build();
		restAdapter.setLogLevel(RestAdapter.LogLevel.NONE);
		return restAdapter.create(RalfRequest.class);
	}
	
}

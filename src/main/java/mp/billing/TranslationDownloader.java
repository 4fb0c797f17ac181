/*
 * Downloads the translation zip for one version asynchronously, saves it where ResourceManager
 * expects it, then calls updateTranslations so that the saved zip is opened.
 */
package mp.billing;

import com.tormerio.log.Logger2;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class TranslationDownloader extends HttpTask {
	private int version;
	
	public TranslationDownloader(Context context, int version) {
		super(context);
		this.version = version;
	}
	
	public void downloadTranslations() {
        UrlBuilder sb = new UrlBuilder(buildUri("https://api.billing.example/"));
        sb.appendPath("in-app");
        sb.appendPath("android");
        sb.appendPath("translations");
        // The version number becomes the last path segment, so version 7 requests 7.zip.
        sb.appendPath(version + ".zip");
		
		String url = sb.build().toString();
		executeAsync(new HttpRequest(url));
	}

	@Override
	protected void onResponse(HttpResult result) throws IOException {
		DebugLog.info("resp received, status=" + result.statusCode);
		// Success is judged only by content being present and no error; the status code is just
		// logged. The file is overwritten, and the output stream is closed even if copying throws.
		if (result.content != null && result.error == null) {
			File file = ResourceManager.getTranslationFile(context, version);
			FileOutputStream fis = new FileOutputStream(file, false);
			try {
				copyStream(result.content, fis);
			} finally {
				fis.close();
			}
			Logger2.debug("File saved");
			ResourceManager.updateTranslations(context, version);
		} else {
			Logger2.error("Error when downloading translations");
		}
	}
}

/*
 * Callback pair through which a service info fetch reports either the resulting ServiceInfo or the
 * IOException that ended it.
 */
package billing.core;

import java.io.IOException;

public interface FetchListener {
	
	public void onFailure(final IOException pIOException);
	public void onSuccess(ServiceInfo pServiceInfo);

}

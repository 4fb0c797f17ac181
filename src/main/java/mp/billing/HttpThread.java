/*
 * A background thread that runs a task's blocking execute once and posts the result, wrapped in a
 * ResponseRunnable, to the given handler.
 */
package mp.billing;

import android.os.Handler;

class HttpThread extends Thread {
		final HttpTask client;
		final HttpRequest request;
		final Handler handler;
		
		HttpThread(HttpTask client, HttpRequest request, Handler handler) {
			this.client = client;
			this.request = request;
			this.handler = handler;
		}
		
		@Override
		public void run() {
			final HttpResult httpResult = client.execute(request);
			this.handler.post(new ResponseRunnable(this, httpResult));
		}
	}

/*
 * Runs on the handler's thread and passes the finished HttpResult to the task's onResult.
 */
package mp.billing;

class ResponseRunnable implements Runnable {
		final HttpThread thread;
		final HttpResult response;
		
		ResponseRunnable(HttpThread thread, HttpResult response) {
			this.thread = thread;
			this.response = response;
		}

		@Override
		public void run() {
			thread.client.onResult(response);			
		}
	}

/*
 * Runs one media upload or download on the manager's executor: it gets a token, performs the S3
 * transfer and reports a LoadResult to the listener. A failed transfer is retried after 10 seconds
 * until three retries are used or 60 seconds have passed since startTime. An expired token instead
 * resets startTime and re-runs the task without counting a retry. Every attempt reuses this
 * instance, so retryCount and startTime carry across runs.
 */
package com.belrino.tiger.util;

import android.os.Handler;

import com.tormerio.log.Logger;
import com.belrino.tiger.audio.MessageStats;

class FileLoaderTask implements Runnable {
    final MediaFileLoaderManager manager;
    ResultListener listener;
    private int retryCount;
    private long startTime;
    private String accountId;
    private String localPath;
    private String remoteName;
    private Handler handler;
    private boolean isUpload;
    private String region;

    public FileLoaderTask(MediaFileLoaderManager manager, boolean isUpload, String toAccountId, String localPath, String remoteName, String region, Handler handler, ResultListener listener) {
        this.manager = manager;
        Logger.debug("MediaFileLoaderRunnable(), toAccountId = " + toAccountId + ", local file path = " + localPath + ", remote file name = " + remoteName + ", result listener = " + listener);

        this.startTime = System.currentTimeMillis();
        // Ids containing "@" are used as is; any other id goes through PhoneNumberUtils.normalizeNumber. A null
        // toAccountId throws here.
        this.accountId = (toAccountId.contains("@")) ? toAccountId : PhoneNumberUtils.normalizeNumber(toAccountId);
        this.localPath = localPath;
        this.remoteName = remoteName;
        this.handler = handler;
        this.listener = listener;
        this.isUpload = isUpload;
        this.region = region;
    }

    /**
     * With no handler the listener is called on the worker thread running the task; otherwise the
     * call is posted to the handler's thread through ResultNotifier.
     */
    private void deliverResult(LoadResult result) {
        if (handler == null) {
            this.listener.onResult(result);
        } else {
            this.handler.post(new ResultNotifier(this, result));
        }
    }

    private boolean isOvertime() {
        return System.currentTimeMillis() > startTime + 60 * 1000;
    }

    private boolean isMaxRetriesReached() {
        // retryCount counts retries already scheduled, so a failing task makes up to four
        // attempts. Failures on runs one to three schedule retries (count 1, 2, 3), and the fourth
        // failure is delivered.
        return retryCount >= 3;
    }

    private void retry() {
        retryCount++;

        if (handler == null) {
            // No handler: wait on the current thread, then resubmit the task
            try {
                Thread.sleep(10000L);
            } catch (InterruptedException interruptedException) {
                interruptedException.printStackTrace();
            }

            this.manager.executor.execute(this);
        } else {
            //Add delay to retry, without block worker thread.
            this.handler.postDelayed(new RetryTask(this), 10000L);
        }
    }

    @Override
    public void run() {
        Logger.debug("run(), trying count = " + retryCount);

        // fetch a matched token (action 8 for upload, 4 for download)
        LoadResult result = this.manager.fileLoader.fetchToken(this.accountId, isUpload ? 8 : 4, region, this);
        // A successful result with no token ends this run without delivering anything.
        // TokenManager.fetchToken returns that shape when it queues the task as a waiter, to be
        // re-executed after another thread's fetch.
        if (!result.success) {
            deliverResult(result);
        } else if (result.token != null) {
            TransferResult loadResult;
            if (isUpload) {
                loadResult = S3Transfer.upload2(result.token, this.localPath, this.remoteName, region);
            } else {
                loadResult = S3Transfer.download3(result.token, this.localPath, this.remoteName, region);
            }
            Logger.debug("run(), trying count = " + retryCount + ", load result = " + loadResult + ", is overtime = " + isOvertime() + ", is over try count = " + isMaxRetriesReached());

            switch (loadResult) {
                case SUCCESS:
                    result.success = true;
                    deliverResult(result);
                    // The second argument is the attempt count, so a first-try success logs 1.
                    MessageStats.logMediaLoadSuccess(isUpload, retryCount + 1);
                    break;
                case FAILED:
                    if (isOvertime() || isMaxRetriesReached()) {
                        result.success = false;
                        deliverResult(result);
                    } else {
                        retry();
                    }
                    break;
                case TOKEN_EXPIRE:
                    //If token is expired, try fetch a new token without retry.
                    this.startTime = System.currentTimeMillis();
                    // True means the cached token was cleared, so the task is resubmitted and its
                    // next fetch gets a new one. In TokenManager, false means the task was queued
                    // behind a running fetch and is re-executed when that fetch ends.
                    if (this.manager.fileLoader.setTokenExpired(this.accountId, isUpload ? 8 : 4, this)) {
                        this.manager.executor.execute(this);
                    }
                    break;
            }
        }
    }
}

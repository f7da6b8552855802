package com.melsaria.async;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.concurrent.Callable;

/**
 * 异步操作工具：后台执行，进度对话框，主线程回调。
 */
public class ActivityUtils {
	private static final String TAG = "ActivityUtils";

	/**
	 * No exception callback and not cancelable, so a failure here is only logged.
	 */
	public static <T> void doAsync(final Context pContext, final CharSequence pTitle, final CharSequence pMessage, final Callable<T> pCallable, final Callback<T> pCallback) {
		doAsync(pContext, pTitle, pMessage, pCallable, pCallback, null, false);
	}

	public static <T> void doAsync(final Context pContext, final int pTitleResID, final int pMessageResID, final Callable<T> pCallable, final Callback<T> pCallback, final Callback<Exception> pExceptionCallback) {
		doAsync(pContext, pContext.getString(pTitleResID), pContext.getString(pMessageResID), pCallable, pCallback, pExceptionCallback, false);
	}

	/**
	 * The Callable is wrapped as a Job that ignores progress, so the dialog spins without a value.
	 * Cancelling the dialog only closes it: the job keeps running and the callback still fires.
	 */
	public static <T> void doAsync(final Context pContext, final CharSequence pTitle, final CharSequence pMessage, final Callable<T> pCallable, final Callback<T> pCallback, final Callback<Exception> pExceptionCallback, final boolean pCancelable) {
		execute(pContext, pTitle, pMessage, false, pCancelable, new Job<T>() {
			@Override
			public T call(IProgressListener pProgressListener) throws Exception {
				return pCallable.call();
			}
		}, pCallback, pExceptionCallback);
	}

	/**
	 * The dialog is a horizontal bar with max 100 and only a title, so progress should be reported
	 * in 0..100.
	 */
	public static <T> void doProgressAsync(final Context pContext, final int pTitleResID, final ProgressCallable<T> pCallable, final Callback<T> pCallback, final Callback<Exception> pExceptionCallback) {
		execute(pContext, pContext.getString(pTitleResID), null, true, false, new Job<T>() {
			@Override
			public T call(IProgressListener pProgressListener) {
				return pCallable.call(pProgressListener);
			}
		}, pCallback, pExceptionCallback);
	}

	/**
	 * The AsyncCallable is called on this thread and runs its own work. Its callbacks may come
	 * from any thread, so each one posts finish to the main looper; every callback call posts one
	 * finish.
	 */
	public static <T> void doAsync(final Context pContext, final int pTitleResID, final int pMessageResID, final AsyncCallable<T> pAsyncCallable, final Callback<T> pCallback, final Callback<Exception> pExceptionCallback) {
		final ProgressDialog dialog = showDialog(pContext, pContext.getString(pTitleResID), pContext.getString(pMessageResID), false, false);
		final Handler handler = new Handler(Looper.getMainLooper());
		pAsyncCallable.call(new Callback<T>() {
			@Override
			public void onCallback(final T result) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish(dialog, result, null, pCallback, pExceptionCallback);
					}
				});
			}
		}, new Callback<Exception>() {
			@Override
			public void onCallback(final Exception e) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						finish(dialog, null, e, pCallback, pExceptionCallback);
					}
				});
			}
		});
	}

	/**
	 * One shape for both plain and progress callables, so both run through the same AsyncTask.
	 */
	private interface Job<T> {
		T call(IProgressListener pProgressListener) throws Exception;
	}

	/**
	 * Call on the main thread: the dialog is created here and the AsyncTask is started from here.
	 */
	private static <T> void execute(final Context pContext, final CharSequence pTitle, final CharSequence pMessage, final boolean pHorizontal, final boolean pCancelable, final Job<T> pJob, final Callback<T> pCallback, final Callback<Exception> pExceptionCallback) {
		final ProgressDialog dialog = showDialog(pContext, pTitle, pMessage, pHorizontal, pCancelable);
		new AsyncTask<Void, Integer, T>() {
			private Exception mException;

			@Override
			protected T doInBackground(Void... params) {
				try {
					return pJob.call(new IProgressListener() {
						@Override
						public void onProgressChanged(int aProgress) {
							publishProgress(aProgress);
						}
					});
				} catch (Exception e) {
					// The exception is kept and handed to finish, so a null result alone never
					// means failure.
					mException = e;
					return null;
				}
			}

			@Override
			protected void onProgressUpdate(Integer... values) {
				// The dialog is null when title and message were both null; progress is then
				// dropped.
				if (dialog != null) {
					dialog.setProgress(values[0]);
				}
			}

			@Override
			protected void onPostExecute(T result) {
				finish(dialog, result, mException, pCallback, pExceptionCallback);
			}
		}.execute();
	}

	/**
	 * 标题和提示都为空时不显示对话框（调用者自己显示加载视图）
	 */
	private static ProgressDialog showDialog(final Context pContext, final CharSequence pTitle, final CharSequence pMessage, final boolean pHorizontal, final boolean pCancelable) {
		// Only both being null skips the dialog; an empty string still shows one.
		if (pTitle == null && pMessage == null) {
			return null;
		}
		ProgressDialog dialog = new ProgressDialog(pContext);
		dialog.setTitle(pTitle);
		dialog.setMessage(pMessage);
		dialog.setCancelable(pCancelable);
		if (pHorizontal) {
			dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			dialog.setMax(100);
		} else {
			dialog.setIndeterminate(true);
		}
		dialog.show();
		return dialog;
	}

	/**
	 * The dialog is closed before any callback. A failing dismiss is logged and does not stop the
	 * callback.
	 */
	private static <T> void finish(final ProgressDialog pDialog, final T pResult, final Exception pException, final Callback<T> pCallback, final Callback<Exception> pExceptionCallback) {
		if (pDialog != null) {
			try {
				pDialog.dismiss();
			} catch (Exception e) {
				Log.e(TAG, "dismiss", e);
			}
		}
		// No exception means success, even with a null result; pCallback must not be null.
		if (pException == null) {
			pCallback.onCallback(pResult);
		} else if (pExceptionCallback != null) {
			pExceptionCallback.onCallback(pException);
		} else {
			Log.e(TAG, "async error", pException);
		}
	}
}

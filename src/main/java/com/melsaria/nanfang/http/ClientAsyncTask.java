package com.melsaria.nanfang.http;

import android.os.AsyncTask;

import java.util.Map;

/**
 * Background task with string inputs, integer progress and a map result; as written, every run
 * returns null.
 */
public class ClientAsyncTask extends AsyncTask<String, Integer, Map<String, Object>> {
    IResultHandler resultHandler;
    
    public ClientAsyncTask(IResultHandler _resultHandler) {
        this.resultHandler = _resultHandler;
    }
    
    @Override
    protected Map<String, Object> doInBackground(String... params) {
        return null;
    }
}

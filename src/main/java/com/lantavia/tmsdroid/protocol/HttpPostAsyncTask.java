/*
 * Posts a JSON string to a URL on a background thread and hands the response text to a listener on
 * the UI thread. execute takes the URL and then the JSON body. The request publishes its result
 * through publishProgress, so onProgressUpdate calls the listener. The listener must be set before
 * execute for it to receive the result.
 */
package com.lantavia.tmsdroid.protocol;

import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.CoreConnectionPNames;
import org.apache.http.util.EntityUtils;

public class HttpPostAsyncTask extends AsyncTask<String, String, String> {
	public interface OnResultListerner {
		void onResponse(String result);
	}

	private OnResultListerner mOnResultListerner;

	public void setOnResultListerner(OnResultListerner listerner) {
		mOnResultListerner = listerner;
	}

	@Override
	protected String doInBackground(String... params) {
		// params comes from the execute() call: params[0] is the url.
		if (params != null && params.length >= 2) {
			if (params[0] != null)
				httpPostJsonString(params[0], params[1]);
		}
		// The result reaches the listener through onProgressUpdate, so this return value carries
		// nothing.
		return null;
	}

	@Override
	protected void onProgressUpdate(String... values) {
		super.onProgressUpdate(values);
		if (values != null && values.length >= 1 && mOnResultListerner != null) {
			mOnResultListerner.onResponse(values[0]);
		}
	}

	/**
	 * 通过Post方式 将 json数据 上传至服务器，并返回服务器处理结果
	 **/
	private void httpPostJsonString(String url, String jsonString) {
		// Stays empty unless the server answers 200, so a non-OK status, a timeout or any
		// exception all reach the listener as an empty string.
		String strResponse = "";
		try {
			Log.i("url", url);

			HttpClient httpclient = new DefaultHttpClient();
			httpclient.getParams().setParameter(
					CoreConnectionPNames.CONNECTION_TIMEOUT, 15000);
			httpclient.getParams().setParameter(
					CoreConnectionPNames.SO_TIMEOUT, 15000);
			HttpPost httppost = new HttpPost(url);
			StringEntity stringEntity = new StringEntity(jsonString, "UTF-8");
			stringEntity.setContentType("application/json");
			httppost.setEntity(stringEntity);

			HttpResponse response = httpclient.execute(httppost);
			int statusCode = response.getStatusLine().getStatusCode();
			if (statusCode == HttpStatus.SC_OK) {
				// 获取服务器返回的json字符串
				strResponse = EntityUtils.toString(response.getEntity());
			}
		} catch (ClientProtocolException e) {
			Log.e("httpPostJsonString", "ClientProtocolException");
		} catch (IOException e) {
			Log.e("httpPostJsonString", "IOException");
		} catch (Exception e) {
			Log.e("httpPostJsonString", "Exception");
		} finally {
			// Publishing from finally makes every attempted request report exactly once, whether
			// it succeeded or failed.
			publishProgress(strResponse);
		}
	}

}

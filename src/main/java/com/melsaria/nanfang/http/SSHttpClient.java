package com.melsaria.nanfang.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class SSHttpClient {
	/**
	 * 以表单方式提交参数，参数值已由调用者编码，原样发送
	 */
	public Response post(String url, PostParameter[] params) throws IOException {
		// Two parameters a=1 and b=2 give "a=1&b=2"; an empty array gives an empty body. Nothing
		// is encoded here.
		StringBuilder body = new StringBuilder();
		for (int i = 0; i < params.length; i++) {
			if (i > 0) {
				body.append('&');
			}
			body.append(params[i].getName()).append('=').append(params[i].getValue());
		}
		HttpPost httpPost = new HttpPost(url);
		// StringEntity(String) uses its default charset, so characters outside it must already be
		// percent-encoded by the caller.
		StringEntity entity = new StringEntity(body.toString());
		entity.setContentType("application/x-www-form-urlencoded");
		httpPost.setEntity(entity);
		// A new client per call. The reply is read as UTF-8 unless the entity names its own
		// charset.
		HttpResponse httpResponse = new DefaultHttpClient().execute(httpPost);
		return new Response(EntityUtils.toString(httpResponse.getEntity(), "UTF-8"));
	}
}

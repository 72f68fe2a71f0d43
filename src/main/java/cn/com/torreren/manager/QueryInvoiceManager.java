package cn.com.torreren.manager;

import android.content.Context;

import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.OnPostListener;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.Map;

public class QueryInvoiceManager extends BaseManager {

	private static final String TAG = QueryInvoiceManager.class.getCanonicalName();

	public QueryInvoiceManager(Context context) {
		super(context);
	}
	/**
	 * Posts paramMap to the invoice query URL and hands the server's String payload to
	 * onPostListener. A null listener receives nothing.
	 */
	public void postQueryInvoice(Map<String,String> paramMap, final OnPostListener<String> onPostListener){
		this.requestUrl = HttpHelper.NewUrl.queryInvoiceUrl();
		this.networkDataAcquisition.postData(this.requestUrl, paramMap, new OnHttpResultGotListener() {
			
			@Override
			public void onPostResult(String result) {
				Gson gson = new Gson();
				final BaseModel<String> baseModel = BaseModel.fromJson(gson, result,new TypeToken<BaseModel<String>>(){}.getType());
				if(baseModel != null && baseModel.isSuccess()){
					if(onPostListener != null && !cancelRequest) {
						onPostListener.onSuccess(baseModel.getObject());
					}
				}else{
					// Failures in the response body are reported with code 0 and the server
					// message.
					if(onPostListener != null && !cancelRequest) {
						onPostListener.onError(new NetworkErrorDesc(0,baseModel != null ? baseModel.getMessage() : result));
					}
				}
			}
			
			@Override
			public void onErrorGot(final NetworkErrorDesc networkErrorDesc) {
				// Only transport errors are posted through handler, and cancelRequest is checked
				// when the runnable runs.
				handler.post(new Runnable() {			
					@Override
					public void run() {
						if(onPostListener != null && !cancelRequest) {
							onPostListener.onError(networkErrorDesc);
						}
					}
				});				
			}
		});
	}

}

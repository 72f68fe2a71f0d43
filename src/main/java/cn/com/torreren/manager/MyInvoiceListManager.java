package cn.com.torreren.manager;

import android.content.Context;

import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.bean.InvoiceItem;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.OnPostListener;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class MyInvoiceListManager extends BaseManager {

	private static final String TAG = IssueInvoiceManager.class.getCanonicalName();

	public MyInvoiceListManager(Context context) {
		super(context);
	}

	/**
	 * Posts paramMap to the my-invoice-list URL and hands the decoded List<InvoiceItem> to
	 * onPostListener.
	 */
	public void postIssueInvoice(Map<String,String> paramMap, final OnPostListener<List<InvoiceItem>> onPostListener){
		this.requestUrl = HttpHelper.NewUrl.queryMyInvoiceList();
		this.networkDataAcquisition.postData(this.requestUrl, paramMap, new OnHttpResultGotListener() {
			
			@Override
			public void onPostResult(String result) {
				Gson gson = new Gson();
				final BaseModel<List<InvoiceItem>> baseModel = BaseModel.fromJson(gson, result,new TypeToken<BaseModel<List<InvoiceItem>>>(){}.getType());
				if(baseModel != null && baseModel.isSuccess()){
					if(onPostListener != null && !cancelRequest) {
						onPostListener.onSuccess(baseModel.getObject());
					}
				}else{
					// A response the server marks unsuccessful is reported as error code 0 with
					// its message, so callers see one error path for both kinds of failure.
					if(onPostListener != null && !cancelRequest) {
						onPostListener.onError(new NetworkErrorDesc(0,baseModel != null ? baseModel.getMessage() : result));
					}
				}
			}
			
			@Override
			public void onErrorGot(final NetworkErrorDesc networkErrorDesc) {
				// Transport errors are re-posted through handler and dropped if cancelRequest is
				// set by then.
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

package cn.com.torreren.manager;

import android.content.Context;
import android.util.Log;

import cn.com.torreren.adapter.NoticeNewItem;
import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.OnPostListener;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

public class NoticeManager extends BaseManager {

	private final static String TAG = NoticeManager.class.getCanonicalName();

	public NoticeManager(Context context) {
		super(context);
	}

	/**
	 * Posts paramMap to the notice URL and delivers the List<NoticeNewItem>, or an error, through
	 * handler.
	 */
	public void getNoticeList(Map<String, String> paramMap,final OnPostListener<List<NoticeNewItem>> onPostListener) {
		this.requestUrl = HttpHelper.NewUrl.getNotice();
		this.networkDataAcquisition.postData(this.requestUrl, paramMap,new OnHttpResultGotListener() {
			
			@Override
			public void onErrorGot(final NetworkErrorDesc networkErrorDesc) {
				handler.post(new Runnable() {					
					@Override
					public void run() {
						if(onPostListener != null && !cancelRequest) {
							onPostListener.onError(networkErrorDesc);
						}
					}
				});				
			}
			
			@Override
			public void onPostResult(final String result) {
				// The raw response is logged before parsing, so the text is in the log even when
				// fromJson fails.
				Log.i(TAG,result);
				Gson gson = new Gson();
				Type type = new TypeToken<BaseModel<List<NoticeNewItem>>>() {}.getType();
				final BaseModel<List<NoticeNewItem>> baseModel = BaseModel.fromJson(gson, result, type);
				// Every listener call goes through handler and checks cancelRequest at run time. A
				// failed body becomes error code 0 with the server message.
				handler.post(new Runnable() {
					@Override
					public void run() {
						if(baseModel != null && baseModel.isSuccess()){
							if(onPostListener != null && !cancelRequest) {
								onPostListener.onSuccess(baseModel.getObject());
							}
						}else{
							if(onPostListener != null && !cancelRequest) {
								onPostListener.onError(new NetworkErrorDesc(0, baseModel != null ? baseModel.getMessage() : result));
							}
						}
						
					}
				});
			}
		});
	}

}

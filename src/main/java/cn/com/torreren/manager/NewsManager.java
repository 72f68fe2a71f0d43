package cn.com.torreren.manager;

import android.content.Context;

import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.bean.NewsMessageItem;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.OnPostListener;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.List;

public class NewsManager extends BaseManager {

    public NewsManager(Context context)
    {
    	super(context);
    }

	/**
	 * The filter and paging arguments are carried in the URL itself, so getData gets null for its
	 * second argument.
	 */
	public void getNewsMessage(String status,String isDel,String nextPage,String pageSize,final OnPostListener<List<NewsMessageItem>> onPostListener) {
    	
    	
		this.requestUrl = HttpHelper.Message.getMessage(status,isDel,nextPage,pageSize);
		
		this.networkDataAcquisition.getData(this.requestUrl, null,new OnHttpResultGotListener() {
			
			@Override
			public void onPostResult(final String result) {
				Gson gson = new Gson();
				Type type = new TypeToken<BaseModel<List<NewsMessageItem>>>() {}.getType();
				// Parsing happens on the callback thread, and only the listener calls are moved
				// onto handler.
				final BaseModel<List<NewsMessageItem>> baseModel = BaseModel.fromJson(gson, result, type);
				NewsManager.this.handler.post(new Runnable() {
					
					@Override
					public void run() {
						// Success and server-reported failure are both decided inside the
						// runnable, so cancelRequest is checked at delivery time.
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
		});
		
	}
}

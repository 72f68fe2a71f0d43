package cn.com.torreren.manager;

import android.content.Context;

import cn.com.torreren.adapter.Product;
import cn.com.torreren.bean.BaseModel;
import cn.com.torreren.net.HttpHelper;
import cn.com.torreren.net.OnPostListener;

import co.rentenor.base.netFactory.NetworkErrorDesc;
import co.rentenor.base.netFactory.OnHttpResultGotListener;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public class PostGoodsManager extends BaseManager {
	private final static String TAG = PostGoodsManager.class.getCanonicalName();
	private static volatile PostGoodsManager Instance;
	/**
	 * Double-checked locking. Instance is volatile, so a thread that sees it non-null also sees it
	 * fully constructed. The Context of the first creating call is the one kept.
	 */
	public static PostGoodsManager getInstance(Context context){
		if(Instance == null){
			synchronized (PostGoodsManager.class) {
				if(Instance == null){
					Instance = new PostGoodsManager(context);
				}
			}
		}
		return Instance;
	}
	public PostGoodsManager(Context context) {
		super(context);

	}
	/**
	 * Posts paramMap to the goods URL. A server-reported failure becomes error code 0 carrying its
	 * message.
	 */
	public void getPostGoods(Map<String,String> paramMap, final OnPostListener<List<Product>> onPostListener){
		this.requestUrl = HttpHelper.NewUrl.getPostGoods();
		this.networkDataAcquisition.postData(this.requestUrl, paramMap,new OnHttpResultGotListener() {			
			@Override
			public void onPostResult(String result) {
				Gson gson = new Gson();
				final BaseModel<List<Product>> baseModel = BaseModel.fromJson(gson, result,
						new TypeToken<BaseModel<List<Product>>>(){}.getType());
				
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
			
			@Override
			public void onErrorGot(final NetworkErrorDesc networkErrorDesc) {
				// Transport errors go through handler and are dropped if cancelRequest is set when
				// the runnable runs.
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

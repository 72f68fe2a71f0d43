/*
 * Base for module managers that, after the parent's setup, holds the shared MetroDatabaseHelper
 * for the given context, ready for subclasses to use.
 */
package cn.com.torreren.main;

import android.content.Context;

import cn.com.torreren.model.MetroDatabaseHelper;

import co.rentenor.sdk.core.cache.BaseModuleManager;

public abstract class MetroBaseModuleManager<T> extends BaseModuleManager<T> {

	protected MetroDatabaseHelper dbHelper;

	public MetroBaseModuleManager(Context context) {
		super(context);

		dbHelper = MetroDatabaseHelper.getInstance(context);
	}

}

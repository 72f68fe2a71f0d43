/*
 * Hands out the shared OkHttpNetworkDataAcquisition singleton, so every call returns the same
 * instance.
 */
package co.rentenor.base.netFactory.okhttp;

import co.rentenor.base.netFactory.INetworkDataAcquisition;
import co.rentenor.base.netFactory.INetworkDataFactory;

public class OkHttpFactory implements INetworkDataFactory {

	@Override
	public INetworkDataAcquisition createFactory() {
		return OkHttpNetworkDataAcquisition.getInstance();
	}

}

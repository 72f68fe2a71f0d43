/*
 * Hands out the network layer's data-acquisition object: it keeps the application context of the
 * context it is given and passes it to the shared Volley-backed instance on each createFactory
 * call.
 */
package co.rentenor.base.netFactory.volley;

import android.content.Context;

import co.rentenor.base.netFactory.INetworkDataAcquisition;
import co.rentenor.base.netFactory.INetworkDataFactory;

public class VolleyFactory implements INetworkDataFactory {
    
    private Context context;

	public VolleyFactory(Context context) {
        if (context != null) {
            this.context = context.getApplicationContext();
        }
	}

	@Override
	public INetworkDataAcquisition createFactory() {
		return VolleyNetworkDataAcquisition.getInstance(this.context);
	}

}

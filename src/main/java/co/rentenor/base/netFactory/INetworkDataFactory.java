/*
 * Lets callers obtain an INetworkDataAcquisition without naming its implementation.
 */
package co.rentenor.base.netFactory;

public interface INetworkDataFactory {
	
	public abstract INetworkDataAcquisition createFactory();

}

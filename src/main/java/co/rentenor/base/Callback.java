package co.rentenor.base;

import java.util.List;

/**
 * Result callback of the library's asynchronous helpers. A helper calls the overloads that fit
 * its result: a list, a single value, or none when it is done. Subclasses override the ones they
 * need; the others ignore the call.
 */
public abstract class Callback<T> {

	/**
	 * Called when the work is done, with no result.
	 */
	public void invoke() {
		// no result to handle unless a subclass wants to know
	}

	/**
	 * Called with a single result.
	 */
	public void invoke(T result) {
		// a subclass that expects a single result overrides this
	}

	/**
	 * Called with a list of results.
	 */
	public void invoke(List<T> results) {
		// a subclass that expects a list overrides this
	}
}

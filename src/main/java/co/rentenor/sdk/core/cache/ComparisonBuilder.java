/*
 * SmartBuilder variant that always asks the server after a cache hit and returns the server answer
 * only when its MD5 marker differs from the cached one. The marker is read from a collection's
 * first element or from the value itself.
 */
package co.rentenor.sdk.core.cache;

import android.content.Context;

import co.rentenor.sdk.core.model.CacheComparison;

import java.util.Collection;

public abstract class ComparisonBuilder<T> extends SmartBuilder<T> {
    public ComparisonBuilder(String name, Context context) {
        super(name, context);
    }

    @Override
    protected boolean needServerData(T cache) {
        return true;
    }

    private CacheComparison getCacheComparison(T cc){
        CacheComparison comparison;
        if (cc instanceof Collection) {
            Collection<T> set = (Collection<T>) cc;
            if (set.size() > 0) {
                T t = set.iterator().next();
                if (t instanceof CacheComparison) {
                    comparison = (CacheComparison) t;
                }else {
                    comparison = null;
                }
            }else {
                comparison = null;
            }
        } else if (cc instanceof CacheComparison) {
            comparison = (CacheComparison) cc;
        }else {
            comparison = null;
        }
        return comparison;
    }

    @Override
    protected boolean isServerDataValid(T cache, T server) {
        CacheComparison c = getCacheComparison(cache);
        CacheComparison s = getCacheComparison(server);
        if (c == null){
            // With no cached marker, any server marker counts as new.
            return s != null;
        }else {
            // Case is ignored: cached "AB12" and server "ab12" match, so the server result is
            // neither saved nor delivered.
            return s != null && !c.getMd5().equalsIgnoreCase(s.getMd5());
        }
    }
}

package com.daldanix.base;

public abstract class ReturnBlock <T> {
    public abstract void success(T returnObject);
    /**
     * Failure carries a java.lang.Error, not an Exception.
     */
    public void failure(Error returnError) {
        // defaults to ignore failure if not overridden
    }

}

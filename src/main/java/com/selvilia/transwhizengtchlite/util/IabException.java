package com.selvilia.transwhizengtchlite.util;

/**
 * Exception thrown when something went wrong with in-app billing.
 * An IabException has an associated IabResult (an error).
 * To get the IAB result that caused this exception to be thrown,
 * call {@link #getResult()}.
 */
public class IabException extends Exception {
    IabResult mResult;
    //constructor for in-app billing errors
    public IabException(IabResult r ) {
        // Delegates with no cause, so getCause() returns null for exceptions built from a result
        // alone.
        this(r, null);
    }
    public IabException(int response, String message) {
        this(new IabResult(response, message));
    }
    //constructor for specific exception with in-app billing error
    public IabException(IabResult r, Exception cause) {
        // The result's message becomes the exception message, so r must not be null or this throws
        // before mResult is set.
        super(r.getMessage(), cause );
        mResult=r;
    }
    public IabException(int response, String message, Exception cause) {
        this(new IabResult(response, message), cause );
    }
    //returns the in-app bill error associated with this exception
    public IabResult  getResult (){ return mResult;}
}

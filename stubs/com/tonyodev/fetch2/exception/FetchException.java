// Stand-in for Fetch2: thrown for a wrong setting of a Fetch client.
package com.tonyodev.fetch2.exception;

public class FetchException extends RuntimeException {
    public FetchException(String message) { super(message); }
}

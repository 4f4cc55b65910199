package com.ixlalor.opshelf.util;

/**
 * The arguments of a request an activity waits on the result of.
 */
public class PendingRequestArgs {
}

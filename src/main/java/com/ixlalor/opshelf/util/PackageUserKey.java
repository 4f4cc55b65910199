package com.ixlalor.opshelf.util;

/**
 * A package of a given user: what a widget refresh would be limited to. The app always refreshes
 * everything (null), so none is ever made.
 */
public class PackageUserKey {
}

/*
 * Empty generic marker interface; ComponentWithLabel.ComponentCachingLogic implements it.
 */
package com.ixlalor.opshelf.icons;

public interface CachingLogic<T>
{
}

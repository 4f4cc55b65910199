/*
 * Describes components that produce a display label from a PackageManager, plus a caching-logic
 * helper that keeps the context's PackageManager and resolves labels through it.
 */
package com.ixlalor.opshelf.icons;

import android.content.Context;
import android.content.pm.PackageManager;

public interface ComponentWithLabel
{
    CharSequence getLabel(final PackageManager p0);
    
    public static class ComponentCachingLogic implements CachingLogic<ComponentWithLabel>
    {
        public final PackageManager mPackageManager;
        
        public ComponentCachingLogic(final Context context) {
            this.mPackageManager = context.getPackageManager();
        }
        
        /**
         * Takes Object, so passing anything that is not a ComponentWithLabel throws
         * ClassCastException.
         */
        public CharSequence getLabel(final Object o) {
            return ((ComponentWithLabel)o).getLabel(this.mPackageManager);
        }
    }
}

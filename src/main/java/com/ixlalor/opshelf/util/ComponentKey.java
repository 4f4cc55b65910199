/*
 * Pairs a component name with a user so the pair can key maps and sets, equal by value.
 */
package com.ixlalor.opshelf.util;

import android.content.ComponentName;
import android.os.UserHandle;

import java.util.Objects;

/**
 * A component of a given user, usable as a map key.
 */
public class ComponentKey {
    public final ComponentName componentName;
    public final UserHandle user;

    public ComponentKey(ComponentName componentName, UserHandle user) {
        this.componentName = componentName;
        this.user = user;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        // The instanceof test lets a ShortcutKey equal a plain ComponentKey holding the same
        // component and user.
        if (!(o instanceof ComponentKey)) {
            return false;
        }
        ComponentKey other = (ComponentKey) o;
        return Objects.equals(componentName, other.componentName) && Objects.equals(user, other.user);
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal keys land in the same bucket;
        // null fields hash without error.
        return Objects.hash(componentName, user);
    }

    @Override
    public String toString() {
        return componentName + "#" + user;
    }
}

/*
 * An immutable value that pairs a trigger string with its expansion, with equality, hashing and a
 * debug string built from both fields.
 */
package app.keyboard;

import kotlin.jvm.internal.Intrinsics;

/** A text shortcut: its trigger and expansion. */
public final class Shortcut {
    public final String trigger;
    public final String expansion;

    public Shortcut(String trigger, String expansion) {
        this.trigger = trigger;
        this.expansion = expansion;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Shortcut)) {
            return false;
        }
        Shortcut other = (Shortcut) o;
        // Intrinsics.areEqual is Kotlin's null-tolerant equality check, so two null triggers count
        // as equal here.
        if (!Intrinsics.areEqual(trigger, other.trigger)) {
            return false;
        }
        if (!Intrinsics.areEqual(expansion, other.expansion)) {
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // The hash is 31 times the trigger's hash plus the expansion's hash, which matches equals
        // because both fields feed both methods. Both fields must be non-null, since hashCode is
        // called on each one directly.
        int i = trigger.hashCode() * 31;
        return expansion.hashCode() + i;
    }

    @Override
    public final String toString() {
        return "Shortcut(trigger=" + trigger + ", expansion=" + expansion + ")";
    }
}

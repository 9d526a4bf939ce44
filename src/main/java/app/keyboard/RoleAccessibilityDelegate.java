package app.keyboard;

import android.view.View;
import android.view.accessibility.AccessibilityNodeInfo;

import kotlin.jvm.functions.Function1;
import kotlin.jvm.internal.Intrinsics;

/**
 * Gives a view the role of an Android widget class (a switch, a radio button, ...) for accessibility
 * services, then lets onInit fill in the rest of the node, such as its checked state.
 */
public final class RoleAccessibilityDelegate extends View.AccessibilityDelegate {
    public final String className;
    public final Function1 onInit;

    public RoleAccessibilityDelegate(String className, Function1 onInit) {
        Intrinsics.checkNotNullParameter(className, "className");
        Intrinsics.checkNotNullParameter(onInit, "onInit");
        this.className = className;
        this.onInit = onInit;
    }

    @Override
    public final void onInitializeAccessibilityNodeInfo(View host, AccessibilityNodeInfo info) {
        Intrinsics.checkNotNullParameter(host, "host");
        Intrinsics.checkNotNullParameter(info, "info");
        super.onInitializeAccessibilityNodeInfo(host, info);
        info.setClassName(this.className);
        this.onInit.invoke(info);
    }
}

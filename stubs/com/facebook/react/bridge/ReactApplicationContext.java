// Stand-in for React Native's ReactApplicationContext. The real class ships only as an Android
// archive whose androidx dependencies no reachable registry serves; callers need just a Context.
package com.facebook.react.bridge;

import android.content.Context;
import android.content.ContextWrapper;

/**
 * Extends ContextWrapper directly, unlike React Native's ReactApplicationContext, which extends
 * ReactContext and so offers React's bridge methods.
 */
public class ReactApplicationContext extends ContextWrapper {
    public ReactApplicationContext(Context base) {
        super(base);
    }
}

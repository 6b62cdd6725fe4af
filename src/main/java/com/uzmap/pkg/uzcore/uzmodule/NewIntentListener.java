/*
 * Callback for an object that must be handed an Intent through onNewIntent.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Intent;

public interface NewIntentListener {

    void onNewIntent(Intent intent);
}

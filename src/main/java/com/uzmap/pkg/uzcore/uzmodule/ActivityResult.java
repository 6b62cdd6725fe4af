/*
 * Interface a module implements to get back the requestCode, the resultCode and the returned
 * Intent.
 */
package com.uzmap.pkg.uzcore.uzmodule;

import android.content.Intent;

/**
 * Receives the result of an activity a module started through WebCore.startActivityForResult.
 */
public interface ActivityResult {

    void onActivityResult(int requestCode, int resultCode, Intent data);
}

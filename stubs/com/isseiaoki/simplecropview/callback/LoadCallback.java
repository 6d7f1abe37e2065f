// Stand-in for SimpleCropView's load callback com.isseiaoki.simplecropview.callback.LoadCallback:
// onError when the image cannot be loaded, onSuccess once it is shown.
package com.isseiaoki.simplecropview.callback;

public interface LoadCallback {

    void onError();

    void onSuccess();
}

// Stand-in for SimpleCropView's load callback com.isseiaoki.simplecropview.callback.LoadCallback
// (shrunk name com.isseiaoki.simplecropview.b.c): a() = onError, b() = onSuccess.
package com.isseiaoki.simplecropview.b;

public interface c {

    void a();

    void b();
}

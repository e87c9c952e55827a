// Stand-in for LeakCanary 1.x no-op (shortened as com.a.a): com.a.a.b = RefWatcher; a(object) = watch(Object),
// which does nothing.
package com.a.a;

public final class b {
    b() {
    }

    public void a(Object watchedReference) {
    }
}

// Stand-in for LeakCanary 1.x no-op (repackaged and shortened as com.a.a): com.a.a.a = LeakCanary (named a_2 here
// because package com.a.a.a exists in the shortened build); a(application) = install(Application).
package com.a.a;

import android.app.Application;

public final class a_2 {
    private a_2() {
    }

    /** No leak watching: returns a watcher that ignores what it is given. */
    public static b a(Application application) {
        return new b();
    }
}

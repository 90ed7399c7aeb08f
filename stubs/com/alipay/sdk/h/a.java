// Stand-in for the Alipay SDK's class com.alipay.sdk.h.a (not in the served 15.8.40), only what the
// b.java (shows the dialog e, built from f) and c.java (dismisses it) in src/main need.
package com.alipay.sdk.h;

import android.app.Dialog;
import android.content.Context;

final class a {
    a_2 e;
    final Context f;

    a(Context f) {
        this.f = f;
    }

    class a_2 extends Dialog {
        a_2(Context context) {
            super(context);
        }
    }
}

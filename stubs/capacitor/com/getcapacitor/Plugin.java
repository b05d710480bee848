// Stand-in de Capacitor: base dels plugins natius; el pont li dona el context.
package com.getcapacitor;

import android.content.Context;

public class Plugin {
    Bridge bridge;

    public Context getContext() {
        return bridge.getContext();
    }
}

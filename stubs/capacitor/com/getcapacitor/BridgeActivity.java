// Stand-in de Capacitor: l'activitat que crea el pont amb els plugins registrats abans d'onCreate.
package com.getcapacitor;

import android.app.Activity;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class BridgeActivity extends Activity {
    private final List<Class<? extends Plugin>> registrats = new ArrayList<>();
    protected Bridge bridge;

    public void registerPlugin(Class<? extends Plugin> plugin) {
        registrats.add(plugin);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // Builds the bridge with no WebView, unlike Capacitor's BridgeActivity, which loads
            // one.
            bridge = new Bridge(this, registrats);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public Bridge getBridge() {
        return bridge;
    }
}

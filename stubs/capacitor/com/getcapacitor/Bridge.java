// Stand-in de Capacitor: el pont sense WebView. Te una instancia de cada plugin registrat, pel
// nom de @CapacitorPlugin, i fa la part de la capa web: call(plugin, metode, opcions JSON).
package com.getcapacitor;

import android.content.Context;

import com.getcapacitor.annotation.CapacitorPlugin;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Bridge {
    private final Context context;
    private final Map<String, Plugin> plugins = new HashMap<>();

    Bridge(Context context, List<Class<? extends Plugin>> classes) throws Exception {
        this.context = context;
        for (Class<? extends Plugin> c : classes) {
            Plugin p = c.getDeclaredConstructor().newInstance();
            p.bridge = this;
            plugins.put(c.getAnnotation(CapacitorPlugin.class).name(), p);
        }
    }

    public Context getContext() {
        return context;
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Crida el @PluginMethod com ho faria la capa web i torna la crida, resolta o rebutjada. */
    public PluginCall call(String pluginName, String methodName, String options) throws Exception {
        Plugin p = plugins.get(pluginName);
        Method m = p.getClass().getMethod(methodName, PluginCall.class);
        if (!m.isAnnotationPresent(PluginMethod.class)) throw new NoSuchMethodException(methodName);
        PluginCall call = new PluginCall(new JSObject(options));
        m.invoke(p, call);
        return call;
    }
}

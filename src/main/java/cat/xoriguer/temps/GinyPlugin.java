/*
 * Connects the web layer to the home screen widget. desa stores the chosen place, units, model,
 * language and background opacity in the widget's preferences file, then updates any placed
 * widgets. fixa asks the launcher to pin a new widget. Both methods resolve with a small result
 * object; the only rejection is desa with a missing coordinate.
 */
package cat.xoriguer.temps;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

// Pont JS -> SharedPreferences del giny + refresc immediat de les instancies.
@CapacitorPlugin(name = "TempsGiny")
public class GinyPlugin extends Plugin {

    @PluginMethod
    public void desa(PluginCall call) {
        // getDouble gives null when a key is absent or not a number, so both values are checked
        // before they are unboxed below.
        Double lat = call.getDouble("lat"), lon = call.getDouble("lon");
        if (lat == null || lon == null) { call.reject("falta el lloc"); return; }
        Context ctx = getContext();
        // With nothing saved yet, lat and lon read back as 0.0 and unit and model read their
        // defaults, so the first save counts as a change unless the place is exactly 0,0 with
        // default settings.
        SharedPreferences prefs =
                ctx.getSharedPreferences(GinyTemps.PREFS, Context.MODE_PRIVATE);
        // Si ha canviat el lloc, les unitats o el model, les dades desades ja no
        // son valides: es treuen i es demana un refresc.
        boolean canvi =
                Double.longBitsToDouble(prefs.getLong("lat", 0)) != lat
                        || Double.longBitsToDouble(prefs.getLong("lon", 0)) != lon
                        || !call.getString("temp", "c").equals(prefs.getString("temp", "c"))
                        || !call.getString("model", "best_match").equals(prefs.getString("model", "best_match"));
        // SharedPreferences has no double type, so coordinates are stored as raw long bits;
        // reading them back with longBitsToDouble restores the exact value, which keeps the !=
        // tests above exact.
        SharedPreferences.Editor ed = prefs.edit()
                .putLong("lat", Double.doubleToRawLongBits(lat))
                .putLong("lon", Double.doubleToRawLongBits(lon))
                .putString("nom", call.getString("nom", ""))
                .putString("temp", call.getString("temp", "c"))
                .putString("model", call.getString("model", "best_match"))
                .putString("idioma", call.getString("idioma", "ca"))
                .putInt("fons", call.getInt("fons", 100));
        // With the cache gone and a name saved, GinyTemps.fes shows the loading text until the
        // next download stores new data.
        if (canvi) ed.remove("dades");
        ed.apply();
        if (GinyTemps.hiHaGinys(ctx)) {
            // A change broadcasts a refresh that downloads again; otherwise only name, language or
            // opacity changed, and repainting from the cache is enough.
            if (canvi) GinyTemps.avisa(ctx); else GinyTemps.pintaTots(ctx, false);
        }
        JSObject r = new JSObject();
        r.put("ginys", GinyTemps.hiHaGinys(ctx));
        call.resolve(r);
    }

    // Fixa el giny a la pantalla d'inici (Android >= 8 i launcher que ho suporti).
    @PluginMethod
    public void fixa(PluginCall call) {
        JSObject r = new JSObject();
        boolean ok = false;
        // Pin requests exist only from Android 8 (API 26).
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager m = getContext().getSystemService(AppWidgetManager.class);
            if (m != null && m.isRequestPinAppWidgetSupported()) {
                // A true result only means the request was handed to the launcher; the user still
                // has to confirm the pin.
                ok = m.requestPinAppWidget(new ComponentName(getContext(),
                        GinyTemps.class), null, null);
            }
        }
        r.put("ok", ok);
        call.resolve(r);
    }
}

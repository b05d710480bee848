/*
 * Draws the home screen weather widget from a forecast JSON cached in the preferences file that
 * GinyPlugin writes. System updates, the refresh button and avisa all lead to refresca, which
 * downloads on a background thread with baixa, stores the raw reply and its time, then repaints
 * every instance with pintaTots. Painting through pinta and fes never uses the network: it reads
 * settings and cache, picks a small, wide or wide-with-days layout, and falls back to placeholder
 * or error text. icona and Textos turn weather codes and keys into drawables and text in four
 * languages.
 */
package cat.xoriguer.temps;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.SizeF;
import android.view.View;
import android.widget.RemoteViews;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

// Giny del temps. Llegeix la configuracio que desa GinyPlugin a SharedPreferences,
// baixa la previsio d'open-meteo i la pinta.
public class GinyTemps extends AppWidgetProvider {

    /**
     * Preferences file shared with GinyPlugin; both sides read and write the same keys (lat, lon,
     * nom, temp, model, idioma, fons, dades, quan).
     */
    static final String PREFS = "giny";
    /**
     * Custom action used both by the refresh button's pending intent and by avisa; onReceive
     * matches on it.
     */
    static final String ACCIO_REFRESCA = "cat.xoriguer.temps.GINY_REFRESCA";

    @Override
    public void onUpdate(Context ctx, AppWidgetManager mgr, int[] ids) {
        // goAsync keeps the broadcast alive after onUpdate returns, so the download thread can
        // finish; refresca calls finish on the result when it is done.
        refresca(ctx, goAsync());
    }

    @Override
    public void onReceive(Context ctx, Intent it) {
        // Other actions, including the system's update and options broadcasts, go to the base
        // class, which dispatches them to onUpdate and onAppWidgetOptionsChanged.
        if (ACCIO_REFRESCA.equals(it.getAction())) {
            // Refresc demanat (boto o avisa): primer es pinta l'estat "carregant"
            // i despres es baixen les dades.
            pintaTots(ctx, true);
            refresca(ctx, goAsync());
            return;
        }
        super.onReceive(ctx, it); // el que ja maneja (p. ex. redimensionar)
    }

    @Override
    public void onAppWidgetOptionsChanged(Context ctx, AppWidgetManager mgr, int id, Bundle opts) {
        // Only the resized instance is repainted, and only from cached data.
        pinta(ctx, mgr, id, false); // redimensionar/girar el telefon: recol·loca sense refrescar
    }

    // La app ha canviat la config (lloc/unitats): fes el refresc en segon pla.
    static void avisa(Context ctx) {
        // The explicit component makes the broadcast reach this receiver, where onReceive matches
        // the action.
        ctx.sendBroadcast(new Intent(ctx, GinyTemps.class).setAction(ACCIO_REFRESCA));
    }

    static boolean hiHaGinys(Context ctx) {
        // Counts placed instances of this provider; zero means there is nothing to repaint.
        return AppWidgetManager.getInstance(ctx)
                .getAppWidgetIds(new ComponentName(ctx, GinyTemps.class)).length > 0;
    }

    // --- dades -------------------------------------------------------------------
    private static void refresca(Context ctx, PendingResult pr) {
        // The thread holds the application context, which lives as long as the process, not the
        // receiver's own context.
        final Context app = ctx.getApplicationContext();
        new Thread(() -> {
            try {
                baixa(app);
            } catch (Exception e) {
                // sense xarxa: el giny mostra la ULTIMA dada desada (o "obre l'app")
            } finally {
                pintaTots(app, false); // mai carregant
                // This runs even when the download throws, so the broadcast kept alive by goAsync
                // is always released; pr is null-checked before finish.
                if (pr != null) pr.finish();
            }
        }).start();
    }

    // Refresc propi del giny: baixa la previsio i la desa. Si falla, queda la cache.
    private static void baixa(Context ctx) throws Exception {
        android.content.SharedPreferences p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // Before the app has saved a place there is nothing to request, so the cache is left
        // untouched.
        if (!p.contains("lat")) return;
        double lat = Double.longBitsToDouble(p.getLong("lat", 0));
        double lon = Double.longBitsToDouble(p.getLong("lon", 0));
        // Locale.ROOT with 4 decimals keeps a dot as separator, e.g. 41.38792 becomes 41.3879.
        // Five days covers today plus the four slots of the day row.
        // The base address is a setting (temps.meteo), so runs and tests can point it elsewhere.
        String url = System.getProperty("temps.meteo", "https://api.open-meteo.com") + "/v1/forecast?latitude=" + String.format(Locale.ROOT, "%.4f", lat)
                + "&longitude=" + String.format(Locale.ROOT, "%.4f", lon)
                + "&current=temperature_2m,apparent_temperature,weather_code,is_day"
                + "&daily=weather_code,temperature_2m_max,temperature_2m_min,precipitation_probability_max"
                + "&forecast_days=5&timezone=auto&models=" + p.getString("model", "best_match")
                + ("f".equals(p.getString("temp", "c")) ? "&temperature_unit=fahrenheit" : "");
        java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
        // Seven-second limits on connect and read bound how long the pending broadcast waits on a
        // bad network.
        c.setConnectTimeout(7000); c.setReadTimeout(7000);
        c.setRequestProperty("User-Agent", "XoriguerTemps-Android");
        try {
            // A non-200 reply throws before anything is stored, so refresca repaints from the
            // previous cache instead of saving an error body.
            if (c.getResponseCode() != java.net.HttpURLConnection.HTTP_OK) throw new Exception("HTTP " + c.getResponseCode());
            StringBuilder sb = new StringBuilder();
            try (java.io.BufferedReader r = new java.io.BufferedReader(
                    new java.io.InputStreamReader(c.getInputStream(), "UTF-8"))) {
                // readLine drops the line breaks, which the JSON does not need.
                String l; while ((l = r.readLine()) != null) sb.append(l);
            }
            new JSONObject(sb.toString());                 // valida el JSON abans de desar-lo
            // The raw text is stored rather than the parsed object; quan records the download time
            // that fes shows as HH:mm.
            p.edit().putString("dades", sb.toString()).putLong("quan", System.currentTimeMillis()).apply();
        } finally { c.disconnect(); }
    }

    static void pintaTots(Context ctx, boolean carregant) {
        AppWidgetManager mgr = AppWidgetManager.getInstance(ctx);
        for (int id : mgr.getAppWidgetIds(new ComponentName(ctx, GinyTemps.class)))
            pinta(ctx, mgr, id, carregant);
    }

    private static void pinta(Context ctx, AppWidgetManager mgr, int id, boolean carregant) {
        // From Android 12 (API 31) all three variants are built on every paint, so preferences are
        // read and the cached JSON is parsed three times.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Mides en dp: el launcher tria la vista segons la mida del giny.
            java.util.Map<SizeF, RemoteViews> vistes = new java.util.HashMap<>();
            vistes.put(new SizeF(100f, 60f), fes(ctx, R.layout.giny_temps_petit, false, carregant));
            vistes.put(new SizeF(240f, 60f), fes(ctx, R.layout.giny_temps, false, carregant));
            vistes.put(new SizeF(240f, 140f), fes(ctx, R.layout.giny_temps, true, carregant));
            mgr.updateAppWidget(id, new RemoteViews(vistes));
        } else {
            Bundle op = mgr.getAppWidgetOptions(id);
            // Before Android 12 the layout is chosen here, and a missing options bundle gives 0
            // and the small layout. Example: minimum width 250 and maximum height 150 give the
            // wide layout with the day row; width 250 and height 100 give it without.
            int w = op == null ? 0 : op.getInt(AppWidgetManager.OPTION_APPWIDGET_MIN_WIDTH);
            int h = op == null ? 0 : op.getInt(AppWidgetManager.OPTION_APPWIDGET_MAX_HEIGHT);
            boolean gran = w >= 240;
            mgr.updateAppWidget(id, fes(ctx,
                    gran ? R.layout.giny_temps : R.layout.giny_temps_petit,
                    gran && h >= 140, carregant));
        }
    }

    /**
     * Builds one view tree for the given layout. dies asks for the four-day row, which only the
     * wide layout has, detected by comparing layout ids; carregant replaces the update time with
     * an ellipsis.
     */
    private static RemoteViews fes(Context ctx, int layout, boolean dies, boolean carregant) {
        android.content.SharedPreferences p = ctx.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // A language saved by the app wins; until one is saved, the system language as mapped by
        // delSistema is used.
        String idioma = p.getString("idioma", Textos.delSistema());
        boolean gran = layout == R.layout.giny_temps;
        RemoteViews v = new RemoteViews(ctx.getPackageName(), layout);
        // Opacitat del fons (0-100 -> 0-255); el contingut es mante opac.
        int op = Math.max(0, Math.min(100, p.getInt("fons", 100)));
        // Example: fons 50 gives round(127.5) = 128; values outside 0–100 are clamped first.
        v.setInt(R.id.giny_fons, "setImageAlpha", Math.round(op * 2.55f));

        // Tocar el giny obre l'app.
        Intent obre = new Intent(ctx, MainActivity.class).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request codes 0 here and 1 for the refresh button keep the two pending intents distinct;
        // FLAG_IMMUTABLE is required when targeting Android 12 and later.
        v.setOnClickPendingIntent(R.id.giny_arrel, PendingIntent.getActivity(ctx, 0, obre,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        // Boto "refresca": broadcast a onReceive.
        Intent rf = new Intent(ctx, GinyTemps.class).setAction(ACCIO_REFRESCA);
        v.setOnClickPendingIntent(R.id.giny_refresca, PendingIntent.getBroadcast(ctx, 1, rf,
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT));

        if (gran) v.setViewVisibility(R.id.giny_dies, dies ? View.VISIBLE : View.GONE);

        String nom = p.getString("nom", "");
        String dades = p.getString("dades", null);
        // An empty name means the app never saved a place, so it asks the user to open the app. A
        // name without data means a download is still due since the last change, so it shows
        // loading.
        if (nom.isEmpty() || dades == null) {
            v.setTextViewText(R.id.giny_lloc, "Temps");
            v.setTextViewText(R.id.giny_temp, "–");
            v.setTextViewText(R.id.giny_desc, Textos.t(idioma, nom.isEmpty() ? "obre" : "carregant"));
            v.setTextViewText(R.id.giny_maxmin, "");
            v.setTextViewText(R.id.giny_hora, "");
            v.setImageViewResource(R.id.giny_icona, R.drawable.temps_sol_nuvol);
            if (gran) v.setViewVisibility(R.id.giny_dies, View.GONE);
            return v;
        }
        try {
            JSONObject j = new JSONObject(dades);
            JSONObject cur = j.getJSONObject("current");
            JSONObject dai = j.getJSONObject("daily");
            // A missing weather code falls back to 3 (overcast), and a missing is_day falls back
            // to day.
            int codi = cur.optInt("weather_code", 3);
            boolean dia = cur.optInt("is_day", 1) == 1;

            v.setTextViewText(R.id.giny_lloc, nom);
            v.setTextViewText(R.id.giny_temp, Math.round(cur.getDouble("temperature_2m")) + "°");
            v.setImageViewResource(R.id.giny_icona, icona(codi, dia));
            v.setTextViewText(R.id.giny_desc, gran
                    ? Textos.wmo(idioma, codi) + " · " + Textos.t(idioma, "sensacio") + " "
                            + Math.round(cur.getDouble("apparent_temperature")) + "°"
                    : Textos.wmo(idioma, codi));

            JSONArray mx = dai.getJSONArray("temperature_2m_max");
            JSONArray mn = dai.getJSONArray("temperature_2m_min");
            JSONArray pp = dai.optJSONArray("precipitation_probability_max");
            String info = "▲ " + Math.round(mx.getDouble(0)) + "°  ▼ " + Math.round(mn.getDouble(0)) + "°";
            // Today's rain chance shows only at 20 % or more; a missing array or a null first
            // entry hides it.
            if (pp != null && !pp.isNull(0) && pp.getInt(0) >= 20) info += "  💧" + pp.getInt(0) + "%";
            v.setTextViewText(R.id.giny_maxmin, info);

            long quan = p.getLong("quan", 0);
            // Mentre es refresca, "…"; si no, l'hora de l'ultima baixada.
            v.setTextViewText(R.id.giny_hora, carregant ? "…"
                    : new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date(quan)));

            if (gran && dies) {
                JSONArray dts = dai.getJSONArray("time");
                JSONArray cds = dai.getJSONArray("weather_code");
                int[] nn = {R.id.giny_d1_nom, R.id.giny_d2_nom, R.id.giny_d3_nom, R.id.giny_d4_nom};
                int[] ii = {R.id.giny_d1_ic, R.id.giny_d2_ic, R.id.giny_d3_ic, R.id.giny_d4_ic};
                int[] tt = {R.id.giny_d1_t, R.id.giny_d2_t, R.id.giny_d3_t, R.id.giny_d4_t};
                // Slots use daily indices 1 to 4 and skip today at index 0; slot 0 says tomorrow
                // instead of a weekday. With only 3 dates, slots k = 2 and 3 (k+1 = 3 and 4) are
                // skipped, and their name views are hidden while keeping their space.
                for (int k = 0; k < 4; k++) {
                    if (k + 1 >= dts.length()) { v.setViewVisibility(nn[k], View.INVISIBLE); continue; }
                    v.setTextViewText(nn[k], k == 0 ? Textos.t(idioma, "dema")
                            : Textos.diaSetmana(idioma, dts.getString(k + 1)));
                    v.setImageViewResource(ii[k], icona(cds.optInt(k + 1, 3), true));
                    v.setTextViewText(tt[k], Math.round(mx.getDouble(k + 1)) + "° / " + Math.round(mn.getDouble(k + 1)) + "°");
                }
            }
        } catch (Exception e) {
            // A missing key or bad value keeps the fields already set and writes this text into
            // the description; since t has no "error" case, it returns row 0.
            v.setTextViewText(R.id.giny_desc, Textos.t(idioma, "error"));
        }
        return v;
    }

    // --- icones + textos -----------------------------------------------------------
    static int icona(int c, boolean dia) {
        // Maps WMO weather codes to drawables. Clear sky and codes 1–2 have night variants, and
        // codes matched by no rule fall back to overcast.
        if (c == 0) return dia ? R.drawable.temps_sol : R.drawable.temps_lluna;
        if (c == 1 || c == 2) return dia ? R.drawable.temps_sol_nuvol : R.drawable.temps_lluna_nuvol;
        if (c == 3) return R.drawable.temps_nuvol;
        if (c == 45 || c == 48) return R.drawable.temps_boira;
        if (c >= 51 && c <= 57) return R.drawable.temps_plugim;
        if (c >= 61 && c <= 67 && c != 65 && c != 67) return R.drawable.temps_pluja;
        // Heavy rain covers codes 65 and 67 and violent showers, code 82.
        if (c == 65 || c == 67 || c == 82) return R.drawable.temps_pluja_forta;
        if (c >= 71 && c <= 77 || c == 85 || c == 86) return R.drawable.temps_neu;
        if (c == 80 || c == 81) return dia ? R.drawable.temps_ruixat : R.drawable.temps_pluja;
        // Every code from 95 up uses the thunderstorm icon.
        if (c >= 95) return R.drawable.temps_tempesta;
        return R.drawable.temps_nuvol;
    }

    static final class Textos {
        /**
         * Galician and Basque speakers get Spanish; any language not listed gets English.
         */
        static String delSistema() {
            String l = Locale.getDefault().getLanguage();
            if (l.equals("ca")) return "ca";
            if (l.equals("es") || l.equals("gl") || l.equals("eu")) return "es";
            if (l.equals("fr")) return "fr";
            return "en";
        }

        // Columna de l'idioma a les taules de textos.
        private static int ix(String idioma) {
            // Any other language code, including null, uses column 0 (Catalan).
            return "es".equals(idioma) ? 1 : "fr".equals(idioma) ? 2 : "en".equals(idioma) ? 3 : 0;
        }

        static String t(String idioma, String k) {
            final String[][] T = {
                    { "Sense connexió", "Sin conexión", "Hors ligne", "Offline" },
                    { "Obre l'app i tria un lloc", "Abre la app y elige un lugar", "Ouvrez l'appli et choisissez un lieu", "Open the app and choose a place" },
                    { "Carregant…", "Cargando…", "Chargement…", "Loading…" },
                    { "Demà", "Mañana", "Demain", "Tomorrow" },
                    { "sensació", "sensación", "ressenti", "feels" },
            };
            // Keys obre, carregant, dema and sensacio pick rows 1–4, and any other key gets row 0.
            int col = ix(idioma);
            switch (k) {
                case "obre": return T[1][col];
                case "carregant": return T[2][col];
                case "dema": return T[3][col];
                case "sensacio": return T[4][col];
                default: return T[0][col];
            }
        }

        static String diaSetmana(String idioma, String ymd) {
            try {
                Date d = new SimpleDateFormat("yyyy-MM-dd", Locale.ROOT).parse(ymd);
                // Weekday abbreviation in the target language with dots removed and first letter
                // capitalised, for example French "lun." becomes "Lun".
                String s = new SimpleDateFormat("EEE", new Locale(idioma)).format(d).replace(".", "");
                return s.substring(0, 1).toUpperCase(new Locale(idioma)) + s.substring(1);
            } catch (Exception e) {
                // On a parse failure the text from the sixth character on is shown, which is
                // month-day for a yyyy-MM-dd string.
                return ymd.substring(5);
            }
        }

        static String wmo(String idioma, int c) {
            String[] d;
            if (c == 0) d = new String[] { "Cel serè", "Despejado", "Ciel dégagé", "Clear sky" };
            else if (c == 1) d = new String[] { "Gairebé serè", "Casi despejado", "Peu nuageux", "Mostly clear" };
            else if (c == 2) d = new String[] { "Parcialment ennuvolat", "Parcialmente nublado", "Partiellement nuageux", "Partly cloudy" };
            else if (c == 3) d = new String[] { "Cobert", "Cubierto", "Couvert", "Overcast" };
            else if (c == 45 || c == 48) d = new String[] { "Boira", "Niebla", "Brouillard", "Fog" };
            else if (c >= 51 && c <= 57) d = new String[] { "Plugim", "Llovizna", "Bruine", "Drizzle" };
            else if (c == 61) d = new String[] { "Pluja feble", "Lluvia débil", "Pluie faible", "Light rain" };
            else if (c == 63 || c == 66) d = new String[] { "Pluja", "Lluvia", "Pluie", "Rain" };
            else if (c == 65 || c == 67) d = new String[] { "Pluja forta", "Lluvia fuerte", "Forte pluie", "Heavy rain" };
            else if (c >= 71 && c <= 77 || c == 85 || c == 86) d = new String[] { "Neu", "Nieve", "Neige", "Snow" };
            else if (c >= 80 && c <= 82) d = new String[] { "Ruixats", "Chubascos", "Averses", "Showers" };
            else if (c >= 95) d = new String[] { "Tempesta", "Tormenta", "Orage", "Thunderstorm" };
            else d = new String[] { "Variable", "Variable", "Variable", "Variable" };
            // Columns follow the same order as in t, and codes outside the listed ranges show
            // Variable.
            return d[ix(idioma)];
        }
    }
}

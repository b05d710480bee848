/*
 * Robolectric tests of the GinyTemps widget provider, run directly without the app or its bridge.
 * Each test starts a local OpenMeteo server, writes a place into the preferences the way desa
 * does, and creates a widget through the AppWidgetManager shadow, whose update starts the
 * download. The tests cover painting from a download, keeping cached data when a download fails,
 * repainting on resize without downloading, the empty and error states, and the icon and text
 * tables.
 */
package cat.xoriguer.temps;

import static cat.xoriguer.temps.Proves.ctx;
import static cat.xoriguer.temps.Proves.darreres;
import static cat.xoriguer.temps.Proves.espera;
import static cat.xoriguer.temps.Proves.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.util.SizeF;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cat.xoriguer.temps.GinyTemps.Textos;
import openmeteo.OpenMeteo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GinyTempsTest {
    private final AppWidgetManager mgr = AppWidgetManager.getInstance(ctx());
    private OpenMeteo meteo;

    @Before
    public void engega() throws Exception {
        meteo = new OpenMeteo();
        System.setProperty("temps.meteo", meteo.adreca());
    }

    @After
    public void atura() {
        meteo.atura();
    }

    // El lloc tal com el desa GinyPlugin.desa.
    private SharedPreferences.Editor desa(String nom) {
        // Coordinates go in as raw long bits to match how they are read back; the editor is
        // returned so tests can add fields before apply.
        return ctx().getSharedPreferences(GinyTemps.PREFS, 0).edit()
                .putLong("lat", Double.doubleToRawLongBits(41.3879))
                .putLong("lon", Double.doubleToRawLongBits(2.1699))
                .putString("nom", nom).putString("idioma", "ca");
    }

    private int posaGiny() {
        return shadowOf(mgr).createWidget(GinyTemps.class, R.layout.giny_temps);
    }

    @Test
    public void actualitzaBaixaLaPrevisioIPinta() throws Exception {
        desa("Barcelona").apply();
        int id = posaGiny();
        // For Barcelona the server's code index is (int)(41.3879 + 2.1699) = 43, and 43 % 12 = 7
        // picks code 63, shown as Pluja; the temperature is 28 - 16.56 + 2 - 4 = 9.4, shown as 9°.
        espera(() -> "Barcelona".equals(text(id, R.id.giny_lloc)));
        assertEquals("9°", text(id, R.id.giny_temp));
        assertEquals("Pluja", text(id, R.id.giny_desc));
        assertEquals(1, meteo.peticions());
    }

    @Test
    public void refrescaMostraCarregantIMantéLaDarreraSiFalla() throws Exception {
        // A cache stamped at epoch zero counts as old enough to refresh, and the widget shows its
        // 99° until new data arrives.
        desa("Barcelona").putLong("quan", 0).putString("dades", "{\"current\":{\"temperature_2m\":99},"
                + "\"daily\":{\"temperature_2m_max\":[99],\"temperature_2m_min\":[90]}}").apply();
        int id;
        // Un servidor que no respon: la baixada queda penjada fins que es tanca.
        try (ServerSocket mut = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            System.setProperty("temps.meteo", "http://127.0.0.1:" + mut.getLocalPort());
            id = posaGiny();
            GinyTemps.avisa(ctx());
            shadowOf(Looper.getMainLooper()).idle();
            // The ellipsis in the hour field marks a download in progress, while the cached 99°
            // stays on screen.
            assertEquals("…", text(id, R.id.giny_hora));
            assertEquals("99°", text(id, R.id.giny_temp));
        }
        // After the failure the hour goes back to the time of the cache, epoch zero formatted as
        // HH:mm in the default time zone.
        String hora = new SimpleDateFormat("HH:mm", Locale.ROOT).format(new Date(0));
        espera(() -> hora.equals(text(id, R.id.giny_hora)));
        assertEquals("99°", text(id, R.id.giny_temp));

        System.setProperty("temps.meteo", meteo.adreca());
        GinyTemps.avisa(ctx());
        espera(() -> "9°".equals(text(id, R.id.giny_temp)));
    }

    @Test
    public void redimensionaAmbLaVistaDeLaMidaSenseBaixar() throws Exception {
        desa("Barcelona").apply();
        int id = posaGiny();
        espera(() -> "Barcelona".equals(text(id, R.id.giny_lloc)));
        RemoteViews abans = darreres(id);
        // New options with an empty bundle make the provider send new RemoteViews without
        // downloading again.
        mgr.updateAppWidgetOptions(id, new Bundle());
        RemoteViews rv = darreres(id);
        assertNotSame(abans, rv);
        assertEquals(1, meteo.peticions());

        // At 110x60 the chosen layout has no day row at all; at 250x80 the row exists but is
        // hidden.
        assertNull(rv.apply(ctx(), null, null, new SizeF(110, 60)).findViewById(R.id.giny_dies));
        View gran = rv.apply(ctx(), null, null, new SizeF(250, 80));
        assertEquals(View.GONE, gran.findViewById(R.id.giny_dies).getVisibility());
        // The feels-like value is 9.4 - 1.5 = 7.9, rounded to 8°.
        assertEquals("Pluja · sensació 8°", text(gran, R.id.giny_desc));
        View dies = rv.apply(ctx(), null, null, new SizeF(250, 150));
        assertEquals(View.VISIBLE, dies.findViewById(R.id.giny_dies).getVisibility());
        // Day 0 has a maximum of 13.4, a minimum 8 lower at 5.4, and code 63 gives a rain chance
        // of 40 + 0 = 40%.
        assertEquals("▲ 13°  ▼ 5°  💧40%", text(dies, R.id.giny_maxmin));
        assertEquals("Demà", text(dies, R.id.giny_d1_nom));
    }

    @Test
    public void continguts() throws Exception {
        // The test expects a background of 50 to become alpha 128, about half of 255.
        ctx().getSharedPreferences(GinyTemps.PREFS, 0).edit().putInt("fons", 50).putString("idioma", "ca").apply();
        int id = posaGiny();
        espera(() -> "Obre l'app i tria un lloc".equals(text(id, R.id.giny_desc)));
        View v = shadowOf(mgr).getViewFor(id);
        assertEquals(128, ((ImageView) v.findViewById(R.id.giny_fons)).getImageAlpha());
        // A tap on the root view starts MainActivity.
        v.findViewById(R.id.giny_arrel).performClick();
        assertEquals(MainActivity.class.getName(),
                shadowOf(ctx()).getNextStartedActivity().getComponent().getClassName());

        // Cached data that does not parse is expected to give the no-connection text.
        desa("Barcelona").putString("dades", "{").apply();
        GinyTemps.pintaTots(ctx(), false);
        assertEquals("Sense connexió", text(id, R.id.giny_desc));
    }

    @Test
    public void iconesPerCodi() {
        // {codi, de dia, icona}: variants de nit, pluja forta, ruixats de nit i un codi desconegut.
        int[][] casos = {{0, 1, R.drawable.temps_sol}, {0, 0, R.drawable.temps_lluna}, {2, 0, R.drawable.temps_lluna_nuvol},
                {3, 0, R.drawable.temps_nuvol}, {63, 1, R.drawable.temps_pluja}, {65, 1, R.drawable.temps_pluja_forta},
                {85, 1, R.drawable.temps_neu}, {80, 1, R.drawable.temps_ruixat}, {81, 0, R.drawable.temps_pluja},
                {99, 1, R.drawable.temps_tempesta}, {4, 1, R.drawable.temps_nuvol}};
        for (int[] c : casos) assertEquals(c[2], GinyTemps.icona(c[0], c[1] == 1));
    }

    @Test
    public void textosIIdiomes() {
        // A Galician system locale maps to Spanish; German, which has no texts of its own, maps to
        // English.
        Locale.setDefault(new Locale("gl"));
        assertEquals("es", Textos.delSistema());
        Locale.setDefault(Locale.GERMAN);
        assertEquals("en", Textos.delSistema());
        assertEquals("Ouvrez l'appli et choisissez un lieu", Textos.t("fr", "obre"));
        assertEquals("Sin conexión", Textos.t("es", "error"));
        // Textos.t with a language it does not know returns the Catalan text, unlike delSistema,
        // which picks English.
        assertEquals("Demà", Textos.t("de", "dema"));
        assertEquals("Heavy rain", Textos.wmo("en", 67));
        assertEquals("Chubascos", Textos.wmo("es", 82));
        assertEquals("Variable", Textos.wmo("ca", 4));
        assertEquals("Jeu", Textos.diaSetmana("fr", "2026-12-17"));
        // A date written with slashes is not read as a date, and the test expects month/day cut
        // from it.
        assertEquals("12/17", Textos.diaSetmana("en", "2026/12/17"));
    }

}

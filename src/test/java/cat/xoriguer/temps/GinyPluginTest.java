/*
 * Robolectric tests of the TempsGiny plugin's desa and fixa methods, called through the bridge of
 * a fully set up MainActivity the way the web layer calls them. Before each test a local OpenMeteo
 * server is started and temps.meteo points at it, and xoriguer.servei points at a loopback address
 * the tests treat as having no service, so the version check gets no answer. Each test then checks
 * the result or error of the call, what was stored in the GinyTemps.PREFS preferences, and the
 * widget text as the launcher shadow paints it.
 */
package cat.xoriguer.temps;

import static cat.xoriguer.temps.Proves.ctx;
import static cat.xoriguer.temps.Proves.espera;
import static cat.xoriguer.temps.Proves.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.SharedPreferences;

import com.getcapacitor.Bridge;
import com.getcapacitor.PluginCall;

import openmeteo.OpenMeteo;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class GinyPluginTest {
    /**
     * Deliberately left without its closing brace so each test can append fields such as fons or
     * temp before closing it.
     */
    private static final String GIRONA = "{\"lat\":41.9794,\"lon\":2.8214,\"nom\":\"Girona\",\"idioma\":\"ca\"";
    private final AppWidgetManager mgr = AppWidgetManager.getInstance(ctx());
    private final SharedPreferences prefs = ctx().getSharedPreferences(GinyTemps.PREFS, 0);
    private OpenMeteo meteo;
    private Bridge pont;

    @Before
    public void engega() throws Exception {
        meteo = new OpenMeteo();
        System.setProperty("temps.meteo", meteo.adreca());
        System.setProperty("xoriguer.servei", "http://127.0.0.1:9/versio");
        // setup() runs onCreate, which is where BridgeActivity builds the bridge; getBridge()
        // returns null before that.
        pont = Robolectric.buildActivity(MainActivity.class).setup().get().getBridge();
    }

    @After
    public void atura() {
        meteo.atura();
    }

    private int posaGiny() throws Exception {
        int id = shadowOf(mgr).createWidget(GinyTemps.class, R.layout.giny_temps);
        // Waits for the Temps title the widget shows while no place is saved, so later checks see
        // only what desa changes.
        espera(() -> "Temps".equals(text(id, R.id.giny_lloc)));
        return id;
    }

    @Test
    public void desaSenseLlocEsRebutja() throws Exception {
        // Without lon the call is rejected with this message, and nothing is written to the
        // preferences.
        PluginCall c = pont.call("TempsGiny", "desa", "{\"lat\":41.9,\"nom\":\"Girona\"}");
        assertEquals("falta el lloc", c.getError());
        assertNull(c.getResult());
        assertTrue(prefs.getAll().isEmpty());
    }

    @Test
    public void desaIElGinyNomesTornaABaixarSiCanviaLlocUnitatsOModel() throws Exception {
        int id = posaGiny();
        // ginys is true because a widget exists; at Girona OpenMeteo gives 28 - 0.4*41.9794 + 2 =
        // 13.2 as the maximum and 13.2 - 4 = 9.2 now, shown as 9°.
        assertTrue(pont.call("TempsGiny", "desa", GIRONA + "}").getResult().getBoolean("ginys"));
        espera(() -> "Girona".equals(text(id, R.id.giny_lloc)) && "9°".equals(text(id, R.id.giny_temp)));
        // desa stores lat as the raw bits of the double, so it is read back with longBitsToDouble
        // and compared exactly.
        assertEquals(41.9794, Double.longBitsToDouble(prefs.getLong("lat", 0)), 0);
        assertEquals("best_match", prefs.getString("model", null));

        // Only the name and background change here: the widget shows Casa with no wait and the
        // cached dades stay.
        pont.call("TempsGiny", "desa", GIRONA.replace("Girona", "Casa") + ",\"fons\":40}");
        assertEquals("Casa", text(id, R.id.giny_lloc));
        assertEquals(40, prefs.getInt("fons", 0));
        assertTrue(prefs.contains("dades"));

        // Switching to Fahrenheit drops the cached dades and forces a new download; 9.2 °C becomes
        // 48.6 °F, shown as 49°.
        pont.call("TempsGiny", "desa", GIRONA + ",\"temp\":\"f\"}");
        assertFalse(prefs.contains("dades"));
        espera(() -> "49°".equals(text(id, R.id.giny_temp)));
        // One download for the first desa and one for the unit change; the name change made none.
        assertEquals(2, meteo.peticions());
    }

    @Test
    public void desaSenseGinyTornaFals() throws Exception {
        // With no widget placed, ginys is false, yet the place is still saved.
        PluginCall c = pont.call("TempsGiny", "desa", GIRONA + "}");
        assertFalse(c.getResult().getBoolean("ginys"));
        assertEquals("Girona", prefs.getString("nom", null));
    }

    @Test
    public void fixaDemanaAlLauncher() throws Exception {
        // fixa answers ok false until the shadow reports that pinning is supported; after a pin
        // the test expects hiHaGinys to see the widget.
        assertFalse(pont.call("TempsGiny", "fixa", "{}").getResult().getBoolean("ok"));
        shadowOf(mgr).setRequestPinAppWidgetSupported(true);
        assertTrue(pont.call("TempsGiny", "fixa", "{}").getResult().getBoolean("ok"));
        assertTrue(GinyTemps.hiHaGinys(ctx()));
    }
}

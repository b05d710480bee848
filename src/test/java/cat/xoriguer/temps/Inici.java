/*
 * Runs the whole app once under Robolectric, against local forecast and version servers, and
 * prints what the widget shows instead of asserting anything.
 */
package cat.xoriguer.temps;

import static cat.xoriguer.temps.Proves.ctx;
import static cat.xoriguer.temps.Proves.darreres;
import static cat.xoriguer.temps.Proves.espera;
import static cat.xoriguer.temps.Proves.text;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.util.SizeF;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import openmeteo.OpenMeteo;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import xoriguer.ServeiVersions;

// Inici d'exemple: mvn -q test -Dtest=Inici [-Dlat= -Dlon= -Dnom= -Dtemp=c|f -Didioma=ca|es|fr|en]
// Fa la part del launcher i de la capa web: obre MainActivity, posa un giny i crida TempsGiny.desa.
@RunWith(RobolectricTestRunner.class)
public class Inici {

    @Test
    public void inicia() throws Exception {
        OpenMeteo meteo = new OpenMeteo();
        // A minimum of 1, the installed version, so the update dialog never blocks the run.
        ServeiVersions servei = new ServeiVersions(1);
        System.setProperty("temps.meteo", meteo.adreca());
        System.setProperty("xoriguer.servei", servei.adreca());
        try {
            MainActivity app = Robolectric.buildActivity(MainActivity.class).setup().get();
            int id = shadowOf(AppWidgetManager.getInstance(ctx())).createWidget(GinyTemps.class, R.layout.giny_temps);
            // Each value comes from a -D system property, with Barcelona in Celsius and Catalan as
            // the defaults.
            JSONObject opcions = new JSONObject()
                    .put("lat", Double.parseDouble(System.getProperty("lat", "41.3879")))
                    .put("lon", Double.parseDouble(System.getProperty("lon", "2.1699")))
                    .put("nom", System.getProperty("nom", "Barcelona"))
                    .put("temp", System.getProperty("temp", "c"))
                    .put("idioma", System.getProperty("idioma", "ca"));
            System.out.println("desa " + opcions + " -> "
                    + app.getBridge().call("TempsGiny", "desa", opcions.toString()).getResult());
            // Waits until at least one forecast has been served and the hour field holds an HH:mm
            // time instead of the loading mark.
            espera(() -> meteo.peticions() > 0 && text(id, R.id.giny_hora).matches("\\d\\d:\\d\\d"));
            // El giny gran, amb la fila dels dies.
            escriu(darreres(id).apply(ctx(), null, null, new SizeF(300, 200)));
        } finally {
            meteo.atura();
            servei.atura();
        }
    }

    /**
     * Walks the view tree depth first and prints each TextView's text in child order.
     */
    private static void escriu(View v) {
        if (v instanceof TextView) System.out.println("giny: " + ((TextView) v).getText());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) escriu(((ViewGroup) v).getChildAt(i));
        }
    }
}

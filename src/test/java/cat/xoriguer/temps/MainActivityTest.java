/*
 * Starts MainActivity under Robolectric as the launcher does and checks the forced-update path of
 * XoriguerObliga against a local ServeiVersions server. The tests expect both plugins to be
 * registered, a dialog that cannot be dismissed when the minimum version is above the installed
 * one, and no dialog when the version is allowed or when no service answers.
 */
package cat.xoriguer.temps;

import static cat.xoriguer.temps.Proves.espera;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.getcapacitor.Bridge;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import xoriguer.ServeiVersions;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    // Arrenca l'app com el launcher amb el servei d'actualitzacions a l'adreca donada.
    private static MainActivity arrenca(String servei) {
        // Set before the activity is built, because comprova reads the property at the moment it
        // is called.
        System.setProperty("xoriguer.servei", servei);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @Test
    public void arrencaAmbElsDosPlugins() {
        Bridge pont = arrenca("http://127.0.0.1:9/versio").getBridge();
        // The bridge keeps one instance per @CapacitorPlugin name, so lookups go by those names.
        assertTrue(pont.getPlugin("TempsGiny") instanceof GinyPlugin);
        assertTrue(pont.getPlugin("XoriguerActualitza") instanceof XoriguerActualitza);
    }

    @Test
    public void versioAntigaMostraUnDialegQueNoEsTanca() throws Exception {
        ServeiVersions servei = new ServeiVersions(2); // la instal·lada es la 1
        try {
            MainActivity act = arrenca(servei.adreca());
            // The check runs on its own thread and posts the dialog to the main looper, which
            // espera lets run.
            espera(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            assertFalse(shadowOf(d).isCancelable());
            // The button has its own listener, so a click opens the store page and leaves the
            // dialog showing.
            d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            Intent botiga = shadowOf(act).getNextStartedActivity();
            assertEquals("market://details?id=cat.xoriguer.temps", botiga.getDataString());
            assertTrue(d.isShowing());
        } finally {
            servei.atura();
        }
    }

    @Test
    public void versioPermesaNoMostraRes() throws Exception {
        ServeiVersions servei = new ServeiVersions(1);
        try {
            arrenca(servei.adreca());
            // Waits until the server has answered, so the version has been compared before the
            // check that no dialog appeared.
            espera(() -> servei.peticions() == 1);
            senseDialeg();
        } finally {
            servei.atura();
        }
    }

    @Test
    public void senseServeiNoMostraRes() throws Exception {
        arrenca("http://127.0.0.1:9/versio");
        senseDialeg();
    }

    // Dona temps al fil de la comprovacio; l'app ha de continuar sense cap dialeg.
    private static void senseDialeg() throws InterruptedException {
        Thread.sleep(300);
        // Idling runs anything the check thread posted, so a dialog would exist before the
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }
}

package cat.xoriguer.temps;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import org.json.JSONObject;

// Actualitzacio obligatoria: a cada inici es demana al servei del Xoriguer la versio minima
// permesa de l'app; si la instal·lada es mes antiga, un dialeg que no es pot tancar porta a la botiga.
public final class XoriguerObliga {

    /** Adreca del servei; la propietat xoriguer.servei la canvia (proves i inici d'exemple). */
    static final String SERVEI = "https://xoriguer.cat/api/versio";

    private XoriguerObliga() {}

    public static void comprova(Activity act, String app) {
        final String url = System.getProperty("xoriguer.servei", SERVEI) + "?app=" + Uri.encode(app);
        // La xarxa, fora del fil principal.
        new Thread(() -> {
            try {
                java.net.HttpURLConnection c = (java.net.HttpURLConnection) new java.net.URL(url).openConnection();
                c.setConnectTimeout(7000); c.setReadTimeout(7000);
                StringBuilder sb = new StringBuilder();
                try (java.io.BufferedReader r = new java.io.BufferedReader(
                        new java.io.InputStreamReader(c.getInputStream(), "UTF-8"))) {
                    String l; while ((l = r.readLine()) != null) sb.append(l);
                } finally { c.disconnect(); }
                int minima = new JSONObject(sb.toString()).getInt("minima");
                int versio = act.getPackageManager().getPackageInfo(act.getPackageName(), 0).versionCode;
                if (versio < minima) act.runOnUiThread(() -> mostra(act));
            } catch (Exception e) {
                // sense servei o resposta dolenta: l'app continua
            }
        }).start();
    }

    private static void mostra(Activity act) {
        AlertDialog d = new AlertDialog.Builder(act)
                .setTitle("Cal actualitzar")
                .setMessage("Aquesta versió ja no funciona. Actualitza l'app per continuar.")
                .setCancelable(false)
                .setPositiveButton("Actualitza", null)
                .show();
        // El boto obre la botiga sense tancar el dialeg.
        d.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(v -> act.startActivity(
                new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + act.getPackageName()))));
    }
}

package cat.xoriguer.temps;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.RemoteViews;
import android.widget.TextView;

import java.util.Map;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

// Ajudes de les proves: esperar els fils de fons i llegir el giny tal com el pinta el launcher.
final class Proves {
    private Proves() {}

    static Application ctx() {
        return RuntimeEnvironment.getApplication();
    }

    // Deixa correr el fil principal fins que es compleix la condicio (5 s com a maxim).
    static void espera(BooleanSupplier c) throws InterruptedException {
        for (int i = 0; i < 200 && !c.getAsBoolean(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(c.getAsBoolean());
    }

    // Les RemoteViews que el giny ha rebut per darrer cop (el shadow no les dona d'altra manera).
    static RemoteViews darreres(int giny) {
        Map<Integer, Object> ginys = ReflectionHelpers.getField(shadowOf(AppWidgetManager.getInstance(ctx())), "widgetInfos");
        return ReflectionHelpers.getField(ginys.get(giny), "lastRemoteViews");
    }

    static String text(int giny, int vista) {
        return text(shadowOf(AppWidgetManager.getInstance(ctx())).getViewFor(giny), vista);
    }

    static String text(View v, int vista) {
        return ((TextView) v.findViewById(vista)).getText().toString();
    }
}

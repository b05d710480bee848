package cat.xoriguer.temps;

import android.os.Bundle;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Els plugins es registren abans de super.onCreate(), que crea el Bridge.
        registerPlugin(XoriguerActualitza.class);
        // Registering here exposes desa and fixa to JS as TempsGiny.
        registerPlugin(GinyPlugin.class);
        super.onCreate(savedInstanceState);
        XoriguerObliga.comprova(this, "temps");
    }
}

package cat.xoriguer.temps;

import com.getcapacitor.Plugin;
import com.getcapacitor.annotation.CapacitorPlugin;

// Plugin comu de les apps del Xoriguer que MainActivity registra; la app no en crida cap metode.
@CapacitorPlugin(name = "XoriguerActualitza")
public class XoriguerActualitza extends Plugin {
}

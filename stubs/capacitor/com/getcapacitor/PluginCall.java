// Stand-in de Capacitor: una crida de la capa web amb les seves opcions JSON, i la resposta.
package com.getcapacitor;

public class PluginCall {
    private final JSObject data;
    private JSObject resultat;
    private String error;

    PluginCall(JSObject data) {
        this.data = data;
    }

    public Double getDouble(String name) {
        Object o = data.opt(name);
        return o instanceof Number ? ((Number) o).doubleValue() : null;
    }

    public String getString(String name, String defaultValue) {
        Object o = data.opt(name);
        return o instanceof String ? (String) o : defaultValue;
    }

    public Integer getInt(String name, Integer defaultValue) {
        Object o = data.opt(name);
        return o instanceof Number ? ((Number) o).intValue() : defaultValue;
    }

    public void resolve(JSObject data) {
        resultat = data;
    }

    public void reject(String msg) {
        error = msg;
    }

    /** El que el plugin ha resolt, o null. */
    public JSObject getResult() {
        return resultat;
    }

    /** El missatge amb que el plugin ha rebutjat la crida, o null. */
    public String getError() {
        return error;
    }
}

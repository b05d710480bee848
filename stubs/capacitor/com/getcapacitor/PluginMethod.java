// Stand-in de Capacitor: marca els metodes d'un plugin que la capa web pot cridar.
package com.getcapacitor;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.RUNTIME)
public @interface PluginMethod {
}

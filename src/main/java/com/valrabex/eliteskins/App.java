/*
 * Starts app-wide analytics when the process starts: a YandexMetrica configuration is built from
 * the key in string resources, with a 15-second session timeout and location tracking off, then
 * activated with automatic activity tracking.
 */
package com.valrabex.eliteskins;

import android.app.Application;

import com.yandex.metrica.YandexMetrica;
import com.yandex.metrica.YandexMetricaConfig;

public class App extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        YandexMetricaConfig config = YandexMetricaConfig.newConfigBuilder(getString(R.string.YandexMetricaKey)).withSessionTimeout(15).withLocationTracking(false).build();
        YandexMetrica.activate(getApplicationContext(), config);
        YandexMetrica.enableActivityAutoTracking(this);
    }
}

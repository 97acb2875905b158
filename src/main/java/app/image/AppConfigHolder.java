package app.image;

import app.view.shape.AppConfig;

/**
 * Keeps the cut-out overlay placed on the collection viewer, so the frame editor can put it back where it was.
 */
public class AppConfigHolder {

    private static final AppConfigHolder instance = new AppConfigHolder();

    private AppConfig config;

    public static AppConfigHolder getInstance() {
        return instance;
    }

    public AppConfig getConfig() {
        return config;
    }

    public void setConfig(AppConfig config) {
        this.config = config;
    }
}

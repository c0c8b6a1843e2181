package config;

/** Which server environment the image URLs are built for; 0 is the one base_url points at. */
public final class ServerSettings {

    public static int environment = 0;

    private ServerSettings() {
    }
}

// Stand-in for Mine Mine no Mi's ClientConfig: the client's settings (Goro's lightning colour).
package xyz.pixelatedw.mineminenomi.config;

public class ClientConfig {
    public static final ClientConfig INSTANCE = new ClientConfig();
    private boolean goroBlue;

    public boolean isGoroBlue() { return goroBlue; }
}

// Stand-in for the Bukkit API (stubs/): only what the plugin calls.
package org.bukkit.profile;

import java.io.Serializable;
import java.net.URL;

public class PlayerTextures implements Serializable {
    private static final long serialVersionUID = 1L;
    private URL skin;

    public URL getSkin() {
        return skin;
    }

    public void setSkin(URL skin) {
        this.skin = skin;
    }
}

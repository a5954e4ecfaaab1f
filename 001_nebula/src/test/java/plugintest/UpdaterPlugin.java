package plugintest;

import com.dravarel.nebula.SpaceSDK;
import com.dravarel.nebula.entities.plugin.SpacePlugin;

import java.io.File;
import java.io.IOException;
import java.io.UncheckedIOException;

/**
 * Reports an update on its first start only, leaving a marker file in the working folder.
 */
public class UpdaterPlugin extends SpacePlugin {
    public static final String MARKER = "updated-once";

    @Override
    public void onEnable() {
        try {
            if (new File(MARKER).createNewFile()) {
                SpaceSDK.hasUpdated = true;
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    @Override
    public void onDisable() {
    }
}

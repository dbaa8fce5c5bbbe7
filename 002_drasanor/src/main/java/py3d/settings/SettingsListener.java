package py3d.settings;

import java.util.EventListener;

/**
 *Observer class for settings change.
 */
public class SettingsListener implements EventListener {
//	constructors --
public SettingsListener () {}
//	object methods --
public void settingsChanged(SettingsEvent event) {}
}

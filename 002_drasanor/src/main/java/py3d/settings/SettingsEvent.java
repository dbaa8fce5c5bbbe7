package py3d.settings;

import java.util.EventObject;

public class SettingsEvent extends java.util.EventObject {
//	constructors --
public SettingsEvent(Settings source) {
	// The source is always the Settings that fired the event, which makes the cast in getSettings
	// hold.
	super(source);
}
//	object methods --
public Settings getSettings() {return (Settings)getSource();}
}

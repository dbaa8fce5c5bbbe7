package py3d.settings;

import java.util.EventObject;

import drasanor.toolkit.IniFile;

public class SettingsEvent extends java.util.EventObject {
//	constructors --
public SettingsEvent(IniFile source) {
	// The source is the settings file that fired the event: py3d's Settings or ipas' Settings.
	super(source);
}
//	object methods --
public IniFile getSettings() {return (IniFile)getSource();}
}

// Stand-in for the config-manager host's device data interface, which no registry serves.
// Index 15 is the device's firmware version.
package com.hp.nis.doloader;

public interface DeviceDataIF {

    String getString(int index);
}

// Stand-in for the config-manager host's property database, which no registry serves. The drivers
// only keep it; nothing is read from it.
package com.hp.jcore.util;

public class PropertyDB {
}

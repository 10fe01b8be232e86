// Stand-in for the config-manager host's tracer interface, which no registry serves.
package com.hp.nis.doloader;

public interface TracerIF {

    void trace(int severity, String content);

    void stackTrace(int severity, String msg, Throwable t);
}

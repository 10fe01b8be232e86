// Stand-in for the config-manager host's driver exception, which no registry serves.
package com.hp.nis.doloader;

import java.io.IOException;

public class CfgMgrException extends IOException {

    private final int m_code;

    public CfgMgrException(String message, int code) {
        super(message);
        m_code = code;
    }

    public CfgMgrException(String message) {
        this(message, 0);
    }

    public int getCode() {
        return m_code;
    }
}

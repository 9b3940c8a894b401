package com.obdator.engine.common;

import java.util.concurrent.Callable;

/**
 * Activation task for checkEngine. Returns true only if activate() threw nothing; needs
 * CommonEngine.instance set.
 */
final class KeyCheckTask implements Callable {

    @Override
    public Object call() {
        return verify();
    }

    public Boolean verify() {
        try {
            byte[] decoded = HashUtil.fromHex("414443442d4e4543452d373736322d433339442d41384345");

            if (decoded != null) {
                CommonEngine.instance.activate(new String(decoded), null);
                return true;
            }
        } catch (Exception ex) { ; }

        return false;
    }
}

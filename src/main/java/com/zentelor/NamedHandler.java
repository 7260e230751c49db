/*
 * A Handler on a given Looper that carries a settable name, which toString wraps between two
 * decoded constant strings.
 */
package com.zentelor;

import android.os.Handler;
import android.os.Looper;

import nplus.n.p.NPStringFogPlus;

public class NamedHandler extends Handler {
    private String name;

    public NamedHandler(String name, Looper looper) {
        super(looper);
        this.setName(name);
    }

    public void setName(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return NPStringFogPlus.decode(new byte[]{}) + this.name + NPStringFogPlus.decode(new byte[]{});
    }
}

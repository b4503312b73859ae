/*
 * Declares two no-argument callbacks for a dialog: cancel and confirm.
 */
package com.ralbetec.babybus.babysongfm.interfaces;

public interface DialogClickListener {
    void cancelClick();

    void confirmClick();
}

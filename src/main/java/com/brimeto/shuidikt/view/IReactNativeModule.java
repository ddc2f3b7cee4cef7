package com.brimeto.shuidikt.view;

import com.brimeto.shuidikt.view.dialog.LoadDialog;

/**
 * A screen that hosts React views and owns the load dialog that ModalProvider shows on it.
 */
public interface IReactNativeModule {
    void addLoadDialog(LoadDialog loadDialog);

    void autoCancel(int seconds);

    void removeLoadDialog();
}

/*
 * Presenter class that declares no fields or methods.
 */
package com.brimeto.shuidikt.presenter;

public class StartPresenter {
}

package com.belnevio.game;

import com.melsalia.cscframework.BaseApp;

/**
 * The game's Application; App.mInstance is BaseApp.mInstance.
 */
public class App extends BaseApp {
}

/*
 * Stand-in for the Google Maps Android SDK's UiSettings: the map controls that the app turns off
 * with m(..) and p(..); the stand-in map shows no controls.
 */
package com.google.android.gms.maps;

public class UiSettings {
    public void m(boolean enabled) {
    }

    public void p(boolean enabled) {
    }
}
